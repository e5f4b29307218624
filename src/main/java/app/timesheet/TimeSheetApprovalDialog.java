/*
 * Shows one time sheet entry awaiting approval in a full-width dialog and submits its approval to
 * the server. onCreateView reads connection and login values from LocalStore, fills the text views
 * from the UpdateTimeSheetApproval passed under the argument key data, and wires the submit
 * button. requestApproval then encrypts the query and posts it through getUpdateTimeSheetAPI. On
 * status 1 the dialog closes, shows the server message on the activity and notifies its
 * ApprovalCallback; any other status shows the message inside the dialog.
 */
package app.timesheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.UpdateTimeSheetApproval;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDisableTextViewBasic;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.util.HashMap;

import org.json.JSONObject;

import androidx.fragment.app.DialogFragment;

import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TimeSheetApprovalDialog extends DialogFragment implements View.OnTouchListener {
    UpdateTimeSheetApproval approvalData;
    CustomButtonView submitButton;
    //Session Manager Class
    LocalStore session;

    String companyCode, branchCode, urlSettings, sharedKey;

    String employeeCode, employeePassword;

    View rootView;
    ImageView loadingImage;
    CustomDisableTextViewBasic idText;
    DisabledTextView nameText, titleText, workingHoursText, requiredHoursText, workingHoursLabel, requiredHoursLabel;
    /**
     * Notified after a successful approval; it is kept across recreation through saved state,
     * because the no-argument constructor leaves it null.
     */
    ApprovalCallback listener;

    /**
     * Sets the callback directly; the empty constructor below is the one the framework calls when
     * it recreates the dialog.
     */
    public TimeSheetApprovalDialog(ApprovalCallback listener) {
        this.listener = listener;
    }

    public TimeSheetApprovalDialog() {

    }

    /**
     * Message dialog shown most recently, if any; submit taps are ignored while it is visible.
     */
    MessageDialog dialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the callback that onSaveInstanceState stored under the key fragment.
            listener = (ApprovalCallback) savedInstanceState.getSerializable("fragment");
        }
        // Copies the current window attributes and overrides only width and height, so the dialog
        // spans the screen width and wraps its content vertically.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getDialog().getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(layoutParams);

        getDialog().setCancelable(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The title feature has to be removed before the window's content is set, so this comes
        // before inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.popup_no_update, container, false);
        loadingImage = rootView.findViewById(R.id.loadingImageView);
        session = new LocalStore(getActivity());


        HashMap<String, String> settings = session.getSettingsValues();
        if (settings != null) {
            companyCode = settings.get("companyCode");
            branchCode = settings.get("branchCode");
            urlSettings = settings.get("urlSettings");
            sharedKey = settings.get("sharedKey");
        }

        //get employee details
        HashMap<String, String> userDetails = session.getLoginValues();
        if (userDetails != null) {
            employeeCode = userDetails.get("employeeCode");
            employeePassword = userDetails.get("employeePassword");
        }
        ImageView close = rootView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        nameText = rootView.findViewById(R.id.nametext);
        idText = rootView.findViewById(R.id.idtext);
        titleText = rootView.findViewById(com.huawei.hms.site.R.id.title);
        workingHoursText = rootView.findViewById(R.id.workingHours);
        requiredHoursText = rootView.findViewById(R.id.Amount);
        workingHoursLabel = rootView.findViewById(R.id.workingHoursTxt);
        requiredHoursLabel = rootView.findViewById(R.id.AmountTxt);
        // Without arguments the fields stay empty and the submit button never gets a listener.
        if (getArguments() != null) {
            approvalData = (UpdateTimeSheetApproval) getArguments().getSerializable("data");
            if (approvalData != null) {
                nameText.setText(approvalData.getEmployeeName().getValue());
                // Labels come from each field's text and figures from its value; the ID line gets
                // the prefix ID#.
                idText.setText("ID# " + approvalData.getEmployeeCode().getValue());
                workingHoursLabel.setText(approvalData.getWorkingHours().getText());
                requiredHoursLabel.setText(approvalData.getRequiredHours().getText());
                workingHoursText.setText(approvalData.getWorkingHours().getValue());
                requiredHoursText.setText(approvalData.getRequiredHours().getValue());
                titleText.setText(approvalData.getTransactionDate().getValue());
            }
            submitButton = rootView.findViewById(R.id.submitButton);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps are ignored while a request is running (loading image visible) or a
                    // message dialog is showing, so one approval is not sent twice by repeated
                    // taps.
                    if (loadingImage.getVisibility() != View.VISIBLE && !(dialog != null && dialog.isVisible())) {
                        // Subordinate carries the entry's employee code and TransactionDate its
                        // date; TransInternalType and WorkingHours are sent empty and Type as -1.
                        String params = getResources().getString(R.string.language) + "&companyCode=" + companyCode +
                                "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                                "&employeeCode=" + employeeCode + "&password=" + employeePassword +
                                "&Subordinate=" + approvalData.getEmployeeCode().getValue() + "&Type=-1&TransInternalType=&TransactionDate=" + approvalData.getTransactionDate().getValue() +
                                "&WorkingHours=&sourceChannel=" + AppConstants.platform + "&return=2";
                        requestApproval(params);
                    }
                }
            });
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // The callback is stored as a Serializable, so whatever object was passed in must survive
        // serialization to be restored in onActivityCreated.
        state.putSerializable("fragment", listener);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // keep the parent from intercepting the touch events
        v.getParent().requestDisallowInterceptTouchEvent(true);
        // Returning false lets the touched view still handle the event itself after its parent has
        // been told not to intercept.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Encrypts the query with a fresh random key and posts it, with the encoded key in two
     * arguments, to getUpdateTimeSheetAPI; the outcome is reported through MessageDialog or a
     * toast.
     */
    void requestApproval(String params) {
        String key = AppUtils.generateRandomAlphanumeric();

        params = AppUtils.encryptAes(params, key);

        //Get Session
        HashMap<String, String> settings = session.getSettingsValues();

        //url
        String urlSettings = settings.get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        Call<String> call = ApiClient.createRoutes(getContext(), urlSettings).getUpdateTimeSheetAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), params, companyCode, urlSettings);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                // The error is shown only while the dialog is still attached, because getResources
                // and getChildFragmentManager need a host; if showing the message dialog throws, a
                // toast is used instead.
                if (isAdded()) {
                    try {
                        dialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        dialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                String data = response.body();
                try {
                    Logger.debug("result", data);
                    JSONObject result = new JSONObject(data);
                    // A missing body, or a body without status or message, throws and ends in the
                    // catch below with a generic error toast.
                    String status = result.getString("status");
                    if (status.equals("1")) {
                        // The dialog dismisses itself before the success message, so that message
                        // goes on the activity's fragment manager rather than on this dialog's
                        // child manager, which goes away with it.
                        dismiss();
                        dialog = new MessageDialog(getActivity(), result.getString("message"), 12);
                        dialog.show(getActivity().getSupportFragmentManager(), "pop");
                        listener.onApproved();// refresh data
                    } else {
                        // On any other status the server message stays inside this dialog, which
                        // remains open so submit can be tapped again.
                        dialog = new MessageDialog(getActivity(), result.getString("message"), 2);
                        dialog.show(getChildFragmentManager(), "pop");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isAdded()) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
}
