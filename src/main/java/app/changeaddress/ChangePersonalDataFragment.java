/*
 * Shows a dialog form for changing the user's email address and mobile number, prefilled from the
 * fragment arguments. onCreateView reads company, branch, key and employee credentials from
 * LocalStore and wires the fields, close button and submit button. Text watchers enable submit
 * only while the fields differ from the saved values. Submit validates the input, builds a
 * parameter string and hands it to updatePersonalData, which encrypts it with a fresh key and
 * posts it, then reports the server's message in a MessageDialog. Closing the success dialog calls
 * refresh, which dismisses the form.
 */
package app.changeaddress;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomEditTextView2;
import com.fenrevan.android.mename.custom.MessageDialog;

import app.network2.ApiClient;
import app.network2.NetworkRequests;

import app.base.BaseFragment;

import java.util.HashMap;

import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePersonalDataFragment extends BaseFragment implements Refreshable, View.OnTouchListener {

    /**
     * savedEmail and savedMobile hold the values the form opened with; the watcher compares the
     * fields against them to decide whether submit is enabled.
     */
    public String savedEmail, savedMobile,urlSettings,companyCode,branchCode, employeeCode, employeePassword, sharedKey;
    public CustomEditTextView2 emailEdit, mobileEdit;
    public MessageDialog popupDialog;
    public View rootView;
    public LocalStore sessionStore;
    public CustomButtonView submitButton;
    public UserData userData;
    public ImageView loadingView;

    /**
     * Empty defaults let the watcher compare against a non-null value when no arguments are
     * supplied.
     */
    public ChangePersonalDataFragment() {
        savedEmail = "";
        savedMobile = "";
    }

    /**
     * Encrypts the request parameters and sends them to the personal data update service.
     */
    public final void updatePersonalData(String params) {
        // A new key is generated for every request and used both to encrypt the body and, encoded,
        // as request parameters.
        String key = AppUtils.generateKey();
        String strPost = AppUtils.encrypt(params, key);
        // This local value is read from settings again here and shadows the urlSettings field
        // filled in onCreateView.
        String urlSettings = sessionStore.getSettings().get("urlSettings");
        loadingView.setVisibility(View.VISIBLE);
        // The loading indicator is shown before the call is queued; each callback path hides it
        // again.
        Call<String> callChangeEmailAddress = ApiClient.getService(getContext(), urlSettings).updatedPersonalDataAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), strPost, companyCode, urlSettings);
        callChangeEmailAddress.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Callbacks can arrive after the fragment has left its activity; returning early
                // avoids touching views, resources or the fragment manager without a host.
                if (getActivity() == null) return;
                loadingView.setVisibility(View.GONE);
                try {
                    loadingView.setVisibility(View.GONE);
                    String strResponse = response.body();
                    // The body must be JSON with an int "status" and a string "message". A null
                    // body, bad JSON or a missing key throws and falls into the generic error
                    // dialog below.
                    JSONObject json = new JSONObject(strResponse);
                    int status = json.getInt("status");
                    String message = json.getString("message");
                    if (status == 1) {
                        popupDialog = new MessageDialog(getActivity(), message, 12);
                        // Only the status-1 dialog registers this fragment as its dismiss
                        // listener, which is how refresh comes to close the form. Any other status
                        // just shows the message and leaves the form open.
                        popupDialog.dismissListener = ChangePersonalDataFragment.this;
                        popupDialog.show(getChildFragmentManager(), "pop");
                    } else {
                        popupDialog = new MessageDialog(getActivity(), message, 2);
                        popupDialog.show(getChildFragmentManager(), "pop");
                    }

                } catch (Exception e) {
                    popupDialog = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
                    popupDialog.show(getChildFragmentManager(), "pop");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // The same detached-host guard applies to network failures.
                if (getActivity() == null) return;
                loadingView.setVisibility(View.GONE);
                t.printStackTrace();
                try {
                    popupDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    popupDialog.show(getChildFragmentManager(), "pop");
                } catch (Exception e) {
                    // If even the dialog cannot be shown, the error falls back to a Toast.
                    Toast.makeText(getActivity(), getResources().getString(R.string.unknownError) + "", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.change_personal_data, container, false);
        // The no-title feature has to be requested before the dialog's content is set, so it
        // happens here during view creation. It requires the fragment to be shown as a dialog.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingView = rootView.findViewById(R.id.loadingImageView);
        if (getArguments() != null) {
            savedEmail = getArguments().getString("Email");
            savedMobile = getArguments().getString("Mobile");
        }

        sessionStore = new LocalStore(getActivity());
        // When settings are missing, the codes stay null. String concatenation later turns them
        // into the text "null" in the request.
        HashMap setting = sessionStore.getSettings();
        if (setting != null) {
            companyCode = (String) setting.get("companyCode");
            branchCode = (String) setting.get("branchCode");
            urlSettings = (String) setting.get("urlSettings");
            sharedKey = (String) setting.get("sharedKey");
        }

        HashMap userCredentials = sessionStore.getCredentials();
        if (userCredentials != null) {
            employeeCode = (String) userCredentials.get("employeeCode");
            employeePassword = (String) userCredentials.get("employeePassword");
        }

        // UserData is filled from the same settings and credentials, even when some of them are
        // null.
        userData = new UserData();
        userData.setUrl(urlSettings);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);
        // Any exception while wiring views is only printed, and the partly wired root view is
        // still returned.
        try {
            emailEdit = rootView.findViewById(R.id.emailtxt);
            mobileEdit = rootView.findViewById(R.id.mobiletxt);
            emailEdit.setText(savedEmail);
            mobileEdit.setText(savedMobile);

            // Both fields share one watcher class, which looks at both fields together whenever
            // either of them changes.
            emailEdit.addTextChangedListener(new EditTextWatcher(emailEdit));
            mobileEdit.addTextChangedListener(new EditTextWatcher(mobileEdit));
            ((ImageView) rootView.findViewById(R.id.close)).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismiss();
                        }
                    }
            );

            // Tapping the background hides the soft keyboard, using the email field's window
            // token.
            rootView.findViewById(com.microsoft.identity.msal.R.id.parent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InputMethodManager inputManager = (InputMethodManager) emailEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager.isActive()) {
                        inputManager.hideSoftInputFromWindow(emailEdit.getWindowToken(), 0);
                    }
                }
            });
            submitButton = rootView.findViewById(R.id.submitButton);
            // Submit starts disabled because the fields initially equal the saved values.
            submitButton.setEnabled(false);
            submitButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String email = emailEdit.getTextValue().trim();
                            String mobile = mobileEdit.getTextValue().trim();
                            // At least one field must be non-empty. An empty email is allowed when
                            // a mobile number is given; for example, email "" and mobile "555"
                            // pass straight to sending.
                            if (!email.equals("") || !mobile.equals("")) {
                                // A non-empty email is checked with AppUtils.isValidEmail; on
                                // failure the field gets the error background and focus.
                                if (!email.equals("") && !AppUtils.isValidEmail(email)) {
                                    emailEdit.requestFocus();
                                    emailEdit.setBackground(AppUtils.getErrorBackground(getActivity()));
                                    popupDialog = new MessageDialog(getActivity(), getString(R.string.invalidEmail), 2);
                                    popupDialog.show(getChildFragmentManager(), "pop");
                                } else {
                                    submitButton.setEnabled(false);
                                    // When offline, the handler returns with the button left
                                    // disabled.
                                    if (AppUtils.isOffline(getActivity())) {
                                        return;
                                    } else {
                                        submitButton.setEnabled(true);
                                        // The string begins with the language resource value, then
                                        // the fields joined by "&", the typed ones form-encoded. It
                                        // is encrypted as one block, so these names are what the
                                        // service receives.
                                        String params = getResources().getString(R.string.language) +
                                                "&companyCode=" + companyCode +
                                                "&employeeCode=" + TextSanitizer.sanitize(employeeCode) +
                                                "&password=" + TextSanitizer.sanitize(employeePassword) +
                                                "&branchCode=" + branchCode +
                                                "&sharedKey=" + sharedKey +
                                                "&Email=" + TextSanitizer.sanitize(email) +
                                                "&mobile=" + TextSanitizer.sanitize(mobile) +
                                                "&sourceChannel=" + AppConstants.platform +
                                                "&getMandatory=1&return=2";

                                        // updatePersonalData shows the loading view itself; the
                                        // call below only repeats that.
                                        updatePersonalData(params);
                                        loadingView.setVisibility(View.VISIBLE);
                                    }


                                }

                            } else {
                                // Both fields are marked as errors when both are empty.
                                mobileEdit.setBackground(AppUtils.getErrorBackground(getActivity()));
                                emailEdit.setBackground(AppUtils.getErrorBackground(getActivity()));
                                emailEdit.requestFocus();
                                popupDialog = new MessageDialog(getActivity(), getString(R.string.please_fill_at_least_one_field), 2);
                                popupDialog.show(getChildFragmentManager(), "pop");
                            }
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;

    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Stops parent views from intercepting this touch sequence. Returning false leaves the
        // event to the view's normal handling.
        view.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    @Override
    public void refresh() {
        // The success message closing closes the form, unless the screen is being torn down
        // (left or rotated): then the form goes with it, and dismissing would throw.
        if (isStateSaved()) return;
        dismiss();
    }

    public class EditTextWatcher implements TextWatcher {
        public CustomEditTextView2 view;

        public EditTextWatcher(CustomEditTextView2 view) {
            this.view = view;
        }

        @Override
        public void afterTextChanged(Editable editable) {
            if (editable.toString().trim().length() > 0) {
                if (emailEdit.getText().toString().equals(savedEmail) && mobileEdit.getText().toString().equals(savedMobile)) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            } else {
                // Clearing a field disables submit only when both fields are empty. If the other
                // field still holds text, the button keeps its previous state.
                if (emailEdit.getText().toString().equals("") && mobileEdit.getText().toString().equals("")) {
                    submitButton.setEnabled(false);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both the typed values and the saved values are stored, so unsaved edits survive
        // recreation.
        super.onSaveInstanceState(outState);
        // Save form data
        outState.putString("emailtxt", emailEdit.getText().toString());
        outState.putString("mobiletxt", mobileEdit.getText().toString());
        // Save initial data
        outState.putString("Email", savedEmail);
        outState.putString("Mobile", savedMobile);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs after onCreateView, so restored values override the ones just taken from the
        // arguments.
        if (savedInstanceState != null) {
            savedMobile = savedInstanceState.getString("Mobile");
            savedEmail = savedInstanceState.getString("Email");

            // Setting the text fires the watchers, which recompute the submit state against the
            // restored saved values.
            emailEdit.setText(savedInstanceState.getString("emailtxt"));
            mobileEdit.setText(savedInstanceState.getString("mobiletxt"));
        }

        WindowManager.LayoutParams params = new   WindowManager.LayoutParams();
        params.copyFrom(requireDialog().getWindow().getAttributes());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The dialog takes 70% of the screen width, or 90% in portrait. For example, a 1080 px
        // wide portrait screen gives (int)(1080 × 0.9) = 972 px.
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.7);
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        }

        // The height passed is WRAP_CONTENT, so the dialog is only as tall as its content.
        requireDialog().getWindow().setLayout(dialogWidth, params.height);
        requireDialog().setCancelable(true);

    }


    @Override
    public void onPause() {
        super.onPause();
        // Any pending request held in the shared NetworkRequests fields is cancelled whenever this
        // fragment pauses.
        if(NetworkRequests.plainRequest != null){
            NetworkRequests.plainRequest.cancel();
        }
        if(NetworkRequests.encryptedRequest != null){
            NetworkRequests.encryptedRequest.cancel();
        }

    }
}
