/*
 * Holds the request's header values and converts them to a map, then to an OkHttp Headers.Builder.
 * Extra headers are merged last, and entries with an empty name or value are dropped.
 */
package app.request;

import android.text.TextUtils;

import okhttp3.Headers;

import java.util.HashMap;
import java.util.Set;

public class RequestHeaders {

    public String requestId;
    /**
     * JSON unless changed; sdkVersion and cpInfo start null and are then left out of the headers.
     */
    public String contentType = "application/json";
    public String cpInfo;
    public String sdkVersion;
    public HashMap extraHeaders;

    public RequestHeaders(String requestId) {

        this.requestId = requestId;
    }

    public HashMap toMap() {

        HashMap headersMap = new HashMap();
        headersMap.put("Content-Type", contentType);
        headersMap.put("X-Request-ID", requestId);
        headersMap.put("x-client-sdk-version", sdkVersion);
        headersMap.put("X-CP-Info", cpInfo);
        if (extraHeaders != null) {
            // Added after the fixed headers, so an extra entry with the exact same name replaces
            // it.
            headersMap.putAll(extraHeaders);
        }
        return headersMap;
    }

    public Headers.Builder toHeaders() {

        HashMap headersMap = toMap();
        Headers.Builder builder = new Headers.Builder();
        // only non-empty header names and values are added
        for (String key : (Set<String>) headersMap.keySet()) {
            String value = (String) headersMap.get(key);
            // Null or empty values, such as an unset sdkVersion, never reach the builder.
            if ((!TextUtils.isEmpty(key)) && (!TextUtils.isEmpty(value))) {
                builder.add(key, value);
            }
        }

        return builder;
    }

    public RequestHeaders setCpInfo(String cpInfo) {

        this.cpInfo = cpInfo;
        return this;
    }
}
