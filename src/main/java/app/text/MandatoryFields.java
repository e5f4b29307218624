/*
 * Reads six required-field flags from the "mandatory" object of a JSON string, each true only when
 * its value is the integer 1. Keys differ from field names: is_yearly sets yearly, isSick sets
 * sick, and sick_vacation_reason_Mandatory sets sickReasonMandatory.
 */
package app.text;

import org.json.JSONException;
import org.json.JSONObject;

public class MandatoryFields {

    public boolean attachment;
    public boolean notes, phone, sick, sickReasonMandatory;
    public boolean yearly;

    /**
     * Only the JSONObject constructor throws JSONException, so malformed JSON leaves every flag
     * false. The object must contain "mandatory", and each present value must be integer text. For
     * example, {"mandatory":{"notes":"1","phone":2}} gives notes true, phone false because 2 is
     * not 1, and the rest false from the "0" defaults.
     */
    public static MandatoryFields fromJson(String jsonString) {
        MandatoryFields option = new MandatoryFields();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject mandatoryObject = jsonObject.optJSONObject("mandatory");
            option.setAttachment(Integer.parseInt(mandatoryObject.optString("attachment", "0")) == 1);
            option.setNotes(Integer.parseInt(mandatoryObject.optString("notes", "0")) == 1);
            option.setPhone(Integer.parseInt(mandatoryObject.optString("phone", "0")) == 1);
            option.setYearly(Integer.parseInt(mandatoryObject.optString("is_yearly", "0")) == 1);
            option.setSick(Integer.parseInt(mandatoryObject.optString("isSick", "0")) == 1);
            option.setSickReasonMandatory(Integer.parseInt(mandatoryObject.optString("sick_vacation_reason_Mandatory", "0")) == 1);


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

    public boolean isPhone() {
        return phone;
    }

    public void setPhone(boolean phone) {
        this.phone = phone;
    }

    public boolean isNotes() {
        return notes;
    }

    public void setNotes(boolean notes) {
        this.notes = notes;
    }

    public boolean isSick() {
        return sick;
    }

    public void setSick(boolean sick) {
        this.sick = sick;
    }

    public boolean isSickReasonMandatory() {
        return sickReasonMandatory;
    }

    public void setSickReasonMandatory(boolean sickReasonMandatory) {
        this.sickReasonMandatory = sickReasonMandatory;
    }

    public boolean isYearly() {
        return yearly;
    }

    public void setYearly(boolean yearly) {
        this.yearly = yearly;
    }
}
