package app.recognition;

/**
 * Receives the activity-recognition results of a registry (ActivityRegistry).
 */
public interface ActivityCallback {
}
