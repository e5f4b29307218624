/*
 * Lets the employee see their PF balance and submit a withdrawal amount with notes. onCreateView
 * copies the company settings and login values from LocalStore into fields, then calls
 * loadBalance, which must come after because baseParams reads those fields. Each call builds its
 * query from baseParams plus its own parameters, encrypts it with a fresh random key, and enqueues
 * it through ApiClient. Every callback hides the loading image first, then fills the balance text
 * or shows a MessageDialog.
 */
package app.pfwithdraw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.util.HashMap;

import app.base.BaseListFragment;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.ErrorMessages;
import app.util2.LocalStore;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The PF withdrawal request form (showHrFragment 9): shows the PF balance (PfLoanBalance.php) and
 * sends an amount with notes (BelnoVoRequestAPI.php). The amount is required.
 */
public class PfWithdrawRequestFragment extends BaseListFragment implements View.OnClickListener {
    public ImageView loadingImage;
    public TextView balanceText;
    public EditText amountText, notesText;
    public LocalStore session;
    /**
     * Set once in onCreateView; if LocalStore returns no map, they stay null and string
     * concatenation in baseParams writes the text "null" for them.
     */
    public String companyCode, branchCode, sharedKey, employeeCode, employeePassword, urlSettings;
    /**
     * Replaced on every message so each callback shows the dialog it just built.
     */
    public MessageDialog popupDialog;

    /**
     * Takes no arguments; all state comes from LocalStore when the view is created.
     */
    public static PfWithdrawRequestFragment newInstance() {
        return new PfWithdrawRequestFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is not declared here, so it is the field inherited from BaseListFragment.
        rootView = (ViewGroup) inflater.inflate(R.layout.pf_withdraw_request, container, false);
        loadingImage = rootView.findViewById(R.id.loadingImageView);
        balanceText = rootView.findViewById(R.id.pfBalanceTxt);
        amountText = rootView.findViewById(R.id.withdrawAmountEdtTxt);
        notesText = rootView.findViewById(R.id.withdrawNotesEdtTxt);
        Button submit = rootView.findViewById(R.id.submitButton);
        submit.setOnClickListener(this);
        session = new LocalStore(getActivity());
        HashMap<String, String> settingsValues = session.getSettingsValues();
        if (settingsValues != null) {
            companyCode = settingsValues.get("companyCode");
            branchCode = settingsValues.get("branchCode");
            sharedKey = settingsValues.get("sharedKey");
            urlSettings = settingsValues.get("urlSettings");
        }
        HashMap<String, String> loginValues = session.getLoginValues();
        if (loginValues != null) {
            employeeCode = loginValues.get("employeeCode");
            employeePassword = loginValues.get("employeePassword");
        }
        // The balance loads on every view creation, so returning to the form fetches it again.
        loadBalance();
        return rootView;
    }

    /**
     * Starts with the language string resource as it stands, then adds key=value pairs joined by
     * "&". Values are not URL-encoded, and callers append their own parameters, each beginning
     * with "&".
     */
    public String baseParams() {
        return getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode
                + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword
                + "&sourceChannel=" + AppConstants.platform;
    }

    /**
     * Shows the balance lines of the reply (the JSON array of {"text","value"} that PfLoanBalance
     * returns), one "text: value" per line.
     */
    public void loadBalance() {
        // A new key per request; the same key encrypts the query and, encoded, fills the call's
        // first two arguments.
        String key = AppUtils.generateRandomAlphanumeric();
        String encrypted = AppUtils.encryptAes(baseParams() + "&return=2", key);
        loadingImage.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), urlSettings).getPfLoanBalancewithdraw(ParamEncoder.encode(key), ParamEncoder.encode(key),
                encrypted, companyCode, urlSettings).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    JSONArray lines = new JSONArray(response.body());
                    StringBuilder text = new StringBuilder();
                    for (int i = 0; i < lines.length(); i++) {
                        JSONObject line = lines.getJSONObject(i);
                        // For example,
                        // [{"text":"Balance","value":"500"},{"text":"Available","value":"300"}]
                        // becomes "Balance: 500\nAvailable: 300". optString gives "" for a missing
                        // key, and an empty array gives empty text.
                        text.append(i > 0 ? "\n" : "").append(line.optString("text")).append(": ").append(line.optString("value"));
                    }
                    balanceText.setText(text.toString());
                } catch (Exception e) {
                    // A missing body or a reply that is not an array of objects throws, and ends
                    // here with the balance blanked.
                    balanceText.setText("");
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A network failure leaves the previous balance text and shows no dialog.
                loadingImage.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the submit button registers this listener; the check keeps other views out.
        if (v.getId() != R.id.submitButton) {
            return;
        }
        // Trimmed, so an amount of only spaces counts as empty; only emptiness is checked, not
        // whether it is a number.
        String amount = amountText.getText().toString().trim();
        if (amount.isEmpty()) {
            popupDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
            popupDialog.show(getChildFragmentManager(), "pop");
            return;
        }
        String key = AppUtils.generateRandomAlphanumeric();
        // Notes are sanitized but not trimmed and may be empty; only the amount is required.
        String encrypted = AppUtils.encryptAes(baseParams() + "&amount=" + TextSanitizer.sanitize(amount)
                + "&notes=" + TextSanitizer.sanitize(notesText.getText().toString()) + "&return=2", key);
        loadingImage.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), urlSettings).getPfWithdrawRequestAPI(ParamEncoder.encode(key), ParamEncoder.encode(key),
                encrypted, companyCode, urlSettings).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    JSONObject reply = new JSONObject(response.body());
                    // Only status "1" is success; any other status text is itself shown as the
                    // message.
                    if (reply.getString("status").equals("1")) {
                        // Fields are cleared only on success, so a rejected entry stays for the
                        // user to correct.
                        amountText.setText("");
                        notesText.setText("");
                        popupDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUEST_SENT), 14);
                    } else {
                        popupDialog = new MessageDialog(getActivity(), reply.getString("status"), 2);
                    }
                } catch (Exception e) {
                    // Reached when the body is missing, is not JSON, or has no "status" key.
                    popupDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                }
                // A single show call covers the success, rejection and parse-failure branches.
                popupDialog.show(getChildFragmentManager(), "pop");
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                popupDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                popupDialog.show(getChildFragmentManager(), "pop");
            }
        });
    }
}
