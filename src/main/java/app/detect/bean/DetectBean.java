/*
 * Holds the root record of the detect file: the sdk name, its version and the list of recorded
 * items. It is converted to and from JSON with org.json. toJson builds the object and hands each
 * item to DetectItem.toJson. fromJson parses the text and hands each array element to
 * DetectItem.fromJson, so key names here and in DetectItem must stay in step.
 */
package app.detect.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetectBean {
    private String type;//sdk名称
    private String version;//版本
    private List<DetectItem> items;//检测项


    public List<DetectItem> getItems() {
        return items;
    }

    public void setItems(List<DetectItem> items) {
        this.items = items;
    }

    public DetectBean(String type, String version) {
        this.type = type;
        this.version = version;
    }


    public void setType(String type) {
        this.type = type;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return "DetectBean{" +
                "type=" + type +
                ", version='" + version + '\'' +
                ", items=" + items +
                '}';
    }

    /**
     * Returns "" if building the JSON throws. putOpt skips null values, so a null type or version
     * leaves its key out.
     */
    public static String toJson(DetectBean detectBean) {
        String jsonStr = "";
        try {
            JSONObject jsObj = new JSONObject();
            jsObj.putOpt("type", detectBean.type);
            jsObj.putOpt("version", detectBean.version);
            List<DetectItem> detectItems = detectBean.getItems();
            // A null list and an empty list both omit the "items" key, which fromJson then reads
            // back as a null list.
            if (detectItems != null && detectItems.size() > 0) {
                JSONArray pArr = new JSONArray();
                for (DetectItem item : detectItems) {
                    pArr.put(DetectItem.toJson(item));
                }
                jsObj.putOpt("items", pArr);
            }
            jsonStr = jsObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    public static DetectBean fromJson(String jsonStr) {
        DetectBean detectBean = null;
        try {
            // The bean exists before parsing starts, so text that fails to parse yields a bean
            // with null fields rather than null.
            detectBean = new DetectBean();
            JSONObject jsonObject = new JSONObject(jsonStr);
            // optString gives "" for a missing key.
            detectBean.setType(jsonObject.optString("type"));
            detectBean.setVersion(jsonObject.optString("version"));


            JSONArray jsonArray = jsonObject.optJSONArray("items");
            if (null != jsonArray && jsonArray.length() > 0) {
                List<DetectItem> items = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optString on an object element returns that element's JSON text, which
                    // DetectItem.fromJson parses again.
                    items.add(DetectItem.fromJson(jsonArray.optString(i)));
                }
                detectBean.setItems(items);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detectBean;
    }

    public DetectBean() {
    }
}
