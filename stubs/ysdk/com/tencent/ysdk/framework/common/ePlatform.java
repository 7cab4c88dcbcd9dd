package com.tencent.ysdk.framework.common;

/** Stand-in for the YSDK (Tencent's sign-in, billing and anti-addiction SDK), which no registry serves. */
public enum ePlatform {
    None, QQ, WX;

    public static ePlatform getEnum(int platform) {
        return platform > 0 && platform < values().length ? values()[platform] : None;
    }
}
