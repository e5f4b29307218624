package app.data;

import callbacks.CompletionCallback;

/**
 * A named source of results and the callback its results go to.
 */
public class CallbackSource {

    public final String name;
    public CompletionCallback callback;

    public CallbackSource(String name, CompletionCallback callback) {
        this.name = name;
        this.callback = callback;
    }

    public String getName() {
        return name;
    }

    public CompletionCallback getCallback() {
        return callback;
    }
}
