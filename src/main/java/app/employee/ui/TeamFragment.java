/*
 * Shows a paged list of the user's team fetched from a remote API, and opens a card dialog for an
 * employee that is tapped in the list or picked in the search dialog. onCreateView reads the
 * company and login values from LocalStore. It then restores the list from saved state, rebinds a
 * list the instance already holds, or calls requestPage. requestPage builds the query for the
 * current pageNum and hands it to loadEmployees, whose asynchronous callback appends the parsed
 * page to employees and refreshes the adapter and any open search dialog. While a full page of 15
 * comes back, it schedules the next request three seconds later. pageNum, loadMore and employees
 * carry this paging state across calls and are saved in onSaveInstanceState.
 */
package app.employee.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.EmployeeTeamAdapter3;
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

public class TeamFragment extends BaseListFragment implements AdapterView.OnItemClickListener,EmployeeSearchDialog.OnEmployeeSelectedListener {
    DisabledTextView nameView;
    DisabledTextView idView;
    DisabledTextView positionView;

    ListView teamListView;
    EmployeeTeamAdapter3 adapter;
    /**
     * All pages received so far; replaced by a new list when page 1 arrives and appended to for
     * later pages.
     */
    ArrayList employees;
    /**
     * The page most recently parsed from a response, or the saved list while state is being
     * restored.
     */
    ArrayList pendingEmployees;
    ImageView searchView;

    private String companyCode, branchCode,employeeCode,employeePassword,sharedKey,urlSettings;
    /**
     * Page number sent with the next request, starting at 1; it moves forward only after a full
     * page arrives.
     */
    private int pageNum=1;
    private LocalStore sessionStore;
    Handler handler;
    Runnable refreshTask;
    CustomTextView noDataView;
    ImageView loadingView;
    /**
     * True while the last page was full; it decides whether another request is scheduled and is
     * handed to the search dialog.
     */
    boolean loadMore=true;
    MessageDialog errorDialog;
    private EmployeeSearchDialog searchDialog;
    /**
     * The latest enqueued request, kept so onCreateView can cancel it when it starts loading
     * again.
     */
    private Call<String> pendingCall;
    @Override
    public void onEmployeeSelected(EmployeeTeam employee) {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        EmployeeCardDialog popUp = new EmployeeCardDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("Employee", employee);
        popUp.setArguments(bundle);
        popUp.show(getChildFragmentManager(), "PopUserCard");
    }

