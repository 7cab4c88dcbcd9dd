/*
 * Drives the platform login for the H5 game. OnLoginNotify sorts the platform result, and on
 * success verifies the login with the game server. A good reply then signs in to the SDK's own
 * account system and hands the resulting tokens to the page in the WebView. Failure codes show a
 * message, log out of the platform and reopen a custom QQ/WeChat login dialog whose buttons start
 * a new login. The wakeup and relation callbacks only write logs, and jdLogin runs only from a
 * successful chackLogin response.
 */
package com.jallafen.ysdkh5.ysdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import com.jallafen.gamesdk.common.utils_base.cache.SPUtils;
import com.jallafen.gamesdk.common.utils_base.net.HttpUtils;
import com.jallafen.gamesdk.common.utils_base.utils.ContextUtils;
import com.jallafen.gamesdk.common.utils_base.utils.LogUtils;
import com.jallafen.gamesdk.common.utils_base.utils.ParameterUtils;
import com.jallafen.gamesdk.common.utils_base.utils.T;
import com.jallafen.ysdkh5.JDCore;
import com.jallafen.ysdkh5.cps.CpsRepoet;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  应用宝登录监听
 */
public class YSDKUserListener implements UserListener {

    private Activity mActivity;
    /**
     * WebView whose page receives the login result through JDCore; jdLogin uses it when the server
     * reply arrives.
     */
    private WebView wv;

    public  YSDKUserListener(Activity activity,WebView webView){

        wv = webView;

        mActivity = activity;

    }

    @Override
    public void OnLoginNotify(UserLoginRet userLoginRet) {//登录回调
        /** 登录信息拼装 **/
        String    openId = userLoginRet.open_id;		// 用户openid (用户全局唯一)
        String    pf     = userLoginRet.pf;			  // 登录用户的平台信息
        String    msg    = userLoginRet.msg;			  // 返回码描述信息

        // Flag 0 is success, 1001 logs out without showing the dialog, and 3103 is only logged.
        // Every other listed code, and any unknown flag, goes through loginFail and reopens the
        // login dialog.
        switch (userLoginRet.flag) {
            case 0:
                LogUtils.d("JDSDK","登录 openId：" + openId);
                LogUtils.d("JDSDK","登录 pf：" + pf);
                LogUtils.d("JDSDK","登录 msg：" + msg );
                LogUtils.d("JDSDK","登录成功");

                /***校验登陆****/
                String type = "";
                // Maps the platform to the logintype sent to the server. A platform other than QQ
                // or WeChat leaves it empty, which also makes the later username the bare open id.
                if (ePlatform.getEnum(userLoginRet.platform) == ePlatform.QQ) {
                    type = "qq";
                } else if (ePlatform.getEnum(userLoginRet.platform) == ePlatform.WX) {
                    type = "wx";
                }

                // The access token is sent as openkey for both QQ and WeChat logins.
                String openkey = userLoginRet.getAccessToken();    // 登录票据
                chackLogin(mActivity,openId,openkey,type);

                // Anti-addiction tracking starts right after the verify request is queued, without
                // waiting for its response.
                YSDKApi.setAntiAddictGameStart();
                break;
            case 1001:
                YSDKApi.logout();
                break;
            case 1002:
                loginFail("QQ登录失败，请重试");
                break;
            case 1003:
                loginFail("QQ登录异常，请重试");
                break;
            case 1004:
                loginFail("手机未安装手Q，请安装后重试");
                break;
            case 1005:
                loginFail("手机手Q版本太低，请升级后重试");
                break;
            case 2000:
                loginFail("手机未安装微信，请安装后重试");
                break;
            case 2001:
                loginFail("手机微信版本太低，请升级后重试");
                break;
            case 2002:
                loginFail("用户取消授权请重试");
                break;
            case 2003:
                loginFail("用户拒绝了授权，请重试");
                break;
            case 2004:
                loginFail("微信登录失败，请重试");
                break;
            case 3100:
                // token失效 , 需要重新登录
                loginFail("您尚未登录或者之前的登录已过期，请重试");
                break;
            case 3101:
                LogUtils.d("JDSDK","您的账号没有进行实名认证，请实名认证后重试1");
                loginFail("您的账号没有进行实名认证，请实名认证后重试");
                break;
            case 3103:
                LogUtils.d("JDSDK","您的账号没有进行实名认证，请完成实名认证后重试");
                break;
            case 3104:
                // 免登录失败 , 建议重启游戏重试
                loginFail("免登录校验失败，请重启重试");
                break;
            case 3105:
                loginFail("您已退出登录，请重新登录");
                break;
            default:
                loginFail("显示登录界面");
                break;
        }
    }

