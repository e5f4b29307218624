/*
 * Builds a settings screen for notifications, tone, vibration, fingerprint sign-in and showing the
 * employee picture, then saves the choices locally and on the server. onCreateView loads stored
 * values from LocalStore and the CommonPrefs file into the checkboxes and labels. The submit
 * button writes the tone, vibration, Arabic-month and notification flags and then calls
 * startRegistration. Registration runs DeviceRegistrar on a background thread and then posts
 * updateShowPictureSetting back to the main thread, which builds the SetOptions parameters and
 * passes them to sendOptionsRequest. The picture and fingerprint choices and the credentials are
 * written to CommonPrefs and the cached user only when that server reply has status "1".
 */
package app.base;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomButtonViewCircle;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.MessageDialog2;

import java.util.HashMap;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.ErrorMessages;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextCipher;

import app.device.DeviceRegistrar;
import app.device.RequestHelper;
import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import ringtone.RingtonePicker.RingtonePickerBuilder;
import ringtone.RingtoneSelectListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener for the tone and vibration rows. The static getters at the end
 * let listener code read fields of a given instance.
 */
public class OtherOptionsFragment extends BaseListFragment implements View.OnClickListener {

    /**
     * Picker location of the last chosen tone. It stays 0 until the picker reports a choice, and
     * the submit handler treats 0 as no new tone unless the name equals the none string.
     */
    public int toneIndex;
    /**
     * Display name of the notification tone. It starts as the stored name, is replaced by each
     * picker selection, and is also passed to DeviceRegistrar.
     */
    public String ringtoneName = "";

    public CheckBox notificationCheckBox, notificationSoundCheckBox;
    public CheckBox arabicCheckBox, touchIdCheckBox;
    public CheckBox showPictureCheckBox;


    public boolean enabled = true;

    /**
     * One editor is reused for every write in this class, so each apply commits everything put
     * since the previous apply.
     */
    public SharedPreferences commonPrefs;
    public SharedPreferences.Editor commonPrefsEditor;


    public SharedPreferences userInfoPrefs;

    public LinearLayout toneContainerLayout, vibrateContainerLayout, touchIdContainerLayout, notificationSetupLayout;
    public CustomTextView toneLabel, vibrateLabel, vibrateTypeText, toneTypeText, fingerprintText;
    public CustomButtonViewCircle submitButton;

    /**
     * Vibration choice held in memory. The vibrate row toggles it, and only the submit button
     * stores it as valueofVibrate.
     */
    public Boolean vibrateEnabled = false;

    public RequestHelper requestHelper = new RequestHelper();
    public LocalStore session;


    /**
     * Static, so the user loaded by the most recently created instance is the one updated and
     * saved after a successful options request.
     */
    public static UserLogin currentUser;

    public String companyCode;
    public String branchCode;
    public String sharedKey;

    public String employeeCode;
    public String employeePassword;
    /**
     * Fingerprint choice as shown by the checkbox. It is stored as FingerTouch only after the
     * server confirms the options request.
     */
    public boolean fingerTouchEnabled;

    /**
     * Created on the background thread but bound to the main looper, so tasks posted to it run on
     * the UI thread.
     */
    public Handler mainHandler;
    /**
     * Picture option sent to the server: "1" when the checkbox is checked and "0" otherwise.
     */
    public String showPictureValue = "";
    public String showPictureSetting = "1";
    public String urlDomain;
    /**
     * Push registration id read at submit time. It is replaced by G when notifications are turned
     * off.
     */
    public String registrationId = "";

    public ImageView loadingImage;

    /**
     * True from API level 23, where the platform fingerprint API begins.
     */
    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Asks FingerprintManagerCompat whether at least one fingerprint is enrolled.
     */
    public static boolean isBiometricEnrolled(Context context) {
        return androidx.core.hardware.fingerprint.FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
    }

    /**
     * Asks FingerprintManagerCompat whether fingerprint hardware is present.
     */
    public static boolean isBiometricAvailable(Context context) {
        return androidx.core.hardware.fingerprint.FingerprintManagerCompat.from(context).isHardwareDetected();
    }

