/*
 * Checks where the game gets the screen's notch: the system cutout first, otherwise ROM-specific
 * properties, features and the device model. SystemUtil.romType and NotchUtil.notchSize keep their
 * answers for the process, so the helpers reset them through setStatic before each lookup that
 * must start fresh.
 */
package org.bradalix.lib;

import android.content.Context;
import android.graphics.Insets;
import android.graphics.Rect;
import android.view.Surface;
import android.view.WindowInsets;

import com.ralravel.xgame.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSystemProperties;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreenTest extends GameHost {
    private static final String[] ROM_PROPERTIES = {"ro.miui.ui.version.name", "ro.build.version.emui",
            "ro.build.version.opporom", "ro.vivo.os.version", "ro.smartisan.version", "ro.build.freeme.version"};

    /**
     * Resets the cached type to -1 and blanks all six properties, so nothing set by an earlier
     * case counts, then gives each named property a value.
     */
    private static int romTypeWith(String... properties) throws Exception {
        setStatic(SystemUtil.class, "romType", -1);
        for (String property : ROM_PROPERTIES) {
            ShadowSystemProperties.override(property, "");
        }
        for (String property : properties) {
            ShadowSystemProperties.override(property, "1.0");
        }
        return SystemUtil.getRomType();
    }

    /**
     * Clears the cached notch size so the next call parses afresh; passing the application
     * directly instead keeps the cached array.
     */
    private static Context context() throws Exception {
        setStatic(NotchUtil.class, "notchSize", null);
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void theGameTakesItsNotchFromTheCutoutOrElseFromTheRomsOwnNotch() throws Exception {
        MainActivity activity = startGame();
        // A left-edge cutout 40 wide gives notch height 40 and side 0.
        giveCutout(activity, Insets.of(40, 0, 0, 0), new Rect(0, 100, 40, 200));
        assertEquals(40, EvtHelper.mScreenNotchHeight);
        assertEquals(0, activity.getCutoutSide());

        // With the Oppo ROM, its feature flag and "378,0:702,80", insets with no cutout fall back
        // to the property: height 80 - 0 = 80, and side 1 under ROTATION_270.
        romTypeWith("ro.build.version.opporom");
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "378,0:702,80");
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder().build());
        assertEquals(80, EvtHelper.mScreenNotchHeight);
        assertEquals(1, activity.getCutoutSide());
    }

    @Test
    public void oneCutoutIsNormalDrillingOrIrregularAndAnyOtherCountIsNormal() {
        MainActivity activity = startGame();
        assertEquals(0, DisplayCutoutHelper.getCutoutMode(activity));
        giveCutout(activity, Insets.of(40, 0, 0, 0), new Rect(0, 200, 40, 270));
        assertEquals(0, DisplayCutoutHelper.getCutoutMode(activity));
        // A 30 by 30 hole clear of the edges gives 1, a 200 by 80 cutout on the top edge gives 2,
        // and two cutouts give 0.
        giveCutout(activity, Insets.of(0, 50, 0, 0), new Rect(20, 20, 50, 50));
        assertEquals(1, DisplayCutoutHelper.getCutoutMode(activity));
        giveCutout(activity, Insets.of(0, 80, 0, 0), new Rect(60, 0, 260, 80));
        assertEquals(2, DisplayCutoutHelper.getCutoutMode(activity));
        giveCutout(activity, Insets.of(0, 80, 0, 80), new Rect(60, 0, 260, 80), new Rect(60, 390, 260, 470));
        assertEquals(0, DisplayCutoutHelper.getCutoutMode(activity));
    }

    @Test
    public void theRomTypeIsTheFirstPropertyFoundInOrderAndIsKeptForTheProcess() throws Exception {
        // Each case sets two properties and gets the code of the one listed first in
        // ROM_PROPERTIES, so miui's 2 beats emui's 1 and emui's 1 beats opporom's 3.
        assertEquals(2, romTypeWith("ro.build.version.emui", "ro.miui.ui.version.name"));
        assertEquals(1, romTypeWith("ro.build.version.emui", "ro.build.version.opporom"));
        assertEquals(3, romTypeWith("ro.build.version.opporom", "ro.vivo.os.version"));
        assertEquals(5, romTypeWith("ro.vivo.os.version", "ro.smartisan.version"));
        assertEquals(4, romTypeWith("ro.smartisan.version", "ro.build.freeme.version"));
        assertEquals(8, romTypeWith("ro.build.freeme.version"));
        assertEquals(0, romTypeWith());
        ShadowBuild.setModel("Lenovo L78011");
        assertEquals(9, romTypeWith());

        // With no ROM property the model gave 9, and that 9 is now cached, so a later miui
        // property leaves the type at 9 and the property string empty.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        assertEquals(9, SystemUtil.getRomType());
        assertEquals("", SystemUtil.getRomProperty());
    }

    @Test
    public void romNotchSizesAreParsedFromTheirPropertiesAndTheFirstIsKept() throws Exception {
        // The size is the differences of the four numbers: 500 - 100 = 400 wide and 80 - 0 = 80
        // high.
        ShadowSystemProperties.override("ro.freeme.lcd.notch_rect", "100-0-500-80");
        assertArrayEquals(new int[]{400, 80}, NotchUtil.getFreemeNotchSize(context()));
        // The first call parses with the cache cleared and the second reuses it, so both give one
        // array.
        assertSame(NotchUtil.getFreemeNotchSize(context()), NotchUtil.getFreemeNotchSize(RuntimeEnvironment.getApplication()));
        ShadowSystemProperties.override("ro.freeme.lcd.notch_rect", "100-x-500-80");
        assertArrayEquals(new int[]{-100, 0}, NotchUtil.getFreemeNotchSize(context()));

        // 702 - 378 = 324 by 80 - 0 = 80; the default size, asked without clearing, is that same
        // array.
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "378,0:702,80");
        int[] oppo = NotchUtil.getOppoNotchSize(context());
        assertArrayEquals(new int[]{324, 80}, oppo);
        assertSame(oppo, NotchUtil.getDefaultNotchSize(RuntimeEnvironment.getApplication()));
        ShadowSystemProperties.override("ro.oppo.screen.heteromorphism", "0,0:0,80");
        assertArrayEquals(new int[]{160, 80}, NotchUtil.getOppoNotchSize(context()));
        // After clearing, the default is {100, 53} and no longer the Oppo array.
        assertArrayEquals(new int[]{100, 53}, NotchUtil.getDefaultNotchSize(context()));

        ShadowBuild.setModel("XT1941-2");
        assertArrayEquals(new int[]{378, 62}, NotchUtil.getLenovoNotchSize(context()));
        // hasLenovoNotch turns true between the heights 1510 and 1511.
        assertTrue(NotchUtil.hasLenovoNotch(context(), 1511));
        assertFalse(NotchUtil.hasLenovoNotch(context(), 1510));
        // A height match at 2340 also needs a notch with width: the 0-wide rectangle fails and the
        // 400-wide one passes.
        ShadowSystemProperties.override("ro.sf.lcd_height", "2340");
        ShadowSystemProperties.override("ro.freeme.lcd.notch_rect", "100-0-100-80");
        assertFalse(NotchUtil.matchesScreenHeight(context(), 2340));
        ShadowSystemProperties.override("ro.freeme.lcd.notch_rect", "100-0-500-80");
        assertTrue(NotchUtil.matchesScreenHeight(context(), 2340));
        assertFalse(NotchUtil.hasMiuiNotch(context()));
        ShadowSystemProperties.override("ro.miui.notch", "1");
        assertTrue(NotchUtil.hasMiuiNotch(context()));
    }
}
