/*
 * Adapts a game platform SDK to the native side of the app. Subclasses call the protected login,
 * switch-account, logout, pay and certification hooks when a platform operation ends. Each of
 * these hooks sends the outcome as one message framed by nativeBeginPostMsg and nativeEndPostMsg,
 * with an integer tag first and the payload fields after it in a fixed order. Init results go
 * through EvtHelper.onInitPlatformSDKFinal instead, and uninit and exit go to EvtHelper's main
 * handler. The getters return flags and ids held in protected fields that subclasses assign.
 */
package org.bradalix.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

public class BasePlatformSDK implements IPlatformSDK {
	
	public static final boolean EnableDebugLog = false;
	/**
	 * Platform, gid and pid values returned by the getters; mGid and mPid stay -1 and mPlatformId
	 * stays 0 unless a subclass assigns them.
	 */
	protected int mPlatformId = 0;
	protected int mGid = -1;
	protected int mPid = -1;
	protected Activity mActivity;
	
	protected boolean mIsExiting = false;
	protected boolean mIsInitSuccess = false;
	protected boolean mIsHasAgreement = false;
	protected boolean mIsSupportShowWebPage = false;
	
	/**
	 * Static, so it needs no SDK instance; it posts tag 1013 with no payload.
	 */
	public static void gotoLoginUI() {
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(1013);
		EvtHelper.nativeEndPostMsg();
	}
	
	public BasePlatformSDK() {}
	
	/**
	 * Logs the URL, then posts tag 1014 followed by the URL as the only payload field.
	 */
	public static void setAgeIconUrl(String iconUrl) {
		Log.i("xgame-log", "--->PlatformSDK.setAgeIconUrl:" + iconUrl);
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(1014);
		EvtHelper.nativePostMsgString(iconUrl);
		EvtHelper.nativeEndPostMsg();
	}
	
	/**
	 * Posts tag 1000, then uid, then token; info must be non-null because its fields are read
	 * directly.
	 */
	protected void onLoginSuccess(PlatformSDKUserInfo info) {
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(1000);
		EvtHelper.nativePostMsgString(info.uid);
		EvtHelper.nativePostMsgString(info.token);
		EvtHelper.nativeEndPostMsg();
	}
	
	/**
	 * Every failure hook uses the same layout: tag, then the int code, then the message string;
	 * only the tag differs.
	 */
	protected void onLoginFail(int code, String msg) {
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(1001);
		EvtHelper.nativePostMsgInt(code);
		EvtHelper.nativePostMsgString(msg);
		EvtHelper.nativeEndPostMsg();
	}
	
	/**
	 * Same layout as login success (uid, then token) under tag 1002.
	 */
	protected void onSwitchAccountSuccess(PlatformSDKUserInfo info) {
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(1002);
		EvtHelper.nativePostMsgString(info.uid);
		EvtHelper.nativePostMsgString(info.token);
		EvtHelper.nativeEndPostMsg();
	}
	
	protected void onSwitchAccountFail(int code, String msg) {
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(1003);
		EvtHelper.nativePostMsgInt(code);
		EvtHelper.nativePostMsgString(msg);
		EvtHelper.nativeEndPostMsg();
	}
	
	/**
	 * Tag-only message, like pay success below.
	 */
	protected void onLogoutSuccess() {
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(1004);
		EvtHelper.nativeEndPostMsg();	
	}
	
	protected void onLogoutFail(int code, String msg) {
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(1005);
		EvtHelper.nativePostMsgInt(code);
		EvtHelper.nativePostMsgString(msg);
		EvtHelper.nativeEndPostMsg();
	}
	
	protected void onPaySuccess() {
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(1006);
		EvtHelper.nativeEndPostMsg();
	}
	
	protected void onPayFail(int code, String msg) {
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(1007);
		EvtHelper.nativePostMsgInt(code);
		EvtHelper.nativePostMsgString(msg);
		EvtHelper.nativeEndPostMsg();
	}
	
	/**
	 * Posts tag 1009 with loginTimes before onlineTime, in argument order.
	 */
	protected void onGetCertificationStatus(int loginTimes, int onlineTime) {
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(1009);
		EvtHelper.nativePostMsgInt(loginTimes);
		EvtHelper.nativePostMsgInt(onlineTime);
		EvtHelper.nativeEndPostMsg();
	}
	
