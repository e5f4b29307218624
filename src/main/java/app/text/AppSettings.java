/*
 * Serializable holder of boolean flags and paging counters that SettingsStore writes and reads as
 * Gson JSON. Gson maps the public fields by name, so renaming one makes previously saved values
 * load as false or 0. Accessors are uneven: some fields have only a setter, visibleOnList has only
 * a getter, and isMandatory reads the soundEnabled flag.
 */
package app.text;

import java.io.Serializable;

public class AppSettings implements Serializable {

    /**
     * Every flag defaults to false, which is also what a field missing from stored JSON ends up
     * with.
     */
    public boolean enabled;
    public boolean hidden;
    public boolean shared;
    public boolean archived;
    public boolean visibleOnList;
    public boolean pending;
    public boolean muted;
    public boolean soundEnabled;
    public boolean cancellable;
    public boolean submitted;
    public boolean reviewed;
    public boolean editable;
    public boolean approved;
    public boolean locked;

    public boolean seen;
    /** Code 781's InAdvancePerDiem, as the launcher-icon splash screens store it. */
    public boolean inAdvancePerDiem;

    /**
     * The counters are independent: nothing here computes pageCount from totalCount and pageSize,
     * so each must be set on its own.
     */
    public int pageSize;
    public int totalCount;

    public int maxItems;
    public int pageIndex;
    public int pageCount;

    /**
     * Gson builds instances through this no-arg constructor, and SettingsStore returns such an
     * all-default instance when nothing is stored.
     */
    public AppSettings() {}

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public void setReviewed(boolean reviewed) {
        this.reviewed = reviewed;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getMaxItems() {
        return maxItems;
    }

    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public boolean isApproved() {
        return approved;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isShared() {
        return shared;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public boolean isVisibleOnList() {
        return visibleOnList;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Whether an attachment is required: the "attachment" flag of the permission, which the
     * login stores as soundEnabled.
     */
    public boolean isMandatory() {
        // Reads the same field as isSoundEnabled, so setSoundEnabled also changes this result.
        return soundEnabled;
    }

    /**
     * hidden has no getter, so other code can reach it only through the public field.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Like hidden, this flag has a setter but no getter.
     */
    public void setInAdvancePerDiem(boolean inAdvancePerDiem) {
        this.inAdvancePerDiem = inAdvancePerDiem;
    }
}
