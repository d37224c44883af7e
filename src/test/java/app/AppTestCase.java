/*
 * Shared base for the Robolectric UI tests. Every subclass runs under TestApp on a fixed 360x640dp
 * xhdpi screen. The static helpers start MainActivity, find the toolbar menu and dialog titles,
 * reach the app's AppComponent and change remote config defaults. Time moves only through idle and
 * waitFor. Both step the paused main looper in 50 ms slices and sleep briefly between slices, so
 * the app's background executors can post their results back to the main thread.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.Afri24.News.R;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import feed.reader.app.MyApplication;
import feed.reader.app.ui.activities.MainActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.data.AppComponent;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class, qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {

    /**
     * setup drives the activity through create, start and resume. The following 1.5 s of looper
     * time, which is 30 slices, lets the first loads settle before a test looks at the screen.
     */
    public static MainActivity startApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1500);
        return activity;
    }

    public static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    public static String dialogTitle(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    public static AppComponent component() {
        return ((MyApplication) RuntimeEnvironment.getApplication()).getAppComponent();
    }

    /**
     * Writes into the same map that TestApp filled at startup, so the earlier defaults stay in
     * place. Tests call it before startApp, so the screen built there sees the new value.
     */
    public static void setConfig(String key, Object value) {
        TestApp.config.put(key, value);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(TestApp.config);
    }

    /** Runs the main looper for that much (fake) time, letting background threads finish too. */
    public static void idle(long millis) {
        // When millis is not a multiple of 50 the loop rounds up: idle(120) runs three slices,
        // which is 150 ms of looper time. With 0 or less it does nothing.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep();
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        // Polls for at most 200 slices, which is 10 s of looper time and about 2 s of real sleep,
        // and stops early once the condition holds. The final check throws, so a timeout fails the
        // test instead of passing silently.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep();
        }
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met in time");
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it. The loop keeps going, but
            // later code can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
