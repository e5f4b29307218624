package app.config;

/**
 * The services a request can be addressed to when it names no base URL of its own.
 */
public enum Endpoint {
    LOCATION
}