    /**
     * Shared failure path: the message is shown and logged, the platform session is ended, and the
     * login dialog is shown again so the user can pick a platform.
     */
    private void loginFail(String msg){
        Toast.makeText(mActivity,msg,Toast.LENGTH_LONG).show();
        LogUtils.d("JDSDK",msg);
        YSDKApi.logout();
        showLoginView(mActivity);
    }

    /**
     * Only logs the wakeup result; flags 3302, 3303 and 3301 each get their own message, and
     * nothing else happens for any flag.
     */
    @Override
    public void OnWakeupNotify(WakeupRet wakeupRet) { //拉起游戏回调
        LogUtils.d("JDSDK","called");
        LogUtils.d("JDSDK","flag:" + wakeupRet.flag);
        LogUtils.d("JDSDK","msg:" + wakeupRet.msg);
        LogUtils.d("JDSDK","platform:" + wakeupRet.platform);

        if(3302 == wakeupRet.flag) {
            LogUtils.d("JDSDK","用拉起的账号登录，登录结果在OnLoginNotify()中回调");
        } else if(3303 == wakeupRet.flag) {
            LogUtils.d("JDSDK","异账号时，游戏需要弹出提示框让用户选择需要登录的账号");
        } else if(3301 == wakeupRet.flag){
            // 没有有效的票据，登出游戏让用户重新登录
            LogUtils.d("JDSDK","没有有效的票据，登出游戏让用户重新登录");
        } else {
            LogUtils.d("JDSDK","logout");
        }
    }

    @Override
    public void OnRelationNotify(UserRelationRet relationRet) {
        // Builds a text dump of the relation result for the log; when the list is present and not
        // empty, only its first person is described.
        StringBuilder ret = new StringBuilder();
        ret.append("flag:");
        ret.append(relationRet.flag);
        ret.append("\n");
        ret.append("msg:");
        ret.append(relationRet.msg);
        ret.append("\n");
        ret.append("platform:");
        ret.append(relationRet.platform);
        ret.append("\n");
        /****数据用法参考*****/
        if (relationRet.persons != null && relationRet.persons.size() > 0) {
            PersonInfo personInfo = relationRet.persons.firstElement();
            ret.append("UserInfoResponse json:");
            ret.append("\n");
            ret.append("nick_name: ");
            ret.append(personInfo.nickName);
            ret.append("\n");
            ret.append("open_id: ");
            ret.append(personInfo.openId);
            ret.append("\n");
            ret.append("userId: ");
            ret.append(personInfo.userId);
            ret.append("\n");
            ret.append("gender: ");
            ret.append(personInfo.gender);
            ret.append("\n");
            ret.append("picture_small: ");
            ret.append(personInfo.pictureSmall);
            ret.append("\n");
            ret.append("picture_middle: ");
            ret.append(personInfo.pictureMiddle);
            ret.append("\n");
            ret.append("picture_large: ");
            ret.append(personInfo.pictureLarge);
            ret.append("\n");
            ret.append("provice: ");
            ret.append(personInfo.province);
            ret.append("\n");
            ret.append("city: ");
            ret.append(personInfo.city);
            ret.append("\n");
            ret.append("country: ");
            ret.append(personInfo.country);
            ret.append("\n");
        } else {
            ret.append("relationRet.persons is bad");
        }

        LogUtils.d("JDSDK","OnRelationNotify" + ret.toString());

        LogUtils.d("JDSDK","发送结果到结果展示界面");
    }


