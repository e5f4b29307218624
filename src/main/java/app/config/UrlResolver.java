package app.config;

import java.util.EnumMap;
import java.util.Map;

/**
 * Base URLs of the {@link Endpoint}s, registered at run time.
 */
public abstract class UrlResolver {

    public static final Map<Endpoint, String> baseUrls = new EnumMap<>(Endpoint.class);

    /**
     * The base URL registered for endpoint; "" when none is.
     */
    public static synchronized String resolve(Endpoint endpoint) {
        String url = baseUrls.get(endpoint);
        return url == null ? "" : url;
    }
}
