/*
 * Static entry points that turn platform SDK requests into messages on EvtHelper's main handler,
 * so the work runs on that handler's thread and each request method returns before it is handled.
 * Each action has its own message id. pay and roleReport pass their parameter object as the
 * message object, showFloatView and showCertificationView pass 1 or 0 in arg1, and showWebPage
 * passes the URL. The query methods read the object from EvtHelper.getPSDK() directly.
 */
package org.bradalix.lib;

import android.os.Message;
import android.util.Log;

public class PlatformSDKNativeInterface {

    public static void login() {
        Message msg = EvtHelper.getMainHandler().obtainMessage(20);
        EvtHelper.getMainHandler().sendMessage(msg);
    }
    
    public static void logout() {
        Message msg = EvtHelper.getMainHandler().obtainMessage(21);
        EvtHelper.getMainHandler().sendMessage(msg);
    }
    
    public static void swichLogin() {
        Message msg = EvtHelper.getMainHandler().obtainMessage(24);
        EvtHelper.getMainHandler().sendMessage(msg);
    }

    public static void pay(PlatformSDKPayParams params) {
        Message msg = EvtHelper.getMainHandler().obtainMessage(22, params);
        EvtHelper.getMainHandler().sendMessage(msg);
    }

    public static void roleReport(PlatformSDKRoleReport report) {
        Log.i("xgame-log", "PlatformSDKNativeInterface.roleReport");
        Message msg = EvtHelper.getMainHandler().obtainMessage(23, report);
        EvtHelper.getMainHandler().sendMessage(msg);
    }
    
    public static void showFloatView(boolean show) {
        // arg1 is 1 to show and 0 to hide; arg2 is unused.
        Message msg = EvtHelper.getMainHandler().obtainMessage(25, show ? 1: 0, 0);
        EvtHelper.getMainHandler().sendMessage(msg);
    }
    
    public static boolean isInitSuccessed() {
        // Reports true when no SDK object exists, so callers see success without one.
        return (EvtHelper.getPSDK() == null || EvtHelper.getPSDK().isInitSuccess());
    }
    
    public static void destroyFloatView() {
        Message msg = EvtHelper.getMainHandler().obtainMessage(26);
        EvtHelper.getMainHandler().sendMessage(msg);
    }
    
    public static void showCertificationView(boolean isShow) {
        Message msg = EvtHelper.getMainHandler().obtainMessage(27, isShow ? 1:0, 0);
        EvtHelper.getMainHandler().sendMessage(msg);
    }

    public static void getCertificationStatus() {
        Message msg = EvtHelper.getMainHandler().obtainMessage(28);
        EvtHelper.getMainHandler().sendMessage(msg);
    }
    
    public static boolean showAgreement() {
        // Returns true only when the message was posted, which requires the SDK to report an
        // agreement; false means nothing was queued.
        if (EvtHelper.getPSDK().hasAgreement()) {
            Message msg = EvtHelper.getMainHandler().obtainMessage(29);
            EvtHelper.getMainHandler().sendMessage(msg);
            return true;
        }
        else
            return false;
    }

    public static int getPid() {
        // -1 means no SDK object is available.
        return EvtHelper.getPSDK() != null ? EvtHelper.getPSDK().getPid() : -1;
    }

    public static int getGid() {
        return EvtHelper.getPSDK() != null ? EvtHelper.getPSDK().getGid() : -1;
    }

    public static boolean showWebPage(String url) {
        // The return value only reflects support; the page itself opens later, when the handler
        // processes message 51.
        if (EvtHelper.getPSDK().supportShowWebPage()) {
            Message msg = EvtHelper.getMainHandler().obtainMessage(51, url);
            EvtHelper.getMainHandler().sendMessage(msg);
            return true;
        }
        else
            return false;
    }

    public static void onAgeIconClick() {
        Log.i("xgame-log", "PlatformSDKNativeInterface.onAgeIconClick");
        Message msg = EvtHelper.getMainHandler().obtainMessage(100);
        EvtHelper.getMainHandler().sendMessage(msg);
    }

    public static void startExtension() {
        Message msg = EvtHelper.getMainHandler().obtainMessage(101);
        EvtHelper.getMainHandler().sendMessage(msg);
    }

}
