package com.jallafen.ysdkh5.ysdk;

import com.tencent.ysdk.module.bugly.BuglyListener;

/**
 * 崩溃上报回调监听
 */
public class YSDKBuglyListener implements BuglyListener {
}
