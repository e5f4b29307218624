/*
 * Groups the parts of an appraisal result into one Serializable bean: abilities questions,
 * competencies, external appraisal, functional questions, MBO, financial targets and the final
 * result, each held as a JSONItem. The setters store the given references and the getters return
 * them as they are, with no checks, so any part never set reads back as null.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class AppraisalValue implements Serializable {
    private JSONItem AbilitiesQuestions;
    private JSONItem Competencies;
    private JSONItem ExternalAppraisal;
    private JSONItem FunctionalQuestions;
    private JSONItem MBO;
    private JSONItem FinancialTargets;
    private JSONItem FinalResult;

    public JSONItem getAbilitiesQuestions() {
        return AbilitiesQuestions;
    }

    public JSONItem getCompetencies() {
        return Competencies;
    }

    public JSONItem getExternalAppraisal() {
        return ExternalAppraisal;
    }

    public JSONItem getFinalResult() {
        return FinalResult;
    }

    public JSONItem getFinancialTargets() {
        return FinancialTargets;
    }

    public JSONItem getFunctionalQuestions() {
        return FunctionalQuestions;
    }

    public JSONItem getMBO() {
        return MBO;
    }

    public void setAbilitiesQuestions(JSONItem abilitiesQuestions) {
        AbilitiesQuestions = abilitiesQuestions;
    }

    public void setCompetencies(JSONItem competencies) {
        Competencies = competencies;
    }

    public void setExternalAppraisal(JSONItem externalAppraisal) {
        ExternalAppraisal = externalAppraisal;
    }

    public void setFinalResult(JSONItem finalResult) {
        FinalResult = finalResult;
    }

    public void setFinancialTargets(JSONItem financialTargets) {
        FinancialTargets = financialTargets;
    }

    public void setFunctionalQuestions(JSONItem functionalQuestions) {
        FunctionalQuestions = functionalQuestions;
    }

    /**
     * Here the parameter has exactly the field's name, so this.MBO is needed; without it the
     * assignment would only set the parameter to itself.
     */
    public void setMBO(JSONItem MBO) {
        this.MBO = MBO;
    }
}
