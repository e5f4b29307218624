/*
 * Runs a dialog where the user picks a shift for the roster's date, then an employee for that
 * shift, and submits a swap request. onCreateView loads the stored settings and login values into
 * fields and wires the click handlers. Tapping the first box loads the shift list through
 * loadShifts into shifts and bankList. Tapping the second box loads the employees for the chosen
 * shift's code into employees and branchList. Choosing a different shift discards the loaded
 * employees so they are fetched again. Submit sends the chosen employee's key, and onSuccess2
 * records the outcome in swapped, which onDismiss reports to the SwapListener.
 */
package app.roster;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.Roster;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;

import app.network2.ApiClient;
import app.network2.NetworkRequests;
import app.text.RequestJsonParser;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.changeaddress.Refreshable;

import com.android.volley.VolleyError;

import androidx.fragment.app.DialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SwapShiftDialog extends DialogFragment implements View.OnTouchListener, NetworkRequests.ResponseListener, Refreshable {

    /**
     * Copied from LocalStore in onCreateView and built straight into every request's query string.
     * A field stays null if its stored map is null.
     */
    public String companyCode, employeeCode, branchCode, sharedKey, employeePassword, urlSettings;

    /**
     * Read from the "roster" argument. Its date is shown in the dialog and sent as FromDate in all
     * three requests, and the click handlers use it without a null check.
     */
    public Roster roster;

    public UserData userData;
    public LocalStore preferences;

    /**
     * Null means not loaded yet. The box handlers fetch the list when it is null and otherwise
     * only toggle the list's visibility.
     */
    public ArrayList shifts, employees;

    /**
     * bankList shows the entries in shifts, and branchList shows the entries in employees.
     */
    public ListView bankList, branchList;

    public CustomButtonView submitButton;

    public View rootView;
    public ImageView loadingImage;
    /**
     * Each text view shows the chosen name, and its tag holds the chosen item's key. The keys are
     * later parsed with Integer.parseInt, so they are expected to be integer strings.
     */
    public TextView newBankText, branchText;

    public MessageDialog popup;

    public SwapListener listener;

    public boolean firstLoad = true;
    /**
     * Set by onSuccess2. onDismiss calls the listener only when this is true, so closing the
     * dialog without a successful swap reports nothing.
     */
    public boolean swapped = false;

    public interface SwapListener {
        public void onSwapped();
    }

    /**
     * Submit is re-enabled before parsing, so a malformed reply cannot leave it disabled. The
     * reply must hold "status" and "msg", and status 1 counts as success. If either key is
     * missing, the error popup in the catch block is shown instead.
     */
    @Override
    public void onSuccess2(String result) {
        submitButton.setEnabled(true);
        try {
            loadingImage.setVisibility(View.GONE);
            JSONObject jsonObject = new JSONObject(result);
            int status = jsonObject.getInt("status");
            String msg = jsonObject.getString("msg");
            if (status == 1) {
                popup = new MessageDialog(getActivity(), msg, 12);
                // On success this dialog becomes the popup's dismissListener, so its refresh(),
                // which dismisses this dialog, can be reached from the popup.
                popup.dismissListener = this;
                popup.show(getChildFragmentManager(), "pop");
                swapped = true;
            } else {
                popup = new MessageDialog(getActivity(), msg, 2);
                popup.show(getChildFragmentManager(), "pop");
                swapped = false;
            }
        } catch (Exception e) {
            // getString and getChildFragmentManager need the fragment to be attached, so the
            // fallback popup is shown only while isAdded() is true.
            if (isAdded()) {
                popup = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
                popup.show(getChildFragmentManager(), "pop");

            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the selections saved in onSaveInstanceState. The tags come back as int,
        // matching the integers stored there. This works because onCreateView has already assigned
        // newBankText and branchText by this point.
        if (savedInstanceState != null) {
            if (savedInstanceState.getString("newbanktxt") != null) {
                newBankText.setText(savedInstanceState.getString("newbanktxt"));
                newBankText.setTag(savedInstanceState.getInt("newbanktxt_tag"));
            }

            if (savedInstanceState.getString("branchtxt") != null) {
                branchText.setText(savedInstanceState.getString("branchtxt"));
                branchText.setTag(savedInstanceState.getInt("branchtxt_tag"));
            }

        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // The dialog width is 70% of the screen width, or 90% in portrait. For example, a 1080 px
        // wide portrait screen gives 972 px. The height stays WRAP_CONTENT.
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.7);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);

        }

        getDialog().getWindow().setLayout(dialogWidth, params.height);

        getDialog().setCancelable(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.swap_shift, container, false);
        // Window features must be requested before the dialog's content is shown, which is why
        // this happens while the view is created.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);
        preferences = new LocalStore(getActivity());

        HashMap<String, String> settingsValues = preferences.getSettingsValues();
        if (settingsValues != null) {
            companyCode = settingsValues.get("companyCode");
            branchCode = settingsValues.get("branchCode");
            urlSettings = settingsValues.get("urlSettings");
            sharedKey = settingsValues.get("sharedKey");
        }

        HashMap<String, String> loginValues = preferences.getLoginValues();
        if (loginValues != null) {

            employeeCode = loginValues.get("employeeCode");
            employeePassword = loginValues.get("employeePassword");
        }

        // Without a "roster" argument, the date and title stay empty and roster stays null.
        if (getArguments() != null) {
            Bundle b = getArguments();
            if (b.containsKey("roster")) {
                roster = (Roster) b.getSerializable("roster");

                DisabledTextView date = (DisabledTextView) rootView.findViewById(R.id.shiftDate);
                DisabledTextView title = (DisabledTextView) rootView.findViewById(R.id.shiftTitle);
                date.setText(roster.getDate());
                title.setText(roster.getShiftDesc());

            }
        }

        // A tap on the background or on the scroll view closes both dropdown lists.
        View layout = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        View scroll = rootView.findViewById(R.id.scroll);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bankList.setVisibility(View.GONE);
                branchList.setVisibility(View.GONE);
            }
        });

        scroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bankList.setVisibility(View.GONE);
                branchList.setVisibility(View.GONE);
            }
        });

        // Packs the same stored values into a UserData object.
        userData = new UserData();
        userData.setUrl(urlSettings);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);

        // If any lookup or listener setup fails, the exception is printed and rootView is still
        // returned, with the remaining handlers left unset.
        try {

            newBankText = (TextView) rootView.findViewById(R.id.newbanktxt);
            branchText = (TextView) rootView.findViewById(R.id.branchtxt);

            bankList = (ListView) rootView.findViewById(R.id.newbankListView);
            branchList = (ListView) rootView.findViewById(R.id.newbankbranchListView);
            final LinearLayout branchLayout = (LinearLayout) rootView.findViewById(R.id.bankbranchLinearLayout);
            final LinearLayout bankLayout = (LinearLayout) rootView.findViewById(R.id.bankLinearLayout);

            submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);

            // See onTouch. This lets the lists scroll inside the surrounding scroll view.
            bankList.setOnTouchListener(this);
            branchList.setOnTouchListener(this);

            submitButton.setEnabled(true);

            ((ImageView) rootView.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // The value goes through RequestJsonParser.getDesc when it contains "desc". An empty
            // name becomes a single space, so the box still counts as filled for the submit check
            // and for onSaveInstanceState, which both compare against "".
            bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    bankLayout.setBackground(getActivity().getResources().getDrawable(R.drawable.salary_year_border));
                    String name = ((JSONItem) shifts.get(position)).getValue();
                    if (name.contains("desc")) {
                        name = RequestJsonParser.getDesc(name);
                    }
                    if (name.equals("")) {
                        name = " ";
                    }
                    newBankText.setText(name);

                    // The tag keeps the shift key. The employee request later sends it as
                    // shift_code after Integer.parseInt.
                    newBankText.setTag(((JSONItem) shifts.get(position)).getKey());
                    bankList.setVisibility(View.GONE);

                    // The old employee choice belonged to the previous shift, so it is cleared
                    // along with its list.
                    branchText.setText("");
                    branchText.setTag(null);
                    branchList.setVisibility(View.GONE);

                    // A new shift invalidates the loaded employee list
                    if (employees != null) {
                        // The list is cleared and the adapter notified first, so the open adapter
                        // shows zero rows. Setting employees to null then makes the next tap on
                        // the employee box fetch again.
                        employees.clear();
                        ((ShiftListAdapter) branchList.getAdapter()).notifyDataSetChanged();
                        employees = null;
                    }

                }
            });

            bankLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    branchList.setVisibility(View.GONE);
                    // A true result means the no-internet dialog was shown, so nothing is loaded.
                    if (AppUtils.showNoInternetDialog(getActivity())) {
                        return;
                    }

                    if (shifts == null) {
                        getUrlSettings(SwapShiftDialog.this);
                        // The plain query string is handed to loadShifts, which encrypts it.
                        // getemployees=1 here and getemployees=2 in the employee request tell
                        // apart the two lookups sent through the same SwapRequest route.
                        String urlLeaves = getActivity().getResources().getString(R.string.language) + "&companyCode=" + companyCode
                                + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&branchCode=" + branchCode + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&getemployees=1&getemployees=1&FromDate="+roster.getDate()+"&sourceChannel=" + AppConstants.platform + "&getMandatory=1&return=2";
                        loadShifts(urlLeaves);
                    } else {

                        // Once shifts are loaded, each tap only opens or closes the list.
                        if (bankList.getVisibility() == View.GONE) {
                            bankList.setVisibility(View.VISIBLE);
                        } else {
                            bankList.setVisibility(View.GONE);
                        }

                    }

                }
            });

            branchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    branchLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    String name = ((JSONItem) employees.get(position)).getValue();
                    if (name.contains("desc")) {
                        name = RequestJsonParser.getDesc(name);
                    }
                    if (name.equals("")) {
                        name = " ";
                    }
                    branchText.setText(name);
                    branchText.setTag(((JSONItem) employees.get(position)).getKey());
                    branchList.setVisibility(View.GONE);

                }
            });

            branchLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bankList.setVisibility(View.GONE);
                    if (AppUtils.showNoInternetDialog(getActivity())) {
                        return;
                    }

                    // Employees depend on the chosen shift, so the tap is ignored until a shift
                    // has been picked.
                    if (newBankText.getTag() == null || newBankText.getText().equals("")) {
                        return;
                    }

                    if (employees == null) {
                        getUrlSettings(SwapShiftDialog.this);
                        // shift_code comes from newBankText's tag, parsed as int. For example, a
                        // tag of "7" is sent as shift_code=7.
                        String urlLeaves = getActivity().getResources().getString(R.string.language) + "&companyCode=" + companyCode
                                + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&branchCode=" + branchCode + "&FromDate="+roster.getDate()+"&shift_code="+Integer.parseInt(newBankText.getTag().toString())+"&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&getemployees=2&getMandatory=1&return=2";
                        loadEmployees(urlLeaves);
                    } else {

                        if (branchList.getVisibility() == View.GONE) {
                            branchList.setVisibility(View.VISIBLE);
                        } else {
                            branchList.setVisibility(View.GONE);
                        }

                    }

                }
            });

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both boxes are checked before returning, so every empty box gets the error
                    // border in a single pass. Filled boxes get the normal border back.
                    boolean fail = false;

                    if (newBankText.getText().toString().equals("")) {
                        bankLayout.setBackground(AppUtils.createBorderDrawable(getActivity()));
                        fail = true;
                    } else {
                        bankLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }

                    if (branchText.getText().toString().equals("")) {
                        branchLayout.setBackground(AppUtils.createBorderDrawable(getActivity()));
                        fail = true;
                    } else {
                        bankLayout.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }

                    if (fail) {

                        popup = new MessageDialog(getActivity(), getActivity().getString(R.string.fillAllFields), 2);
                        popup.show(getChildFragmentManager(), "pop");
                        return;
                    }

                    if (AppUtils.showNoInternetDialog(getActivity())) {
                        return;
                    }

                    // Disabled to block repeat submits. onSuccess2 and onError re-enable it.
                    getSubmitButton(SwapShiftDialog.this).setEnabled(false);
                    String action = getUrlSettings(SwapShiftDialog.this) + "/DB/Include/API-V2/SwapRequest.php?";
                    // swap_with carries the chosen employee's key from branchText's tag.
                    String params = getActivity().getResources().getString(R.string.language) + "&companyCode=" + getCompanyCode(SwapShiftDialog.this) + "&swap_with=" + branchText.getTag().toString()+"&FromDate="+roster.getDate()
                            + "&branchCode=" + getBranchCode(SwapShiftDialog.this) + "&sharedKey=" + getSharedKey(SwapShiftDialog.this) + "&employeeCode=" + getEmployeeCode(SwapShiftDialog.this) + "&password=" + getEmployeePassword(SwapShiftDialog.this) + "&sourceChannel=" + AppConstants.platform + "&getMandatory=1&return=2";
                    Logger.debug("changeBankInfoURL", action);

                    loadingImage.setVisibility(View.VISIBLE);
                    // The reply arrives in onSuccess2 or onError.
                    NetworkRequests.sendEncryptedRequest(action, params,
                            getActivity(), SwapShiftDialog.this);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null && swapped) {
            listener.onSwapped();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (!newBankText.getText().toString().equals("")) {
            outState.putString("newbanktxt", newBankText.getText().toString());
            outState.putInt("newbanktxt_tag", Integer.parseInt(newBankText.getTag().toString()));
        }

        if (!branchText.getText().toString().equals("")) {
            outState.putString("branchtxt", branchText.getText().toString());
            outState.putInt("branchtxt_tag", Integer.parseInt(branchText.getTag().toString()));
        }

    }


    /**
     * Sends the shift query through ApiClient's SwapRequest route with the encrypted body. The
     * generated id is passed twice, and the base URL is read from the stored settings again rather
     * than from urlSettings. The reply is expected to be JSON with a "data" array of objects
     * holding shift_code and shift_name. Each object becomes a JSONItem of code and name in
     * shifts.
     */
    public void loadShifts(String data) {

        // The request body is encrypted with a freshly generated key
        String apiId = AppUtils.generateRandomAlphanumeric();
        String en = AppUtils.encryptAes(data, apiId);
        String url = (String) preferences.getSettingsValues().get("urlSettings");

        loadingImage.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), url).SwapRequest(ParamEncoder.encode(apiId), ParamEncoder.encode(apiId), en, companyCode, url).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                // A failure that arrives after the fragment has detached shows nothing. If the
                // popup itself throws, a Toast is shown instead.
                if (SwapShiftDialog.this.isAdded()) {
                    try {
                        popup = new MessageDialog(SwapShiftDialog.this.getActivity(), SwapShiftDialog.this.getResources().getString(R.string.unknownError), 2);
                        popup.show(SwapShiftDialog.this.getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(SwapShiftDialog.this.getActivity(), "" + SwapShiftDialog.this.getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    // shifts is replaced before parsing. Items are collected in temp and added
                    // only after the whole array has parsed, so a bad entry leaves the list empty
                    // rather than half filled, and the catch block resets it anyway.
                    shifts = new ArrayList<>();

                    String data = (String) response.body();
                    JSONObject jsonObject = new JSONObject(data);

                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    ArrayList temp = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        JSONItem item = new JSONItem(obj.getString("shift_code"), obj.getString("shift_name"));
                        temp.add(item);

                    }
                    getShifts(SwapShiftDialog.this).addAll(temp);


                } catch (Exception e) {
                    shifts = new ArrayList<>();
                    if (SwapShiftDialog.this.isAdded()) {
                        popup = new MessageDialog(SwapShiftDialog.this.getActivity(), SwapShiftDialog.this.getResources().getString(R.string.unknownError), 2);
                        popup.show(SwapShiftDialog.this.getChildFragmentManager(), "pop");
                    }
                } finally {

                    // Runs after success and after a failed parse alike, so the list is always
                    // rebuilt. An empty list gets height 0.
                    ShiftListAdapter adapter = new ShiftListAdapter(shifts, getActivity());
                    bankList.setAdapter(adapter);
                    setListHeight(adapter, bankList);

                    // On the first load the list is still hidden, so this toggle opens it.
                    if (bankList.getVisibility() == View.GONE) {
                        bankList.setVisibility(View.VISIBLE);
                    } else {
                        bankList.setVisibility(View.GONE);
                    }

                }

            }
        });
    }

    /**
     * Works the same way as loadShifts. Here the "data" array holds employee_code and
     * employee_name, the results fill employees, and the list shown is branchList.
     */
    public void loadEmployees(String data) {

        String apiId = AppUtils.generateRandomAlphanumeric();
        String en = AppUtils.encryptAes(data, apiId);
        String url = (String) preferences.getSettingsValues().get("urlSettings");

        loadingImage.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(getContext(), url).SwapRequest(ParamEncoder.encode(apiId), ParamEncoder.encode(apiId), en, companyCode, url).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                if (SwapShiftDialog.this.isAdded()) {
                    try {
                        popup = new MessageDialog(SwapShiftDialog.this.getActivity(), SwapShiftDialog.this.getResources().getString(R.string.unknownError), 2);
                        popup.show(SwapShiftDialog.this.getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(SwapShiftDialog.this.getActivity(), "" + SwapShiftDialog.this.getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    // As in loadShifts, the list is replaced up front, and temp is merged only
                    // after every entry has parsed.
                    employees = new ArrayList<>();

                    String data = (String) response.body();
                    JSONObject jsonObject = new JSONObject(data);

                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    ArrayList temp = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        JSONItem item = new JSONItem(obj.getString("employee_code"), obj.getString("employee_name"));
                        temp.add(item);

                    }
                    getEmployees(SwapShiftDialog.this).addAll(temp);


                } catch (Exception e) {
                    employees = new ArrayList<>();
                    if (SwapShiftDialog.this.isAdded()) {
                        popup = new MessageDialog(SwapShiftDialog.this.getActivity(), SwapShiftDialog.this.getResources().getString(R.string.unknownError), 2);
                        popup.show(SwapShiftDialog.this.getChildFragmentManager(), "pop");
                    }
                } finally {

                    // Always runs, so a failed load still installs an adapter over the empty list.
                    ShiftListAdapter adapter = new ShiftListAdapter(employees, getActivity());
                    branchList.setAdapter(adapter);
                    setListHeight(adapter, branchList);

                    if (branchList.getVisibility() == View.GONE) {
                        branchList.setVisibility(View.VISIBLE);
                    } else {
                        branchList.setVisibility(View.GONE);
                    }

                }

            }
        });
    }


    @Override
    public void onError(VolleyError error) {
        loadingImage.setVisibility(View.GONE);
        submitButton.setEnabled(true);
        popup = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
        popup.show(getChildFragmentManager(), "pop");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Asks the parent not to intercept this touch gesture, so the list scrolls itself instead
        // of the enclosing scroll view. Returning false lets the ListView still handle the event
        // normally.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    // Sizes the list to its rows, showing at most six before it scrolls
    public static void setListHeight(BaseAdapter listAdapter, ListView listView) {
        try {

            int totalHeight = 0;
            int adapterCount = listAdapter.getCount();
            // Only the first row is measured with unspecified specs, and its height is used for
            // every row, so this assumes all rows are the same height. For example, 48 px rows
            // with 3 entries give 144 px, and 10 entries give 6 × 48 = 288 px.
            View listItem = listAdapter.getView(0, null, listView);
            listItem.measure(0, 0);
            totalHeight = listItem.getMeasuredHeight();

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            switch (adapterCount) {
                case 0:
                    params.height = 0;
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    params.height = adapterCount * totalHeight;
                    break;
                default:
                    params.height = (totalHeight * 6);
                    break;
            }

            // Any exception, such as a null adapter, is ignored, and the list keeps its previous
            // height.
            listView.setLayoutParams(params);

        } catch (Exception e) {

        }
    }

    /**
     * Static accessors that read or replace fields of the given dialog. The set methods return the
     * value just stored.
     */
    public static ArrayList getShifts(SwapShiftDialog activity) {
        return activity.shifts;
    }

    public static ArrayList setShifts(SwapShiftDialog activity, ArrayList list) {
        activity.shifts = list;
        return activity.shifts;
    }

    public static ArrayList getEmployees(SwapShiftDialog activity) {
        return activity.employees;
    }

    public static ArrayList setEmployees(SwapShiftDialog activity, ArrayList list) {
        activity.employees = list;
        return activity.employees;
    }

    public static String getUrlSettings(SwapShiftDialog activity) {
        return activity.urlSettings;
    }

    public static String getCompanyCode(SwapShiftDialog activity) {
        return activity.companyCode;
    }

    public static String getBranchCode(SwapShiftDialog activity) {
        return activity.branchCode;
    }

    public static String getSharedKey(SwapShiftDialog activity) {
        return activity.sharedKey;
    }

    public static String getEmployeeCode(SwapShiftDialog activity) {
        return activity.employeeCode;
    }

    public static String getEmployeePassword(SwapShiftDialog activity) {
        return activity.employeePassword;
    }

    public static CustomButtonView getSubmitButton(SwapShiftDialog activity) {
        return activity.submitButton;
    }

    @Override
    public void refresh() {
        dismiss();
    }

    /**
     * The listener must be set before the dialog closes, or onSwapped is never called.
     */
    public void setListener(SwapListener listener) {
        this.listener = listener;
    }
}
