package com.tencent.ysdk.api;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the YSDK (Tencent's sign-in, billing and anti-addiction SDK), which no registry serves.
 * It signs in whoever asks, answers every recharge unpaid unless a test's own call to setRechargePaid
 * says otherwise, and makes no anti-addiction instruction itself: a run hands one to
 * sendAntiAddictInstruction. Its callbacks reach the app on the main thread, as the SDK's do.
 */
public class YSDKApi {
    private static final String TAG = "YSDK";
    private static final Map<ePlatform, String> openIds = new EnumMap<>(ePlatform.class);
    private static boolean autoLogin;
    private static boolean rechargePaid;
    private static UserLoginRet record;
    private static UserListener userListener;
    private static BuglyListener buglyListener;
    private static AntiAddictListener antiAddictListener;
    private static AntiRegisterWindowCloseListener antiRegisterWindowCloseListener;

    public static void init(boolean autoLogin) {
        YSDKApi.autoLogin = autoLogin;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void setAntiRegisterWindowCloseListener(AntiRegisterWindowCloseListener listener) {
        antiRegisterWindowCloseListener = listener;
    }

    /** Keeps the listener and, after init(true), tells it the auto-login result at once. */
    public static void setUserListener(UserListener listener) {
        userListener = listener;
        if (autoLogin) {
            notifyLogin();
        }
    }

    /** Signs in on the platform: the same open_id for the same platform, new tokens each time. */
    public static void login(ePlatform platform) {
        UserLoginRet ret = new UserLoginRet();
        ret.platform = platform.ordinal();
        ret.open_id = openIds.computeIfAbsent(platform, p -> newToken());
        ret.pf = "ysdk-" + platform.name().toLowerCase();
        ret.pf_key = newToken();
        ret.accessToken = newToken();
        ret.payToken = newToken();
        record = ret;
        notifyLogin();
    }

    public static int getLoginRecord(UserLoginRet ret) {
        if (record == null) {
            ret.flag = 3100;
            ret.msg = "not logged in";
            ret.platform = ePlatform.None.ordinal();
            return ret.platform;
        }
        ret.flag = 0;
        ret.msg = "success";
        ret.platform = record.platform;
        ret.open_id = record.open_id;
        ret.pf = record.pf;
        ret.pf_key = record.pf_key;
        ret.accessToken = record.accessToken;
        ret.payToken = record.payToken;
        return ret.platform;
    }

    public static void logout() {
        record = null;
    }

    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData,
                                String ysdkExt, final PayListener listener) {
        final PayRet ret = new PayRet();
        ret.extendInfo = ysdkExt;
        if (rechargePaid) {
            ret.payState = 0;
            ret.realSaveNum = Integer.parseInt(saveValue);
            ret.msg = "paid";
        } else {
            ret.payState = 2;
            ret.msg = "unpaid: the stand-in takes no payment";
        }
        post(() -> listener.OnPayNotify(ret));
    }

    /** Only a test's own call sets the stand-in to answer recharges paid. */
    public static void setRechargePaid(boolean paid) {
        rechargePaid = paid;
    }

    /** A run hands an anti-addiction instruction to the listener that the app registered. */
    public static void sendAntiAddictInstruction(final AntiAddictRet ret) {
        final AntiAddictListener listener = antiAddictListener;
        post(() -> listener.onTimeLimitNotify(ret));
    }

    public static void setAntiAddictGameStart() {
        Log.d(TAG, "setAntiAddictGameStart");
    }

    public static void setAntiAddictGameEnd() {
        Log.d(TAG, "setAntiAddictGameEnd");
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long time) {
        Log.d(TAG, "reportAntiAddictExecute type=" + ret.type + " time=" + time);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    private static void notifyLogin() {
        final UserLoginRet ret = new UserLoginRet();
        getLoginRecord(ret);
        final UserListener listener = userListener;
        post(() -> listener.OnLoginNotify(ret));
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
