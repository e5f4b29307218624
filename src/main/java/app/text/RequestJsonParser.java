/*
 * Static getters that each parse the whole JSON string again and return one top-level value as
 * text. Malformed JSON is logged, and the method returns its starting default: empty text for most
 * getters, "0" for getIsGuarantor and getIsLocked.
 */
package app.text;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestJsonParser {


    public static String getDesc(String jsonData) {
        String desc = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            desc = jsonObject.optString("desc");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return desc;
    }

    /**
     * getJSONObject throws when "mandatory" is absent or not an object. That throw is caught, so
     * the result is then empty, and a missing attachment key inside the object also gives empty
     * text.
     */
    public static String getAttachment(String jsonData) {
        String desc = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            desc = jsonObject.getJSONObject("mandatory").optString("attachment");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return desc;
    }


    public static String getReferences(String jsonData) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            result = jsonObject.optString("references");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getNote(String jsonData) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            result = jsonObject.optString("note");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * For an object value, optString returns its JSON text, for example {"attachment":"1"}. The
     * fromJson parsers expect the enclosing object instead.
     */
    public static String getMandatory(String jsonData) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            result = jsonObject.optString("mandatory");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * A missing IsGuarantor key gives "" from optString, not "0"; the "0" default is returned only
     * for malformed JSON.
     */
    public static String getIsGuarantor(String jsonData) {
        String result = "0";
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            result = jsonObject.optString("IsGuarantor");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Same rule as getIsGuarantor: a missing IsLocked key yields empty text, while malformed JSON
     * yields "0".
     */
    public static String getIsLocked(String jsonData) {
        String result = "0";
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            result = jsonObject.optString("IsLocked");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getSystemCode(String jsonData) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            result = jsonObject.optString("SystemCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

}
