/*
 * Anti-addiction listener that passes both the login-limit notice and the time-limit notice
 * unchanged to YsdkCore.executeInstruction, together with the activity given at construction, so
 * both cases are handled in one place.
 */
package com.jallafen.ysdkh5.ysdk;

import android.app.Activity;

import com.jallafen.ysdkh5.YsdkCore;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

public class YSDKAntiAddictListener implements AntiAddictListener {

    private Activity mActivity;

    public YSDKAntiAddictListener(Activity activity){
        mActivity = activity;

    }

    @Override
    public void onLoginLimitNotify(AntiAddictRet ret) {
        YsdkCore.executeInstruction(mActivity,ret);
    }

    @Override
    public void onTimeLimitNotify(AntiAddictRet ret) {
        YsdkCore.executeInstruction(mActivity,ret);
    }

}
