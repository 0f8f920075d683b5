/*
 * Works out whether the display has a cutout and how large it is, with one probe per vendor
 * scheme: system properties read through SystemUtil, fixed values picked by model string,
 * framework dimension resources, or static methods called by reflection on classes that may be
 * absent. Each size getter returns a two-element array of width then height in pixels and stores
 * it in one static cache shared by every getter, so whichever getter runs first decides what all
 * later size calls return. Two of the boolean checks call a size getter and so can fill that cache
 * too. Failures are logged and become zero sizes or false.
 */
package org.bradalix.lib;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.Log;

import java.lang.reflect.Method;

class NotchUtil {
    /**
     * Shared cache of {width, height}: null until the first size getter runs and never reset
     * afterwards, so the array built by one getter is returned by all the others.
     */
    private static int[] notchSize;

    public static int[] getFreemeNotchSize(Context context) {
        if (notchSize != null) {
            return notchSize;
        }
        // Cached before parsing, so a missing or malformed property still leaves {0, 0} in place.
        notchSize = new int[]{0, 0};
        String str = SystemUtil.getSystemProperty("ro.freeme.lcd.notch_rect");
        String[] split = str.split("-");
        if (split == null)
            return notchSize;

        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        try {
            // A part that fails to parse skips the rest, keeping the values parsed so far and
            // zeros for the others.
            left = split.length > 0 ? Integer.parseInt(split[0]) : 0;
            top = split.length > 1 ? Integer.parseInt(split[1]) : 0;
            right = split.length > 2 ? Integer.parseInt(split[2]) : 0;
            bottom = split.length > 3 ? Integer.parseInt(split[3]) : 0;
        } catch (Exception e) {
            Log.e("xgame-log", e.toString());
        }
        // The property holds "left-top-right-bottom". For example, "100-0-500-80" gives {500 -
        // 100, 80 - 0} = {400, 80}.
        notchSize[0] = right - left;
        notchSize[1] = bottom - top;

        return notchSize;
    }

    public static int[] getLenovoNotchSize(Context context) {
        if (notchSize != null)
            return notchSize;

        notchSize = new int[]{0, 0};

        try {
            String model = Build.MODEL.toLowerCase();
            String display;
            // Model strings are checked before the display property, and the first matching branch
            // sets both dimensions; devices that match nothing keep {0, 0}.
            if (model.contains("xt1941-2")) {
                notchSize[0] = 378;
                notchSize[1] = 62;
            } else if (model.contains("xt1943-1")) {
                notchSize[0] = 558;
                notchSize[1] = 91;
            } else {
                display = SystemUtil.getProperty("ro.product.display").toLowerCase();
                if (display.contains("lenovo z5")) {
                    notchSize[0] = 360;
                    notchSize[1] = 86;
                } else if (display.contains("lenovo z5 s")) {
                    notchSize[0] = 160;
                    notchSize[1] = 86;
                } else if (display.contains("lenovo s5 pro")) {
                    notchSize[0] = 528;
                    notchSize[1] = 86;
                } else if (display.contains("lenovo z6 pro")) {
                    notchSize[0] = 100;
                    notchSize[1] = 86;
                }
            }
        } catch (Exception | Error e) {
            // Exceptions and Errors are both caught here, so a failing property read is logged and
            // the size keeps whatever was already set.
            Log.e("xgame-log", e.toString());
        }

        Log.i("xgame-log", "getNotchHeightAtLenovoOS " + String.valueOf(notchSize[0]) + "," + String.valueOf(notchSize[1]));
        return notchSize;
    }

