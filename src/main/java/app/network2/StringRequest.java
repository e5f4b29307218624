/*
 * A Volley request base that hands each parsed String response to the stored listener; subclasses
 * supply parseNetworkResponse, as the anonymous ones in NetworkRequests do.
 */
package app.network2;

import com.android.volley.Request;
import com.android.volley.Response;

public abstract class StringRequest extends Request<String> {
    public final Response.Listener listener;

    public StringRequest(int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
