/*
 * Runs a GET on a new thread and hands the body, or null, to a callback on the main looper of the
 * given context. doGetAsyn builds the Handler before it starts the thread, so the callback always
 * runs on the main thread. doGet returns null for any status other than 200 and for any exception,
 * so callers get no error detail.
 */
package com.jallafen.gamesdk.common.utils_base.net;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 网络请求：子线程 GET，结果回到主线程
 */
public class HttpUtils {

    public interface CallBack {
        /**
         * @param result 返回内容，失败为 null
         */
        void onRequestComplete(String result);
    }

    public static void doGetAsyn(Context context, final String url, final CallBack callBack) {
        final Handler handler = new Handler(context.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = doGet(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onRequestComplete(result);
                    }
                });
            }
        }, "HttpUtils").start();
    }

    private static String doGet(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // A host that cannot be reached ends in null after at most 10 seconds of connecting,
            // and each stalled read also waits at most 10 seconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                for (int len; (len = in.read(buf)) != -1; ) {
                    out.write(buf, 0, len);
                }
                // The body is decoded as UTF-8 whatever charset the response declares.
                return out.toString(StandardCharsets.UTF_8.name());
            }
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on all three exits: success, a non-200 status and an exception.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
