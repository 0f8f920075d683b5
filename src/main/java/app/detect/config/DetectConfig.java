/*
 * Builder-style settings for the sdk name, version and debug flag, plus a storage path that has no
 * setter. apply copies all four into the static GlobalConfig fields, from which DetectStorage
 * builds the detect file path. With the defaults and a "/" separator, that path is
 * "/sdcard/detect/examplesdk_3.7.1.json".
 */
package app.detect.config;

import app.detect.util.DetectStorage;

import java.io.File;

public class DetectConfig {
    /**
     *  sdk的名称
     */
    private String sdkName = "examplesdk";
    /**
     * sdk的版本
     */
    private String version = "3.7.1";
    /**
     * 是否调试模式
     */
    private boolean debug = DetectStorage.isTestMode();
    /**
     * 文件存储的路径
     */
    private String path = "/sdcard" + File.separator + "detect" + File.separator;

    public void apply(){
        GlobalConfig.sdkName = sdkName;
        GlobalConfig.version = version;
        GlobalConfig.debug = debug;
        GlobalConfig.path = path;
    }

    public DetectConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public DetectConfig setSdkName(String sdkName) {
        this.sdkName = sdkName;
        return this;
    }

    public DetectConfig setVersion(String version) {
        this.version = version;
        return this;
    }

}
