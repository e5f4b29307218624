package app.device;

/** Held by the other-options screen for its requests; it calls no member of it. */
public class RequestHelper {
}
