/*
 * Wraps the org.json JSONObject so that lookups of absent keys return defaults instead of
 * throwing: an empty string, an empty object or an empty array.
 */
package cn.com.dorreto.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 非空判断公共类
 */
public class MyJsonObject extends JSONObject {

    public MyJsonObject() {

        super();
    }

    public MyJsonObject(String objectStr) throws JSONException {

        super(objectStr);
    }

    public String getString(String key) throws JSONException {

        String str = "";

        if (has(key)) {
            // Example: for {"min":"6"}, the key min gives "6" and the key max gives "".
            str = super.getString(key) == null ? "" : super.getString(key);
        }

        return str;
    }

    public MyJsonObject getJSONObject(String key) throws JSONException {

        MyJsonObject myJsonObject = null;

        if (has(key)) {
            // Nested objects are rebuilt from their text so the child object also returns these
            // defaults.
            myJsonObject = new MyJsonObject(super.getJSONObject(key).toString());
        }
        else{
            myJsonObject = new MyJsonObject();
        }

        return myJsonObject;
    }
    public JSONArray getJSONArray(String key) throws JSONException {

        JSONArray jsonArray = null;

        if (has(key)) {
            jsonArray = super.getJSONArray(key);
        }
        else{
            jsonArray = new JSONArray();
        }

        return jsonArray;
    }

}
