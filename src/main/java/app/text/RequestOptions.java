/*
 * Parses request-form options from a JSON string, each true only for the integer 1.
 * hide_temp_option is read from the top level, and attachment, notes and HalfDay are read from
 * inside "mandatory".
 */
package app.text;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestOptions {

    public boolean notes, halfDay;
    public boolean hideTemp;
    public boolean attachment;
    public boolean unusedFlag = false;

    /**
     * Explicitly sets the false values these fields already default to; notes and attachment also
     * start false.
     */
    public RequestOptions() {
        halfDay = false;
        hideTemp = false;
    }


    /**
     * Malformed JSON is logged and leaves every flag false.
     */
    public static RequestOptions fromJson(String jsonString) {
        RequestOptions requestOptions = new RequestOptions();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            JSONObject mandatoryObject = jsonObject.optJSONObject("mandatory");
            // hide_temp_option is read before the mandatory check, so it applies even when
            // "mandatory" is absent: {"hide_temp_option":"1"} gives hideTemp true and every other
            // flag false. Non-numeric text throws NumberFormatException, which the JSONException
            // catch does not cover.
            int hideTemp = Integer.parseInt(jsonObject.optString("hide_temp_option", "0"));
            requestOptions.setHideTemp(hideTemp == 1);

            if (mandatoryObject != null) {
                requestOptions.setAttachment(Integer.parseInt(mandatoryObject.optString("attachment", "0")) == 1);
                requestOptions.setNotes(Integer.parseInt(mandatoryObject.optString("notes", "0")) == 1);
                requestOptions.setHalfDay(Integer.parseInt(mandatoryObject.optString("HalfDay", "0")) == 1);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestOptions;
    }


    public boolean isNotes() {
        return notes;
    }

    public void setNotes(boolean notes) {
        this.notes = notes;
    }

    public boolean isHalfDay() {
        return halfDay;
    }

    public void setHalfDay(boolean halfDay) {
        this.halfDay = halfDay;
    }

    public boolean isHideTemp() {
        return hideTemp;
    }

    public void setHideTemp(boolean hideTemp) {
        this.hideTemp = hideTemp;
    }

    public boolean isAttachment() {
        return attachment;
    }

    public void setAttachment(boolean attachment) {
        this.attachment = attachment;
    }
}
