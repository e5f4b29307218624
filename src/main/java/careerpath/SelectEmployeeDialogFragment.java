/*
 * Lets the user pick one employee from a list passed in the fragment arguments, narrow it by
 * typing, and submit the pick to the host activity. onCreateView builds the views and the
 * EmployeeTeamAdapter and wires every listener. onActivityCreated runs after it, restores saved
 * text, list and selection onto those views, and sizes the dialog window. Tapping the employee
 * container opens or closes the list and enables search, typing filters the adapter, and tapping a
 * row stores selectedEmployeeTeam. Submit checks that selection and connectivity before calling
 * showStatisticsFragment and dismissing.
 */
package careerpath;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomEditTextView2;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import java.util.ArrayList;

import app.adapter.EmployeeTeamAdapter;

import app.util2.AppUtils;
import app.util2.ErrorMessages;

/**
 * Implements OnTouchListener so the ListView, nested in a scrolling layout, can keep its own
 * scroll gestures.
 */
public class SelectEmployeeDialogFragment extends DialogFragment implements View.OnTouchListener {

    public CustomEditTextView2 searchEditText;
    public ListView employeeListView;
    public EmployeeTeamAdapter employeeAdapter;
    /**
     * Raw list of EmployeeTeam items, taken from the arguments or from saved state, and used as
     * the adapter's data.
     */
    public ArrayList employeeTeamList;
    public View rootView;
    public LinearLayout employeeContainer;
    /**
     * Stays null until a row is tapped, and is cleared again each time the list is toggled; submit
     * only proceeds when it is non-null.
     */
    public EmployeeTeam selectedEmployeeTeam;
    /**
     * Set to false when a submit attempt starts and back to true on the error and offline paths.
     */
    public boolean canSubmit = true;
    public CustomButtonView submitButton;
    /**
     * Holds the last message dialog shown by submit; while it is visible, further submit taps are
     * ignored.
     */
    public MessageDialog progressDialog;

    /**
     * Updating ListView height dynamically depends on number of elements in Listview
     */
    public void updateListHeight() {

        // Sizes the list from the first row's height, assuming every row is as tall, and caps it
        // at five rows. For example, with 48px rows, 3 items give 144px and 8 items give 240px.
        // Any exception is swallowed, leaving the height unchanged.
        try {

            int count = employeeAdapter.getCount();

            View listItem = null;

            if (employeeAdapter.getCount() > 0) {
                listItem = employeeAdapter.getView(0, null, employeeListView);
                // Measuring with 0,0 (unspecified specs) gives the row its natural size.
                listItem.measure(0, 0);
            }


            ViewGroup.LayoutParams params = employeeListView.getLayoutParams();

            switch (count) {
                // The empty case sets the height without reading listItem, which stays null when
                // the adapter has no items.
                case 0:
                    params.height = 0;
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    params.height = count * listItem.getMeasuredHeight();
                    break;
                default:
                    params.height = 5 * listItem.getMeasuredHeight();
                    break;

            }
            employeeListView.setLayoutParams(params);
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Setting the text fires EmployeeSearchWatcher on the adapter from onCreateView; a new
        // adapter over the saved list then replaces it.
        if (savedInstanceState != null) {
            searchEditText.setText(savedInstanceState.getString("searchEmployee"));
            if (savedInstanceState.containsKey("employeeTeamList")) {
                employeeTeamList = (ArrayList) savedInstanceState.getSerializable("employeeTeamList");
                employeeAdapter = new EmployeeTeamAdapter(employeeTeamList, getActivity(), this);
                employeeListView.setAdapter(employeeAdapter);
                updateListHeight();
            }

            if (savedInstanceState.containsKey("employeeTeam")) {
                selectedEmployeeTeam = (EmployeeTeam) savedInstanceState.getSerializable("employeeTeam");
            }
        }

        // The current window attributes are copied only to carry a WRAP_CONTENT height into
        // setLayout.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(requireDialog().getWindow().getAttributes());

        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Portrait uses full width, and other orientations use 80% of the screen width; for
        // example, 2000px wide gives 1600px.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            width = WindowManager.LayoutParams.MATCH_PARENT;

        } else {

            width = (int) (getResources().getDisplayMetrics().widthPixels * 0.80);
        }

        requireDialog().getWindow().setLayout(width, params.height);

        this.requireDialog().setCancelable(true);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.popup_select_employee, container, false);

        searchEditText = rootView.findViewById(R.id.searchEmployee);
        // Search stays disabled until the employee container opens the list.
        searchEditText.setEnabled(false);
        searchEditText.addTextChangedListener(new EmployeeSearchWatcher(searchEditText, (LinearLayout) searchEditText.getParent()));

        employeeListView = rootView.findViewById(R.id.employeeListView);
        employeeListView.setOnTouchListener(this);

        View scroll = (View) rootView.findViewById(R.id.scroll);
        View parent = (View) rootView.findViewById(com.microsoft.identity.msal.R.id.parent);

