/*
 * Concrete ApiException that only forwards a numeric code and message to its base.
 */
package app.error;

public class ApiErrorException extends ApiException {

    public ApiErrorException(int code, String message) {
        super(code, message);
    }

}
