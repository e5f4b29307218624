/*
 * Shows a manager's time management menu with up to four entries (time sheet, time sheet approval,
 * roster schedule and attendance history), and hands a downloaded team list to whichever entry is
 * tapped. onCreateView reads company and login values from LocalStore into fields and a UserData,
 * wires the buttons and hides entries whose settings are disabled. onActivityCreated runs after it
 * and either restores the two team lists from saved state or fetches each one asynchronously. The
 * roster list and the general team list come from the same endpoint; the roster request only adds
 * Type=RO. A failed or unparsable fetch leaves an empty list, so taps then report that there are
 * no employees instead of fetching again.
 */
package app.timesheet;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import app.base.BaseListFragment;
import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import app.text.AppSettings;
import app.text.SettingsStore;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.ParamEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TimeManagementFragment extends BaseListFragment implements View.OnClickListener {
    //Session Manager Class
    LocalStore session;

    /**
     * Connection settings copied from LocalStore in onCreateView; each stays null when no settings
     * are stored.
     */
    String companyCode, branchCode, urlSettings, sharedKey;

    /**
     * Login credentials of the signed-in employee, sent in plain form inside every team-list query
     * before it is encrypted.
     */
    String employeeCode, employeePassword;

    LinearLayout timeSheetLayout, timeSheetApprovalLayout, rosterScheduleLayout, attendanceHistoryLayout;
    ImageView loadingImage;
    LinearLayout timeSheetButton, timeSheetApprovalButton, rosterScheduleButton, attendanceHistoryButton;
    /**
     * Lists as returned by AppUtils.parseEmployeeTeams; null means not loaded yet, and empty means
     * the fetch failed or found nobody. employeeTeamList feeds time sheet, approval and attendance
     * history, while rosterTeamList feeds only the roster schedule.
     */
    ArrayList employeeTeamList, rosterTeamList;
    UserData userData;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Saved lists are restored first so that a recreated fragment skips the network; the keys
        // match onSaveInstanceState, with the roster list stored under employeeTeamList2.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("employeeTeamList"))
                employeeTeamList = (ArrayList) savedInstanceState.getSerializable("employeeTeamList");
        }
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("employeeTeamList2"))
                rosterTeamList = (ArrayList) savedInstanceState.getSerializable("employeeTeamList2");
        }
        // Only a null list starts a fetch, so an empty list saved after a failed fetch is restored
        // as it is and never retried.
        if (employeeTeamList == null) {
            loadTeamList();
        }
        if (rosterTeamList == null) {
            loadRosterTeamList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null lists are not saved, so a fetch still pending when state is saved is simply
        // repeated after recreation.
        if (employeeTeamList != null) {
            outState.putSerializable("employeeTeamList", employeeTeamList);
        }
        if (rosterTeamList != null) {
            outState.putSerializable("employeeTeamList2", rosterTeamList);
        }
    }

    @Override
    public void onClick(View v) {
        // The roster button needs the roster list, and every other button, attendance history
        // included, needs the general team list. When the required list is null or empty, a
        // translated no-employee toast appears and nothing opens.
        if (v.getId() == R.id.loadRosterSchedule) {
            if (rosterTeamList == null || rosterTeamList.size() == 0) {
                String message = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_no_empolyee),
                        getResources().getString(R.string.no_empolyee));
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            if (employeeTeamList == null || employeeTeamList.size() == 0) {
                String message = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_no_empolyee),
                        getResources().getString(R.string.no_empolyee));
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                return;
            }
        }
        // Time sheet, approval and roster all open the same list screen of the host activity, told
        // apart by the first argument 1, 2 or 3; the cast requires the host to be a
        // BaseActivityHome.
        switch (v.getId()) {
            case R.id.loadTimeSheet:
                ((BaseActivityHome) getActivity()).showEmployeeListFragment(1, employeeTeamList);
                break;
            case R.id.loadTimeSheetApproval:
                ((BaseActivityHome) getActivity()).showEmployeeListFragment(2, employeeTeamList);
                break;
            case R.id.loadRosterSchedule:
                ((BaseActivityHome) getActivity()).showEmployeeListFragment(3, rosterTeamList);
                break;
            // Attendance history opens EmployeeFilterFragment as a child dialog instead, passing
            // the mode string attendance and the general team list as its arguments.
            case R.id.attendanceHistory:
                EmployeeFilterFragment filter = new EmployeeFilterFragment();
                Bundle b = new Bundle();
                b.putString("fragment", "attendance");
                b.putSerializable("employeeTeamList", employeeTeamList);
                filter.setArguments(b);
                filter.show(getChildFragmentManager(), "popupForm");
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(R.layout.time_management_mss, container, false);
        // Settings and login values are read here so the fields are already filled when
        // onActivityCreated starts the fetches that use them.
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

        userData = new UserData();
        userData.setUrl(urlSettings);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);
        timeSheetLayout = rootView.findViewById(R.id.loadTimeSheetLayout);
        timeSheetButton = rootView.findViewById(R.id.loadTimeSheet);
        timeSheetButton.setOnClickListener(this);
        loadingImage = rootView.findViewById(R.id.loadingImageView);
        timeSheetApprovalLayout = rootView.findViewById(R.id.TimeSheetApprovalLayout);
        timeSheetApprovalButton = rootView.findViewById(R.id.loadTimeSheetApproval);
        timeSheetApprovalButton.setOnClickListener(this);
        rosterScheduleLayout = rootView.findViewById(R.id.RosterScheduleLayout);
        rosterScheduleButton = rootView.findViewById(R.id.loadRosterSchedule);
        rosterScheduleButton.setOnClickListener(this);
        attendanceHistoryLayout = rootView.findViewById(R.id.AttendanceHistoryLayout);
        attendanceHistoryButton = rootView.findViewById(R.id.attendanceHistory);
        attendanceHistoryButton.setOnClickListener(this);
        // Each section's layout is shown or hidden according to the isEnabled flag of its
        // AppSettings entry, which is loaded by key; the click listeners are set either way.
        AppSettings timeSheet = SettingsStore.load(getActivity(), "744");
        AppSettings timeSheetAppoval = SettingsStore.load(getActivity(), "745");
        AppSettings attendanceHistory = SettingsStore.load(getActivity(), "835");
        AppSettings rosterSchedule = SettingsStore.load(getActivity(), "926");
        if (timeSheet.isEnabled() == false) {
            timeSheetLayout.setVisibility(View.GONE);
        } else {
            timeSheetLayout.setVisibility(View.VISIBLE);
        }
        if (timeSheetAppoval.isEnabled() == false) {
            timeSheetApprovalLayout.setVisibility(View.GONE);
        } else {
            timeSheetApprovalLayout.setVisibility(View.VISIBLE);
        }
        // Attendance history needs both its setting and the isAttendanceHistory flag in the
        // UserInfoPrefs preferences, and that flag counts as true when it was never written.
        if (attendanceHistory.isEnabled() == false) {
            attendanceHistoryLayout.setVisibility(View.GONE);
        } else {
            SharedPreferences preferenceManager = getActivity().getSharedPreferences("UserInfoPrefs", getActivity().MODE_PRIVATE);
            boolean isAttendanceHistory = preferenceManager.getBoolean("isAttendanceHistory", true);
            if (isAttendanceHistory == false)
                attendanceHistoryLayout.setVisibility(View.GONE);
            else
                attendanceHistoryLayout.setVisibility(View.VISIBLE);
        }
        if (rosterSchedule.isEnabled() == false) {
            rosterScheduleLayout.setVisibility(View.GONE);
        } else {
            rosterScheduleLayout.setVisibility(View.VISIBLE);
        }
        onSetup();
        return rootView;
    }

    /**
     * The query starts with the value of the language string resource, followed by &-joined
     * company, branch, shared key and login pairs, sourceChannel and return=2.
     */
    void loadTeamList() {
        String params = getResources().getString(R.string.language) + "&companyCode=" + companyCode +
                "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                "&employeeCode=" + employeeCode + "&password=" + employeePassword +
                "&sourceChannel=" + AppConstants.platform + "&return=2";
        fetchTeamList(params);
    }

    /**
     * Same query as loadTeamList with Type=RO added, which is the only thing separating the roster
     * request from the general one.
     */
    void loadRosterTeamList() {
        String params = getResources().getString(R.string.language) + "&companyCode=" + companyCode +
                "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                "&employeeCode=" + employeeCode + "&password=" + employeePassword +
                "&Type=RO" + "&sourceChannel=" + AppConstants.platform + "&return=2";
        fetchRosterTeamList(params);
    }

    /**
     * Encrypts the query with a fresh random key, sends the encoded key in two arguments together
     * with the ciphertext to getManagerTeamCodeAPI, and stores the parsed result in
     * employeeTeamList once the call returns.
     */
    void fetchTeamList(String params) {
        String key = AppUtils.generateRandomAlphanumeric();

        params = AppUtils.encryptAes(params, key);

        //Get Session
        HashMap<String, String> settings = session.getSettingsValues();

        //url
        String urlSettings = settings.get("urlSettings");
        // The URL used for the call is read again from LocalStore instead of taken from the field;
        // the loading image stays visible until either callback hides it.
        loadingImage.setVisibility(View.VISIBLE);

        Call<String> call = ApiClient.createRoutes(getContext(), urlSettings).getManagerTeamCodeAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), params, companyCode, urlSettings);

        call.enqueue(new Callback<String>() {

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On a network failure the list becomes empty rather than null, so onClick reports
                // no employees and nothing fetches it again.
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                employeeTeamList = new ArrayList();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                String data = response.body();
                try {
                    // A null body, or one that is not a JSON object, throws inside this try and
                    // also ends with an empty list.
                    JSONObject result = new JSONObject(data);
                    employeeTeamList = AppUtils.parseEmployeeTeams(result);
                } catch (Exception e) {
                    employeeTeamList = new ArrayList();
                }
            }
        });
    }

    /**
     * Same as fetchTeamList but for the roster query: same endpoint and same parser, writing into
     * rosterTeamList instead.
     */
    void fetchRosterTeamList(String params) {
        String key = AppUtils.generateRandomAlphanumeric();

        params = AppUtils.encryptAes(params, key);

        //Get Session
        HashMap<String, String> settings = session.getSettingsValues();

        //url
        String urlSettings = settings.get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        Call<String> call = ApiClient.createRoutes(getContext(), urlSettings).getManagerTeamCodeAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), params, companyCode, urlSettings);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                // A failure or an unusable body leaves an empty roster list, with the same
                // consequences as in fetchTeamList.
                rosterTeamList = new ArrayList();
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                String data = response.body();
                try {
                    JSONObject result = new JSONObject(data);
                    rosterTeamList = AppUtils.parseEmployeeTeams(result);
                } catch (Exception e) {
                    rosterTeamList = new ArrayList();
                }
            }
        });
    }
}