        // Tapping the scroll area hides the keyboard, collapses the list and disables search
        // again.
        scroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputMethodManager2 =
                        (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager2.isActive()) {
                    inputMethodManager2.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                }
                employeeListView.setVisibility(View.GONE);
                searchEditText.setEnabled(false);
            }
        });

        // Same as the scroll handler, except that the search field's enabled state is left as it
        // is.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputMethodManager2 =
                        (InputMethodManager) searchEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager2.isActive()) {
                    inputMethodManager2.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                }
                employeeListView.setVisibility(View.GONE);
            }
        });

        employeeContainer = rootView.findViewById(R.id.employeeLinearLayout);
        employeeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing toggles before the adapter exists, but the keyboard is still hidden.
                if (employeeAdapter != null) {

                    if (employeeListView.getVisibility() == View.GONE) {
                        employeeListView.setVisibility(View.VISIBLE);
                        searchEditText.setEnabled(true);
                    } else {
                        employeeListView.setVisibility(View.GONE);
                        searchEditText.setEnabled(false);
                    }

                    // Clearing the text and selection on every toggle discards an earlier pick.
                    // The watcher ignores blank text, so the empty filter is applied here to bring
                    // back the full list.
                    searchEditText.setText("");
                    selectedEmployeeTeam = null;
                    employeeAdapter.getFilter().filter(searchEditText.getText().toString());
                    updateListHeight();
                }
                AppUtils.hideKeyboard(getActivity());
            }
        });

        // Removing the title must happen before the dialog's content is set, which DialogFragment
        // does after onCreateView returns.
        this.requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Without this argument, the adapter is built from whatever employeeTeamList already
        // holds.
        if (getArguments() != null && getArguments().containsKey("employeeTeamList")) {
            //List of current employees
            employeeTeamList = (ArrayList) getArguments().getSerializable("employeeTeamList");
        }

        employeeAdapter = new EmployeeTeamAdapter(employeeTeamList, getActivity(), this);
        employeeListView.setAdapter(employeeAdapter);
        employeeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes the adapter's current filtered items. Setting the name
                // fires the watcher, which filters by that name and re-enables submit.
                selectedEmployeeTeam = (EmployeeTeam) employeeAdapter.getItem(position);
                searchEditText.setText(selectedEmployeeTeam.getEmployeeName());

                employeeListView.setVisibility(View.GONE);
                searchEditText.setEnabled(false);
            }
        });

        updateListHeight();

        // Only listener setup is guarded here; a failure is printed, and the view is still
        // returned.
        try {
            //Close dialog fragment
            ImageView close = rootView.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            submitButton = rootView.findViewById(R.id.submitButton);

            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Boolean timerOut = false;
                    // A visible message dialog means an earlier error is still shown, so this tap
                    // does nothing.
                    if (progressDialog != null && progressDialog.isVisible()) {
                        timerOut = true;
                    }

                    if (!timerOut) {

                        canSubmit = false;

                        boolean error = false;

                        // A missing selection marks the search field's container with AppUtils'
                        // border; otherwise the normal border is restored.
                        if (selectedEmployeeTeam == null) {

                            error = true;

                            if (error) {
                                ((ViewGroup) searchEditText.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                            }

                        } else {
                            ((ViewGroup) searchEditText.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                        }

                        if (error) {

                            // Submit stays disabled until the watcher sees non-blank text and
                            // enables it again.
                            submitButton.setEnabled(false);

                            // Shows the required-fields message as type 2 in the child fragment
                            // manager under the tag "pop".
                            progressDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
                            progressDialog.show(getChildFragmentManager(), "pop");

                            canSubmit = true;

                        } else {

                            // When showNoInternetDialog returns true, submit is disabled.
                            // Otherwise the host, cast to BaseActivityHome, gets 5 and the
                            // selection, and this dialog closes.
                            if (AppUtils.showNoInternetDialog(getActivity())) {

                                canSubmit = true;
                                submitButton.setEnabled(false);

                            } else {
                                ((BaseActivityHome) getActivity()).showStatisticsFragment(5, selectedEmployeeTeam, null);

                                dismiss();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones onActivityCreated reads back; the list and selection are saved
        // only when non-null.
        outState.putString("searchEmployee", searchEditText.getText().toString());

        if (employeeTeamList != null)
            outState.putSerializable("employeeTeamList", employeeTeamList);

        if (selectedEmployeeTeam != null)
            outState.putSerializable("employeeTeam", selectedEmployeeTeam);
    }


    /**
     * Only afterTextChanged acts. Text that is empty or only whitespace, such as "  ", neither
     * filters nor re-enables submit.
     */
    public class EmployeeSearchWatcher implements TextWatcher {
        public CustomEditTextView2 searchView;
        public LinearLayout container;

        public EmployeeSearchWatcher(CustomEditTextView2 searchView, LinearLayout container) {
            this.searchView = searchView;
            this.container = container;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        @Override
        public void afterTextChanged(Editable s) {
            // Filters with the outer searchEditText's text, the same field this watcher is
            // attached to, then resizes the list.
            if (s.toString().trim().length() > 0) {

                if (searchView != null) {

                    employeeAdapter.getFilter().filter(searchEditText.getText().toString());
                    updateListHeight();
                }
                // Restores the normal border that a failed submit replaced, and re-enables submit.
                container.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                submitButton.setEnabled(true);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Disallow ScrollView to intercept touch events.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        // Returning false leaves the event for the ListView to handle itself once the parent is
        // told not to intercept.
        return false;
    }
}
