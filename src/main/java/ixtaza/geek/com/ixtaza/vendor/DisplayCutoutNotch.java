/*
 * Detects a notch from the display cutout in the window's root insets, which needs API 28, and
 * leaves the size to the inherited getNotchHeight.
 */
package ixtaza.geek.com.ixtaza.vendor;

import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

import java.util.List;

import ixtaza.geek.com.ixtaza.notch.AbstractNotchDetector;

public class DisplayCutoutNotch extends AbstractNotchDetector{

    @RequiresApi(api = Build.VERSION_CODES.P)
    @Override
    public boolean hasNotch(Window window) {
        // Root insets are null until the decor view is attached, so a call made before that
        // reports no notch.
        WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
        if(windowInsets == null){
            return false;
        }
        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if(displayCutout == null){
            return false;
        }

        List<Rect> rects = displayCutout.getBoundingRects();
        // Any non-null list counts here, so an empty list of bounding rects still reports true.
        return rects != null;
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    @Override
    public int getNotchSize(Window window) {
        return getNotchHeight(window);
    }

}
