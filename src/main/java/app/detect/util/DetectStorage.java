/*
 * Builds the detect file path from GlobalConfig and moves the root DetectBean in and out of that
 * file. It parses with DetectBean.fromJson and writes with DetectBean.toJson, using TextFiles for
 * the file I/O.
 */
package app.detect.util;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import app.detect.bean.DetectBean;
import app.detect.config.GlobalConfig;

public class DetectStorage {
    /**
     * 检测json存储的文件是否存在
     *
     * @return true：存在；false：不存在
     */
    public static boolean hasDetectFile() {
        // Returns whatever FileUtils.createFile reports for the detect path. init relies on this
        // result to decide whether it succeeded.
        return FileUtils.createFile(getDetectFilePath());
    }

    /**
     * 获取检测的存储json的文件路径
     */
    public static String getDetectFilePath() {
        // Plain concatenation, so GlobalConfig.path must end with a separator, as DetectConfig's
        // default does.
        return GlobalConfig.path + GlobalConfig.sdkName + "_" + GlobalConfig.version + ".json";
    }

    public static boolean isTestMode() {
        // Test mode depends only on whether the marker named here exists under the external
        // storage root.
        return FileUtils.exists(Environment.getExternalStorageDirectory() + File.separator + "example-test");
    }

    /**
     * 读取json文件内容
     */
    public static String readDetectJson() {
        return TextFiles.readText(getDetectFilePath());
    }

    /**
     * 加载bean
     */
    public static DetectBean loadBean() {
        String json = DetectStorage.readDetectJson();
        // A missing, unreadable or empty file gives null instead of a parse attempt.
        if (TextUtils.isEmpty(json)) return null;
        return DetectBean.fromJson(json);
    }

    /**
     * 保存bean
     */
    public static boolean saveBean(DetectBean bean) {
        // Saving is refused when the file is absent, which leaves creating it to init.
        if (FileUtils.exists(getDetectFilePath())) {
            if (bean == null) {
                DetectLog.log("detectBean==null !!!");
                return false;
            }
            return TextFiles.writeText(getDetectFilePath(), DetectBean.toJson(bean));
        } else {
            DetectLog.log("文件不存在，请先调用init方法");
            return false;
        }
    }


}
