package com.zenmero.snowlegend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.dradavik.gamesdk.CavemanGameSdk;
import com.dradavik.gamesdk.open.SDKPayListener;
import com.dradavik.gamesdk.open.SdkPayInfo;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import sdk.core.SdkFlags;
import stubserver.SdkServerStub;
import util.ResourceUtil;

/**
 * Runs the app as Android would under Robolectric, against the SDK server stand-in, and plays the
 * game page through the engine stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    /**
     * Set by launch(). Tests that build their own controller assign it themselves.
     */
    protected MainActivity activity;

    /**
     * Token lifetime of the server stand-in, which starts once per JVM (each test class has its own).
     */
    protected long tokenLifetimeMillis() {
        // One hour: 60 × 60 × 1000 = 3,600,000 ms.
        return 60 * 60 * 1000L;
    }

    @Before
    public void startServer() {
        // Runs before every test, but only the first call in the JVM starts the server with its
        // lifetime.
        SdkServerStub.startOnce(tokenLifetimeMillis());
    }

    /**
     * Launches MainActivity and waits until the SDK's background init (device report, config,
     * billing) has run.
     */
    protected MainActivity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // About 2.5 s of real time for the background init to reach the looper.
        settle(2500);
        return activity;
    }

    protected EgretNativeAndroid engine() {
        // The engine of the newest activity, so it follows each launch().
        return EgretNativeAndroid.last();
    }

    /**
     * The page calls the JS interface name; the looper then runs a little so that the answer lands.
     */
    protected void page(String name, String message) {
        engine().callFromPage(name, message);
        // Settling for 300 ms lets the app's answer to the page be recorded before callers read
        // it.
        settle(300);
    }

    /**
     * The last payload the app sent to the page under name, or null.
     */
    protected String lastJs(String name) {
        List<String> calls = engine().calls;
        // Newest first, so a repeated name returns its latest payload.
        for (int i = calls.size() - 1; i >= 0; i--) {
            // Calls are stored as "<name> <payload>". The space keeps a name from matching a
            // longer one that starts with it. For example, "onLogout " followed by nothing gives
            // "".
            if (calls.get(i).startsWith(name + " ")) {
                return calls.get(i).substring(name.length() + 1);
            }
        }
        return null;
    }

    /**
     * Runs the main looper (and its clock) for about millis of real time; the progress ring's
     * endless animator means it is never run dry.
     */
    protected void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Runs at least once, even for zero. Each step advances the looper clock 20 ms and sleeps
        // 20 ms, so work on other threads moves along too.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Runs the main looper until condition holds; fails after twenty seconds.
     */
    protected void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        // A condition that already holds returns at once, without running the looper.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        }
    }

    /**
     * The value of owner's private field name.
     */
    protected static Object field(Object owner, String name) throws Exception {
        // Finds only fields declared on the runtime class itself, not inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Rethrown unchecked so the helpers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * The newest shown dialog of that class that is still showing.
     */
    @SuppressWarnings("unchecked")
    protected <D extends Dialog> D dialog(Class<D> type) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // Dismissed dialogs stay in the shown list, hence the isShowing check.
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                return (D) shown.get(i);
            }
        }
        return null;
    }

    protected <D extends Dialog> D awaitDialog(Class<D> type) {
        await(type.getSimpleName(), () -> dialog(type) != null);
        // Looks up again after the wait, so it returns whatever is showing at that moment.
        return dialog(type);
    }

    protected void click(Dialog dialog, String idName) {
        dialog.findViewById(ResourceUtil.getViewId(idName)).performClick();
        // A short settle so the click's handlers and any toast run before the next step.
        settle(100);
    }

    protected void type(Dialog dialog, String idName, String text) {
        ((TextView) dialog.findViewById(ResourceUtil.getViewId(idName))).setText(text);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void awaitToast(String text) {
        // showedToast matches any toast since the last reset, not just the latest one.
        await("toast " + text, () -> ShadowToast.showedToast(text));
    }

    /**
     * SDK pay for sku at amount US$; the pay listener's results ("finish", "failed <reason>") go to results.
     */
    protected void pay(String sku, String amount, List<String> results) {
        SdkPayInfo info = new SdkPayInfo();
        info.setSkuId(sku);
        info.setCurrencyType("USD");
        info.setCurrencyAmount(amount);
        CavemanGameSdk.getInstance().cavemanSdkPay(activity, info, new SDKPayListener() {
            @Override
            public void onPayFailed(String message) {
                results.add("failed " + message);
            }

            @Override
            public void onPayFinish() {
                results.add("finish");
            }
        });
    }

    /**
     * Start, onClickLogin, guest login: ends with the game told of the user.
     */
    protected void loginAsGuest() {
        launch();
        page("onClickLogin", "{}");
        click(awaitDialog(app.dialog2.LoginDialog2.class), "guest_login");
        // Waits for both the page message and the flag, because they can land at different times.
        await("onUserInfo", () -> lastJs("onUserInfo") != null && SdkFlags.loggedIn);
    }
}
