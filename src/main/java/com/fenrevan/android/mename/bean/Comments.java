/*
 * Holds one message together with its sender as two String fields.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class Comments implements Serializable {
    private String from, Message;

    public String getFrom() {
        return from;
    }

    public String getMessage() {
        return Message;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setMessage(String message) {
        Message = message;
    }

    @Override
    public String toString() {
        // Prints both fields in single quotes; a null field appears as the word null.
        return "Comments{" +
                "from='" + from + '\'' +
                ", Message='" + Message + '\'' +
                '}';
    }
}
