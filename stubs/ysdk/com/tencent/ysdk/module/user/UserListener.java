package com.tencent.ysdk.module.user;

/** Stand-in for the YSDK (Tencent's sign-in, billing and anti-addiction SDK), which no registry serves. */
public interface UserListener {
    void OnLoginNotify(UserLoginRet ret);

    void OnWakeupNotify(WakeupRet ret);

    void OnRelationNotify(UserRelationRet ret);
}
