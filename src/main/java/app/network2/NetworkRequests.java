/*
 * Sends form-encoded POST requests through one lazily created Volley queue and hands trimmed text
 * replies to a ResponseListener. sendEncryptedRequest encrypts the payload with AES under a fresh
 * random token, and on any error it retries once through sendPlainRequest with that same encrypted
 * payload and token. Both requests send the payload as "vars" together with the static
 * companyCode, and put the encoded token in two headers.
 */
package app.network2;

import android.app.Activity;
import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import app.util2.AesCipher;
import app.util2.AppUtils;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.UrlPrefs;

public abstract class NetworkRequests {
    public static StringRequest plainRequest;
    public static StringRequest encryptedRequest;
    public static String companyCode = "";
    private static RequestQueue requestQueue;

    /**
     * Synchronized so that concurrent first calls build only one queue; only the application
     * context is passed, so the queue does not hold an Activity.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * On success the rewritten URL is saved through UrlPrefs before the listener runs, and the
     * listener is skipped when context or listener is null. Errors are logged, with 203 and 404
     * status codes logged by name, and then passed to listener.onError.
     */
    public static void sendPlainRequest(final String url, final String data, final String token, final Context context, final ResponseListener listener) {
        // Requests must go through the hrms application path.
        final String urlLink = !url.contains("application/hrms") ? url.replace("/DB/", "/application/hrms/DB/") : url;

        Request request = new com.android.volley.toolbox.StringRequest(Request.Method.POST, urlLink,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Logger.info("Response", response.trim());
                        try {
                            if (context != null && listener != null) {
                                UrlPrefs.saveUrl(urlLink, context);
                                listener.onSuccess2(response.trim());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.info("ERROR", "error => " + error.toString());
                        NetworkResponse response = error.networkResponse;

                        if (response != null && response.statusCode == HttpURLConnection.HTTP_NOT_AUTHORITATIVE) {
                            Logger.debug("networkRespons", "HTTP_NOT_AUTHORITATIVE");
                        } else if (response != null && response.statusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                            Logger.debug("networkRespons", "HTTP_NOT_FOUND");
                        }

                        try {
                            if ((Activity) context != null && listener != null) {
                                listener.onError(error);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }) {
            @Override
            public Response parseNetworkResponse(NetworkResponse response) {
                String parsed = null;
                try {
                    parsed = new String(response.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Decodes the body as UTF-8 whatever charset the response declares and uses
                // Volley's cache headers; if decoding fails, parsed stays null.
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("vars", data);
                params.put("companycode", companyCode);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<String, String>();
                // Both headers carry the same ParamEncoder form of the token.
                params.put("Authorization", ParamEncoder.encode(token));
                params.put("MenaMe", ParamEncoder.encode(token));
                return params;
            }
        };

        // Sets a 60-second timeout, zero retries and a backoff multiplier of 1, so a timeout goes
        // straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
        getRequestQueue(context).add(request);

    }

    /**
     * The token comes fresh from AppUtils.generateRandomAlphanumeric on each call and serves as
     * the AES key. If encryption throws, encryptedData stays "" and that empty string is what gets
     * sent.
     */
    public static void sendEncryptedRequest(final String url, final String data, final Context context, final ResponseListener listener) {
        final String token = AppUtils.generateRandomAlphanumeric();
        AesCipher aesCipher = new AesCipher();
        String dataEncryptedAes = "";
        try {
            dataEncryptedAes = aesCipher.encrypt(data, token);
            Logger.debug("dataencAES", dataEncryptedAes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String encryptedData = dataEncryptedAes;

        // The request is kept in the static plainRequest field, replacing any earlier one, and
        // uses this package's StringRequest. Unlike sendPlainRequest, the URL is not rewritten and
        // is not saved on success.
        plainRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Logger.info("Response", response.trim());

                        try {
                            if ((Activity) context != null && listener != null) {
                                listener.onSuccess2(response.trim());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Any failure, including a timeout, leads to one plain request with the
                        // same token and encrypted payload. That request's own error ends at
                        // listener.onError, so there is no further retry loop.
                        Logger.info("ERROR", "error => " + error.toString());

                        // Fall back to the plain request with the already encrypted payload.
                        sendPlainRequest(url, encryptedData, token, context, listener);
                    }
                }) {

            @Override
            public Response parseNetworkResponse(NetworkResponse response) {
                String parsed = null;
                try {
                    parsed = new String(response.data, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("vars", encryptedData);
                params.put("companycode", companyCode);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", ParamEncoder.encode(token));
                params.put("MenaMe", ParamEncoder.encode(token));
                return params;
            }
        };

        plainRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
        getRequestQueue(context).add(plainRequest);

    }


    /**
     * onSuccess2 receives the trimmed body; onError receives Volley's error and, from
     * sendEncryptedRequest, is reached only through the fallback request.
     */
    public interface ResponseListener {
        public void onSuccess2(String response);

        public void onError(VolleyError error);
    }
}
