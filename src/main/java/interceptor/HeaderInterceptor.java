package interceptor;

import android.content.Context;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the headers that every request to the HR server carries besides the ones its route
 * declares: the language the app shows (Accept-Language), unless the request already has one.
 */
public class HeaderInterceptor implements Interceptor {

    public final Context context;

    public HeaderInterceptor(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public String getLanguage() {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale != null ? locale.getLanguage() : Locale.getDefault().getLanguage();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.header("Accept-Language") == null) {
            request = request.newBuilder().header("Accept-Language", getLanguage()).build();
        }
        return chain.proceed(request);
    }
}
