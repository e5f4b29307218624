/*
 * Pairs a fixed key with a Payload. Only the label can change; it stays null until set, for
 * example by DelegatingListener before forwarding.
 */
package app.chain;

import app.data.Payload;

public class KeyedValue {

    public final Payload value;
    public final String key;
    public String label;

    public KeyedValue(String key, Payload value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Payload getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
