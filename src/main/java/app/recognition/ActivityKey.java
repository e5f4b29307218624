package app.recognition;

import java.util.Objects;

/**
 * Identifies one activity-recognition request of a client: two keys are equal when their ids are.
 */
public class ActivityKey {

    public final String id;

    public ActivityKey(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(id, ((ActivityKey) obj).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
