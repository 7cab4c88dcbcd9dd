/*
 * Reads one application meta-data entry from the manifest and returns it as text.
 */
package com.jallafen.gamesdk.common.utils_base.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ParameterUtils {

    /**
     * 读取 AndroidManifest 中 application 的 meta-data，没有则为 null
     */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // 数字值取出来是 Integer，不能用 getString
            Object value = info.metaData == null ? null : info.metaData.get(name);
            // A numeric entry such as 1001 comes back as "1001". An absent key, absent meta-data
            // or unknown package gives null, and callers that concatenate it into URLs write the
            // text null.
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
