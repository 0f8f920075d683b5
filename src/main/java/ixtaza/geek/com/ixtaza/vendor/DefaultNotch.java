/*
 * Fallback detector that reports no notch and a size of 0 for every window, including null.
 */
package ixtaza.geek.com.ixtaza.vendor;

import android.view.Window;

import ixtaza.geek.com.ixtaza.notch.AbstractNotchDetector;

public class DefaultNotch extends AbstractNotchDetector{


    @Override
    public boolean hasNotch(Window window) {
        return false;
    }

    @Override
    public int getNotchSize(Window window) {
        return 0;
    }
}
