package app.network2;

import android.content.Context;

import com.fenrevan.android.mename.parser.Routes;

import hk.b0_2;
import hk.c0_2;
import hk.z_2;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import adapter.CallAdapterFactory;

import interceptor.HeaderInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import app.util2.TextCipher;

public abstract class ApiClient {
    public static final z_2 multipartType = z_2.g("multipart/form-data");
    public static Retrofit retrofit = null;
    public static Routes routes;
    public static TextCipher session;

    // The Retrofit instance is created once; later base URLs are ignored.
    public static Retrofit createRetrofit(Context context, String url) {
        if (retrofit == null) {
            session = new TextCipher();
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

    public static b0_2 createHttpClient(Context context) {
        b0_2.a_2 builder = new b0_2()
                .y()
                .f(2, TimeUnit.MINUTES)
                .h0(2, TimeUnit.MINUTES)
                .P(2, TimeUnit.MINUTES)
                .e(2, TimeUnit.MINUTES)
                .Q(true)
                .N(Collections.singletonList(c0_2.HTTP_1_1));

        builder.a(new HeaderInterceptor(context));

        return builder
                .c();
    }

    public static Routes createRoutes(Context context, String url) {
        routes = createRetrofit(context, url.trim() + "/").create(Routes.class);
        return routes;
    }
}
