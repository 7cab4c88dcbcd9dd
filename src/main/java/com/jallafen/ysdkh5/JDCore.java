/*
 * Sends the page's init, order and role requests to the SDK server and answers the page by calling
 * its JavaScript function nativeCallback with a JSON object. Each request is a GET URL built on
 * API_URL, with the route after r= and the parameters joined by &, and it is sent through
 * HttpUtils, whose callbacks run on the main thread. createOrder hands a successful order number
 * to YsdkCore.ysdkPay and any failure to YSDKPayListener.payError. The access token is read from
 * SPUtils under access_token on every request, so each request uses whatever token was stored
 * last.
 */
package com.jallafen.ysdkh5;

import android.app.Activity;
import android.webkit.WebView;

import com.jallafen.gamesdk.common.utils_base.cache.SPUtils;
import com.jallafen.gamesdk.common.utils_base.net.HttpUtils;
import com.jallafen.gamesdk.common.utils_base.utils.LogUtils;
import com.jallafen.gamesdk.common.utils_base.utils.ParameterUtils;
import com.jallafen.ysdkh5.cps.CpsRepoet;
import com.jallafen.ysdkh5.entity.PayEntity;
import com.jallafen.ysdkh5.entity.RoleEntity;
import com.jallafen.ysdkh5.ysdk.YSDKPayListener;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 说明: 游戏SDK服务端（初始化、下单、角色上报）及回调H5的入口
 */
public class JDCore {

    private static final String TAG = "JDSDK";
    public static final String API_URL = "https://api.gamesdk.example/index.php?r=";
    /**
     * Created lazily on the first getInstance call; that method is synchronized, so two threads
     * never create two instances.
     */
    private static JDCore instance;

    public static synchronized JDCore getInstance() {
        if (instance == null) {
            instance = new JDCore();
        }
        return instance;
    }

    /**
     * Java回调JS：nativeCallback(json)
     */
    public void invokeJavaScript(final WebView webView, Map map) {
        // The map is turned into JSON before posting, so later changes to the map do not reach the
        // page. For jdInit's map this gives an object with code 1, msg and action 1, with keys in
        // HashMap order.
        final String json = new JSONObject(map).toString();
        // evaluateJavascript has to run on the WebView's thread, so posting lets callers use this
        // method from an HTTP callback or any other thread.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.evaluateJavascript("nativeCallback(" + json + ")", null);
            }
        });
    }

    /**
     * 初始化：开启cps上报（激活），通知H5
     */
    public void jdInit(Activity activity, WebView wvTask) {
        // Activation is reported before the page is told init succeeded. The page gets code 1
        // whatever the report's outcome, because CPS answers are only logged.
        CpsRepoet.getInstance().init(activity);
        Map<String, Object> tempMap = new HashMap<>();
        tempMap.put("code", 1);
        tempMap.put("msg", "初始化成功！");
        tempMap.put("action", 1);
        invokeJavaScript(wvTask, tempMap);
    }

    /**
     * 下单，成功后调起YSDK充值
     */
    public void createOrder(final Activity activity, final PayEntity payEntity, final WebView wvTask) {
        // Strings from storage and from the page are URL-encoded, game_id and package_id go in as
        // read from meta-data, and money is the int amount. The log line keeps only the text
        // before the first &. API_URL contains no &, so that text is the base address plus
        // order/create, and the token never reaches the log.
        String url = API_URL + "order/create"
                + "&access_token=" + encode(SPUtils.getInstance(activity).getString("access_token"))
                + "&game_id=" + ParameterUtils.getMetaData(activity, "JDAppId")
                + "&package_id=" + ParameterUtils.getMetaData(activity, "JDChannelId")
                + "&money=" + payEntity.getMoney()
                + "&order_id=" + encode(payEntity.getOrderId())
                + "&product_name=" + encode(payEntity.getProductName());
        // 只记录地址，不记录含票据的参数
        LogUtils.d(TAG, "下单：" + url.split("&")[0]);
        // HttpUtils posts this callback to the main thread, so ysdkPay and payError are both
        // called there.
        HttpUtils.doGetAsyn(activity, url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                LogUtils.d(TAG, "下单返回：" + result);
                String msg = "下单失败！";
                try {
                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result);
                        // getInt throws JSONException when code is missing or not numeric. That
                        // leads to payError with the default message, as does a code of 1 that has
                        // no result.order_no.
                        if (jsonObject.getInt("code") == 1) {
                            String orderNo = jsonObject.getJSONObject("result").getString("order_no");
                            YsdkCore.getInstance().ysdkPay(activity, payEntity, orderNo, wvTask);
                            // Returning here skips payError, so on success this method itself
                            // sends the page nothing.
                            return;
                        }
                        // Any other code passes the server's message on, or the default message if
                        // none is given.
                        msg = jsonObject.optString("message", msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached on a null result (network error or a non-200 status), on a code other
                // than 1, or on a parse error.
                new YSDKPayListener(activity, null, wvTask).payError(msg);
            }
        });
    }

    /**
     * 角色信息上报到服务端
     */
    public void submitRoleInfo(Activity activity, RoleEntity roleEntity, WebView wvTask) {
        String url = API_URL + "role/submit"
                + "&access_token=" + encode(SPUtils.getInstance(activity).getString("access_token"))
                + "&event=" + roleEntity.getEvent()
                + "&role_id=" + encode(roleEntity.getRoleID())
                + "&role_name=" + encode(roleEntity.getRoleName())
                + "&server_id=" + encode(roleEntity.getServerID())
                + "&role_level=" + roleEntity.getRoleLevel();
        HttpUtils.doGetAsyn(activity, url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                // Only logged, so a failed role report never reaches the page.
                LogUtils.d(TAG, "角色上报返回：" + result);
            }
        });
    }

    /**
     * Null becomes an empty value; anything else is form-encoded as UTF-8, so "a b&c" becomes
     * "a+b%26c".
     */
    public static String encode(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
