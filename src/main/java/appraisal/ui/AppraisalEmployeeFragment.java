/*
 * Shows one employee's appraisal results for one survey as a grid of items with an optional
 * overall result line. onCreateView reads the company settings and employee credentials from
 * LocalStore, fills the header from the logged-in user, and finds the grid. onActivityCreated then
 * either rebuilds the grid from the list that onSaveInstanceState stored under
 * "AppraisalValuelist", or calls loadStatistics. loadStatistics encrypts the request parameters
 * with a fresh random seed and sends them through ApiClient; its callback shows the final result
 * and a sorted grid, or the no-data text. The codes, credentials and views set in onCreateView
 * must be in place before loadStatistics runs, because both the request and the callback read
 * them.
 */
package appraisal.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DisabledTextView;

import app.adapter.JsonItemAdapter;
import app.base.BaseListFragment;
import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextCipher;

import app.util2.ImageLoadCallback;
import app.util2.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the grid's touch listener so that an enclosing scrolling parent does not
 * take over gestures that start inside the grid.
 */
public class AppraisalEmployeeFragment extends BaseListFragment implements View.OnTouchListener {

    // View components
    public ImageView loadingImageView;
    public ImageView userImage;

    // Data
    public String companyCode;
    /**
     * Company and branch codes, server base URL and shared key are copied from the LocalStore
     * settings map; if that map is null they stay null and are concatenated into the request as
     * the text "null".
     */
    public String branchCode;
    public String urlSettings;
    public LocalStore sessionManager;
    public String employeeCode;
    public String sharedKey;
    /**
     * surveyId and surveyDate come from the fragment arguments and are sent as the Servey and
     * AppraisalDate parameters.
     */
    public String surveyId;
    public String employeePassword;
    public String surveyDate;
    public JsonItemAdapter statisticsAdapter;
    /**
     * Null until it is restored or a response arrives; every response path then leaves it non-null
     * (possibly empty), which is the condition onSaveInstanceState checks.
     */
    public ArrayList<JSONItem> appraisalValues;

