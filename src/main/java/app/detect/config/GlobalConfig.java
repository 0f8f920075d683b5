/*
 * Static settings shared by storage and controller. They stay null and false until
 * DetectConfig.apply assigns them.
 */
package app.detect.config;

public class GlobalConfig {
    /**
     * sdk名称
     */
    public static String sdkName;
    /**
     * sdk版本
     */
    public static String version;
    /**
     * 是否开启调试模式
     */
    public static boolean debug;// 检测模式
    /**
     * 检测文件的存储路径
     */
    public static String path;
}
