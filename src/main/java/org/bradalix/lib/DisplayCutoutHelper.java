/*
 * Measures the physical screen and sorts a display cutout into one of three codes: 0 for none or
 * vertically centered, 1 for a small off-center cutout, and 2 for any other off-center one.
 * getCutoutMode reads the cutout rectangles from the decor view's root insets. Only when there is
 * exactly one does it pass it to classifyCutout, which weighs it against the size from
 * loadRealScreenSize. Failures are logged and end in 0, or in the point left as it was.
 */
package org.bradalix.lib;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.lang.reflect.Field;
import java.util.List;

public class DisplayCutoutHelper {

    /**
     * Tests r against the real screen size. A rect whose vertical center lies within a tenth of
     * the screen height of the screen's center gets 0. Otherwise both its longer side and its
     * reach, measured from the nearer edge on each axis to the rect's far side, must stay under
     * 12% of the screen height to get 1; else it gets 2.
     */
    private static int classifyCutout(Activity activity, Rect r) {
        Point point = new Point();
        loadRealScreenSize(activity, point);
        int screenWidth = point.x;
        int screenHeight = point.y;
        Log.i("xgame-log", "EvtHelper.isDrillingCutout screenWidth=" + screenWidth + "; screenHeight=" + screenHeight);

        // Example on a 1080x2340 screen: a rect spanning 40..110 across and 30..100 down has
        // center 65, which is 1105 away from 1170. That is above 234, so the rect is sized below.
        if (Math.abs((r.bottom + r.top) / 2 - screenHeight / 2) > screenHeight * 0.1) {
            int size = Math.max(r.width(), r.height());
            int realDiameter = 0;
            // For that rect, 40 < 1080 - 110, so the reach is 110, and taking the max with the
            // bottom of 100 keeps 110. Both 70/2340 and 110/2340 are under 0.12, giving 1. A rect
            // spanning 500..580 across reaches 1080 - 500 = 580 instead, about 0.25, giving 2.
            if (r.left >= screenWidth - r.right) {
                realDiameter = screenWidth - r.left;
            } else {
                realDiameter = r.right;
            }
            if (r.top < screenHeight - r.bottom){
                realDiameter = Math.max(realDiameter, r.bottom);
            } else {
                realDiameter = Math.max(realDiameter, screenHeight - r.top);
            }
            float scale = size / (float) screenHeight;
            float realScale = realDiameter / (float) screenHeight;
            if (scale < 0.12 && realScale < 0.12) {
                return 1; // Drilling
            }
            return 2; // Irregular
        } else {
            return 0; // Normal
        }
    }

    /**
     * Writes the larger of the metrics size and the real display size into point, per axis. Any
     * failure is only logged, so point may keep its incoming values.
     */
    public static void loadRealScreenSize(Activity activity, Point point) {
        DisplayMetrics displayMetrics;
        int widthPixels = 0;
        int heightPixels = 0;
        try {
            displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            widthPixels = displayMetrics.widthPixels;
            heightPixels = displayMetrics.heightPixels;
            Log.d("xgame-log", "Screen Ratio: [" + widthPixels + "x" + heightPixels + "]," +
                    "density=" + displayMetrics.density + ",densityDpi=" + displayMetrics.densityDpi);
            Log.d("xgame-log", "Screen mDisplayMetrics: " + displayMetrics);

            // Below Android P, the noncompat width and height fields are read by reflection and
            // replace the metrics values. A missing field throws and leaves the metrics values in
            // place.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                Field field = DisplayMetrics.class.getDeclaredField("noncompatWidthPixels");
                Field field2 = DisplayMetrics.class.getDeclaredField("noncompatHeightPixels");
                if (field != null && field2 != null) {
                    field.setAccessible(true);
                    widthPixels = field.getInt(displayMetrics);
                    heightPixels = field2.getInt(displayMetrics);
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("xgame-log", e.toString());
        } catch (Error e) {
            Log.e("xgame-log", e.toString());
        }

        // If getRealSize throws, the max comparison is skipped and point is left as the caller
        // passed it.
        try {
            // getRealSize overwrites point, then each axis is raised to the metrics value if that
            // one is larger.
            activity.getWindowManager().getDefaultDisplay().getRealSize(point);
            if (widthPixels > point.x) {
                point.x = widthPixels;
            }
            if (heightPixels > point.y) {
                point.y = heightPixels;
            }
        } catch (Exception e) {
            Log.e("xgame-log", e.toString());
        } catch (Error e) {
            Log.e("xgame-log", e.toString());
        }

        Log.d("xgame-log", "ScreenRealSize: [" + point.x + "x" + point.y + "]");
    }

    /**
     * Returns 0 in several cases: below Android P, when the root insets or the cutout are absent,
     * when there are no rects or more than one, and when any exception is thrown. Only a single
     * rect is passed to classifyCutout.
     */
    public static int getCutoutMode(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return 0;
        }
        try {
            WindowInsets windowInsets = activity.getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets == null) {
                return 0;
            }
            DisplayCutout displayCutout = windowInsets.getDisplayCutout();
            if (displayCutout == null) {
                return 0;
            }

			final List<Rect> boundingRects = displayCutout.getBoundingRects();
			if (boundingRects != null && boundingRects.size() > 0) {
				final int count = boundingRects.size();
				for (int i = 0; i < count; i++) {
					final Rect rect = boundingRects.get(i);
					if (rect != null) {
						Log.i("xgame-log", "---->Android9 Cutout Rect[" + i + "]: Left:" + rect.left + " Right:" + rect.right
							+ " Top:" + rect.top + " Bottom:" + rect.bottom);
					}
				}

				if (boundingRects.size() == 1) {
					int cutoutType = classifyCutout(activity, boundingRects.get(0));
					Log.i("xgame-log", "-------->Android9 检测是挖孔屏:" + cutoutType);
					return cutoutType;
				}
			}
        } catch (Exception e) {
            Log.e("xgame-log", "isDrillingScreen Exception" + e.toString());
        }
        return 0;
    }
}
