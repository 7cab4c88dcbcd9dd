package com.tencent.ysdk.module.bugly;

/** Stand-in for the YSDK's crash-report hook (Bugly); the stand-in reports no crashes. */
public interface BuglyListener {
}
