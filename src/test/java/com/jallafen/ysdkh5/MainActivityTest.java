/*
 * Drives the app's flows under Robolectric with the helpers from stub.Start. It checks what the
 * user sees (toasts, dialogs, views), what the page receives in callbacks, and what GameServer
 * recorded. The server lives for the whole run, so tests that count its events first note the
 * current size and read only the later entries. The @Before method puts the login, recharge and
 * anti-addiction state back to fixed values before each test.
 */
package com.jallafen.ysdkh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stub.Start.activity;
import static stub.Start.addict;
import static stub.Start.back;
import static stub.Start.callbacks;
import static stub.Start.find;
import static stub.Start.launch;
import static stub.Start.send;
import static stub.Start.server;
import static stub.Start.settle;
import static stub.Start.tap;
import static stub.Start.tapLink;
import static stub.Start.top;
import static stub.Start.webView;

import android.app.AlertDialog;
import android.os.Process;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jallafen.gamesdk.common.utils_base.cache.SPUtils;
import com.jallafen.gamesdk.common.utils_base.utils.ContextUtils;
import com.jallafen.ysdkh5.ysdk.YSDKPayListener;
import com.jallafen.ysdkh5.ysdk.YSDKUserListener;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The app's jobs, driven as the phone and the page drive them (see stub.Start). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Order message used by the pay tests. Its money of 600 passes GameServer's order/create
     * check, which accepts only digits that start with 1 to 9.
     */
    private static final String PAY = "{\"code\":3,\"data\":{\"money\":600,\"orderId\":\"cp1\",\"productName\":\"元宝\"}}";
    private static final String NOT_LOGGED_IN = "您尚未登录或者之前的登录已过期，请重试";

    /**
     * Runs before every test, so a login, a paid recharge or a running anti-addiction instruction
     * left by an earlier test cannot change the next one.
     */
    @Before
    public void reset() {
        YSDKApi.logout();
        YSDKApi.setRechargePaid(false);
        YsdkCore.mAntiAddictExecuteState = false;
    }

    /**
     * Accepting the consent screen stores flag 2, which the first test checks.
     */
    private static void agree() throws Exception {
        launch();
        tap("tv_agree");
    }

    /**
     * Leaves a user logged in through the qq button, with a token stored under access_token.
     */
    private static void login() throws Exception {
        agree();
        send("{\"code\":1}");
        send("{\"code\":2}");
        tap("btn_qq_login");
    }

    private static String lastCallback() {
        return callbacks.get(callbacks.size() - 1);
    }

    /**
     * Returns only events at index from or later, so events from earlier tests or earlier steps
     * are ignored. With 5 events recorded and from set to 5, a single later activate gives
     * [activate].
     */
    private static List<String> cpsEventsFrom(int from) {
        return server.cpsEvents.subList(from, server.cpsEvents.size());
    }

    private static String text(String name) {
        return ((TextView) find(name)).getText().toString();
    }

    /**
     * Each agreement link opens its own text, and tv_back returns to the consent view. Agreeing
     * then stores flag 2 and shows the game window with its WebView.
     */
    @Test
    public void consentShowsBothTextsAndAgreeStartsTheGame() throws Exception {
        launch();
        tapLink("tv_xieyi", 1);
        assertEquals(activity.getString(R.string.jd_user_agreement_txt), text("tv_xieyi_value"));
        tap("tv_back");
        tapLink("tv_xieyi", 2);
        assertEquals(activity.getString(R.string.jd_privacy_agreement_txt), text("tv_xieyi_value"));
        tap("tv_back");
        assertTrue(find("tv_xieyi").isShown());
        tap("tv_agree");
        // The default of 1 makes this fail if the key was never written.
        assertEquals(2, SPUtils.getInstance(activity).getInt("flag", 1));
        assertSame(activity.getWindow().getDecorView(), top());
        assertTrue(webView().isShown());
    }

    /**
     * Refusing consent kills the app's own process, which ShadowProcess records instead of ending
     * the test.
     */
    @Test
    public void refuseEndsTheProcess() throws Exception {
        launch();
        tap("tv_refuse");
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * A second launch after consent goes straight to the game address and registers the JavaScript
     * interface named native.
     */
    @Test
    public void laterStartLoadsTheGameAddressAndAddsTheBridge() throws Exception {
        agree();
        launch();
        assertSame(activity.getWindow().getDecorView(), top());
        // The address carries the device id from ContextUtils.getUUID, which is stable, so the
        // test can rebuild it here.
        assertEquals("https://h5game.example/game/h5/game2.php?channelId=9035&jdGameId=1001&packageId=2001&deviceId="
                + ContextUtils.getUUID() + "&sdkType=android", shadowOf(webView()).getLastLoadedUrl());
        assertNotNull(shadowOf(webView()).getJavascriptInterface("native"));
        WebViewClient client = shadowOf(webView()).getWebViewClient();
        // A link on the game's own host loads in the WebView, while a link on another host is
        // handed to an activity through an intent, so the last loaded URL stays next.php.
        client.shouldOverrideUrlLoading(webView(), "https://h5game.example/game/h5/next.php");
        client.shouldOverrideUrlLoading(webView(), "https://other.example/");
        assertEquals("https://h5game.example/game/h5/next.php", shadowOf(webView()).getLastLoadedUrl());
        assertEquals("https://other.example/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    /**
     * With flag 1, the code 1 message gets no answer and reports nothing. With flag 2, it gets
     * action 1, as JDCore.jdInit sends, and exactly one activate event.
     */
    @Test
    public void initAnswersThePageAndReportsActivationOnlyAfterConsent() throws Exception {
        agree();
        int from = server.cpsEvents.size();
        SPUtils.getInstance(activity).put("flag", 1);
        send("{\"code\":1}");
        assertTrue(callbacks.isEmpty());
        SPUtils.getInstance(activity).put("flag", 2);
        send("{\"code\":1}");
        assertTrue(lastCallback().matches("nativeCallback\\(\\{.*\"action\":1.*}\\)"));
        assertEquals(List.of("activate"), cpsEventsFrom(from));
    }

    /**
     * Asking for login before any login shows the not-logged-in toast. The qq button then logs in,
     * and the callback carries the same token that SPUtils stored.
     */
    @Test
    public void loginThroughTheDialogAnswersThePageWithTheToken() throws Exception {
        agree();
        send("{\"code\":2}");
        assertEquals(NOT_LOGGED_IN, ShadowToast.getTextOfLatestToast());
        tap("btn_qq_login");
        String token = SPUtils.getInstance(activity).getString("access_token");
        assertFalse(token.isEmpty());
        assertTrue(lastCallback().contains("\"access_token\":\"" + token + "\""));
        assertTrue(lastCallback().contains("\"action\":2"));
        assertTrue(lastCallback().contains("\"gameuserkey\""));
        // No log line may contain the token. JDCore's order log, for one, keeps only the text
        // before the first &.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(token)));
        assertSame(activity.getWindow().getDecorView(), top());
    }

    /**
     * A login result with flag 2002 shows its toast and brings the login dialog back.
     */
    @Test
    public void loginFailureFlagShowsItsMessageAndTheDialogAgain() throws Exception {
        agree();
        UserLoginRet ret = new UserLoginRet();
        ret.flag = 2002;
        new YSDKUserListener(activity, webView()).OnLoginNotify(ret);
        settle();
        assertEquals("用户取消授权请重试", ShadowToast.getTextOfLatestToast());
        assertTrue(find("btn_qq_login").isShown());
    }

    /**
     * Neither a refused login check nor a refused account login may give the page a token. The wx
     * button being shown means the login dialog came back.
     */
    @Test
    public void refusedLoginCheckOrAccountLoginGivesThePageNoToken() throws Exception {
        agree();
        YSDKUserListener listener = new YSDKUserListener(activity, webView());
        listener.chackLogin(activity, "someone", "", "qq");
        settle();
        assertEquals("登录校验失败！", ShadowToast.getTextOfLatestToast());
        listener.jdLogin(activity, "qqsomeone", "secret", "1001", "2001");
        settle();
        listener.jdLogin(activity, "qqsomeone", "wrong", "1001", "2001");
        settle();
        assertEquals("登录失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(find("btn_wx_login").isShown());
        assertEquals(1, callbacks.size());
    }

    /**
     * Counting starts after the code 1 message, so activate is left out. The first wx login
     * reports register, and after code 5 logs out, the second login of the same account reports
     * login. GameServer sets is_new to 1 only for a name it has not stored yet.
     */
    @Test
    public void firstLoginReportsRegisterAndLaterOnesLogin() throws Exception {
        agree();
        send("{\"code\":1}");
        int from = server.cpsEvents.size();
        send("{\"code\":2}");
        tap("btn_wx_login");
        send("{\"code\":5}");
        send("{\"code\":2}");
        tap("btn_wx_login");
        assertEquals(List.of("register", "login"), cpsEventsFrom(from));
    }

    /**
     * Reset leaves the recharge unpaid, so the order is still created, but the page receives code
     * 0 and action 3, mentioning unpaid.
     */
    @Test
    public void payCreatesAnOrderAndTellsThePageItWasNotPaid() throws Exception {
        login();
        send(PAY);
        assertTrue(lastCallback().matches(".*\"code\":0.*") && lastCallback().contains("\"action\":3"));
        assertTrue(lastCallback().contains("unpaid"));
    }

    /**
     * A paid recharge shows the success toast and reports exactly one order event.
     */
    @Test
    public void paidRechargeIsReportedAndCheckedByTheServer() throws Exception {
        login();
        YSDKApi.setRechargePaid(true);
        int from = server.cpsEvents.size();
        send(PAY);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("order"), cpsEventsFrom(from));
    }

    /**
     * Pointing https.proxyPort at port 1 makes the order request fail. HttpUtils then gives null,
     * and JDCore falls back to its default failure message. The port is put back straight after so
     * later requests work.
     */
    @Test
    public void failedOrRefusedOrderOrPayCheckTellsThePage() throws Exception {
        login();
        String port = System.getProperty("https.proxyPort");
        System.setProperty("https.proxyPort", "1");
        send(PAY);
        System.setProperty("https.proxyPort", port);
        assertTrue(lastCallback().contains("下单失败！"));
        // Logging in again issues a new token, and GameServer keeps only one token per user.
        // Writing the old token back therefore makes the next order fail with the server's own
        // message, which JDCore passes through.
        String stale = SPUtils.getInstance(activity).getString("access_token");
        send("{\"code\":2}");
        SPUtils.getInstance(activity).put("access_token", stale);
        send(PAY);
        assertTrue(lastCallback().contains("access_token is not valid"));
        // GameServer numbers orders from JD1 (orders.size() + 1), so JD0 is unknown to it.
        new YSDKPayListener(activity, "JD0", webView()).OnPayNotify(new PayRet());
        settle();
        assertEquals("unknown order", ShadowToast.getTextOfLatestToast());
        assertTrue(lastCallback().contains("支付失败！"));
    }

    /**
     * Events 1 and 3 report create_role and then level. role/submit keeps one role line per user
     * and the second report overwrites it, so level 2 remains.
     */
    @Test
    public void roleReportStoresTheRoleAndReportsCreateAndLevel() throws Exception {
        login();
        int from = server.cpsEvents.size();
        send("{\"code\":4,\"data\":{\"event\":1,\"roleID\":\"r1\",\"roleName\":\"张三\",\"serverID\":\"s1\",\"roleLevel\":1}}");
        send("{\"code\":4,\"data\":{\"event\":3,\"roleID\":\"r1\",\"roleName\":\"张三\",\"serverID\":\"s1\",\"roleLevel\":2}}");
        assertEquals(List.of("create_role", "level"), cpsEventsFrom(from));
        assertTrue(server.roles.containsValue("r1 张三 level 2"));
    }

    /**
     * Code 5 logs out, so the next code 2 gets the not-logged-in toast.
     */
    @Test
    public void switchAccountLogsOut() throws Exception {
        login();
        send("{\"code\":5}");
        send("{\"code\":2}");
        assertEquals(NOT_LOGGED_IN, ShadowToast.getTextOfLatestToast());
    }

    /**
     * button2 is the negative button of an AlertDialog, so this tap is the cancel choice. The
     * dialog closes and the activity keeps running.
     */
    @Test
    public void backKeyAsksBeforeExitAndCancelStays() throws Exception {
        agree();
        back();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏么？", shadowOf(dialog).getMessage());
        tap("button2");
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    /**
     * Three instructions in turn. The first is a tip dialog closed by its positive button1. The
     * second is a popup whose WebView loads the given address and which also logs the user out.
     * The third is a dialog left showing.
     */
    @Test
    public void antiAddictionTipLogoutPopupAndExitDialog() throws Exception {
        login();
        addict(1, 0);
        assertEquals("健康游戏提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        tap("button1");
        addict(3, 1);
        assertEquals("https://h5game.example/antiaddict.html", shadowOf((WebView) find("pop_window_webview")).getLastLoadedUrl());
        tap("pop_window_close");
        send("{\"code\":2}");
        assertEquals(NOT_LOGGED_IN, ShadowToast.getTextOfLatestToast());
        addict(2, 0);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * While the first instruction's dialog is on top, the next two leave it there. This is why
     * reset clears YsdkCore.mAntiAddictExecuteState between tests.
     */
    @Test
    public void onlyOneAntiAddictionInstructionAtATime() throws Exception {
        agree();
        addict(1, 0);
        View dialog = top();
        addict(3, 0);
        addict(2, 0);
        assertSame(dialog, top());
    }
}
