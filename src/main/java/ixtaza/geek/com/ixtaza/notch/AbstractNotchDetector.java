/*
 * Base notch detector that reads the display cutout from a window's root insets and uses the
 * rotation in DisplayRotation to pick which edge to test. Only the first bounding rect is
 * examined, and rotations other than 90 and 270 give no notch. Subclasses still supply hasNotch
 * and getNotchSize.
 */
package ixtaza.geek.com.ixtaza.notch;

import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Window;
import android.view.WindowInsets;

import app.detect.util.DetectLog;

import java.util.List;

import ixtaza.geek.com.ixtaza.device.DisplayRotation;

public abstract class AbstractNotchDetector implements NotchDetector {

    protected String tag = this.getClass().getSimpleName();

    /**
     * Below API 28, with no root insets yet, or on any exception or error, the answer is false.
     */
    @Override
    public boolean hasNotchAt(Window window, int appHeight, int y) {
        boolean ret = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                int rotation = DisplayRotation.rotation;
                WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
                if (windowInsets != null) {
                    // A window without a cutout makes getDisplayCutout return null; the resulting
                    // exception is caught.
                    List<Rect> rectArray = windowInsets.getDisplayCutout().getBoundingRects();
                    if (rectArray != null && rectArray.size() > 0) {
                        // only the first cutout is checked
                        for (Rect rect : rectArray) {
                            // At 270 degrees a notch counts when the rect starts at the top edge;
                            // at 90 it counts when its bottom equals y.
                            if (rotation == 270) {
                                if (rect.top == 0 ) {
                                    ret = true;
                                }
                            } else if (rotation == 90) {
                                if (rect.bottom  == y) {
                                    ret = true;
                                }
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return ret;
    }


    /**
     * Returns the horizontal extent of the first cutout rect at 90 or 270 degrees, for example 80
     * for left 0 and right 80; otherwise, or on failure, 0.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    public int getNotchHeight(Window window) {
        int notchHeight = 0;
        try {
            int rotation = DisplayRotation.rotation;
            WindowInsets windowInsets = window.getDecorView()
                    .getRootWindowInsets();
            if (windowInsets != null) {
                List<Rect> rectArray = windowInsets.getDisplayCutout().getBoundingRects();
                if (rectArray != null && rectArray.size() > 0) {
                    for (Rect rect : rectArray) {
                        if (rotation == 270) {
                            notchHeight = rect.right - rect.left;
                            DetectLog.logWithTag(tag, "notchHeight:" + notchHeight);
                        } else if (rotation == 90) {
                            notchHeight = rect.right - rect.left;
                            DetectLog.logWithTag(tag, "notchHeight:" + notchHeight);
                        }
                        break;
                    }
                }
            }
            return notchHeight;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }

        return notchHeight;
    }

}
