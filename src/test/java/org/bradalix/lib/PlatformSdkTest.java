/*
 * Checks the game-facing SDK bridge. Each PlatformSDKNativeInterface call is handled through the
 * main looper, which is why idle follows it, and then reaches the SDK object, which logs its calls
 * in sdk.calls. Results return to the game as coded strings in received. The SDK object's answers
 * are switched per test with refuseSignIn, answerPaid, setAgeIconUrl and failRealNameCheck, which
 * GameHost resets before each test. The remaining tests cover uninitialized or featureless SDKs,
 * the debug-only float view, screenshots and the exit dialog.
 */
package org.bradalix.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.ralravel.xgame.MainActivity;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import quadalia.XGameSdkFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class PlatformSdkTest extends GameHost {
    /**
     * A 36-character run of lowercase hex digits and dashes, the shape of the token sent after a
     * successful sign-in.
     */
    private static final String TOKEN = "[0-9a-f-]{36}";

    @Test
    public void loginSendsTheTokenAndAFailedLoginItsCodeAndMessage() {
        startGame();
        PlatformSDKNativeInterface.login();
        idle();
        sdk.refuseSignIn(true);
        PlatformSDKNativeInterface.login();
        idle();
        assertTrue(received.get(0).matches("1000 null " + TOKEN));
        // A refused sign-in sends 1001 with error code 3 and the message instead of a token.
        assertEquals("1001 3 sign-in refused", received.get(1));
    }

    @Test
    public void accountSwitchesAndBackToLoginReachTheGameUnderTheirOwnCodes() {
        startGame();
        PlatformSDKNativeInterface.swichLogin();
        PlatformSDKNativeInterface.logout();
        idle();
        sdk.switchFromFloatWindow();
        sdk.backToGameLogin();
        sdk.refuseSignIn(true);
        sdk.switchFromFloatWindow();
        sdk.backToGameLogin();
        // The two native calls, then two SDK events with sign-in allowed and two with it refused,
        // must make exactly two changeAccount calls.
        assertEquals(List.of("changeAccount", "changeAccount"), sdk.calls);
        assertTrue(received.get(0).matches("1000 null " + TOKEN));
        assertTrue(received.get(1).matches("1000 null " + TOKEN));
        assertTrue(received.get(2).matches("1002 null " + TOKEN));
        // The last three messages carry no token: 1004 alone, then 1003 and 1005 with error codes
        // 3 and 4 and their messages.
        assertEquals(List.of("1004", "1003 3 sign-in refused", "1005 4 logout refused"), received.subList(3, 6));
    }

    @Test
    public void aFailedRealNameCheckGoesBackToLoginOnlyOnceTheGameHasStarted() {
        startGame();
        sdk.failRealNameCheck();
        // Before the game has started, a failed check sends nothing; afterwards it sends 1013.
        assertTrue(received.isEmpty());
        EvtHelper.sGameStarted = true;
        sdk.failRealNameCheck();
        assertEquals(List.of("1013"), received);
    }

    @Test
    public void anUnpaidPaymentFailsAndAnEmptyCpParamIsFilledWithTheTime() {
        startGame();
        PlatformSDKPayParams params = new PlatformSDKPayParams();
        params.order_no = "o1";
        params.subject = "60元宝";
        params.sid = 7;
        params.serverName = "s7";
        params.roleId = 42;
        params.roleName = "r";
        params.roleLevel = 3;
        params.money = 6f;
        params.radio = 10;
        PlatformSDKNativeInterface.pay(params);
        idle();
        assertEquals(List.of("1007 2 unpaid"), received);
        // The empty cp_param is filled with 13 digits, the length of a millisecond time.
        assertTrue(params.cp_param.matches("\\d{13}"));
        // The pay call lists order, subject, a currency name, sid, server name, cp_param, role id,
        // role name, level, money and ratio, in that order.
        assertEquals("pay [o1, 60元宝, 元宝, 7, s7, " + params.cp_param + ", 42, r, 3, 6.0, 10]", sdk.calls.get(0));

        sdk.answerPaid(true);
        params.cp_param = "cp";
        PlatformSDKNativeInterface.pay(params);
        idle();
        // When paid, the result is 1006 alone, and a cp_param the game set is passed on unchanged.
        assertEquals("1006", received.get(1));
        assertTrue(sdk.calls.get(1).contains(", cp, "));
    }

    @Test
    public void roleReportTypesPickTheSdkCallAndOtherTypesReportNothing() {
        startGame();
        PlatformSDKRoleReport report = new PlatformSDKRoleReport();
        report.zoneId = 5;
        report.zoneName = "s5";
        report.partyName = "p";
        report.roleName = "r";
        report.roleId = 42;
        report.roleLevel = 3;
        report.vipLevel = 2;
        report.balance = 100;
        report.roleCreateTime = 1000;
        report.roleUpdateTime = 2000;
        report.srvOpenTime = 1600000000;
        // Types 1, 2 and 3 map to create, submit and upgrade; 0 and 4 must make no SDK call at
        // all.
        for (int type : new int[]{1, 2, 3, 0, 4}) {
            report.type = type;
            PlatformSDKNativeInterface.roleReport(report);
            idle();
        }
        // Keys are in sorted order; roleLevelMTime is -1 on create and roleUpdateTime on the other
        // two calls.
        String fields = "{balance=100, partyName=p, roleCTime=1000, roleId=42, roleLevel=3, roleLevelMTime=%s, "
                + "roleName=r, serverId=5, serverName=s5, serverTime=1600000000, vipLevel=2}";
        assertEquals(List.of("creatRoleInfo " + String.format(fields, "-1"),
                "submitRoleInfo " + String.format(fields, "2000"),
                "upgradeRoleInfo " + String.format(fields, "2000")), sdk.calls);
    }

    @Test
    public void sdkFeaturesReachTheSdkAndAnswerTheGame() {
        startGame();
        assertTrue(PlatformSDKNativeInterface.isInitSuccessed());
        // With the default SDK, pid and gid both answer -1.
        assertEquals(-1, PlatformSDKNativeInterface.getPid());
        assertEquals(-1, PlatformSDKNativeInterface.getGid());
        assertTrue(PlatformSDKNativeInterface.showAgreement());
        assertTrue(PlatformSDKNativeInterface.showWebPage("file:///notice.html"));
        PlatformSDKNativeInterface.onAgeIconClick();
        PlatformSDKNativeInterface.startExtension();
        idle();
        sdk.setAgeIconUrl("file:///age12.png");
        PlatformSDKNativeInterface.startExtension();
        PlatformSDKNativeInterface.getCertificationStatus();
        PlatformSDKNativeInterface.showCertificationView(true);
        PlatformSDKNativeInterface.destroyFloatView();
        idle();
        // Two startExtension calls each ask for the age icon feature, but only the one after an
        // icon URL is set sends 1014 with that URL; the remaining calls add only "1009 3 18" and
        // no SDK call.
        assertEquals(List.of("showUAgreement", "showSQWebDialog file:///notice.html", "performFeature showAgeAppropriate",
                "performFeature age_appropriate_icon", "performFeature age_appropriate_icon"), sdk.calls);
        assertEquals(List.of("1014 file:///age12.png", "1009 3 18"), received);
    }

    @Test
    public void agreementAndWebPageNeedAnInitializedSdkThatHasThem() {
        MainActivity activity = startGame();
        // An SDK created but never initialized does not reach the SDK object for either call.
        IPlatformSDK notInitialized = XGameSdkFactory.createSdk();
        notInitialized.showAgreement();
        notInitialized.showWebPage("file:///notice.html");
        assertTrue(sdk.calls.isEmpty());

        EvtHelper.init(activity, new BasePlatformSDK());
        // An SDK without these features answers false, and neither handler message 29 nor 51 is
        // queued.
        assertFalse(PlatformSDKNativeInterface.showAgreement());
        assertFalse(PlatformSDKNativeInterface.showWebPage("file:///notice.html"));
        assertFalse(EvtHelper.getMainHandler().hasMessages(29) || EvtHelper.getMainHandler().hasMessages(51));

        // Initializing with null leaves the bridge reporting success and a pid of -1 again.
        EvtHelper.init(activity, null);
        assertTrue(PlatformSDKNativeInterface.isInitSuccessed());
        assertEquals(-1, PlatformSDKNativeInterface.getPid());
    }

    private static List<TextView> floatViews(MainActivity activity) {
        List<TextView> found = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            // Float views are found by their label text among every view the window manager holds.
            if (view instanceof TextView && "悬浮球".contentEquals(((TextView) view).getText())) {
                found.add((TextView) view);
            }
        }
        return found;
    }

    @Test
    public void theFloatViewShowsOnceInADebugBuildAndTappingItSwitchesAccount() {
        MainActivity activity = startGame();
        PlatformSDKNativeInterface.showFloatView(true);
        idle();
        // Without FLAG_DEBUGGABLE no float view is added.
        assertTrue(floatViews(activity).isEmpty());

        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        PlatformSDKNativeInterface.showFloatView(true);
        // With the flag set, two requests still add only one view, and tapping it sends 1002 with
        // a token.
        PlatformSDKNativeInterface.showFloatView(true);
        idle();
        assertEquals(1, floatViews(activity).size());
        floatViews(activity).get(0).performClick();
        assertTrue(received.get(0).matches("1002 null " + TOKEN));
        // Clears the flag again, so the change does not carry into other tests' application info.
        activity.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
    }

    @Test
    public void theSdkScreenshotIsTheGamesPictureOnceTheGameHasStarted() {
        startGame();
        // Before the game has started, no screenshot is given; afterwards one is, and the game
        // gets "printScreen 0".
        assertNull(sdk.requestScreenshot());
        EvtHelper.sGameStarted = true;
        assertNotNull(sdk.requestScreenshot());
        assertEquals(List.of("printScreen 0"), received);
    }

    @Test
    public void backOpensTheSdkExitDialogWhoseConfirmUninitsAndExitsOnce() {
        MainActivity activity = startGame();
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming calls System.exit(0), which GameHost turns into a SecurityException thrown
        // out of the click, after the activity is set finishing and the process killed.
        assertThrows(SecurityException.class, () -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        });
        assertEquals(List.of(0), exits);
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A second back press and confirm leave exits at one entry, so the exit runs only once,
        // though both presses open the exit dialog.
        assertEquals(List.of(0), exits);
        assertEquals(List.of("showExitDailog", "showExitDailog"), sdk.calls.subList(0, 2));
    }
}
