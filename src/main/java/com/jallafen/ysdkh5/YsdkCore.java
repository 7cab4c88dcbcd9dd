/*
 * Singleton helper that passes payment and role events to YSDK and the CPS reporter, shows the
 * exit confirmation, and carries out YSDK anti-addiction instructions. An instruction is shown as
 * a dialog or a WebView popup; a shared static flag marks one as on screen, so any instruction
 * arriving before it is closed is dropped, not queued. Each shown instruction is reported back to
 * YSDK with the current time, and closing its dialog or popup resets the flag through
 * changeExecuteState.
 */
package com.jallafen.ysdkh5;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;

import com.jallafen.gamesdk.common.utils_base.utils.LogUtils;
import com.jallafen.ysdkh5.cps.CpsRepoet;
import com.jallafen.ysdkh5.entity.PayEntity;
import com.jallafen.ysdkh5.entity.RoleEntity;
import com.jallafen.ysdkh5.ysdk.YSDKPayListener;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

/**
 *
 * 说明: Ysdk、cps服务等代码入口
 */
public class YsdkCore {

    private static final String TAG = "JDSDK";
    private static YsdkCore instance;
    // 防沉迷指令是否正在执行
    public static boolean mAntiAddictExecuteState = false;


    /**
     * Lazily creates the single instance; synchronized so concurrent first calls share one object.
     */
    public static synchronized YsdkCore getInstance() {
        if (instance == null) {
            instance = new YsdkCore();
        }
        return instance;
    }

    /**
     * YSDK充值
     *
     * @param orderid 游戏订单号
     * @param wvTask  webview
     */
    public void ysdkPay(Activity activity, PayEntity payEntity, String orderid, WebView wvTask) {
        //充值 /ysdk
        String money = ""+payEntity.getMoney()/10;
        // The amount sent to recharge is the entity's money divided by ten as a string, e.g. an
        // integer 600 gives "60"; the outcome goes to YSDKPayListener with the order id and
        // WebView.
        YSDKApi.recharge("1", money, false, null, orderid, new YSDKPayListener(activity, orderid, wvTask));
    }

    /**
     * 上报角色信息
     * @param activity
     * @param roleEntity  解析出来的角色信息
     * @param wvTask
     */
    public void submitRoleInfo(Activity activity, RoleEntity roleEntity,WebView wvTask) {
        // 创建角色，角色升级
        int event = roleEntity.getEvent();
        // Only event 1 (role creation) and event 3 (level-up) are reported; any other event value
        // does nothing.
        switch (event) {
            case 1:
                //创建角色
                CpsRepoet.getInstance().createRoleRepoet(activity,  roleEntity.getRoleID(),  roleEntity.getRoleName(),  roleEntity.getServerID(), roleEntity.getRoleName());
                break;
            case 3:
                //角色升级
                CpsRepoet.getInstance().gameLevelRepoet(activity, roleEntity.getRoleLevel());
                break;
        }
    }

    /**
     * 弹出退出确认框，确认后结束防沉迷计时、登出并退出进程
     */
    public void exit(Activity activity) {

        // Only the confirm button acts; the empty cancel listener just lets the dialog close and
        // the game keeps running.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("确定要退出游戏么？");
        builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                YSDKApi.setAntiAddictGameEnd();
                YSDKApi.logout();
                // Ends the process immediately after the anti-addiction session end and logout
                // calls.
                System.exit(0);
            }
        });

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create().show();

    }

    /**
     * 执行防沉迷指令
     *
     * @param ret 防沉迷指令对象
     */
    public static void executeInstruction(Activity activity, AntiAddictRet ret) {
        // Copied into a final local so the popup's close listener can read it.
        final int modal = ret.modal;

        LogUtils.d(TAG,"防沉迷指令：" + ret.type);
        // Instruction types other than 1, 2 and 3 are only logged.
        switch (ret.type) {
            case 1:
                // 提示框，点击后关闭
                if (!mAntiAddictExecuteState) {
                    // Set before building the dialog so a second instruction arriving meanwhile is
                    // skipped.
                    mAntiAddictExecuteState = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(ret.title);
                    builder.setMessage(ret.content);
                    builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeExecuteState(false);
                        }
                    });
                    // Not cancelable, so back or outside taps cannot close it; only the button
                    // clears the flag.
                    builder.setCancelable(false);
                    builder.show();


                    // Reported right after showing, without waiting for the user's tap.
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                }
                break;
            case 2:
                // 提示框，点击后强制下线
                if (!mAntiAddictExecuteState) {
                    mAntiAddictExecuteState = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(ret.title);
                    builder.setMessage(ret.content);

                    builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //游戏下线
                            changeExecuteState(false);
                            YSDKApi.setAntiAddictGameEnd();
                            YSDKApi.logout();
                            System.exit(0);
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();


                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
                }
                break;
            case 3:
                // H5弹窗，在WebView中加载指令的url
                if (!mAntiAddictExecuteState) {
                    mAntiAddictExecuteState = true;
                    String packageName = activity.getPackageName();
                    LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    // Layout and view ids are looked up by name at runtime in the app's own
                    // package.
                    final View view = inflater.inflate(activity.getResources().getIdentifier("pop_window_web_layout", "layout", packageName), null);

                    WebView webView = view.findViewById(activity.getResources().getIdentifier("pop_window_webview", "id", packageName));
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.setWebViewClient(new WebViewClient());
                    webView.loadUrl(ret.url);

                    // Fixed size of 1000 by 1000 pixels regardless of screen size.
                    final PopupWindow popupWindow = new PopupWindow(view, 1000, 1000);
                    popupWindow.setTouchable(true);
                    // Outside touches do not dismiss it, so the close button, which resets the
                    // flag, is the only way out.
                    popupWindow.setOutsideTouchable(false);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());

                    Button btnClose = view.findViewById(activity.getResources().getIdentifier("pop_window_close", "id", packageName));
                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // modal为1时关闭弹窗即登出
                            if (modal == 1) {
                                YSDKApi.logout();
                            }
                            popupWindow.dismiss();
                            changeExecuteState(false);

                        }
                    });
                    // Shown centred, using the freshly inflated view as the anchor for
                    // showAtLocation.
                    popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                    YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());

                }
                break;

        }

    }

    /**
     * Called from the dialog and popup listeners to release the one-instruction-at-a-time guard.
     */
    private static void changeExecuteState(boolean state) {
        mAntiAddictExecuteState = state;
    }
}
