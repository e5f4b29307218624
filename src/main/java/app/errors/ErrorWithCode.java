/*
 * Pairs a BaseException message with a numeric code held in a new ErrorCode object.
 */
package app.errors;

import app.core.BaseException;

public class ErrorWithCode extends BaseException {
    public transient ErrorCode errorCode;

    public ErrorWithCode(long code , String message) {
        super(message);
        this.errorCode = new ErrorCode(code);
    }
}
