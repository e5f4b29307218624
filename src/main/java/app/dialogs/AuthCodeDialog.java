/*
 * Runs a dialog that takes an authentication code and sends it to the server's connection
 * endpoint, or sends a resend request without a code, then acts on the reply. onCreateView reads
 * the message, expiry, employee code and password from the arguments, starts a countdown and wires
 * both buttons to submitAuthCode. submitAuthCode builds the request from stored settings and sends
 * it encrypted, with this fragment as listener. The reply arrives in onSuccess2 or onError.
 * onSuccess2 decrypts and sorts it, then restarts the countdown, shows a message, or stores the
 * employee profile and passes a result string to LoginActivity before dismissing.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.CustomDisableTextViewBasic;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.ui.LoginActivity;
import com.fenrevan.android.mename.ui.LoginSharedKeyActivity;

import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Iterator;

import app.dictionary.LanguageManager;
import app.network2.JsonParser;
import app.network2.NetworkRequests;
import app.util2.AesCipher;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.TextCipher;
import app.util2.TextSanitizer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives network callbacks through NetworkRequests.ResponseListener, so each request sent from
 * submitAuthCode ends in either onSuccess2 or onError.
 */
public class AuthCodeDialog extends DialogFragment implements NetworkRequests.ResponseListener {

    public CustomEditTextView authCodeField;
    public Button submitButton, resendButton;
    public CustomDisableTextViewBasic messageText, timeOutText;
    /**
     * The four connection settings are refilled from LocalStore on each submit, while employeeCode
     * and password come from the fragment arguments in onCreateView.
     */
    public String companyCode, branchCode, sharedKey, urlSettings, password, employeeCode;
    public int brandColor;
    public LocalStore sessionHelper;
    public MessageDialog popup;
    public View rootView;
    /**
     * Assigned only in submitAuthCode, just before a request is sent, so onSuccess2 and onError
     * rely on that call having run first.
     */
    public ImageView loadingImage;
    /**
     * Holds the value sent as deviceSerial: Build.SERIAL, or ANDROID_ID when the serial is unknown
     * or empty.
     */
    public String deviceSerial = "";
    /**
     * Kept as a field so onSuccess2 can cancel the running countdown before starting a new one,
     * leaving only one timer updating the text at a time.
     */
    private CountDownTimer countDownTimer;



    /**
     * Tries AES decryption and falls back to the input itself both when the cipher returns null
     * and when it throws, so a plain-text reply passes through unchanged.
     */
    public final String decrypt(String jsonString) {
        try {
            AesCipher cipher = new AesCipher();
            String decrypt = cipher.decrypt(jsonString,getActivity());
            if (decrypt != null)
                return decrypt;
            else
                return jsonString; // return same string if unencrypted
        } catch (Exception e) {
            return jsonString; // if decryption fails, return it as is
        }
    }

    /**
     * Handles the reply in a fixed order: non-JSON text first, then an ERROR key, then an
     * ExpiresIn countdown, then status 0, and finally a successful login whose profile is stored.
     * Any exception is caught at the end and leaves the dialog open.
     */
    @Override
    public void onSuccess2(String data) {
        try {
            // Both buttons were disabled by submitAuthCode while the request was in flight, so
            // they are re-enabled before the reply is examined.
            resendButton.setEnabled(true);
            submitButton.setEnabled(true);

            // Trimming keeps leading whitespace from hiding the opening brace checked next.
            String modifiedResponse = decrypt(data).trim();

            // A reply that does not start with a brace is not parsed as JSON. Its whole text is
            // handed to LoginActivity as responseStr, and the dialog closes.
            if (!modifiedResponse.startsWith("{")) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("responseStr", modifiedResponse);
                ((LoginActivity) getActivity()).onActivityResult(LoginActivity.AUTH_CODE_REQUEST, Activity.RESULT_OK, returnIntent);
                this.dismiss();
                return;
            }

            JSONObject jsonObject = new JsonParser().parseObject(modifiedResponse);
            Iterator<String> keys = jsonObject.keys();
            boolean found = false;
            String key = "";

            // check if response contains ERROR or not
            while (keys.hasNext()) {
                String currentKey = keys.next();
                Logger.info("", "key ::::: " + currentKey);
                // Every key is scanned. If several contain ERROR, the last one the iterator yields
                // is the one whose value gets forwarded.
                if (currentKey.contains("ERROR")) {
                    found = true;
                    key = currentKey;
                }
            }

            // send to login dialog
            if (found) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("responseStr", jsonObject.getString(key));
                // Here the activity type is checked before the cast, and the dialog dismisses
                // whether or not the result was delivered.
                if (getActivity() instanceof LoginActivity) {
                    ((LoginActivity) getActivity()).onActivityResult(LoginActivity.AUTH_CODE_REQUEST, Activity.RESULT_OK, returnIntent);
                }
                this.dismiss();
                return;
            }