    /**
     * True when the USE_FINGERPRINT permission has been granted.
     */
    public static boolean hasFingerprintPermission(Context context) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Binds every control to stored values and attaches the listeners. Nothing is sent to the
     * server here; that happens only on submit.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_other_options_layout, container, false);

        // Either map may be null. The related fields then stay null, and loadingImage is only
        // looked up when the settings map exists.
        session = new LocalStore(getActivity());
        HashMap<String, String> settingsInfo = session.getSettingsValues();
        if (settingsInfo != null) {
            loadingImage = rootView.findViewById(R.id.loadingImageView);

            companyCode = settingsInfo.get("companyCode");
            branchCode = settingsInfo.get("branchCode");
            urlDomain = settingsInfo.get("urlSettings");
            sharedKey = settingsInfo.get("sharedKey");

        }

        // These credentials later go into the options request, and they are saved again when
        // fingerprint sign-in is on.
        HashMap<String, String> loginInfo = session.getLoginValues();
        if (loginInfo != null) {
            employeeCode = loginInfo.get("employeeCode");
            employeePassword = loginInfo.get("employeePassword");
        }
        userInfoPrefs = getContext().getSharedPreferences("UserInfoPrefs", Context.MODE_PRIVATE);


        Logger.debug("info", AppUtils.getUserLogin(getActivity()).toString());
        arabicCheckBox = (CheckBox) rootView.findViewById(R.id.chbArabicSettings);

        commonPrefs = getContext().getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        commonPrefsEditor = commonPrefs.edit();

        // Falls back to Ariel when no tone name has been stored yet.
        ringtoneName = commonPrefs.getString("notficationtonename", "Ariel");

        touchIdContainerLayout = (LinearLayout) rootView.findViewById(R.id.enableTouchIDContainerLayout);
        touchIdCheckBox = (CheckBox) rootView.findViewById(R.id.enableTouch);


        // The stored choice is applied to the box before its listener is attached, so the listener
        // does not fire for it.
        fingerTouchEnabled = commonPrefs.getBoolean("FingerTouch", false);
        //Finger Print
        touchIdCheckBox.setChecked(fingerTouchEnabled);
        // The row is shown when the device has full fingerprint support (API 23 or later,
        // hardware, an enrolled print and the permission). A secure lock screen on its own is also
        // enough to show it.
        if ((isMarshmallowOrLater() && isBiometricAvailable(getActivity()) && isBiometricEnrolled(getActivity()) && hasFingerprintPermission(getActivity()))||isDeviceSecure()) {
            touchIdContainerLayout.setVisibility(View.VISIBLE);
        } else {
            touchIdContainerLayout.setVisibility(View.GONE);
        }
        // Only updates the field; the choice is persisted after a successful server reply.
        touchIdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fingerTouchEnabled = isChecked;
            }
        });
        //Finger Print

        Logger.info("FN-LANG", "lang(" + AppUtils.getArabicMonth(getActivity()) + ")");

        // The stored flag is compared with the text true, so any other value leaves the box
        // unchecked. A later step in this method clears the box again anyway.
        if (AppUtils.getArabicMonth(getActivity()).equals("true")) {
            arabicCheckBox.setChecked(true);
        } else {
            arabicCheckBox.setChecked(false);
        }
        notificationSoundCheckBox = (CheckBox) rootView.findViewById(R.id.notificationSettingsSound);
        notificationCheckBox = (CheckBox) rootView.findViewById(R.id.notificationSettings);

        showPictureCheckBox = (CheckBox) rootView.findViewById(R.id.showMyPic);
        toneLabel = (CustomTextView) rootView.findViewById(R.id.tone_label);
        toneTypeText = (CustomTextView) rootView.findViewById(R.id.text_tone_type);
        vibrateLabel = (CustomTextView) rootView.findViewById(R.id.vibrate_type_Label);
        vibrateTypeText = (CustomTextView) rootView.findViewById(R.id.vibrate_type_text);
        //---------show my pic----------
        try {
            // The user's server-side picture flag overrides the local showImage preference. If the
            // user or its flag is missing, the exception is swallowed and the showImage value
            // stored earlier is kept.
            Logger.debug("info", AppUtils.getUserLogin(getActivity()).toString());
            currentUser = AppUtils.getUserLogin(getActivity());

            showPictureSetting = currentUser.getShowEmpPicture();
            if (showPictureSetting.equals("1")) {
                showPictureCheckBox.setChecked(true);
                showPictureValue = "1";
                commonPrefsEditor.putBoolean("showImage", true);

            } else {
                showPictureCheckBox.setChecked(false);
                showPictureValue = "0";
                commonPrefsEditor.putBoolean("showImage", false);
            }
            // Applied at once so the showImage read later in this method sees the new value.
            commonPrefsEditor.apply();
        } catch (Exception ignored) {
        }

        // Shows the stored tone name; ringtoneName holds the same value until the picker changes
        // it.
        toneTypeText.setText(commonPrefs.getString("notficationtonename", "Ariel"));

        notificationSetupLayout = (LinearLayout) rootView.findViewById(R.id.notificationSetupLinearLayout);
        toneContainerLayout = (LinearLayout) rootView.findViewById(R.id.toneContainerLayout);
        vibrateContainerLayout = (LinearLayout) rootView.findViewById(R.id.vibrateContainerLayout);
        toneContainerLayout.setOnClickListener(this);
        vibrateContainerLayout.setOnClickListener(this);
        // The tint list maps the unchecked state to light grey and the checked state to the
        // theme's primary color.
        int primary = AppUtils.getThemeColor(getActivity(), true);
        int unchecked = Color.parseColor("#ffcccccc");

      ColorStateList csl = new ColorStateList(new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        }, new int[]{unchecked, primary});

        // Apply to all checkboxes
        arabicCheckBox.setButtonTintList(csl);
        notificationCheckBox.setButtonTintList(csl);

        notificationSoundCheckBox.setButtonTintList(csl);
        showPictureCheckBox.setButtonTintList(csl);

        touchIdCheckBox.setButtonTintList(csl);


        fingerprintText =(CustomTextView)  rootView.findViewById(R.id.checkFingerText);

        // Without Google services the fingerprint label uses the alternate string resources.
        if(AppUtils.isGoogleServicesAvailable(getActivity())) {
            fingerprintText.setText(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_enableTouchIDAndroid), getResources().getString(R.string.enableTouchIDAndroid)));
        }else{
            fingerprintText.setText(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_enableTouchIDHuawei), getResources().getString(R.string.enableTouchIDHuawei)));
        }
        // The vibration label mirrors the stored flag, and vibrateEnabled is read from the same
        // key further down.
        if (commonPrefs.getBoolean("valueofVibrate", false)) {
            vibrateTypeText.setText(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_On), getResources().getString(R.string.On)));
        } else {
            vibrateTypeText.setText(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_Off), getResources().getString(R.string.Off)));
        }


        // The sound box is usable only while notifications are on. When they are off, the setup
        // layout is hidden and the sound box is disabled but keeps its checked state.
        if (AppUtils.isNotifyEnabled(getActivity())) {
            notificationCheckBox.setChecked(true);
            notificationSoundCheckBox.setEnabled(true);
            notificationSetupLayout.setVisibility(View.VISIBLE);

            if (AppUtils.isNotifySoundEnabled(getActivity())) {
                notificationSoundCheckBox.setChecked(true);
            } else {
                notificationSoundCheckBox.setChecked(false);
            }
        } else {
            notificationCheckBox.setChecked(false);
            notificationSoundCheckBox.setEnabled(false);
            notificationSetupLayout.setVisibility(View.GONE);
        }

        // Turning notifications off also clears the sound box, so a later submit cannot save sound
        // on while notifications are off.
        notificationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                Logger.info("GCMIntentService", "chNotificationSettings.isChecked() ::::  " + notificationCheckBox.isChecked());

                if (notificationCheckBox.isChecked()) {
                    notificationSoundCheckBox.setEnabled(true);
                    notificationSetupLayout.setVisibility(View.VISIBLE);

                } else {
                    notificationSoundCheckBox.setEnabled(false);
                    notificationSoundCheckBox.setChecked(false);
                    notificationSetupLayout.setVisibility(View.GONE);
                }

            }
        });

        // Keeps showPictureValue in step with the box. It fires for taps and for the setChecked
        // call below whenever the state actually changes.
        showPictureCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (showPictureCheckBox.isChecked()) {
                    showPictureValue = "1";
                } else {
                    showPictureValue = "0";
                }
            }
        });
        // Reapplies the stored flag, which the try block above has just set from the user data if
        // that block succeeded.
        showPictureCheckBox.setChecked(commonPrefs.getBoolean("showImage", false));
        vibrateEnabled = commonPrefs.getBoolean("valueofVibrate", false);
        // The Arabic-month row is hidden and its box cleared, so submit normally saves false for
        // that option.
        rootView.findViewById(R.id.arabicMonthLinearLayout).setVisibility(View.GONE);
        submitButton = (CustomButtonViewCircle) rootView.findViewById(R.id.submitButton);
        arabicCheckBox.setChecked(false);
        // Writes the local choices first, then starts registration; the picture option reaches the
        // server after registration.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For example, picking location 3 named Chime stores Chime. At location 0 the name
                // is stored only if it equals the none string; otherwise the previously stored
                // name stays.
                if ((toneIndex == 0) && ringtoneName.equals(getString(R.string.none))) {
                    commonPrefsEditor.putString("notficationtonename", getString(R.string.none));
                } else if (toneIndex != 0) {
                    commonPrefsEditor.putString("notficationtonename", ringtoneName);
                }
                commonPrefsEditor.putBoolean("valueofVibrate", vibrateEnabled);

                commonPrefsEditor.apply();

                // Saved as the text true or false, which matches the string comparison made when
                // the screen opens.
                String arabicMonth = "false";
                if (arabicCheckBox.isChecked()) {
                    arabicCheckBox.setBackgroundColor(Color.parseColor("#00FF12"));
                    arabicMonth = "true";
                }
                AppUtils.saveArabicMonth(arabicMonth, getActivity());


                // The notification flags are saved locally no matter how the later server request
                // ends.
                AppUtils.setNotifyEnabled(notificationCheckBox.isChecked(), getActivity());
                AppUtils.setNotifySoundEnabled(notificationSoundCheckBox.isChecked(), getActivity());
                // Passes the notification state so that registration can replace the id when
                // notifications are off.
                startRegistration(OtherOptionsFragment.this, notificationCheckBox.isChecked());
            }
        });

        onSetup();
        return rootView;
    }

    /**
     * This is called from the posted task after registration. It sends the checkbox state as "1"
     * or "0", unless the screen was closed meanwhile.
     */
    private void updateShowPictureSetting() {
        if (getActivity() == null) return;
        if (showPictureCheckBox.isChecked()) {
            showPictureValue = "1";
        } else {
            showPictureValue = "0";
        }
        updateShowPictureOnServer(showPictureValue);
    }

    /**
     * True when a secure lock screen, such as a PIN, pattern or password, is set. False when the
     * fragment is detached.
     */
    public final boolean isDeviceSecure(){
        if (getActivity() == null) return false;
        KeyguardManager km = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
        return km.isKeyguardSecure();
    }

    /**
     * Static entry point that only forwards to the instance method.
     */
    public static void startRegistration(OtherOptionsFragment fragment, boolean checked) {
        fragment.refreshRegistration(checked);
    }

    /**
     * Must run while the fragment is attached, because getActivity is used without a null check.
     * The context captured here is the one handed to the background task.
     */
    public final void refreshRegistration(boolean checked) {
        SharedPreferences pref = getActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE);
        // Null when no id has been stored; TextUtils.isEmpty covers both null and empty before
        // logging.
        registrationId = pref.getString("regId", null);
        if (!TextUtils.isEmpty(registrationId)) {
            Logger.warning("Firebase Reg Id: ", registrationId);
        }
        Context context = getActivity();
        if (!checked) registrationId = "G";
        // Each call creates a new single-thread executor, so registration and the follow-up post
        // run off the main thread.
        Executors.newSingleThreadExecutor().execute(() -> syncSettingsInBackground(context));
    }

    private void syncSettingsInBackground(Context context) {
        mainHandler = new Handler(Looper.getMainLooper());
        try {
            // Reads fields such as employeeCode and ringtoneName on the background thread at the
            // moment it runs.
            DeviceRegistrar.registerDevice(context, registrationId, employeeCode, companyCode, branchCode, urlDomain, sharedKey, employeePassword, ringtoneName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is posted whether or not registration threw, so the picture option is sent after
        // a registration attempt while the screen is still open.
        mainHandler.post(this::updateShowPictureSetting);
    }


    /**
     * The parameter receives the query string built by updateShowPictureOnServer. That string is
     * encrypted and sent with the company code and settings URL through ApiClient.
     */
    public final void sendOptionsRequest(String urlDir) {
        // A new random value is made for each request. It is the encryptAes input and, encoded by
        // ParamEncoder, also fills the first two request arguments.
        String rand = AppUtils.generateRandomAlphanumeric();
        String params = AppUtils.encryptAes(urlDir, rand);

        // Read fresh from the session rather than from urlDomain, although both come from the
        // urlSettings key.
        String serviceSettings = (String) session.getSettingsValues().get("urlSettings");
        // The spinner stays visible until one of the callbacks hides it.
        loadingImage.setVisibility(View.VISIBLE);

        ApiClient.createRoutes(getContext(), serviceSettings)
                .setOptionsAPI(ParamEncoder.encode(rand), ParamEncoder.encode(rand), params, companyCode, serviceSettings)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // A reply may arrive after the screen is gone; returning early avoids
                        // touching views or showing a dialog without an activity.
                        if (getActivity() == null) return;
                        loadingImage.setVisibility(View.GONE);
                        t.printStackTrace();
                        new MessageDialog2(OtherOptionsFragment.this.getActivity(), "" + OtherOptionsFragment.this.getString(R.string.unknownError), 2).show();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (getActivity() == null) return;
                        loadingImage.setVisibility(View.GONE);
                        String result = "";
                        try {
                            // The body is cast to String and parsed as JSON. A non-string body or
                            // bad JSON lands in the catch, which shows whatever status had been
                            // read so far.
                            JSONObject jsonObject = new JSONObject((String) response.body());
                            Logger.debug("result", jsonObject.toString());
                            result = jsonObject.getString("status");
                            Logger.debug("result", result);

                            // Status 1 means the options were saved; any other status text is
                            // shown in an error dialog.
                            if (result.equals("1")) {

                                commonPrefsEditor.putBoolean("showImage", getShowPictureCheckBox(OtherOptionsFragment.this).isChecked());
                                // The picture and fingerprint choices are committed only here, so
                                // a failed request leaves the previously stored values.
                                commonPrefsEditor.putBoolean("FingerTouch", fingerTouchEnabled);


                                commonPrefsEditor.putString("empCode", getEmployeeCode(OtherOptionsFragment.this));
                                // The password is stored after passing through TextCipher.encrypt.
                                commonPrefsEditor.putString("pass", TextCipher.encrypt(getEmployeePassword(OtherOptionsFragment.this)));
                                commonPrefsEditor.apply();
                                // With fingerprint sign-in on, the login values are saved again
                                // with 2 as the third argument.
                                if (fingerTouchEnabled) {
                                    getSession(OtherOptionsFragment.this).saveLoginValues(getEmployeeCode(OtherOptionsFragment.this), getEmployeePassword(OtherOptionsFragment.this), "2");
                                }
                                // The cached user gets the value that was sent and is saved as
                                // JSON via Gson, so the user data read on the next opening carries
                                // the new flag.
                                OtherOptionsFragment.this.currentUser.setShowEmpPicture(OtherOptionsFragment.this.showPictureValue);
                                Gson gson = new Gson();
                                String userInfoJson = gson.toJson(OtherOptionsFragment.this.currentUser);
                                AppUtils.saveUserInfo(OtherOptionsFragment.this.getActivity(), userInfoJson);

                                new MessageDialog2(OtherOptionsFragment.this.getActivity(),
                                        ErrorMessages.getErrorMessage(OtherOptionsFragment.this.getActivity(), ErrorMessages.SAVED),
                                        4).show();
                                return;
                            }
                            new MessageDialog2(OtherOptionsFragment.this.getActivity(), "" + result,
                                    2).show();
                        } catch (Exception e) {
                            // result is still empty if parsing failed before the status was read.
                            new MessageDialog2(OtherOptionsFragment.this.getActivity(), "" + result,
                                    2).show();
                        }
                    }
                });
    }

    /**
     * Builds the options query from the language resource, the stored credentials and the picture
     * value, then sends it. urlDir is formed only for the log.
     */
    public void updateShowPictureOnServer(String value) {
        String urlDir;
        urlDir = urlDomain + "/DB/Include/API-V2/SetOptionsAPI.php";
        // For example, value 0 gives a query ending in &ShowMyPicture=0&sourceChannel=, then the
        // platform, then &getMandatory=1&return=2, after the company, branch and employee fields.
        String stringUrlAllData = getResources().getString(R.string.language) +
                "&companyCode=" + companyCode +
                "&branchCode=" + branchCode +
                "&employeeCode=" + employeeCode +
                "&password=" + employeePassword +
                "&sharedKey=" + sharedKey +
                "&ShowMyPicture=" + value +
                "&sourceChannel=" + AppConstants.platform + "&getMandatory=1&return=2";
        sendOptionsRequest(stringUrlAllData);
        // Only the endpoint is logged; the parameters carry the password and shared key
        Logger.debug("setPicOptions", urlDir);
    }

    /**
     * Opens a notification-tone picker that plays samples while browsing. The choice updates the
     * fields and label, but it is saved only on submit.
     */
    public void openToneSelector() {
        RingtonePickerBuilder builder = new RingtonePickerBuilder(getActivity(), getChildFragmentManager());
        builder.setTitle(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_Notification_tone), getResources().getString(R.string.Notification_tone)));
        builder.addRingtoneType(RingtoneManager.TYPE_NOTIFICATION);
        builder.setPositiveButtonText(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_set), getResources().getString(R.string.set)));
        builder.setCancelButtonText(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_CancelBtn), getResources().getString(R.string.cancel)));
        builder.setPlaySampleWhileSelection(true);
        builder.setListener(new RingtoneSelectListener() {
            @Override
            public void onRingtoneSelected(String name, int location) {
                OtherOptionsFragment.this.toneIndex = location;
                OtherOptionsFragment.this.ringtoneName = name;
                getToneTypeText(OtherOptionsFragment.this).setText(OtherOptionsFragment.this.ringtoneName);
                Logger.debug("ringtoneName", name);
            }
        });
        // Preselects the current name so the picker opens on the tone already shown.
        builder.setCurrentRingtone(this.ringtoneName);
        builder.show();
    }

    /**
     * Handles the two rows this fragment registered itself for; any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.toneContainerLayout) {
            openToneSelector();
        } else if (viewId == R.id.vibrateContainerLayout) {
            // Toggles the in-memory flag and its label; storing it waits for submit.
            if (!vibrateEnabled) {
                vibrateEnabled = true;
                vibrateTypeText.setText(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_On), getResources().getString(R.string.On)));

            } else {
                vibrateEnabled = false;
                vibrateTypeText.setText(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_Off), getResources().getString(R.string.Off)));

            }
        }
    }

    /**
     * Finishes and restarts the host activity with its own intent and no animation, so the screen
     * is rebuilt for the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info("", "Acme_2019 onConfigurationChanged");
        Intent intent = getActivity().getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        getActivity().finish();
        startActivity(intent);
    }

    /**
     * Static accessors that return fields of the given instance; the options callback reads
     * through some of them.
     */
    public static CheckBox getNotificationCheckBox(OtherOptionsFragment fragment) {
        return fragment.notificationCheckBox;
    }

    public static CheckBox getNotificationSoundCheckBox(OtherOptionsFragment fragment) {
        return fragment.notificationSoundCheckBox;
    }

    public static CheckBox getShowPictureCheckBox(OtherOptionsFragment fragment) {
        return fragment.showPictureCheckBox;
    }

    public static CheckBox getArabicCheckBox(OtherOptionsFragment fragment) {
        return fragment.arabicCheckBox;
    }

    public static CustomTextView getToneTypeText(OtherOptionsFragment fragment) {
        return fragment.toneTypeText;
    }

    public static String getEmployeeCode(OtherOptionsFragment fragment) {
        return fragment.employeeCode;
    }

    public static String getEmployeePassword(OtherOptionsFragment fragment) {
        return fragment.employeePassword;
    }

    public static LocalStore getSession(OtherOptionsFragment fragment) {
        return fragment.session;
    }

    /**
     * Only calls the parent. Nothing is saved on pause, so unsubmitted choices live only in fields
     * and views.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

}
