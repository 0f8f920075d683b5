/*
 * The order in onCreate matters: the no-title feature, the full-screen flag, initScreenMode and
 * the cutout mode all go in before super.onCreate and the first layout. The SDK is created only
 * after super.onCreate, so getClassLoader and getResources fall back to the defaults until then.
 * Every lifecycle callback calls super first and then the SDK. An insets listener keeps
 * EvtHelper.mScreenNotchHeight and mCutoutSide current on every insets pass.
 */
package org.bradalix.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import quadalia.XGameSdkFactory;

/**
 * Hosts the game: sets the screen mode, creates the platform SDK and hands it the activity's
 * lifecycle and results, and measures the notch that the dialogs keep clear of.
 */
public abstract class EvtActivity extends Activity {

    /**
     * Set once in onCreate; the lifecycle overrides below dereference it without a check, so they
     * rely on onCreate having run.
     */
    private IPlatformSDK mPSDK;
    /**
     * 0 when the notch is on the left of the screen, 1 when it is on the right.
     */
    private int mCutoutSide = 0;

    /**
     * Sets the EvtHelper screen flags before the window is set up; here the launcher's choice
     * stands.
     */
    protected void initScreenMode() {
    }

    public abstract void startPermissionRequest(int requestCode, int permissionMask, int settingsMaskFilter,
                                                int ignoreMask, String tipsMessage, boolean enabled);

    /**
     * Updated on every insets pass, so after a rotation it reflects the last insets the window
     * received.
     */
    public int getCutoutSide() {
        return mCutoutSide;
    }

    public void onEditTextDialogClosed() {
        hideSystemUi();
    }

    /**
     * Immersive sticky hides the status and navigation bars, and the layout flags keep the content
     * laid out as if they were gone. It is applied again after the edit-text dialog closes and
     * whenever focus returns, so the game goes back to full screen after another window has had
     * focus.
     */
    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * The notch comes from the window's display cutout; where the window reports none, from the
     * ROM's own notch API, with the side taken from the rotation.
     */
    private void updateNotch(DisplayCutout cutout) {
        if (cutout != null) {
            // The notch size is the largest of the four safe insets, whichever edge it sits on.
            // For example, a landscape notch on the right with insets left 0, right 80, top 0,
            // bottom 0 gives a height of 80 and side 1. Equal left and right insets give side 0.
            EvtHelper.mScreenNotchHeight = Math.max(Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()),
                    Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()));
            mCutoutSide = cutout.getSafeInsetRight() > cutout.getSafeInsetLeft() ? 1 : 0;
        } else {
            EvtHelper.mScreenNotchHeight = getRomNotchHeight();
            // Without a cutout, the side is guessed from the rotation: 270 degrees puts the notch
            // on the right, and every other rotation counts as left.
            mCutoutSide = getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270 ? 1 : 0;
        }
    }

    private int getRealScreenHeight() {
        Point size = new Point();
        DisplayCutoutHelper.loadRealScreenSize(this, size);
        // The longer side of the real screen, so the value is the same in portrait and landscape.
        return Math.max(size.x, size.y);
    }

    private int getRomNotchHeight() {
        // Each ROM type has its own presence check and size call, and element [1] of the size
        // array is taken as the height. Types 8 and 9 also compare against the real screen height.
        // An unknown type, or a device without a notch, gives 0.
        switch (SystemUtil.getRomType()) {
            case 1:
                return NotchUtil.hasHuaweiNotch(this) ? NotchUtil.getHuaweiNotchSize(this)[1] : 0;
            case 2:
                return NotchUtil.hasMiuiNotch(this) ? NotchUtil.getResourceNotchSize(this)[1] : 0;
            case 3:
                return NotchUtil.hasOppoNotchFeature(this) ? NotchUtil.getOppoNotchSize(this)[1] : 0;
            case 5:
                return NotchUtil.hasVivoNotch(this) ? NotchUtil.getDefaultNotchSize(this)[1] : 0;
            case 8:
                return NotchUtil.matchesScreenHeight(this, getRealScreenHeight()) ? NotchUtil.getFreemeNotchSize(this)[1] : 0;
            case 9:
                return NotchUtil.hasLenovoNotch(this, getRealScreenHeight()) ? NotchUtil.getLenovoNotchSize(this)[1] : 0;
            default:
                return 0;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before any content is set, which is why this
        // comes before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        initScreenMode();
        // A full-screen game lays out under the notch, so the notch is measured and kept clear of.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && EvtHelper.sIsFullScreenDisplay) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // SHORT_EDGES lets the window draw into the cutout area on the short edges. The field
            // exists only from API 28, hence the version check.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        super.onCreate(savedInstanceState);
        hideSystemUi();
        // The insets listener exists from API 20. Below API 28, updateNotch gets null and falls
        // back to the ROM lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    updateNotch(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? insets.getDisplayCutout() : null);
                    // Passing the insets on to the view's own handling keeps the default inset
                    // behaviour; the listener only observes them.
                    return v.onApplyWindowInsets(insets);
                }
            });
        }
        // EvtHelper knows the SDK before its init, whose result comes back through EvtHelper.
        mPSDK = XGameSdkFactory.createSdk();
        EvtHelper.init(this, mPSDK);
        mPSDK.init(this, savedInstanceState);
    }

    /**
     * The SDK's own classes and resources are looked up through it once it exists.
     */
    @Override
    public ClassLoader getClassLoader() {
        ClassLoader def = super.getClassLoader();
        // Until mPSDK exists, including during super.onCreate, the activity's own loader and
        // resources are returned.
        return mPSDK != null ? mPSDK.getClassLoader(def) : def;
    }

    @Override
    public Resources getResources() {
        Resources def = super.getResources();
        return mPSDK != null ? mPSDK.getResources(def) : def;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity does not finish by itself; leaving is up to the
        // SDK's exit flow.
        mPSDK.requestExit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mPSDK.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mPSDK.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPSDK.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPSDK.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPSDK.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPSDK.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mPSDK.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mPSDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mPSDK.onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mPSDK.onWindowFocusChanged(hasFocus);
        // Only on gaining focus, since hiding the bars while another window holds focus would be
        // undone again.
        if (hasFocus) {
            hideSystemUi();
        }
    }
}
