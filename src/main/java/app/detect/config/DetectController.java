/*
 * Process-wide singleton that owns the detect file. init applies the config and rewrites the file
 * with an empty root record. addItem then loads the whole record, appends one item and saves it
 * back. Both methods are synchronized on the single instance, so calls from different threads run
 * one at a time.
 */
package app.detect.config;

import app.detect.bean.DetectBean;
import app.detect.bean.DetectItem;
import app.detect.util.DetectLog;
import app.detect.util.DetectStorage;
import app.detect.util.FileUtils;
import app.detect.util.TextFiles;

import java.util.ArrayList;
import java.util.List;

public class DetectController {
    private DetectController() {
    }

    private static DetectController instance;

    /**
     * Double-checked lazy creation: the class lock is taken only while instance is still null.
     */
    public static DetectController getInstance() {
        if (instance == null) {
            synchronized (DetectController.class) {
                if (instance == null) {
                    instance = new DetectController();
                }
            }
        }
        return instance;
    }

    private boolean initialized;

    /**
     * 是否可以执行检测
     */
    private boolean canDetect() {
        // Items are recorded only after a successful init, with debug on, and while the file still
        // exists. Deleting the file or clearing GlobalConfig.debug stops recording.
        return initialized && GlobalConfig.debug && FileUtils.exists(DetectStorage.getDetectFilePath());
    }

    /**
     * 初始化
     */
    public synchronized void init(DetectConfig detectConfig) {
        if (initialized) {
            DetectLog.log("已经初始化过，不需要再次初始化");
            return;
        }
        // apply must run first, because the file path used below is built from the GlobalConfig
        // values it sets.
        detectConfig.apply();
        boolean hasDetectFile = DetectStorage.hasDetectFile();
        // The file is overwritten with just type and version, so items from an earlier run are
        // discarded.
        String json = DetectBean.toJson(new DetectBean(GlobalConfig.sdkName, GlobalConfig.version));
        TextFiles.writeText(DetectStorage.getDetectFilePath(), json);
        // A repeat init is refused only after a success. When file creation fails, initialized
        // stays false and init can be called again.
        if (hasDetectFile) {
            initialized = true;
        } else {
            DetectLog.log("文件创建失败，初始化失败");
        }
    }

    /**
     * 添加item信息
     */
    public synchronized void addItem(DetectItem detectItem) {
        if (!canDetect()) {
            DetectLog.log("未初始化，请先调用init方法");
            return;
        }

        // Null here means the file is missing, unreadable or empty.
        DetectBean detectBean = DetectStorage.loadBean();

        if (detectBean == null) {
            DetectLog.log("写入检测日志信息失败");
            return;
        }

        List<DetectItem> detectItems = detectBean.getItems();
        if (detectItems == null) {
            detectItems = new ArrayList<>();
        }
        // Each item rewrites the whole file: load, add, save. The lock keeps two threads from
        // loading the same contents and each saving only its own item.
        detectItems.add(detectItem);
        detectBean.setItems(detectItems);
        // 保存添加的item
        if (DetectStorage.saveBean(detectBean)) {
            DetectLog.log("写入检测日志信息成功");
        }
    }


}
