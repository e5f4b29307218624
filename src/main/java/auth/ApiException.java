/*
 * Wraps an ApiError as a checked exception whose message always comes from that error's message
 * field.
 */
package auth;

import api.ApiError;

public class ApiException extends Exception {

    public ApiError error;

    public ApiException(ApiError error) {
        super(error.message);
        this.error = error;
    }

    public ApiError getError() {
        return error;
    }

    @Override
    public String getMessage() {
        return error.message;
    }
}
