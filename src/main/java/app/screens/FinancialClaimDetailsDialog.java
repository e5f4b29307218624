/*
 * Shows the detail lines of one financial-claim request in a dialog. The request item arrives
 * through the constructor and is also kept in the arguments bundle so it can be restored when the
 * dialog is recreated. onCreate reads company, branch, key and login values from LocalStore, and
 * onCreateView builds an ampersand-joined request string from them and from fields of the request
 * item, so onCreate must run first. loadClaimDetails encrypts that string under a fresh random key
 * and posts it through ApiClient. A non-empty reply is parsed with Gson into
 * DetailsFinancialClaim, which fills the employee fields, reveals the hidden containers and feeds
 * the RecyclerView.
 */
package app.screens;

import android.annotation.SuppressLint;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.DetailsFinancialClaim;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.custom.DisabledTextView;

import app.adapter.ClaimAmountAdapter;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FinancialClaimDetailsDialog extends DialogFragment {
    /**
     * Set by the one-argument constructor, or read back from the arguments in onCreate when the
     * framework recreates the dialog through the no-argument constructor.
     */
    RequestsItem requestItem;
    private String companyCode;
    private String branchCode;
    private String sharedKey;
    private String employeeCode;
    private String employeePassword;
    private DisabledTextView employeeCodeText;
    private DisabledTextView employeeNameText;
    private LinearLayout nameContainer;
    private LinearLayout codeContainer;
    private LinearLayout headerContainer;
    private String serverUrl;
    private ImageView loadingImage;
    private LocalStore settingsStore;
    private RecyclerView detailsList;

    /**
     * Used by the framework on recreation; requestItem then stays null until onCreate restores it
     * from the arguments.
     */
    public FinancialClaimDetailsDialog() {
    }

    @SuppressLint("ValidFragment")
    public FinancialClaimDetailsDialog(RequestsItem requestItem) {
        this.requestItem = requestItem;
        Bundle arguments = new Bundle();
        // The "requestItem" key must match the one onCreate reads back.
        arguments.putSerializable("requestItem", requestItem);
        setArguments(arguments);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }



    /**
     * Needs settingsStore, loadingImage, the text views, the containers and detailsList to be set
     * already, which is why onCreateView calls it only after binding them. Each call generates a
     * new random key; ParamEncoder.encode of that key goes in the first two route arguments and
     * the ciphertext in the third. The base URL is read again from the settings store on every
     * call.
     */
    public void loadClaimDetails(String request) {
        // Encrypt the request
        String labParam = AppUtils.generateRandomAlphanumeric();
        String labStr= AppUtils.encryptAes(request, labParam);

        // Get base url
        String ur = (String) settingsStore.getSettingsValues().get("urlSettings");

        // The loading image is hidden again in both callbacks.
        loadingImage.setVisibility(View.VISIBLE);
        Call<String> f = ApiClient.createRoutes(getContext(), ur).getFinancialClaimDetailsAPI(ParamEncoder.encode(labParam), ParamEncoder.encode(labParam), labStr, companyCode, ur);
        f.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The callback can run after the dialog has left its activity; returning here
                // avoids touching views and resources that are no longer attached.
                if (getActivity() == null) return;
                loadingImage.setVisibility(View.GONE);
                String rs = response.body();
                // No body (the server failed) or an empty one, which parses to no details.
                if (rs == null || rs.trim().isEmpty()) {
                    Toast.makeText(getActivity(), ""+getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    return;
                }

                Gson gson = new Gson();
                // The reply is mapped onto DetailsFinancialClaim; the code and name fields are
                // wrapper objects whose getValue supplies the displayed text.
                DetailsFinancialClaim g = gson.fromJson(rs, DetailsFinancialClaim.class);
                employeeCodeText.setText(g.getEmployee_code().getValue());
                employeeNameText.setText(g.getEmployee_name().getValue());
                // These containers start INVISIBLE in onCreateView and appear only once data has
                // arrived.
                nameContainer.setVisibility(View.VISIBLE);
                codeContainer.setVisibility(View.VISIBLE);
                headerContainer.setVisibility(View.VISIBLE);

                // A new adapter and layout manager are attached on every successful reply.
                ClaimAmountAdapter adapter = new ClaimAmountAdapter(g.getDetails(), getActivity());
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

                detailsList.setLayoutManager(layoutManager);
                detailsList.setItemAnimator(new DefaultItemAnimator());
                detailsList.setAdapter(adapter);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Same detachment guard as in onResponse; a failed call shows the generic error
                // toast.
                if (getActivity() == null) return;
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                Toast.makeText(getActivity(), ""+getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
            }
        });
    }



    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Copying the current window attributes keeps them, and only width and height change: full
        // width, height wrapped to the content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        getDialog().setCancelable(true);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestItem is null only after recreation through the no-argument constructor.
        if (requestItem == null && getArguments() != null) {
            requestItem = (RequestsItem) getArguments().getSerializable("requestItem");
        }
        settingsStore = new LocalStore(getActivity());
        // Either map may be null, and the matching fields then stay null.
        HashMap<String, String> settingsMap = settingsStore.getSettingsValues();
        if (settingsMap != null) {
            companyCode = settingsMap.get("companyCode");
            branchCode = settingsMap.get("branchCode");
            serverUrl = settingsMap.get("urlSettings");
            sharedKey = settingsMap.get("sharedKey");
        }

        HashMap<String, String> empMap = settingsStore.getLoginValues();
        if (empMap != null) {
            employeeCode = empMap.get("employeeCode");
            employeePassword = empMap.get("employeePassword");
        }
    }


    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.financia_claim_details_dialog, container, false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Clears the title bar a second time, here on a window that already exists.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        employeeCodeText = view.findViewById(R.id.empCodeTxt);
        employeeNameText = view.findViewById(R.id.empNameTxt);
        nameContainer = view.findViewById(R.id.nameContainer);
        codeContainer = view.findViewById(R.id.codeContainer);
        headerContainer = view.findViewById(R.id.headerContainer);
        // Hidden rather than gone, so they keep their space in the layout until the reply makes
        // them visible.
        nameContainer.setVisibility(View.INVISIBLE);
        codeContainer.setVisibility(View.INVISIBLE);
        headerContainer.setVisibility(View.INVISIBLE);
        loadingImage = view.findViewById(R.id.loadingImageView);
        detailsList = view.findViewById(R.id.listview);
        String internalSerial = AppUtils.getRequestValue(requestItem, "WF_serial");
        String transactionCode = AppUtils.getRequestValue(requestItem, "transactionCode");
        String workflowBranchCode = AppUtils.getRequestValue(requestItem, "workflowBranchCode");
        String batchNumber = AppUtils.getRequestValue(requestItem, "batch_number");
        // This local shadows the employeeCode field: the request below sends this.employeeCode,
        // the logged-in user, as employeeCode and this value from the request item as
        // employee_code.
        String employeeCode = AppUtils.getRequestSubValue(requestItem, "workflowEmployeeCode");

        // The language resource string comes first, then key=value pairs joined by ampersands; the
        // password is passed through TextSanitizer before it is added.
        loadClaimDetails(getActivity().getResources().getString(R.string.language) + "&companyCode="+ companyCode
                + "&branchCode=" + branchCode + "&sharedKey=" +sharedKey+"&employeeCode=" + this.employeeCode
                + "&password=" + TextSanitizer.sanitize(this.employeePassword) + "&encryptAttachments="+ 1 +"&return=2&sourceChannel="+ AppConstants.platform
                +"&internalSerial=" + internalSerial + "&TransactionType=" + transactionCode +
                "&workflowBranchCode="+ workflowBranchCode +"&batchNumber=" + batchNumber + "&employee_code=" +employeeCode);
        return view;
    }


}
