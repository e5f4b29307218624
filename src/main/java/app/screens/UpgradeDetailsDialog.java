/*
 * Shows a full-width dialog that fetches one workflow transaction's upgrade details and fills two
 * columns of read-only fields, one for the values before the upgrade and one for after. The caller
 * passes the serial, the workflow employee code and the transaction type. These are kept in fields
 * and also in the fragment arguments, so onCreate can restore them after the system recreates the
 * dialog. onCreateView reads the stored settings and login values, finds the views, builds the
 * query string and starts the request. The Retrofit callback then hides the spinner and either
 * shows an error toast or reveals the main layout filled with the parsed values.
 */
package app.screens;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.DisabledTextView;

import java.util.HashMap;

import androidx.fragment.app.DialogFragment;

import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpgradeDetailsDialog extends DialogFragment {
    /**
     * Identify the transaction to load. The three-argument constructor fills them; after
     * recreation through the empty constructor, onCreate fills them from the arguments bundle.
     */
    public String internalSerial,transactionType,workflowEmployeeCode;
    public ImageView loadingImageView;
    public LocalStore userPrefs;
    public String employeeCode;
    public String employeePassword;

    /**
     * Plain query string built in onCreateView. loadUpgradeDetails reads it, so it must be set
     * before that call.
     */
    public String queryParams;
    /**
     * Copied from the stored settings in onCreateView. They stay null when LocalStore returns no
     * settings map, and string concatenation then writes them as the text null inside queryParams.
     */
    public String serverUrl,branchCode,sharedKey,companyCode;


    public DisabledTextView beforePositionView,beforeClassView,beforeDegreeView,beforeStepView,beforeSalaryView;
    public DisabledTextView afterPositionView,afterClassView,afterDegreeView,afterStepView,afterSalaryView;

    public LinearLayout mainLayout;
    /**
     * Needed by the framework to recreate the fragment; it leaves the three identifiers null for
     * onCreate to fill from the arguments.
     */
    public UpgradeDetailsDialog() {
    }

    /**
     * Stores the identifiers directly and also in the arguments bundle, since only the bundle
     * survives a recreation.
     */
    public UpgradeDetailsDialog(String internalSerial,String workflowEmployeeCode, String transactionType){
        this.internalSerial     = internalSerial;
        this.transactionType    = transactionType;
        this.workflowEmployeeCode = workflowEmployeeCode;
        Bundle arguments = new Bundle();
        arguments.putString("internalSerial", internalSerial);
        arguments.putString("transactionType", transactionType);
        arguments.putString("workflowEmployeeCode", workflowEmployeeCode);
        setArguments(arguments);
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
    /**
     * Sends the request for the upgrade details asynchronously. It needs queryParams, userPrefs,
     * loadingImageView and companyCode to be set, so it is only called at the end of onCreateView.
     * A new random key is generated on each call and passed with the query to AppUtils.encryptAes.
     * The same key, run through ParamEncoder.encode, goes in as the first two route arguments, and
     * the stored URL both picks the client and is passed as the last argument.
     */
    public void loadUpgradeDetails() {



        String aesKey         = AppUtils.generateRandomAlphanumeric();
        String query          = AppUtils.encryptAes(queryParams, aesKey);

        HashMap<String,String> map = userPrefs.getSettingsValues();
        // The URL is read again from the settings map rather than taken from serverUrl; the map
        // must not be null here or this line throws.
        String url            = map.get("urlSettings");


        // The spinner stays visible until one of the two callbacks hides it.
        loadingImageView.setVisibility(View.VISIBLE);

        ApiClient.createRoutes(getContext(),url)
                .getUpgradeDetailsAPI(ParamEncoder.encode(aesKey),ParamEncoder.encode(aesKey), query,companyCode,url)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // The reply can arrive after the dialog is dismissed, and getResources on
                        // a detached fragment would throw, so the callback does nothing in that
                        // case.
                        if (getActivity() == null) return;
                        loadingImageView.setVisibility(View.GONE);
                        t.printStackTrace();
                        Toast.makeText(getActivity(), ""+getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (getActivity() == null) return;
                        loadingImageView.setVisibility(View.GONE);

                        // The body is cast straight to String, so the route must deliver a string
                        // body.
                        String result         = (String)response.body();
                        // No body (the server failed) or an empty one, which parses to no object.
                        if (result == null || result.trim().isEmpty()) {
                            Toast.makeText(getActivity(), ""+getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                            return;
                        }

                        // A body that is not valid JSON makes parse throw. The root must be an
                        // object holding before_upgrade_details and after_upgrade_details objects,
                        // each with position, classification, degree, step and basic_salary;
                        // otherwise the get chains below throw on the missing key.
                        JsonParser parser    = new JsonParser();
                        JsonElement rootNode = parser.parse(result);
                        rootNode.getAsJsonObject();

                        // The layout is hidden in onCreateView and only revealed once a non-empty
                        // body has arrived.
                        mainLayout.setVisibility(View.VISIBLE);

                                beforePositionView.setText(rootNode.getAsJsonObject().get("before_upgrade_details").getAsJsonObject().get("position").getAsString());
                                beforeClassView.setText(rootNode.getAsJsonObject().get("before_upgrade_details").getAsJsonObject().get("classification").getAsString());
                                beforeDegreeView.setText(rootNode.getAsJsonObject().get("before_upgrade_details").getAsJsonObject().get("degree").getAsString());
                                beforeStepView.setText(rootNode.getAsJsonObject().get("before_upgrade_details").getAsJsonObject().get("step").getAsString());
                                beforeSalaryView.setText(rootNode.getAsJsonObject().get("before_upgrade_details").getAsJsonObject().get("basic_salary").getAsString());

                                // The after column reads the same five keys as the before column,
                                // taken from the after_upgrade_details object.
                                afterPositionView.setText(rootNode.getAsJsonObject().get("after_upgrade_details").getAsJsonObject().get("position").getAsString());
                                afterClassView.setText(rootNode.getAsJsonObject().get("after_upgrade_details").getAsJsonObject().get("classification").getAsString());
                                afterDegreeView.setText(rootNode.getAsJsonObject().get("after_upgrade_details").getAsJsonObject().get("degree").getAsString());
                                afterStepView.setText(rootNode.getAsJsonObject().get("after_upgrade_details").getAsJsonObject().get("step").getAsString());
                                afterSalaryView.setText(rootNode.getAsJsonObject().get("after_upgrade_details").getAsJsonObject().get("basic_salary").getAsString());


                    }
                });





    }
    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width  = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        // Allow closing the dialog by touching outside or pressing back
        getDialog().setCancelable(true);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.upgrade_details_dialog, container, false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Removing the default window background leaves only the inflated layout drawn.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // request a window without the title
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }


        // The close control dismisses the dialog with no further action.
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        loadingImageView = (ImageView) view.findViewById(R.id.loadingImageView);


        // LocalStore is built here because it needs the activity, and loadUpgradeDetails reuses
        // this instance.
        userPrefs        = new LocalStore(getActivity());
        HashMap<String,String> settingsHashMap = userPrefs.getSettingsValues();
        if(settingsHashMap!= null){
            companyCode      = settingsHashMap.get("companyCode");
            branchCode       = settingsHashMap.get("branchCode");
            serverUrl        = settingsHashMap.get("urlSettings");
            sharedKey        = settingsHashMap.get("sharedKey");
        }
        // If there are no login values, employeeCode and employeePassword stay null.
        HashMap<String,String> loginHashMap     = userPrefs.getLoginValues();
        if(loginHashMap!= null){
            employeeCode      = loginHashMap.get("employeeCode");
            employeePassword  = loginHashMap.get("employeePassword");
        }
         beforePositionView  = (DisabledTextView) view.findViewById(R.id.before_position_val);
         beforeClassView     = (DisabledTextView) view.findViewById(R.id.before_class_val);
         beforeDegreeView    = (DisabledTextView) view.findViewById(R.id.before_degree_val);
         beforeStepView      = (DisabledTextView) view.findViewById(R.id.before_step_val);
         beforeSalaryView    = (DisabledTextView) view.findViewById(R.id.before_salary_val);

         afterClassView      = (DisabledTextView) view.findViewById(R.id.after_class_val);
         afterPositionView   = (DisabledTextView) view.findViewById(R.id.after_position_val);
         afterDegreeView     = (DisabledTextView) view.findViewById(R.id.after_degree_val);
         afterStepView       = (DisabledTextView) view.findViewById(R.id.after_step_val);
         afterSalaryView     = (DisabledTextView) view.findViewById(R.id.after_salary_val);

         mainLayout          = (LinearLayout) view.findViewById(R.id.main_layout);
         // Hidden until the response fills the fields, so the fields are never shown empty.
         mainLayout.setVisibility(View.GONE);
         String language      = getActivity().getResources().getString(R.string.language);
        // Starts with the language string and appends each value as a key=value pair joined by
        // ampersands. Only the password passes through TextSanitizer.sanitize first.
        queryParams = language + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + TextSanitizer.sanitize(employeePassword)+"&TransactionType="+transactionType+"&sourceChannel="+ AppConstants.platform+ "&internalSerial="+internalSerial+ "&workflowEmployeeCode="+workflowEmployeeCode;
        // Called last because it depends on every field set above.
        loadUpgradeDetails(); // Get Data


        return view;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (internalSerial == null && getArguments() != null) {
            internalSerial = getArguments().getString("internalSerial");
            transactionType = getArguments().getString("transactionType");
            workflowEmployeeCode = getArguments().getString("workflowEmployeeCode");
        }
    }

}
