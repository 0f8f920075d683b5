/*
 * Static entry point. init applies a configuration through the shared controller, and addItem
 * wraps a method id and its parameters into one item that the controller appends to the detect
 * file.
 */
package app.detect;

import app.detect.bean.DetectItem;
import app.detect.bean.DetectParams;
import app.detect.config.DetectConfig;
import app.detect.config.DetectController;
import app.detect.util.DetectLog;

import java.util.List;

public class DetectSdk {

    /**
     * 初始化检测
     */
    public static void init(DetectConfig config) {
        DetectController.getInstance().init(config);
    }

    /**
     * 记录一次方法检测
     *
     * @param methodId     方法id
     * @param detectParams 检测的请求参数列表
     */
    public static void addItem(int methodId, List<DetectParams> detectParams) {
        // Null or empty parameter lists are logged and dropped, so every item that reaches the
        // controller has at least one parameter.
        if (detectParams == null || detectParams.isEmpty()) {
            DetectLog.log("无效的方法检测");
            return;
        }
        DetectItem item = new DetectItem(methodId, detectParams);
        DetectController.getInstance().addItem(item);
    }
}
