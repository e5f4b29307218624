/*
 * Describes one service icon by title, drawable number, id and an active flag, all held as plain
 * serializable fields.
 */
package com.fenrevan.android.mename.bean;

import java.io.Serializable;

public class ServicesIconsBean implements Serializable{
    private String iconTitle;
    /**
     * Starts at 0 until setIconDrawble is called.
     */
    private int iconDrawble = 0;
    private int  iconId;
    /**
     * A boxed Boolean starting at true; setActive(null) stores null, and getActive then returns
     * that null as is.
     */
    private Boolean isActive = true ;

    public Boolean getActive() {
        return isActive;
    }

    public int getIconDrawble() {
        return iconDrawble;
    }

    public int getIconId() {
        return iconId;
    }

    public String getIconTitle() {
        return iconTitle;
    }

    public void setActive(Boolean active) {
        isActive = active;
    }

    public void setIconDrawble(int iconDrawble) {
        this.iconDrawble = iconDrawble;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setIconTitle(String iconTitle) {
        this.iconTitle = iconTitle;
    }

}
