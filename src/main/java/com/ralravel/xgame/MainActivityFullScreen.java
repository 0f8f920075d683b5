/*
 * MainActivity variant whose initScreenMode marks the display full screen without ignoring safe
 * insets.
 */
package com.ralravel.xgame;

import org.bradalix.lib.EvtHelper;
import org.bradalix.lib.SystemUtil;

public class MainActivityFullScreen extends MainActivity {
    @Override
    protected void initScreenMode(){
        SystemUtil.getRomType();
        EvtHelper.sIsFullScreenDisplay = true;
        EvtHelper.sIsIgnoreScreenSafeInsets = false;
    }
}
