/*
 * Thin wrapper over Android info-level logging. The public enabled flag silences both methods, and
 * tag is the default tag that log uses.
 */
package app.detect.util;

import android.util.Log;

/**
 * 检测日志
 */
public class DetectLog {
    //是否显示日志
    public static boolean enabled = true;
    //默认的日志标签
    public static String tag = "detect_log";

    //按照默认的设置进行打印
    public static void log(String content) {
        if (enabled) {
            Log.i(tag, content);
        }
    }

    //按照指定的日志标签进行打印
    public static void logWithTag(String tagStr, String content) {
        if (enabled) {
            Log.i(tagStr, content);
        }
    }
}
