/*
 * Fetches the incident log of one employee, named by the "EmployeeID" argument, and lists it in a
 * RecyclerView. onCreate gathers company, branch and login values from LocalStore, the basic
 * colour from the "Colors" preferences and the manager flag from the current user. onCreateView
 * then builds the request string, encrypts it with a fresh random key and enqueues the call. The
 * Retrofit callback parses the JSON body into IncidentLog items, refills incidentLogs and attaches
 * a new adapter, or shows the no-data text.
 */
package app.employee.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.IncidentLog;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomTextView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.IncidentLogAdapter;
import app.base.BaseListFragment;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IncidentLogFragment extends BaseListFragment {

    public RecyclerView recyclerView;
    public ArrayList incidentLogs;
    public IncidentLogAdapter incidentAdapter;
    public Context context;
    public ImageView loadingImage;

    public String companyCode, branchCode, employeeCode, employeePassword;
    public String urlSettings, sharedKey, employeeId;
    public LocalStore sessionManager;

    /**
     * Static, so the user read by the latest onCreate is shared by every instance.
     */
    public static UserLogin currentUser;
    public CustomTextView noDataText;
    public String basicColor;
    /**
     * Copied from the current user in onCreate and sent as the isManager request parameter.
     */
    public int isManager = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionManager = new LocalStore(getActivity());
        // get settings from session
        HashMap<String, String> settingValues = sessionManager.getSettingsValues();
        if (settingValues != null) {
            companyCode = settingValues.get("companyCode");
            branchCode = settingValues.get("branchCode");
            urlSettings = settingValues.get("urlSettings");
            sharedKey = settingValues.get("sharedKey");
        }
        // get Login values from session
        HashMap<String, String> loginValues = sessionManager.getLoginValues();
        if (loginValues != null) {
            employeeCode = loginValues.get("employeeCode");
            employeePassword = loginValues.get("employeePassword");
        }

        incidentLogs = new ArrayList<>();

        // getArguments() must be set; a missing "EmployeeID" leaves employeeId null, which string
        // concatenation sends as the text "null" in the Subordinate parameter.
        employeeId = getArguments().getString("EmployeeID");

        SharedPreferences colorsPreferences = getActivity().getSharedPreferences("Colors", Context.MODE_PRIVATE);
        // Falls back to "#00AEEF" when no BasicColor is stored; passed to the adapter as a string.
        basicColor = colorsPreferences.getString("BasicColor", "#00AEEF");

        currentUser = AppUtils.getUserLogin(getActivity());
        isManager = currentUser.getISManager();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup)inflater.inflate(
                R.layout.get_incident_log, container, false);

        recyclerView = (RecyclerView)rootView.findViewById(R.id.incident_recyclerview);

        noDataText = (CustomTextView)rootView.findViewById(R.id.noDataText);

        loadingImage = (ImageView)rootView.findViewById(R.id.loadingImageView);

        // define Params
        String params = getResources().getString(R.string.language) +
                "&companyCode=" + companyCode +
                "&branchCode=" + branchCode +
                "&sharedKey=" + sharedKey +
                "&employeeCode=" + employeeCode +
                "&password=" + employeePassword +
                "&Subordinate=" + employeeId +
                "&isManager=" + isManager +
                "&return=2" +
                "&sourceChannel=" + AppConstants.platform;

        // A new random key per request: the parameter string, which starts with the
        // R.string.language value, is encrypted with it by AppUtils.encryptAes, and the key itself
        // goes, encoded by ParamEncoder, into two arguments of the call beside the ciphertext.
        String skey = AppUtils.generateRandomAlphanumeric();

        String encrypted = AppUtils.encryptAes(params, skey);


        loadingImage.setVisibility(View.VISIBLE);
        // init the api and call it
        Call<String> api = ApiClient.createRoutes(getContext(),
                (String) sessionManager.getSettingsValues().get("urlSettings")).getIncidensLogAPI(
                ParamEncoder.encode(skey),
                ParamEncoder.encode(skey),
                encrypted, companyCode, (String) sessionManager.getSettingsValues().get("urlSettings"));

        // Retrofit on Android delivers callbacks on the main thread, so the views are updated
        // directly.
        api.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);

                // A non-successful HTTP status only hides the loader; neither the list nor the
                // no-data text changes.
                if (response.isSuccessful()) {
                    loadingImage.setVisibility(View.GONE);

                    Logger.debug(EmployeeProfileFragment.class.getSimpleName(), "Response :" + response.body());

                        Type listType = new TypeToken<ArrayList<IncidentLog>>(){}.getType();
                        Gson gson = new Gson();
                        // Gson returns null for an empty body; it is turned into an empty list so
                        // the no-data branch below runs.
                        ArrayList incidentLogResult = gson.fromJson(response.body(), listType);
                        if (incidentLogResult == null) {
                            incidentLogResult = new ArrayList<IncidentLog>();
                        }
                        // create adapter
                    incidentLogs.clear();
                    // incidentLogs is cleared and refilled rather than replaced, so the adapter is
                    // handed the fragment's own list instance.
                    incidentLogs.addAll(incidentLogResult);
                        // The adapter and layout manager are created on each response, so a
                        // repeated request replaces them instead of notifying the old adapter.
                        incidentAdapter = new IncidentLogAdapter(context, incidentLogs, basicColor);
                        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setAdapter(incidentAdapter);

                        if (incidentLogs.size() == 0) {
                            noDataText.setVisibility(View.VISIBLE);

                        }


                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a transport failure the loader hides and the no-data text shows, with the
                // message logged.
                loadingImage.setVisibility(View.GONE);
                Logger.debug(IncidentLogFragment.class.getSimpleName(), "Request failed :" + t.getMessage());
                noDataText.setVisibility(View.VISIBLE);
            }

        });

        return rootView;

    }
}