            String ExpiresIn = "",status = "",errorMessage = "";
            // An ExpiresIn that is present but empty is treated the same as a missing one.
            if (jsonObject.has("ExpiresIn") && !jsonObject.optString("ExpiresIn").equals("")) {
                ExpiresIn = jsonObject.optString("ExpiresIn","");
            }

            status = jsonObject.optString("status","");
            errorMessage = jsonObject.optString("message","");

            // start counter to make user able to send again after count down
            if (!ExpiresIn.equals("")){
                resendButton.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                timeOutText.setVisibility(View.VISIBLE);
                loadingImage.setVisibility(View.GONE);

                // ExpiresIn is taken as milliseconds, since CountDownTimer measures its duration
                // that way. For example, 60000 gives a one-minute countdown with one tick per
                // second. A non-numeric value throws, and the outer handler catches it.
                int timeOutValue =Integer.parseInt(ExpiresIn);
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeOutValue, 1000) {

                    public void onTick(long millisUntilFinished) {
                        // Integer division shows whole seconds left, so 42500 ms remaining
                        // displays 42.
                        timeOutText.setText(String.valueOf(millisUntilFinished / 1000));

                    }

                    public void onFinish() {
                        // When time runs out, the resend button comes back and the countdown text
                        // hides.
                        resendButton.setVisibility(View.VISIBLE);
                        submitButton.setVisibility(View.VISIBLE);
                        timeOutText.setVisibility(View.GONE);
                    }
                }.start();
                // Returning here skips the status check, so a reply carrying ExpiresIn is handled
                // only as a newly issued code.
                return;
            }


            // A status of "0" shows the server's message and keeps the dialog open for another
            // try. Any other status, including a missing one, is read as success.
            if (status.equals("0")) {
                loadingImage.setVisibility(View.GONE);
                popup = new MessageDialog(getActivity(), errorMessage, 2);
                popup.show(getFragmentManager(), "pop");
            } else {
                Logger.debug("jsonObject", jsonObject.toString());
                // englishName is required: getString throws JSONException when it is absent, the
                // outer catch swallows that, and nothing is saved.
                String empNameEn = jsonObject.getString("englishName");
                String empNameAr = jsonObject.optString("arabicName", "");

                // An empty or missing Arabic name falls back to the English one.
                if(empNameAr.equals("")){
                    empNameAr = empNameEn;
                }

                // clientID and both colours are optional and stay as empty strings when their keys
                // are missing.
                String clientID = "";
                try {
                    clientID = jsonObject.getString("clientID");
                }catch (Exception e){

                }

                String BasicColor = "";
                try {
                    BasicColor = jsonObject.getString("BasicColor");
                }catch (Exception e){

                }

                String SecondaryColor = "";
                try {
                    SecondaryColor = jsonObject.getString("SecondaryColor");
                }catch (Exception e){

                }


                String picLink = "" ;

                try {
                    String empPicture = jsonObject.getString("empPicture");

                    // The picture value may be encrypted. A non-empty result from
                    // TextCipher.decrypt is used, while an empty result keeps the raw value.
                    String decrypted = TextCipher.decrypt(empPicture);

                    if (decrypted.equals("")){
                        picLink = empPicture;
                    }else {
                        picLink = decrypted;
                    }

                }catch (Exception e){

                    // If decryption throws, the raw value is read again. If the key itself is
                    // missing, the method returns without storing anything and without dismissing.
                    try {
                        picLink = jsonObject.getString("empPicture");
                    }catch (JSONException err){
                        err.printStackTrace();
                        return;
                    }catch (Exception ex){
                        ex.printStackTrace();
                        return;
                    }

                }


                try {

                    SharedPreferences prefs = getActivity().getSharedPreferences("UserInfoPrefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // Clears the lite entry in UserInfoPrefs before the full user info JSON is
                    // saved.
                    editor.putString("lite", "");
                    editor.apply();

                    // save user info json
                    AppUtils.saveUserInfo(getActivity(), jsonObject.toString());

                    // Stores the theme colours, possibly empty, in the Colors preferences.
                    SharedPreferences colorv = getActivity().getSharedPreferences("Colors", Context.MODE_PRIVATE);
                    SharedPreferences.Editor colorv1 = colorv.edit();
                    colorv1.putString("BasicColor", BasicColor);
                    colorv1.putString("SecondaryColor", SecondaryColor);
                    colorv1.apply();


                    sessionHelper.saveEmployeeValues(empNameEn, empNameAr, picLink, clientID);
                    Intent returnIntent = new Intent();
                    // A responseStr of "1" tells LoginActivity that the code was accepted and the
                    // profile is stored.
                    returnIntent.putExtra("responseStr", "1");
                    ((LoginActivity) getActivity()).onActivityResult(LoginActivity.AUTH_CODE_REQUEST, Activity.RESULT_OK, returnIntent);
                    this.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Reads regId from the ah_firebase preferences, or an empty string if none is saved.
     * submitAuthCode sends this value as gcmRegID.
     */
    public final String getRegId() {
        SharedPreferences prefs = getActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        String regId = prefs.getString("regId", "");
        return regId;
    }


    // This method is to submit the auth code
    public void submitAuthCode(String authCode) {
        // Reloads the settings on each call. If LocalStore returns null, the earlier field values
        // stay in use.
        if (sessionHelper.getSettingsValues() != null) {

            HashMap<String, String> setKeys = sessionHelper.getSettingsValues();
            companyCode = setKeys.get("companyCode");
            branchCode = setKeys.get("branchCode");
            urlSettings = setKeys.get("urlSettings");
            sharedKey = setKeys.get("sharedKey");
        }

        // All four settings must be non-null and non-empty. Otherwise no request is made, and the
        // user is sent to LoginSharedKeyActivity.
        if (companyCode != null && !companyCode.equals("")) {
            if (branchCode != null && !branchCode.equals("")) {
                if (urlSettings != null && !urlSettings.equals("")) {
                    if (sharedKey != null && !sharedKey.equals("")) {


                        deviceSerial = Build.SERIAL;
                        // Falls back to ANDROID_ID when Build.SERIAL reports Build.UNKNOWN or is
                        // empty.
                        if (deviceSerial.equals(Build.UNKNOWN) || deviceSerial.equals("")) {
                            deviceSerial = Settings.Secure.getString(getContext().getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                        }

                        String base_url = urlSettings + "/DB/Include/API-V2/establishConnectionAPI.php";
                        // The body starts with the language string resource and appends the form
                        // fields, with the employee code and auth code passed through
                        // TextSanitizer. AuthCode is added only when non-empty, so the resend
                        // button, which passes an empty string, sends the request without an
                        // AuthCode field.
                        String data = getResources().getString(R.string.language) +
                                "&companyCode=" + companyCode +
                                "&branchCode=" + branchCode +
                                "&sharedKey=" + sharedKey +
                                "&IsEncrypted=" + "1" +
                                "&deviceSerial=" + deviceSerial +
                                "&employeeCode=" + TextSanitizer.sanitize(employeeCode) +
                                "&gcmRegID=" + getRegId() +
                                "&sourceChannel=" + AppConstants.platform +
                                "&encryptAttachments=" + "1" +
                                ((!authCode.equals("")) ? "&AuthCode=" + TextSanitizer.sanitize(authCode) : "")
                                + "&password=" + password
                                + "&return=" + "2";




                        Logger.debug("urllog", base_url);

                        // The buttons stay disabled until onSuccess2 or onError runs. With no
                        // activity attached, nothing is sent, and the method still returns without
                        // redirecting.
                        if (getActivity() != null) {
                            resendButton.setEnabled(false);
                            submitButton.setEnabled(false);
                            loadingImage = rootView.findViewById(R.id.loadingImageView);
                            AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getBackground();
                            // Tints the loading animation with the theme colour read in
                            // onCreateView.
                            animationDrawable.setColorFilter(brandColor, PorterDuff.Mode.SRC_ATOP);
                            loadingImage.setVisibility(View.VISIBLE);

                            NetworkRequests.sendEncryptedRequest(base_url, data, getActivity(), AuthCodeDialog.this);

                        }
                        return;
                    }
                }
            }
        }

        // Something is missing in code and shared key values, redirect to login with shared key
        Intent intent = new Intent(getActivity(), LoginSharedKeyActivity.class);
        startActivity(intent);
    }


    // Shows a generic error message
    public final void showUnknownError() {
        // Shown through the child fragment manager, whereas the status 0 message in onSuccess2
        // uses getFragmentManager.
        popup = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
        popup.show(getChildFragmentManager(), "pop");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.auth_code_popup, container, false);

        // The dialog has no title bar and does not close on touches outside it.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        brandColor = AppUtils.getThemeColor(getActivity(), true);

        submitButton = rootView.findViewById(R.id.submitButton);
        resendButton = rootView.findViewById(R.id.resendCodeButton);
        messageText = rootView.findViewById(R.id.message_txt);
        timeOutText = rootView.findViewById(R.id.time_out_txt);
        authCodeField = rootView.findViewById(R.id.auth_code);

        // Expects the arguments message, ExpiresIn, employeeCode and password. ExpiresIn must
        // parse as an integer number of milliseconds, or parseInt throws here.
        String message = getArguments().getString("message");
        String ExpiresIn = getArguments().getString("ExpiresIn");
        employeeCode = getArguments().getString("employeeCode");
        password = getArguments().getString("password");
        int timeOutValue =Integer.parseInt(ExpiresIn);
        sessionHelper = new LocalStore(getActivity());

        messageText.setText(message);

        // start counter to make user able to send again after count down
        countDownTimer = new CountDownTimer(timeOutValue, 1000) {

            public void onTick(long millisUntilFinished) {
                timeOutText.setText(String.valueOf(millisUntilFinished / 1000));

            }

            // When the first countdown ends, the resend button appears and the remaining-seconds
            // text hides; the submit button is never hidden by this timer.
            public void onFinish() {
                resendButton.setVisibility(View.VISIBLE);
                timeOutText.setVisibility(View.GONE);
            }
        }.start();

        // send auth code to server
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The field is checked for text after trimming, but the submitted value comes from
                // getTextValue. An empty field, or a fragment with no activity, shows a translated
                // toast instead.
                if (authCodeField.getText().toString().trim().length() > 0 && getActivity() != null) {
                    String authCode = authCodeField.getTextValue().trim();
                    submitAuthCode(authCode);
                }else {
                    LanguageManager languageManager = LanguageManager.getInstance();
                    String messageStr = languageManager.translate(getResources()
                            .getString(R.string.dic_PleaseEnterAuthenticationCode), getResources().getString(R.string.PleaseEnterAuthenticationCode));

                    Toast.makeText(getActivity(), messageStr, Toast.LENGTH_LONG).show();
                }

            }
        });

        // send request to server again
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resend sends the same request but leaves out the AuthCode field.
                submitAuthCode("");
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Copies the current window attributes, sets full width with height wrapping the content,
        // then applies them and makes the dialog cancelable.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;


        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            int dialogWidth = getResources().getDisplayMetrics().widthPixels;
        }

        getDialog().getWindow().setAttributes(params);
        getDialog().setCancelable(true);
    }

    @Override
    public void onError(VolleyError errors) {
        // On a network failure the loading image hides, a generic error is shown, and both buttons
        // work again so the user can retry.
        loadingImage.setVisibility(View.GONE);
        showUnknownError();
        resendButton.setEnabled(true);
        submitButton.setEnabled(true);
    }



}
