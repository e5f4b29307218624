/*
 * Forwards a completion to the callback of the attached CallbackSource, after labelling the value
 * with that source's name. setSource must run first, because source starts null.
 */
package app.chain;

import app.callback.ChainLink;
import callbacks.CompletionCallback;
import app.data.CallbackSource;

public abstract class DelegatingListener implements ChainLink, CompletionCallback {

    public CallbackSource source;

    public CompletionCallback getNextListener() {
        return source.getCallback();
    }

    public String getSourceName() {
        return source.getName();
    }

    public void setSource(CallbackSource source) {
        this.source = source;
    }

    @Override
    public void onComplete(KeyedValue value) {
        // With no next callback, the value is dropped unlabelled.
        if (getNextListener() != null) {
            value.setLabel(getSourceName());
            getNextListener().onComplete(value);
        }
    }
}
