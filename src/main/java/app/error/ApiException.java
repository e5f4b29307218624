/*
 * Abstract unchecked exception carrying a public numeric error code beside its message, set
 * through a final setter.
 */
package app.error;

public abstract class ApiException extends RuntimeException {

    public int code;

    public ApiException(int code, String message) {
        super(message);
        setCode(code);
    }

    public final void setCode(int code) {
        this.code = code;
    }

}
