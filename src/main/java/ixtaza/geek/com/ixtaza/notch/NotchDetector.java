/*
 * Notch queries on a window: whether one exists, whether one lies at a given y position, and its
 * size.
 */
package ixtaza.geek.com.ixtaza.notch;

import android.view.Window;

public interface NotchDetector {

    boolean hasNotch(Window window);

    boolean hasNotchAt(Window window, int appHeight, int y);

    int getNotchSize(Window window);

}
