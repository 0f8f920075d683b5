/*
 * Entry activity that makes its window full screen and transparent, hides the system bars, then
 * after 100 ms starts the main game activity chosen from the display cutout mode. Launch state
 * lives in static EvtHelper fields: the cutout mode is read only on the first launch, while
 * sLauncherActivity is still null, and this activity is stored there before the target starts.
 * When state is restored, a crash flag file written shortly before makes the process kill itself
 * instead of restoring.
 */
package com.ralravel.xgame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

import org.bradalix.lib.DisplayCutoutHelper;
import org.bradalix.lib.EvtHelper;
import org.bradalix.lib.SystemUtil;

public class LauncherActivity extends Activity {

    /**
     * Hides only the navigation bar on API 12 to 18; on 19 and later it lays content out under
     * both bars, hides both, and makes the navigation bar translucent. Below API 12 nothing
     * changes.
     */
    private void hideBottomUiMenu() {
        Log.i("xgame-log", "--->hideBottomUIMenu");
        Window window = getWindow();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = window.getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        Log.i("xgame-log", "--->LauncherActivity.hideBottomUIMenu2");
    }

    private void launchMainActivity(){
        SystemUtil.getRomType();
        // Later launches skip the cutout query and reuse the flags already stored in EvtHelper.
        if( EvtHelper.sLauncherActivity == null ) {
            int mode = DisplayCutoutHelper.getCutoutMode(this);
            // Example: mode 2 gives not full screen, ignore safe insets, and
            // MainActivityNonFullScreen; mode 0 gives full screen and MainActivity.
            EvtHelper.sIsFullScreenDisplay = (mode != 2);
            EvtHelper.sIsIgnoreScreenSafeInsets = (mode == 2);
            EvtHelper.sDrillingScreenType = mode;
        }
        Log.d("xgame-log", "EvtHelper.sDrillingScreenType=" + EvtHelper.sDrillingScreenType);

        Class toActivityClass = EvtHelper.sIsFullScreenDisplay ? MainActivity.class : MainActivityNonFullScreen.class;
        EvtHelper.sLauncherActivity = this;
        Log.i("xgame-log", "--->IsFullScreenDisplay:" + EvtHelper.sIsFullScreenDisplay);
        Intent intent = new Intent(this, toActivityClass);
        startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs first in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideBottomUiMenu();
        super.onCreate(savedInstanceState);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Handler h = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                launchMainActivity();
            }
        };
        // The launch waits 100 ms on the main thread; this activity does not finish itself
        // afterwards.
        h.postDelayed(r, 100);
   }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored on the launcher screen.
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Path of a flag file in the app's internal files directory.
        String flagfile = this.getFilesDir().getAbsolutePath() + "/crashflag.dat";
        Log.d("xgame-log", "LauncherActivity.onRestoreInstanceState:" + flagfile);
        try {
            File f = new File(flagfile);
            if (f.isFile() && f.exists()) {
                try {
                    Date now = new Date();
                    Log.d("xgame-log", "LauncherActivity.onRestoreInstanceState:curTime:" + now.getTime() + ";filetime:"+ f.lastModified() + ";dtime:" + (now.getTime() - f.lastModified()));
                    // Only a flag under 2500 ms old counts: one modified 1000 ms ago is read, one
                    // 3000 ms old is just deleted.
                    if ((now.getTime() - f.lastModified()) < 2500) {
                        FileInputStream in = new FileInputStream(f);
                        InputStreamReader inputStreamReader = new InputStreamReader(in);
                        int ret = inputStreamReader.read();
                        // A first character of '1' deletes the flag and ends the process, so
                        // super.onRestoreInstanceState is never reached.
                        if (ret != -1 && ret == '1') {
                            inputStreamReader.close();
                            in.close();
                            f.delete();
                            Log.d("xgame-log", "LauncherActivity.onRestoreInstanceState kill self");
                            finish();
                            Process.killProcess(Process.myPid());
                            System.exit(1);
                            return;
                        }
                        inputStreamReader.close();
                    }
                    // Any other content, or a stale flag, is deleted so it cannot trigger on a
                    // later restore.
                    f.delete();

                } catch (FileNotFoundException e) {
                    f.delete();
                } catch (IOException e) {
                    f.delete();
                }
            }
        } catch (Exception e) {

        } catch (Error e) {

        }
        super.onRestoreInstanceState(savedInstanceState);
    }
}
