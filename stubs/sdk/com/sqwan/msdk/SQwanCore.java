/*
 * Each listener is answered synchronously inside the call that hands it over, except the stored
 * ones, which fire only from the play methods below; calling one of those before the game has set
 * its listener throws a NullPointerException. The single instance keeps its calls and flags for
 * the whole process, so they persist from one test to the next.
 */
package com.sqwan.msdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.sqwan.msdk.api.SQResultListener;
import com.sqwan.msdk.api.tool.IScreenshotListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the platform SDK (sign-in, billing, compliance), which can't be had here. Init
 * succeeds; login and account changes succeed with a token made here unless a test's own call to
 * refuseSignIn(true) says otherwise; pay answers unpaid unless a test's own call to
 * answerPaid(true) says otherwise; the exit dialog is a plain confirm dialog.
 * Each call is printed as "[sdk] ..." and kept in calls. The listeners the game hands over are
 * kept, so a test can play the SDK's own UI: switchFromFloatWindow, backToGameLogin,
 * failRealNameCheck, requestScreenshot, and an age icon URL given with setAgeIconUrl.
 */
public class SQwanCore {
    private static final SQwanCore instance = new SQwanCore();

    public final List<String> calls = new ArrayList<>();
    private SQResultListener switchAccountListener;
    private SQResultListener backToGameLoginListener;
    private SQResultListener realNameCheckListener;
    private IScreenshotListener screenshotListener;
    private boolean paid = false;
    private boolean signInRefused = false;
    private String ageIconUrl;

    public static SQwanCore getInstance() {
        return instance;
    }

    private void log(String call) {
        calls.add(call);
        System.out.println("[sdk] " + call);
    }

    private void signIn(SQResultListener listener) {
        if (signInRefused) {
            listener.onFailture(3, "sign-in refused");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("token", UUID.randomUUID().toString());
            listener.onSuccess(bundle);
        }
    }

    public ClassLoader getClassLoader(ClassLoader parent) {
        return parent;
    }

    public Resources getResources(Resources parent) {
        return parent;
    }

    public void init(Activity activity, String appKey, SQResultListener listener) {
        log("init " + appKey);
        listener.onSuccess(new Bundle());
    }

    public void setSwitchAccountListener(SQResultListener listener) {
        switchAccountListener = listener;
    }

    public void setBackToGameLoginListener(SQResultListener listener) {
        backToGameLoginListener = listener;
    }

    public void setScreenshotListener(IScreenshotListener listener) {
        screenshotListener = listener;
    }

    public void onJoinRoomListener(Activity activity, SQResultListener listener) {
        log("onJoinRoomListener");
    }

    public void onQuitRoomListener(Activity activity, SQResultListener listener) {
        log("onQuitRoomListener");
    }

    public void performFeature(Activity activity, String feature, Bundle params, SQResultListener listener) {
        log("performFeature " + feature);
        if ("authResultCheck".equals(feature)) {
            realNameCheckListener = listener;
        } else if ("age_appropriate_icon".equals(feature)) {
            if (ageIconUrl == null) {
                listener.onFailture(1, "no age icon");
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("age_appropriate_icon", ageIconUrl);
                listener.onSuccess(bundle);
            }
        }
    }

    public void login(Activity activity, SQResultListener listener) {
        log("login");
        signIn(listener);
    }

    public void changeAccount(Activity activity, SQResultListener listener) {
        log("changeAccount");
        signIn(listener);
    }

    public void pay(Activity activity, String orderId, String productName, String currency, String serverId,
                    String serverName, String extend, String roleId, String roleName, int roleLevel,
                    float money, int radio, SQResultListener listener) {
        log("pay " + Arrays.asList(orderId, productName, currency, serverId, serverName, extend, roleId,
                roleName, roleLevel, money, radio));
        if (paid) {
            listener.onSuccess(new Bundle());
        } else {
            listener.onFailture(2, "unpaid");
        }
    }

    public void creatRoleInfo(HashMap<String, String> info) {
        log("creatRoleInfo " + new TreeMap<>(info));
    }

    public void submitRoleInfo(HashMap<String, String> info) {
        log("submitRoleInfo " + new TreeMap<>(info));
    }

    public void upgradeRoleInfo(HashMap<String, String> info) {
        log("upgradeRoleInfo " + new TreeMap<>(info));
    }

    public void showExitDailog(Activity activity, final SQResultListener listener) {
        log("showExitDailog");
        new AlertDialog.Builder(activity)
                .setMessage("退出游戏？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSuccess(new Bundle());
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void showUAgreement(Activity activity) {
        log("showUAgreement");
    }

    public void showSQWebDialog(String url) {
        log("showSQWebDialog " + url);
    }

    public void startActivity(Intent intent) {
        log("startActivity " + intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult " + requestCode + " " + resultCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions) + " "
                + Arrays.toString(grantResults));
    }

    public void onConfigurationChanged(Configuration newConfig) {
        log("onConfigurationChanged");
    }

    public void onNewIntent(Intent intent) {
        log("onNewIntent");
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        log("onWindowFocusChanged " + hasFocus);
    }

    public void onStart() {
        log("onStart");
    }

    public void onRestart() {
        log("onRestart");
    }

    public void onResume() {
        log("onResume");
    }

    public void onPause() {
        log("onPause");
    }

    public void onStop() {
        log("onStop");
    }

    public void onDestroy() {
        log("onDestroy");
    }

    // What a test sets or plays in the SDK's place.

    public void answerPaid(boolean paid) {
        this.paid = paid;
    }

    public void setAgeIconUrl(String url) {
        ageIconUrl = url;
    }

    public void refuseSignIn(boolean refused) {
        signInRefused = refused;
    }

    public void switchFromFloatWindow() {
        signIn(switchAccountListener);
    }

    public void backToGameLogin() {
        if (signInRefused) {
            backToGameLoginListener.onFailture(4, "logout refused");
        } else {
            backToGameLoginListener.onSuccess(new Bundle());
        }
    }

    public void failRealNameCheck() {
        realNameCheckListener.onFailture(5, "real-name check failed");
    }

    public Bitmap requestScreenshot() {
        return screenshotListener.createScreenshot();
    }
}
