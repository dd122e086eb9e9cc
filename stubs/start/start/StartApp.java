package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.Toast;

import com.zenmero.snowlegend.MainActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import stubserver.SdkServerStub;

/**
 * The start, standing in for the phone: the SDK server stand-in on 127.0.0.1, then Robolectric
 * creates App and launches MainActivity from the manifest (onCreate, onResume). The engine
 * stand-in plays the game page: each input line "<interface> <message>" goes to the handler that
 * MainActivity registered under that name; then the app's calls to the page, the toasts and the
 * dialogs are printed. End of input ends the run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class StartApp {
    private int calls = 0;
    private int toasts = 0;
    private int dialogs = 0;

    public static void main(String[] args) {
        System.out.println("server " + SdkServerStub.startOnce(60 * 60 * 1000L));
        Result result = new JUnitCore().run(Request.method(StartApp.class, "run"));
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        Robolectric.buildActivity(MainActivity.class).setup();
        settle(3000);
        System.out.println("engine " + EgretNativeAndroid.last().getUrl() + " ready");
        report();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().isEmpty()) {
                continue;
            }
            int space = line.indexOf(' ');
            String name = space < 0 ? line.trim() : line.substring(0, space);
            String message = space < 0 ? "" : line.substring(space + 1);
            EgretNativeAndroid.last().callFromPage(name, message);
            settle(1500);
            report();
        }
    }

    /**
     * Runs the main looper for a while of real time, so that server answers arrive, and moves its
     * clock on with it (the looper's animations never end, so it is never run dry).
     */
    private void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private void report() {
        List<String> engineCalls = EgretNativeAndroid.last().calls;
        for (; calls < engineCalls.size(); calls++) {
            System.out.println("JS " + engineCalls.get(calls));
        }
        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            Object text = ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text");
            System.out.println("toast " + text);
        }
        List<Dialog> opened = ShadowDialog.getShownDialogs();
        for (; dialogs < opened.size(); dialogs++) {
            System.out.println("dialog " + opened.get(dialogs).getClass().getSimpleName());
        }
    }
}