    public static int[] getResourceNotchSize(Context context) {
        if (notchSize != null) {
            return notchSize;
        }
        notchSize = new int[]{0, 0};

        try {
            // getIdentifier returns 0 when the framework defines no such dimension, so a missing
            // dimension stays 0 while the other can still be read.
            int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
            if (resourceId > 0) {
                notchSize[1] = context.getResources().getDimensionPixelSize(resourceId);
            }
            resourceId = context.getResources().getIdentifier("notch_width", "dimen", "android");
            if (resourceId > 0) {
                notchSize[0] = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Error ignored) {
        }

        return notchSize;
    }

    public static int[] getOppoNotchSize(Context context) {
        if (notchSize != null)
            return notchSize;

        notchSize = new int[]{0, 0};
        String display = "";

        try {
            display = SystemUtil.getSystemProperty("ro.oppo.screen.heteromorphism");
            Log.i("xgame-log", "ro.oppo.screen.heteromorphism : " + display);
            // Parsing works backwards from the last comma. For "100,0:500,80" the text after the
            // last comma gives height 80, the number between the nearest ':' (or comma) before it
            // and that comma gives 500, the number before the first comma gives 100, and the width
            // is 500 - 100 = 400. Without any comma the cache stays {0, 0}.
            int index = display.lastIndexOf(",");
            if (index != -1) {
                final int height = Integer.parseInt(display.substring(index + 1));
                notchSize[1] = height;
                if (index > 0) {
                    int lastIndex = index - 1;
                    int start = display.lastIndexOf(":", lastIndex);
                    if (start == -1) {
                        start = display.lastIndexOf(",", lastIndex);
                    }
                    if (start != -1) {
                        int right = Integer.parseInt(display.substring(start + 1, index));
                        int firstComma = display.indexOf(",");
                        if (firstComma != -1) {
                            int left = Integer.parseInt(display.substring(0, firstComma));
                            notchSize[0] = right - left;
                        }
                    }
                }
                // When no width could be derived, or it came out zero or negative, the width falls
                // back to twice the height, so height 80 gives width 160.
                if (notchSize[0] <= 0) {
                    notchSize[0] = notchSize[1] * 2;
                }
            }

        } catch (Exception | Error e) {
            // A parse error skips the width fallback, so a height parsed before a bad width stays
            // cached with width 0.
            Log.i("xgame-log", "getNotchHeightAtOppo Exception: " + e.getMessage());
        }

        return notchSize;
    }


    public static int[] getDefaultNotchSize(Context context) {
        if (notchSize != null) return notchSize;
        // Fixed size used when no probe applies; it is cached like every other result.
        notchSize = new int[]{100, 53};
        return notchSize;
    }

    public static int[] getHuaweiNotchSize(Context context) {
        if (notchSize != null) return notchSize;
        notchSize = new int[]{0, 0};


        try {
            // The helper class is loaded through the app's class loader and its static
            // getNotchSize is invoked reflectively; where it is absent, the exception is logged
            // and {0, 0} stays cached.
            ClassLoader cl = context.getClassLoader();
            Class clazz = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            if (clazz != null) {
                Method get = clazz.getMethod("getNotchSize");
                // The cache now refers to the array returned by the call, replacing the {0, 0}
                // placeholder.
                notchSize = (int[]) get.invoke(clazz);
            }

        } catch (ClassNotFoundException e) {
            Log.e("xgame-log", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("xgame-log", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("xgame-log", "getNotchSize Exception");
        }

        return notchSize;
    }

    public static boolean matchesScreenHeight(Context context, int curSysScreenHeight) {
        // A missing or non-numeric property becomes 0 through getIntProperty.
        int screenHeight = SystemUtil.getIntProperty("ro.sf.lcd_height");

        // getFreemeNotchSize runs only when the heights match, so the shared cache is filled only
        // in that case.
        return (screenHeight == curSysScreenHeight) && getFreemeNotchSize(context)[0] != 0;
    }

    public static boolean hasHuaweiNotch(Context context) {
        boolean isHuaWeiNotch = false;
        try {
            ClassLoader cl = context.getClassLoader();
            // Same reflective lookup as getHuaweiNotchSize, but calling the static
            // hasNotchInScreen; any failure, including any other Throwable, leaves the result
            // false.
            Class clazz = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            if (clazz != null) {
                Method is = clazz.getMethod("hasNotchInScreen");
                // 这里的isHuaWeiNotch就是判断结果。
                isHuaWeiNotch = (boolean) is.invoke(clazz);
            }
        } catch (ClassNotFoundException e) {
            Log.e("xgame-log", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("xgame-log", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("xgame-log", "hasNotchInScreen Exception");
        } catch (Throwable e) {
        }
        return isHuaWeiNotch;
    }

    public static boolean hasLenovoNotch(Context context, int curSysScreenHeight) {
        // Starts at the caller's height, so a device that matches nothing passes the height test
        // below and only the notch size decides.
        int lenovoHeight = curSysScreenHeight;
        try {
            String model = Build.MODEL.toLowerCase();
            String display;

            if (model.contains("xt1941-2")) {
                lenovoHeight = 1520;
            } else if (model.contains("xt1943-1")) {
                lenovoHeight = 2246;
            } else {
                display = SystemUtil.getProperty("ro.product.display").toLowerCase();
                if (display.contains("lenovo z5")) {
                    lenovoHeight = 2246;
                } else if (display.contains("lenovo z5 s")) {
                    lenovoHeight = 2340;
                } else if (display.contains("lenovo s5 pro")) {
                    lenovoHeight = 2246;
                } else if (display.contains("lenovo z6 pro")) {
                    lenovoHeight = 2340;
                }
            }
        } catch (Exception | Error e) {
            Log.e("xgame-log", e.toString());
        }
        // Allows a 10-pixel tolerance: for model xt1941-2 the reference is 1520, so any current
        // height above 1510 passes. Only then is the notch size fetched, from the shared cache,
        // which another getter may already have filled.
        int minHeight = lenovoHeight - 10;

        boolean ret = (curSysScreenHeight > minHeight) && getLenovoNotchSize(context)[1] != 0;
        Log.i("xgame-log", "hasNotchInScreenAtLenovoOS return " + String.valueOf(ret));
        return ret;
    }

    public static boolean hasMiuiNotch(Context context) {
        try {
            String propValue = SystemUtil.getSystemProperty("ro.miui.notch");
            // An empty value gives false and "1" gives true. Any other number gives false, and a
            // null or non-numeric value ends in the catch and gives false.
            if (propValue.length() != 0) {
                return (Integer.parseInt(propValue) == 1);
            }
        } catch (Exception | Error e) {
            Log.i("xgame-log", "hasNotchInScreenAtMiui Exception: " + e.getMessage());
        }

        return false;
    }

    public static boolean hasOppoNotchFeature(Context context) {
        // Answered from the package manager's system feature list, with no reflection or caching.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean hasVivoNotch(Context context) {
        // Delegates to the reflective feature query below with a fixed flag.
        return isVivoFeatureSupported(0x00000020, context);
    }

    private static boolean isVivoFeatureSupported(int flag, @NonNull Context context) {
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            // Loads the feature class through the app's class loader and calls its static
            // isFeatureSupport(int); a missing class or method, or a failed call, is logged and
            // reports false.
            Class clazz = cl.loadClass("android.util.FtFeature");
            if (clazz != null) {
                Method is = clazz.getMethod("isFeatureSupport", int.class);
                ret = (boolean) is.invoke(clazz, flag);
                Log.i("xgame-log", "isVivoFeatureSupport: " + ret);
            }
        } catch (Exception | Error e) {
            Log.i("xgame-log", "isVivoFeatureSupport Exception: " + e.getMessage());
        }

        return ret;
    }

}
