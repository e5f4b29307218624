/*
 * Serializable holder for one delegation: a comment, a delegate code and an int position, all read
 * and written through plain accessors without checks.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public  class DelegateWith implements Serializable {
    private String delegateComment;
    private String delegatCode;
    public String getDelegateComment() {
        return delegateComment;
    }

    public String getDelegatCode() {
        return delegatCode;
    }


    public void setDelegateComment(String delegateComment) {
        this.delegateComment = delegateComment;
    }

    public void setDelegatCode(String delegatCode) {
        this.delegatCode = delegatCode;
    }
    /**
     * Defaults to 0 until setPosition is called.
     */
    private  int position ;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
