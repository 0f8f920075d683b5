/*
 * Checks that every notch detector reports no notch on a freshly started window, then that the
 * cutout-based detectors read a left cutout handed to the window through its insets. It also
 * checks that the ROM checks and the system-property reader follow the build manufacturer and
 * trimmed property values. GameHost supplies the started activity and the cutout injection.
 * DisplayRotation.rotation is a static that the detectors share, so within the first test each
 * assertion depends on the rotation most recently assigned.
 */
package ixtaza.geek.com.ixtaza;

import android.graphics.Insets;
import android.graphics.Rect;
import android.view.Window;

import com.ralravel.xgame.MainActivity;

import ixtaza.geek.com.ixtaza.device.DisplayRotation;
import ixtaza.geek.com.ixtaza.device.NotchUtil;
import ixtaza.geek.com.ixtaza.device.RomChecker;
import ixtaza.geek.com.ixtaza.device.SystemPropertyReader;
import ixtaza.geek.com.ixtaza.notch.NotchDetector;
import ixtaza.geek.com.ixtaza.vendor.ConfigCutoutNotch;
import ixtaza.geek.com.ixtaza.vendor.DefaultNotch;
import ixtaza.geek.com.ixtaza.vendor.DisplayCutoutNotch;
import ixtaza.geek.com.ixtaza.vendor.FtFeatureNotch;
import ixtaza.geek.com.ixtaza.vendor.HuaweiNotch;
import ixtaza.geek.com.ixtaza.vendor.MiuiNotch;
import ixtaza.geek.com.ixtaza.vendor.WindowInsetsNotch;

import org.bradalix.lib.GameHost;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NotchDetectorTest extends GameHost {

    @Test
    public void detectorsAnswerForAWindowFromItsCutoutRotationAndRomProperties() {
        MainActivity activity = startGame();
        Window window = activity.getWindow();
        // With no cutout and no property set, every detector must answer false with size 0; the
        // simple class name labels whichever assertion fails.
        NotchDetector[] none = {new DefaultNotch(), new ConfigCutoutNotch(), new HuaweiNotch(), new FtFeatureNotch(),
                new MiuiNotch(), new DisplayCutoutNotch(), new WindowInsetsNotch()};
        for (NotchDetector detector : none) {
            assertFalse(detector.getClass().getSimpleName(), detector.hasNotch(window));
            assertEquals(0, detector.getNotchSize(window));
        }

        // A 40-pixel left safe inset, with the cutout rect running from y 100 to y 200 on the
        // 320x470 frame that giveCutout fixes.
        giveCutout(activity, Insets.of(40, 0, 0, 0), new Rect(0, 100, 40, 200));
        DisplayRotation.rotation = 90;
        for (NotchDetector detector : new NotchDetector[]{new DisplayCutoutNotch(), new WindowInsetsNotch()}) {
            assertTrue(detector.hasNotch(window));
            assertEquals(40, detector.getNotchSize(window));
            // Under rotation 90, the point (470, 200) counts as on the notch but (470, 199) does
            // not, so the boundary is exact to one pixel.
            assertTrue(detector.hasNotchAt(window, 470, 200));
            assertFalse(detector.hasNotchAt(window, 470, 199));
        }
        // The same point is expected to miss under rotation 270, so hasNotchAt depends on the
        // rotation and not only on the coordinates.
        DisplayRotation.rotation = 270;
        assertFalse(new DisplayCutoutNotch().hasNotchAt(window, 470, 200));
        // Under rotation 0 this detector's size is expected to be 0, even though the cutout is
        // still set on the window.
        DisplayRotation.rotation = 0;
        assertEquals(0, new DisplayCutoutNotch().getNotchSize(window));

        // The override alone makes MiuiNotch report a notch, and its size must equal NotchUtil's
        // positive height for the same activity.
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(new MiuiNotch().hasNotch(window));
        assertTrue(NotchUtil.getNotchHeight(activity) > 0);
        assertEquals(NotchUtil.getNotchHeight(activity), new MiuiNotch().getNotchSize(window));
    }

    @Test
    public void theRomCheckerReadsTheManufacturerAndTrimmedProperties() {
        ShadowBuild.setManufacturer("OPPO");
        assertTrue(RomChecker.getInstance().isOppo());
        assertFalse(RomChecker.getInstance().isSamsung());
        ShadowBuild.setManufacturer("huawei");
        // The lowercase manufacturer is not recognised while the uppercase one is, so the
        // comparison is case-sensitive.
        assertFalse(RomChecker.getInstance().isHuawei());
        ShadowBuild.setManufacturer("HUAWEI");
        assertTrue(RomChecker.getInstance().isHuawei());

        assertFalse(RomChecker.getInstance().isVivo());
        // The reader trims the surrounding spaces, and this property alone makes isVivo true while
        // the manufacturer is still the one set above.
        ShadowSystemProperties.override("ro.vivo.os.name", " Funtouch ");
        assertEquals("Funtouch", SystemPropertyReader.getInstance().getProperty("ro.vivo.os.name"));
        assertTrue(RomChecker.getInstance().isVivo());
        // A null key reads as an empty string rather than throwing.
        assertEquals("", SystemPropertyReader.getInstance().getProperty(null));
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        assertTrue(RomChecker.getInstance().isMiui());
    }
}
