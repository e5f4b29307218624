/*
 * Registers or unregisters this device's push registration ID with the app server. Both public
 * methods take the same path: derive a sound flag and file name from soundType, pick a device
 * serial, build an ampersand-separated payload, encrypt it with AesCipher under a key from
 * AppUtils, and POST it through Volley with that key, encoded, in two headers. A response body is
 * handed unchanged to MessageBroadcaster for in-app receivers, while a network error is only
 * logged. The methods differ in the operation value they send, 1 for registerDevice and 2 for
 * unregisterDevice. unregisterDevice also discards exceptions raised while building or queuing its
 * request.
 */
package app.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.format.DateUtils;

import com.fenrevan.android.mename.R;

import app.context.AppContext;
import app.network2.NetworkRequests;
import app.util2.AesCipher;
import app.util2.AppUtils;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public abstract class DeviceRegistrar {

    public static final Random random = new Random();

    /**
     * Returns as soon as the request is queued; the server's answer arrives later on the response
     * listener. soundType must not be null, because it is lowercased before any check.
     */
    public static void registerDevice(final Context context, final String gcmRegId, final String employeeCode, final String companyCode,
                                                 final String branchCode, String urlSettings, String sharedKey,
                                                 String password, String soundType) {
        Logger.debug("HrApp_GCM", "registering device (regId = " + gcmRegId + ")");

        boolean noSound;
        // Both sides are lowercased, so the match ignores case. With the localized none string
        // equal to "None", a soundType of "NONE" sends soundEnabled=0 and an empty SoundType. A
        // soundType of "Chime" sends soundEnabled=1 and, after the later lowercasing,
        // SoundType=chime.ogg.
        noSound = soundType.toLowerCase().equals(context.getString(R.string.none).toLowerCase());
        String soundTypeWithOgg;
        String soundEnabled;
        if (noSound) {
            soundEnabled = "0";
            soundTypeWithOgg = "";
        } else {
            soundTypeWithOgg = soundType+".ogg";
            soundEnabled = "1";
        }

        // The fixed API path is appended directly to urlSettings, so a trailing slash on the base
        // gives a doubled slash.
        final String serverUrl = urlSettings+"/DB/Include/API-V2/mobileUsersAPI.php";

        String deviceSerial = Build.SERIAL;
        // When the platform reports no usable serial (UNKNOWN or empty), the secure Android ID,
        // read through the application-wide context, identifies the device instead.
        if (deviceSerial.equals(Build.UNKNOWN) || deviceSerial.equals("")) {
            deviceSerial = Settings.Secure.getString(
                    AppContext.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        // The payload starts with the localized language resource value and then adds key=value
        // pairs. Only employeeCode and password pass through TextSanitizer; every other value is
        // concatenated as given, and operation=1 selects registration.
        String vars = context.getResources().getString(R.string.language) + "&companyCode="+companyCode+"&branchCode="+branchCode+
                "&sharedKey="+sharedKey+"&operation=1&deviceSerial="+deviceSerial+"&deviceType="+ AppUtils.getPlatformName(context)+
                "&gcmRegID="+gcmRegId+"&soundEnabled="+soundEnabled+"&SoundType="+soundTypeWithOgg.toLowerCase()+"&employeeCode="+
                TextSanitizer.sanitize(employeeCode)+"&sourceChannel="+ AppUtils.getPlatformName(context)+"&password="+TextSanitizer.sanitize(password)+"&return=2";
        Logger.info("GCM Register", serverUrl);
        Logger.debug("serverUrl", serverUrl);

        // The headers below are encoded from this same key, so the encrypted vars and the headers
        // have to come from one call.
        final String secretKey = AppUtils.generateRandomAlphanumeric();
        String dataencAES = "";
        AesCipher aesCipher = new AesCipher();
        // If encryption throws, dataencAES stays empty and the request is still sent with an empty
        // vars value.
        try {
            dataencAES = aesCipher.encrypt(vars,secretKey);
            Logger.debug("dataencAES", dataencAES);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Send the registration ID to the app server
        final String finalDataencAES = dataencAES;
        // The copy into a final local lets the anonymous getParams override capture the encrypted
        // text.
        Request strRequest = new StringRequest(Request.Method.POST,
                serverUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.info("GCMRegistrar Response", response);
                        // The raw response string, whatever its content, becomes the broadcast's
                        // message extra.
                        MessageBroadcaster.broadcastMessage(context, response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.info("ERROR", "error => " + error.toString());
            }
        }) {

            @Override
            public Map getParams() {
                Map params = new HashMap();
                params.put("vars", finalDataencAES);
                // This company code comes from the shared NetworkRequests.companyCode field, not
                // from the companyCode argument, so the two can differ.
                params.put("companycode", NetworkRequests.companyCode);
                return params;
            }

            @Override
            public Map getHeaders() {
                Map params = new HashMap();
                params.put("Authorization", ParamEncoder.encode(secretKey));
                params.put("MenaMe", ParamEncoder.encode(secretKey));

                return params;
            }
        };

        // DateUtils.SECOND_IN_MILLIS is 1000, so the timeout is 20000 ms. Zero retries and a
        // multiplier of 1.0 make this a single attempt.
        strRequest.setRetryPolicy(new DefaultRetryPolicy((int)DateUtils.SECOND_IN_MILLIS * 20,
                0, 1.0F));

        // A fresh request queue is created for each call rather than shared across calls.
        Volley.newRequestQueue(context).add(strRequest);
    }


    /**
     * Same flow as registerDevice but sends operation=2. soundType must not be null, and the call
     * returns once the request is queued.
     */
    public static void unregisterDevice(final Context context, final String gcmRegId, final String employeeCode, final String companyCode,
                                               final String branchCode, String urlSettings, String sharedKey, String password,
                                               String soundType) {
        Logger.debug("HrApp_GCM", "unregistering device (regId = " + gcmRegId + ")");

        boolean noSound;
        noSound = soundType.toLowerCase().equals(context.getString(R.string.none).toLowerCase());
        String soundTypeWithOgg;
        String soundEnabled;
        if (noSound) {
            soundEnabled = "0";
            soundTypeWithOgg = "";
        } else {
            soundTypeWithOgg = soundType+".ogg";
            soundEnabled = "1";
        }

        String serverUrl = urlSettings+"/DB/Include/API-V2/mobileUsersAPI.php";

        String deviceSerial = Build.SERIAL;
        if (deviceSerial.equals(Build.UNKNOWN) || deviceSerial.equals("")) {
            deviceSerial = Settings.Secure.getString(
                    AppContext.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }

        // Same payload as registration except operation=2, which selects unregistration.
        String vars = context.getResources().getString(R.string.language) + "&companyCode="+companyCode+"&branchCode="+branchCode+
                "&sharedKey="+sharedKey+"&operation=2&deviceSerial="+deviceSerial+"&deviceType="+ AppUtils.getPlatformName(context)+
                "&gcmRegID="+gcmRegId+"&soundEnabled="+soundEnabled+"&SoundType="+soundTypeWithOgg.toLowerCase()+"&employeeCode="+TextSanitizer.sanitize(employeeCode)+
                "&sourceChannel="+ AppUtils.getPlatformName(context)+"&password="+TextSanitizer.sanitize(password)+"&return=2";
        Logger.debug("serverUrl", serverUrl);

        final String secretKey = AppUtils.generateRandomAlphanumeric();
        String dataencAES = "";
        AesCipher aesCipher = new AesCipher();
        try {
            dataencAES = aesCipher.encrypt(vars,secretKey);
            Logger.debug("dataencAES", dataencAES);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any exception while building or queuing the request is caught and dropped, so the caller
        // gets no signal that nothing was sent.
        try {
            final String finalDataencAES = dataencAES;
            Request strRequest = new StringRequest(Request.Method.POST,
                    serverUrl,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Logger.info("GCMRegistrar Response", response);
                            MessageBroadcaster.broadcastMessage(context, response);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.info("ERROR", "error => " + error.toString());
                }
            }) {

                @Override
                public Map getParams() {
                    Map params = new HashMap();
                    params.put("vars", finalDataencAES);
                    params.put("companycode", NetworkRequests.companyCode);
                    return params;
                }

                @Override
                public Map getHeaders() {
                    Map params = new HashMap();
                    params.put("Authorization", ParamEncoder.encode(secretKey));
                    params.put("MenaMe", ParamEncoder.encode(secretKey));

                    return params;
                }
            };

            strRequest.setRetryPolicy(new DefaultRetryPolicy((int)DateUtils.SECOND_IN_MILLIS * 20,
                    0, 1.0F));

            Volley.newRequestQueue(context).add(strRequest);

        } catch (Exception e) {
            // Failures while queuing the request are ignored
        }
    }

}
