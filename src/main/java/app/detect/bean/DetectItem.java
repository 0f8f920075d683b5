/*
 * Represents one recorded method call: an integer id plus its parameter list, stored as {"id":...,
 * "params":[...]}. Each parameter is converted by DetectParams in both directions.
 */
package app.detect.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetectItem {
    private int id;//检测方法id
    private List<DetectParams> params;//检测的请求参数

    public DetectItem(int id, List<DetectParams> params) {
        this.id = id;
        this.params = params;
    }

    /**
     * Returns null if building the object throws, and the caller puts that result straight into
     * its array.
     */
    public static JSONObject toJson(DetectItem detectItem) {
        try {
            JSONObject jsObj = new JSONObject();
            jsObj.putOpt("id", detectItem.getId());
            List<DetectParams> params = detectItem.getParams();
            // The "params" key is left out when the list is null or empty.
            if (params != null && params.size() > 0) {
                JSONArray pArr = new JSONArray();
                for (DetectParams detectParam : params) {
                    pArr.put(DetectParams.toJson(detectParam));
                }
                jsObj.putOpt("params", pArr);
            }
            return jsObj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static DetectItem fromJson(String jsonStr) {
        DetectItem detectItem = null;
        try {
            JSONObject jsObj = new JSONObject(jsonStr);
            // optInt yields 0 when "id" is missing or not numeric.
            int id = jsObj.optInt("id");
            JSONArray pArr = jsObj.optJSONArray("params");
            List<DetectParams> params = new ArrayList<>();
            for (int i = 0; i < pArr.length(); i++) {
                params.add(DetectParams.fromJson(pArr.optString(i)));
            }
            // Any exception during parsing is printed, and null is returned instead of an item.
            detectItem = new DetectItem(id, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detectItem;
    }

    public int getId() {
        return id;
    }

    public List<DetectParams> getParams() {
        return params;
    }
}
