/*
 * Builds one shared Retrofit instance over an OkHttp client and turns it into a Routes service.
 * createRoutes normalizes the base URL and goes through createRetrofit, which on its first call
 * also creates the shared TextCipher session. Every caller shares the static retrofit, routes and
 * session fields.
 */
package app.network2;

import android.content.Context;

import com.fenrevan.android.mename.parser.Routes;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import adapter.CallAdapterFactory;

import interceptor.HeaderInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import app.util2.TextCipher;

public abstract class ApiClient {
    public static final MediaType multipartType = MediaType.get("multipart/form-data");
    public static Retrofit retrofit = null;
    public static Routes routes;
    public static TextCipher session;

    // The Retrofit instance is created once; later base URLs are ignored.
    public static Retrofit createRetrofit(Context context, String url) {
        if (retrofit == null) {
            session = new TextCipher();
            // Scalars is registered before Gson, and Retrofit asks converter factories in order,
            // so String bodies are handled as plain text while other types go to Gson.
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(createHttpClient(context))
                    .addCallAdapterFactory(CallAdapterFactory.create())
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static OkHttpClient createHttpClient(Context context) {
        // All four timeouts are two minutes, and callTimeout caps the whole call, including the
        // retries that retryOnConnectionFailure allows; only HTTP/1.1 is offered.
        OkHttpClient.Builder builder = new OkHttpClient()
                .newBuilder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .callTimeout(2, TimeUnit.MINUTES)
                .retryOnConnectionFailure(true)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1));

        builder.addInterceptor(new HeaderInterceptor(context));

        return builder
                .build();
    }

    public static Routes createRoutes(Context context, String url) {
        // Retrofit needs a base URL ending in a slash, so the trimmed url gets one appended, e.g.
        // " api.host/v1 " becomes "api.host/v1/"; each call overwrites the static routes field.
        routes = createRetrofit(context, url.trim() + "/").create(Routes.class);
        return routes;
    }

    /**
     * Gives the same result as createRoutes, as getService below does.
     */
    public static Routes getApiRoutes(Context context, String url) {
        return createRoutes(context, url);
    }

    public static Routes getService(Context context, String url) {
        return createRoutes(context, url);
    }
}
