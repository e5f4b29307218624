/*
 * Turns a JSON string into a single attachment flag read from its "mandatory" object, where the
 * text "1" means true.
 */
package app.text;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentOption {

    public boolean attachment;

    /**
     * Malformed JSON returns a default option with attachment false. The catch covers only
     * JSONException, so a missing "mandatory" object or non-numeric attachment text is not
     * absorbed here.
     */
    public static AttachmentOption fromJson(String jsonString) {
        AttachmentOption option = new AttachmentOption();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            JSONObject mandatoryObject = jsonObject.optJSONObject("mandatory");

            option.setAttachment(Integer.parseInt(mandatoryObject.optString("attachment", "0")) == 1);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return option;
    }

    public boolean isAttachment() {
        return attachment;
    }

    public void setAttachment(boolean attachment) {
        this.attachment = attachment;
    }
}
