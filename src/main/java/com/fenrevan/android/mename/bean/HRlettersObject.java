/*
 * Serializable description of one HR letter: its description, link, letter type and letter date,
 * all plain strings. Nothing checks that the link or the date is well formed.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class HRlettersObject implements Serializable {
    private String description;
       /**
        * Null until set; getLink returns the value unchanged.
        */
       private String link;
    private String letter_type;
    private String letter_date;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLetter_type() {
        return letter_type;
    }

    public void setLetter_type(String letter_type) {
        this.letter_type = letter_type;
    }

    public String getLetter_date() {
        return letter_date;
    }

    public void setLetter_date(String letter_date) {
        this.letter_date = letter_date;
    }
}
