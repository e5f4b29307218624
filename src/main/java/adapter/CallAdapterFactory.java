/*
 * Wraps Retrofit calls so that asynchronous results reach their callback through one main-looper
 * Handler. Retrofit asks get() about each service method. Only a parameterized Call return type is
 * accepted, and its type argument becomes the response type. adapt() then wraps each delegate call
 * in a MainThreadCall that shares the factory's handler. MainThreadCall passes every method
 * straight to its delegate except enqueue, which reposts both outcomes to the handler and checks
 * for cancellation just before delivering.
 */
package adapter;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Call adapter for the routes that return {@code Call<T>}: the call works as Retrofit's own, but
 * {@link Call#enqueue} hands the reply or the failure to the callback on the main thread, where
 * the screens that wait for it update their views.
 */
public final class CallAdapterFactory extends CallAdapter.Factory {

    /**
     * Bound to the main looper at construction and shared by every call this factory adapts, so
     * all deliveries queue on that one thread in the order they were posted.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static CallAdapterFactory create() {
        return new CallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null tells Retrofit this factory declines the type, so Retrofit tries the next
        // factory. A raw Call with no type argument is declined too.
        if (getRawType(returnType) != Call.class || !(returnType instanceof ParameterizedType)) {
            return null;
        }
        // For Call<? extends Foo> this yields Foo, the type the converter must produce for the
        // body.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        return new CallAdapter<Object, Call<?>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public Call<?> adapt(Call<Object> call) {
                return new MainThreadCall<>(call, mainHandler);
            }
        };
    }

    public static final class MainThreadCall<T> implements Call<T> {
        public final Call<T> delegate;
        public final Handler handler;

        public MainThreadCall(Call<T> delegate, Handler handler) {
            this.delegate = delegate;
            this.handler = handler;
        }

        @Override
        public void enqueue(final Callback<T> callback) {
            delegate.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, final Response<T> response) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked on the main thread at delivery time. If cancel() ran after
                            // the response arrived but before this runnable, the caller gets a
                            // failure instead of the response.
                            if (delegate.isCanceled()) {
                                // The wrapper is passed back, not the delegate, so callers see the
                                // call they enqueued.
                                callback.onFailure(MainThreadCall.this, new IOException("Canceled"));
                            } else {
                                callback.onResponse(MainThreadCall.this, response);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Call<T> call, final Throwable t) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(MainThreadCall.this, t);
                        }
                    });
                }
            });
        }

        @Override
        public Response<T> execute() throws IOException {
            // Runs synchronously on the calling thread, and the handler plays no part.
            return delegate.execute();
        }

        @Override
        public boolean isExecuted() {
            return delegate.isExecuted();
        }

        @Override
        public void cancel() {
            delegate.cancel();
        }

        @Override
        public boolean isCanceled() {
            return delegate.isCanceled();
        }

        @Override
        public Call<T> clone() {
            // The copy is wrapped again so it keeps delivering through the same handler.
            return new MainThreadCall<>(delegate.clone(), handler);
        }

        @Override
        public Request request() {
            return delegate.request();
        }

        @Override
        public Timeout timeout() {
            return delegate.timeout();
        }
    }
}
