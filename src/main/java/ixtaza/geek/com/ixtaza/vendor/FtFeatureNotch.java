/*
 * Loads the platform class android.util.FtFeature through reflection and calls its
 * isFeatureSupport with the argument 0x20 to decide presence; the size comes from NotchUtil when
 * that call returns true.
 */
package ixtaza.geek.com.ixtaza.vendor;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Window;

import java.lang.reflect.Method;

import ixtaza.geek.com.ixtaza.device.NotchUtil;
import ixtaza.geek.com.ixtaza.notch.AbstractNotchDetector;

public class FtFeatureNotch extends AbstractNotchDetector {

    /**
     * Both reflection handles are looked up again and overwritten on every hasNotch call, not
     * reused between calls.
     */
    private Class ftFeatureClass;
    private Method isFeatureSupportMethod;

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public boolean hasNotch(Window window) {
        if(window == null){
            return false;
        }
        ClassLoader classLoader = window.getContext().getClassLoader();
        try {
            ftFeatureClass = classLoader.loadClass("android.util.FtFeature");

            isFeatureSupportMethod = ftFeatureClass.getMethod("isFeatureSupport", int.class);

            // isFeatureSupport is called as a static method; a missing class or method, a failed
            // invoke or a null window all end in false.
            return (boolean) isFeatureSupportMethod.invoke(ftFeatureClass, 0x00000020);

        } catch (Throwable e) {
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public int getNotchSize(Window window) {
        if (!hasNotch(window)) {
            return 0;
        }
        return NotchUtil.getNotchHeight(window.getContext());
    }

}
