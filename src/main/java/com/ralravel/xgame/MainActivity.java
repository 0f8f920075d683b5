/*
 * Game activity that runs runtime permission requests and reports their results to native code.
 * Each request becomes a PermissionRequester kept in pendingRequests until onPermissionsFinished
 * removes it. Platform permission results are routed to it by masked request code, and returns
 * from the app settings screen by a request code offset of 2000. Granted masks accumulate in
 * EvtHelper.mPermissionMask across requests.
 */
package com.ralravel.xgame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;

import org.bradalix.lib.EvtActivity;
import org.bradalix.lib.EvtHelper;
import org.bradalix.lib.PermissionRequester;

public class MainActivity extends EvtActivity implements PermissionRequester.PermissionCallback {
    /**
     * Requests still in progress, looked up by request code and removed once their result is
     * finished.
     */
    ArrayList< PermissionRequester > pendingRequests = new ArrayList<PermissionRequester>();
    ArrayList< Object> pendingRequests2 = new ArrayList<Object>();

    /**
     * Merges the granted bits into the shared mask and passes the accumulated total, not just this
     * result, to native code. Example: a stored mask 1 and mask 4 give 5, and bit 4 also triggers
     * the SD card write test.
     */
    private void applyPermissionResult(int id, int mask, boolean success, boolean silent)
    {
        EvtHelper.mPermissionMask |= mask;

        if ((mask & 4) != 0) {
            EvtHelper.testWriteToSdCard();
        }
        EvtHelper.nativeNotifyPermissionsResult(id, EvtHelper.mPermissionMask, silent ? 1 : 0);
    }

    /**
     * Resumes the first pending request with this id after the dialog or the settings screen; an
     * id with no pending request is ignored.
     */
    private void onSettingsDialogComplete(int id, boolean doCheck) {
        Log.i("xgame-log", "onPermissionSettingsDialogComplete");
        for(int a = 0; a < pendingRequests.size(); ++a) {
            PermissionRequester pendingRequest = pendingRequests.get(a);
            if (pendingRequest.getRequestCode() == id) {
                pendingRequest.checkPermissionsAndFinish(doCheck);
                break;
            }
        }
    }

    public MainActivity() {
    }

    private void openPermissionSettings(int id)
    {
        Log.i("xgame-log", "openPermissionSettings");
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        // Offsetting by 2000 lets onActivityResult recognise this return: id 3 is sent as 2003 and
        // mapped back to 3.
        startActivityForResult(intent, 2000 + id);
    }

    @Override
    public void showSettingsDialog(String messageText, int id)
    {
        // Non-cancelable dialog: the positive button opens the app settings screen, the negative
        // one finishes the request with doCheck true.
        AlertDialog alertDialog = new AlertDialog.Builder(this)
            .setMessage(messageText)
            .setCancelable(false)
            .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openPermissionSettings(id);
                }
            })
            .setNegativeButton("退出游戏", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    onSettingsDialogComplete(id, true);
                }
            })
            .create();

        alertDialog.show();
        return;
    }

    @Override
    public void onPermissionsFinished(int requestCode, int grantedPermissionsMask, boolean isRequestDone, boolean silent) {
        PermissionRequester pendingRequest = null;
        // Resetting pendingRequest at the end of each miss leaves it null when no request code
        // matches.
        for(int a = 0; a < pendingRequests.size(); ++a) {
            pendingRequest = pendingRequests.get(a);
            if (pendingRequest.getRequestCode() == requestCode) {
                break;
            }
            pendingRequest = null;
        }
        boolean enabled = pendingRequest != null ? pendingRequest.mIsEnabled : false;
        if (pendingRequest != null) {
            pendingRequests.remove(pendingRequest);
        }
        // Success requires a matched request with mIsEnabled set and an unfinished request flow.
        // The result is applied even when nothing matched.
        applyPermissionResult(requestCode, grantedPermissionsMask, enabled && !isRequestDone, silent);
    }

    @Override
    public void startPermissionRequest(int requestCode, int permissionMask, int settingsMaskFilter, int ignoreMask, String tipsMessage, boolean enabled) {
        PermissionRequester pendingRequest = new PermissionRequester(this, requestCode, permissionMask, settingsMaskFilter, ignoreMask, tipsMessage, enabled);

        // The requester is listed before startRequest so that a callback made during startRequest
        // can find it.
        pendingRequests.add(pendingRequest);
        pendingRequest.startRequest();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Codes from 2000 up come from openPermissionSettings; the offset is removed and the
        // request is rechecked with doCheck false.
        if( requestCode >= 2000) {
            onSettingsDialogComplete(requestCode - 2000, false);
            return;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequester pendingRequest = null;
        for(int a = 0; a < pendingRequests.size(); ++a) {
            pendingRequest = pendingRequests.get(a);
            Log.i("xgame-log", "MainActivity.onRequestPermissionsResult id=" + pendingRequest.getRequestCode() + " requestCode=" + requestCode);
            // Matches by masked code rather than the plain request code used elsewhere; only the
            // first match is forwarded.
            if (pendingRequest.getMaskedRequestCode() == requestCode) {
                pendingRequest.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        // The result also goes to the object from EvtHelper.getPSDK when one is set, whether or
        // not a request matched.
        if( EvtHelper.getPSDK() != null) {
            EvtHelper.getPSDK().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
