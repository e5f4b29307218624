/*
 * Names two AES cipher modes, each carrying a fixed integer code.
 */
package crypto;

public enum CipherMode {
    AES_CBC(0),
    AES_GCM(1);

    public int code;

    CipherMode(int code) {
        this.code = code;
    }
    public int getCode() {
        return code;
    }

}
