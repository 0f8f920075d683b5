/*
 * MainActivity variant whose initScreenMode clears the full-screen and ignore-safe-insets flags
 * and zeroes sDrillingScreenType; LauncherActivity picks it for cutout mode 2.
 */
package com.ralravel.xgame;

import android.util.Log;

import org.bradalix.lib.EvtHelper;
import org.bradalix.lib.SystemUtil;

public class MainActivityNonFullScreen extends MainActivity {
    @Override
    protected void initScreenMode(){
        SystemUtil.getRomType();
        EvtHelper.sIsFullScreenDisplay = false;
        EvtHelper.sIsIgnoreScreenSafeInsets = false;
        EvtHelper.sDrillingScreenType = 0;
        Log.d("xgame-log", "EvtHelper.sDrillingScreenType=" + EvtHelper.sDrillingScreenType);
    }
}
