/*
 * Sends one encrypted form POST and returns the response stream. postRequest makes a fresh random
 * key, encrypts the caller's plain text with it through AesCipher, and sends the result as vars,
 * with the shared company code, as a body built by encodeForm; the encoded key goes in two request
 * headers. A 404 triggers one resend of the same body to a URL with application/hrms inserted
 * before /DB/, and a successful resend stores that URL through UrlPrefs. Every failure path
 * returns null, so callers must check the stream.
 */
package app.util2;

import android.content.Context;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public abstract class HttpPostUtil {

    public static String logTag = "IOUtil.java";

    public static InputStream postRequest(String BASE_URL, String plainData, Context context) {

        InputStream inputStream = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(BASE_URL);
            Logger.info("JMLInfo", "<!--Only Print URL--> BASE_URL: " + url.toString());

            // The connection is wrapped for Firebase Performance tracing. A non-HTTP URL makes the
            // cast throw ClassCastException, which the catch below turns into null.
            connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The key is new on each call, and the same value both encrypts the body and goes,
            // encoded, into the headers, so the body and headers must come from the same call.
            String secrete_Key = AppUtils.generateRandomAlphanumeric();
            Logger.debug("secrete Key", secrete_Key);
            connection.setRequestProperty("Authorization", ParamEncoder.encode(secrete_Key));
            connection.setRequestProperty("MenaMe", ParamEncoder.encode(secrete_Key));

            AesCipher enc = new AesCipher();
            String encryptyData = enc.encrypt(plainData, secrete_Key);
            Logger.debug("encryptyData", encryptyData);
            JSONObject jsonObjParams = new JSONObject();

            jsonObjParams.put("vars", encryptyData);
            jsonObjParams.put("companycode", app.network2.NetworkRequests.companyCode);

            // The body is written before connect(), because getOutputStream already opens the
            // connection and the later connect() then has no effect.
            OutputStream outputStream = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
            writer.write(encodeForm(jsonObjParams));
            writer.flush();
            writer.close();
            outputStream.close();
            connection.connect();

            // Only exactly 200 yields a stream. A 201 or any other code falls to the last else and
            // gives null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // On success the connection is left open so the returned stream stays readable;
                // closing it is up to the caller.
                inputStream = connection.getInputStream();
            }else if (connection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                // retry once with the application/hrms path
                connection.disconnect();
                Logger.verbose(logTag , "Trying to edit URL");
                URL new_URL = new URL(BASE_URL);
                if (!BASE_URL.contains("application/hrms")) {
                    new_URL = new URL(BASE_URL.replace("/DB/", "/application/hrms/DB/"));
                }
                Logger.verbose(logTag ,"<!--Only Print URL--> new_URL: " + new_URL.toString());
                HttpURLConnection newConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new_URL.openConnection());
                newConnection.setRequestMethod("POST");
                newConnection.setDoOutput(true);
                String RSA_ENC_KEY = ParamEncoder.encode(secrete_Key);
                Logger.debug("RSA Enc Key" , RSA_ENC_KEY);
                newConnection.setRequestProperty("Authorization", ParamEncoder.encode(secrete_Key));
                newConnection.setRequestProperty("MenaMe", ParamEncoder.encode(secrete_Key));

                OutputStream os = newConnection.getOutputStream();
                BufferedWriter newWriter = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The retry reuses the same jsonObjParams and key, so the ciphertext still matches
                // the headers.
                newWriter.write(encodeForm(jsonObjParams));
                newWriter.flush();
                newWriter.close();
                os.close();
                newConnection.connect();
                Logger.debug(logTag , "Connecting");
                Logger.debug(logTag ,"The response  after change URL is: " + newConnection.getResponseCode());
                if (newConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
                    inputStream = newConnection.getInputStream();
                    Logger.debug(logTag ,"Success after change URL response = " + newConnection.getResponseCode());
                    UrlPrefs.saveUrl(new_URL.toString(),context);

                } else {
                    Logger.warning(logTag , "HTTP_NOT_FOUND " + connection.getResponseCode());
                    newConnection.disconnect();
                }
            }
            else {
                Logger.info(logTag ,"The response error is: " + connection.getResponseCode());
                connection.disconnect();
            }
        } catch (Exception ex) {
            // A malformed URL, a JSON error or an I/O failure returns null at once and skips the
            // header read below.
            ex.printStackTrace();
            if (connection != null) {
                connection.disconnect();
            }
            return null;
        }

        try{
            // The Authorization response header of the first connection is read only for logging,
            // and any failure here is swallowed so it cannot change the result.
            String authorization = connection.getHeaderField("Authorization");
            Logger.debug("Authorization", authorization);
        }catch (Exception ex) { }
        return inputStream;
    }

    /**
     * Builds a form-urlencoded body in params.keys() order, with each key and optString value
     * UTF-8 encoded and pairs joined by &. Example: vars "a b" then companycode "C1" gives
     * vars=a+b&companycode=C1, and an empty object gives an empty string.
     */
    public static String encodeForm(JSONObject params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        boolean first = true;

        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            sb.append(URLEncoder.encode(key, "UTF-8"));
            sb.append("=");
            sb.append(URLEncoder.encode(params.optString(key), "UTF-8"));
        }

        return sb.toString();
    }
}
