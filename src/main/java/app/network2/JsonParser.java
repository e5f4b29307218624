/*
 * Converts JSON objects from the server into flat lists of bean items. The three Gson-based
 * methods turn each top-level key into a ComplexJSONItem and split nested objects into text, code
 * and value parts, using parseArray and parseObject as probes to decide whether a value is kept as
 * raw JSON. The org.json methods produce JSONItem lists, several of them ordered by reading keys
 * as integers. fetchJson posts a request through HttpPostUtil and parses the reply. The only
 * shared state is the systemCodeFound flag, which parseMixedItems sets and which carries over to
 * later calls on the same instance.
 */
package app.network2;

import android.content.Context;

import app.text.RequestJsonParser;

import com.google.gson.JsonObject;
import com.fenrevan.android.mename.bean.ComplexJSONItem;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.SubJSONItem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.AppUtils;
import app.util2.HttpPostUtil;
import app.util2.Logger;

public class JsonParser {
    // Set once any entry contains "SystemCode"; never reset afterwards.
    public boolean systemCodeFound = false;

    public JsonParser() {
    }


    /**
     * Keys are first collected into a list and then each is looked up again, so the result keeps
     * the order of the object's entries. A nested object yields a SubJSONItem that defaults absent
     * fields to text "", code "-1" and value "". Any other value (string, number, array, null) is
     * stored on the item itself after AppUtils.removeQuotes. If one entry throws, the exception is
     * printed and the item is still added with whatever was set, at least its key.
     */
    public ArrayList parseComplexItems(JsonObject json) {
        ArrayList arrayList = new ArrayList();
        ArrayList<JSONItem> list = new ArrayList();
        Iterator iterator = json.entrySet().iterator();

        while (iterator.hasNext()) {
            String key = (String) ((Map.Entry) iterator.next()).getKey();
            JSONItem jsonItem = new JSONItem();
            jsonItem.setKey(key);

            list.add(jsonItem);
        }


        for (int i = 0; i < list.size(); i++) {
            ComplexJSONItem complexJSONItem = new ComplexJSONItem();

            try {
                complexJSONItem.setKey(list.get(i).getKey());

                if (json.get(list.get(i).getKey()).isJsonObject()) {
                    JsonObject subJSON = json.get(list.get(i).getKey()).getAsJsonObject();
                    SubJSONItem subJSONItem = new SubJSONItem();

                    if (subJSON.has("text")) {
                        subJSONItem.setText(AppUtils.removeQuotes(subJSON.get("text").toString()));
                    } else
                        subJSONItem.setText("");

                    if (subJSON.has("code"))
                        subJSONItem.setCode(AppUtils.removeQuotes(subJSON.get("code").toString()));
                    else
                        subJSONItem.setCode("-1");

                    if (subJSON.has("value")) {
                        // The raw JSON text is kept unchanged when it parses as an array or
                        // object, e.g. "value": [1,2] stays "[1,2]"; only a scalar goes through
                        // removeQuotes. A fresh JsonParser is built for each probe, and
                        // parseObject logs a warning whenever the text is not an object.
                        if (new JsonParser().parseArray(subJSON.get("value").toString()) != null) {
                            subJSONItem.setValue(subJSON.get("value").toString());
                        } else if (new JsonParser().parseObject(subJSON.get("value").toString()) != null) {
                            subJSONItem.setValue(subJSON.get("value").toString());
                        } else {
                            subJSONItem.setValue(AppUtils.removeQuotes(subJSON.get("value").toString()));
                        }
                    } else
                        subJSONItem.setValue("");

                    complexJSONItem.setSubJSONItem(subJSONItem);
                } else {
                    complexJSONItem.setValue(AppUtils.removeQuotes(json.get(list.get(i).getKey()).toString()));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            arrayList.add(complexJSONItem);
        }

        return arrayList;
    }

    /**
     * Walks the keys the same way as parseComplexItems, but reads no code field, and only arrays
     * (not objects) keep their raw JSON value. The key "WorkflowD" is special: when its nested
     * object lacks text, the key itself becomes the text, and when it lacks value, the whole
     * nested object's JSON becomes the value.
     */
    public ArrayList parseWorkflowItems(JsonObject json) {
        ArrayList arrayList = new ArrayList();
        ArrayList<JSONItem> list = new ArrayList();

        Iterator iterator = json.entrySet().iterator();

        while (iterator.hasNext()) {
            String key = (String) ((Map.Entry) iterator.next()).getKey();
            JSONItem jsonItem = new JSONItem();
            jsonItem.setKey(key);
            list.add(jsonItem);
        }

        for (int i = 0; i < list.size(); i++) {

            ComplexJSONItem complexJSONItem = new ComplexJSONItem();

            try {
                complexJSONItem.setKey(list.get(i).getKey());

                if (json.get(list.get(i).getKey()).isJsonObject()) {
                    JsonObject subJSON = json.get(list.get(i).getKey()).getAsJsonObject();
                    SubJSONItem subJSONItem = new SubJSONItem();

                    if (subJSON.has("text")) {
                        subJSONItem.setText(AppUtils.removeQuotes(subJSON.get("text").toString()));
                    } else {
                        if (list.get(i).getKey().equals("WorkflowD")) {
                            subJSONItem.setText(list.get(i).getKey());
                        } else
                            subJSONItem.setText("");
                    }

                    if (subJSON.has("value")) {

                        if (new JsonParser().parseArray(subJSON.get("value").toString()) != null) {
                            subJSONItem.setValue(subJSON.get("value").toString());
                        } else {
                            subJSONItem.setValue(AppUtils.removeQuotes(subJSON.get("value").toString()));
                        }
                    } else {

                        if (list.get(i).getKey().equals("WorkflowD")) {
                            subJSONItem.setValue(json.get(list.get(i).getKey()).toString());
                        } else
                            subJSONItem.setValue("");
                    }

                    complexJSONItem.setSubJSONItem(subJSONItem);
                } else {
                    complexJSONItem.setValue(AppUtils.removeQuotes(json.get(list.get(i).getKey()).toString()));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            arrayList.add(complexJSONItem);
        }

        return arrayList;
    }

    /**
     * Walks the keys the same way again, with text and value only; removeQuotes is applied to
     * every value, arrays included.
     */
    public ArrayList parseDetailItems(JsonObject json) {
        ArrayList arrayList = new ArrayList();
        ArrayList<JSONItem> list = new ArrayList();
        Iterator iterator = json.entrySet().iterator();

        while (iterator.hasNext()) {
            String key = (String) ((Map.Entry) iterator.next()).getKey();
            JSONItem jsonItem = new JSONItem();
            jsonItem.setKey(key);
            list.add(jsonItem);
        }

        for (int i = 0; i < list.size(); i++) {
            ComplexJSONItem complexJSONItem = new ComplexJSONItem();

            try {
                complexJSONItem.setKey(list.get(i).getKey());

                if (json.get(list.get(i).getKey()).isJsonObject()) {
                    JsonObject subJSON = json.get(list.get(i).getKey()).getAsJsonObject();
                    SubJSONItem subJSONItem = new SubJSONItem();

                    if (subJSON.has("text")) {
                        subJSONItem.setText(AppUtils.removeQuotes(subJSON.get("text").toString()));
                    } else
                        subJSONItem.setText("");

                    if (subJSON.has("value")) {
                        subJSONItem.setValue(AppUtils.removeQuotes(subJSON.get("value").toString()));
                    } else {

                        subJSONItem.setValue("");

                    }


                    // This runs after the value is set, so for key "Details" the whole nested
                    // object's JSON replaces whatever value was read, even when a value field
                    // exists.
                    if (list.get(i).getKey().equals("Details")) {
                        subJSONItem.setValue(subJSON.toString());
                    }


                    complexJSONItem.setSubJSONItem(subJSONItem);
                } else {
                    complexJSONItem.setValue(AppUtils.removeQuotes(json.get(list.get(i).getKey()).toString()));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            arrayList.add(complexJSONItem);
        }


        return arrayList;
    }

    /**
     * Each item's value is the string form of the entry, so nested objects and arrays come back as
     * JSON text; the order follows jsonObject.keys().
     */
    public ArrayList parseFlatItems(JSONObject jsonObject) {
        ArrayList arrayList = new ArrayList();
        ArrayList<JSONItem> list = new ArrayList();
        Iterator<String> keys = jsonObject.keys();

        while (keys.hasNext()) {
            JSONItem jsonItem = new JSONItem();
            jsonItem.setKey(String.valueOf(keys.next()));
            list.add(jsonItem);
        }

        for (int i = 0; i < list.size(); i++) {
            JSONItem item = new JSONItem();

            try {
                item.setKey(list.get(i).getKey());
                item.setValue(String.valueOf(jsonObject.get(String.valueOf(list.get(i).getKey())).toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            arrayList.add(item);
        }

        return arrayList;
    }

    /**
     * Every key must parse as an int. A NumberFormatException is not a JSONException, so it
     * escapes the inner catch, and the outer catch returns an empty list.
     */
    public ArrayList parseSortedItems(JSONObject jsonObject) {
        ArrayList arrayList = new ArrayList();
        try {
            ArrayList<JSONItem> list = new ArrayList();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                JSONItem jsonItem = new JSONItem();
                jsonItem.setKey(String.valueOf(keys.next()));
                list.add(jsonItem);
            }

            Map<Integer, String> map = new HashMap<Integer, String>();

            for (int i = 0; i < list.size(); i++) {
                JSONItem item = new JSONItem();

                try {
                    item.setKey(list.get(i).getKey());
                    item.setValue(String.valueOf(jsonObject.get(String.valueOf(list.get(i).getKey())).toString()));
                    map.put(Integer.parseInt(list.get(i).getKey()), String.valueOf(jsonObject.get(String.valueOf(list.get(i).getKey())).toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                arrayList.add(item);
            }
            // The first pass only fills the map: its items are cleared here and rebuilt in numeric
            // key order from the TreeMap, e.g. keys "10","2","1" come out as 1, 2, 10 rather than
            // in text order. Keys such as "01" and "1" map to the same integer, so the later one
            // overwrites the earlier, and item keys take the integer's string form, so "01" is
            // returned as "1".
            Map<Integer, String> treeMap = new TreeMap<Integer, String>(map);
            arrayList.clear();
            Iterator iterator = treeMap.entrySet().iterator();

            while (iterator.hasNext()) {
                JSONItem item = new JSONItem();
                Map.Entry pair = (Map.Entry) iterator.next();
                try {
                    item.setKey(pair.getKey().toString());
                    item.setValue(pair.getValue().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                arrayList.add(item);
            }

            return arrayList;
        } catch (Exception ex) {
            return new ArrayList();
        }
    }

    /**
     * All keys must be integers, or the method returns an empty list. The sorted numberList is
     * scanned for any entry whose JSON text contains "SystemCode", and that result decides which
     * of two output shapes is built.
     */
    public ArrayList parseMixedItems(JSONObject jsonObject) {
        ArrayList arrayList = new ArrayList();
        ArrayList<JSONItem> list = new ArrayList();

        try {
            Iterator<String> keys = jsonObject.keys();
            List numberList = new ArrayList();
            while (keys.hasNext()) {
                String o = String.valueOf(keys.next());
                JSONItem jsonItem = new JSONItem();
                jsonItem.setKey(o);
                list.add(jsonItem);
                numberList.add(Integer.parseInt(o));
            }
            Collections.sort(numberList);

            for (int i = 0; i < list.size(); i++) {
                // numberList and list have the same length, so indexing numberList up to list's
                // size visits every entry in numeric order.
                if (jsonObject.get(String.valueOf(numberList.get(i))).toString().contains("SystemCode")) {
                    systemCodeFound = true;
                    break;
                }
            }

            if (systemCodeFound) {
                Map<Integer, String> map = new HashMap<>();

                // In the SystemCode branch, items stay in numeric key order. Key and code both
                // hold RequestJsonParser.getSystemCode of the entry, value holds the entry's JSON
                // and text its "desc" field. An entry without "desc" throws JSONException, and the
                // item is still added with the fields set before that point.
                for (int i = 0; i < numberList.size(); i++) {
                    JSONItem item = new JSONItem();

                    try {
                        item.setKey(RequestJsonParser.getSystemCode(jsonObject.get(String.valueOf(numberList.get(i))).toString()));
                        item.setValue(String.valueOf(jsonObject.get(String.valueOf(numberList.get(i))).toString()));
                        item.setCode(item.getKey());
                        item.setText(new JSONObject(jsonObject.get(String.valueOf(numberList.get(i))).toString()).getString("desc"));
                        // Integer.valueOf throws NumberFormatException for a non-numeric system
                        // code, and the inner catch only takes JSONException, so the outer catch
                        // turns the whole result into an empty list.
                        map.put(Integer.valueOf(RequestJsonParser.getSystemCode(jsonObject.get(String.valueOf(numberList.get(i))).toString())),
                                String.valueOf(jsonObject.get(String.valueOf(numberList.get(i))).toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    arrayList.add(item);
                }

                return arrayList;
            } else {
                // The plain branch applies the same numeric reordering as parseSortedItems and
                // sets text to the same string as value.
                Map<Integer, String> map = new HashMap<>();

                for (int i = 0; i < list.size(); i++) {
                    JSONItem item = new JSONItem();

                    try {
                        item.setKey(list.get(i).getKey());
                        item.setValue(String.valueOf(jsonObject.get(String.valueOf(list.get(i).getKey())).toString()));
                        item.setText(String.valueOf(jsonObject.get(String.valueOf(list.get(i).getKey())).toString()));
                        map.put(Integer.parseInt(list.get(i).getKey()), String.valueOf(jsonObject.get(String.valueOf(list.get(i).getKey())).toString()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    arrayList.add(item);
                }

                Map<Integer, String> treeMap = new TreeMap<Integer, String>(map);
                arrayList.clear();
                Iterator iterator = treeMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    JSONItem item = new JSONItem();
                    Map.Entry pair = (Map.Entry) iterator.next();
                    try {
                        item.setKey(pair.getKey().toString());
                        item.setValue(pair.getValue().toString());
                        item.setText(pair.getValue().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    arrayList.add(item);
                }

                return arrayList;
            }

        } catch (Exception ex) {
            return new ArrayList();
        }
    }

    /**
     * Sorts the keys as integers before reading values, so the output is in numeric order. Unlike
     * parseSortedItems, a NumberFormatException from a non-numeric key reaches the caller. A key
     * such as "01" is looked up as "1", so that lookup reads another entry or throws a
     * JSONException, which leaves the item with a key and no value.
     */
    public ArrayList parseNumericKeyItems(JSONObject jsonObject) {
        ArrayList arrayList = new ArrayList();
        ArrayList<JSONItem> list = new ArrayList();

        Iterator<String> keys = jsonObject.keys();
        List keyList = new ArrayList();

        while (keys.hasNext()) {
            keyList.add(Integer.parseInt(keys.next().toString()));
        }

        Collections.sort(keyList);

        Iterator keyIterator = keyList.iterator();

        /*Adding all entities in a arraye list with number*/
        while (keyIterator.hasNext()) {
            JSONItem jsonItem = new JSONItem();
            jsonItem.setKey(String.valueOf(keyIterator.next()));
            list.add(jsonItem);
        }

        for (int i = 0; i < list.size(); i++) {
            JSONItem item = new JSONItem();

            try {
                item.setKey(list.get(i).getKey());
                item.setValue(String.valueOf(jsonObject.get(String.valueOf(list.get(i).getKey())).toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            arrayList.add(item);
        }
        return arrayList;
    }

    /**
     * Returns null when strJson is not a JSON object, after logging a warning; the parse methods
     * use this as a type probe.
     */
    public JSONObject parseObject(String strJson) {
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(strJson);
        } catch (JSONException e) {
            Logger.warning("JSON Parser", "Error parsing data " + e.toString());
        }
        return jObj;

    }

    /**
     * Posts str to url through HttpPostUtil and reads the reply line by line, appending "\n" to
     * each line. It returns null when the trimmed body is "-1" or when any failure other than a
     * JSON error occurs (I/O, a null stream). It returns an empty JSONObject when the body is not
     * valid JSON, and the parsed object otherwise.
     */
    public JSONObject fetchJson(String url, String str, Context context) {
        JSONObject jObj = null;
        InputStream is = null;
        try {
            is = HttpPostUtil.postRequest(url, str, context);

            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);

            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            Logger.debug("Response of API;", sb.toString());
            String json = sb.toString();

            Logger.info("JSON Parser", "json json " + json);
            if (json.trim().equals("-1")) {
                return jObj;
            } else {
                jObj = new JSONObject(json);
            }

        } catch (JSONException e) {
            Logger.info("JSON Parser", "Error parsing data " + e.toString());
            jObj = new JSONObject();
        } catch (Exception e) {
            Logger.info("JML...", "Error converting result " + e.toString());
            e.printStackTrace();
        } finally {
            // This runs on every path, including the "-1" return, so an opened stream is released
            // even when reading or parsing fails.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return jObj;
    }

    /**
     * Like parseObject but silent: any text that is not a JSON array yields null.
     */
    public JSONArray parseArray(String strJson) {
        JSONArray jObj = null;
        try {
            jObj = new JSONArray(strJson);
        } catch (JSONException e) {

        }
        return jObj;
    }

}
