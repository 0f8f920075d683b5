/*
 * Reads Android system properties, first through reflection on the hidden SystemProperties.get
 * and, if that fails, by running getprop in a shell process. On top of this it sorts the running
 * system into an integer type by probing a fixed sequence of properties and Build fields. The
 * result is cached for later calls, and the last probed property value is kept for getRomProperty.
 * Integer properties are parsed with a 0 default.
 */
package org.bradalix.lib;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;

public class SystemUtil {
    /**
     * Null until getRomType runs detection; afterwards it may be empty when none of the probed
     * properties was set.
     */
    private static String romProperty;
    /**
     * -1 means not yet detected; any other value is a cached result, including 0 after a failure.
     */
    private static int romType = -1;
    
    public static String getProperty(String propName) {
        return getSystemProperty(propName);
    }
    
    public static String getRomProperty() {
        return romProperty;
    }

    public static int getRomType() {
        if (romType != -1) return romType;
        try {
            Log.i("xgame-log", "Build.MODEL=" + Build.MODEL);
            Log.i("xgame-log", "Build.BRAND=" + Build.BRAND);

            // romProperty keeps the last property value that was read
            String rom = romProperty = getProperty("ro.miui.ui.version.name");
            if (!TextUtils.isEmpty(rom)) {
                romType = 2;
            } else {
                rom = romProperty = getProperty("ro.build.version.emui");
                if (!TextUtils.isEmpty(rom)) {
                    romType = 1;
                } else {
                    rom = romProperty = getProperty("ro.build.version.opporom");
                    if (!TextUtils.isEmpty(rom)) {
                        romType = 3;
                    } else {
                        rom = romProperty = getProperty("ro.vivo.os.version");
                        if (!TextUtils.isEmpty(rom)) {
                            romType = 5;
                        } else {
                            rom = romProperty = getProperty("ro.smartisan.version");
                            if (!TextUtils.isEmpty(rom)) {
                                romType = 4;
                            } else {
                                rom = romProperty = getProperty("ro.build.freeme.version");
                                if (!TextUtils.isEmpty(rom)) {
                                    romType = 8;
                                } else if (Build.DISPLAY.toUpperCase().contains("FLYME")) {
                                    romType = 7;
                                } else if (getProperty("ro.product.manufacturer").equalsIgnoreCase("LENOVO") || getProperty("ro.product.manufacturer").equalsIgnoreCase("MOTOROLA") ||
                                        Build.MODEL.toUpperCase().contains("LENOVO ") || Build.MODEL.toUpperCase().contains("MOTO ") || Build.BRAND.toUpperCase().contains("MOTOROLA")) {
                                    romType = 9;
                                } else {
                                    romType = 0;
                                }
                            }
                        }
                    }
                }

            }
        } catch (Exception | Error e) {
            Log.e("xgame-log", e.toString());
            // A failure is cached as 0 too, so detection is not retried.
            romType = 0;
        }
        Log.i("xgame-log", "---->SystemUtil.s_curSys = " + String.valueOf(romType));
        return romType;
    }

    public static String getSystemProperty(String propName) {
        try {
            // SystemProperties.get(String) is static, hence the null receiver; a null result
            // becomes an empty string, so this path never returns null.
            String line = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class)
                    .invoke(null, propName);
            return (line == null) ? "" : line;
        } catch (ClassNotFoundException ex) {
            Log.e("xgame-log", "get error() ", ex);
        } catch (NoSuchMethodException e) {
            Log.e("xgame-log", "get error() ", e);
        } catch (IllegalAccessException e) {
            Log.e("xgame-log", "get error() ", e);
        } catch (IllegalArgumentException e) {
            Log.e("xgame-log", "get error() ", e);
        } catch (InvocationTargetException e) {
            Log.e("xgame-log", "get error() ", e);
        }

        // fall back to the getprop shell command when reflection fails
        return getPropertyByShell(propName);
    }
    
    /**
     * Returns the first output line of "getprop <name>", or null when the process prints nothing
     * or reading fails, so getSystemProperty can hand null to its callers through this path.
     */
    private static String getPropertyByShell(String propName) {
        String line = null;
        BufferedReader input = null;

        try {
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
            int bufferSize = 1024;
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), bufferSize);
            // Only the first line is read, so a value spanning several lines is cut at the first
            // line break.
            line = input.readLine();
            input.close();
            // Ends the child and closes its other streams, so no process is left per lookup.
            p.destroy();
        } catch (IOException ex) {
            Log.e("xgame-log", "Unable to read prop " + propName, ex);
            line = null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }
    
    /**
     * Any failure, including an empty, null or non-numeric value, is logged and returns 0, which
     * cannot be told apart from a real 0.
     */
    public static int getIntProperty(String prop) {
        try {
            String s = SystemUtil.getSystemProperty(prop);
            return Integer.parseInt(s);
        } catch (Exception e) {
            Log.e("xgame-log", e.toString());
            return 0;
        }
    }
}
