/*
 * Reads notch presence from the system property ro.miui.notch and chooses the size source from the
 * global setting force_black. When force_black is 1 the size comes from NotchUtil; otherwise it
 * comes from the android dimen notch_height, and from NotchUtil again when that resource is
 * missing.
 */
package ixtaza.geek.com.ixtaza.vendor;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.view.Window;

import ixtaza.geek.com.ixtaza.device.NotchUtil;
import ixtaza.geek.com.ixtaza.device.SystemPropertyReader;
import ixtaza.geek.com.ixtaza.notch.AbstractNotchDetector;

public class MiuiNotch extends AbstractNotchDetector {

    /**
     * getIdentifier yields 0 for a resource that does not exist, which selects the NotchUtil
     * fallback.
     */
    private int getResourceNotchHeight(Context context) {
        int identifier = context.getResources().getIdentifier("notch_height", "dimen", "android");
        return identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : NotchUtil.getNotchHeight(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isForceBlackEnabled(Context context) {
        // A missing setting reads as 0, meaning disabled.
        return Settings.Global.getInt(context.getContentResolver(), "force_black", 0) == 1;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public boolean hasNotch(Window window) {
        // Only the exact string "1" counts; a null or any other value means no notch.
        return "1".equals(SystemPropertyReader.getInstance().getProperty("ro.miui.notch"));
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public int getNotchSize(Window window) {
        if (!hasNotch(window)) {
            return 0;
        }
        if (null == window) {
            return 0;
        }
        Context context = window.getContext();
        return isForceBlackEnabled(window.getContext()) ? NotchUtil.getNotchHeight(context) : getResourceNotchHeight(context);
    }
}
