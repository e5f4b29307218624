package app.data;

/**
 * The data a result carries.
 */
public class Payload {

    public final Object data;

    public Payload(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
