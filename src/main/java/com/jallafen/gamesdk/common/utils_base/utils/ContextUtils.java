/*
 * Derives a device id by joining seven Build fields and hashing them into a name-based UUID. The
 * result depends only on those fields, so it repeats across calls and installs.
 */
package com.jallafen.gamesdk.common.utils_base.utils;

import android.os.Build;

import java.util.UUID;

public class ContextUtils {

    /**
     * 设备标识：由设备信息算出，每次相同
     */
    public static String getUUID() {
        String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE
                + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(device.getBytes()).toString();
    }
}
