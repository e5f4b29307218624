/*
 * Fetches the average cost of business trips for a date range, trip type and grouping level, and
 * draws it as a bar chart with a six-step value axis. onCreateView reads the filters from the
 * arguments and the codes from the stored settings and login. It then either redraws items kept in
 * the saved state or calls fetchCostData, which builds the request string and hands it to
 * requestAverageCost. The reply is parsed into the shared items list, which renderChart turns into
 * axis labels and one inflated bar row per item. An empty or unparsable reply shows the no-data
 * text instead, and onSaveInstanceState keeps the items list so a recreated fragment can draw
 * without a new request.
 */
package app.tripcost;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.akexorcist.roundcornerprogressbar.common.BaseRoundCornerProgressBar;
import com.google.gson.Gson;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.base.BaseListFragment;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BusinessTripCostFragment extends BaseListFragment implements View.OnTouchListener {

    /**
     * Six tick labels for the value axis, filled from 0 upward by renderChart; the valueLabel row
     * below receives copies of the same texts.
     */
    public DisabledTextView axisLabel1, axisLabel2, axisLabel3, axisLabel4, axisLabel5, axisLabel6;
    public DisabledTextView valueLabel1, valueLabel2, valueLabel3, valueLabel4, valueLabel5, valueLabel6;
    public DisabledTextView totalLabel;

    public LinearLayout itemsContainer, chartsLayout, totalLayout;
    public ScrollView scrollView;

    /**
     * Filter values read from the arguments, sent as FromDate, ToDate, TripType and GroupLeveL,
     * and kept in the saved state.
     */
    public String startDate;
    public String endDate;
    public String type;
    public String group;
    public ImageView loadingImage;
    /**
     * Parsed reply rows: null until the first reply with data, rebuilt on each such reply, and
     * stored in the saved state under requestsitems.
     */
    public ArrayList<JSONItem> items;

    public MessageDialog errorDialog;

    public String companyCode, branchCode, employeeCode, password;
    public String baseUrl, sharedKey;

    public LocalStore session;


    /**
     * Shortens counts of 1000 or more to one decimal and a metric letter, where exp is the whole
     * number of thousand-powers: 2500 gives exp 1 and "2.5 k", and 1600000 gives exp 2 and "1.6
     * M". Values below 1000, including zero and negatives, come back as plain digits.
     * String.format uses the default locale, so the decimal separator follows it.
     */
    public static String formatCount(long count) {
        if(count < 1000) return "" + count;
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format("%.1f %c",
                count / Math.pow(1000, exp),
                "kMGTPE".charAt(exp-1));
    }

    /**
     * Sends the request string encrypted and handles the reply asynchronously; Retrofit on Android
     * runs both callbacks on the main thread, so they can change views directly.
     */
    public final void requestAverageCost(final String requestBody) {

        // A new random key is made on every call; the body is encrypted with it, and the key's
        // encoded form is passed to the API call along with that body.
        final String keyAes = AppUtils.generateRandomAlphanumeric();
        String IV = ParamEncoder.encode(keyAes);
        String body = AppUtils.encryptAes(requestBody, keyAes);
        // The endpoint base is read at call time from the urlSettings entry of the stored
        // settings.
        String url = (String) session.getSettingsValues().get("urlSettings");


        // Shown before the call is queued; both callbacks hide it again, unless the fragment has
        // lost its activity by then.
        loadingImage.setVisibility(View.VISIBLE);
        Call<String> call = ApiClient.createRoutes(getContext(), url).getAverageCostOfTripsAPI(IV, ParamEncoder.encode(keyAes), body, companyCode, url);


        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // The fragment may have been detached while the call was running; with no activity
                // there are no resources or views to update, so the reply is dropped.
                if (getActivity() == null) return;
                // A reply without a body (the server failed) shows the error as a failure does.
                if (response.body() == null) {
                    // The status code only travels in the exception message, which onFailure
                    // prints to the stack trace before it shows the generic error.
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                // Hidden before parsing so it goes away whether the reply ends in a chart or in
                // the no-data text.
                loadingImage.setVisibility(View.GONE);
                try {
                    // The reply must be a JSON array; any other shape throws JSONException and
                    // lands in the no-data branch below.
                    JSONArray jsonArray = new JSONArray((String) response.body());
                    if (jsonArray.length() > 0) {
                        items = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                            // Each array element is an object whose values are themselves objects;
                            // every value is mapped to a JSONItem by Gson and the keys are
                            // dropped, so an element with two keys adds two items. A value that is
                            // not an object throws JSONException.
                            Iterator<String> keys = jsonObject1.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                JSONObject jsonObject = jsonObject1.getJSONObject(key);
                                Gson gson = new Gson();
                                JSONItem item = gson.fromJson(jsonObject.toString(), JSONItem.class);
                                items.add(item);
                            }
                        }
                        // Reached whenever the array has at least one element; if those elements
                        // are empty objects, items stays empty and renderChart shows the no-data
                        // text itself.
                        renderChart();
                    } else {
                        // An empty array hides the chart, the scroll area and the total, leaving
                        // only the no-data text.
                        CustomTextView customTextView = rootView.findViewById(R.id.noDataText);
                        customTextView.setVisibility(View.VISIBLE);
                        chartsLayout.setVisibility(View.GONE);
                        scrollView.setVisibility(View.GONE);
                        totalLabel.setVisibility(View.GONE);
                        totalLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CustomTextView customTextView = rootView.findViewById(R.id.noDataText);
                    customTextView.setVisibility(View.VISIBLE);
                    chartsLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    totalLabel.setVisibility(View.GONE);
                    totalLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (getActivity() == null) return;
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                // Any exception while building or showing the dialog falls back to a long toast
                // with the same text.
                try {
                    errorDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    errorDialog.show(getChildFragmentManager(), "pop");
                } catch (Exception e) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }

            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(savedInstanceState != null){
            startDate = savedInstanceState.getString("startDate");
            endDate = savedInstanceState.getString("endDate");
            type = savedInstanceState.getString("type");
            group = savedInstanceState.getString("group");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.view_businesstrip_cost, container, false);
        axisLabel1 = (DisabledTextView) rootView.findViewById(R.id.lab1);
        axisLabel2 = (DisabledTextView) rootView.findViewById(R.id.lab2);
        axisLabel3 = (DisabledTextView) rootView.findViewById(R.id.lab3);
        axisLabel4 = (DisabledTextView) rootView.findViewById(R.id.lab4);
        axisLabel5 = (DisabledTextView) rootView.findViewById(R.id.lab5);
        axisLabel6 = (DisabledTextView) rootView.findViewById(R.id.lab6);
        totalLabel = (DisabledTextView) rootView.findViewById(R.id.total);
        valueLabel1 = (DisabledTextView) rootView.findViewById(R.id.lab11);
        valueLabel2 = (DisabledTextView) rootView.findViewById(R.id.lab22);
        valueLabel3 = (DisabledTextView) rootView.findViewById(R.id.lab33);
        valueLabel4 = (DisabledTextView) rootView.findViewById(R.id.lab44);
        valueLabel5 = (DisabledTextView) rootView.findViewById(R.id.lab55);
        valueLabel6 = (DisabledTextView) rootView.findViewById(R.id.lab66);
        itemsContainer = (LinearLayout) rootView.findViewById(R.id.itemsContainer);
        chartsLayout = (LinearLayout) rootView.findViewById(R.id.charts);
        totalLayout = (LinearLayout) rootView.findViewById(R.id.total_layout);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);

        // The fragment must be created with an arguments bundle; without one this line throws, and
        // a missing key leaves its field null.
        startDate = getArguments().getString("startDate");
        endDate = getArguments().getString("endDate");
        type = getArguments().getString("type");
        group = getArguments().getString("group");

        session = new LocalStore(getActivity());
        // Company and branch codes, base URL and shared key come from the settings, employee code
        // and password from the login; if either map is null, its fields stay null.
        HashMap<String, Object> settings = session.getSettingsValues();
        if (settings != null) {
            companyCode = (String) settings.get("companyCode");
            branchCode = (String) settings.get("branchCode");
            baseUrl = (String) settings.get("urlSettings");
            sharedKey = (String) settings.get("sharedKey");
        }
        HashMap<String, Object> login = session.getLoginValues();
        if (login != null) {
            employeeCode = (String) login.get("employeeCode");
            password = (String) login.get("employeePassword");
        }
        loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);
        // On restore with saved items nothing is fetched. They are drawn after 50 ms because
        // renderChart reads view sizes, which are 0 before the first layout pass. Without saved
        // items (no reply had come yet) the cost is fetched again.
        if(savedInstanceState != null && savedInstanceState.getSerializable("requestsitems") != null){
            items = (ArrayList<JSONItem>) savedInstanceState.getSerializable("requestsitems");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    renderChart();
                }
            }, 50);
        }else{
            fetchCostData();
        }
        onSetup();

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("startDate",startDate);
        outState.putString("endDate",endDate);
        outState.putString("group", group);
        outState.putString("type",type);
        // items is still null if no reply with data has come; onCreateView then finds no saved
        // list and fetches again.
        outState.putSerializable("requestsitems",items);
    }

    /**
     * The request string starts with the language value and joins the fields as key=value pairs,
     * the employee code and password form-encoded.
     */
    public final void fetchCostData() {
        final String AVERAGE_COST_API = "/DB/Include/API-V2/GetAverageCostOfTripsAPI.php";
        final String url = baseUrl + AVERAGE_COST_API;
        String language = getResources().getString(R.string.language);

        final String requestString =  language +
                "&companyCode=" + companyCode +
                "&branchCode=" + branchCode +
                "&sharedKey=" + sharedKey +
                "&employeeCode=" + TextSanitizer.sanitize(employeeCode) +
                "&password=" + TextSanitizer.sanitize(password) +
                "&FromDate=" + startDate +
                "&ToDate=" + endDate +
                "&GroupLeveL=" + group +
                "&TripType=" + type +
                "&sourceChannel=" + AppConstants.platform +
                "&requestOptions=1" +
                "&return=2";
        // the request string holds the password and shared key, so only the url is logged
        Logger.debug("costbusiness", url);
        requestAverageCost(requestString);
    }

    public final void renderChart() {
        // Shown first because an earlier empty reply may have hidden these parts.
        chartsLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        totalLabel.setVisibility(View.VISIBLE);
        totalLayout.setVisibility(View.VISIBLE);
        // Gives the scroll view its current size, left margin half the width of the first axis
        // label, right margin a quarter of the last, and top and bottom margins equal to its own
        // top and bottom positions.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                scrollView.getWidth(),
                scrollView.getHeight()
        );
        layoutParams.setMargins(
                axisLabel1.getWidth() / 2,
                scrollView.getTop(),
                axisLabel6.getWidth() / 4,
                scrollView.getBottom()
        );
        scrollView.setLayoutParams(layoutParams);
        if (items.size() > 0) {
            double maxValue = 0;
            for (int i = 0; i < items.size(); i++) {
                // An empty value counts as 0; any other text that is not a number makes
                // parseDouble throw NumberFormatException.
                double currentValue = items.get(i).getValue().equals("") ? 0 : Double.parseDouble(items.get(i).getValue());
                if (currentValue > maxValue)
                    maxValue = currentValue;
            }
            // The axis end is the leading digit of the rounded-up maximum plus one, times ten for
            // each further digit: a maximum of 3420.5 rounds to 3421, whose leading digit is 3, so
            // the end is 4 × 1000 = 4000. With a maximum of 0 the end is 1.
            int intValue = (int) Math.ceil(maxValue);
            String intString = String.valueOf(intValue);
            int firstDigit = Integer.parseInt(intString.substring(0, 1));
            double axisBoundary = firstDigit + 1;

            for (int i = 0; i < intString.length() - 1; i++) {
                axisBoundary = axisBoundary * 10;
            }
            intValue = 0;
            // The step is a whole-number fifth of the axis end: 4000 gives 800 and labels 0, 800,
            // 1.6 k, 2.4 k, 3.2 k, 4.0 k. An end below 5 gives a step of 0, and then all six
            // labels read 0.
            int step = (int) axisBoundary / 5;
            for (int i = 0; i < 6; i++) {
                if (i == 0)
                    axisLabel1.setText(String.valueOf("" + formatCount(intValue)));
                else if (i == 1)
                    axisLabel2.setText(String.valueOf("" + formatCount(intValue)));
                else if (i == 2)
                    axisLabel3.setText(String.valueOf("" + formatCount(intValue)));
                else if (i == 3)
                    axisLabel4.setText(String.valueOf("" + formatCount(intValue)));
                else if (i == 4)
                    axisLabel5.setText(String.valueOf("" + formatCount(intValue)));
                else if (i == 5)
                    axisLabel6.setText(String.valueOf("" + formatCount(intValue)));
                intValue = intValue + step;
            }
            // The second label row repeats the first by reading back the texts just set.
            valueLabel1.setText(axisLabel1.getText().toString());
            valueLabel2.setText(axisLabel2.getText().toString());
            valueLabel3.setText(axisLabel3.getText().toString());
            valueLabel4.setText(axisLabel4.getText().toString());
            valueLabel5.setText(axisLabel5.getText().toString());
            valueLabel6.setText(axisLabel6.getText().toString());
            // Old rows are removed first, so a redraw does not stack new bars on those of an
            // earlier call.
            itemsContainer.removeAllViews();
            // Every bar is filled with the primary theme color over a fixed background color.
            int primaryColor = AppUtils.getThemeColor(getActivity(), true);
            AppUtils.getThemeColor(getActivity(), false);

            for (int i = 0; i < items.size(); i++) {
                // One customchart row is inflated per item and added in list order.
                View view = getActivity().getLayoutInflater().inflate(R.layout.customchart, null);
                BaseRoundCornerProgressBar barOne = (RoundCornerProgressBar) view.findViewById(R.id.optionOneProgressBar);
                barOne.setProgressColor(primaryColor);
                barOne.setProgressBackgroundColor(Color.parseColor("#E8EAEE"));
                TextView value = (CustomTextView) view.findViewById(R.id.value);
                TextView title = (CustomTextView) view.findViewById(R.id.title);

                // The title gets a " - " separator before the value, or is a single space when the
                // item has no text.
                if (!items.get(i).getText().equals(""))
                    title.setText(items.get(i).getText() + " - ");
                else
                    title.setText(" ");

                // an empty value counts as 0, as in the maximum above
                String itemValue = items.get(i).getValue().equals("") ? "0" : items.get(i).getValue();
                // The shown value is truncated toward zero, so 3421.9 shows 3421.
                value.setText(String.valueOf((int) Double.parseDouble(itemValue)));
                // The bar shows the truncated value as a percentage of the axis end, itself
                // truncated: 3421 of 4000 is 85.525, giving progress 85. Because the end is always
                // above the rounded-up maximum, no item reaches 100.
                double percentage = (((int) Float.parseFloat(itemValue) / axisBoundary) * 100);
                barOne.setProgress((int) percentage);
                itemsContainer.addView(view);
            }
        } else {
            // Reached when a restored or freshly parsed list is empty.
            CustomTextView customTextView = rootView.findViewById(R.id.noDataText);
            customTextView.setVisibility(View.VISIBLE);
            chartsLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            totalLabel.setVisibility(View.GONE);
            totalLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stops the parent from intercepting the rest of this touch gesture; returning false
        // leaves the event to the touched view's own handling.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
