package com.tencent.ysdk.module.user;

/** Stand-in for the YSDK (Tencent's sign-in, billing and anti-addiction SDK), which no registry serves. */
public class UserLoginRet {
    public int flag;
    public String msg;
    public int platform;
    public String open_id;
    public String pf;
    public String pf_key;
    public String accessToken;
    public String payToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }
}
