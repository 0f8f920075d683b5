/*
 * Each call forwards to the platform SDK in use. The init and lifecycle methods are driven by
 * EvtActivity, and login, pay and the other requests are run on the main thread by MainHandler.
 * getClassLoader and getResources receive the activity's defaults and return either those or the
 * SDK's own.
 */
package org.bradalix.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

/**
 * What the game asks of a platform SDK. BasePlatformSDK holds the defaults and the messages to
 * native code; XGameSdkFactory makes the one in use.
 */
public interface IPlatformSDK {
	/**
	 * Called from EvtActivity.onCreate with the activity's saved state bundle, after
	 * EvtHelper.init, so EvtHelper.getPSDK already returns this SDK.
	 */
	void init(Activity activity, Bundle extension);

	void uninit();

	boolean isInitSuccess();

	ClassLoader getClassLoader(ClassLoader def);

	Resources getResources(Resources def);

	void login();

	void logout();

	void swichLogin();

	void pay(PlatformSDKPayParams params);

	void payReport(PlatformSDKPayReport report);

	void roleReport(PlatformSDKRoleReport report);

	/**
	 * Called on every back press; EvtActivity ignores the return value.
	 */
	boolean requestExit();

	int getPid();

	int getGid();

	int getPlatformId();

	String getWxAppId();

	boolean hasAgreement();

	void showAgreement();

	boolean supportShowWebPage();

	void showWebPage(String url);

	void getCertificationStatus();

	void showCertificationView(boolean alwaysShow);

	void showFloatView(boolean bEnable);

	void destroyFloatView();

	void onAgeIconClick();

	void startExtension();

	void startActivity(Intent intent);

	void onStart();

	void onRestart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onNewIntent(Intent intent);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	/**
	 * Gets the grant results that the game activity receives.
	 */
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	void onConfigurationChanged(Configuration newConfig);

	void onWindowFocusChanged(boolean hasWindowFocus);
}
