/*
 * Hosts an H5 game in a WebView behind a user-agreement gate and bridges the page's JavaScript
 * calls to YSDK and the JDCore and YsdkCore helpers. A stored preference "flag" drives startup:
 * any value other than 2 leaves the loading layout up and skips all SDK and WebView setup, and
 * while it is 1 every window focus gain shows the agreement popup. Agreeing stores 2 and reruns
 * initView, which initialises YSDK, builds the game URL from manifest metadata and the device id,
 * and loads it. The page then sends JSON messages through the "native" bridge, and each message's
 * code routes it to init, login, payment, role reporting or logout.
 */
package com.jallafen.ysdkh5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jallafen.gamesdk.common.utils_base.cache.SPUtils;
import com.jallafen.gamesdk.common.utils_base.utils.ContextUtils;
import com.jallafen.gamesdk.common.utils_base.utils.LogUtils;
import com.jallafen.gamesdk.common.utils_base.utils.ParameterUtils;
import com.jallafen.ysdkh5.entity.PayEntity;
import com.jallafen.ysdkh5.entity.RoleEntity;
import com.jallafen.ysdkh5.utils.TextClick;
import com.jallafen.ysdkh5.ysdk.YSDKAntiAddictListener;
import com.jallafen.ysdkh5.ysdk.YSDKAntiRegisterWindowCloseListener;
import com.jallafen.ysdkh5.ysdk.YSDKBuglyListener;
import com.jallafen.ysdkh5.ysdk.YSDKUserListener;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    private static final String TAG = "JDSDK";
    /**
     * Base address ends with "&" so the query parameters appended in initView join directly; its
     * host is also the reference for the same-site check in shouldOverrideUrlLoading.
     */
    private String url="https://h5game.example/game/h5/game2.php?channelId=9035&";
    private WebView wvTask;
    /**
     * Stays visible in place of the WebView until the agreement has been accepted.
     */
    private LinearLayout lodingLayout;
    /**
     * Holds the most recent agreement popup so the shared click listener can dismiss it.
     */
    private PopupWindow popupWindow;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusT();
        setContentView(R.layout.activity_main);
        initView();
    }

    private void initView() {
        wvTask=findViewById(R.id.wv_task);
        lodingLayout=findViewById(R.id.loding_layout);
        // The preference defaults to 1 when never stored, so a first launch stops here; only the
        // value 2 written by the agree button continues.
        if (SPUtils.getInstance(this).getInt("flag", 1)!=2) {
            // 用户尚未同意协议，不初始化
            return;
        }else {
            lodingLayout.setVisibility(View.GONE);
            wvTask.setVisibility(View.VISIBLE);
        }

        // Reached at most once per activity creation: either onCreate finds the flag already 2, or
        // onCreate returned early and the agree button runs initView once.
        YSDKApi.init(true);
        YSDKApi.setBuglyListener(new YSDKBuglyListener());
        YSDKApi.setAntiAddictListener(new YSDKAntiAddictListener(this));
        YSDKApi.setAntiRegisterWindowCloseListener(new YSDKAntiRegisterWindowCloseListener());

        // String concatenation turns a missing metadata value into the text "null" inside the URL.
        String JDAppId = ParameterUtils.getMetaData(this, "JDAppId");
        String JDChannelId = ParameterUtils.getMetaData(this, "JDChannelId");
        wvTask.getSettings().setJavaScriptEnabled(true);
        wvTask.getSettings().setDomStorageEnabled(true);
        wvTask.getSettings().setSupportZoom(true);
        wvTask.getSettings().setBuiltInZoomControls(true);
        wvTask.getSettings().setDisplayZoomControls(true);
        wvTask.getSettings().setBlockNetworkImage(false);
        wvTask.getSettings().setLoadsImagesAutomatically(true);
        wvTask.getSettings().setDefaultTextEncodingName("utf-8");
        String deviceId = ContextUtils.getUUID();
        // 拼接游戏地址
        String gameUrl = url + "jdGameId=" + JDAppId + "&packageId=" + JDChannelId + "&deviceId=" + deviceId + "&sdkType=android";
        LogUtils.d(TAG, "\u6e38\u620furl\uff1a" + gameUrl);
        wvTask.loadUrl(gameUrl);
        wvTask.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 只在本页打开游戏站点的地址，其他站点交给浏览器，不能调用native
                if (Uri.parse(MainActivity.this.url).getHost().equals(Uri.parse(url).getHost())) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;
            }
        });

        addJavascriptInterface(wvTask);

    }

    public void addJavascriptInterface(WebView wvTask) {
        // Only methods marked @JavascriptInterface on this object are reachable from the page, as
        // window.native; they run on a WebView background thread, not the main thread.
        wvTask.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void sendMessage(String message) {
                try {
                    // The message must be a JSON object with an integer "code"; malformed JSON or
                    // a missing code throws JSONException, which is only printed. Codes 3 and 4
                    // also require a "data" object.
                    JSONObject jsonObject = new JSONObject(message);
                    switch (jsonObject.getInt("code")) {
                        case 1:
                            // Re-checks the agreement so a page calling before consent cannot
                            // start JDCore.
                            if (SPUtils.getInstance(MainActivity.this).getInt("flag", 1)!=2) {
                                return;
                            }
                            JDCore.getInstance().jdInit(MainActivity.this, MainActivity.this.wvTask);
                            break;
                        case 2:
                            //登录
                            YSDKApi.setUserListener(new YSDKUserListener(MainActivity.this, MainActivity.this.wvTask));
                            // The user listener is installed first so it is in place for the login
                            // result.
                            YSDKApi.getLoginRecord(new UserLoginRet());
                            break;
                        case 3:
                            //支付
                            PayEntity payEntity = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), PayEntity.class);
                            JDCore.getInstance().createOrder(MainActivity.this, payEntity, wvTask);
                            break;
                        case 4:
                            //角色上报
                            RoleEntity roleEntity = new Gson().fromJson(jsonObject.getJSONObject("data").toString(), RoleEntity.class);
                            // The same role data goes to both YsdkCore and JDCore.
                            YsdkCore.getInstance().submitRoleInfo(MainActivity.this, roleEntity, wvTask);
                            JDCore.getInstance().submitRoleInfo(MainActivity.this, roleEntity, wvTask);
                            break;
                        case 5:
                            LogUtils.d(TAG, "\u8c03\u7528\u5207\u6362\u8d26\u53f7\u4e86");
                            YSDKApi.logout();
                            break;
                        default:
                            LogUtils.d(TAG, "default\uff1a" + jsonObject.toString());
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, "native");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results are forwarded to YSDK only; super is not called.
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is not passed to super, so the default back handling is replaced by
        // YsdkCore's exit confirmation.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 返回键弹出退出确认框
                YsdkCore.getInstance().exit(this);
                return false;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    protected void setStatusT() {
        Window window = getWindow();
        // These flags let the layout extend under the status bar; from Lollipop the bar is drawn
        // transparent over it.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }

        // 允许内容延伸到刘海区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A stored value other than 1 or 2 neither shows the popup nor lets initView continue.
        int flag = SPUtils.getInstance(this).getInt("flag", 1);
        if (hasFocus&&flag==1) {
            initPopWindow(this);
        }
    }

    /**
     * Shared by both popup buttons: tv_agree accepts, and any other view kills the process.
     */
    View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId()==R.id.tv_agree){
                LogUtils.d(TAG,"\u5f00\u59cb\u521d\u59cb\u5316sdk");
                // Must be stored before initView, because initView re-reads the flag and returns
                // early unless it is 2.
                SPUtils.getInstance(MainActivity.this).put("flag",2);
                initView();
                popupWindow.dismiss();
            }else {
                int pid = android.os.Process.myPid();
                android.os.Process.killProcess(pid);
            }
        }
    };

    private void initPopWindow(Context context) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.jd_user_agreement_popup, null, false);
        TextView tvXieyi = convertView.findViewById(R.id.tv_xieyi);
        TextView tvAgree =  convertView.findViewById(R.id.tv_agree);
        TextView tvRefuse =  convertView.findViewById(R.id.tv_refuse);
        tvAgree.setOnClickListener(onClickListener);
        tvRefuse.setOnClickListener(onClickListener);

        // Focusable, full-width popup anchored to the bottom of the window.
        popupWindow = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View rootView = LayoutInflater.from(context).inflate(R.layout.activity_main, null);
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        String string = getResources().getString(R.string.jd_user_xieyi);
        SpannableStringBuilder textSpan = new SpannableStringBuilder(string);
        // The spans cover fixed character offsets 42 to 47 and 49 to 54 (end exclusive) of the
        // jd_user_xieyi string, so editing that text requires moving these offsets too.
        textSpan.setSpan(new TextClick(context,true,convertView), 42,48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSpan.setSpan(new TextClick(context,false,convertView), 49,55, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets taps reach the clickable spans in this TextView.
        tvXieyi.setMovementMethod(LinkMovementMethod.getInstance());
        tvXieyi.setText(textSpan);
    }

}
