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

    public MyJsonObject(String ObjectStr) throws JSONException {

        super(ObjectStr);
    }

    public String getString(String key) throws JSONException {

        String str = "";

        if (has(key)) {
            str = super.getString(key) == null ? "" : super.getString(key);
        }

        return str;
    }

    public MyJsonObject getJSONObject(String key) throws JSONException {

        MyJsonObject myJsonObject = null;

        if (has(key)) {
            myJsonObject = new MyJsonObject(super.getJSONObject(key).toString());
        }
        else{
            myJsonObject = new MyJsonObject();
        }

        return myJsonObject;
    }
    public JSONArray getJSONArray(String key) throws JSONException {

        JSONArray jasonArray = null;

        if (has(key)) {
            jasonArray = super.getJSONArray(key);
        }
        else{
            jasonArray = new JSONArray();
        }

        return jasonArray;
    }

}
