/*
 * Runs every test under Robolectric and, once in the static initializer, installs a process-wide
 * security manager. It resets static caches, the SDK object's switches and EvtHelper flags before
 * each test. received and the SDK object are process-wide singletons shared across tests, so they
 * are cleared both here and in startGame. giveCutout feeds a cutout through the window's insets
 * controller, and setStatic clears cached static fields by reflection.
 */
package org.bradalix.lib;

import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.InsetsState;
import android.view.ViewRootImpl;

import com.ralravel.xgame.MainActivity;
import com.sqwan.msdk.SQwanCore;

import host.ShadowEvtHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What every test shares: the app as Robolectric starts it (GameApp, so CrashReporter too), the
 * stand-ins reset, and the app's System.exit refused and recorded, so that no test ends the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {
    /**
     * Static and written from whichever thread calls exit, such as a crash thread, while the test
     * thread reads it, hence the copy-on-write list.
     */
    protected static final List<Integer> exits = new CopyOnWriteArrayList<>();

    static {
        // Both checkPermission overrides allow everything, so the only behaviour this manager adds
        // is its exit check.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // An exit is refused only when a frame from the app's two package prefixes is on
                // the stack; the GameHost prefix is skipped because this anonymous class's own
                // frame would otherwise match every exit.
                for (StackTraceElement frame : new Throwable().getStackTrace()) {
                    String name = frame.getClassName();
                    if (!name.startsWith(GameHost.class.getName())
                            && (name.startsWith("org.bradalix.") || name.startsWith("com.ralravel."))) {
                        // The status is recorded before throwing, so tests can assert on it, and
                        // the SecurityException propagates out of System.exit into the calling
                        // code.
                        exits.add(status);
                        throw new SecurityException("System.exit(" + status + ")");
                    }
                }
            }
        });
    }

    protected final List<String> received = ShadowEvtHelper.received;
    protected final SQwanCore sdk = SQwanCore.getInstance();

    @Before
    public void resetHost() throws Exception {
        // -1 and null clear results cached for the whole process, so a ROM type or notch size from
        // an earlier test is not reused.
        setStatic(SystemUtil.class, "romType", -1);
        setStatic(NotchUtil.class, "notchSize", null);
        received.clear();
        sdk.calls.clear();
        sdk.answerPaid(false);
        sdk.refuseSignIn(false);
        sdk.setAgeIconUrl(null);
        exits.clear();
        // These EvtHelper statics outlive each test in the same process, so they are reset to
        // their defaults.
        EvtHelper.sGameStarted = false;
        EvtHelper.sLauncherActivity = null;
        EvtHelper.sIsFullScreenDisplay = true;
        EvtHelper.mPermissionMask = 0;
        EvtHelper.mScreenNotchHeight = 0;
        EvtHelper.sIsBackPressed = false;
    }

    /**
     * The game activity, started, with what its start sent already cleared.
     */
    protected MainActivity startGame() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears what the activity's start sent, so tests assert only on what they cause.
        received.clear();
        sdk.calls.clear();
        return activity;
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Hands the 320x470 window a display cutout (one or two rects) the way the system does,
     * through its view root's insets.
     */
    protected static void giveCutout(Activity activity, Insets safeInsets, Rect... bounds) {
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        // Starts from a copy of the controller's current state, adds the cutout with an optional
        // second rect, and fixes the display frame at 320x470.
        InsetsState state = new InsetsState(root.getInsetsController().getState(), true);
        state.setDisplayCutout(new DisplayCutout(safeInsets, null, bounds[0], null, bounds.length > 1 ? bounds[1] : null));
        state.setDisplayFrame(new Rect(0, 0, 320, 470));
        root.getInsetsController().onStateChanged(state);
        // Idling runs the layout and inset callbacks posted by the state change before the test
        // reads any results.
        idle();
    }

    /**
     * Sets a static field that caches a result for the whole process.
     */
    protected static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        // setAccessible reaches private fields, and the null receiver works because the field is
        // static.
        field.setAccessible(true);
        field.set(null, value);
    }
}
