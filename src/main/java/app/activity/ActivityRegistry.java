/*
 * Keeps a list of activity records alongside one client info. By default the list is
 * copy-on-write, but setListeners can swap in any list the caller supplies.
 */
package app.activity;

import com.huawei.location.base.activity.entity.ClientInfo;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import app.recognition.ActivityCallback;

public class ActivityRegistry {

    public List<ActivityRecord> listeners;

    public ClientInfo clientInfo;

    public ActivityRegistry() {
        // A copy-on-write list lets callers iterate a stable snapshot while other threads add or
        // remove records, at the cost of copying the array on each change.
        listeners = new CopyOnWriteArrayList();
    }

    public List<ActivityRecord> getListeners() {
        return listeners;
    }

    public ActivityCallback getCallback() {
        return null;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public void setListeners(List<ActivityRecord> list) {
        listeners = list;
    }

    public void setCallback(ActivityCallback activityCallback) {
    }

    public void setClientInfo(ClientInfo info) {
        clientInfo = info;
    }

    /**
     * Hashing a single null gives the same constant for every instance, so all registries fall
     * into one hash bucket.
     */
    public int hashCode() {
        return Objects.hash((Object) null);
    }

    // Only the same instance counts as equal
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || ActivityRegistry.class != obj.getClass()) {
            return false;
        }
        if (!(obj instanceof ActivityRegistry)) {
            return false;
        }
        return false;
    }
}
