/*
 * Shows a dialog for assigning a leave type to one employee's timesheet entry and sending that
 * choice to the server. The entry arrives as a serialized UpdateTimeSheetApproval in the fragment
 * arguments. onCreateView reads the stored settings and login values, fills the read-only fields,
 * and wires up the leave-type picker and the submit button. Leave types are fetched once by
 * loadLeaveTypes and cached in leaveSystemCodes; the chosen item's key is kept as the leave text's
 * tag, and submit sends that tag. Both requests encrypt their query string with a new random key,
 * and a successful submit closes the dialog and asks the parent callback to refresh.
 */
package app.timesheet;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.UpdateTimeSheetApproval;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDisableTextViewBasic;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.LeaveActionAdapter;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.text.RequestJsonParser;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.ErrorMessages;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import org.json.JSONObject;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateTimeSheetLeaveDialog extends DialogFragment implements View.OnTouchListener {
    /**
     * Last message dialog shown; the submit handler checks whether it is visible so that taps made
     * while a message is on screen are ignored.
     */
    MessageDialog messageDialog;
    View root;

    CustomTextView leaveTypeText;
    CustomButtonView submitButton;
    DisabledTextView nameText, titleText, workingHoursText, amountText, workingHoursLabelText, amountLabelText;
    CustomDisableTextViewBasic idText;
    ListView itemsListView;
    ListView leaveTypeListView;
    UpdateTimeSheetApproval timeSheetApproval;

    /**
     * Receives refreshData after a successful submit. When the system recreates the dialog through
     * the no-arg constructor, this field is set from saved state in onActivityCreated.
     */
    ApprovalCallback parentFragment;

    private String branchCode, employeeCode, sharedKey, companyCode, urlSettings, employeePassword;
    private ImageView loadingImageView;
    /**
     * Set when a list item is picked and written to saved state; the submit URL reads the leave
     * text's tag instead.
     */
    private String transactionInternalType;
    private LocalStore localStore;
    /**
     * Raw list of JSONItem entries, null until the first successful load. Whether it is null
     * decides if tapping the picker fetches the list or only shows or hides it.
     */
    private ArrayList leaveSystemCodes;

    /**
     * Needed so the framework can recreate the dialog; parentFragment is then null until it is
     * restored from the bundle.
     */
    public UpdateTimeSheetLeaveDialog() {
    }

    public UpdateTimeSheetLeaveDialog(ApprovalCallback fragment) {
        parentFragment = fragment;
    }

    /**
     * Sizes the list to the height of its first row times the number of rows shown, capped at
     * three. The row is measured with unspecified constraints (measure(0, 0)), so all rows are
     * assumed to be as tall as row 0. Example: 5 items of 40 px give 40 * 3 = 120 px, and 2 items
     * give 80 px. Any exception is swallowed, which leaves the current height unchanged.
     */
    public static void adjustListViewHeight(BaseAdapter adapter, ListView listView) {
        try {
            int totalItems = adapter.getCount();

            View listItem = adapter.getView(0, null, listView);
            listItem.measure(0, 0);
            int itemHeight = listItem.getMeasuredHeight();

            ViewGroup.LayoutParams params = listView.getLayoutParams();

            if (totalItems == 0) {
                params.height = 0;
            } else if (totalItems == 1 || totalItems == 2) {
                params.height = itemHeight * totalItems;
            } else {
                // Limit to display only 3 items at a time
                params.height = itemHeight * 3;
            }

            listView.setLayoutParams(params);
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the saved text and tag restored here override the defaults
        // set there. The cached leave list is rebuilt into a new adapter, so no new fetch is
        // needed after rotation.
        if (savedInstanceState != null) {
            leaveTypeText.setText(savedInstanceState.getString("leaveTypeTextView"));
            if (savedInstanceState.getString("leaveTypeTextViewTag") != null) {
                leaveTypeText.setTag(savedInstanceState.getString("leaveTypeTextViewTag"));
            }
            if (savedInstanceState.containsKey("leaveSystemCodes")) {
                leaveSystemCodes = (ArrayList) savedInstanceState.getSerializable("leaveSystemCodes");
                LeaveActionAdapter adapter = new LeaveActionAdapter(leaveSystemCodes, getActivity(), true);
                leaveTypeListView.setAdapter(adapter);
                adjustListViewHeight(adapter, leaveTypeListView);
            }
            // The callback comes back from the bundle, which relies on it having been stored as a
            // Serializable in onSaveInstanceState.
            parentFragment = (ApprovalCallback) savedInstanceState.getSerializable("fragment");
        }
        // Makes the dialog window span the screen width while its height follows the content. This
        // is done here because the dialog's window exists by this point.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getDialog().getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(lp);
        getDialog().setCancelable(true);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requestFeature has to be called before any content is added to the window, so it comes
        // before inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        root = inflater.inflate(R.layout.popup_update_timesheet_leave, container, false);
        localStore = new LocalStore(getActivity());
        HashMap<String, String> settingsValues = localStore.getSettingsValues();
        // Any value missing from the store stays null, and string concatenation then writes it
        // into the request URLs as "null".
        if (settingsValues != null) {
            companyCode = settingsValues.get("companyCode");
            branchCode = settingsValues.get("branchCode");
            urlSettings = settingsValues.get("urlSettings");
            sharedKey = settingsValues.get("sharedKey");
        }
        HashMap<String, String> login_values = localStore.getLoginValues();
        if (login_values != null) {
            employeeCode = login_values.get("employeeCode");
            employeePassword = login_values.get("employeePassword");
        }

        ImageView close = (ImageView) root.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        nameText = (DisabledTextView) root.findViewById(R.id.nametext);
        idText = (CustomDisableTextViewBasic) root.findViewById(R.id.idtext);
        titleText = (DisabledTextView) root.findViewById(com.huawei.hms.site.R.id.title);
        leaveTypeText = (CustomTextView) root.findViewById(R.id.leaveTypeTxt);
        loadingImageView = (ImageView) root.findViewById(R.id.loadingImageView);

        workingHoursText = (DisabledTextView) root.findViewById(R.id.workingHours);
        workingHoursLabelText = (DisabledTextView) root.findViewById(R.id.workingHoursTxt);
        amountText = (DisabledTextView) root.findViewById(R.id.Amount);
        amountLabelText = (DisabledTextView) root.findViewById(R.id.AmountTxt);

        itemsListView = (ListView) root.findViewById(R.id.items);

        Bundle bundle = getArguments();
        // All the wiring below, including the picker and the submit button, happens only when
        // arguments are present.
        if (getArguments() != null) {
            timeSheetApproval = (UpdateTimeSheetApproval) bundle.getSerializable("data");
            if (timeSheetApproval != null) {
                nameText.setText(timeSheetApproval.getEmployeeName().getValue());
                idText.setText("ID# " + timeSheetApproval.getEmployeeCode().getValue());
                workingHoursText.setText(timeSheetApproval.getWorkingHours().getValue());
                amountText.setText(timeSheetApproval.getRequiredHours().getValue());
                workingHoursLabelText.setText(timeSheetApproval.getWorkingHours().getText());
                amountLabelText.setText(timeSheetApproval.getRequiredHours().getText());

                titleText.setText(timeSheetApproval.getTransactionDate().getValue() + " - " + getString(R.string.Leave));
                // Shows the default leave name at once whenever it is non-blank, whether or not
                // state is being restored.
                if (!timeSheetApproval.getDefaultLeave().getValue().trim().equals("")) {
                    leaveTypeText.setText(timeSheetApproval.getDefaultLeave().getValue());
                }
                // On recreation the default code becomes the tag only if no tag was saved.
                // Example: the user picked a type and then rotated the screen, so a saved tag
                // exists and the default is skipped; onActivityCreated then puts back the picked
                // text and tag.
                if (savedInstanceState != null) {
                    if (savedInstanceState.getString("leaveTypeTextViewTag") == null) {
                        if (!timeSheetApproval.getDefaultLeave().getCode().trim().equals("")) {
                            leaveTypeText.setTag(timeSheetApproval.getDefaultLeave().getCode());
                            if (savedInstanceState.getString("leaveTypeTextView") == null) {
                                if (!timeSheetApproval.getDefaultLeave().getValue().trim().equals("")) {
                                    leaveTypeText.setText(timeSheetApproval.getDefaultLeave().getValue());
                                }
                            }
                        }
                    }
                } else {
                    // On first creation a blank default code leaves the tag null. Submit then
                    // sends an empty TransInternalType unless the user picks an item.
                    if (!timeSheetApproval.getDefaultLeave().getCode().trim().equals("")) {
                        leaveTypeText.setTag(timeSheetApproval.getDefaultLeave().getCode());
                        if (!timeSheetApproval.getDefaultLeave().getValue().trim().equals("")) {
                            leaveTypeText.setText(timeSheetApproval.getDefaultLeave().getValue());
                        }
                    }
                }
            }
            LinearLayout actionLayout = (LinearLayout) root.findViewById(R.id.leaveTypeLinearLayout);
            leaveTypeListView = (ListView) root.findViewById(R.id.leaveTypeListView);

            // Clears the red "required" border once the picker shows non-blank text.
            leaveTypeText.addTextChangedListener(new LeaveTypeTextWatcher(leaveTypeText, actionLayout));

            // Stops the enclosing scroll container from taking the touch, so the list can scroll
            // inside it. Returning false lets the list still handle the event itself.
            leaveTypeListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    return false;
                }
            });

            leaveTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A description that contains "desc" is pulled out by RequestJsonParser. An
                    // empty result becomes a single space so the text length is 1, which passes
                    // the empty-text check at submit.
                    String desc = ((JSONItem) leaveSystemCodes.get(position)).getValue();
                    if (desc.contains("desc")) desc = RequestJsonParser.getDesc(desc);
                    if (desc.equals("")) desc = " ";
                    leaveTypeText.setText(desc);
                    // The key is stored both in the field and as the tag, but the submit URL and
                    // saved state use the tag.
                    transactionInternalType = ((JSONItem) leaveSystemCodes.get(position)).getKey();
                    leaveTypeText.setTag(((JSONItem) leaveSystemCodes.get(position)).getKey());
                    leaveTypeListView.setVisibility(View.GONE);

                }
            });

            actionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops here when the no-internet dialog was shown.
                    if (AppUtils.showNoInternetDialog(getActivity())) {
                        return;
                    }
                    // The first tap (or any tap after a failed load) fetches the list; later taps
                    // only toggle its visibility.
                    if (leaveSystemCodes == null) {
                        String url = getResources().getString(R.string.language) + "&companyCode=" + companyCode +
                                "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                                "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&systemCodeType=33" +
                                "&Source=TS" + "&sourceChannel=" + AppConstants.platform + "&getMandatory=1&return=2";

                        loadLeaveTypes(url);
                    } else {
                        if (leaveTypeListView.getVisibility() == View.GONE) {
                            leaveTypeListView.setVisibility(View.VISIBLE);
                        } else {
                            leaveTypeListView.setVisibility(View.GONE);
                        }
                    }
                }
            });

            submitButton = (CustomButtonView) root.findViewById(R.id.submitButton);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The only required field is the leave text. When it is empty, the picker's
                    // parent gets the error border; otherwise the normal border is restored.
                    if (!(messageDialog != null && messageDialog.isVisible())) {
                        boolean flag = false;
                        if (leaveTypeText.getText().length() == 0) {
                            View parentView = (View) actionLayout.getParent();
                            parentView.setBackground(AppUtils.createBorderDrawable(getActivity()));
                            flag = true;
                        } else {
                            View parentView = (View) actionLayout.getParent();
                            parentView.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }

                        if (flag) {
                            messageDialog = new MessageDialog(getActivity(), ErrorMessages.readErrorMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
                            messageDialog.show(getChildFragmentManager(), "popup");
                            return;
                        }
                        String leaveType = "";
                        // A null tag means an empty leave type is sent.
                        if (leaveTypeText.getTag() != null) leaveType = leaveTypeText.getTag().toString();
                        // The subordinate code, transaction date and working hours come from the
                        // approval passed in the arguments, not from user input.
                        String url = getResources().getString(R.string.language) + "&companyCode=" + companyCode +
                                "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                                "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&Subordinate=" + timeSheetApproval.getEmployeeCode().getValue() +
                                "&Type=2&TransactionDate=" + timeSheetApproval.getTransactionDate().getValue() + "&TransInternalType=" + leaveType +
                                "&WorkingHours=" + timeSheetApproval.getWorkingHours().getValue() + "&sourceChannel=" + AppConstants.platform + "&return=2";

                        // Both the encryption and the request happen in submitUpdateTimeSheet;
                        // this handler only builds the plain query string.
                        submitUpdateTimeSheet(url);
                    }
                }
            });
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match what onActivityCreated reads back: the text, the tag, the cached list
        // and the callback. The list and tag are written only when they are non-null.
        outState.putString("transactionInternalType", transactionInternalType);
        outState.putString("leaveTypeTextView", leaveTypeText.getText().toString());
        if (leaveSystemCodes != null) {
            outState.putSerializable("leaveSystemCodes", leaveSystemCodes);
        }
        if (leaveTypeText.getTag() != null) {
            outState.putString("leaveTypeTextViewTag", leaveTypeText.getTag().toString());
        }
        outState.putSerializable("fragment", parentFragment);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Same behaviour as the list's own touch listener: it asks the parent not to intercept, then
     * returns false so the view still handles the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    // TextWatcher class
    public class LeaveTypeTextWatcher implements TextWatcher {

        private CustomEditTextView editText;
        private CustomTextView textView;
        private LinearLayout layout;

        /**
         * The border change goes to the parent of the given layout, the same view the submit
         * handler marks red.
         */
        public LeaveTypeTextWatcher(CustomTextView view, LinearLayout layout) {
            this.textView = view;
            this.layout = layout;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Only non-blank text clears the error border. Emptying the text does not bring the
            // red border back; only submit sets it.
            if (editable.toString().trim().length() > 0) {
                // Borders Handler
                if (layout != null) {
                    View parentView = (View) layout.getParent();
                    parentView.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                } else {
                    editText.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }
            }
        }
    }

    /**
     * Generates a random key, AES-encrypts the full query with it, and passes the encoded key in
     * two parameters along with the ciphertext. urlSettings is read again from the store here
     * rather than from the field, and the loading image stays visible until either callback hides
     * it.
     */
    private void loadLeaveTypes(String url) {
        String keyAES = AppUtils.generateRandomAlphanumeric();
        String valueAES = AppUtils.encryptAes(url, keyAES);
        String urlSettings = (String) localStore.getSettingsValues().get("urlSettings");
        loadingImageView.setVisibility(View.VISIBLE);
        Call<String> call = ApiClient.createRoutes(getContext(), urlSettings).getSystemCodeTypesAPI(ParamEncoder.encode(keyAES), ParamEncoder.encode(keyAES), valueAES, companyCode, urlSettings);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImageView.setVisibility(View.GONE);
                try {
                    // The response body is parsed into sorted items, which replace the cache. The
                    // list is then resized and its visibility toggled, so the first load shows a
                    // list that starts out hidden.
                    JSONObject results = new JSONObject(response.body());
                    leaveSystemCodes = new JsonParser().parseSortedItems(results);
                    LeaveActionAdapter adapter = new LeaveActionAdapter(leaveSystemCodes, getActivity(), true);
                    leaveTypeListView.setAdapter(adapter);
                    adjustListViewHeight(adapter, leaveTypeListView);
                    if (leaveTypeListView.getVisibility() == View.GONE) {
                        leaveTypeListView.setVisibility(View.VISIBLE);
                    } else {
                        leaveTypeListView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                loadingImageView.setVisibility(View.GONE);
                throwable.printStackTrace();
                // Skips the error UI once the fragment is no longer attached.
                if (!isAdded()) return;
                try {
                    // If showing the message dialog throws, the same text is shown as a toast
                    // instead.
                    messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Uses the same key, encryption and parameter layout as loadLeaveTypes, but calls the update
     * endpoint.
     */
    private void submitUpdateTimeSheet(String url) {
        String keyAES = AppUtils.generateRandomAlphanumeric();
        String valueAES = AppUtils.encryptAes(url, keyAES);
        String urlSettings = (String) localStore.getSettingsValues().get("urlSettings");
        loadingImageView.setVisibility(View.VISIBLE);
        Call<String> call = ApiClient.createRoutes(getContext(), urlSettings).getUpdateTimeSheetAPI(ParamEncoder.encode(keyAES), ParamEncoder.encode(keyAES), valueAES, companyCode, urlSettings);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImageView.setVisibility(View.GONE);
                if (!isAdded()) return;
                try {
                    String result = response.body();
                    Logger.debug("result", result);

                    JSONObject results = new JSONObject(result);
                    String status = results.getString("status");
                    // A status of "1" means success. The dialog is dismissed first, so the message
                    // is shown through the activity's fragment manager rather than this dialog's
                    // child manager, and then the parent reloads its data.
                    if (status.equals("1")) {
                        dismiss();
                        messageDialog = new MessageDialog(getActivity(), results.getString("message"), 12);
                        messageDialog.show(getActivity().getSupportFragmentManager(), "pop");
                        parentFragment.refreshData();
                    } else {
                        // Any other status leaves the dialog open and shows the server's message
                        // inside it, so the user can change the selection and try again.
                        messageDialog = new MessageDialog(getActivity(), results.getString("message"), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    }
                } catch (Exception e) {
                    // A body that is not JSON, or a missing "status" or "message" field, ends here
                    // and shows the generic error.
                    e.printStackTrace();
                    messageDialog = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
                // A network failure hides the loader first, even when the fragment is detached,
                // and shows the error only while it is still added.
                loadingImageView.setVisibility(View.GONE);
                throwable.printStackTrace();
                if (!isAdded()) return;
                try {
                    messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}
