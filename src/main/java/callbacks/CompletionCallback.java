/*
 * Declares a callback that receives a KeyedValue once some work completes.
 */
package callbacks;

import app.chain.KeyedValue;

public interface CompletionCallback {

    void onComplete(KeyedValue result);
}
