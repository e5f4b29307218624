/*
 * Lists signing algorithms with numeric codes; HMAC_SHA256 maps to 0.
 */
package app.credential;

public enum HashAlgorithm {
    HMAC_SHA256(0);

    public int code;

    private HashAlgorithm(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

}
