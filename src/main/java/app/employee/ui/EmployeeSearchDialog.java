/*
 * Shows a searchable list of employees in a dialog and passes the tapped one to the target
 * fragment through OnEmployeeSelectedListener. The full list comes from the "requestItems"
 * argument or from updateList. filteredItems is the one list instance handed to
 * EmployeeTeamAdapter2, so every filter step clears and refills it in place and then notifies the
 * adapter. Typing in searchView drives SearchTextWatcher, which keeps the entries whose name
 * contains the text, ignoring case. The loading image follows the "loadMore" argument or
 * updateList's flag.
 */
package app.employee.ui;

import android.content.res.Configuration;
import android.os.Bundle;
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

import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.custom.CustomEditTextView2;

import java.util.ArrayList;

import app.adapter.EmployeeTeamAdapter2;

/**
 * Dialog that lists employees, filters them by the typed name and
 * reports the picked one to its target fragment, which must
 * implement the {@link OnEmployeeSelectedListener} interface.
 */
public class EmployeeSearchDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    // The listener notified when an employee is picked
    public OnEmployeeSelectedListener selectionListener;
    /**
     * allItems holds every employee and filteredItems the subset shown; both are raw ArrayLists
     * whose elements are cast to EmployeeTeam when read.
     */
    public ArrayList allItems, filteredItems;
    public CustomEditTextView2 searchView;
    public ImageView loadingImage;
    public EmployeeTeamAdapter2 employeeAdapter;
    public View rootView;

    /**
     * Replaces the full list and reapplies the current search text, trimmed and lower-cased; for
     * example, "ali" keeps "Alice" and "Khalid". A null or empty newItems still replaces allItems
     * but leaves filteredItems and the adapter as they were, so the old rows stay shown. Call only
     * after onCreateView, since this uses searchView, filteredItems and the adapter.
     */
    public void updateList(ArrayList newItems , boolean loadMore){
        // update selected item

        allItems = newItems;
        if(allItems != null && allItems.size() > 0) {
            if (!searchView.getText().toString().trim().toLowerCase().equals("")) {
                filteredItems.clear();
                for (int i = 0; i < allItems.size(); i++) {
                    if (((EmployeeTeam) allItems.get(i)).getEmployeeName().toLowerCase().contains(searchView.getText().toString().trim().toLowerCase())) {
                        filteredItems.add((EmployeeTeam) allItems.get(i));
                    }
                }
            } else {
                filteredItems.clear();
                filteredItems.addAll(allItems);
            }
            employeeAdapter.notifyDataSetChanged();
        }

        if(loadMore){
            loadingImage.setVisibility(View.VISIBLE);
        }else{
            loadingImage.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so a restored allItems feeds later filtering, while
        // filteredItems keeps what onCreateView copied from the arguments.
        if(savedInstanceState != null){
            allItems = (ArrayList) savedInstanceState.getSerializable("requestItems");
        }

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(requireDialog().getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Width is 70% of the screen in landscape and 90% in portrait; for example, a 1080 px wide
        // portrait screen gives 972 px.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.7);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            width = (int)(getResources().getDisplayMetrics().widthPixels*0.9);
        }
        requireDialog().getWindow().setLayout(width, lp.height);
        requireDialog().setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.search_popup, container, false);
        loadingImage = (ImageView)rootView.findViewById(R.id.loadingImageView);
        loadingImage.setVisibility(View.VISIBLE);

        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            // The target fragment must implement the listener; a wrong type is rethrown as
            // ClassCastException here, before any other view is wired.
            selectionListener = (OnEmployeeSelectedListener) getTargetFragment();
        } catch (ClassCastException e) {
            // The calling fragment must implement OnEmployeeSelectedListener
            throw new ClassCastException("Calling Fragment must implement OnSerachListener");
        }

        ImageView close = (ImageView) rootView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Created once and never reassigned, because the adapter keeps this same list; clear,
        // addAll and notifyDataSetChanged are how each update reaches the screen.
        filteredItems =  new ArrayList<EmployeeTeam>();
        allItems = (ArrayList) getArguments().getSerializable("requestItems");
        if(getArguments().getBoolean("loadMore")){
            loadingImage.setVisibility(View.VISIBLE);
        }else{
            loadingImage.setVisibility(View.GONE);
        }

        ListView empsList = (ListView) rootView.findViewById(R.id.listusers);
        searchView = (CustomEditTextView2) rootView.findViewById(R.id.username);
        searchView.addTextChangedListener(new SearchTextWatcher(searchView));
        filteredItems.clear();
        if(allItems != null && allItems.size() > 0)
            filteredItems.addAll(allItems);


        employeeAdapter = new EmployeeTeamAdapter2(filteredItems, R.layout.leave_action_list_item, getActivity());
        empsList.setAdapter(employeeAdapter);

        empsList.setOnItemClickListener(this);


        return rootView;
    }

    /**
     * position indexes filteredItems, which matches the adapter's rows because both share one
     * list.
     */
    @Override
    public void onItemClick(AdapterView< ? > parent, View view, int position,
                            long id) {
        // Pass the picked employee back to the listener
        EmployeeTeam emp = (EmployeeTeam) filteredItems.get(position);

        selectionListener.onEmployeeSelected(emp);
        // Dismiss ourselves
        dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the full list is saved, not the filtered subset.
        outState.putSerializable("requestItems", allItems);
    }

    /**
     * This interface must be implemented by anything using this class in order
     * to receive the selected employee.
     */
    public interface OnEmployeeSelectedListener {
        /**
         * Called on the listener when the user picks an employee.
         *
         * @param pickedEmp The employee picked by the user
         */
        void onEmployeeSelected(EmployeeTeam pickedEmp);
    }

    // Our Text changed listener
    public class SearchTextWatcher implements TextWatcher {

        // the edit text this watcher is attached to
        public CustomEditTextView2 thisEditText;

        public SearchTextWatcher(CustomEditTextView2 editText) {
            thisEditText = editText;
        }

        /**
         * Unused
         */
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        /**
         * Unused
         */
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        /**
         * Filters the list by the typed employee name; empty text shows every employee.
         */
        public void afterTextChanged(Editable s) {

            // Like updateList, empty text here shows every item. Text is not trimmed here.
            if (s.toString().length() == 0) {
                // Empty text restores every item; unlike the branch below, this also runs when
                // allItems is null, which leaves the list empty.
                filteredItems.clear();
                if (allItems != null)
                    filteredItems.addAll(allItems);

                employeeAdapter.notifyDataSetChanged();

            } else if (allItems != null && allItems.size() > 0) {
                // Non-empty text filters by a case-insensitive substring match on the untrimmed
                // text, so a trailing space only matches names that contain that space. With a
                // null or empty allItems nothing changes.
                filteredItems.clear();

                for (int i = 0; i < allItems.size(); i++) {

                    if (((EmployeeTeam) allItems.get(i)).getEmployeeName().toLowerCase().contains(s.toString().toLowerCase())) {
                        filteredItems.add((EmployeeTeam) allItems.get(i));
                    }
                }

                employeeAdapter.notifyDataSetChanged();
            }
        }
    }
}
