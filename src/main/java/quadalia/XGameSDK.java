/*
 * Adapts the SQwanCore SDK to the BasePlatformSDK contract. Each game-side request, such as login,
 * account change, payment, role report, exit or web page, is forwarded to SQwanCore. Each
 * SQwanCore result listener is turned back into the matching base-class callback, such as
 * onLoginSuccess or onPayFail, and successful logins carry only the bundle's token into a
 * PlatformSDKUserInfo. init must run before the other calls, because it starts SQwanCore and
 * registers the listeners for account switches, returns to login, screenshots and the
 * authResultCheck feature. Each lifecycle hook overridden here is passed straight through to
 * SQwanCore.
 */
package quadalia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sqwan.msdk.SQwanCore;
import com.sqwan.msdk.api.SQAppConfig;
import com.sqwan.msdk.api.SQResultListener;
import com.sqwan.msdk.api.tool.IScreenshotListener;

import java.util.Date;
import java.util.HashMap;

import org.bradalix.lib.BasePlatformSDK;
import org.bradalix.lib.EvtHelper;
import org.bradalix.lib.PlatformSDKPayParams;
import org.bradalix.lib.PlatformSDKRoleReport;
import org.bradalix.lib.PlatformSDKUserInfo;

public class XGameSDK extends BasePlatformSDK {

    /**
     * Sent as the app key on the SQwanCore.init call in init.
     */
    private final String appkey = "YOUR_SQWAN_APP_KEY";
    private SQAppConfig config;

    /**
     * Package-private, so code outside the package gets instances through XGameSdkFactory. It sets
     * the base-class flags for platform id 3, agreement support and web-page support.
     */
    XGameSDK() {
        mPlatformId = 3;
        mIsHasAgreement = true;
        mIsSupportShowWebPage = true;
    }

    /**
     * Hands the parent loader to SQwanCore and returns whichever loader it gives back;
     * getResources below follows the same pattern for resources.
     */
    public ClassLoader getClassLoader(ClassLoader parent) {
        return SQwanCore.getInstance().getClassLoader(parent);
    }

    public Resources getResources(Resources parent) {
        return SQwanCore.getInstance().getResources(parent);
    }

