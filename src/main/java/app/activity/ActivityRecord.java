/*
 * Holds a client info, an activity key and a timestamp for one record. Equality and hashing look
 * only at the key, so two records with equal keys match in hash sets and list lookups whatever
 * their client or time.
 */
package app.activity;

import com.huawei.location.base.activity.entity.ClientInfo;

import java.util.Objects;

import app.recognition.ActivityKey;

public class ActivityRecord {

    public ClientInfo clientInfo;

    public ActivityKey key;

    public long timestamp;

    public ActivityKey getKey() {
        return key;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setKey(ActivityKey activityKey) {
        key = activityKey;
    }

    public void setClientInfo(ClientInfo info) {
        clientInfo = info;
    }

    /**
     * The hash is built from the key alone so that it stays in step with equals, which also
     * ignores client info and timestamp.
     */
    public int hashCode() {
        return Objects.hash(key);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || ActivityRecord.class != obj.getClass()) {
            return false;
        }
        if (!(obj instanceof ActivityRecord)) {
            return false;
        }
        ActivityKey activityKey = key;
        // A record whose key is null equals only itself, because the identity check above is then
        // the only path that returns true.
        if (activityKey != null) {
            return activityKey.equals(((ActivityRecord) obj).key);
        }
        return false;
    }

    public void setTimestamp(long j) {
        timestamp = j;
    }
}
