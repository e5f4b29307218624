package api;

/**
 * An error reported by an API call: its message.
 */
public class ApiError {

    public final String message;

    public ApiError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
