/*
 * Detects a notch by checking whether the platform string resource config_mainBuiltInDisplayCutout
 * in the android package is non-empty, and takes the size from NotchUtil once a notch is found.
 */
package ixtaza.geek.com.ixtaza.vendor;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Window;

import ixtaza.geek.com.ixtaza.device.NotchUtil;
import ixtaza.geek.com.ixtaza.notch.AbstractNotchDetector;

public class ConfigCutoutNotch extends AbstractNotchDetector {

    @Override
    public boolean hasNotch(Window window) {
        if(window == null){
            return false;
        }
        boolean ret = false;
        try {
            Resources resources = window.getContext().getResources();
            // getIdentifier returns 0 when the resource does not exist, so the string is never
            // read and the result stays false.
            int resourceId = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
            String spec = null;
            if (resourceId > 0) {
                spec = resources.getString(resourceId);
            }
            if(spec != null && !TextUtils.isEmpty(spec)){
                ret = true;
            }
        } catch (Exception e) {

        }
        return ret;
    }

    @Override
    public int getNotchSize(Window window) {
        // The size is looked up only after the resource check passes; a null window or no cutout
        // string gives 0.
        if (!hasNotch(window)) {
            return 0;
        }
        return NotchUtil.getNotchHeight(window.getContext());
    }
}
