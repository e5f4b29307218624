package app.network2;

import android.app.Activity;
import android.content.Context;

import h2.k_2;
import h2.n_2;
import h2.p_2;
import h2.u_2;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import util2.AesCipher;
import app.util2.AppUtils;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.UrlPrefs;

public abstract class NetworkRequests {
    public static StringRequest plainRequest;
    public static StringRequest encryptedRequest;
    public static String companyCode = "";

    public static void sendPlainRequest(final String url, final String data, final String token, final Context context, final ResponseListener listener) {
        // Requests must go through the hrms application path.
        final String urlLink = !url.contains("application/hrms") ? url.replace("/DB/", "/application/hrms/DB/") : url;

        n_2 request = new i2.l_2(1, urlLink,
                new p_2.b_2<String>() {

                    @Override
                    public void a(String response) {

                        Logger.info("Response", response.trim());
                        try {
                            if ((Activity) context != null && listener != null) {
                                listener.onSuccess2(response.trim());
                                UrlPrefs.saveUrl(urlLink, context);
                            }
                        } catch (Exception e) {
                        }

                    }
                },
                new p_2.a_2() {

                    @Override
                    public void a(u_2 error) {
                        Logger.info("ERROR", "error => " + error.toString());
                        k_2 response = error.a;

                        if (response != null && response.a == HttpURLConnection.HTTP_NOT_AUTHORITATIVE) {
                            Logger.debug("networkRespons", "HTTP_NOT_AUTHORITATIVE");
                        } else if (response != null && response.a == HttpURLConnection.HTTP_NOT_FOUND) {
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
            public p_2 L(k_2 response) {
                String parsed = null;
                try {
                    parsed = new String(response.b, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return p_2.c(parsed, i2.e_2.e(response));
            }

            @Override
            public Map<String, String> p() {
                Map<String, String> params = new HashMap<>();
                params.put("vars", data);
                params.put("companycode", companyCode);
                return params;
            }

            @Override
            public Map<String, String> n() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", ParamEncoder.encode(token));
                params.put("MenaMe", ParamEncoder.encode(token));
                return params;
            }
        };

        request.Q(new h2.e_2(60000, 0, 1f));
        i2.n_2.a(context).a(request);

    }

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

        plainRequest = new StringRequest(1, url,
                new p_2.b_2<String>() {

                    @Override
                    public void a(String response) {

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
                new p_2.a_2() {

                    @Override
                    public void a(u_2 error) {

                        Logger.info("ERROR", "error => " + error.toString());

                        // Fall back to the plain request with the already encrypted payload.
                        sendPlainRequest(url, encryptedData, token, context, listener);
                    }
                }) {

            @Override
            public p_2 L(k_2 response) {
                String parsed = null;
                try {
                    parsed = new String(response.b, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return p_2.c(parsed, i2.e_2.e(response));
            }

            @Override
            public Map<String, String> p() {
                Map<String, String> params = new HashMap<>();
                params.put("vars", encryptedData);
                params.put("companycode", companyCode);
                return params;
            }

            @Override
            public Map<String, String> n() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", ParamEncoder.encode(token));
                params.put("MenaMe", ParamEncoder.encode(token));
                return params;
            }
        };

        plainRequest.Q(new h2.e_2(60000, 0, 1f));
        i2.n_2.a(context).a(plainRequest);

    }


    public interface ResponseListener {
        public void onSuccess2(String response);

        public void onError(u_2 error);
    }
}
