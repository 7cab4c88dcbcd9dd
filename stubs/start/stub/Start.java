package stub;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallafen.ysdkh5.MainActivity;
import com.jallafen.ysdkh5.R;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the phone and the game's H5 page, which can't be had here; Robolectric hosts the app.
 * It starts the server stand-in, launches MainActivity as a phone would, then reads one command a line
 * from standard input: a JSON line is what the page sends to the bridge `native`; "tap NAME" taps the
 * view with that id name in the window on top, "tap NAME N" the N-th link in its text; "back" presses
 * the back key; "addict TYPE MODAL" hands an anti-addiction instruction to the listener that
 * MainActivity registered. After each command it prints what came of it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static GameServer server;
    public static MainActivity activity;
    /** Each nativeCallback(json) that the page got. */
    public static final List<String> callbacks = new ArrayList<>();

    public static MainActivity launch() throws Exception {
        if (server == null) {
            server = GameServer.start();
        }
        callbacks.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        settle();
        return activity;
    }

    /** What the page sends: native.sendMessage(json). */
    public static void send(String json) throws Exception {
        Object bridge = shadowOf(webView()).getJavascriptInterface("native");
        Method sendMessage = bridge.getClass().getMethod("sendMessage", String.class);
        sendMessage.setAccessible(true);
        // A real WebView calls a JavascriptInterface method on a background thread of its own;
        // this call runs it on the test's thread, which Robolectric makes the main thread.
        sendMessage.invoke(bridge, json);
        settle();
    }

    public static WebView webView() {
        return activity.findViewById(R.id.wv_task);
    }

    /** Runs the main looper until it is idle and no http request is under way. */
    public static void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            boolean requests = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("HttpUtils"));
            if (!looper.isIdle()) {
                looper.runOneTask();
            } else if (requests) {
                Thread.sleep(5);
            } else {
                return;
            }
            String js = shadowOf(webView()).getLastEvaluatedJavascript();
            if (js != null) {
                callbacks.add(js);
                ReflectionHelpers.setField(shadowOf(webView()), "lastEvaluatedJavascript", null);
            }
        }
    }

    /** The window on top: a dialog, else a popup, else the activity. */
    public static View top() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return windows.get(windows.size() - 1);
    }

    public static View find(String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        return top().findViewById(id != 0 ? id : activity.getResources().getIdentifier(name, "id", "android"));
    }

    public static void tap(String name) throws Exception {
        find(name).performClick();
        settle();
    }

    public static void tapLink(String name, int n) throws Exception {
        TextView view = (TextView) find(name);
        Spanned text = (Spanned) view.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        Arrays.sort(links, Comparator.comparingInt(text::getSpanStart));
        links[n - 1].onClick(view);
        settle();
    }

    public static void back() throws Exception {
        View top = top();
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    public static void addict(int type, int modal) throws Exception {
        AntiAddictRet ret = new AntiAddictRet();
        ret.type = type;
        ret.modal = modal;
        ret.title = "健康游戏提示";
        ret.content = "您今日的游戏时间已达上限。";
        ret.url = type == 3 ? "https://h5game.example/antiaddict.html" : null;
        YSDKApi.sendAntiAddictInstruction(ret);
        settle();
    }

    /** The visible texts and web addresses in a window. */
    public static String describe(View view) {
        if (!view.isShown()) {
            return "";
        }
        if (view instanceof WebView) {
            return "[web " + shadowOf((WebView) view).getLastLoadedUrl() + "] ";
        }
        if (view instanceof TextView) {
            return "[" + ((TextView) view).getText() + "] ";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(describe(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }

    @Test
    public void run() throws Exception {
        launch();
        int shownCallbacks = 0;
        int shownToasts = 0;
        String screen = "";
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line = "";
        while (line != null) {
            for (; shownCallbacks < callbacks.size(); shownCallbacks++) {
                System.out.println("page: " + callbacks.get(shownCallbacks));
            }
            List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            for (; shownToasts < toasts.size(); shownToasts++) {
                System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(shownToasts)), "text"));
            }
            String now = describe(top());
            if (!now.equals(screen)) {
                screen = now;
                System.out.println("window on top: " + screen);
            }
            if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
                System.out.println("the app ended its process");
                return;
            }
            line = in.readLine();
            String[] words = line == null ? new String[] {""} : line.trim().split("\\s+");
            if (line != null && !line.isBlank()) {
                System.out.println("> " + line);
            }
            try {
                if (words[0].startsWith("{")) {
                    send(line);
                } else if (words[0].equals("tap")) {
                    if (words.length > 2) {
                        tapLink(words[1], Integer.parseInt(words[2]));
                    } else {
                        tap(words[1]);
                    }
                } else if (words[0].equals("back")) {
                    back();
                } else if (words[0].equals("addict")) {
                    addict(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                } else if (!words[0].isEmpty()) {
                    System.out.println("unknown command");
                }
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
    }
}
