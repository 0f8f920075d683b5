/*
 * Follows only the first activity the launcher started, building it from that same intent so its
 * extras carry over.
 */
package host;

import android.app.Activity;
import android.content.Intent;

import com.ralravel.xgame.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's runner (README): Robolectric stands in for the Android host. It starts the
 * app's LauncherActivity, lets the launcher's 100 ms pass, follows it into the game activity and
 * prints where it arrived; the stand-ins print what the SDK and the native side were handed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() throws Exception {
        System.out.println("[host] starting " + LauncherActivity.class.getName());
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println("[host] launcher started " + next.getComponent().getClassName());
        Class<? extends Activity> game = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(game, next).setup().get();
        System.out.println("[host] game activity running: " + activity.getClass().getName());
    }
}