	/**
	 * Same two-int layout as onGetCertificationStatus, under tag 1010.
	 */
	protected void onCertificationReturn(int loginTimes, int onlineTime) {
		EvtHelper.nativeBeginPostMsg();
		EvtHelper.nativePostMsgInt(1010);
		EvtHelper.nativePostMsgInt(loginTimes);
		EvtHelper.nativePostMsgInt(onlineTime);
		EvtHelper.nativeEndPostMsg();
	}
	
	@Override
	public void init(Activity activity, Bundle extension) {
		mActivity = activity;
	}
	
	/**
	 * The flag is set before the result goes to EvtHelper, so isInitSuccess already returns true
	 * during that report.
	 */
	protected void onInitSuccess() {
		Log.d("xgame-log", "PlatformSDK.onInitSuccess");
		mIsInitSuccess = true;
		EvtHelper.onInitPlatformSDKFinal(true);
	}
	
	/**
	 * The dialog cannot be cancelled, and its only button dismisses it and exits the app.
	 */
	protected void onInitFail(int code, String msg) {	
		new AlertDialog.Builder(mActivity)
		.setTitle("提示")
		.setMessage("初始化SDK失败，code:" + code + "," + "msg:" + msg)
		.setCancelable(false)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				EvtHelper.exitApp();
			}
		})
		.create()
		.show();
		// Runs as soon as show returns, without waiting for the user to press the button.
		EvtHelper.onInitPlatformSDKFinal(false);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		throw null;
	}
	
	@Override
	public ClassLoader getClassLoader(ClassLoader def) {
		throw null;
	}
	
	@Override
	public Resources getResources(Resources def) {
		throw null;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		throw null;
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		throw null;
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		throw null;
	}
	
	@Override
	public boolean isInitSuccess() {
		return mIsInitSuccess;
	}
	
	@Override
	public boolean hasAgreement() {
		return mIsHasAgreement;
	}
	
	@Override
	public void showAgreement() {
		throw null;
	}
	
	@Override
	public void startActivity(Intent intent) {
		throw null;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		throw null;
	}
	
	/**
	 * The base class reports uninit as finished at once; uninit raises mIsExiting first and then
	 * calls this.
	 */
	protected void onUninitSuccess() {
		EvtHelper.getMainHandler().onSdkUninitialized();
	}
	
	@Override
	public void uninit() {
		mIsExiting = true;
		onUninitSuccess();
	}
	
	@Override
	public void startExtension() {
		throw null;
	}
	
	protected void onExit() {
		// Forwards the exit to EvtHelper's main handler.
		EvtHelper.getMainHandler().onSdkExit();
	}
	
	@Override
	public boolean requestExit() {
		throw null;
	}
	
	@Override
	public int getPid() {
		return mPid;
	}
	
	@Override
	public int getPlatformId() {
		return mPlatformId;
	}
	
	@Override
	public int getGid() {
		return mGid;
	}
	
	@Override
	public String getWxAppId() {
		throw null;
	}
	
	@Override
	public void swichLogin() {
		throw null;
	}
	
	@Override
	public void login() {
		throw null;
	}
	
	@Override
	public void logout() {
		throw null;
	}
	
	@Override
	public void getCertificationStatus() {
		// Queries nothing; the two constants go straight out as loginTimes and onlineTime.
		onGetCertificationStatus(3, 18);
	}
	
	@Override
	public void showCertificationView(boolean alwaysShow) {
	}
	
	@Override
	public void pay(PlatformSDKPayParams params) {
		throw null;
	}
	
	@Override
	public void roleReport(PlatformSDKRoleReport report) {
		throw null;
	}
	
	@Override
	public void payReport(PlatformSDKPayReport report) {
	}
	
	@Override
	public void onAgeIconClick() {
		throw null;
	}
	
	@Override
	public boolean supportShowWebPage() {
		// Stays false unless a subclass sets mIsSupportShowWebPage.
		return mIsSupportShowWebPage;
	}
	
	@Override
	public void showWebPage(String url) {
		throw null;
	}
	
	@Override
	public void showFloatView(boolean bEnable) {
		throw null;
	}
	
	@Override
	public void destroyFloatView() {
	}

	@Override
	public void onResume() {
		throw null;
	}

	@Override
	public void onStart() {
		throw null;
	}

	@Override
	public void onRestart() {
		throw null;
	}

	@Override
	public void onStop() {
		throw null;
	}
	
	@Override
	public void onDestroy() {
		throw null;
	}
	
	@Override
	public void onPause() {
		throw null;
	}
}
