package app.context;

import android.content.Context;

/**
 * What Startup starts the app-wide context with: the application context.
 */
public class Config {

    public final Context context;

    public Config(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public static class Builder {

        public final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** Keeps the application context, never a screen's. */
        public Config build() {
            Context appContext = context.getApplicationContext();
            return new Config(appContext != null ? appContext : context);
        }
    }
}
