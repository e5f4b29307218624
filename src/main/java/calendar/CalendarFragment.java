/*
 * Shows the current month's calendar entries as a list of rows grouped under week headers. On
 * creation it reads company and login values from LocalStore. It then either renders a map
 * restored from saved state or asks the server for the month through requestCurrentMonth and
 * requestCalendarData. A successful reply is parsed into itemsByDate, which populateCalendar walks
 * day by day to add header and entry rows to itemsContainer. The map is written to the saved state
 * so a recreated fragment can redraw it without a new request.
 */
package calendar;

import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.CalendarItem;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.base.BaseListFragment;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.LocalStore;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CalendarFragment extends BaseListFragment implements View.OnTouchListener{

    public LinearLayout itemsContainer;
    /**
     * Keyed by the date string from DateFormatter.toServerDate(AppUtils.formatDate(...)), each
     * value an ArrayList<CalendarItem>, so lookups in populateCalendar only hit when the parsed
     * keys use that same format. It is null until a reply is parsed or saved state is restored.
     */
    public HashMap itemsByDate;
    public LocalStore prefs;
    /**
     * Set in onCreateView from the settings and login maps; each stays null if its map is null or
     * lacks the key, and all are later concatenated into the request query.
     */
    public String password, employeeCode, companyCode, branchCode, sharedKey, apiUrl;
    public View itemView;
    /**
     * Both end up bound to the same loadingImageView in onCreateView.
     */
    public ImageView loadingProgress, loadingImage;
    public MessageDialog messageDialog;

    /**
     * Walks every day of the current month from day 1 and appends rows to itemsContainer without
     * removing existing ones; an empty map only shows the no-data text.
     */
    public final void populateCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DATE, 1);
        if (itemsByDate.size() > 0) {
            ((CustomTextView) rootView.findViewById(R.id.noDataText)).setVisibility(View.GONE);
            // count and days both advance once per day: count picks the week boundaries, and days
            // ends the loop after monthDays passes, so a 31-day month runs 31 times.
            int count = 0;
            int days = 0;
            int monthDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            do {

                // A week header is considered on days 1, 8, 15, 22 and 29, that is count 0, 7, 14,
                // 21 and 28.
                if (count == 0 || count % 7 == 0) {
                    View calItem = getActivity().getLayoutInflater().inflate(com.fenrevan.android.mename.R.layout.custom_calendar3, null);
                    TextView header = (DisabledTextView) calItem.findViewById(R.id.dateheader);
                    Calendar wCal = (Calendar) cal.clone();
                    // the week header is only shown when that week has entries
                    boolean valueFound = false;
                    // Checks seven dates starting at the current day; for the last week this runs
                    // past the month end, so next-month dates can also make the header appear.
                    for (int i = 0; i < 7; i++) {
                        String date = DateFormatter.toServerDate(AppUtils.formatDate(wCal));
                        ArrayList<CalendarItem> item = (ArrayList<CalendarItem>) itemsByDate.get(date);
                        if (item != null && item.size() > 0) {
                            valueFound = true;
                            break;
                        }
                        wCal.add(Calendar.DATE, 1);
                    }
                    if (valueFound) {
                        int maxDay = new GregorianCalendar().getActualMaximum(Calendar.DAY_OF_MONTH);
                        // For a 30-day month, count 21 gives 28 < 30 and the header reads "<month>
                        // 22 - 28", while count 28 gives 35 and it reads "<month> 29 - 30".
                        if ((count + 7) < maxDay) {
                            header.setText(DateFormat.format("MMMM", cal.getTime()) + " " + (count + 1) + " - " + (count + 7));
                        } else {
                            header.setText(DateFormat.format("MMMM", cal.getTime()) + " " + (count + 1) + " - " + maxDay);
                        }
                        itemsContainer.addView(calItem);
                    }
                }

                // The first entry of a day reuses this row, so a day without entries adds nothing.
                final View calItem = getActivity().getLayoutInflater().inflate(com.fenrevan.android.mename.R.layout.custom_calendar, null);
                String date = DateFormatter.toServerDate(AppUtils.formatDate(cal));
                ArrayList<CalendarItem> item = (ArrayList<CalendarItem>) itemsByDate.get(date);
                itemView = calItem.findViewById(R.id.view);
                if (item != null) {
                    for (int i = 0; i < item.size(); i++) {
                        View calendarItem = calItem;
                        // Later entries get fresh rows, and once a second entry exists the "view"
                        // child of the day's first row is hidden.
                        if (i != 0) {
                            calendarItem = getActivity().getLayoutInflater().inflate(com.fenrevan.android.mename.R.layout.custom_calendar, null);
                            itemView.setVisibility(View.GONE);
                        }
                        LinearLayout container = calendarItem.findViewById(com.fenrevan.android.mename.R.id.container);
                        LinearLayout dayContainer = calendarItem.findViewById(com.fenrevan.android.mename.R.id.dayContainer);
                        // Only the first row shows the day name and number; INVISIBLE still keeps
                        // their space in later rows. The first row and even-indexed rows get
                        // yellow_cal, while odd ones keep the layout's background, so three
                        // entries give yellow, default, yellow.
                        if (i != 0) {
                            dayContainer.setVisibility(View.INVISIBLE);
                            if (i % 2 == 0) {
                                // getColor(int, Theme) exists from API 23 (M), and older devices
                                // use the one-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    container.setBackgroundColor(getResources().getColor(R.color.yellow_cal, null));
                                } else {
                                    container.setBackgroundColor(getResources().getColor(R.color.yellow_cal));
                                }
                            }
                        } else {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                container.setBackgroundColor(getResources().getColor(R.color.yellow_cal, null));
                            } else {
                                container.setBackgroundColor(getResources().getColor(R.color.yellow_cal));
                            }
                        }

                        TextView name = calendarItem.findViewById(com.fenrevan.android.mename.R.id.name);
                        TextView type = calendarItem.findViewById(com.fenrevan.android.mename.R.id.type);
                        TextView dayName = calendarItem.findViewById(com.fenrevan.android.mename.R.id.dayName);
                        TextView dayNumber = calendarItem.findViewById(com.fenrevan.android.mename.R.id.dayNumber);
                        name.setText(item.get(i).getEmployee().getValue());
                        type.setText(item.get(i).getTransactionType().getValue());
                        // A non-blank description is appended as "type - description"; a blank one
                        // leaves the type text alone.
                        if(!item.get(i).getTransactionDesc().getValue().trim().equals("")) {
                            type.setText(item.get(i).getTransactionType().getValue() + " - " + item.get(i).getTransactionDesc().getValue());
                        }
                        // Gives an English weekday abbreviation whatever the device locale, for
                        // example "Mon".
                        SimpleDateFormat sdf = new SimpleDateFormat("EE", Locale.ENGLISH);
                        String dayn = sdf.format(cal.getTime());
                        dayName.setText(dayn);
                        dayNumber.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
                        itemsContainer.addView(calendarItem);
                    }
                }
                days++;
                count++;
                cal.add(Calendar.DATE, 1);
            } while (days != monthDays);
        } else {
            ((CustomTextView) rootView.findViewById(R.id.noDataText)).setVisibility(View.VISIBLE);
        }
    }

    public final void requestCurrentMonth() {
        // first and last day of the current month
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DATE, 1);
        String fromDate = DateFormatter.toServerDate(AppUtils.formatDate(cal));
        // Moves to the last day of the month, for example the 28th in a non-leap February, so the
        // query covers the whole month.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        String toDate = DateFormatter.toServerDate(AppUtils.formatDate(cal));

        // send http request with dates of current month
        String query = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + TextSanitizer.sanitize(employeeCode) + "&password=" + TextSanitizer.sanitize(password) + "&FromDate=" + fromDate + "&ToDate=" + toDate + "&sourceChannel=" + AppConstants.platform + "&requestOptions=1&return=2";
        requestCalendarData(query);
    }

    /**
     * Encrypts the query with AES under a fresh random alphanumeric value. It sends that value,
     * encoded by ParamEncoder and passed twice, along with the encrypted query, companyCode and
     * the base URL. The spinner is shown before enqueueing and is hidden in either callback.
     */
    public final void requestCalendarData(String query) {
        String sData = AppUtils.generateRandomAlphanumeric();
        query = AppUtils.encryptAes(query, sData);
        // The base URL is read from the settings map at call time, not from apiUrl.
        String url = (String) prefs.getSettingsValues().get("urlSettings");
        loadingProgress.setVisibility(View.VISIBLE);
        Call<String> call = ApiClient.createRoutes(this.getContext(), url).getCalenderTransAPI( ParamEncoder.encode(sData), ParamEncoder.encode(sData), query, companyCode, url);
        call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // The fragment may be detached by the time the reply arrives, and
                        // getResources and view access would then fail, so the reply is dropped.
                        if (getActivity() == null) return;
                        // A reply without a body (the server failed) shows the error as a failure does.
                        if (response.body() == null) {
                            onFailure(call, new IOException("HTTP " + response.code()));
                            return;
                        }
                        loadingProgress.setVisibility(View.GONE);
                        try {
                            // A body that is not valid JSON lands in the catch and shows the
                            // no-data text instead of the list.
                            JSONObject responseJson = new JSONObject(response.body());
                            itemsByDate = AppUtils.parseCalendarItems(responseJson);
                            refreshCalendar();
                            // Passes day 1 of the month and the next four dates a week apart to
                            // AppUtils.printWeekRange; no result is used.
                            Calendar cal = Calendar.getInstance();
                            cal.set(Calendar.DATE, 1);
                            AppUtils.printWeekRange(cal);
                            cal.add(Calendar.WEEK_OF_YEAR, 1);
                            AppUtils.printWeekRange(cal);
                            cal.add(Calendar.WEEK_OF_YEAR, 1);
                            AppUtils.printWeekRange(cal);
                            cal.add(Calendar.WEEK_OF_YEAR, 1);
                            AppUtils.printWeekRange(cal);
                            cal.add(Calendar.WEEK_OF_YEAR, 1);
                            AppUtils.printWeekRange(cal);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ((CustomTextView) rootView.findViewById(R.id.noDataText)).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        if (getActivity() == null) return;
                        loadingProgress.setVisibility(View.GONE);
                        t.printStackTrace();
                        // If the dialog cannot be shown, the same message falls back to a long
                        // Toast.
                        try {
                            messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                            messageDialog.showDialog(getChildFragmentManager(), "pop");
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Binds views and loads settings and credentials. It puts today's day number and month name in
     * the header, then restores or requests data. onSetup runs last, after any request has been
     * enqueued.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.view_calendar, container, false);
        loadingProgress = rootView.findViewById(R.id.loadingImageView);
        prefs = new LocalStore(getActivity());
        HashMap<String, String> settings = prefs.getSettingsValues();
        if (settings != null) {
            companyCode = settings.get("companyCode");
            branchCode = settings.get("branchCode");
            apiUrl = settings.get("urlSettings");
            sharedKey = settings.get("sharedKey");
        }
        HashMap<String, String> userValues = prefs.getLoginValues();
        if (userValues != null) {
            employeeCode = userValues.get("employeeCode");
            password = userValues.get("employeePassword");
        }
        itemsContainer = rootView.findViewById(R.id.itemsContainer);
        loadingImage = rootView.findViewById(R.id.loadingImageView);

        TextView day = (DisabledTextView) rootView.findViewById(R.id.day);
        TextView month = (DisabledTextView) rootView.findViewById(R.id.month);
        Calendar cal = Calendar.getInstance();
        day.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
        month.setText(String.valueOf(DateFormat.format("MMMM", cal.getTime())));
        // Saved state holding a map renders at once with no network call. A request is made only
        // on first creation or when no map was restored.
        if (savedInstanceState != null && savedInstanceState.containsKey("requestsitems")) {
            itemsByDate = (HashMap) savedInstanceState.getSerializable("requestsitems");
            populateCalendar();
        }

        if (savedInstanceState == null || itemsByDate == null) {
            requestCurrentMonth();
        }
        onSetup();
        return rootView;
    }

    /**
     * Stores the map under the "requestsitems" key that onCreateView reads; this is skipped while
     * no data has arrived, so a recreation then requests again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (itemsByDate != null) {
            outState.putSerializable("requestsitems", itemsByDate);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void refreshCalendar() {
        populateCalendar();
    }

    /**
     * Keeps the parent from intercepting this gesture so the touched view keeps receiving it;
     * returning false leaves the event unconsumed for the view's own handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
