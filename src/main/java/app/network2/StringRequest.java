package app.network2;

import h2.n_2;
import h2.p_2;

public abstract class StringRequest extends n_2<String> {
    public final p_2.b_2 listener;

    public StringRequest(int method, String url, p_2.b_2 listener, p_2.a_2 errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    public void f(String response) {
        deliverResponse(response);
    }

    public void deliverResponse(String response) {
        listener.a(response);
    }
}
