/*
 * Pairs a title with a required level, both kept as Strings.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class Competencie implements Serializable {
    /**
     * Public fields, so callers can bypass the getters and setters and assign them directly.
     */
    public String title, RequiredLevel;


    public String getRequiredLevel() {
        return RequiredLevel;
    }

    public String getTitle() {
        return title;
    }

    public void setRequiredLevel(String requiredLevel) {
        RequiredLevel = requiredLevel;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
