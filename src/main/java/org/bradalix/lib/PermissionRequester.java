/*
 * Runs one runtime-permission request over a fixed table of six permissions, where each
 * permission's table index is its bit in the int masks. startRequest sorts the selected
 * permissions into granted, to-request and settings sets, then asks the system for the to-request
 * set. onRequestPermissionsResult clears bits as answers arrive. Once nothing is pending,
 * onRequestComplete either finishes or has the activity show a settings dialog, and
 * checkPermissionsAndFinish re-reads grants when the user comes back. The activity must implement
 * PermissionCallback and forward its permission results here; finishRequest calls back at most
 * once per instance.
 */
package org.bradalix.lib;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.jyonlinewsttxxb.ggws.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {
    /**
     * 请求权限的Activity需要实现的回调
     */
    public interface PermissionCallback {
        /**
         * 请求权限完成，回调判断是否需要继续操作
         *
         * @param requestCode          请求码
         * @param grantedPermissionsMask 已通过的权限掩码（位运算）
         * @param isRequestDone        权限请求流程是否已走完
         * @param isBack               用户是否点击的设置后返回
         */
        void onPermissionsFinished(int requestCode, int grantedPermissionsMask, boolean isRequestDone, boolean isBack);

        /**
         * 当用户禁用权限时，显示设置窗口，需要跳转到权限设置
         *
         * @param msg         提示消息
         * @param requestCode 发起权限请求的请求码
         */
        void showSettingsDialog(String msg, int requestCode);
    }

    /**
     * Index i is bit 1<<i in every mask here; for example, CAMERA at index 4 is 0x10. Reordering
     * this table changes what callers' masks mean.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.SEND_SMS
    };

    /**
     * Parallel to PERMISSIONS, so both storage permissions map to one name, which
     * onRequestComplete lists only once.
     */
    private static int[] PERMISSION_NAME_IDS = {
            R.string.PermissionName_IMEI,
            R.string.PermissionName_Storage,
            R.string.PermissionName_Storage,
            R.string.PermissionName_Audio,
            R.string.PermissionName_CAMERA,
            R.string.PermissionName_SMS,
    };

    private Activity mActivity;
    private String mTipsMessage;
    // 权限请求码，使用请求码低位自定意义使用
    private int mRequestCode;
    // 权限请求掩码
    private int mPermissionMask;
    // 忽略的权限掩码，仍针对上述mPermissionMask中的权限掩码，以便求交集。
    private int mIgnoreMask;
    // 跳转设置权限的掩码
    private int mSettingsMaskFilter;

    private int mPermissionReqMask = 0; // 系统权限请求掩码
    private int mOpenSettingsMask = 0;    // 跳转设置权限的掩码
    /**
     * Set for each permission asked of the system and cleared when its grant arrives, so the bits
     * left at the end of the round are the refusals.
     */
    private int mDeniedMask = 0;
    /**
     * Known granted bits, passed to the callback as grantedPermissionsMask.
     */
    private int mGrantedMask = 0;
    /**
     * Latch that lets onRequestComplete run only once.
     */
    private boolean mIsReqComplete = false;
    /**
     * Reported to the callback as isRequestDone; it becomes true only when no system request is
     * pending.
     */
    private boolean mIsRequestDone = false;
    private boolean mIsCallbackSent = false;
    public boolean mIsEnabled = true;

    /**
     * 请求权限
     */
    public PermissionRequester(Activity activity,
                               int requestCode,
                               int permissionMask,
                               int settingsMaskFilter,
                               int ignoreMask,
                               String tipsMessage,
                               boolean enabled) {
        mActivity = activity;
        mRequestCode = requestCode;
        mPermissionMask = permissionMask;
        mSettingsMaskFilter = settingsMaskFilter;
        mIgnoreMask = ignoreMask;
        mIsEnabled = enabled;

        // A null or empty tip falls back to ReqPermissionsTipsBegin, which opens the settings
        // dialog message.
        if (tipsMessage == null || tipsMessage.length() == 0) {
            mTipsMessage = mActivity.getResources().getString(R.string.ReqPermissionsTipsBegin);
        } else {
            mTipsMessage = tipsMessage;
        }
    }

    /**
     * 引入Android的requestCode的高16位
     */
    public int getMaskedRequestCode() {
        // Puts 0x7FFF above bit 16 and ORs in the code; for example, code 5 gives 0x7FFF0005.
        // onRequestPermissionsResult accepts only results carrying exactly this value, so
        // mRequestCode has to fit in the low 16 bits.
        return 0x7FFF << 16 | mRequestCode;
    }

    /**
     * 获取请求码
     */
    public final int getRequestCode() {
        return mRequestCode;
    }

    /**
     * 获取权限掩码
     */
    public static int checkPermissions(Activity activity, int requestCode) {
        // Builds a mask with bit i set for each granted table entry. Any exception from a check
        // makes the whole result 0, including bits already found.
        int mask = 0;
        int verifyResult = 0;
        int length = PERMISSIONS.length;
        for (int i = 0; i < length; ++i) {
            try {
                verifyResult = ContextCompat.checkSelfPermission(activity, PERMISSIONS[i]);
            } catch (Exception e) {
                Log.e("xgame-log", e.toString());
                return 0;
            }

            if (verifyResult == PackageManager.PERMISSION_GRANTED) {
                mask |= (1 << i);
            }
        }
        return mask;
    }

    private String getPermissionName(int permissionIndex) {
        // permissionIndex must be a valid index into the name table.
        int nameID = PERMISSION_NAME_IDS[permissionIndex];
        return mActivity.getResources().getString(nameID);
    }

    private int getPermissionBit(String permissionName) {
        // Returns 0 when no table entry matches, so the ignore-mask test in startRequest fails for
        // that permission.
        int length = PERMISSIONS.length;
        for (int i = 0; i < length; ++i) {
            if (PERMISSIONS[i] == permissionName) {
                return 1 << i;
            }
        }
        return 0;
    }

    // 用户点击从设置界面返回，检查权限，发现还有权限未设置为允许
    public void checkPermissionsAndFinish(boolean isBack) {
        // Re-reads every table permission and ORs in the granted ones, so a grant made in settings
        // reaches the callback; bits already in mGrantedMask are never cleared.
        mGrantedMask |= checkPermissions(mActivity, mPermissionReqMask | mOpenSettingsMask);
        finishRequest(isBack);
    }

    private void finishRequest(boolean isBack) {
        // Whichever of startRequest, onRequestComplete or checkPermissionsAndFinish gets here
        // first sends the callback, and later calls return. The cast requires the activity to
        // implement PermissionCallback.
        if (mIsCallbackSent) {
            return;
        }
        mIsCallbackSent = true;
        Log.i("xgame-log", "---->请求权限完成！");
        ((PermissionCallback) mActivity).onPermissionsFinished(mRequestCode, mGrantedMask, mIsRequestDone, isBack);
    }

    private void onRequestComplete() {
        Log.i("xgame-log", "onReqComplete");
        if (mIsReqComplete) {
            return;
        }
        mIsReqComplete = true;

        // 没有需要跳转设置的权限时，直接结束
        if (mOpenSettingsMask == 0) {
            finishRequest(false);
        } else {
            String strMessage = mTipsMessage;
            List<String> shownPerms = new ArrayList<String>();

            // 列出需要跳转设置或仍在请求中的权限名称，去重
            int mask = mOpenSettingsMask | mPermissionReqMask;
            // The case-insensitive check keeps shared names once; for example, mask 0x06 (both
            // storage bits) adds the storage name a single time.
            for (int i = 0; i < PERMISSIONS.length; ++i) {
                if ((mask & (1 << i)) != 0) {
                    String name = getPermissionName(i);
                    boolean flag = false;
                    for (int j = 0; j < shownPerms.size(); j++) {
                        if (shownPerms.get(j).compareToIgnoreCase(name) == 0) {
                            flag = true;
                            break;
                        }
                    }
                    if (flag == false) {
                        shownPerms.add(name);
                        strMessage += (name + "\n");
                    }
                }
            }
            // The message is the tips text, then one name per line, then the ReqPermissionsTipsEnd
            // text.
            strMessage += mActivity.getResources().getString(R.string.ReqPermissionsTipsEnd);

            // Nothing here finishes the request, so the activity must call
            // checkPermissionsAndFinish after its dialog to get onPermissionsFinished.
            Log.i("xgame-log", "openPermissionSettingsDialog");
            ((PermissionCallback) mActivity).showSettingsDialog(strMessage, mRequestCode);
        }
    }

    /**
     * 权限请求后的回调函数，必须通过Activity或其他方式调用，否则无法继续下一步的操作。
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Results with any other request code are ignored, so the activity can forward every
        // result here.
        if (requestCode == getMaskedRequestCode()) {
            int length = grantResults.length;
            for (int i = 0; i < length; ++i) {
                Log.i("xgame-log", "onRequestPermissionsResult [" + i + "] requestCode=" + requestCode
                        + " permissions=" + permissions[i] + " grantResults=" + grantResults[i]);

                // Names are matched case-insensitively; a name outside the table leaves index -1
                // and is skipped.
                int index = -1;
                for (int j = 0; j < PERMISSIONS.length; ++j) {
                    if (PERMISSIONS[j].compareToIgnoreCase(permissions[i]) == 0) {
                        index = j;
                        break;
                    }
                }

                if (index != -1) {
                    // Every answered permission leaves the pending set whatever the answer. Only a
                    // grant also clears its denied bit, so a refusal stays in mDeniedMask.
                    mPermissionReqMask &= (~(1 << index));
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) { // 授权成功
                        mGrantedMask |= (1 << index);
                        mDeniedMask &= (~(1 << index));
                    }
                }
            }

            // Once nothing is pending, each still-denied permission becomes a settings candidate,
            // limited by mSettingsMaskFilter; for example, denied 0x18 with filter 0x10 leaves
            // 0x10.
            if (mPermissionReqMask == 0) {
                mOpenSettingsMask = mDeniedMask;
                mOpenSettingsMask &= mSettingsMaskFilter;
                mIsRequestDone = true;
                onRequestComplete();
            }
        }
    }

    /**
     * 发起权限请求
     */
    public final void startRequest() {
        // Counts only the selected bits that fall inside the table; bits 6 and above in
        // mPermissionMask are ignored.
        int count = 0;
        for (int index = 0; index < PERMISSIONS.length; index++) {
            int permissionFlag = 1 << index;
            if ((mPermissionMask & permissionFlag) != 0) {
                count++;
            }
        }

        // permArr holds the selected names in table order and permBits their table indexes, so
        // states[i] maps back to bit 1<<permBits[i].
        String[] permArr = new String[count];
        int[] permBits = new int[count];
        int index = 0;
        for (int i = 0; i < PERMISSIONS.length; i++) {
            int flag = 1 << i;
            if ((mPermissionMask & flag) != 0) {
                permArr[index] = PERMISSIONS[i];
                permBits[index] = i;
                index++;
            }
        }

        int[] states = getPermissionStates(permArr);

        // The masks are reset before classifying, so earlier results do not carry into this round.
        mPermissionReqMask = 0;
        mGrantedMask = 0;
        mOpenSettingsMask = 0;
        mDeniedMask = 0;

        int reqCount = 0;
        for (int i = 0; i < states.length; ++i) {
            // 禁用的权限，或被拒绝到设置中开启且在忽略掩码中的权限，需要跳转设置
            if (states[i] == 3 && (getPermissionBit(permArr[i]) & mIgnoreMask) != 0 || states[i] == 0) {
                mOpenSettingsMask |= (1 << permBits[i]);
            } else if (states[i] == 2) {
                // A not-yet-granted permission is requested from the system and counted as denied
                // until its grant arrives.
                reqCount++;
                mDeniedMask |= (1 << permBits[i]);
                mPermissionReqMask |= (1 << permBits[i]);
            } else if (states[i] == 1) {
                // Already granted, so it is neither requested nor sent to settings.
                mGrantedMask |= (1 << permBits[i]);
            }
        }

        // Settings candidates outside the filter are dropped and count as neither granted nor
        // pending; for example, state 0 on bit 0x01 with filter 0 simply vanishes.
        mOpenSettingsMask &= mSettingsMaskFilter;

        Log.i("xgame-log", "startReq mPermissionReqMask=" + mPermissionReqMask + " mOpenSettingsPermissionMask=" + mOpenSettingsMask);
        // With nothing to ask and nothing for settings, the request finishes at once with
        // isRequestDone true.
        if (mPermissionReqMask == 0 && mOpenSettingsMask == 0) {
            mIsRequestDone = true;
            finishRequest(false);
        } else {
            if (mPermissionReqMask != 0) {
                // reqCount equals the number of bits in mPermissionReqMask, because each state-2
                // entry set one distinct bit.
                String[] permissionsReq = new String[reqCount];
                index = 0;
                for (int i = 0; i < PERMISSIONS.length; ++i) {
                    int flag = 1 << i;
                    if ((mPermissionReqMask & flag) != 0) {
                        permissionsReq[index] = PERMISSIONS[i];
                        index++;
                    }
                }
                try {
                    // The answers come back through onRequestPermissionsResult with the masked
                    // code; if this call throws, the failure is only logged and the bits stay
                    // pending.
                    ActivityCompat.requestPermissions(mActivity, permissionsReq, getMaskedRequestCode());
                } catch (Exception e) {
                    Log.e("xgame-log", e.toString());
                }
            } else if (mOpenSettingsMask != 0) {
                // Only settings work remains, so the flow goes straight to the dialog step.
                mIsRequestDone = true;
                onRequestComplete();
            }
        }

    }

    // 获取权限状态集合
    // 返回：0：禁用，1：已授权，2：被拒绝过，3：被拒绝到设置中开启
    protected int[] getPermissionStates(String[] permissions) {
        int permCount = permissions.length;
        int[] states = new int[permCount];
        Log.i("xgame-log", "Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
        int i;
        // android低于6.0的权限状态判断
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 grants are fixed at install, so anything not granted is reported as 0
            // and is routed to settings.
            for (i = 0; i < permCount; ++i) {
                states[i] = (ContextCompat.checkSelfPermission(mActivity, permissions[i]) == PackageManager.PERMISSION_GRANTED)
                        ? 1 : 0;
            }
        } else {
            try {
                // android6.0及以上权限判断
                for (i = 0; i < permCount; ++i) {
                    if (ContextCompat.checkSelfPermission(mActivity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        // shouldShowReq is only logged; every non-granted permission becomes state
                        // 2 regardless of its value.
                        boolean shouldShowReq = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[i]);
                        Log.i("xgame-log", "verifyStoragePermissions " + permissions[i] + " shouldShowReq=" + shouldShowReq);
                        states[i] = 2;
                    } else {
                        states[i] = 1;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // 异常的权限全部设置为禁用
                for (i = 0; i < permCount; ++i) {
                    states[i] = 0;
                }
            }
        }

        return states;
    }
}