    /**
     * 显示登录框
     */
    public void showLoginView(Activity activity){

        // 自定义布局的Dialog
        final YybLoginDialog dialog = new YybLoginDialog.Builder(activity)
                .setQqLoginListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Starts a QQ login and closes the dialog; the WeChat button below does
                        // the same for WeChat.
                        YSDKApi.login(ePlatform.QQ);
                        dialog.cancel();
                    }
                }).setWxLoginListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        YSDKApi.login(ePlatform.WX);
                        dialog.cancel();
                    }
                })
                .setCancelable(false)
                .create();

        // The window is taken after create and before show, so the transparent background is in
        // place when the dialog first appears.
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //设置窗口背景透明
        dialog.show();


    }


    /**
     * 校验登录
     * @param whoLogin  qq、wx
     */
    public void   chackLogin(final Activity activity,final String open_id, String openKey,final String whoLogin){
        // Game id and channel id come from the app's meta-data and are final because the response
        // callback passes them on to jdLogin. Query values are appended without URL encoding, so
        // they go to the server exactly as read.
        final String game_id = ParameterUtils.getMetaData(activity,"JDAppId");
        final String JDChannelId = ParameterUtils.getMetaData(activity,"JDChannelId");
        String debug = ParameterUtils.getMetaData(activity,"DEBUG_TYPE");

        String url = "https://api.gamesdk.example/index.php?r=user/getuserforandroid"
                + "&type=yyb"
                + "&logintype="+whoLogin
                + "&gameid="+ game_id
                + "&openkey="+ openKey
                + "&openid="+ open_id
                + "&debugtype="+ debug
                + "&imei="+ ContextUtils.getUUID();
        // 只记录地址，不记录含票据的参数
        LogUtils.d("JDSDK","校验登录：" + url.split("\\?")[0] );
        HttpUtils.doGetAsyn(activity, url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                // A null result, or any code other than 1, only shows a toast; unlike jdLogin,
                // this path does not log out or reopen the dialog. A body that is not valid JSON
                // is printed and ignored.
                if (result == null) {
                    T.show(activity,"登录校验失败！",Toast.LENGTH_LONG);
                }else {
                    LogUtils.d("JDSDK","校验登录返回：" + result);

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        if (code != 1) {
                            T.show(activity,"登录校验失败！",Toast.LENGTH_LONG);
                            return;
                        }

                        /**经典登录***/
                        String username = whoLogin + open_id;
                        // The account name is the login type joined to the open id, for example qq
                        // plus abc gives qqabc. The open id itself is sent as the password, and
                        // the channel id is passed as package_id.
                        jdLogin(activity,username, open_id,game_id,JDChannelId);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }
    /**
     * 经典登录
     */
    public void   jdLogin(final Activity activity,final String username,final String pwd ,final String game_id,final String package_id){
        // Signs in to the SDK account system with auto_register set, so the server may create the
        // account. As in chackLogin, the values are concatenated without encoding.
        String url = "https://api.gamesdk.example/index.php?r=auth/Authorize" +
                "&username="+
                username +
                "&password=" +
                pwd +
                "&game_id=" +
                game_id +
                "&package_id=" +
                package_id +
                "&auto_register=true" +   //自动注册
                "&imei=" + ContextUtils.getUUID() ;
        // 只记录地址，不记录密码
        LogUtils.d("JDSDK","经典登录：" + url.split("\\?")[0]);
        HttpUtils.doGetAsyn(activity, url, new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                // A missing response shows a toast and then goes through loginFail, which shows a
                // second message and reopens the login dialog.
                if (result == null) {
                    T.show(activity,"登录失败!",Toast.LENGTH_LONG);
                    loginFail("登录失败！");
                }else {
                    LogUtils.d("JDSDK","经典登录返回");  // 不记录含票据的返回内容

                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        // On code 1, both tokens are read before anything is saved, so a reply
                        // missing either one saves nothing. The access token and open id are then
                        // stored, and is_new is read only after that.
                        if (code  == 1) {
                            Toast.makeText(activity,"登录成功",Toast.LENGTH_LONG).show();
                            String d_access_token = jsonObject.getJSONObject("result").getString("access_token");
                            String gameuserkey = jsonObject.getJSONObject("result").getString("gameuserkey");
                            SPUtils.getInstance(activity).put("access_token",d_access_token);
                            SPUtils.getInstance(activity).put("open_id",pwd);
                            // is_new decides which CPS event is sent: 1 reports a registration and
                            // any other value a login, both with the open id and the channel id.
                            int loginType = jsonObject.getJSONObject("result").getInt("is_new");
                            //是否是新账号 1:新账号 0：老账号
                            if (loginType == 1) {
                                CpsRepoet.getInstance().registerRepoet(pwd,package_id);
                            }else {
                                CpsRepoet.getInstance().loginRepoet(pwd,package_id);
                            }
                            /***Java回调JS登录方法**/
                            Map tempMap = new HashMap();
                            tempMap.put("code",   1);
                            tempMap.put("msg","登录成功！");
                            tempMap.put("action", 2);
                            tempMap.put("access_token", d_access_token);
                            tempMap.put("gameuserkey", gameuserkey);
                            JDCore.getInstance().invokeJavaScript(wv, tempMap);
                        }else {
                            // 调起登录框
                            loginFail("登录失败！");
                        }

                    } catch (JSONException e) {
                        // A reply that fails to parse, including one missing is_new after the
                        // token was saved, is only printed, and the page gets no result.
                        e.printStackTrace();
                    }
                }

            }
        });
    }
}
