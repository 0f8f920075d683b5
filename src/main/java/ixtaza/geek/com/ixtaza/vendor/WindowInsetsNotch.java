package ixtaza.geek.com.ixtaza.vendor;

import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;

import java.util.List;

import ixtaza.geek.com.ixtaza.notch.AbstractNotchDetector;

/**
 * Same checks as DisplayCutoutNotch.
 */
public class WindowInsetsNotch extends AbstractNotchDetector {


    @RequiresApi(api = Build.VERSION_CODES.P)
    @Override
    public boolean hasNotch(Window window) {
        // Null insets, from a decor view not yet attached, report no notch.
        WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
        if(windowInsets == null){
            return false;
        }
        DisplayCutout displayCutout = windowInsets.getDisplayCutout();
        if(displayCutout == null){
            return false;
        }

        List<Rect> rects = displayCutout.getBoundingRects();
        // A non-null rect list counts as a notch, even when it is empty.
        return rects != null;
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    @Override
    public int getNotchSize(Window window) {
        // Delegates to the base class without checking hasNotch first.
        return getNotchHeight(window);
    }

}
