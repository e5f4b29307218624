/*
 * ApiException whose code is always 1001, whatever message it is given.
 */
package app.errors;

public class RequestException extends ApiException {
    public RequestException(String message) {
        super(1001L, message);
    }
}
