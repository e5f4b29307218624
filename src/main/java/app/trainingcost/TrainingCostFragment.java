/*
 * Fetches training-cost figures from a remote API for a date range, group and training type, and
 * draws them as horizontal bars against a six-tick scale. onCreateView binds the views, reads the
 * arguments plus the stored settings and login values, then either renders saved chartItems or
 * builds a query and calls requestCosts. The response callback flattens the JSON into chartItems
 * and calls renderCharts, which derives the scale from the largest value and sizes each bar
 * against it. The fields are shared state between these steps. renderCharts needs the views bound
 * and chartItems non-null, so it runs only after a response or a restore.
 */
package app.trainingcost;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.base.BaseListFragment;

import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.ParamEncoder;

import app.network2.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * As an OnTouchListener it stops a parent from taking over a touch gesture.
 */
public class TrainingCostFragment extends BaseListFragment implements View.OnTouchListener {

    /**
     * label1 to label6 hold the six scale ticks, from 0 up to the scale top, written by
     * renderCharts.
     */
    public DisabledTextView label1;
    public DisabledTextView label2;
    public DisabledTextView label3;
    public DisabledTextView label4;
    public DisabledTextView label5;
    public DisabledTextView label6;
    /**
     * The valueLabel fields copy the tick texts of label1 to label6 one to one.
     */
    public DisabledTextView valueLabel1;
    public DisabledTextView valueLabel2;
    public DisabledTextView valueLabel3;
    public DisabledTextView valueLabel4;
    public DisabledTextView valueLabel5;
    public DisabledTextView valueLabel6;

    public ImageView loadingImageView;

    public DisabledTextView totalLabel;

    /**
     * Stays null until a response arrives or a restore happens. Holds JSONItem objects in a raw
     * list, so each read casts.
     */
    public ArrayList chartItems;

    public String trainingType;
    public String endDate;
    public String startDate;
    public String group;

    public LocalStore session;

    public String companyCode;
    public String branchCode;
    /**
     * Filled in onCreateView, but requestCosts reads the URL from the settings map again.
     */
    public String urlSettings;
    public String sharedKey;
    public String employeeCode;
    public String employeePassword;

    public LinearLayout itemsContainer;

    public LinearLayout chartsLayout;

    public LinearLayout totalLayout;

    public MessageDialog messageDialog;

    public ScrollView scrollView;

    public ImageView loadingIndicator;