    // UI components
    public GridView menuGridView;
    public DisabledTextView nameText;
    public DisabledTextView positionText;
    public DisabledTextView idText;
    public DisabledTextView resultText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.appersial_employee, container, false);

        // Initialize session manager and load user data
        sessionManager = new LocalStore(getActivity());
        HashMap<String, String> tableSettings = sessionManager.getSettings();
        if (tableSettings != null) {
            companyCode = tableSettings.get("companyCode");
            branchCode = tableSettings.get("branchCode");
            urlSettings = tableSettings.get("urlSettings"); // URL from settings
            sharedKey = tableSettings.get("sharedKey");
        }

        // Load employee credentials
        HashMap<String, String> employee = sessionManager.getEmployee();
        if (employee != null) {
            employeeCode = employee.get("employeeCode");
            employeePassword = employee.get("employeePassword");
        }

        // Retrieve theme color
        int themeColor = AppUtils.getThemeColor(getActivity(), true);

        // Initialize view components
        nameText = rootView.findViewById(R.id.nametext);
        positionText = rootView.findViewById(R.id.positiontext);
        idText = rootView.findViewById(R.id.idtext);
        // Only the ID line takes the theme color; the name and position keep their layout colors.
        idText.setTextColor(themeColor);
        resultText = rootView.findViewById(R.id.resulttxt);

        // Retrieve survey arguments
        surveyId = getArguments().getString("surveyId");
        surveyDate = getArguments().getString("surveyDate");

        // Load user details from session and populate UI
        Logger.debug("info", AppUtils.getUserLogin(getActivity()).toString());
        final UserLogin user = AppUtils.getUserLogin(getActivity());
        // Any exception while filling the name, position or ID is ignored, so a partly filled
        // header does not stop the picture, grid and setup steps below.
        try {
            String employeeName = LanguageManager.isEnglish() ? user.getEnglishName() : user.getArabicName();
            nameText.setText(employeeName);
            positionText.setText(user.getPosition());
            idText.setText("ID# " + user.getID());
        } catch (Exception ignored) {}

        // Adjust font based on language
        if (AppUtils.isEnglishLanguageWithContext(getActivity()))
            nameText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Proxima Nova Bold.ttf"));
        else
            nameText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "BahijBadiya-Bold.ttf"));

        // Load user image using ImageLoader
        loadingImageView = rootView.findViewById(R.id.loadingImageView);
        userImage = rootView.findViewById(R.id.userImage);
        // The picture URL is the server base URL followed by the decrypted relative path stored on
        // the user.
        String fullImageUrl = this.urlSettings + TextCipher.decrypt(user.getEmpPicture());

        ImageLoader.getInstance()
                .load(fullImageUrl)
                .configure()
                .fit()
                .placeholder(user.getSex() == 1 ? R.drawable.male : R.drawable.cardfe)
                .error(user.getSex() == 1 ? R.drawable.male : R.drawable.cardfe)
                .into(userImage, new ImageLoadCallback() {
                    @Override
                    public void onSuccess() {
                        userImage.setColorFilter(Color.TRANSPARENT); // Clear any color filters
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });

        // Initialize GridView and set touch listener
        menuGridView = rootView.findViewById(R.id.menu);
        menuGridView.setOnTouchListener(this);
        // The base-class setup runs only after all views have been found, so it can rely on
        // rootView being fully inflated.
        onSetup();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restore saved instance state data if available
        if (savedInstanceState != null && savedInstanceState.containsKey("AppraisalValuelist")) {
            // The restored list gets the same adapter and item layout as a fresh load, so the grid
            // looks the same after recreation.
            appraisalValues = (ArrayList<JSONItem>) savedInstanceState.getSerializable("AppraisalValuelist");
            statisticsAdapter = new JsonItemAdapter(appraisalValues, R.layout.custom_appersial_progress, getActivity());
            menuGridView.setAdapter(statisticsAdapter);

            // An empty restored list shows the no-data text; a non-empty list leaves that view as
            // the layout declares it.
            if (appraisalValues.size() == 0)
                ((CustomTextView) rootView.findViewById(R.id.noDataText)).setVisibility(View.VISIBLE);
        }

        // Fetch statistics data if not restored
        if (savedInstanceState == null || appraisalValues == null)
            loadStatistics();
    }

    // Fetch statistics data from API
    public final void loadStatistics() {
        // The parameters are joined into one query-style string that starts with the language
        // resource text; the whole string is encrypted below as a single payload.
        String sb = getResources().getString(R.string.language) +
                "&companyCode=" + companyCode +
                "&branchCode=" + branchCode +
                "&sharedKey=" + sharedKey +
                "&employeeCode=" + employeeCode +
                "&password=" + employeePassword +
                "&Servey=" + surveyId +
                "&AppraisalDate=" + surveyDate +
                "&sourceChannel=" + AppConstants.platform +
                "&requestOptions=1&return=2";

        // Encrypt and encode parameters
        String Seedkey = AppUtils.generateRandomAlphanumeric();
        String encryptedSb = AppUtils.encryptAes(sb, Seedkey);
        String coded = ParamEncoder.encode(Seedkey);
        String RequestSeedkey = ParamEncoder.encode(Seedkey);
        // The base URL is read again from settings instead of the field, so getSettings() must
        // return a non-null map here.
        String urlSettings1 = sessionManager.getSettings().get("urlSettings");

        // Show loading indicator
        loadingImageView.setVisibility(View.VISIBLE);

        // Make API call
        ApiClient.createRoutes(getContext(),urlSettings1).getEmpAppraisalStatisticsAPI(coded, RequestSeedkey, encryptedSb, companyCode, urlSettings1)
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        loadingImageView.setVisibility(View.GONE);
                        try {
                            // The body is expected to be a string holding a JSON array whose first
                            // object contains both FinalResult and the item entries.
                            JSONArray array = new JSONArray((String)response.body());
                            JSONObject object = array.getJSONObject(0);
                            JSONObject finalJson = object.optJSONObject("FinalResult");
                            if (finalJson != null) {
                                String finalResult = finalJson.getString("value").trim();
                                // A blank or "-" value hides the result line; otherwise
                                // {"text":"Total","value":"85"} is shown as "Total: 85".
                                if (finalResult.equals("") || finalResult.equals("-"))
                                    resultText.setVisibility(View.GONE);
                                else
                                    resultText.setText(String.format("%s: %s", finalJson.getString("text"), finalJson.getString("value")));
                            } else
                                resultText.setVisibility(View.GONE);
                            // FinalResult is removed before parsing so that it is not turned into
                            // a grid item.
                            object.remove("FinalResult");
                            appraisalValues = AppUtils.parseJsonItemsSafe(object);
                            Logger.debug("items", appraisalValues.toString());
                            // Sorts ascending by getSort; ties return 0, and because
                            // Collections.sort is stable, items with equal keys keep their server
                            // order.
                            Collections.sort(appraisalValues, new Comparator<JSONItem>() {
                                @Override
                                public int compare(JSONItem lhs, JSONItem rhs) {
                                    return lhs.getSort() < rhs.getSort() ? -1 : (lhs.getSort() > rhs.getSort() ? 1 : 0);
                                }
                            });
                            if (appraisalValues.size() > 0) {
                                statisticsAdapter = new JsonItemAdapter(appraisalValues, R.layout.custom_appersial_progress, getActivity());
                                menuGridView.setAdapter(statisticsAdapter);
                                rootView.findViewById(R.id.noDataText).setVisibility(View.GONE);
                            } else {
                                // Replacing the empty result with a new list means that saved
                                // state holds an empty list, so a restore shows the no-data text
                                // instead of requesting again.
                                appraisalValues = new ArrayList<>();
                                rootView.findViewById(R.id.noDataText).setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            // Any parse failure, such as a null body, a non-array body or a
                            // missing first element, ends with an empty list and the no-data text.
                            e.printStackTrace();
                            appraisalValues = new ArrayList<>();
                            rootView.findViewById(R.id.noDataText).setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // On failure only the spinner is hidden; appraisalValues, the grid and the
                        // no-data text are left as they were.
                        loadingImageView.setVisibility(View.GONE);
                        t.printStackTrace();
                    }
                });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the current state of the appraisal values
        if (appraisalValues != null)
            outState.putSerializable("AppraisalValuelist", appraisalValues);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Disallow parent view to intercept touch events
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
