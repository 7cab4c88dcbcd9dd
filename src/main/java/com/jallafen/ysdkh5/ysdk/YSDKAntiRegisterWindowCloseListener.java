/*
 * Receives the anti-registration window close callback and does nothing when that window closes.
 */
package com.jallafen.ysdkh5.ysdk;

import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;

/**
 * 防沉迷注册弹框关闭回调监听
 */
public class YSDKAntiRegisterWindowCloseListener implements AntiRegisterWindowCloseListener {

    @Override
    public void onWindowClose() {

    }
}
