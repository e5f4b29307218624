/*
 * Searches the manager's team in a dialog, filtering names as the user types. onCreateView loads
 * settings and login values, wires the close button and the search watcher, binds an adapter to
 * filteredMembers, and then either restores saved state or calls requestTeamMembers.
 * fetchTeamMembers encrypts and posts the request, parses the reply with
 * AppUtils.parseEmployeeTeams into teamMembers, and showMembers copies the entries whose names
 * match the search text into filteredMembers. The adapter only ever shows filteredMembers, so
 * clicked positions index that list. While hasMore is set, the next request is posted after three
 * seconds on a Handler that onDestroy clears. teamMembers, pageNum and hasMore go into the saved
 * state.
 */
package app.screens;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.reflect.TypeToken;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.custom.CustomEditTextView2;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import app.adapter.EmployeeTeamAdapter2;
import app.employee.ui.TeamFragment;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TeamSearchDialog extends DialogFragment implements AdapterView.OnItemClickListener  {
    ListView membersList;
    /**
     * Full unfiltered member list; the search filters always read from it.
     */
    ArrayList<EmployeeTeam> teamMembers;
    /**
     * Members parsed from the latest non-first page, before they are appended to teamMembers.
     */
    ArrayList<EmployeeTeam> newMembers;
    private String serverUrl;
    private CustomEditTextView2 searchInput;
    private String companyCode;
    private String branchCode;
    private String sharedKey;
    private String employeeCode;
    private String employeePassword;
    private LocalStore settingsStore;
    private ImageView loadingImage;
    private CustomTextView noDataText;
    private EmployeeTeamAdapter2 membersAdapter;
    private View rootView;
    /**
     * The list the adapter displays; it is cleared and refilled in place and never replaced.
     */
    private ArrayList<EmployeeTeam> filteredMembers;
    private int pageNum = 1;
    /**
     * Starts true, so a fresh dialog fetches right away; each reply decides whether another fetch
     * gets scheduled.
     */
    private boolean hasMore = true;
    private Handler handler;
    private Runnable refreshRunnable;
    private MessageDialog messageDialog;


    /**
     * This method for fetching the encoded team members list in a format acceptable to the server and getting the response
     */
    private void fetchTeamMembers(String request) {
        // Encrypt the request
        String labParam = AppUtils.generateRandomAlphanumeric();
        // Fresh random key per call; its encoded form fills the first two route arguments and the
        // ciphertext the third.
        String labStr= AppUtils.encryptAes(request, labParam);

        // Get base url
        String ur = (String) settingsStore.getSettingsValues().get("urlSettings");

        loadingImage.setVisibility(View.VISIBLE);
        Call<String> f = ApiClient.createRoutes(getContext(), ur).getManagerTeamCodeAPI(ParamEncoder.encode(labParam), ParamEncoder.encode(labParam), labStr, companyCode, ur);
        f.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The loading image is hidden before the attachment check, even when the reply is
                // then dropped.
                loadingImage.setVisibility(View.GONE);
                String responseString = response.body();

                if (!isAdded()) return;
                // The first page replaces the whole list, and a parse failure leaves it empty;
                // either way hasMore becomes false, so the first page never schedules another
                // fetch.
                if (pageNum == 1) {
                    try {
                        teamMembers = AppUtils.parseEmployeeTeams(new JSONObject(response.body()));
                        hasMore = false;
                    } catch (Exception e) {
                        teamMembers = new ArrayList<>();
                        hasMore = false;
                    }
                } else {
                    try {
                        new TypeToken<ArrayList<EmployeeTeam>>() {
                        }.getType();
                        newMembers =  AppUtils.parseEmployeeTeams(new JSONObject(response.body()));
                        teamMembers.addAll(newMembers);
                        // Only a page of exactly 15 is taken as full: with 15 entries pageNum goes
                        // from 2 to 3 and paging continues, while 9 entries stop it.
                        if (newMembers.size() > 0 && newMembers.size() == 15) {
                            pageNum++;
                            hasMore = true;
                        } else {
                            hasMore = false;
                        }
                    } catch (Exception e) {
                        hasMore = false;
                    }
                }
                Logger.debug(TeamFragment.class.getSimpleName(), "Response :" + responseString);
                try {
                    Logger.debug("count", "" + teamMembers.size());
                    // An empty list only shows the no-data text; otherwise showMembers refilters
                    // against the current search text and turns the loading image back on.
                    if (teamMembers.size() == 0) {
                        noDataText.setVisibility(View.VISIBLE);
                    } else {
                        membersAdapter.notifyDataSetChanged();
                        showMembers(teamMembers, true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isAdded()) {
                        messageDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    }
                }


                if (hasMore) {
                    // A new Handler bound to the thread running this callback; only the latest one
                    // and its runnable are kept for onDestroy to clear.
                    handler = new Handler();
                    refreshRunnable = new Runnable() {
                        public void run() {
                            requestTeamMembers();
                        }
                    };
                    handler.postDelayed(refreshRunnable, 3000);
                } else {
                    // Hides the loading image that showMembers turned back on; it is the same view
                    // id as loadingImage.
                    rootView.findViewById(R.id.loadingImageView).setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                if (isAdded()) {
                    try {
                        // If the error dialog can't be shown, a toast with the same message is
                        // used instead.
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }



    private void requestTeamMembers() {
        // Sends no page number; the paging state lives only in pageNum and hasMore on this side.
        String requestBody = getResources().getString(R.string.language)
                + "&companyCode=" + companyCode
                + "&branchCode=" + branchCode
                + "&sharedKey=" + sharedKey
                + "&employeeCode=" + employeeCode
                + "&password=" + employeePassword
                + "&Type=WF"
                +"&sourceChannel="+ AppConstants.platform
                +"&requestOptions=1" +
                "&return=2";

        fetchTeamMembers(requestBody);
    }



    public void showMembers(ArrayList<EmployeeTeam> coll, boolean showLoading) {
            // teamMembers now points at coll itself, so the caller's list becomes the full list.
            this.teamMembers = coll;
        if (this.teamMembers != null && this.teamMembers.size() > 0) {
            this.filteredMembers.clear();
            for (int i = 0; i < coll.size(); i++) {
                // Case-insensitive substring match on the name; empty search text matches every
                // name, so all members are shown.
                if (coll.get(i).getEmployeeName().toLowerCase().contains(searchInput.getText().toString().toLowerCase())) {
                    this.filteredMembers.add(coll.get(i));
                }
            }
            // A null or empty coll leaves filteredMembers as it was.
            this.membersAdapter.notifyDataSetChanged();
        }
        if (showLoading) {
            this.loadingImage.setVisibility(View.VISIBLE);
        } else {
            this.loadingImage.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_popup, container, false);
        loadingImage = rootView.findViewById(R.id.loadingImageView);
        loadingImage.setVisibility(View.VISIBLE);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        noDataText = rootView.findViewById(R.id.noDataText);
        settingsStore = new LocalStore(getActivity());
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
        ((ImageView) rootView.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Both lists are created before the watcher is attached, so a text change never meets a
        // null list.
        filteredMembers = new ArrayList<EmployeeTeam>();
        teamMembers = new ArrayList<EmployeeTeam>();
        membersList = rootView.findViewById(R.id.listusers);
        searchInput = rootView.findViewById(R.id.username);
        SearchTextWatcher searchTextWatcher = new SearchTextWatcher(this.searchInput);
        searchInput.addTextChangedListener(searchTextWatcher);
        // Restoring from saved state reuses the saved list and binds the adapter to it, whether or
        // not that list has entries.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("requestItems")) {
                teamMembers = new ArrayList<EmployeeTeam>();
                newMembers = (ArrayList<EmployeeTeam>) savedInstanceState.getSerializable("requestItems");
                teamMembers.addAll(newMembers);
                filteredMembers.addAll(teamMembers);
                if (teamMembers.size() == 0) {
                    noDataText.setVisibility(View.VISIBLE);
                    membersAdapter = new EmployeeTeamAdapter2(filteredMembers, R.layout.leave_action_list_item, getActivity());
                    membersList.setAdapter(this.membersAdapter);
                    membersList.setOnItemClickListener(this);
                } else {
                    noDataText.setVisibility(View.GONE);
                    membersAdapter = new EmployeeTeamAdapter2(filteredMembers, R.layout.leave_action_list_item, getActivity());
                    membersList.setAdapter(this.membersAdapter);
                    membersList.setOnItemClickListener(this);
                }
            }
            // Bundle getters give 0 and false for missing keys, so without saved paging values no
            // fetch is repeated.
            pageNum = savedInstanceState.getInt("pageNum");
            hasMore = savedInstanceState.getBoolean("loadMore");
            if (hasMore) {
                requestTeamMembers();
            }
        } else if (this.teamMembers != null && hasMore) {
            membersAdapter = new EmployeeTeamAdapter2(filteredMembers, R.layout.leave_action_list_item, getActivity());
            membersList.setAdapter(this.membersAdapter);
            membersList.setOnItemClickListener(this);
            requestTeamMembers();
        } else if (this.teamMembers != null) {
            membersAdapter = new EmployeeTeamAdapter2(filteredMembers, R.layout.leave_action_list_item, getActivity());
            membersList.setAdapter(this.membersAdapter);
            membersList.setOnItemClickListener(this);
        } else {
            requestTeamMembers();
        }
        return rootView;
    }



    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // Points teamMembers back at the saved list object; filteredMembers, which the adapter
            // shows, is not touched.
            teamMembers = (ArrayList<EmployeeTeam>) savedInstanceState.getSerializable("requestItems");
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getDialog().getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is 70% of the screen width, or 90% in portrait: on a 1080 px wide portrait screen
        // that is 972 px. Height stays WRAP_CONTENT.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.7);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = (int) (getResources().getDisplayMetrics().widthPixels * 0.9);
        }
        getDialog().getWindow().setLayout(width, params.height);
        getDialog().setCancelable(true);
    }


    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The full member list and the paging state are saved.
        outState.putSerializable("requestItems", teamMembers);
        outState.putInt("pageNum", pageNum);
        outState.putBoolean("loadMore", hasMore);
    }



    public void onPause() {
        super.onPause();

    }


    public void onDestroy() {
        super.onDestroy();
        if(handler!=null) {
            // Removes the pending delayed fetch so no request starts after the dialog is
            // destroyed.
            handler.removeCallbacks(refreshRunnable);
        }

    }


    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes filteredMembers because every adapter here is built on that list.
        EmployeeTeam employeeTeam = this.filteredMembers.get(position);
        ((BaseActivityHome) getActivity()).showEmployeeFragment(1, employeeTeam);
        dismiss();
    }



    /**
     * Re-filters on every edit, using the same case-insensitive name match as showMembers.
     */
    protected class SearchTextWatcher implements TextWatcher {
            private CustomEditTextView2 searchInput;

            public SearchTextWatcher(CustomEditTextView2 input) {
                this.searchInput = input;
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                // Unlike showMembers, empty text clears the visible list completely instead of
                // showing everyone.
                if (editable.toString().length() == 0) {
                    TeamSearchDialog.this.filteredMembers.clear();
                    TeamSearchDialog.this.membersAdapter.notifyDataSetChanged();
                } else if (TeamSearchDialog.this.teamMembers != null && TeamSearchDialog.this.teamMembers.size() > 0) {
                    TeamSearchDialog.this.filteredMembers.clear();
                    for (int i = 0; i < TeamSearchDialog.this.teamMembers.size(); i++) {
                        if (TeamSearchDialog.this.teamMembers.get(i).getEmployeeName().toLowerCase().contains(editable.toString().toLowerCase())) {
                            TeamSearchDialog.this.filteredMembers.add(TeamSearchDialog.this.teamMembers.get(i));
                        }
                    }
                    TeamSearchDialog.this.membersAdapter.notifyDataSetChanged();
                }
            }
        }

}
