/*
 * Queries the vendor class com.huawei.android.util.HwNotchSizeUtil through reflection:
 * hasNotchInScreen decides presence and getNotchSize supplies the size. Both methods resolve the
 * class through the window context's class loader. A missing class or method gives false or 0
 * rather than an exception.
 */
package ixtaza.geek.com.ixtaza.vendor;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Window;

import java.lang.reflect.Method;

import ixtaza.geek.com.ixtaza.notch.AbstractNotchDetector;

public class HuaweiNotch extends AbstractNotchDetector {
    private static final String TAG = "b";
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public boolean hasNotch(Window window) {
        try{
            // A null window throws here; the generic handler catches it and logs it, so the method
            // returns false.
            ClassLoader classLoader = window.getContext().getClassLoader();
            Class hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("hasNotchInScreen");
            return (boolean) get.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.d(TAG, "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.d(TAG, "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.d(TAG, "hasNotchInScreen Exception");
        } catch (Throwable e) {}
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public int getNotchSize(Window window) {
        if (!hasNotch(window)) {
            return 0;
        }

        // Starts as {0,0}, so a failed reflective call still returns 0 from the second slot.
        int[] ret = new int[]{0,0};
        try {
            Class hwNotchSizeUtil = window.getContext().getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = hwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(hwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
        } catch (Throwable e) {}
        // Only the second element of the array returned by getNotchSize is used as the size.
        return ret[1];
    }
}
