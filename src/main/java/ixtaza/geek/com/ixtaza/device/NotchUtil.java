/*
 * Reads the framework's dimension by name; getIdentifier gives 0 when no such resource exists,
 * which is why the size is read only for a positive id.
 */
package ixtaza.geek.com.ixtaza.device;

import android.content.Context;

/**
 * Notch height for devices that give no size of their own: a notched screen makes its status bar
 * as tall as the notch, so the status bar's height is used, or 0 where the framework has none.
 */
public class NotchUtil {

    public static int getNotchHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
