/*
 * Every member is static, so there is one state per process. EvtActivity.onCreate hands over the
 * activity and SDK through init before the SDK's own init runs, and getActivity and getPSDK give
 * null before that. Messages to native code are sent as one frame of begin, ints and strings in
 * order, then end, and the receiver reads them in that order.
 */
package org.bradalix.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Static bridge between the Java side and the native game engine. The native... methods are the
 * engine's; a message to it is framed by nativeBeginPostMsg and nativeEndPostMsg, its first int
 * being the message code. The fields are state that both sides read.
 */
public class EvtHelper {
    public static boolean sGameStarted = false;
    public static Activity sLauncherActivity;
    /**
     * Read by EvtActivity.onCreate to decide whether the window lays out into the display cutout.
     */
    public static boolean sIsFullScreenDisplay = true;
    public static boolean sIsIgnoreScreenSafeInsets = false;
    public static int sDrillingScreenType = 0;
    public static int mPermissionMask = 0;
    /**
     * Written by EvtActivity.updateNotch from the insets or the ROM lookup.
     */
    public static int mScreenNotchHeight = 0;
    public static Dialog sAgreementDlg;
    public static boolean sIsBackPressed = false;

    /**
     * Set by init; the methods that use it, isDebugMode and exitApp, need a started game activity,
     * and only exitApp checks for null.
     */
    private static EvtActivity sActivity;
    private static IPlatformSDK sPSDK;
    private static MainHandler sMainHandler;

    public static native void nativeBeginPostMsg();

    public static native void nativePostMsgInt(int value);

    public static native void nativePostMsgString(String value);

    public static native void nativeEndPostMsg();

    public static native void nativeNotifyPermissionsResult(int requestCode, int grantedMask, int silent);

    public static native void nativeNotifyImeHeight(int height);

    public static native Bitmap nativePrintScreenToBitmap(int flags);

    static void init(EvtActivity activity, IPlatformSDK psdk) {
        sActivity = activity;
        sPSDK = psdk;
    }

    public static IPlatformSDK getPSDK() {
        return sPSDK;
    }

    public static EvtActivity getActivity() {
        return sActivity;
    }

    /**
     * Synchronized lazy creation so that callers on any thread share one handler; it runs on the
     * main looper whichever thread makes it.
     */
    public static synchronized MainHandler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new MainHandler();
        }
        return sMainHandler;
    }

    public static Handler getUIThreadHandler() {
        return getMainHandler();
    }

    /**
     * Message 1008, then 1 or 0.
     */
    public static void onInitPlatformSDKFinal(boolean success) {
        nativeBeginPostMsg();
        nativePostMsgInt(1008);
        nativePostMsgInt(success ? 1 : 0);
        nativeEndPostMsg();
    }

    /**
     * Message 3000: the dialog's request id, the result code (1 confirm, 2 editor action), then
     * the text.
     */
    public static void setEditTextDialogResult(int requestId, String text, int code) {
        nativeBeginPostMsg();
        nativePostMsgInt(3000);
        nativePostMsgInt(requestId);
        nativePostMsgInt(code);
        nativePostMsgString(text);
        nativeEndPostMsg();
    }

    public static int isDebugMode() {
        // Gives native code an int, 1 when the app was built debuggable and 0 otherwise.
        return (sActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? 1 : 0;
    }

    /**
     * Writes and deletes a probe file on external storage, to see that the granted storage
     * permission has taken effect.
     */
    public static boolean testWriteToSdCard() {
        File probe = new File(Environment.getExternalStorageDirectory(), ".evt_write_test");
        boolean written;
        try {
            // Opening the stream creates an empty file. The probe counts as written only if it can
            // also be deleted, and any exception along the way is logged and gives false.
            new FileOutputStream(probe).close();
            written = probe.delete();
        } catch (Exception e) {
            Log.e("xgame-log", e.toString());
            written = false;
        }
        Log.i("xgame-log", "testWriteToSdCard: " + written);
        return written;
    }

    /**
     * Finishes the game activity if there is one, then ends the process, so nothing runs after
     * this call returns to the platform.
     */
    public static void exitApp() {
        if (sActivity != null) {
            sActivity.finish();
        }
        Process.killProcess(Process.myPid());
        System.exit(0);
    }
}
