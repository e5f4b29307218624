/*
 * Shows a menu of team reports (appraisal, career path, training cost, business-trip cost and a
 * weekly calendar) and opens the matching dialog or screen on tap. onCreateView reads stored
 * server and login settings, wires the five layouts to onClick and sets their visibility from the
 * HR modules flag and a permission JSON kept in shared preferences. onActivityCreated restores the
 * team list and permission from saved state, or on a fresh start fetches the manager's team
 * through an encrypted Retrofit call. Taps are ignored until that team list is loaded and
 * non-empty, and onSaveInstanceState keeps both values across recreation.
 */
package app.teamreport;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import appraisal2.EmployeeSurveyDialog;

import app.base.BaseListFragment;
import app.tripcost.CostBusinessTripFragment;
import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import app.trainingcost.CostTrainingDialog;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import careerpath.SelectEmployeeDialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeamReportMenuFragment extends BaseListFragment implements View.OnClickListener {
    /**
     * Permission JSON text; it starts as the empty string, which the code treats as having no
     * permission data.
     */
    public String permission = "";
    /**
     * Team members parsed from the server reply; null means not loaded yet, empty means the load
     * or parse produced nothing, and in both cases onClick does nothing.
     */
    public ArrayList teamList;
    public LocalStore userSettings;
    public MessageDialog messageDialog;
    public String companyCode;
    public String branchCode;
    public String serverUrl;
    public String sharedKey;
    public String employeeCode;
    public String password;
    public ImageView loadingImageView;
    public LinearLayout calendarLayout, appraisalLayout, careerPathLayout, costTrainingLayout, businessTripCostLayout;
    public UserLogin userLogin;
    public ImageView loadingIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(
                R.layout.team_report_menu, container, false);
        userSettings = new LocalStore(getActivity());

        loadingImageView = (ImageView) rootView.findViewById(R.id.loadingImageView);

        // Settings may be null, leaving these codes null; string concatenation in loadTeamReport
        // then writes them as the text "null".
        HashMap<String, String> settings = userSettings.getSettingsValues();
        if (settings != null) {
            companyCode = settings.get("companyCode");
            branchCode = settings.get("branchCode");
            serverUrl = settings.get("urlSettings");
            sharedKey = settings.get("sharedKey");

        }
        HashMap<String, String> loginSettings = userSettings.getLoginValues();
        if (loginSettings != null) {
            employeeCode = loginSettings.get("employeeCode");
            password = loginSettings.get("employeePassword");
        }
        // Same view id as loadingImageView, so both fields refer to one view.
        loadingIcon = (ImageView) rootView.findViewById(R.id.loadingImageView);
        appraisalLayout = (LinearLayout) rootView
                .findViewById(R.id.appraisalLayout);
        careerPathLayout = (LinearLayout) rootView
                .findViewById(R.id.careerPathLayout);
        costTrainingLayout = (LinearLayout) rootView
                .findViewById(R.id.costTrainingLayout);
        businessTripCostLayout = (LinearLayout) rootView
                .findViewById(R.id.costBusinessTrip);
        calendarLayout = (LinearLayout) rootView
                .findViewById(R.id.calenderViewLayout);

        appraisalLayout.setOnClickListener(this);
        careerPathLayout.setOnClickListener(this);
        costTrainingLayout.setOnClickListener(this);
        businessTripCostLayout.setOnClickListener(this);
        calendarLayout.setOnClickListener(this);

        userLogin = AppUtils.getUserLogin(getActivity());

        // applyPermissions runs after this and keeps appraisal and career path hidden while the
        // HR modules flag is "0", whatever the stored permission says.
        if (userLogin.getHR_Modules_Active_Flag().equals("0")) {
            appraisalLayout.setVisibility(View.GONE);
            careerPathLayout.setVisibility(View.GONE);

        }
        onSetup();

        // With no stored value the empty default skips applyPermissions, leaving the layout's own
        // visibility apart from the HR-flag hiding above.
        SharedPreferences permissionPreferences = getActivity().getSharedPreferences("UserInfoPrefs", Context.MODE_PRIVATE);

        permission = permissionPreferences.getString("ReportsPermission", "");

        if (permission.length() > 0)
            applyPermissions(permission);
        return rootView;
    }

    /**
     * Sets each entry's visibility from string flags where "0" hides it and any other value shows
     * it. Example: EvaluationResults "1", CarrerPath "0", CostTraining "1", CostTrips "0",
     * WeeklyView "1", with the HR flag not "0" and getIsCPP() 1, shows appraisal, training cost
     * and calendar and hides career path and trip cost.
     */
    public final void applyPermissions(String permission) {
        Logger.debug(TeamReportMenuFragment.class.getSimpleName(), "Response :" + permission);

        try {
            JSONObject reportsPermission = new JSONObject(permission);

            if (reportsPermission.getString("EvaluationResults").equals("0")
                    || userLogin.getHR_Modules_Active_Flag().equals("0")) {
                appraisalLayout.setVisibility(View.GONE);
            } else {
                appraisalLayout.setVisibility(View.VISIBLE);
            }
            Logger.debug("info", AppUtils.getUserLogin(getActivity()).toString());
            // Career path is shown only when getIsCPP() is 1, its flag is not "0" and the HR
            // modules are active.
            if (AppUtils.getUserLogin(getActivity()).getIsCPP() == 1 && !userLogin.getHR_Modules_Active_Flag().equals("0")) {
                if (reportsPermission.getString("CarrerPath").equals("0")) {
                    careerPathLayout.setVisibility(View.GONE);
                } else {
                    careerPathLayout.setVisibility(View.VISIBLE);
                }
            } else
                careerPathLayout.setVisibility(View.GONE);


            if (reportsPermission.getString("CostTraining").equals("0")) {
                costTrainingLayout.setVisibility(View.GONE);
            } else {
                costTrainingLayout.setVisibility(View.VISIBLE);
            }

            if (reportsPermission.getString("CostTrips").equals("0")) {
                businessTripCostLayout.setVisibility(View.GONE);

            } else {
                businessTripCostLayout.setVisibility(View.VISIBLE);

            }
            if (reportsPermission.getString("WeeklyView").equals("0")) {
                calendarLayout.setVisibility(View.GONE);
            } else {
                calendarLayout.setVisibility(View.VISIBLE);
            }
            // When all five flags are "0" nothing is left to show, so a no-permission message
            // appears instead.
            if (reportsPermission.getString("EvaluationResults").equals("0") && reportsPermission.getString("CarrerPath").equals("0") && reportsPermission.getString("CostTraining").equals("0")
                    && reportsPermission.getString("CostTrips").equals("0") && reportsPermission.getString("WeeklyView").equals("0")) {
                // Shown only while messageDialog is unset; applyPermissions runs from both
                // onCreateView and onActivityCreated, so this path opens at most one dialog per
                // fragment instance.
                if (messageDialog == null) {
                    String message = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_no_permission), getResources().getString(R.string.no_permission));
                    messageDialog = new MessageDialog(getActivity(), message, 14);
                    messageDialog.show(getChildFragmentManager(), "pop");
                }
            }
        } catch (JSONException e) {
            // getString throws when a key is missing or the text is not JSON; the method then
            // stops, so entries after the failing key keep their previous visibility.
            e.printStackTrace();
        }
    }

    /**
     * Encrypts the request parameters with AES under a fresh random alphanumeric IV, sends them
     * with the encoded IV and company code, and fills teamList from the reply. The loading image
     * stays visible until a callback runs.
     */
    public final void loadManagerTeam(String requestParams) {
        //Encrypt params
        String manIv = AppUtils.generateRandomAlphanumeric();
        String encryptedBody = AppUtils.encryptAes(requestParams, manIv);

        // The URL prefix is read again from the store rather than from serverUrl, and is passed
        // both to build the routes and as a call argument.
        String _urlPrefix = (String) userSettings.getSettingsValues().get("urlSettings");

        loadingImageView.setVisibility(View.VISIBLE);
        Call<String> employeesCall = ApiClient.createRoutes(getContext(), _urlPrefix).getManagerTeamCodeAPI(ParamEncoder.encode(manIv),
                ParamEncoder.encode(manIv), encryptedBody, companyCode, _urlPrefix);

        employeesCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImageView.setVisibility(View.GONE);
                try {
                    // Any exception while parsing, such as a body that is not JSON, leaves an
                    // empty list, so taps stay ignored; that non-null list is also saved and
                    // restored, so recreation does not fetch again.
                    teamList = AppUtils.parseEmployeeTeams(new JSONObject(response.body()));
                } catch (Exception ex) {
                    teamList = new ArrayList();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImageView.setVisibility(View.GONE);
                t.printStackTrace();
                // The error dialog is shown only while attached; if showing it throws, a long
                // toast with the same text is used instead.
                if (isAdded()) {
                    try {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Builds the plain query string, starting with the language resource and ending with return=2,
     * from the values read in onCreateView; loadManagerTeam encrypts it as the request body.
     */
    public void loadTeamReport() {
        String url = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode
                + "&password=" + password + "&sourceChannel=" + AppConstants.platform
                + "&return=2";
        loadManagerTeam(url);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("employeeTeamList")) {
                teamList = (ArrayList) savedInstanceState.getSerializable("employeeTeamList");
            }
            if (savedInstanceState.containsKey("Permission")) {
                permission = savedInstanceState.getString("Permission");
            }
        }
        // Fetches only on a fresh start; after recreation the team comes from the bundle or stays
        // null, and no request is made.
        if (teamList == null && savedInstanceState == null) {
            loadTeamReport();
        }
        // Reapplies permissions, so a value restored from the bundle replaces the one onCreateView
        // read from preferences.
        if (permission != null && permission.length() > 0)
            applyPermissions(permission);

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * All five entries, including those that pass no team data, do nothing until teamList holds at
     * least one member.
     */
    @Override
    public void onClick(View view) {
        if (teamList == null)
            return;

        if (teamList.size() == 0)
            return;

        // Appraisal and career path pass the team list under employeeTeamList; the two cost
        // dialogs get no arguments.
        switch (view.getId()) {
            case R.id.appraisalLayout:
                EmployeeSurveyDialog teamDialog = new EmployeeSurveyDialog();
                Bundle newMail = new Bundle();
                newMail.putSerializable("employeeTeamList", teamList);

                teamDialog.setArguments(newMail);
                teamDialog.show(getChildFragmentManager(), "popupForm");
                break;
            // The calendar entry casts the host activity to BaseActivityHome, so any other host
            // throws ClassCastException here.
            case R.id.calenderViewLayout:
                ((BaseActivityHome) getActivity()).showStatisticsFragment(4, null, null);
                break;
            case R.id.careerPathLayout:
                SelectEmployeeDialogFragment employeeDialog = new SelectEmployeeDialogFragment();
                Bundle older = new Bundle();
                older.putSerializable("employeeTeamList", teamList);

                employeeDialog.setArguments(older);
                employeeDialog.show(getChildFragmentManager(), "popupForm");
                break;
            case R.id.costTrainingLayout:
                CostTrainingDialog costTrainingFragment = new CostTrainingDialog();
                costTrainingFragment.show(getChildFragmentManager(), "popupForm");
                break;
            case R.id.costBusinessTrip:
                CostBusinessTripFragment costBusinessTripFragment = new CostBusinessTripFragment();
                costBusinessTripFragment.show(getChildFragmentManager(), "popupForm");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves the team list and a non-empty permission under the keys onActivityCreated reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (teamList != null)
            outState.putSerializable("employeeTeamList", teamList);

        if (!permission.isEmpty())
            outState.putString("Permission", permission);

    }
}
