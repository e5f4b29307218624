/*
 * Shows a searchable list of employees taken from the "employeeTeamList" argument and reports the
 * tapped one to a listener before closing. The full list stays in employeeTeams, and filteredTeams
 * holds what is shown. The text watcher rebuilds filteredTeams on each edit and the click handler
 * reads from it, so a tapped position always maps to a visible row. The listener comes from the
 * constructor or, failing that, from the parent fragment or host at attach time. Setup also reads
 * company and login values from LocalStore into fields.
 */
package app.vacation;

import android.content.Context;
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

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.custom.CustomEditTextView2;
import com.fenrevan.android.mename.custom.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;

import androidx.fragment.app.DialogFragment;
import app.adapter.EmployeeTeamAdapter2;
import app.util2.LocalStore;

public class EmployeeSearchDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * Receives the chosen employee. It may stay null, and then a tap only closes the dialog.
     */
    public OnEmployeeSelectedListener listener;

    public interface OnEmployeeSelectedListener {
        void onEmployeeSelected(EmployeeTeam employee);
    }

    public EmployeeSearchDialog() {
    }

    /**
     * Only this constructor sets a listener. A dialog rebuilt through the no-argument constructor
     * relies on onAttach to find one.
     */
    public EmployeeSearchDialog(OnEmployeeSelectedListener listener) {
        this.listener = listener;
        OnEmployeeSelectedListener activity = (OnEmployeeSelectedListener)getActivity();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener given to the constructor wins. Otherwise the parent fragment is preferred
        // over the host context.
        if (listener == null) {
            if (getParentFragment() instanceof OnEmployeeSelectedListener) {
                listener = (OnEmployeeSelectedListener) getParentFragment();
            } else if (context instanceof OnEmployeeSelectedListener) {
                listener = (OnEmployeeSelectedListener) context;
            }
        }
    }

    public View rootView;

    /**
     * Full, unfiltered list read from the arguments. Filtering never changes it.
     */
    public ArrayList<EmployeeTeam> employeeTeams;

    public int page = 1;

    /**
     * In this class the handler is read only in onDestroy, where any pending searchRunnable is
     * removed if a handler was set.
     */
    public Handler handler;
    public Runnable searchRunnable;

    public LocalStore session;

    public String employeeCode, employeePassword, serverUrl, sharedKey , branchCode ,companyCode;

    public ListView listView;

    public CustomEditTextView2 searchBox;

    public ImageView loadingImage;

    public EmployeeTeamAdapter2 adapter;

    public CustomTextView noDataText;

    public boolean enabled = true;

    /**
     * Visible subset of employeeTeams. After onCreateView it is changed in place with clear and
     * addAll, followed by notifyDataSetChanged, and never reassigned.
     */
    public ArrayList<EmployeeTeam> filteredTeams;

    @Override
    public void onActivityCreated(Bundle state) {
        super.onActivityCreated(state);
        // On a restore the list is read again from the arguments, the same source onCreate uses.
        if(state != null){
            employeeTeams = (ArrayList<EmployeeTeam>)getArguments().getSerializable("employeeTeamList");
        }

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(requireDialog().getWindow().getAttributes());
        int dialogWidth = WindowManager.LayoutParams.MATCH_PARENT;
        int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;

        params.width = dialogWidth;
        params.height = dialogHeight;
        // Landscape dialogs take 70% of the screen width and portrait ones 90%, so a 1080-pixel
        // portrait screen gives 972 pixels. Height stays WRAP_CONTENT.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * .70);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = (int) (getResources().getDisplayMetrics().widthPixels * .9);
        }
        requireDialog().getWindow().setLayout(width, params.height);
        requireDialog().setCancelable(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry the list under "employeeTeamList". Without arguments this call
        // throws, and a missing key leaves employeeTeams null.
        employeeTeams = (ArrayList<EmployeeTeam>)getArguments().getSerializable("employeeTeamList");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_popup, container, false);
        loadingImage = (ImageView)rootView.findViewById(R.id.loadingImageView);
        loadingImage.setVisibility(View.VISIBLE);
        // FEATURE_NO_TITLE has to be requested before the dialog's content is set, which is why it
        // happens here while the view is being built.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        noDataText = (CustomTextView)rootView.findViewById(R.id.noDataText);
        session = new LocalStore(getActivity());
        HashMap<String, String> settingsHM = session.getSettingsValues();
        if (settingsHM != null) {
            companyCode = settingsHM.get("companyCode");
            branchCode = settingsHM.get("branchCode");
            serverUrl = settingsHM.get("urlSettings");
            sharedKey = settingsHM.get("sharedKey");
        }
        HashMap<String, String> loginHM = session.getLoginValues();
        if (loginHM != null) {
            employeeCode = loginHM.get("employeeCode");
            employeePassword = loginHM.get("employeePassword");
        }
        ImageView close = (ImageView)rootView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                dismiss();
            }
        });
        // The visible list starts as every employee, or empty when no list was passed, so the
        // first frame shows everything.
        filteredTeams = new ArrayList();
        listView = (ListView)rootView.findViewById(R.id.listusers);
        searchBox = (CustomEditTextView2) rootView.findViewById(R.id.username);
        searchBox.addTextChangedListener(new SearchTextWatcher(searchBox));
        filteredTeams.clear();
        if (employeeTeams != null && employeeTeams.size()>0) {
            this.filteredTeams.addAll(employeeTeams);
        }
        loadingImage.setVisibility(View.GONE);
        adapter = new EmployeeTeamAdapter2(filteredTeams, R.layout.leave_action_list_item, getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops any search still queued on the handler so it cannot run after the dialog is gone.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(searchRunnable);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes filteredTeams, the list given to the adapter, so it stays correct
        // after filtering.
        EmployeeTeam employee = filteredTeams.get(position);
        if (listener != null) {
            listener.onEmployeeSelected(employee);
        }
        dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the full list, not the filtered one, under the same key as the arguments.
        outState.putSerializable("employeeTeamList", employeeTeams);
    }
    /**
     * Filters on every edit. Only afterTextChanged does work; the other two callbacks are empty.
     */
    public class SearchTextWatcher implements TextWatcher {
        public CustomEditTextView2 editText;

        public SearchTextWatcher(CustomEditTextView2 editText) {
            this.editText = editText;
        }

        @Override public void afterTextChanged(Editable e) {
            // Clearing the box shows every entry again.
            if (e.toString().length() == 0) {
                filteredTeams.clear();
                if (employeeTeams != null)
                    filteredTeams.addAll(employeeTeams);
                adapter.notifyDataSetChanged();
            } else {
                // Matching is a case-insensitive substring test on each employee's name, so "ann"
                // matches "Joanne" and "ANNA", and the order of employeeTeams is kept. When the
                // full list is null or empty, the shown rows are left as they were.
                if (employeeTeams != null && employeeTeams.size()>0) {
                    filteredTeams.clear();
                    for (int i = 0; i < employeeTeams.size(); i++) {
                        String lowerCaseData = employeeTeams.get(i).getEmployeeName().toLowerCase();
                        String lowerCaseConstraint = e.toString().toLowerCase();
                        if (lowerCaseData.contains(lowerCaseConstraint)) {
                            filteredTeams.add(employeeTeams.get(i));
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
        @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