    /**
     * Reads the id from the application's manifest meta-data. Key wxappid is tried first, and
     * wx_appid is used when that value is missing or does not start with "wx". The result is never
     * null: a missing bundle, a missing key or a failed package lookup all yield an empty string.
     */
    public String getWxAppId(){
        String wxAppId = null;
        try {
            Context context = mActivity.getApplicationContext();
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest with no meta-data gives no bundle at all.
            if (appInfo.metaData == null) {
                return "";
            }
            wxAppId = appInfo.metaData.getString("wxappid");
            // indexOf("wx") != 0 means the value does not begin with "wx". For example,
            // wxappid="abc12" fails this test, so wx_appid is read instead, even if that value is
            // null.
            if (wxAppId == null || wxAppId.indexOf("wx") != 0) {
                wxAppId = appInfo.metaData.getString("wx_appid");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("xgame-log", e.toString());
        }
        // Covers both a null from wx_appid and the exception path, where wxAppId is still null.
        return wxAppId != null ? wxAppId : "";
    }

    /**
     * The listeners below are registered right after the init call, not inside its success
     * callback, so they are in place whatever the init result turns out to be.
     */
    @Override
    public void init(Activity activity, Bundle savedInstanceState) {
        super.init(activity, savedInstanceState);
        SQwanCore.getInstance().init(activity, appkey, new SQResultListener() {
            @Override
            public void onFailture(int code, String msg) {
                onInitFail(code, msg);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                onInitSuccess();
            }
        });
        // Switches reported by SQwanCore through this listener become switch-account events, not
        // login events, and they carry only the bundle's token.
        SQwanCore.getInstance().setSwitchAccountListener(
                new SQResultListener() {
                    @Override
                    public void onFailture(int code, String msg) {
                        Log.i("xgame-log", "悬浮窗切换账号失败:\n msg=" + msg);
                        onSwitchAccountFail(code, msg);
                    }

                    @Override
                    public void onSuccess(Bundle bundle) {
                        PlatformSDKUserInfo platformSDKUserInfo = new PlatformSDKUserInfo();
                        platformSDKUserInfo.token = bundle.getString("token");
                        onSwitchAccountSuccess(platformSDKUserInfo);
                    }
                }
        );
        // When SQwanCore reports a return to the game's login, the base class gets a logout
        // success or failure.
        SQwanCore.getInstance().setBackToGameLoginListener(
                new SQResultListener() {
                    @Override
                    public void onFailture(int code, String msg) {
                        onLogoutFail(code, msg);
                    }

                    @Override
                    public void onSuccess(Bundle bundle) {
                        onLogoutSuccess();
                    }
                }
        );

        SQwanCore.getInstance().onJoinRoomListener(mActivity, new SQResultListener() {
            @Override
            public void onFailture(int code, String msg) {
            }

            @Override
            public void onSuccess(Bundle bundle) {
            }
        });

        SQwanCore.getInstance().onQuitRoomListener(mActivity, new SQResultListener() {
            @Override
            public void onFailture(int code, String msg) {
            }

            @Override
            public void onSuccess(Bundle bundle) {
            }
        });
        // Returns null until EvtHelper.sGameStarted is set. Any Exception or Error from the native
        // capture is logged and also yields null, so a failed capture is not thrown back into
        // SQwanCore.
        SQwanCore.getInstance().setScreenshotListener(new IScreenshotListener() {
            @Override
            public Bitmap createScreenshot() {
                Bitmap bmp = null;
                try {
                    if (EvtHelper.sGameStarted) {
                        bmp = EvtHelper.nativePrintScreenToBitmap(0);//截图逻辑实现
                    }
                } catch (Exception e) {
                    bmp = null;
                    Log.i( "xgame-log", e.toString());
                } catch (Error e) {
                    bmp = null;
                    Log.i( "xgame-log", e.toString());
                }

                return bmp;
            }
        });

        // The authResultCheck feature takes no parameters. A failure sends the player back to the
        // login UI only once the game has started; before that it is just logged.
        SQwanCore.getInstance().performFeature(mActivity, "authResultCheck", null, new SQResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                Log.i("xgame-log", "实名认证成功");
            }

            @Override
            public void onFailture(int code, String msg) {
                Log.i("xgame-log", "实名认证失败");
                if (EvtHelper.sGameStarted) {
                    gotoLoginUI();
                }
            }
        });
    }

    /**
     * An exception thrown by the login call itself is only logged, so in that case neither
     * onLoginSuccess nor onLoginFail fires.
     */
    @Override
    public void login() {
        try {
            SQwanCore.getInstance().login(mActivity, new SQResultListener() {
                @Override
                public void onFailture(int code, String msg) {
                    onLoginFail(code, msg);
                }

                @Override
                public void onSuccess(Bundle bundle) {
                    PlatformSDKUserInfo platformSDKUserInfo = new PlatformSDKUserInfo();
                    platformSDKUserInfo.token = bundle.getString("token");
                    onLoginSuccess(platformSDKUserInfo);
                }
            });
        } catch (Exception e) {
            Log.e("xgame-log", "登录异常：" + e.toString());
        }
    }

    /**
     * Logout is done as an account change, so its result arrives through onLoginSuccess or
     * onLoginFail rather than onLogoutSuccess.
     */
    public void logout() {
        swichLogin();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SQwanCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAgeIconClick() {
        // Opens the showAgeAppropriate feature with no parameters and no result listener.
        SQwanCore.getInstance().performFeature(mActivity, "showAgeAppropriate", null, null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SQwanCore.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        SQwanCore.getInstance().onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        SQwanCore.getInstance().onNewIntent(intent);
    }

    @Override
    public void onPause() {
        SQwanCore.getInstance().onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SQwanCore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        SQwanCore.getInstance().onRestart();
    }

    @Override
    public void onResume() {
        SQwanCore.getInstance().onResume();
    }

    @Override
    public void onStart() {
        SQwanCore.getInstance().onStart();
    }

    @Override
    public void onStop() {
        SQwanCore.getInstance().onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        SQwanCore.getInstance().onWindowFocusChanged(hasFocus);
    }


    /**
     * An empty or null cp_param is replaced by the current time in milliseconds. The value is
     * written back into the params object, so the caller can see what was sent. The currency
     * argument is a fixed string, and server id and role id are sent as decimal strings.
     */
    public void pay(PlatformSDKPayParams platformSDKPayParams) {
        String cpParam = platformSDKPayParams.cp_param;
        if (cpParam == null || cpParam.length() == 0)
        {
            cpParam = Long.toString((new Date()).getTime());
        }
        platformSDKPayParams.cp_param = cpParam;
        SQwanCore.getInstance().pay(mActivity, platformSDKPayParams.order_no, platformSDKPayParams.subject, "元宝",
                Integer.toString(platformSDKPayParams.sid), platformSDKPayParams.serverName, platformSDKPayParams.cp_param,
                Long.toString(platformSDKPayParams.roleId), platformSDKPayParams.roleName, platformSDKPayParams.roleLevel,
                platformSDKPayParams.money, platformSDKPayParams.radio, new SQResultListener() {
                    @Override
                    public void onFailture(int code, String msg) {
                        onPayFail(code, msg);
                    }

                    public void onSuccess(Bundle bundle) {
                        onPaySuccess();
                    }
                });
    }

    /**
     * Latches on the first successful exit result, so onExit runs at most once even if the dialog
     * reports success again; nothing here resets it.
     */
    private boolean mIsExited = false;
    /**
     * Always returns true right after asking SQwanCore to show its exit dialog. The exit itself
     * happens later, in the success callback, and a failure result does nothing.
     */
    public boolean requestExit() {
        Log.i("xgame-log", "XGameSDK.requestExit!");

        SQwanCore.getInstance().showExitDailog(mActivity,
                new SQResultListener() {
                    @Override
                    public void onFailture(int code, String msg) {

                    }

                    @Override
                    public void onSuccess(Bundle bundle) {
                        if (!mIsExited) {
                            mIsExited = true;
                            Log.i("xgame-log", "SDK exit success");
                            onExit();
                        }
                    }
                });

        return true;
    }

    /**
     * Copies the role report into the string map SQwanCore takes, then picks the call by type: 1
     * creates, 2 submits and 3 upgrades. Any other type builds the map and sends nothing.
     */
    public void roleReport(PlatformSDKRoleReport platformSDKRoleReport) {
        HashMap<String, String> map = new HashMap<>();
        map.put("serverId", Integer.toString(platformSDKRoleReport.zoneId));
        long serverTime = platformSDKRoleReport.srvOpenTime;
        map.put("serverTime", Long.toString(serverTime));
        map.put("serverName", platformSDKRoleReport.zoneName);
        map.put("roleId", Long.toString(platformSDKRoleReport.roleId));
        map.put("roleName", platformSDKRoleReport.roleName);
        map.put("roleLevel", Integer.toString(platformSDKRoleReport.roleLevel));
        map.put("balance", Long.toString(platformSDKRoleReport.balance));
        map.put("partyName", platformSDKRoleReport.partyName);
        map.put("vipLevel", Integer.toString(platformSDKRoleReport.vipLevel));
        map.put("roleCTime", Long.toString(platformSDKRoleReport.roleCreateTime));
        // Types 0 and 1 send "-1"; any other type sends roleUpdateTime. For example, type 3 with
        // roleUpdateTime 500 sends "500".
        map.put("roleLevelMTime", (platformSDKRoleReport.type == 0 || platformSDKRoleReport.type == 1) ?
                "-1" : Long.toString(platformSDKRoleReport.roleUpdateTime));
        switch (platformSDKRoleReport.type){
            case 3:
                SQwanCore.getInstance().upgradeRoleInfo(map);
                break;
            case 1:
                SQwanCore.getInstance().creatRoleInfo(map);
                break;
            case 2:
                SQwanCore.getInstance().submitRoleInfo(map);
            default:
                break;

        }
    }

    @Override
    public void showAgreement() {
        // Before init succeeds, the request is dropped silently; showWebPage uses the same guard.
        if (isInitSuccess()) {
            SQwanCore.getInstance().showUAgreement(mActivity);
        }
    }

    /**
     * Set when the debug overlay is first added, so later calls don't stack more views; it is
     * never cleared here.
     */
    boolean mIsShowFloatView = false;
    @Override
    public void showFloatView(boolean isShow) {
        // The isShow argument is not read. Only when isDebugMode() is nonzero does this add, once,
        // a clickable text view at the activity window's top-left that starts testSwichAccount;
        // otherwise nothing happens.
        if (EvtHelper.isDebugMode() != 0) {
            if (mIsShowFloatView) {
                return;
            }
            mIsShowFloatView = true;

            TextView tv = new TextView(mActivity);
            tv.setText("悬浮球");
            tv.setTextColor(Color.rgb(255, 0, 0));
            tv.setBackgroundColor(Color.BLACK);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    testSwichAccount();
                }
            });
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
            // Not focusable, so the overlay does not take key focus away from the game's window.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.format = PixelFormat.TRANSPARENT;
            layoutParams.gravity = Gravity.START | Gravity.TOP;
            mActivity.getWindowManager().addView(tv, layoutParams);
        }
    }

    @Override
    public void showWebPage(String url) {
        if (isInitSuccess()) {
            SQwanCore.getInstance().showSQWebDialog(url);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        SQwanCore.getInstance().startActivity(intent);
    }

    @Override
    public void startExtension() {
        Log.i("xgame-log", "PlatformSDK.startExtension");
        // A failure is only logged. On success the icon URL is passed to setAgeIconUrl only when
        // it is non-empty, so a null or empty value leaves the current icon alone.
        SQwanCore.getInstance().performFeature(mActivity, "age_appropriate_icon", null, new SQResultListener() {
            @Override
            public void onFailture(int code, String msg) {
                Log.i("xgame-log", "获取适龄提醒icon失败，msg: " + msg);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                String url = bundle.getString("age_appropriate_icon");
                if(!TextUtils.isEmpty(url)){
                    setAgeIconUrl(url);
                }
            }
        });
    }
    /**
     * A player-requested account change reports its result as a login. The gid and pid values from
     * the bundle are only logged; only the token moves on.
     */
    @Override
    public void swichLogin() {
        SQwanCore.getInstance().changeAccount(mActivity, new SQResultListener() {
            @Override
            public void onFailture(int code, String msg) {
                onLoginFail(code, msg);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                Log.i("xgame-log", "主动切换账号成功:\n gid:" + bundle.getString("gid") + "\n pid:" + bundle.getString("pid"));
                PlatformSDKUserInfo platformSDKUserInfo = new PlatformSDKUserInfo();
                platformSDKUserInfo.token = bundle.getString("token");
                onLoginSuccess(platformSDKUserInfo);
            }

        });
    }

    /**
     * Makes the same changeAccount request as swichLogin, but reports the result as switch-account
     * events, matching the listener set in init. The debug overlay's click handler calls it.
     */
    public void testSwichAccount() {
        SQwanCore.getInstance().changeAccount(mActivity, new SQResultListener() {
            @Override
            public void onFailture(int code, String msg) {
                onSwitchAccountFail(code, msg);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                PlatformSDKUserInfo platformSDKUserInfo = new PlatformSDKUserInfo();
                platformSDKUserInfo.token = bundle.getString("token");
                onSwitchAccountSuccess(platformSDKUserInfo);            }

        });

    }
}
