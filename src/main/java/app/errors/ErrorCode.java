/*
 * Holds one numeric error code in a public mutable field, read back through getCode.
 */
package app.errors;

public class ErrorCode {
    public long code;

    public ErrorCode(long code) {
        this.code = code;
    }

    public long getCode() {
        return code;
    }
}
