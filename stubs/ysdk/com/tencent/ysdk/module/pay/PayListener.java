package com.tencent.ysdk.module.pay;

/** Stand-in for the YSDK (Tencent's sign-in, billing and anti-addiction SDK), which no registry serves. */
public interface PayListener {
    void OnPayNotify(PayRet ret);
}
