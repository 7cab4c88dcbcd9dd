package com.tencent.ysdk.module.user;

import java.util.Vector;

/** Stand-in for the YSDK (Tencent's sign-in, billing and anti-addiction SDK), which no registry serves. */
public class UserRelationRet {
    public int flag;
    public String msg;
    public int platform;
    public Vector<PersonInfo> persons;
}
