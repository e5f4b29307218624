/*
 * Checked exception that carries a numeric code, wrapped in an ErrorCode, alongside its message.
 */
package app.errors;

public class ApiException extends Exception {
    public transient ErrorCode errorCode;

    public ApiException(long code , String message) {
        super(message);
        this.errorCode = new ErrorCode(code);
    }

    public long getCode() {
        return errorCode.getCode();
    }
}
