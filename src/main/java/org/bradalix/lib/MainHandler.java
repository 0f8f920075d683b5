/*
 * Requests are posted as message codes, with arguments in arg1 or obj, and run on the main thread
 * against the SDK that EvtHelper holds at the time of handling. Codes with no case are dropped
 * silently. Exit runs in two steps: onSdkExit uninits the SDK, and the SDK's onSdkUninitialized
 * callback then ends the app.
 */
package org.bradalix.lib;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-thread handler that runs the platform-SDK requests that PlatformSDKNativeInterface posts.
 * Its codes must match the ones posted there.
 */
public class MainHandler extends Handler {

    MainHandler() {
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread posts.
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        // Read at handling time, so a message posted before EvtHelper.init would find no SDK.
        IPlatformSDK psdk = EvtHelper.getPSDK();
        switch (msg.what) {
            case 20:
                psdk.login();
                break;
            case 21:
                psdk.logout();
                break;
            case 22:
                // The poster has to put the matching type in obj, or the cast fails here.
                psdk.pay((PlatformSDKPayParams) msg.obj);
                break;
            case 23:
                psdk.roleReport((PlatformSDKRoleReport) msg.obj);
                break;
            case 24:
                psdk.swichLogin();
                break;
            case 25:
                // arg1 carries a flag: any non-zero value means true.
                psdk.showFloatView(msg.arg1 != 0);
                break;
            case 26:
                psdk.destroyFloatView();
                break;
            case 27:
                psdk.showCertificationView(msg.arg1 != 0);
                break;
            case 28:
                psdk.getCertificationStatus();
                break;
            case 29:
                psdk.showAgreement();
                break;
            case 51:
                psdk.showWebPage((String) msg.obj);
                break;
            case 100:
                psdk.onAgeIconClick();
                break;
            case 101:
                psdk.startExtension();
                break;
        }
    }

    /**
     * The SDK's exit dialog was confirmed: uninit the SDK, which reports back through
     * onSdkUninitialized.
     */
    public void onSdkExit() {
        EvtHelper.getPSDK().uninit();
    }

    public void onSdkUninitialized() {
        EvtHelper.exitApp();
    }
}
