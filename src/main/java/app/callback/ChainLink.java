package app.callback;

import app.data.CallbackSource;
import callbacks.CompletionCallback;

/**
 * One link of a chain of callbacks: it is given the source it belongs to and passes a result on
 * to the source's next callback.
 */
public interface ChainLink {

    void setSource(CallbackSource source);

    CompletionCallback getNextListener();
}
