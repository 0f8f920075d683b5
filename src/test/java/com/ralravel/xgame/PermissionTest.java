/*
 * Drives startPermissionRequest on a started game and reads the results from received as
 * "permissions code grantedMask last". The tests fix the mask bits as follows: bit 0 is phone
 * state, bits 1 and 2 are the two storage permissions, bit 3 is record audio and bit 4 is camera.
 * The settings filter picks which denied permissions lead to the settings dialog. The ignore mask
 * picks which permissions refused for good still do. The tips text stands in for the opening line
 * of the dialog message.
 */
package com.ralravel.xgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;

import com.jyonlinewsttxxb.ggws.R;

import org.bradalix.lib.GameHost;
import org.bradalix.lib.PermissionRequester;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PermissionTest extends GameHost {

    /**
     * Grants through the application shadow, so later checks and the settings return see the
     * permission as granted.
     */
    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private static void answer(MainActivity activity, int... grantResults) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Answers the last system request with the given results, then idles so that posted work
        // finishes before asserting.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grantResults);
        idle();
    }

    @Test
    public void aRequestTheSystemAsksIsFinishedByItsGrantResults() {
        MainActivity activity = startGame();
        activity.startPermissionRequest(3, 0b110, 0, 0, "", true);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The system request code is 0x7FFF0000 with the game's code 3 in the low bits, which is
        // 2147418115 in decimal.
        assertEquals(0x7FFF0003, request.requestCode);
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        grant(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        answer(activity, PERMISSION_GRANTED, PERMISSION_GRANTED);
        // Mask 6 is bits 1 and 2, the two storage permissions. A storage grant also runs
        // testWriteToSdCard, which logs true here.
        assertEquals(List.of("permissions 3 6 0"), received);
        assertTrue(ShadowLog.getLogsForTag("xgame-log").stream().anyMatch(log -> log.msg.equals("testWriteToSdCard: true")));
        // The grant results are also forwarded to the SDK, with the system request code;
        // PERMISSION_GRANTED is 0.
        assertEquals("onRequestPermissionsResult 2147418115 " + Arrays.toString(request.requestedPermissions) + " [0, 0]",
                sdk.calls.get(sdk.calls.size() - 1));
    }

    @Test
    public void grantedPermissionsReportAtOnceAndTheGameHearsTheCumulativeMask() {
        MainActivity activity = startGame();
        grant(READ_PHONE_STATE, CAMERA);
        activity.startPermissionRequest(1, 0b1, 0, 0, "", true);
        activity.startPermissionRequest(2, 0b10000, 0, 0, "", true);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // Granted permissions are reported without asking the system. The second mask is 17,
        // camera 16 plus the earlier phone state 1, so the mask reported is cumulative.
        assertEquals(List.of("permissions 1 1 0", "permissions 2 17 0"), received);
    }

    @Test
    public void deniedPermissionsInTheFilterGoToTheSettingsAndAreCheckedOnReturn() {
        MainActivity activity = startGame();
        activity.startPermissionRequest(4, 0b1110, 0b1110, 0, "", true);
        answer(activity, PERMISSION_DENIED, PERMISSION_DENIED, PERMISSION_DENIED);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // All three denials fall in the filter. The dialog lists one name for storage, covering
        // both bits, and one for audio, and nothing is reported while it is open.
        assertEquals(activity.getString(R.string.ReqPermissionsTipsBegin) + "存储\n录音\n"
                + activity.getString(R.string.ReqPermissionsTipsEnd), shadowOf(dialog).getMessage());
        assertTrue(received.isEmpty());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // The positive button opens the app's details settings for result with code 2004.
        assertEquals(2004, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getDataString());

        grant(RECORD_AUDIO);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // After the return, only audio is granted, so the mask is 8, and the finish comes on
        // return even when the result is RESULT_CANCELED.
        assertEquals(List.of("permissions 4 8 0"), received);
    }

    @Test
    public void quittingTheSettingsDialogFinishesWithTheCheckAndTheCallbackComesOnce() {
        MainActivity activity = startGame();
        activity.startPermissionRequest(5, 0b10000, 0b10000, 0, "tips\n", true);
        answer(activity, PERMISSION_DENIED);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The tips text replaces the begin string, and the end string still follows.
        assertEquals("tips\n相机\n" + activity.getString(R.string.ReqPermissionsTipsEnd), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The negative button finishes at once; its record ends in 1, where the other finishes end
        // in 0.
        assertEquals(List.of("permissions 5 0 1"), received);

        PermissionRequester requester = new PermissionRequester(activity, 6, 0b1, 0b1, 0, null, true);
        requester.checkPermissionsAndFinish(false);
        requester.checkPermissionsAndFinish(true);
        // Two calls on one requester give a single record, so a requester finishes only once.
        assertEquals(List.of("permissions 5 0 1", "permissions 6 0 0"), received);
    }

    @Test
    public void deniedPermissionsOutsideTheFilterFinishWithoutTheSettings() {
        MainActivity activity = startGame();
        activity.startPermissionRequest(7, 0b1000, 0b0110, 0, "", true);
        answer(activity, PERMISSION_DENIED);
        assertNull(ShadowDialog.getLatestDialog());
        // Audio (bit 3) is denied but lies outside the storage filter, so no dialog opens and the
        // request finishes with mask 0.
        assertEquals(List.of("permissions 7 0 0"), received);
    }

    @Test
    public void permissionsRefusedForGoodGoToTheSettingsOnlyInTheIgnoreMask() {
        MainActivity activity = startGame();
        class RefusedForGood extends PermissionRequester {
            RefusedForGood(int requestCode, int ignoreMask) {
                super(activity, requestCode, 0b11000, 0b11000, ignoreMask, "", true);
            }

            @Override
            protected int[] getPermissionStates(String[] permissions) {
                int[] states = new int[permissions.length];
                Arrays.fill(states, 3);
                return states;
            }
        }
        new RefusedForGood(8, 0).startRequest();
        // With an empty ignore mask, a permission refused for good goes neither to the system nor
        // to the settings, and the request finishes with mask 0.
        assertEquals(List.of("permissions 8 0 0"), received);

        new RefusedForGood(9, 0b01000).startRequest();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // With bit 3 in the ignore mask, the request skips the system and opens the settings
        // dialog listing only audio, while camera (bit 4) is left out.
        assertEquals(activity.getString(R.string.ReqPermissionsTipsBegin) + "录音\n"
                + activity.getString(R.string.ReqPermissionsTipsEnd), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
    }
}
