/*
 * Handles the result of a platform payment for one order of this SDK and reports it to the H5 page
 * in the given WebView. On success it reads the current login record, reports the order to the CPS
 * module and then asks the game server to verify the payment. Each cancel, failure or error path
 * instead sends an error object to the page through JDCore. Each instance carries one fixed order
 * id, so it serves a single payment.
 */
package com.jallafen.ysdkh5.ysdk;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.Toast;

import com.jallafen.gamesdk.common.utils_base.net.HttpUtils;
import com.jallafen.gamesdk.common.utils_base.utils.LogUtils;
import com.jallafen.gamesdk.common.utils_base.utils.ParameterUtils;
import com.jallafen.ysdkh5.JDCore;
import com.jallafen.ysdkh5.cps.CpsRepoet;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用宝充值回调
 */
public class YSDKPayListener implements PayListener {

    private WebView webView;
    private Activity mActivity;
    /**
     * This SDK's order id; it is passed twice to the CPS report and sent as order_no in the verify
     * request.
     */
    private String jd_orderId;

    public YSDKPayListener(Activity activity,String jd_orderId,WebView webView){
        this.webView = webView;

        mActivity = activity;

        this.jd_orderId = jd_orderId;


    }
    @Override
    public void OnPayNotify(PayRet ret) {
        // With ret 0 the outcome comes from payState: -1 and 0 both count as success, 1 and 2 send
        // an error, and any other value does nothing. A nonzero ret is sorted by flag instead, and
        // every flag ends in payError.
        if (ret.ret == 0) {
            switch (ret.payState) {
                case -1:
                case 0:
                    // 用户支付成功
                    LogUtils.d("JDSDK","用户支付成功，支付金额"+ret.realSaveNum + ";使用渠道：" + ret.payChannel+ ";发货状态："+ ret.provideState+";业务类型："+ret.extendInfo + ";建议查询余额：" + ret.toString());

                    String payToken;
                    String loginType= "";

                    UserLoginRet userInfo = new UserLoginRet();
                    YSDKApi.getLoginRecord(userInfo);

                    // Chooses the token the server receives as openkey: the pay token for a QQ
                    // login, the access token for WeChat, and an empty string with an empty
                    // loginType for any other platform.
                    if (ePlatform.getEnum(userInfo.platform) == ePlatform.QQ) { // QQ登录，传入QQ的openId ; 注意qq openId 和 登录态payToken 在appserver校验接口分别跟 openid openkey 对应
                        payToken = userInfo.getPayToken();
                        loginType = "qq";
                    }else if (ePlatform.getEnum(userInfo.platform) == ePlatform.WX)
                    {
                        payToken = userInfo.getAccessToken();
                        loginType = "wx";
                    }else {
                        payToken = "";
                    }
                    String Openid = userInfo.open_id;
                    String pf = userInfo.pf;
                    String pfKey = userInfo.pf_key;

                    /**cps 应用宝订单回传**/
                    CpsRepoet.getInstance().orderRepoet(mActivity,"元宝",jd_orderId,ret.realSaveNum/10,jd_orderId);

                    /** 向服务器校验支付是否成功 **/
                    chackPay(jd_orderId,loginType,payToken,Openid,payToken,pf,pfKey);

                    break;
                case 1:
                    // 取消支付
                    LogUtils.d("JDSDK","取消支付" + ret.toString());
                    payError(ret.msg);
                    break;
                case 2:
                    // 支付失败
                    LogUtils.d("JDSDK","支付失败" + ret.toString());
                    payError(ret.msg);
                    break;
                default:
                    break;
            }
        } else {
            switch (ret.flag) {
                case 4002: /** 参数错误 **/
                    LogUtils.d("JDSDK","YSDK 支付失败，参数错误" + ret.toString());
                    payError(ret.msg);
                    break;
                case 4001: /** 用戶取消 **/
                    LogUtils.d("JDSDK","YSDK 支付失败，用户取消"+ ret.toString());
                    payError(ret.msg);
                    break;
                case 3100:  /** 登录态过期 需要重新登录 **/
                    LogUtils.d("JDSDK","登陆态过期，请重新登陆：" + ret.toString());
                    payError(ret.msg);
                    break;
                default:
                    LogUtils.d("JDSDK","YSDK 支付异常" + ret.toString());
                    payError(ret.msg);
                    break;
            }
        }
    }

    /**
     * Sends code 0, the given message and action 3 to the page script; the failure paths of both
     * the SDK callback and the server check end here.
     */
    public void payError(String msg){
        // 支付错误
        Map<String, Object> tempMap1 = new HashMap<>();
        tempMap1.put("code",   0);
        tempMap1.put("msg", msg);
        tempMap1.put("action", 3);
        JDCore.getInstance().invokeJavaScript(webView,tempMap1);
    }

    /**
     * Verifies the payment on the game server. Each query value is URL-encoded as UTF-8, except
     * debugtype, which is read from the DEBUG_TYPE meta-data, and the request is then sent
     * asynchronously.
     */
    public void chackPay(String order_no,String logintype ,String openKey, String openId,String payToken,String pf,String pfKey){
        String url = "";
        String debugtype = ParameterUtils.getMetaData(mActivity,"DEBUG_TYPE");

        try {
            url = "https://api.gamesdk.example/notifys/yybnotify.php?order_no="  +
                    URLEncoder.encode(order_no,"utf-8") +
                    "&logintype="+
                    URLEncoder.encode(logintype,"utf-8") +
                    "&openid=" +
                    URLEncoder.encode(openId,"utf-8") +
                    "&openkey=" +
                    URLEncoder.encode(openKey,"utf-8") +
                    "&pf=" +
                    URLEncoder.encode(pf,"utf-8") +
                    "&pfkey=" +
                    URLEncoder.encode(pfKey,"utf-8") +
                    "&debugtype="+ debugtype;
        } catch (Exception e) {
            // If any encode call throws, for example on a null field, the error is only printed
            // and url keeps its empty value.
            e.printStackTrace();
        }
        // 只记录地址，不记录含票据的参数
        LogUtils.d("JDSDK","支付校验url：" + url.split("\\?")[0]);
        // For a response with code 1, only a success toast is shown. Any other code shows the
        // server's message and then sends a generic failure to the page. A null result also
        // reports an error, while a body that is not valid JSON or has no code is only printed.
        HttpUtils.doGetAsyn(mActivity, url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                if (result == null) {
                    payError("支付异常！");
                }else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code == 1) {
                            // 支付成功！
                            Toast.makeText(mActivity, "支付成功", Toast.LENGTH_LONG).show();
                        }else {
                            // 支付失败！
                            String msg = jsonObject.getString("message");
                            Toast.makeText(mActivity,msg,Toast.LENGTH_LONG).show();
                            payError("支付失败！");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This log sits after the try block, so the raw response is recorded even when
                    // parsing failed.
                    LogUtils.d("JDSDK", "支付校验返回：" + result);

                }
            }});
    }
}
