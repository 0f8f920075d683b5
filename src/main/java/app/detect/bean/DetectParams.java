/*
 * Represents one name/value request parameter, stored in JSON under "paramName" and "paramValue"
 * rather than under the field names.
 */
package app.detect.bean;

import org.json.JSONObject;

/**
 * 方法的请求参数
 */
public class DetectParams {
    private String name;// 请求参数
    private String value;// 请求值

    public DetectParams(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * putOpt drops null values, so a null name or value is written without its key. The method
     * returns null only if building the object throws.
     */
    public static JSONObject toJson(DetectParams detectParam) {
        try {
            JSONObject jsObj = new JSONObject();
            jsObj.putOpt("paramName", detectParam.getName());
            jsObj.putOpt("paramValue", detectParam.getValue());
            return jsObj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static DetectParams fromJson(String jsonStr) {
        DetectParams detectParams = null;
        try {
            JSONObject jsObj = new JSONObject(jsonStr);
            // optString returns "" for a missing key, so a null that toJson left out reads back as
            // "".
            String paramName = jsObj.optString("paramName");// 请求参数
            String paramValue = jsObj.optString("paramValue");// 请求值
            detectParams = new DetectParams(paramName, paramValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null is returned when jsonStr does not parse as a JSON object.
        return detectParams;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "DetectParams{" +
                "paramName='" + name + '\'' +
                ", paramValue='" + value + '\'' +
                '}';
    }
}
