/*
 * Shows one team member's appraisal: a header with name, position, ID and photo, a grid of scored
 * items fetched from the appraisal-statistics API, and a button that opens the evaluation-results
 * download in a browser. onCreateView reads stored settings, login values and fragment arguments
 * and binds the views. onActivityCreated either restores a saved item list or calls
 * loadAppraisalData, which hands the query to loadAppraisalStatistics for AES encryption and an
 * asynchronous Retrofit call. The field appraisalValues is shared state: null means no result yet,
 * which makes onResume fetch again, and a non-null list is written to the saved state. The details
 * button runs requestStorageAndLoad, then the permission check or request, then
 * loadEvaluationResults and openUrlInBrowser.
 */
package appraisal2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import app.adapter.JsonItemAdapter;
import app.base.BaseListFragment;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextCipher;
import androidx.activity.result.contract.ActivityResultContracts;
import app.util2.ImageLoadCallback;
import com.squareup.picasso.Picasso;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppraisalEmployeeFragment extends BaseListFragment  implements View.OnTouchListener {
    public GridView menu_grid;
    public ImageView loadingImage ,loadingSpinner,userImage;
    public JsonItemAdapter appraisalAdapter;
    public CustomButtonView detailsButton;
    public String companyCode,branchCode,baseUrl,sharedKey;
    public String employeeCode, employeePassword,startDate,endDate;
    public LocalStore userSession;
    /**
     * Requested below API 33; from 33 the media permission set is used instead.
     */
    public static String[] STORAGE_PERMISSIONS = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };
    /**
     * Taken from the login record; 1 hides the details button, and a successful response shows it
     * only when this is 0.
     */
    public int liteMode;
    public EmployeeTeam employee;
    public MessageDialog mDialog;
    public WebView webView;
    public DisabledTextView nameText,positionText,idText,resultText;
    /**
     * Null until a response or saved state supplies a list; parse failures and empty results leave
     * an empty list rather than null, which stops onResume from fetching again.
     */
    public ArrayList appraisalValues;
    public String survey;

    /**
     * Registered while the field is initialised, because registerForActivityResult must be called
     * before the fragment is created.
     */
    public ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            result -> {
                this.onPermissionResult(result);
            });

    /**
     * Decides from the current grant state, not from the result map: if either permission set is
     * fully granted the download opens, otherwise nothing happens.
     */
    private void onPermissionResult(Map<String, Boolean> result) {
        if (hasPermissions(mediaPermissions)) {

            loadEvaluationResults();
        } else if (hasPermissions(STORAGE_PERMISSIONS)) {
            loadEvaluationResults();
        }
    }

    /**
     * Builds the download query, encrypts it with TextCipher, appends it as the "vars" parameter
     * of DownloadEvaluationResultsAPI under baseUrl and opens the result in a browser; the loading
     * image shown here is hidden again in openUrlInBrowser.
     */
    public final void loadEvaluationResults(){
        loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);
        loadingImage.setVisibility(View.VISIBLE);
        // The query begins with the language resource string and adds each value unencoded; values
        // never read from settings or login are concatenated as the text "null".
        String data = getResources().getString(R.string.language) + "&companyCode=" + companyCode +
                "&branchCode=" + branchCode +
                "&sharedKey=" + sharedKey +
                "&employeeCode=" + employeeCode +
                "&password=" + employeePassword +
                "&FromDate=" + startDate +
                "&ToDate=" + endDate +
                "&Subordinate=" + employee.getEmployeeID() +
                "&Survey=" + survey +
                "&sourceChannel=" + AppConstants.platform +"" +
                "&return=2";
        data = TextCipher.encrypt(data);

        data = baseUrl + "/DB/Include/API-V2/DownloadEvaluationResultsAPI.php?vars="+data;
        Logger.debug("EvaluationResults url :",data);
        openUrlInBrowser(data);

    }

    /**
     * Below API 23 permissions are granted at install time, so the download opens directly.
     */
    public void requestStorageAndLoad(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestMediaPermissions(getActivity());
        }else {
            loadEvaluationResults();
        }
    }


    /**
     * Opens a URL in the default browser
     * @param url The URL to open
     */
    public void openUrlInBrowser(String url) {
        // The intent carries a "new_window" extra and FLAG_ACTIVITY_NEW_TASK; the loading image is
        // hidden before the browser starts, because control does not come back here afterwards.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Bundle bundle = new Bundle();
        bundle.putBoolean("new_window", true);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);
        loadingImage.setVisibility(View.GONE);
        startActivity(intent);
    }

    /**
     * A fresh random key encrypts the plain query with AES; the key is sent twice through
     * ParamEncoder together with the cipher text, companyCode and the base URL from the
     * "urlSettings" setting.
     */
    public final void loadAppraisalStatistics(String data) {

        String encryptionKey=AppUtils.generateRandomAlphanumeric();

        String dataEra=AppUtils.encryptAes(data, encryptionKey);

        String url= (String) userSession.getSettingsValues().get("urlSettings");

        loadingSpinner.setVisibility(View.VISIBLE);
        Call<String> newsList = ApiClient.createRoutes(getContext(),url).getAppraisalStatisticsAPI(ParamEncoder.encode(encryptionKey),ParamEncoder.encode(encryptionKey), dataEra,companyCode,url);

        newsList.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> objectCall, Throwable t) {
                loadingSpinner.setVisibility(View.GONE);
                t.printStackTrace();
                if (isAdded()) {
                    try {
                        mDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        mDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onResponse(Call<String> objectCall, Response<String> response) {

                // The response can arrive after the fragment is detached; it is then dropped
                // before any view is touched.
                if (!isAdded()) {
                    return;
                }

                loadingSpinner.setVisibility(View.GONE);
                JSONObject res = null;
                try {
                    // The body must be a JSON array whose first object holds every item; an empty
                    // array or malformed text throws JSONException and leads to the no-data state
                    // below.
                    JSONArray array=new JSONArray(response.body());
                    res = array.getJSONObject(0);
                    if (res.has("FinalResult")){
                        // A blank or "-" FinalResult hides the result line and disables the
                        // details button; otherwise it reads "text: value", so text "Total" with
                        // value "85" gives "Total: 85".
                        if (res.getJSONObject("FinalResult").getString("value").trim().equals("")||res.getJSONObject("FinalResult").getString("value").trim().equals("-")){
                            resultText.setVisibility(View.GONE);
                            detailsButton.setEnabled(false);
                        }else{
                            String resultString = String.format("%s: %s",
                                    res.getJSONObject("FinalResult").getString("text"),
                                    res.getJSONObject("FinalResult").getString("value")
                            );
                            resultText.setText(resultString);
                        }


                        // FinalResult is removed so that only the per-item entries are left for
                        // parseJsonItemsSafe.
                        res.remove("FinalResult");
                    }else{
                        resultText.setVisibility(View.GONE);
                    }

                    appraisalValues = AppUtils.parseJsonItemsSafe(res);

                    Logger.debug("items", appraisalValues.toString());

                    // Orders items by ascending getSort; Collections.sort is stable, so items with
                    // equal sort values keep the order the parser produced.
                    Collections.sort(appraisalValues, new Comparator() {
                        public int compare(Object o1, Object o2) {
                            JSONItem p1 = (JSONItem) o1;
                            JSONItem p2 = (JSONItem) o2;

                            if (p1.getSort() < p2.getSort()) {
                                return -1;
                            }
                            if (p1.getSort() > p2.getSort()) {
                                return 1;
                            }
                            return 0;
                        }

                    });
                    // When items exist the grid gets an adapter and the no-data text is hidden;
                    // the button becomes visible only outside lite mode and may still be disabled
                    // by the FinalResult check.
                    if (appraisalValues.size() > 0) {
                        appraisalAdapter = new JsonItemAdapter(appraisalValues, R.layout.custom_appersial_progress, getActivity());
                        menu_grid.setAdapter(appraisalAdapter);
                        ((CustomTextView) rootView.findViewById(R.id.noDataText)).setVisibility(View.GONE);
                        if (liteMode == 0) {
                            detailsButton.setVisibility(View.VISIBLE);
                        }
                    }
                    else{
                        // An empty result is stored as a new empty list, so the value is non-null
                        // and is not fetched again on resume.
                        appraisalValues = new ArrayList<>();
                        ((CustomTextView) rootView.findViewById(R.id.noDataText)).setVisibility(View.VISIBLE);
                        detailsButton.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    // A parse failure leaves the same empty, non-null state as an empty result.
                    appraisalValues = new ArrayList<>();
                    ((CustomTextView) rootView.findViewById(R.id.noDataText)).setVisibility(View.VISIBLE);
                    detailsButton.setVisibility(View.GONE);


                }
            }
        });
    }
    /**
     * Builds the statistics query in plain form with requestOptions=1; encryption happens in
     * loadAppraisalStatistics.
     */
    public final void loadAppraisalData(){
        String data = getResources().getString(R.string.language) + "&companyCode=" + companyCode +
                "&branchCode=" + branchCode +
                "&sharedKey=" + sharedKey +
                "&employeeCode=" + employeeCode +
                "&password=" + employeePassword +
                "&FromDate=" + startDate +
                "&ToDate=" + endDate +
                "&Subordinate=" + employee.getEmployeeID()+
                "&Servey=" + survey+
                "&sourceChannel=" + AppConstants.platform +"" +
                "&requestOptions=1"+
                "&return=2";

        loadAppraisalStatistics(data);

    }
    /**
     * Below API 33 storage permissions are requested only when both write and read are denied, so
     * either one being granted opens the download at once; from API 33 the media set is requested
     * only when images, audio and video are all denied.
     */
    public void requestMediaPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if(ContextCompat.checkSelfPermission(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.launch(STORAGE_PERMISSIONS);
            }else{
                loadEvaluationResults();
            }
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_MEDIA_VIDEO) !=
                    PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.launch(mediaPermissions);
            }else{
                loadEvaluationResults();
            }

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores dates, employee and any saved list; menu_grid already exists because
        // onCreateView runs before onActivityCreated, and an empty saved list shows the no-data
        // text.
        if(savedInstanceState != null)
        {

            startDate=savedInstanceState.getString("startDate");
            endDate=savedInstanceState.getString("endDate");
            employee=(EmployeeTeam) savedInstanceState.getSerializable("employeeTeam");

            if (savedInstanceState.containsKey("AppraisalValuelist")) {
                appraisalValues = (ArrayList) savedInstanceState.getSerializable("AppraisalValuelist");
                appraisalAdapter = new JsonItemAdapter(appraisalValues,R.layout.custom_appersial_progress,getActivity());

                menu_grid.setAdapter(appraisalAdapter);

                if(appraisalValues.size()==0)
                {
                    ((CustomTextView) rootView.findViewById(R.id.noDataText)).setVisibility(View.VISIBLE);
                }
            }


        }
        // Fetches on a fresh start, or when the saved state held no list.
        if(savedInstanceState == null || appraisalValues ==null) {

            loadAppraisalData();

        }




    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = (ViewGroup) inflater.inflate(R.layout.appraisal_employee_mss, container, false);
        loadingSpinner = (ImageView) rootView.findViewById(R.id.loadingImageView);

        // If settings or login values are null, the matching fields stay null and later reach the
        // query as "null".
        userSession=new LocalStore(getActivity());

        HashMap<String, String> settings= userSession.getSettingsValues();
        if(settings!=null){
            companyCode=settings.get("companyCode");
            branchCode=settings.get("branchCode");
            baseUrl=settings.get("urlSettings");
            sharedKey=settings.get("sharedKey");

        }
        HashMap<String, String> user=userSession.getLoginValues();
        if (user!=null)
        {
            employeeCode=user.get("employeeCode");
            employeePassword=user.get("employeePassword");
        }



        int color = AppUtils.getThemeColor(getActivity(),true);

        nameText = (DisabledTextView) rootView.findViewById(R.id.nametext);
        positionText= (DisabledTextView) rootView.findViewById(R.id.positiontext);
        idText = (DisabledTextView) rootView.findViewById(R.id.idtext);
        idText.setTextColor(color);
        resultText=rootView.findViewById(R.id.resulttxt);
        // Reads the arguments "startDate", "endDate", "servery" and "employeeTeam"; the employee
        // must be present, because the photo URL below uses it outside any try block.
        startDate = getArguments().getString("startDate");
        endDate = getArguments().getString("endDate");
        survey = getArguments().getString("servery");
        employee = (EmployeeTeam)getArguments().getSerializable("employeeTeam");
        liteMode = AppUtils.getUserLogin(getActivity()).getLite();


        webView = (WebView) rootView.findViewById(R.id.webViewAbout);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Any exception here, such as a null position, stops the remaining header steps and is
        // ignored, so later fields keep their layout defaults.
        try {
            nameText.setText(employee.getEmployeeName());
            positionText.setText(employee.getPosition());
            if(employee.getPosition().trim().equals("")){
                positionText.setVisibility(View.GONE);
            }
            idText.setText("ID# " + employee.getEmployeeID());
            if(AppUtils.isEnglishLanguageWithContext(getActivity())) {
                nameText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "Proxima Nova Bold.ttf"));
            }else {
                nameText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "BahijBadiya-Bold.ttf"));
            }
        } catch (Exception e){
        }

        detailsButton = (CustomButtonView)rootView.findViewById(R.id.showDeatilsButton);

        // Lite mode hides the button before any data arrives.
        if(liteMode ==1){detailsButton.setVisibility(View.GONE);}

        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStorageAndLoad();
            }
        });


        loadingImage=(ImageView) rootView.findViewById(R.id.loadingImageView);
        userImage= (ImageView) rootView.findViewById(R.id.userImage);
        String urlSetting = (String) userSession.getSettingsValues().get("urlSettings");
        // The photo URL is the "urlSettings" base plus the employee's image path; sex "1" picks
        // the male placeholder and any other value picks the alternative.
        String imageUrl=urlSetting+employee.getImage();

        Picasso.get().load(imageUrl)
                .fit()
                .centerCrop()
                .placeholder(employee.getSex().equals("1")? R.drawable.male:R.drawable.cardfe)
                .error(employee.getSex().equals("1")? R.drawable.male:R.drawable.cardfe)
                .into(userImage, new ImageLoadCallback() {
                    @Override
                    public void onError(Exception error) {

                    }

                    @Override
                    public void onSuccess() {
                        // The color filter is cleared only after the photo loads, so placeholder
                        // and error images keep any filter set in the layout.
                        userImage.setColorFilter(Color.TRANSPARENT);

                    }
                });


        menu_grid=(GridView)rootView.findViewById(R.id.menu);
        menu_grid.setOnTouchListener(this);

        // onSetup runs last, after every view field above has been assigned.
        onSetup();
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Fetches whenever no list is held yet, including after a failed request.
        if(appraisalValues==null) {

        loadAppraisalData();

        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("startDate",startDate);
        outState.putString("endDate",endDate);
        outState.putSerializable("employeeTeam",employee);
        // The list is saved only once it is non-null, and onActivityCreated uses the presence of
        // that key to decide between restoring and fetching.
        if (appraisalValues!=null){
            outState.putSerializable("AppraisalValuelist",appraisalValues);

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }



    // Keeps the parent from intercepting touches so the grid can scroll itself.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stops the parent from taking over the gesture; returning false lets the grid still
        // process the event and scroll.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

}
