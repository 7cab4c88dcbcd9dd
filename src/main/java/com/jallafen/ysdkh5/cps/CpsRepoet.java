/*
 * Reports CPS events (activate, register, login, create_role, level, order) to the server's
 * cps/report route as GETs whose answers are only logged. CpsRepoet is a single shared instance
 * whose context stays null until init, and report drops every event sent before that, so init has
 * to come first. init itself sends activate, and every public report method goes through report,
 * which adds the game, package and device ids before the event's own pairs.
 */
package com.jallafen.ysdkh5.cps;

import android.app.Activity;
import android.content.Context;

import com.jallafen.gamesdk.common.utils_base.net.HttpUtils;
import com.jallafen.gamesdk.common.utils_base.utils.ContextUtils;
import com.jallafen.gamesdk.common.utils_base.utils.LogUtils;
import com.jallafen.gamesdk.common.utils_base.utils.ParameterUtils;
import com.jallafen.ysdkh5.JDCore;

/**
 *
 * 说明: cps数据上报（激活、注册、登录、创建角色、角色升级、订单）
 */
public class CpsRepoet {

    private static final String TAG = "JDSDK";
    /**
     * One instance per process; report checks context to tell whether init has run.
     */
    private static CpsRepoet instance;
    private Context context;

    public static synchronized CpsRepoet getInstance() {
        if (instance == null) {
            instance = new CpsRepoet();
        }
        return instance;
    }

    /**
     * 开启cps上报，上报激活
     */
    public void init(Context context) {
        // Keeps the application context, which lives as long as the process, rather than the
        // activity passed in.
        this.context = context.getApplicationContext();
        // Each call to init sends another activate event.
        report("activate");
    }

    public void registerRepoet(String account, String packageId) {
        report("register", "account", account);
    }

    public void loginRepoet(String account, String packageId) {
        report("login", "account", account);
    }

    public void createRoleRepoet(Activity activity, String roleId, String roleName, String serverId, String serverName) {
        report("create_role", "role_id", roleId, "role_name", roleName, "server_id", serverId, "server_name", serverName);
    }

    public void gameLevelRepoet(Activity activity, int roleLevel) {
        report("level", "role_level", String.valueOf(roleLevel));
    }

    public void orderRepoet(Activity activity, String productName, String orderId, int money, String payOrderId) {
        report("order", "product_name", productName, "order_id", orderId, "money", String.valueOf(money), "pay_order_id", payOrderId);
    }

    /**
     * @param params 参数名、参数值依次排列
     */
    private void report(final String event, String... params) {
        // Events sent before init are dropped, not queued.
        if (context == null) {
            LogUtils.d(TAG, "cps未初始化，不上报：" + event);
            return;
        }
        // The event name is written unencoded. game_id and package_id come from manifest
        // meta-data, and device_id is the stable id from ContextUtils.
        StringBuilder url = new StringBuilder(JDCore.API_URL + "cps/report&event=" + event
                + "&game_id=" + ParameterUtils.getMetaData(context, "JDAppId")
                + "&package_id=" + ParameterUtils.getMetaData(context, "JDChannelId")
                + "&device_id=" + ContextUtils.getUUID());
        // params must hold name and value pairs. For example, gameLevelRepoet(a, 2) appends
        // &role_level=2, and a null value is sent empty through JDCore.encode.
        for (int i = 0; i < params.length; i += 2) {
            url.append('&').append(params[i]).append('=').append(JDCore.encode(params[i + 1]));
        }
        HttpUtils.doGetAsyn(context, url.toString(), new HttpUtils.CallBack() {
            @Override
            public void onRequestComplete(String result) {
                // The answer is only logged, so a failed report is not retried.
                LogUtils.d(TAG, "cps上报 " + event + " 返回：" + result);
            }
        });
    }
}
