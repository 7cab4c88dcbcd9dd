package com.tencent.ysdk.module.antiaddiction.listener;

/** Stand-in for the YSDK (Tencent's sign-in, billing and anti-addiction SDK), which no registry serves. */
public interface AntiRegisterWindowCloseListener {
    void onWindowClose();
}
