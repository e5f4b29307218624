/*
 * Carries one appraisal entry as a Serializable bean: its date, survey and survey ID, grading,
 * notes and result. Every field is a String passed through the getters and setters unchanged, so
 * dates and grades are neither parsed nor checked here, and unset fields read back as null.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class Appraisal implements Serializable {
    private String AppraisalDate;
    private String AppraisalSurvey;
    private String AppraisalSurveyID;
    private String Grading;
    private String Notes;
    private String Result;

    public String getAppraisalDate() {
        return AppraisalDate;
    }

    public String getAppraisalSurvey() {
        return AppraisalSurvey;
    }

    public String getAppraisalSurveyID() {
        return AppraisalSurveyID;
    }

    public String getGrading() {
        return Grading;
    }

    public String getNotes() {
        return Notes;
    }

    public String getResult() {
        return Result;
    }

    /**
     * Field and parameter differ only in the case of the first letter, which is why a plain
     * assignment reaches the field.
     */
    public void setAppraisalDate(String appraisalDate) {
        AppraisalDate = appraisalDate;
    }

    public void setAppraisalSurvey(String appraisalSurvey) {
        AppraisalSurvey = appraisalSurvey;
    }

    public void setAppraisalSurveyID(String appraisalSurveyID) {
        AppraisalSurveyID = appraisalSurveyID;
    }

    public void setGrading(String grading) {
        Grading = grading;
    }

    public void setNotes(String notes) {
        Notes = notes;
    }

    public void setResult(String result) {
        Result = result;
    }
}
