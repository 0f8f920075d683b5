/*
 * Lazily created singleton that reports the device vendor or ROM: Huawei, Oppo and Samsung from
 * Build.MANUFACTURER, and MIUI and vivo by whether a system property read through
 * SystemPropertyReader is non-empty.
 */
package ixtaza.geek.com.ixtaza.device;

import android.os.Build;
import android.text.TextUtils;

public class RomChecker {

    private static RomChecker instance;

    /**
     * Created on first call; the second check inside the lock stops two threads from both
     * constructing it.
     */
    public static RomChecker getInstance() {
        if (instance == null) {
            synchronized (RomChecker.class) {
                if (instance == null) {
                    instance = new RomChecker();
                }
            }
        }
        return instance;
    }


    private String getSystemProperty(String propName) {
        return SystemPropertyReader.getInstance().getProperty(propName);
    }
    public final boolean isHuawei() {
        String name = Build.MANUFACTURER;
        // Case-sensitive substring match, unlike the exact case-insensitive checks for Oppo and
        // Samsung.
        if (!TextUtils.isEmpty(name) && name.contains("HUAWEI")) {
            return true;
        }
        return false;
    }

    public final boolean isMiui() {
        String miui = getSystemProperty("ro.miui.ui.version.name");
        return !TextUtils.isEmpty(miui);
    }

    public final boolean isOppo() {
        if ("oppo".equalsIgnoreCase(Build.MANUFACTURER)) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isVivo() {
        String vivo = getSystemProperty("ro.vivo.os.name");
        return !TextUtils.isEmpty(vivo);
    }

    public final boolean isSamsung() {
        if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
            return true;
        } else {
            return false;
        }
    }
}
