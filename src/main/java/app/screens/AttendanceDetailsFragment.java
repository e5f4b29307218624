/*
 * Shows one subordinate's attendance for a date range: a week-day and date header above a list of
 * shift entries. onCreateView reads settings, login values and the arguments, then fills the
 * screen in one of three ways: from saved state, from items still held by the instance, or by
 * calling loadDetails. loadDetails sends an encrypted query; from the JSON reply it fills the
 * header and gathers the numbered entries into items, and updateView then shows the list or the
 * no-data text. The list is sized to fit all its rows so the outer ScrollView does the scrolling,
 * and items are saved as JSON strings.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.DisabledTextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.AttendanceDetailsAdapter;
import app.util2.LocalStore;
import app.util2.ParamEncoder;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttendanceDetailsFragment extends app.base.BaseListFragment {


    public DisabledTextView weekDayText;
    public DisabledTextView weekDayValue;
    public DisabledTextView attendanceDateText;
    public DisabledTextView attendanceDateValue;
    /**
     * JSONObject entries for the shift list. null means not loaded yet, and an empty list means
     * the request finished with nothing to show.
     */
    public ArrayList items;
    public ListView shiftListView;
    public AttendanceDetailsAdapter adapter;
    public LinearLayout detailsLayout;
    public ScrollView scrollLayout;
    public LinearLayout listViewLayout;
    public ImageView loadingImage;
    public String fromDate, toDate;
    public TextView noDataText;
    public String subordinateCode;
    public String employeeName;
    public DisabledTextView employeeNameView;


    public String companyCode, branchCode, urlSettings, sharedKey, employeeCode, employeePassword;
    public LocalStore session;

    /**
     * Builds the query from settings, login values and the arguments, encrypts it with a one-off
     * random key, and fetches the details asynchronously.
     */
    public final void loadDetails() {
        String WFParams = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode
                + "&password=" + employeePassword + "&Subordinate=" + subordinateCode + "&FromDate=" + fromDate + "&ToDate=" + toDate + "&sourceChannel=" + app.util2.AppConstants.platform + "&requestOptions=1&return=2";


        String charset = app.util2.AppUtils.generateRandomAlphanumeric();

        String encryptParam = app.util2.AppUtils.encryptAes(WFParams, charset);
        // Read again from settings rather than from the urlSettings field; both come from the same
        // key.
        String url = (String) session.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);

        Call<String> call = app.network2.ApiClient.createRoutes(getContext(), url).getWorkflowDetailsAPI(ParamEncoder.encode(charset),
                ParamEncoder.encode(charset), encryptParam,  companyCode, url);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    // A null or malformed body, or a missing WeekDay or AttendanceDate object,
                    // throws and ends in the catch block with the no-data view.
                    JSONObject j1 = new JSONObject(response.body());

                    weekDayText.setText(j1.getJSONObject("WeekDay").optString("text"));
                    weekDayValue.setText(j1.getJSONObject("WeekDay").optString("value"));

                    attendanceDateText.setText(j1.getJSONObject("AttendanceDate").optString("text"));
                    attendanceDateValue.setText(j1.getJSONObject("AttendanceDate").optString("value"));

                    items = new ArrayList<JSONObject>();

                    // Entries sit under consecutive keys "0", "1", ... and collection stops at the
                    // first gap. Example: keys "0", "1", "3" yield two items.
                    int z = 0;
                    while (j1.has("" + z)) {

                        JSONObject jsonObjectItem = j1.getJSONObject("" + z);


                            items.add(jsonObjectItem);


                        z++;
                    }

                    updateView();
                } catch (Exception e) {
                    detailsLayout.setVisibility(View.GONE);
                    shiftListView.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                    // An empty list, not null, so onSaveInstanceState still records that the load
                    // completed with no rows.
                    items = new ArrayList<JSONObject>();
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();

                // items is left as it was, so the spinner goes away and only the no-data text
                // shows.
                noDataText.setVisibility(View.VISIBLE);
            }
        });


    }

    /**
     * Requires items to be non-null; every caller reaches it only after items has been assigned.
     */
    public final void updateView() {
        if (items.size() > 0)
            showList();
        else {
            detailsLayout.setVisibility(View.GONE);
            shiftListView.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the list's height to the first row's measured height times the row count, so every row
     * fits inside the outer scroll view. Example: 4 rows of 120 px give 480 px. Rows are assumed
     * to share one height, and the adapter must hold at least one row, which callers ensure by
     * checking items.size() > 0.
     */
    public void setListViewHeight(BaseAdapter listAdapter, ListView listView) {
        getActivity().getResources().getBoolean(R.bool.is_landscape);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        int count = listAdapter.getCount();
        View listItem = listAdapter.getView(0, null, listView);
        // measure(0, 0) passes UNSPECIFIED specs, so the row reports its natural size.
        listItem.measure(0, 0);
        int totalHeight = listItem.getMeasuredHeight() * count;
        params.height = totalHeight;
        listView.setLayoutParams(params);

    }

    public final void showList() {
        detailsLayout.setVisibility(View.VISIBLE);
        shiftListView.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);

        // A new adapter is built on each call, over the current items list.
        adapter = new AttendanceDetailsAdapter(items, R.layout.element_attendance_details_start, getActivity());

        shiftListView.setAdapter(adapter);

        // The list is already tall enough for all rows, so scroll gestures are left to the outer
        // ScrollView. Returning false for other actions lets taps still reach the rows.
        shiftListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // consume move events so the list itself does not scroll
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    return true;
                }
                return false;
            }
        });

        setListViewHeight(adapter, shiftListView);


    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("requestItems")) {
                weekDayText.setText(savedInstanceState.getString("week_day_txt"));
                weekDayValue.setText(savedInstanceState.getString("week_day"));

                attendanceDateText.setText(savedInstanceState.getString("attendance_day_txt"));
                attendanceDateValue.setText(savedInstanceState.getString("attendance_day"));

                items = restoreItems(savedInstanceState);
                if (items.size() > 0) {
                    detailsLayout.setVisibility(View.VISIBLE);
                    adapter = new AttendanceDetailsAdapter(items, R.layout.element_attendance_details_start, getActivity());
                    shiftListView.setAdapter(adapter);
                    setListViewHeight(adapter, shiftListView);
                } else {
                    detailsLayout.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_time_attendance_details, container, false);

        session = new LocalStore(getActivity());
        HashMap<String, String> map = session.getSettingsValues();

        if (map != null) {
            companyCode = map.get("companyCode");
            branchCode = map.get("branchCode");
            urlSettings = map.get("urlSettings");
            sharedKey = map.get("sharedKey");
        }

        HashMap<String, String> user = session.getLoginValues();
        if (user != null) {
            employeeCode = user.get("employeeCode");
            employeePassword = user.get("employeePassword");
        }

        // Arguments are required here; a fragment created without them fails on this line.
        fromDate = getArguments().getString("FromDate");
        toDate = getArguments().getString("ToDate");
        subordinateCode = getArguments().getString("Subordinate");
        employeeName = getArguments().getString("EmployeeName");

        loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);

        employeeNameView = ((DisabledTextView) rootView.findViewById(R.id.employee_name));
        employeeNameView.setText(employeeName);


        shiftListView = (ListView) rootView.findViewById(R.id.time_attendance_shiftListView);

        weekDayText = (DisabledTextView) rootView.findViewById(R.id.week_day_txt);
        weekDayValue = (DisabledTextView) rootView.findViewById(R.id.week_day);
        attendanceDateText = (DisabledTextView) rootView.findViewById(R.id.attendance_day_txt);
        attendanceDateValue = (DisabledTextView) rootView.findViewById(R.id.attendance_day);
        detailsLayout = (LinearLayout) rootView.findViewById(R.id.attendance_details_Layout);
        scrollLayout = (ScrollView) rootView.findViewById(R.id.Scroll_layout);
        listViewLayout = (LinearLayout) rootView.findViewById(R.id.list_view_layout);
        noDataText = ((TextView) rootView.findViewById(R.id.noDataText));


        if (savedInstanceState != null && savedInstanceState.containsKey("requestItems")) {
            if (savedInstanceState.containsKey("requestItems")) {
                weekDayText.setText(savedInstanceState.getString("week_day_txt"));
                weekDayValue.setText(savedInstanceState.getString("week_day"));

                attendanceDateText.setText(savedInstanceState.getString("attendance_day_txt"));
                attendanceDateValue.setText(savedInstanceState.getString("attendance_day"));

                items = restoreItems(savedInstanceState);
                if (items.size() > 0) {
                    detailsLayout.setVisibility(View.VISIBLE);
                    adapter = new AttendanceDetailsAdapter(items, R.layout.element_attendance_details_start, getActivity());
                    shiftListView.setAdapter(adapter);
                } else {
                    detailsLayout.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Fields survive when only the view is recreated (for example coming back from the
            // back stack), so existing items are reused instead of fetched again.
            if (items != null) {
                if (items.size() > 0) {
                    detailsLayout.setVisibility(View.VISIBLE);

                    adapter = new AttendanceDetailsAdapter(items, R.layout.element_attendance_details_start, getActivity());
                    shiftListView.setAdapter(adapter);
                    setListViewHeight(adapter, shiftListView);
                } else {
                    detailsLayout.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }
            } else {
                loadDetails();
            }
        }


        // Whenever the first row is visible, the outer view is scrolled to half the header's
        // height. post delays this until after layout, so the height it reads is current.
        shiftListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


                if (firstVisibleItem == 0) {

                    // scroll the outer view to half the height of the details layout
                    scrollLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollLayout.scrollTo(0, detailsLayout.getHeight() / 2);
                        }
                    });

                }
            }
        });

        return rootView;
    }

    /**
     * Turns the saved strings back into JSONObject entries. A string that fails to parse is
     * skipped, so the result may be shorter than what was saved, and it is empty when nothing was
     * saved.
     */
    private ArrayList<JSONObject> restoreItems(Bundle state) {
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
        ArrayList<String> saved = state.getStringArrayList("requestItems");
        if (saved != null) {
            for (String s : saved) {
                try {
                    list.add(new JSONObject(s));
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);


        if (items != null) {
            ArrayList<String> savedItems = new ArrayList<String>();
            for (Object item : items)
                savedItems.add(item.toString());
            savedInstanceState.putStringArrayList("requestItems", savedItems);
        }
        savedInstanceState.putString("week_day_txt", weekDayText.getText().toString());
        savedInstanceState.putString("week_day", weekDayValue.getText().toString());

        savedInstanceState.putString("attendance_day_txt", attendanceDateText.getText().toString());
        savedInstanceState.putString("attendance_day", attendanceDateValue.getText().toString());
    }

}
