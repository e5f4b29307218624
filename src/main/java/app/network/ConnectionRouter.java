package app.network;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public abstract class ConnectionRouter {
    static {
        // Reading the field forces the embedded network class to initialize
        Authenticator instance = Authenticator.NONE;
    }

    public static Request route(Route target, Response source)  
    {
        return null;
    }
}
