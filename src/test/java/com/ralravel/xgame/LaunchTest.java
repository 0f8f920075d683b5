/*
 * Runs the launch in Robolectric on top of GameHost, whose received, sdk.calls and exits hold what
 * reached native code, the SDK and the process exit. LauncherActivity starts no activity at once;
 * the game activity appears only after the main looper has idled. The test covers how the launcher
 * picks the game activity, that the SDK is initialised and gets the lifecycle, and what the
 * launcher does with a crash flag file on restore.
 */
package com.ralravel.xgame;

import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Process;

import org.bradalix.lib.CrashReporter;
import org.bradalix.lib.EvtHelper;
import org.bradalix.lib.GameHost;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import quadalia.GameApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends GameHost {

    private Intent launch(ActivityController<LauncherActivity> launcher) {
        // Idles the main looper 100 ms so that the launcher's delayed start has run before the
        // started intent is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return shadowOf(launcher.get()).getNextStartedActivity();
    }

    @Test
    public void theLauncherOpensTheGameWhichInitsTheSdkAndForwardsItsLifecycle() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApp);
        assertSame(CrashReporter.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Nothing is started straight after setup, so the start is delayed.
        assertNull(shadowOf(launcher.get()).getNextStartedActivity());
        Intent next = launch(launcher);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, next).setup();
        assertSame(game.get(), EvtHelper.getActivity());
        // 1008 with 1 is the success message from onInitPlatformSDKFinal.
        assertEquals(List.of("1008 1"), received);
        assertEquals(List.of("init YOUR_SQWAN_APP_KEY", "onJoinRoomListener", "onQuitRoomListener",
                "performFeature authResultCheck", "onStart", "onResume"), sdk.calls);

        sdk.calls.clear();
        // restart() gives onRestart followed by onStart, which is why onStart appears twice in the
        // whole sequence.
        game.pause().stop().restart().destroy();
        assertEquals(List.of("onPause", "onStop", "onRestart", "onStart", "onDestroy"),
                sdk.calls);
    }

    @Test
    public void anIrregularCutoutPicksTheNonFullScreenGameOnceForTheProcess() {
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        // A top inset of 80 with a bounding rect of 200 by 80 starting at x 60 is the irregular
        // cutout that makes the launcher choose MainActivityNonFullScreen.
        giveCutout(launcher.get(), Insets.of(0, 80, 0, 0), new Rect(60, 0, 260, 80));
        assertEquals(MainActivityNonFullScreen.class.getName(), launch(launcher).getComponent().getClassName());
        assertEquals(2, EvtHelper.sDrillingScreenType);
        assertTrue(EvtHelper.sIsIgnoreScreenSafeInsets);

        // A later launch in the same process keeps the first choice, cutout or not.
        Intent again = launch(Robolectric.buildActivity(LauncherActivity.class).setup());
        assertEquals(MainActivityNonFullScreen.class.getName(), again.getComponent().getClassName());

        Robolectric.buildActivity(MainActivityNonFullScreen.class, again).setup();
        // Setting up the non-full-screen game activity sets both flags back to their defaults.
        assertFalse(EvtHelper.sIsIgnoreScreenSafeInsets);
        assertEquals(0, EvtHelper.sDrillingScreenType);
    }

    private ActivityController<LauncherActivity> restoreWithFlag(String content, long age) throws Exception {
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).create();
        File flag = new File(launcher.get().getFilesDir(), "crashflag.dat");
        Files.write(flag.toPath(), content.getBytes());
        // age in milliseconds is subtracted from now, so the file looks that old; the flag is
        // deleted in every case, as the helper asserts.
        flag.setLastModified(System.currentTimeMillis() - age);
        launcher.restoreInstanceState(new Bundle());
        assertFalse(flag.exists());
        return launcher;
    }

    @Test
    public void aFreshCrashFlagEndsTheRestoredLauncher() throws Exception {
        ActivityController<LauncherActivity> launcher = restoreWithFlag("1", 0);
        assertTrue(launcher.get().isFinishing());
        // A fresh flag with content 1 finishes the launcher, kills the process and records exit
        // status 1.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(List.of(1), exits);
    }

    @Test
    public void aStaleOrOtherCrashFlagIsDeletedAndTheRestoreGoesOn() throws Exception {
        // A flag 3000 ms old, or a flag that does not read 1, is deleted without ending the
        // restore.
        assertFalse(restoreWithFlag("1", 3000).get().isFinishing());
        assertFalse(restoreWithFlag("0", 0).get().isFinishing());
        assertTrue(exits.isEmpty());
    }
}
