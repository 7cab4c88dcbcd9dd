package com.tencent.ysdk.module.user;

/** Stand-in for the YSDK (Tencent's sign-in, billing and anti-addiction SDK), which no registry serves. */
public class WakeupRet {
    public int flag;
    public String msg;
    public int platform;
}