    /**
     * Encrypts the query with a fresh random alphanumeric key on each call, then sends the encoded
     * key twice with the ciphertext, company code and URL. Retrofit runs enqueue asynchronously
     * and, on Android, delivers the callbacks on the main thread, so they may touch views
     * directly.
     */
    public final void requestCosts(String params) {
        String pads = AppUtils.generateRandomAlphanumeric();
        params = AppUtils.encryptAes(params, pads);

        HashMap<String, Object> settings = session.getSettingsValues();
        String url = (String) settings.get("urlSettings");
        // Shown before enqueue and hidden at the start of both callbacks, so it clears on success,
        // parse failure and network failure.
        loadingIndicator.setVisibility(View.VISIBLE);
        Call<String> call = ApiClient.createRoutes(getContext(), url).getAverageCostOfTrainingAPI(ParamEncoder.encode(pads), ParamEncoder.encode(pads), params, companyCode, url);
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingIndicator.setVisibility(View.GONE);
                try {
                    // The body must be an array of objects whose values are themselves objects.
                    // For example, [{"a":{…},"b":{…}},{"c":{…}}] yields three items in iteration
                    // order. A JSONException sends control to the no-data branch below.
                    JSONArray result = new JSONArray(response.body());
                    // An empty array leaves chartItems as it was and shows the no-data text
                    // instead of the chart.
                    if (result.length() > 0) {

                        chartItems = new ArrayList();
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject record = result.getJSONObject(i);

                            Iterator<String> keys = record.keys();

                            while (keys.hasNext()) {

                                String key = keys.next();
                                JSONObject item = record.getJSONObject(key);

                                Gson gson = new Gson();
                                // Each inner object is turned back into a string and mapped onto
                                // JSONItem by Gson.
                                JSONItem value = gson.fromJson(item.toString(), JSONItem.class);

                                chartItems.add(value);

                            }

                        }

                        // Rendering starts only once every record has been flattened.
                        renderCharts();


                    } else {
                        ((CustomTextView) rootView.findViewById(R.id.noDataText)).setVisibility(View.VISIBLE);
                        chartsLayout.setVisibility(View.GONE);
                        scrollView.setVisibility(View.GONE);
                        totalLabel.setVisibility(View.GONE);
                        totalLayout.setVisibility(View.GONE);

                    }


                } catch (JSONException e) {
                    // Parse failures get the same no-data layout as an empty result.
                    e.printStackTrace();

                    ((CustomTextView) rootView.findViewById(R.id.noDataText)).setVisibility(View.VISIBLE);
                    chartsLayout.setVisibility(View.GONE);
                    scrollView.setVisibility(View.GONE);
                    totalLabel.setVisibility(View.GONE);
                    totalLayout.setVisibility(View.GONE);


                }

            }


            @Override
            public void onFailure(Call<String> typeCall, Throwable e) {
                loadingIndicator.setVisibility(View.GONE);
                e.printStackTrace();

                try {

                    // If building or showing the dialog throws, the catch below falls back to a
                    // long Toast with the same message.
                    messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    messageDialog.showDialog(getChildFragmentManager(), "pop");

                } catch (Exception ex) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }

            }

        });


    }

    /**
     * Shows the chart views, derives the scale from chartItems and rebuilds one bar row per item
     * in itemsContainer.
     */
    public final void renderCharts() {

        chartsLayout.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        totalLabel.setVisibility(View.VISIBLE);
        totalLayout.setVisibility(View.VISIBLE);

        // Uses the scroll view's current measured size and position. These are 0 until layout has
        // run.
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(scrollView.getWidth(), scrollView.getHeight());
        // The left and right margins come from half the first tick label's width and a quarter of
        // the last one's.
        scrollParams.setMargins(label1.getWidth() / 2, scrollView.getTop(), label6.getWidth() / 4, scrollView.getBottom());
        scrollView.setLayoutParams(scrollParams);


        if (chartItems.size() > 0) {

            double largest = 0;

            for (int j = 0; j < chartItems.size(); j++) {

                // An empty value string counts as 0 when finding the largest value.
                double value = 0;

                if (!((JSONItem) chartItems.get(j)).getValue().equals("")) {

                    value = Double.parseDouble(((JSONItem) chartItems.get(j)).getValue());
                }

                if (value > largest) {

                    largest = value;

                }


            }

            // Example: a largest value of 347.2 rounds up to 348 and gives input "348". Below, dif
            // = (3+1)×10×10 = 400 and step = 80. With no data above 0, input is "0", dif is 1 and
            // step is 0.2.
            largest = (int) Math.ceil(largest);
            String input = String.valueOf((int) largest);

            // top of the scale: first digit plus one, padded to the same number of digits
            double dif = Integer.parseInt(input.substring(0, 1)) + 1;


            // Multiplies by 10 once per extra digit, so the scale top keeps the digit count of the
            // rounded maximum.
            for (int i = 0; i < input.length() - 1; i++) {

                dif *= 10;

            }

            // The step keeps its fraction, so a dif below 5 still gives a nonzero step.
            double step = dif / 5;

            // The ticks are increment = 0, step, 2·step … 5·step, so the last tick equals dif. For
            // dif 400 that is 0, 80, 160, 240, 320, 400.
            double increment = 0;
            // The loop index chooses which of the six label fields gets the current tick text.
            for (int i = 0; i < 6; i++) {
                if (i == 0) {
                    label1.setText(String.valueOf("" + formatCompact(increment)));


                } else if (i == 1) {

                    label2.setText(String.valueOf("" + formatCompact(increment)));

                } else if (i == 2) {

                    label3.setText(String.valueOf("" + formatCompact(increment)));
                } else if (i == 3) {

                    label4.setText(String.valueOf("" + formatCompact(increment)));
                } else if (i == 4) {

                    label5.setText(String.valueOf("" + formatCompact(increment)));
                } else if (i == 5) {

                    label6.setText(String.valueOf("" + formatCompact(increment)));
                }

                // Repeated adding of a fractional step can leave a tiny error, such as
                // 2.4000000000000004. The double formatCompact prints that as "2.4".
                increment += step;
            }

            // The second row of tick labels gets exactly the texts just written to the first.
            valueLabel1.setText(label1.getText().toString());
            valueLabel2.setText(label2.getText().toString());
            valueLabel3.setText(label3.getText().toString());
            valueLabel4.setText(label4.getText().toString());
            valueLabel5.setText(label5.getText().toString());
            valueLabel6.setText(label6.getText().toString());

            // Clears bars from an earlier render so a second call does not stack duplicate rows.
            itemsContainer.removeAllViews();


            // The theme color from the true variant fills every bar.
            int fillColor = AppUtils.getThemeColor(getActivity(), true);
            AppUtils.getThemeColor(getActivity(), false);


            for (int i = 0; i < chartItems.size(); i++) {

                // Inflated with no parent, so each row is attached only by the addView call below.
                View child = getActivity().getLayoutInflater().inflate(R.layout.customchart, null);


                BaseRoundCornerProgressBar progress1 = (RoundCornerProgressBar) child.findViewById(R.id.optionOneProgressBar);


                progress1.setProgressColor(fillColor);

                // Every bar shares the same fixed background color.
                progress1.setProgressBackgroundColor(Color.parseColor("#E8EAEE"));
                TextView value = (CustomTextView) child.findViewById(R.id.value);
                TextView title = (CustomTextView) child.findViewById(com.huawei.hms.site.R.id.title);


                // A non-empty text gets " - " appended. An empty one becomes a single space, so
                // the title view keeps its line.
                if (!((JSONItem) chartItems.get(i)).getText().equals("")) {
                    title.setText(((JSONItem) chartItems.get(i)).getText() + " - ");
                } else {

                    title.setText(" ");
                }

                String rawValue = ((JSONItem) chartItems.get(i)).getValue();

                // Shows the value truncated to an int, so "347.9" displays as 347 and an empty
                // string as 0.
                value.setText((rawValue.equals("") ? 0 : (int) Double.parseDouble(rawValue)) + "");

                // Bar percentage of the scale top. With value "348" and dif 400 this is
                // 348/400×100 = 87. Because dif is always above the largest value, progress stays
                // below 100.
                int progressVal2 = (int) ((rawValue.equals("") ? 0 : (int) Float.parseFloat(rawValue)) / dif * 100);

                progress1.setProgress(progressVal2);
                itemsContainer.addView(child);

            }

        } else {

            ((CustomTextView) rootView.findViewById(R.id.noDataText)).setVisibility(View.VISIBLE);
            chartsLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.GONE);
            totalLabel.setVisibility(View.GONE);
            totalLayout.setVisibility(View.GONE);


        }


    }

    /**
     * Numbers below 1000 print as they are. Larger ones are divided by the highest power of 1000
     * not above them and given the matching letter from "kMGTPE". For example, 1500 gives exp 1
     * and "1.5 k", and 2000000 gives "2.0 M". The format follows the default locale.
     */
    public static String formatCompact(long number) {
        if (number < 1000) {

            return "" + number;
        }
        // Computed as the floor of log base 1000. It picks both the divisor and the letter index
        // exp−1.
        int exp = (int) (Math.log(number) / Math.log(1000));
        return String.format("%.1f %c", number / Math.pow(1000, exp), "kMGTPE".charAt(exp - 1));
    }

    /**
     * Whole doubles go to the long version, so 80.0 prints "80". Other values print with one
     * decimal, so 0.8 gives "0.8".
     */
    private static String formatCompact(double number) {
        if (number == Math.rint(number)) {
            return formatCompact((long) number);
        }
        return String.format("%.1f", number);
    }

    /**
     * The query begins with the language string resource and carries the filters, the stored
     * company and login values, the platform constant and two fixed option parameters.
     */
    public final void requestCostsWithParams() {
        String params = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&FromDate=" + startDate + "&ToDate=" + endDate + "&GroupLeveL=" + group + "&TrainingType=" + trainingType + "&sourceChannel=" + AppConstants.platform + "&requestOptions=1&return=2";

        requestCosts(params);

    }


    /**
     * Runs after onCreateView, so these restored values replace the ones read from the arguments.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {

            startDate = savedInstanceState.getString("startDate");
            endDate = savedInstanceState.getString("endDate");
            trainingType = savedInstanceState.getString("type");
            group = savedInstanceState.getString("group");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.view_training_cost, container, false);


        label1 = (DisabledTextView) rootView.findViewById(R.id.lab1);
        label2 = (DisabledTextView) rootView.findViewById(R.id.lab2);
        label3 = (DisabledTextView) rootView.findViewById(R.id.lab3);
        label4 = (DisabledTextView) rootView.findViewById(R.id.lab4);
        label5 = (DisabledTextView) rootView.findViewById(R.id.lab5);
        label6 = (DisabledTextView) rootView.findViewById(R.id.lab6);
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
        scrollView = (ScrollView) rootView.findViewById(com.huawei.hms.site.R.id.scrollView);
        loadingIndicator = (ImageView) rootView.findViewById(R.id.loadingImageView);

        // getArguments() is dereferenced without a check, so the fragment must be created with
        // arguments.
        startDate = getArguments().getString("startDate");
        endDate = getArguments().getString("endDate");
        trainingType = getArguments().getString("type");
        group = getArguments().getString("group");

        // The settings and login maps may be null. In that case the company and employee fields
        // stay null and go into the query as the text "null".
        session = new LocalStore(getActivity());
        HashMap<String, Object> settings = session.getSettingsValues();

        if (settings != null) {

            companyCode = (String) settings.get("companyCode");
            branchCode = (String) settings.get("branchCode");
            urlSettings = (String) settings.get("urlSettings");
            sharedKey = (String) settings.get("sharedKey");

        }


        HashMap<String, Object> login = session.getLoginValues();
        if (login != null) {

            employeeCode = (String) login.get("employeeCode");
            employeePassword = (String) login.get("employeePassword");
        }


        loadingImageView = (ImageView) rootView.findViewById(R.id.loadingImageView);


        // A restored state with saved items renders them without a new request. Otherwise, and on
        // a first start, the costs are fetched.
        if (savedInstanceState != null) {

            if (savedInstanceState.containsKey("requestsitems")) {
                chartItems = (ArrayList) savedInstanceState.getSerializable("requestsitems");


                // Posting defers renderCharts by 50 ms on this thread's looper, until after
                // onCreateView has returned the view. Otherwise the size reads in renderCharts
                // would run before this view is laid out.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        renderCharts();
                    }
                }, 50);
            } else {
                requestCostsWithParams();
            }
        } else {
            requestCostsWithParams();
        }

        // onSetup runs after the request has been started or the render has been scheduled.
        onSetup();

        return rootView;
    }

    /**
     * The keys saved here are the ones onCreateView and onActivityCreated read back. "type" holds
     * trainingType.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("startDate", startDate);
        outState.putString("endDate", endDate);
        outState.putString("group", group);
        outState.putString("type", trainingType);
        // The key is written only once items have loaded.
        if (chartItems != null) {
            outState.putSerializable("requestsitems", chartItems);
        }
    }

    @Override
    public void onPause() {
        super.onPause();


    }

    @Override
    public void onResume() {
        super.onResume();


    }


    /**
     * Asks the parent not to intercept the rest of this gesture, so it stays with the touched
     * view. Returning false leaves the view's own touch handling in place.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