    private void loadEmployees(String queryParameter) {
        // the query is encrypted with a random key that is sent along with it
        String randomCode=AppUtils.generateRandomAlphanumeric();
        String encryptedText = AppUtils.encryptAes(queryParameter, randomCode);
        // The API base URL is read again from the stored settings on every request rather than
        // taken from the urlSettings field.
        HashMap settings = sessionStore.getSettingsValues();
        String settingsUrl=(String) settings.get("urlSettings");
        loadingView.setVisibility(View.VISIBLE);
        Call<String> call;

        call = ApiClient.createRoutes(this.getContext(),settingsUrl).getManagerTeamAPI(ParamEncoder.encode(randomCode),ParamEncoder.encode(randomCode),encryptedText,companyCode,settingsUrl);
        // Kept so that a later onCreateView can cancel this request before starting a new one.
        pendingCall = call;
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingView.setVisibility(View.GONE);
                try {
                    String data = response.body();
                    // The response can arrive after the fragment is detached, and using its views
                    // or child fragment manager then would fail, so the result is dropped in that
                    // case.
                    if (TeamFragment.this.isAdded()) {
                        // On the first page the list starts empty again, so a reload does not
                        // append to old entries, and the initial loading image is hidden.
                        if (pageNum == 1) {
                            ImageView loadingImageView = rootView.findViewById(R.id.loadingImageView);
                            loadingImageView.setVisibility(View.GONE);
                            employees = new ArrayList<>();

                        }

                        Logger.debug(TeamFragment.class.getSimpleName(),"Response :"+data);
                        try {

                            Type jsonType = new TypeToken<ArrayList<EmployeeTeam>>() {
                            }.getType();
                            // A null body makes fromJson return null, and malformed JSON throws;
                            // in both cases the catch below shows the error dialog and stops
                            // paging.
                            pendingEmployees = (new Gson()).fromJson(data, jsonType);

                            //now we have employees and pendingEmployees
                            //move to employees
                            employees.addAll(pendingEmployees);


                            // For example, a page of 15 moves pageNum from 1 to 2 and keeps
                            // loadMore true, while a page of 7 sets loadMore false and no further
                            // request is made.
                            if (pendingEmployees != null && pendingEmployees.size() > 0 && pendingEmployees.size() == 15) {
                                pageNum += 1;
                                loadMore = true;
                            } else {
                                loadMore = false;
                            }
                            // notify fragment if available
                            if (searchDialog != null) {
                                // The open search dialog gets the whole list and the flag so its
                                // own view follows the paging.
                                searchDialog.updateList(employees, loadMore);
                            }
                        } catch (Exception e) {
                            // Any parse failure ends paging, so no further request is scheduled.
                            loadMore = false;
                            errorDialog = new MessageDialog(TeamFragment.this.getActivity(), R.string.unknownError, 2);
                            errorDialog.show(getChildFragmentManager(), "pop");
                            // notify fragment if available
                            if (searchDialog != null) {
                                searchDialog.updateList(employees, loadMore);
                            }
                        }

                        try {
                            Logger.debug("count",""+employees.size());
                            // With nothing loaded the no-data text is shown and no adapter is
                            // created.
                            if(employees.size() == 0){
                                noDataView.setVisibility(View.VISIBLE);
                            }else{
                                // The first non-empty result creates and attaches the adapter;
                                // later results only notify it of the change.
                                if(adapter==null){
                                    adapter = new EmployeeTeamAdapter3(employees,R.layout.custom_user,TeamFragment.this.getActivity());
                                    teamListView.setAdapter(adapter);
                                }else {
                                    adapter.notifyDataSetChanged();
                                }
                                noDataView.setVisibility(View.GONE);
                                searchView.setVisibility(View.VISIBLE);
                            }

                        } catch (Exception exception) {
                            exception.printStackTrace();
                            if (TeamFragment.this.isAdded()) {
                                errorDialog = new MessageDialog(TeamFragment.this.getActivity(), R.string.unknownError, 2);
                                errorDialog.show(getChildFragmentManager(), "pop");
                            }
                        }

                        // fetch the next page after a short delay
                        if (loadMore) {
                            handler = new Handler();
                            refreshTask = new Runnable() {
                                @Override
                                public void run() {
                                    requestPage();
                                }
                            };
                            handler.postDelayed(refreshTask, 3000);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable error) {
                // Calls cancelled by onCreateView end here silently, with no error shown.
                if (call.isCanceled()) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                error.printStackTrace();
                if (isAdded()) {
                    // If showing the dialog throws, the same message is shown as a toast instead.
                    try {
                        errorDialog = new MessageDialog(TeamFragment.this.getActivity(), TeamFragment.this.getResources().getString(R.string.unknownError), 2);
                        errorDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(TeamFragment.this.getActivity(), "" + TeamFragment.this.getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }

    /**
     * Builds the query from the language resource, the stored company and login values and the
     * current pageNum. resultPerPage=15 is the page size the full-page check in loadEmployees
     * compares against; for pageNum 3 the query ends with
     * "&resultPerPage=15&pageNum=3&sourceChannel=...&requestOptions=1&return=2".
     */
    private void requestPage() {
        String queryParamters=getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey
                + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&resultPerPage=15&pageNum=" + pageNum + "&sourceChannel=" + AppConstants.platform
                + "&requestOptions=1&return=2";

        loadEmployees(queryParamters);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // rootView is an inherited field; the response callback also looks up views in it.
        rootView =(ViewGroup) inflater.inflate(R.layout.team, container, false);
        searchView= rootView.findViewById(R.id.searchEmployee);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty list gets a toast, but the search dialog still opens. A list that was
                // never loaded (null) gets no toast.
                if (employees != null && employees.size() == 0) {
                    String message = app.dictionary.LanguageManager.getInstance().translate(getResources().getString(R.string.dic_no_empolyee),getResources().getString(R.string.no_empolyee));
                    Toast.makeText(TeamFragment.this.getActivity(),message, Toast.LENGTH_LONG).show();
                }
                // The dialog is kept in searchDialog so later pages reach it through updateList,
                // and it takes the current list and loadMore as arguments.
                searchDialog = new EmployeeSearchDialog();
                Bundle bundle = new Bundle();
                bundle.putSerializable("requestItems",employees);
                bundle.putBoolean("loadMore", loadMore);
                searchDialog.setArguments(bundle);
                searchDialog.setTargetFragment(TeamFragment.this, 0);
                searchDialog.show(getActivity().getSupportFragmentManager(), "pop");
            }
        });
        noDataView = rootView.findViewById(R.id.noDataText);
        loadingView = rootView.findViewById(R.id.loadingImageView);
        sessionStore = new LocalStore(this.getActivity());
        HashMap settings=sessionStore.getSettingsValues();
        // When settings or login values are missing, these fields stay null, and string
        // concatenation then puts "null" into the query.
        if(settings!=null) {
            companyCode= (String) settings.get("companyCode");
            branchCode =(String) settings.get("branchCode");
            urlSettings =(String) settings.get("urlSettings");
            sharedKey=(String) settings.get("sharedKey");
        }
        HashMap login=sessionStore.getLoginValues();
        if(login!=null) {
            employeeCode = (String) login.get("employeeCode");
            employeePassword = (String) login.get("employeePassword");
        }
        nameView = (DisabledTextView) rootView.findViewById(R.id.nametext);
        positionView = (DisabledTextView) rootView.findViewById(R.id.positiontext);
        idView = (DisabledTextView) rootView.findViewById(R.id.idtext);

        teamListView = (ListView) rootView.findViewById(R.id.teamListView);
        teamListView.setOnItemClickListener(this);
        // Check whether this fragment is recreated from a previous state
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("requestItems")) {
                employees = new ArrayList<EmployeeTeam>();
                pendingEmployees = (ArrayList) savedInstanceState.getSerializable("requestItems");
                employees.addAll(pendingEmployees);

                if (employees.size() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                }else{

                    adapter = new EmployeeTeamAdapter3(employees,R.layout.custom_user,this.getActivity());
                    teamListView.setAdapter(adapter);
                    noDataView.setVisibility(View.GONE);
                    searchView.setVisibility(View.VISIBLE);
                }
            }
            pageNum = savedInstanceState.getInt("pageNum");
            loadMore = savedInstanceState.getBoolean("loadMore");
            if (loadMore) {
                requestPage();
            }
        }else {
            // The instance kept its list while its view was rebuilt. Paging was unfinished, so the
            // pending timer and request are stopped before one new request is made, and a new
            // adapter binds the list to the new ListView.
            if(employees!=null && loadMore){
                if (handler != null) {
                    handler.removeCallbacks(refreshTask);
                }
                if (pendingCall != null) {
                    pendingCall.cancel();
                }
                adapter = new EmployeeTeamAdapter3(employees,R.layout.custom_user,this.getActivity());
                teamListView.setAdapter(adapter);
                requestPage();
            }else if (employees!=null) {
                adapter = new EmployeeTeamAdapter3(employees,R.layout.custom_user,this.getActivity());
                teamListView.setAdapter(adapter);
            }else{
                // First creation: start with page 1.
                requestPage();
            }
        }
        onSetup();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a queued next-page request from running after the fragment is destroyed.
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes employees directly, because the adapter is built over that
        // list.
        EmployeeTeam emp =(EmployeeTeam) employees.get(position);

        EmployeeCardDialog popUp = new EmployeeCardDialog();
        Bundle bundle= new Bundle();
        bundle.putSerializable("Employee",emp);
        popUp.setArguments(bundle);
        popUp.show(getChildFragmentManager(), "PopUserCard");
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // pageNum is the next page to fetch, so a restore with loadMore true requests exactly the
        // page that was still missing.
        if (employees != null) state.putSerializable("requestItems", employees);
        state.putInt("pageNum", pageNum);
        state.putBoolean("loadMore", loadMore);
    }

}
