package config;

import android.content.Context;

/**
 * What a FlagProvider is set up with: the context it reads the flag values through.
 */
public class FlagConfig {

    public final Context context;

    public FlagConfig(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
