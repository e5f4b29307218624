/*
 * Four strings for one incident entry: an already formatted date, a category, a name and a note.
 * The class is not Serializable and none of its getters replace a null value.
 */
package com.fenrevan.android.mename.bean;

public class IncidentLog {
    private String IncidentDateFormatted,Category,Name,Note;

    public String getIncidentDateFormatted() {
        return IncidentDateFormatted;
    }

    public void setIncidentDateFormatted(String incidentDateFormatted) {
        IncidentDateFormatted = incidentDateFormatted;
    }

    public String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }
}
