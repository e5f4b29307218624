/*
 * Runs a form that records one education entry and sends it to the server: school, major,
 * qualification, faculty, country, city, start and end dates, notes and an attachment. Each lookup
 * list is fetched through Retrofit on its first tap and cached in a field; after that a tap only
 * shows or hides it, and hideAllDropdowns keeps just one list open. The attachment comes from the
 * camera, the gallery or a file picker. ImagePicker reports picked files through onFileSelected.
 * The upload runs on a worker thread, and its reply is posted to the main thread, where
 * handleUploadResponse stores the server's file name. Submit marks empty fields with a red border,
 * checks the date order, builds a query string and hands it to submitEducationRequest, while
 * isReady blocks a second submit until the reply arrives.
 */
package app.changeaddress;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomEditTextView2;
import com.fenrevan.android.mename.custom.CustomLinyearRoundImageSecondary;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;

import androidx.activity.result.contract.ActivityResultContracts;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.adapter.LeaveActionAdapter;
import app.base.BaseListFragment;
import app.dictionary.LanguageManager;
import app.expenses.UserSettingsFragment;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.picker.FileSelectionListener;
import app.picker.ImagePicker;
import app.text.RequestJsonParser;
import app.text.SettingsStore;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.ErrorMessages;
import app.util2.ImageUploader;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class AddEducationFragment extends  BaseListFragment  implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        View.OnTouchListener,
        FileSelectionListener {

    /**
     * The dialog shown last. The submit handler will not start while this dialog is visible, so a
     * tap behind an open message is ignored.
     */
    public MessageDialog messageDialog;
    /**
     * Submit guard. It is set false when a submit starts and set back to true on every validation
     * exit and on each server reply or failure, so only one request is in flight at a time.
     */
    public boolean isReady=true;

    /**
     * Permissions requested below API 33. From API 33 on, the base class's mediaPermissions are
     * requested instead.
     */
    public static String[] storagePermissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Cached lookup lists. Null means the list has not been fetched yet, which makes the matching
     * layout click fetch it instead of only toggling its visibility.
     */
    public ArrayList<JSONItem> schoolItems,majorItems,qualificationItems,facultyItems,countryItems;

    /**
     * imageTypeName and fileTypeName choose the branch in uploadFile. selectedFileName holds the
     * display name of the last picked file and supplies its extension for file uploads.
     */
    public String imageTypeName = "image", fileTypeName = "file", selectedFileName = "";
    public LinearLayout schoolLayout, majorLayout, qualificationLayout, facultyLayout, countryLayout, cityLayout;
    public CustomTextView schoolText, majorText, qualificationText, facultyText, countryText, cityText;
    public CustomEditTextView notesEdit;
    public ListView schoolListView, majorListView, qualificationListView, facultyListView, countryListView, cityListView;
    /**
     * lookupType holds the address lookup code ("3" or "5") that is sent as systemCodeType.
     * uploadedFileName is the name the server returned for the attachment; submit checks it and
     * sends it as CertificateAttach.
     */
    public String lookupType = "", uploadImageText, uploadedFileName="";
    /**
     * Date parts filled by the date listeners and kept across recreation. The month is the
     * zero-based value that DatePicker delivers.
     */
    public int startDay = 1, startMonth = 1, startYear = 2013, endDay = 1, endMonth = 1, endYear;
    public ImageView loadingImage,schoolMandatory,majorMandatory,qualificationMandatory,facultyMandatory,attachmentMandatory;
    public CustomEditTextView2 schoolOtherEdit,majorOtherEdit,qualificationOtherEdit,facultyOtherEdit;
    public String transactionType, companyCode, branchCode, baseUrl, sharedKey, employeeCode, employeePassword;
    /**
     * imageUri is the source of the next upload. renderedImageUri is kept so the attachment can be
     * shown again after a configuration change, and it is the URI written to the bundle.
     */
    public Uri imageUri;
    public CustomLinyearRoundImageSecondary certificateAttachLayout;
    public CustomButtonView submitButton, cancelButton;
    public LinearLayout startDateLayout, endDateLayout;
    public CustomTextView certificateText, startDateText, endDateText;
    public CustomDatePicker datePicker;
    public LocalStore prefs;
    public UserData userData;
    public ImagePicker uploadHelper;
    public Uri renderedImageUri = null;
    /**
     * Cities of the selected country, replaced on each city fetch.
     */
    public ArrayList<JSONItem> cityList;
    /**
     * Watcher on the attachment label, created again on each submit while the attachment is
     * mandatory. The old watcher is removed first so watchers do not pile up on the view.
     */
    private RequiredFieldWatcher certificateWatcher;
    /**
     * Receives the permission launcher's answer. The image source dialog opens only when
     * hasPermissions accepts the permission set for the running API level; otherwise nothing
     * happens and the user has to tap the attachment again.
     */
    private void onPermissionResult(Map<String, Boolean> result) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && hasPermissions(BaseListFragment.mediaPermissions)) {

            showImageSourceDialog();

        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && hasPermissions(storagePermissions)) {

            showImageSourceDialog();

        }

    }
    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment is created; registering later from a click would throw.
     */
    public ActivityResultLauncher permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);

    /**
     * Main-thread handler, created again on each upload and used to post the upload reply back
     * from the worker thread.
     */
    public Handler handler;
    public static void onUploadFinished() {
    }


    /**
     * Runs on the main thread with the raw upload reply. Status "1" stores fileName when present
     * and shows it without its first ten characters. Any other status shows the status value in a
     * dialog and clears the label. An empty reply, which uploadFile passes on when the upload
     * threw, fails JSON parsing and ends in the unknown-error dialog with the label cleared.
     */
    private void handleUploadResponse(String responStr) {
        loadingImage.setVisibility(ImageView.GONE);

        try {

            // Only a null reply takes the else branch. An empty reply goes on to parsing and fails
            // there instead.
            if (responStr != null && responStr.length() >= 0) {
                JSONObject obj = new JSONObject(responStr);
                // getString throws JSONException when "status" is missing, and that exception is
                // handled in the catch below.
                if (obj.getString("status").equals("1")) {
                    // Without a fileName key, uploadedFileName keeps its previous value, so the
                    // name from an earlier upload still counts when submit validates.
                    if (obj.has("fileName")) {
                        uploadedFileName = obj.getString("fileName");
                    }
                    try {
                        // Drops the first ten characters of the server name for display. A name
                        // shorter than ten throws, is caught just below and leaves the label
                        // unchanged.
                        certificateText.setText(uploadedFileName.substring(10));
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else {

                    messageDialog = new MessageDialog(getActivity(), obj.getString("status"), 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                    certificateText.setText("");

                }
            } else {

                messageDialog = new MessageDialog(getActivity(), "Error", 2);
                messageDialog.show(getChildFragmentManager(), "pop");
            }

        } catch (JSONException e) {

            e.printStackTrace();
            // The upload may finish after the fragment is detached, and getChildFragmentManager
            // throws when the fragment is not attached, so the dialog is only shown while the
            // fragment is added.
            if (isAdded()) {
                messageDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                messageDialog.show(getChildFragmentManager(), "pop");
            }
            certificateText.setText("");

        } catch (Exception e) {
            // Any other exception, for example from a view that is gone when the post runs, shows
            // the error dialog only while still attached. A failure of that dialog itself is
            // swallowed.
            try {
                e.printStackTrace();
                if (isAdded()) {
                    messageDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                }
            } catch (Exception ignored) {
            }
        }
    }
    /**
     * Runs on the worker thread started by uploadInBackground. Camera pictures go through
     * uploadImageJpg, gallery images through uploadImageWithFallback with the given extension, and
     * other files through uploadProfileImage with the extension taken from selectedFileName. The
     * reply is posted to the main thread because views may only be changed there. The reply is ""
     * when the upload threw or no branch matched.
     */
    private void uploadFile(String type, String operation, String extName) {
        handler = new Handler(Looper.getMainLooper());
        String responseString = "";
        try {
            if (type.equals(imageTypeName) && operation.equals("camera")) {
                responseString = ImageUploader.uploadImageJpg(imageUri,getActivity(), baseUrl, userData, true);
            }else if (type.equals(imageTypeName) && operation.equals("gallery")) {
                responseString = ImageUploader.uploadImageWithFallback(imageUri,getActivity(), baseUrl, userData, false, extName);
            } else if (type.equals(fileTypeName)) {
                // Takes the text after the last dot. "cv.v2.pdf" gives "pdf"; a name without a dot
                // gives the whole name, because lastIndexOf returns -1 and -1 + 1 is 0.
                responseString = ImageUploader.uploadProfileImage(imageUri,getActivity(), baseUrl, userData, selectedFileName.substring(selectedFileName.lastIndexOf(".") + 1));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        // The lambda needs an effectively final local, so the reply is copied first.
        String finalResponseStr = responseString;
        handler.post(() -> handleUploadResponse(finalResponseStr));
        // Posted after the reply handler on the same looper, so it runs after
        // handleUploadResponse.
        handler.post(AddEducationFragment::onUploadFinished);
    }

    // "3" loads the countries, "5" the cities of the selected country
    public final void toggleAddressList(String type) {
        // Shows or hides the country or city list, fetching it first when nothing usable is
        // cached. The city branch needs a country tag, and that tag goes into the query as
        // countryCode. Example: after country 12 is picked, onItemClick sets the city tag to -1,
        // so the next city tap fetches with "&countryCode=12" and systemCodeType 5 instead of
        // toggling the old list.
        lookupType = type;
        String countryCodeParam = "";
        String url = "";

        if (type.equals("3")) {
            // Countries are fetched once per view. After that, taps only flip the list's
            // visibility, closing the other lists before opening this one.
            if (countryItems != null) {
                if (countryListView.getVisibility() == ListView.GONE) {
                    hideAllDropdowns();
                    countryListView.setVisibility(ListView.VISIBLE);
                } else {
                    countryListView.setVisibility(ListView.GONE);
                }
                return;
            }

            hideAllDropdowns();
            // When showNoInternetDialog returns true, the method stops before any request, and
            // countryItems stays null so the next tap tries again.
            if (AppUtils.showNoInternetDialog(getActivity())) {
                return;
            }
            lookupType = "3";
        }else if (lookupType.equals("5")) {
            // The tag may be an Integer set by onItemClick or a String restored from the bundle;
            // parsing toString() works for both. A missing tag means no country has been chosen
            // yet, which shows the select-country error.
            Object tagCountryObj = countryText.getTag(); int countryId = (tagCountryObj == null ? -1 : Integer.parseInt(tagCountryObj.toString()));
            if (countryId == -1) {
                messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.error_select_coutry), 2);
                messageDialog.show(getChildFragmentManager(), "pop");
                return;
            }

            countryCodeParam = "&countryCode=" + countryId;

            Object tagCityObj = cityText.getTag();
            // A missing city tag counts as 0, so a cached list is only toggled. The value -1, set
            // when the country changes, forces a new fetch.
            int cityId = (tagCityObj == null ? 0 : Integer.parseInt(tagCityObj.toString()));

            if (cityList == null || cityId == -1) {
                hideAllDropdowns();
                if (AppUtils.showNoInternetDialog(getActivity())) {
                    return;
                }
                lookupType = type;
            } else {
                if (cityListView.getVisibility() == ListView.GONE) {
                    hideAllDropdowns();
                    cityListView.setVisibility(ListView.VISIBLE);
                } else {
                    cityListView.setVisibility(ListView.GONE);
                }
                return;
            }

        }
        // The query starts with the language resource and carries the lookup code. It is passed
        // through encryptAes inside fetchCountries or fetchCities, not here.
        url = getResources().getString(R.string.language) +
                "&companyCode=" + companyCode +
                "&branchCode=" + branchCode +
                "&sharedKey=" + sharedKey +
                "&sourceChannel=" + AppConstants.platform +
                countryCodeParam +
                "&systemCodeType=" + lookupType +
                "&return=2";

        // Any type other than "3" is treated as the city lookup.
        if (type.equals("3")) {
            fetchCountries(url);
        } else {
            fetchCities(url);
        }
    }

    /**
     * Collapses all six dropdowns. It is called before one list opens, so only a single list is
     * visible, and also by taps on the background.
     */
    public void hideAllDropdowns() {
        schoolListView.setVisibility(ListView.GONE);
        majorListView.setVisibility(ListView.GONE);
        countryListView.setVisibility(ListView.GONE);
        qualificationListView.setVisibility(ListView.GONE);
        facultyListView.setVisibility(ListView.GONE);
        cityListView.setVisibility(ListView.GONE);

    }

    /**
     * Fetches the qualification list. The query is passed through AppUtils.encryptAes with a fresh
     * random value, and that value is also sent alongside it after ParamEncoder.encode. The base
     * URL is read from stored settings on every call. The school, major and faculty fetchers use
     * the same callback shape.
     */
    public final void fetchQualification(String url) {

        String randomVal = AppUtils.generateRandomAlphanumeric();
        String enUrl = AppUtils.encryptAes(url, randomVal);
        String urll = (String) prefs.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        Call mApiFact = ApiClient.createRoutes(getContext(), urll).getSystemCodeTypesAPI(ParamEncoder.encode(randomVal), ParamEncoder.encode(randomVal), enUrl, companyCode, urll);
        //Callback to get response
        retrofit2.Callback mApiCallFact = new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, retrofit2.Response response) {
                JSONObject json;
                loadingImage.setVisibility(ImageView.GONE);
                try {
                    json = new JSONObject((String) response.body());
                    // parseFlatItems is used for all four education lists; countries and cities
                    // use parseSortedItems.
                    qualificationItems = new JsonParser().parseFlatItems(json);

                } catch (Exception e) {
                    // A bad or empty body leaves an empty list, so the finally block still has a
                    // list to append to.
                    qualificationItems = new ArrayList<JSONItem>();
                } finally {
                    // The finally block runs after both success and a parse failure, so in either
                    // case the list ends with the translated "other" entry keyed "-1". Picking
                    // that entry enables the free-text field.
                    String other=LanguageManager.getInstance().translate(
                            getResources().getString(R.string.dic_other2),
                            getResources().getString(R.string.other2)
                    );
                    JSONItem jsonItem=new JSONItem("-1",other);
                    qualificationItems.add(jsonItem);
                    LeaveActionAdapter adapter = new LeaveActionAdapter(qualificationItems,getActivity(),true);
                    qualificationListView.setAdapter(adapter);
                    // fitListHeightMax5 sizes the list view for the new adapter.
                    BaseListFragment.fitListHeightMax5(adapter,qualificationListView);
                    // Fetches start only after hideAllDropdowns, so this branch normally opens the
                    // list.
                    if( qualificationListView.getVisibility()==ListView.GONE) {
                        qualificationListView.setVisibility(ListView.VISIBLE);

                    }else{
                        qualificationListView.setVisibility(ListView.GONE);

                    }
                }

            }

            @Override
            public void onFailure(Call call, Throwable t) {
                loadingImage.setVisibility(ImageView.GONE);
                t.printStackTrace();
                // The failure arrives after the request, when the fragment may already be
                // detached, hence the isAdded check. The toast is the fallback when showing the
                // dialog throws.
                if (isAdded()) {
                    try {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }


        };
        mApiFact.enqueue(mApiCallFact);

    }
    /**
     * Sends the finished education request through getAddEducationRequest, using the same
     * encryptAes and random-value scheme as the lookups.
     */
    public final void submitEducationRequest(String url) {
        String randomVal = AppUtils.generateRandomAlphanumeric();
        String enUrl = AppUtils.encryptAes(url, randomVal);
        String urll = (String) prefs.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        Call mApiFact = ApiClient.createRoutes(getContext(), urll).getAddEducationRequest(ParamEncoder.encode(randomVal), ParamEncoder.encode(randomVal), enUrl, companyCode, urll);
        //Callback to get response
        retrofit2.Callback mApiCallFact = new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, retrofit2.Response response) {
                loadingImage.setVisibility(ImageView.GONE);
                JSONObject json;
                try {
                    String resonse = (String) response.body();
                    json = new JSONObject(resonse);
                    // Both keys are required. A missing key throws, and the catch below treats
                    // that as an unknown error.
                    String message = json.getString("message");
                    String status = json.getString("status");


                    // Status "1" shows the server message with dialog type 14, and status "0"
                    // shows the raw reply text. Any other status shows nothing but still ends the
                    // submit.
                    if (status != null && status.equals("1")) {
                        messageDialog = new MessageDialog(getActivity(), message, 14);
                        messageDialog.show(getChildFragmentManager(), "pop");

                    } else if (status != null && status.equals("0")) {
                        messageDialog = new MessageDialog(getActivity(), "" + resonse, 2);
                        messageDialog.show(getChildFragmentManager(), "pop");

                    }
                    // Reopens submit for the next attempt. The catch below resets only isReady.
                    isReady = true;
                    submitButton.setEnabled(true);

                } catch (Exception e) {
                    isReady = true;
                    messageDialog = new MessageDialog(getActivity(), getString(R.string.unknownError), 2);
                    messageDialog.show(getChildFragmentManager(), "pop");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                loadingImage.setVisibility(ImageView.GONE);
                // Resetting isReady lets the user retry after a network failure.
                isReady = true;
                t.printStackTrace();
                if (isAdded()) {
                    try {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }
        };
        mApiFact.enqueue(mApiCallFact);
    }


    /**
     * Faculty list fetch. It follows the same flow as fetchQualification and fills facultyItems
     * and facultyListView.
     */
    public final void fetchFaculties(String url) {

        String randomVal = AppUtils.generateRandomAlphanumeric();
        String enUrl = AppUtils.encryptAes(url, randomVal);
        String urll = (String) prefs.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        Call mApiFact = ApiClient.createRoutes(getContext(), urll).getSystemCodeTypesAPI(ParamEncoder.encode(randomVal), ParamEncoder.encode(randomVal), enUrl, companyCode, urll);
        //Callback to get response
        retrofit2.Callback mApiCallFact = new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, retrofit2.Response response) {
                JSONObject json;
                loadingImage.setVisibility(ImageView.GONE);
                try {
                    json = new JSONObject((String) response.body());
                    facultyItems = new JsonParser().parseFlatItems(json);

                } catch (Exception e) {
                    facultyItems = new ArrayList<JSONItem>();
                } finally {
                    String other=LanguageManager.getInstance().translate(
                            getResources().getString(R.string.dic_other2),
                            getResources().getString(R.string.other2)
                    );
                    JSONItem jsonItem=new JSONItem("-1",other);
                    facultyItems.add(jsonItem);
                    LeaveActionAdapter adapter = new LeaveActionAdapter(facultyItems,getActivity(),true);
                    facultyListView.setAdapter(adapter);
                    BaseListFragment.fitListHeightMax5(adapter,facultyListView);
                    if( facultyListView.getVisibility()==ListView.GONE) {
                        facultyListView.setVisibility(ListView.VISIBLE);

                    }else{
                        facultyListView.setVisibility(ListView.GONE);

                    }
                }

            }

            @Override
            public void onFailure(Call call, Throwable t) {
                loadingImage.setVisibility(ImageView.GONE);
                t.printStackTrace();

                if (isAdded()) {
                    try {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }


        };
        mApiFact.enqueue(mApiCallFact);
    }

    /**
     * Major list fetch. It follows the same flow as fetchQualification and fills majorItems and
     * majorListView.
     */
    public void fetchmajors(String url) {

        String randomVal = AppUtils.generateRandomAlphanumeric();
        String enUrl = AppUtils.encryptAes(url, randomVal);
        String urll = (String) prefs.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        Call mApiFact = ApiClient.createRoutes(getContext(), urll).getSystemCodeTypesAPI(ParamEncoder.encode(randomVal), ParamEncoder.encode(randomVal), enUrl, companyCode, urll);
        //Callback to get response
        retrofit2.Callback mApiCallFact = new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, retrofit2.Response response) {
                JSONObject json;
                loadingImage.setVisibility(ImageView.GONE);
                try {
                    json = new JSONObject((String) response.body());
                    majorItems = new JsonParser().parseFlatItems(json);

                } catch (Exception e) {
                    majorItems = new ArrayList<JSONItem>();
                } finally {
                    String other=LanguageManager.getInstance().translate(
                            getResources().getString(R.string.dic_other2),
                            getResources().getString(R.string.other2)
                    );
                    JSONItem jsonItem=new JSONItem("-1",other);
                    majorItems.add(jsonItem);
                    LeaveActionAdapter adapter = new LeaveActionAdapter(majorItems,getActivity(),true);
                    majorListView.setAdapter(adapter);
                    BaseListFragment.fitListHeightMax5(adapter,majorListView);
                    if( majorListView.getVisibility()==ListView.GONE) {
                        majorListView.setVisibility(ListView.VISIBLE);

                    }else{
                        majorListView.setVisibility(ListView.GONE);

                    }

                }

            }

            @Override
            public void onFailure(Call call, Throwable t) {
                loadingImage.setVisibility(ImageView.GONE);
                t.printStackTrace();
                if (isAdded()) {
                    try {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }


        };
        mApiFact.enqueue(mApiCallFact);
    }

    /**
     * School list fetch. It follows the same flow as fetchQualification and fills schoolItems and
     * schoolListView.
     */
    public void fetchschools(String url) {

        String randomVal = AppUtils.generateRandomAlphanumeric();
        String enUrl = AppUtils.encryptAes(url, randomVal);
        String urll = (String) prefs.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        Call mApiFact = ApiClient.createRoutes(getContext(), urll).getSystemCodeTypesAPI(ParamEncoder.encode(randomVal), ParamEncoder.encode(randomVal), enUrl, companyCode, urll);
        //Callback to get response
        retrofit2.Callback mApiCallFact = new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, retrofit2.Response response) {
                JSONObject json;
                loadingImage.setVisibility(ImageView.GONE);
                try {
                    json = new JSONObject((String) response.body());
                    schoolItems = new JsonParser().parseFlatItems(json);

                } catch (Exception e) {
                    schoolItems = new ArrayList<JSONItem>();
                } finally {
                    String other=LanguageManager.getInstance().translate(
                            getResources().getString(R.string.dic_other2),
                            getResources().getString(R.string.other2)
                    );
                    JSONItem jsonItem=new JSONItem("-1",other);
                    schoolItems.add(jsonItem);
                    LeaveActionAdapter adapter = new LeaveActionAdapter(schoolItems,getActivity(),true);
                    schoolListView.setAdapter(adapter);
                    BaseListFragment.fitListHeightMax5(adapter,schoolListView);
                    if( schoolListView.getVisibility()==ListView.GONE) {
                        schoolListView.setVisibility(ListView.VISIBLE);

                    }else{
                        schoolListView.setVisibility(ListView.GONE);

                    }


                }

            }

            @Override
            public void onFailure(Call call, Throwable t) {
                loadingImage.setVisibility(ImageView.GONE);
                t.printStackTrace();
                if (isAdded()) {
                    try {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }


        };
        mApiFact.enqueue(mApiCallFact);
    }
    /**
     * Country list fetch through getCountriesAPI. Unlike the education lists, it adds no "other"
     * entry.
     */
    public void fetchCountries(String url) {

        String randomVal = AppUtils.generateRandomAlphanumeric();
        String enUrl = AppUtils.encryptAes(url, randomVal);
        String urll = (String) prefs.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        Call mApiFact = ApiClient.createRoutes(getContext(), urll).getCountriesAPI(ParamEncoder.encode(randomVal), ParamEncoder.encode(randomVal), enUrl, companyCode, urll);
        //Callback to get response
        retrofit2.Callback mApiCallFact = new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, retrofit2.Response response) {
                JSONObject json;
                loadingImage.setVisibility(ImageView.GONE);
                try {
                    json = new JSONObject((String) response.body());
                    // countryItems is assigned only once parsing succeeds, so after a failure it
                    // stays null and the next tap fetches again.
                    countryItems = new JsonParser().parseSortedItems(json);
                    LeaveActionAdapter adapter = new LeaveActionAdapter(countryItems, getActivity(), true);
                    countryListView.setAdapter(adapter);
                    // Set visible rather than toggled, because toggleAddressList fetches only
                    // after closing every list.
                    countryListView.setVisibility(ListView.VISIBLE);
                    // Sized with UserSettingsFragment.fitListViewHeight rather than the helper
                    // used by the other lists.
                    UserSettingsFragment.fitListViewHeight(adapter,countryListView);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (isAdded()) {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    }
                }

            }

            @Override
            public void onFailure(Call call, Throwable t) {
                loadingImage.setVisibility(ImageView.GONE);
                t.printStackTrace();
                if (isAdded()) {
                    try {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }


        };
        mApiFact.enqueue(mApiCallFact);

    }

    /**
     * City list fetch through getCitiesApi, for the country code carried in the query.
     */
    public void fetchCities(String url) {

        String randomVal = AppUtils.generateRandomAlphanumeric();
        String enUrl = AppUtils.encryptAes(url, randomVal);
        String urll = (String) prefs.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        Call mApiFact = ApiClient.createRoutes(getContext(), urll).getCitiesApi(ParamEncoder.encode(randomVal), ParamEncoder.encode(randomVal), enUrl, companyCode, urll);
        //Callback to get response
        retrofit2.Callback mApiCallFact = new retrofit2.Callback() {
            @Override
            public void onResponse(Call call, retrofit2.Response response) {
                JSONObject json ;
                loadingImage.setVisibility(ImageView.GONE);
                try {
                    try {
                        // An unparsable body becomes an empty object, which is still handed to
                        // parseSortedItems.
                        json = new JSONObject((String) response.body());
                    } catch (Exception e) {
                        json = new JSONObject();
                    }

                        cityList = new JsonParser().parseSortedItems(json);
                        LeaveActionAdapter adapter = new LeaveActionAdapter(cityList, getActivity(), true);
                        cityListView.setAdapter(adapter);

                        // An empty result keeps the list hidden and shows the translated no-city
                        // message. cityList is still replaced, but the city tag stays -1, so the
                        // next city tap fetches again.
                        if (cityList.size() > 0) {
                            cityListView.setVisibility(ListView.VISIBLE);

                        }else{
                            String other=LanguageManager.getInstance().translate(
                                    getResources().getString(R.string.dic_nocity),
                                    getResources().getString(R.string.nocity)
                            );
                            messageDialog = new MessageDialog(getActivity(), other, 2);
                            messageDialog.show(getChildFragmentManager(), "pop");
                        }
                        BaseListFragment.fitListHeightMax5(adapter,cityListView);


                } catch (Exception t) {
                    t.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call call, Throwable t) {
                loadingImage.setVisibility(ImageView.GONE);
                t.printStackTrace();
                if (isAdded()) {
                    try {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }


        };
        mApiFact.enqueue(mApiCallFact);

    }

    /**
     * Opens the system picker for any openable local file. The result comes back with request code
     * 200, the same code as the gallery chooser, and both are handed to ImagePicker.
     */
    public final void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");  // Allow all file types
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, 200);
    }

    // 100 opens the start date picker, 150 the end date picker
    public DialogFragment createDatePicker(int id) {
        // Seeds the picker with the date currently shown, or with today when the field is empty,
        // and attaches the matching listener. Calendar.MONTH is zero-based like DatePicker, so no
        // conversion is needed. Any other id returns null, so callers must pass 100 or 150 before
        // calling show.
        DialogFragment picker;
        Calendar calendar = Calendar.getInstance();

        switch (id) {
            case 100:
                // onCreateView prefills this field with today, so this branch normally parses the
                // shown text with AppUtils.parseDate.
                if (!startDateText.getText().toString().equals("")) {
                    calendar.setTime(AppUtils.parseDate(startDateText.getText().toString()));
                }

                picker = new DatePickerFragment(getActivity(),
                        startDateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                break;

            case 150:

                if (!endDateText.getText().toString().equals("")) {
                    calendar.setTime(AppUtils.parseDate(endDateText.getText().toString()));
                }

                picker = new DatePickerFragment(getActivity(),
                        endDateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                break;

            default:
                picker = null;
                break;
        }
        return picker;
    }

    /**
     * Called when a start date is picked. It stores the parts, writes the formatted date into the
     * field and keeps the spare CustomDatePicker in step. Setting the text fires the field's
     * RequiredFieldWatcher, which clears a red border and enables submit again.
     */
    public DatePickerCallbacks.DateSetListener startDateListener = new DatePickerCallbacks.DateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            startYear = year;
            startMonth = month;
            startDay = day;

            Calendar myCal = Calendar.getInstance();
            myCal.set(Calendar.YEAR, startYear);
            myCal.set(Calendar.MONTH, startMonth);
            myCal.set(Calendar.DAY_OF_MONTH, startDay);
            // Looks the view up again from rootView, so a listener kept across recreation writes
            // to the current view rather than to a stale one.
            startDateText = rootView.findViewById(R.id.start_dateTxt);
            // Keeps the view out of the parent's automatic state save; after recreation the text
            // comes back from the start_dateTxt bundle key instead.
            startDateText.setSaveFromParentEnabled(false);
            startDateText.setSaveEnabled(true);
            startDateText.setText(DateFormatter.format(AppUtils.formatDate(myCal)));
            // A null listener lets the spare picker take the new date without firing any callback.
            datePicker.init(year, month, day, null);
        }
    };

    /**
     * End-date counterpart of startDateListener; it writes the end fields and endDateText.
     */
    public DatePickerCallbacks.DateSetListener endDateListener = new DatePickerCallbacks.DateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            endYear = year;
            endMonth = month;
            endDay = day;

            Calendar myCal = Calendar.getInstance();
            myCal.set(Calendar.YEAR, endYear);
            myCal.set(Calendar.MONTH, endMonth);
            myCal.set(Calendar.DAY_OF_MONTH, endDay);
            String dateString = DateFormatter.format(AppUtils.formatDate(myCal));

            endDateText = rootView.findViewById(R.id.end_dateTxt);
            endDateText.setSaveFromParentEnabled(false);
            endDateText.setSaveEnabled(true);
            endDateText.setText(dateString);
            // Keeps the spare picker in step with the end date, without a callback.
            datePicker.init(year, month, day, null);
        }
    };


    /**
     * Restores the form state saved by onSaveInstanceState after recreation. Tags come back as
     * Strings even where onItemClick stored Integers; every later reader calls toString(), so
     * either type works. A key that was never saved reads as null and leaves the tag unset, which
     * submit then sends as "-1".
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            startDateText.setText(savedInstanceState.getString("start_dateTxt"));
            endDateText.setText(savedInstanceState.getString("end_dateTxt"));
            notesEdit.setText((savedInstanceState.getString("editText_notes")));
            transactionType = savedInstanceState.getString("transactionInternalType");
            certificateText.setText(savedInstanceState.getString("certificate_attach_Txt"));
            startDay = savedInstanceState.getInt("start_day");
            startMonth = savedInstanceState.getInt("start_month");
            startYear = savedInstanceState.getInt("start_year");
            endMonth = savedInstanceState.getInt("end_month");
            endYear = savedInstanceState.getInt("end_year");
            endDay = savedInstanceState.getInt("end_day");
            schoolText.setText(savedInstanceState.getString("school_TypeTxt"));
            majorText.setText(savedInstanceState.getString("majorTxt"));
            qualificationText.setText(savedInstanceState.getString("qualificationTxt"));
            countryText.setText(savedInstanceState.getString("country_TypeTxt"));
            cityText.setText(savedInstanceState.getString("cityTxt"));
            facultyText.setText(savedInstanceState.getString("facultyTxt"));
            schoolText.setTag(savedInstanceState.getString("school_TypeTxtTag"));
            majorText.setTag(savedInstanceState.getString("majorTxtTag"));
            qualificationText.setTag(savedInstanceState.getString("qualificationTxtTag"));
            countryText.setTag(savedInstanceState.getString("country_TypeTxtTag"));
            cityText.setTag(savedInstanceState.getString("cityTxtTag"));
            facultyText.setTag(savedInstanceState.getString("facultyTxtTag"));

            // imageUri is not restored here, only renderedImageUri, and only when it was
            // saved.
            if (savedInstanceState.getString("imageUri") != null)
                renderedImageUri = Uri.parse(savedInstanceState.getString("imageUri"));
        }

    }


    /**
     * Requests permissions only when every permission in the relevant group is still denied: both
     * storage permissions below API 33, or all three media permissions from API 33. If any one of
     * them is granted, the image source dialog opens at once. The launcher's answer arrives in
     * onPermissionResult.
     */
    public void requestImagePermission(Activity activity){

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && ((androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                != PackageManager.PERMISSION_GRANTED) && ((androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE))
                != PackageManager.PERMISSION_GRANTED)) {
            permissionLauncher.launch(storagePermissions);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ((androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_IMAGES))
                != PackageManager.PERMISSION_GRANTED) && ((androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_AUDIO))
                != PackageManager.PERMISSION_GRANTED)
                && ((androidx.core.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_MEDIA_VIDEO))
                != PackageManager.PERMISSION_GRANTED)) {
            permissionLauncher.launch(BaseListFragment.mediaPermissions);

        } else {
            showImageSourceDialog();
        }
    }


    /**
     * Shows the spinner and runs uploadFile on a new single-thread executor. shutdown lets the
     * submitted task finish and then ends the thread, so no executor is kept between uploads.
     * handleUploadResponse hides the spinner again.
     */
    public void uploadInBackground(final String type, final String operation, final String extName) {
        loadingImage.setVisibility(ImageView.VISIBLE);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                uploadFile(type,operation,extName);
            }
        });
        executor.shutdown();
    }

    /**
     * Offers three sources. The positive button starts the camera into a new file, the negative
     * button opens the file picker, and the neutral button opens a gallery chooser for images.
     * Button labels come from AppUtils.getImageSourceLabel by index.
     */
    public void showImageSourceDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
        builder.setMessage(AppUtils.getImageSourceLabel(getActivity(), 1));
        // add the buttons
        builder.setPositiveButton(AppUtils.getImageSourceLabel(getActivity(), 2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

                // Photos go into an app-specific folder under the external pictures directory. A
                // failed mkdirs is only logged, and the capture still starts.
                File file = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");
                String fileName = "";
                // Create the storage directory if it does not exist
                if (!file.exists() && !file.mkdirs()) {
                    Logger.info("MyCustomApp", "failed to create directory");
                }

                fileName = "MenaMe_" + AppUtils.generateRandomString();
                fileName += ".jpg";
                // The generated name is stored through ImageUploader.saveImageName, so
                // onActivityResult can rebuild the same path with getImageName.
                ImageUploader.saveImageName(getActivity(), fileName);
                fileName = file.getPath() + File.separator + fileName;
                File newFile = new File(fileName);

                // The authority must match a FileProvider declared as the package name plus
                // ".provider"; otherwise getUriForFile throws IllegalArgumentException.
                Uri outputUri = FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName() + ".provider", newFile);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

                // Asks the camera app to use portrait orientation. Camera apps are free to ignore
                // this extra.
                intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                startActivityForResult(intent, 100);
            }
        });
        builder.setNegativeButton(AppUtils.getImageSourceLabel(getActivity(), 3), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                openFilePicker();
            }
        });
        builder.setNeutralButton(AppUtils.getImageSourceLabel(getActivity(), 4), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent pickIntent = new Intent(Intent.ACTION_PICK);
                pickIntent.setType("image/*");
                // Shares request code 200 with openFilePicker, so onActivityResult handles gallery
                // and file results the same way.
                startActivityForResult(Intent.createChooser(pickIntent, AppUtils.getImageSourceLabel(getActivity(), 5)), 200);
            }
        });

        AlertDialog dialog = builder.show();
        AppUtils.styleDialog(dialog, getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The stored locale is applied again first, so strings used below come from the chosen
        // language.
        AppUtils.applyStoredLocale(getActivity());

        // Request 1000 is the return from the all-files-access screen on API 30 and later. If
        // access was granted, the file picker opens.
        if (requestCode == 1000) {
            // For Android 11+ (API 30), check permission result
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    openFilePicker();
                } else {
                    Toast.makeText(getActivity(), "Permission not granted", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // For a camera result, the photo is found by the name stored before capture; the returned
        // intent is not read.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            try {
                File file = new File(getActivity().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "MyCustomApp");
                // Create the storage directory if it does not exist
                if (!file.exists() && !file.mkdirs()) {
                    Logger.info("MyCustomApp", "failed to create directory");
                }

                file = new File(file.getPath() + File.separator + ImageUploader.getImageName(getActivity()));
                if (file.exists()) {
                    // Both URIs point at the photo: imageUri feeds the upload, and
                    // renderedImageUri is saved for showing the attachment again.
                    imageUri = renderedImageUri = Uri.fromFile(file);
                    try {

                        if (AppUtils.showNoInternetDialog(getActivity())) {
                            return;
                        }

                        // The stored name is shown without its first ten characters. The label is
                        // set before the upload finishes and is replaced from the server's name on
                        // success.
                        certificateText.setText(ImageUploader.getImageName(getActivity()).substring(10));
                        // The operation "camera" selects uploadImageJpg in uploadFile.
                        uploadInBackground(imageTypeName,"camera","jpg");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Logger.warning("IMAGE_URI", "File not found");
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    Toast.makeText(getActivity(), "Error while capture image ", Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // Without data there is no URI to hand to ImagePicker, so a toast is shown and nothing
            // else happens.
            if (data == null) {

                Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();
                return;
            }

            try {
                // The file picker and the gallery both use request 200. ImagePicker was built with
                // this fragment as its FileSelectionListener. Exceptions here show a toast.
                uploadHelper.processSelectedImage(data.getData(), Build.VERSION.SDK_INT);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Error while load image ", Toast.LENGTH_LONG).show();


            }


        }
    }




    @Override
    public void onClick(View view) {

        // Only the country and city layouts use this fragment as their click listener. "3" and "5"
        // select the lookup in toggleAddressList.
        int viewId = view.getId();
        if (viewId == R.id.cityLinearLayout) {
            toggleAddressList("5");
        } else if (viewId == R.id.countryLinearLayout) {
            toggleAddressList("3");
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only called when the host activity handles the change itself instead of being recreated.
        // When a picked or captured image is known, the label is replaced with the path that
        // AppUtils.getFilePathFromUri returns for it.
        super.onConfigurationChanged(newConfig);
        Logger.info("onConfigurationChanged", "onConfigurationChanged");

        if (renderedImageUri != null) {
            uploadImageText = AppUtils.getFilePathFromUri(renderedImageUri ,getActivity());

            certificateText.setText(uploadImageText);
            Logger.info("onConfigurationChanged", "uploadImageTextView_value = " + uploadImageText);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflates the form and copies stored settings and login values into fields and into
        // UserData. It then prefills both dates with today and wires every control. The lookup
        // lists start null and are fetched on first tap.
        rootView = (ViewGroup) inflater.inflate(R.layout.add_education, container,
                false);
        // ImagePicker gets this fragment as its FileSelectionListener, so the results of
        // processSelectedImage arrive in onFileSelected.
        uploadHelper=new ImagePicker(getActivity(),this,getActivity());
        loadingImage = rootView.findViewById(R.id.loadingImageView);
        notesEdit = (CustomEditTextView) rootView.findViewById(R.id.editText_notes);

        startDateLayout = rootView.findViewById(R.id.startdateLinearLayout);
        endDateLayout = rootView.findViewById(R.id.enddateLinearLayout);
        certificateText = rootView.findViewById(R.id.certificate_attach_Txt);
        qualificationOtherEdit = (CustomEditTextView2) rootView.findViewById(R.id.other_qulf);
        schoolOtherEdit = (CustomEditTextView2) rootView.findViewById(R.id.other_school);
        majorOtherEdit = (CustomEditTextView2) rootView.findViewById(R.id.other_major);
        facultyOtherEdit = (CustomEditTextView2) rootView.findViewById(R.id.other_faculty);
        schoolMandatory=(ImageView) rootView.findViewById(R.id.other_school_mandatory);
        majorMandatory=(ImageView) rootView.findViewById(R.id.other_major_mandatory);
        qualificationMandatory=(ImageView) rootView.findViewById(R.id.other_qulf_mandatory);
        facultyMandatory=(ImageView) rootView.findViewById(R.id.other_faculty_mandatory);
        attachmentMandatory=(ImageView) rootView.findViewById(R.id.attachment_mandatory);
        certificateAttachLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.certificate_attch_LinearLayout);

        // Submit checks the same SettingsStore entry again. When it reports mandatory, the
        // attachment gets a marker here and becomes required at submit.
        if(SettingsStore.load(getActivity(), "1075").isMandatory()){
            attachmentMandatory.setVisibility(ImageView.VISIBLE);
            certificateAttachLayout.setItAsMandatory(getActivity());
        }



        prefs = new LocalStore(getActivity());

        // Missing settings leave these fields null, and string concatenation then writes "null"
        // into every query built below.
        HashMap<String, String> settings = prefs.getSettingsValues();
        if (settings != null) {
            companyCode = settings.get("companyCode");
            branchCode = settings.get("branchCode");
            baseUrl = settings.get("urlSettings");
            sharedKey = settings.get("sharedKey");
        }
        HashMap<String, String> user = prefs.getLoginValues();
        if (user != null) {
            employeeCode = user.get("employeeCode");
            employeePassword = user.get("employeePassword");
        }


         // UserData bundles the connection and login values passed to ImageUploader's upload
         // calls.
         userData = new UserData();
        userData.setUrl(baseUrl);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);

        datePicker = new CustomDatePicker(getActivity());

        startDateText = (CustomTextView) rootView.findViewById(R.id.start_dateTxt);
        startDateText.setSaveFromParentEnabled(false);
        startDateText.setSaveEnabled(true);

        endDateText = (CustomTextView) rootView.findViewById(R.id.end_dateTxt);
        endDateText.setSaveFromParentEnabled(false);
        endDateText.setSaveEnabled(true);

        // Both dates start as today, so they pass the empty check on submit, and equal dates also
        // pass the order check.
        Calendar myCal = Calendar.getInstance();
        myCal.setTime(new Date());
        startDateText.setText(DateFormatter.format(AppUtils.formatDate(myCal)));

        endDateText.setText(DateFormatter.format(AppUtils.formatDate(myCal)));

        startDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tags "startdate" and "expiredate" are the keys used below to find pickers
                // restored after recreation.
                createDatePicker(100).show(getChildFragmentManager(), "startdate");
            }
        });

        endDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createDatePicker(150).show(getChildFragmentManager(), "expiredate");
            }
        });


        // After recreation the fragment manager may restore a picker dialog that has no listener
        // for this instance. Attaching the current listener lets a date chosen after rotation
        // still reach the field.
        if (savedInstanceState != null) {

            DatePickerFragment date = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("startdate");
            if (date != null) {
                date.setDateSetListener(startDateListener);
            }
        }

        if (savedInstanceState != null) {
            DatePickerFragment date2 = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("expiredate");
            if (date2 != null) {
                date2.setDateSetListener(endDateListener);
            }
        }

        certificateAttachLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.certificate_attch_LinearLayout);

        certificateAttachLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // API 23 and later use runtime permissions, so the request path runs first;
                // earlier versions go straight to the chooser.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    requestImagePermission(getActivity());

                } else {
                    showImageSourceDialog();
                }

            }
        });


        //school
        schoolLayout = (LinearLayout) rootView.findViewById(R.id.schoolLinearLayout);
        schoolText = (CustomTextView) rootView.findViewById(R.id.school_TypeTxt);
        schoolListView = (ListView) rootView.findViewById(R.id.listview_school);
        schoolListView.setOnTouchListener(this);

        // Copies the picked school's text and key to schoolText. Key "-1" is the "other" entry
        // added by fetchschools; it unlocks schoolOtherEdit, which then becomes required on
        // submit.
        schoolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String value = (schoolItems.get(i).getValue());

                if (value.contains("desc")) value = RequestJsonParser.getDesc(value);
                // An empty value becomes one space, so schoolText is not empty and passes the
                // length check on submit. The watcher trims the text, so it does not clear the
                // border for a lone space.
                if (value.equals("")) value = " ";
                schoolText.setText(value);
                // The school list stores its key as a String, while the other lists store an
                // Integer. Every reader uses toString(), so both work.
                schoolText.setTag(schoolItems.get(i).getKey());
                schoolListView.setVisibility(ListView.GONE);
                // The free text is cleared on every pick, so text typed for "other" is dropped
                // once a listed school is chosen.
                schoolOtherEdit.setText("");
                if(Integer.parseInt(schoolItems.get(i).getKey())==-1){
                    schoolOtherEdit.setEnabled(true);
                    schoolMandatory.setVisibility(ImageView.VISIBLE);
                }
                else {
                    schoolOtherEdit.setEnabled(false);
                    // INVISIBLE keeps the marker's space so the layout does not shift.
                    schoolMandatory.setVisibility(ImageView.INVISIBLE);
                }

            }
        });

        schoolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit is disabled while the connection check runs and stays disabled if the
                // device is offline; it is enabled again once the check passes. A null list
                // triggers a fetch of system code type 54, and later taps only toggle the list.
                submitButton.setEnabled(false);

                if (AppUtils.showNoInternetDialog(getActivity())) {
                    return;
                }
                submitButton.setEnabled(true);

                if (schoolItems == null) {
                    hideAllDropdowns();
                    String url;

                    // Unlike the address lookups, this query also carries employeeCode, password
                    // and getMandatory=1.
                    url = getResources().getString(R.string.language) +
                            "&companyCode=" + companyCode +
                            "&branchCode=" + branchCode +
                            "&sharedKey=" + sharedKey +
                            "&employeeCode=" + employeeCode +
                            "&password=" + employeePassword +
                            "&systemCodeType=54" +
                            "&sourceChannel=" + AppConstants.platform +
                            "&getMandatory=" + 1 +
                            "&return=2";

                    fetchschools(url);
                }
                else{
                    if (schoolListView.getVisibility() == ListView.GONE) {
                        hideAllDropdowns();
                        schoolListView.setVisibility(ListView.VISIBLE);
                    } else {
                        schoolListView.setVisibility(ListView.GONE);
                    }
                }
            }
        });


        majorLayout = (LinearLayout) rootView.findViewById(R.id.majorLinearLayout);
        majorText = (CustomTextView) rootView.findViewById(R.id.majorTxt);
        majorListView = (ListView) rootView.findViewById(R.id.listview_major);
        majorListView.setOnTouchListener(this);

        // Same selection rules as the school list, except that the key is stored as an Integer.
        majorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String value = (majorItems.get(i).getValue());

                if (value.contains("desc")) value = RequestJsonParser.getDesc(value);

                if (value.equals("")) value = " ";

                majorText.setText(value);
                // parseInt throws NumberFormatException for a non-numeric key, which aborts the
                // rest of the selection.
                majorText.setTag(Integer.parseInt(majorItems.get(i).getKey()));
                majorListView.setVisibility(ListView.GONE);
                majorOtherEdit.setText("");
                if(Integer.parseInt(majorItems.get(i).getKey())==-1){
                    majorOtherEdit.setEnabled(true);
                    majorMandatory.setVisibility(ImageView.VISIBLE);
                }
                else {
                    majorOtherEdit.setEnabled(false);
                    majorMandatory.setVisibility(ImageView.INVISIBLE);
                }
            }
        });

        // Same flow as the school layout, fetching system code type 55 through fetchmajors.
        majorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitButton.setEnabled(false);
                if (AppUtils.showNoInternetDialog(getActivity())) {
                    return;
                }
                submitButton.setEnabled(true);

                if (majorItems == null) {
                    hideAllDropdowns();
                    String url;

                    url = getResources().getString(R.string.language) +
                            "&companyCode=" + companyCode +
                            "&branchCode=" + branchCode +
                            "&sharedKey=" + sharedKey +
                            "&employeeCode=" + employeeCode +
                            "&password=" + employeePassword +
                            "&systemCodeType=55" +
                            "&sourceChannel=" + AppConstants.platform +
                            "&getMandatory=" + 1 +
                            "&return=2";

                    fetchmajors(url);
                } else {
                    if (majorListView.getVisibility() == ListView.GONE) {
                        hideAllDropdowns();
                        majorListView.setVisibility(ListView.VISIBLE);
                    } else {
                        majorListView.setVisibility(ListView.GONE);
                    }
                }
            }
        });


        qualificationLayout = (LinearLayout) rootView.findViewById(R.id.qualificationLinearLayout);
        qualificationText = (CustomTextView) rootView.findViewById(R.id.qualificationTxt);
        qualificationListView = (ListView) rootView.findViewById(R.id.listview_qualification);
        qualificationListView.setOnTouchListener(this);

        // Same selection rules as the major list, applied to qualifications.
        qualificationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String value = (qualificationItems.get(i).getValue());

                if (value.contains("desc")) value = RequestJsonParser.getDesc(value);

                if (value.equals("")) value = " ";

                qualificationText.setText(value);
                qualificationText.setTag(Integer.parseInt(qualificationItems.get(i).getKey()));
                qualificationListView.setVisibility(ListView.GONE);
                qualificationOtherEdit.setText("");

                if(Integer.parseInt(qualificationItems.get(i).getKey())==-1){
                    qualificationOtherEdit.setEnabled(true);
                    qualificationMandatory.setVisibility(ImageView.VISIBLE);
                }
                else {
                    qualificationOtherEdit.setEnabled(false);
                    qualificationMandatory.setVisibility(ImageView.INVISIBLE);
                }
            }
        });

        // Same flow as the school layout, fetching system code type 56 through fetchQualification.
        qualificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitButton.setEnabled(false);
                if (AppUtils.showNoInternetDialog(getActivity())) {
                    return;
                }
                submitButton.setEnabled(true);

                if (qualificationItems == null) {
                    hideAllDropdowns();
                    String url;

                    url = getResources().getString(R.string.language) +
                            "&companyCode=" + companyCode +
                            "&branchCode=" + branchCode +
                            "&sharedKey=" + sharedKey +
                            "&employeeCode=" + employeeCode +
                            "&password=" + employeePassword +
                            "&systemCodeType=56" +
                            "&sourceChannel=" + AppConstants.platform +
                            "&getMandatory=" + 1 +
                            "&return=2";
                    fetchQualification(url);

                } else {
                    if (qualificationListView.getVisibility() == ListView.GONE) {
                        hideAllDropdowns();
                        qualificationListView.setVisibility(ListView.VISIBLE);
                    } else {
                        qualificationListView.setVisibility(ListView.GONE);
                    }
                }
            }
        });

        facultyLayout = (LinearLayout) rootView.findViewById(R.id.facultyLinearLayout);
        facultyText = (CustomTextView) rootView.findViewById(R.id.facultyTxt);
        facultyListView = (ListView) rootView.findViewById(R.id.listview_faculty);
        facultyListView.setOnTouchListener(this);
        // Same selection rules as the major list, applied to faculties.
        facultyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String value = (facultyItems.get(i).getValue());

                if (value.contains("desc")) value = RequestJsonParser.getDesc(value);
                if (value.equals("")) value = " ";
                facultyText.setText(value);
                facultyText.setTag(Integer.parseInt(facultyItems.get(i).getKey()));
                facultyListView.setVisibility(ListView.GONE);
                facultyOtherEdit.setText("");
                if(Integer.parseInt(facultyItems.get(i).getKey())==-1){
                    facultyOtherEdit.setEnabled(true);
                    facultyMandatory.setVisibility(ImageView.VISIBLE);
                }
                else {
                    facultyOtherEdit.setEnabled(false);
                    facultyMandatory.setVisibility(ImageView.INVISIBLE);
                }

            }
        });

        // Same flow as the school layout, fetching system code type 147 through fetchFaculties.
        facultyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitButton.setEnabled(false);
                if (AppUtils.showNoInternetDialog(getActivity())) {
                    return;
                }
                submitButton.setEnabled(true);

                if (facultyItems == null) {
                    hideAllDropdowns();
                    String url;

                    url = getResources().getString(R.string.language) +
                            "&companyCode=" + companyCode +
                            "&branchCode=" + branchCode +
                            "&sharedKey=" + sharedKey +
                            "&employeeCode=" + employeeCode +
                            "&password=" + employeePassword +
                            "&systemCodeType=147" +
                            "&sourceChannel=" + AppConstants.platform +
                            "&getMandatory=" + 1 +
                            "&return=2";

                    fetchFaculties(url);
                } else {
                    if (facultyListView.getVisibility() == ListView.GONE) {
                        hideAllDropdowns();
                        facultyListView.setVisibility(ListView.VISIBLE);
                    } else {
                        facultyListView.setVisibility(ListView.GONE);
                    }
                }


            }
        });

        // The country and city controls use this fragment's onClick and onItemClick instead of
        // inline listeners.
        countryLayout = (LinearLayout) rootView.findViewById(R.id.countryLinearLayout);
        countryLayout.setOnClickListener(this);
        countryText = (CustomTextView) rootView.findViewById(R.id.country_TypeTxt);

        countryListView = (ListView) rootView.findViewById(R.id.listview_countryaddress);
        countryListView.setOnItemClickListener(this);

        cityLayout = (LinearLayout) rootView.findViewById(R.id.cityLinearLayout);
        cityLayout.setOnClickListener(this);
        cityText = (CustomTextView) rootView.findViewById(R.id.cityTxt);

        cityListView = (ListView) rootView.findViewById(R.id.listView_City_Address);
        cityListView.setOnItemClickListener(this);


        // onTouch lets these lists scroll inside the outer scroll view.
        countryListView.setOnTouchListener(this);
        cityListView.setOnTouchListener(this);

        // Each watcher clears its field's red border once the field holds non-blank text. Only
        // submit sets the red border.
        schoolText.addTextChangedListener(new RequiredFieldWatcher(schoolText, schoolLayout));
        startDateText.addTextChangedListener(new RequiredFieldWatcher(startDateText, startDateLayout));
        endDateText.addTextChangedListener(new RequiredFieldWatcher(endDateText, endDateLayout));
        majorText.addTextChangedListener(new RequiredFieldWatcher(majorText, majorLayout));
        qualificationText.addTextChangedListener(new RequiredFieldWatcher(qualificationText, qualificationLayout));
        facultyText.addTextChangedListener(new RequiredFieldWatcher(facultyText, facultyLayout));

        // The "other" edits have no layout, so their watchers restyle the edit itself.
        qualificationOtherEdit.addTextChangedListener(new RequiredFieldWatcher(qualificationOtherEdit));
        schoolOtherEdit.addTextChangedListener(new RequiredFieldWatcher(schoolOtherEdit));
        majorOtherEdit.addTextChangedListener(new RequiredFieldWatcher(majorOtherEdit));
        facultyOtherEdit.addTextChangedListener(new RequiredFieldWatcher(facultyOtherEdit));

        submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);


        cancelButton = (CustomButtonView) rootView.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this form off the back stack; nothing that was typed is kept.
                if(getActivity()!=null)
                    getFragmentManager().popBackStack();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible dialog blocks submit, so a tap behind an open message does not start a
                // second request.
                if(isReady && !(messageDialog!=null && messageDialog.isVisible())) {
                    isReady=false;
                    // Errors are collected across all checks, so every empty field is marked at
                    // once rather than only the first one.
                    Boolean validationError = false;
                    if (schoolText.getText().length() == 0) {
                        // Drawable border
                        ((ViewGroup) schoolLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        validationError = true;
                    } else {
                        ((ViewGroup) schoolLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }
                    try {
                        // When the attachment is mandatory, a fresh watcher clears the red border
                        // once the label gets text. The check itself uses uploadedFileName, which
                        // only a successful upload sets. A failure while loading the setting
                        // counts as a missing attachment.
                        if(SettingsStore.load(getActivity(), "1075").isMandatory()) {
                            certificateText.removeTextChangedListener(certificateWatcher);
                            certificateWatcher = new RequiredFieldWatcher(certificateText,certificateAttachLayout);
                            certificateText.addTextChangedListener(certificateWatcher);
                            if (uploadedFileName.trim().length() != 0) {
                                ((ViewGroup) certificateText.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                            } else {
                                ((ViewGroup) certificateText.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                                validationError = true;
                            }

                        }
                    } catch (Exception e) {
                        ((ViewGroup) certificateText.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        validationError = true;
                    }
                    if (startDateText.getText().length() == 0) {
                        // Drawable border
                        ((ViewGroup) startDateLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        validationError = true;
                    } else {
                        ((ViewGroup) startDateLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }

                    if (endDateText.getText().length() == 0) {
                        // Drawable border
                        ((ViewGroup) endDateLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        validationError = true;
                    } else {
                        ((ViewGroup) endDateLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }
                    if (schoolText.getText().length() == 0) {
                        // Drawable border
                        ((ViewGroup) schoolLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        validationError = true;
                    } else {
                        ((ViewGroup) schoolLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }
                    if (majorText.getText().length() == 0) {
                        // Drawable border
                        ((ViewGroup) majorLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        validationError = true;
                    } else {
                        ((ViewGroup) majorLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }
                    if (qualificationText.getText().length() == 0) {
                        // Drawable border
                        ((ViewGroup) qualificationLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        validationError = true;
                    } else {
                        ((ViewGroup) qualificationLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }
                    if (facultyText.getText().length() == 0) {
                        // Drawable border
                        ((ViewGroup) facultyLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                        validationError = true;
                    } else {
                        ((ViewGroup) facultyLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }


                    // An "other" edit is required only while it is enabled, which happens after
                    // its list's "-1" entry is picked.
                    if (schoolOtherEdit.isEnabled() && schoolOtherEdit.getText().length() == 0) {
                        // Drawable border
                        schoolOtherEdit.setBackground(AppUtils.createBorderDrawable(getActivity()));
                        validationError = true;
                    } else {
                        schoolOtherEdit.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }

                    if (majorOtherEdit.isEnabled() && majorOtherEdit.getText().length() == 0) {
                        // Drawable border
                        majorOtherEdit.setBackground(AppUtils.createBorderDrawable(getActivity()));
                        validationError = true;
                    } else {
                        majorOtherEdit.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }
                    if (qualificationOtherEdit.isEnabled() && qualificationOtherEdit.getText().length() == 0) {
                        // Drawable border
                        qualificationOtherEdit.setBackground(AppUtils.createBorderDrawable(getActivity()));
                        validationError = true;
                    } else {
                        qualificationOtherEdit.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }
                    if (facultyOtherEdit.isEnabled() && facultyOtherEdit.getText().length() == 0) {
                        // Drawable border
                        facultyOtherEdit.setBackground(AppUtils.createBorderDrawable(getActivity()));
                        validationError = true;
                    } else {
                        facultyOtherEdit.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    }



                    // After an error, submit stays disabled until a watcher sees new text or a
                    // lookup layout is tapped while online. isReady is reset so that the next tap
                    // is accepted.
                    if (validationError) {
                        submitButton.setEnabled(false);
                        messageDialog = new MessageDialog(getActivity(), ErrorMessages.getErrorMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                        isReady=true;
                        return;
                    }

                    Calendar myCal = Calendar.getInstance();
                    myCal.setTime(new Date());

                    Calendar endCal = Calendar.getInstance();
                    endCal.setTime(AppUtils.parseDate(endDateText.getText().toString()));

                    Calendar startCal = Calendar.getInstance();
                    startCal.setTime(AppUtils.parseDate(startDateText.getText().toString()));


                    // Equal dates pass; only an end date strictly before the start is rejected.
                    // Example: start 10 March and end 9 March shows dateError.
                    if(endCal.before(startCal)){
                        submitButton.setEnabled(false);
                        messageDialog = new MessageDialog(getActivity(), R.string.dateError, 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                        isReady=true;
                        return;
                    }
                         //No internet connection
                    if (AppUtils.showNoInternetDialog(getActivity())) {
                        isReady=true;
                        submitButton.setEnabled(false);
                        return;
                    }

                    // If reading the notes throws, the notes are sent empty and the submit
                    // continues.
                    String notesText = "";
                    //clean notes
                    try {
                        notesText = notesEdit.getTextValue();
                        notesText=TextSanitizer.sanitize(notesText);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                    // A list that was never picked has no tag and is sent as "-1", the same key as
                    // the "other" entry.
                    String school = schoolText.getTag()==null?"-1":schoolText.getTag().toString();
                    String major = majorText.getTag()==null?"-1":majorText.getTag().toString();
                    String qualification = qualificationText.getTag()==null?"-1":qualificationText.getTag().toString();
                    String faculty = facultyText.getTag()==null?"-1":facultyText.getTag().toString();
                    String country = countryText.getTag()==null?"-1":countryText.getTag().toString();
                    String city = cityText.getTag()==null?"-1":cityText.getTag().toString();
                    // The dates are formatted again from the parsed calendars, and the free-text
                    // fields are sanitized. CertificateAttach is "" when nothing has been
                    // uploaded. submitEducationRequest passes the whole string through encryptAes.
                    String url = getResources().getString(R.string.language) +
                            "&companyCode=" + companyCode +
                            "&branchCode=" + branchCode +
                            "&sharedKey=" + sharedKey +
                            "&employeeCode=" + employeeCode +
                            "&password=" + employeePassword +
                            "&StartDate=" + DateFormatter.format(AppUtils.formatDate(startCal)) +
                            "&EndDate=" + DateFormatter.format(AppUtils.formatDate(endCal)) +
                            "&school=" + school +
                            "&major=" + major +
                            "&degree=" + qualification +
                            "&faculty=" + faculty +
                            "&SchoolText=" + TextSanitizer.sanitize(schoolOtherEdit.getText().toString()) +
                            "&MajorText=" + TextSanitizer.sanitize(majorOtherEdit.getText().toString()) +
                            "&DegreeText=" + TextSanitizer.sanitize(qualificationOtherEdit.getText().toString()) +
                            "&FacultyText=" + TextSanitizer.sanitize(facultyOtherEdit.getText().toString()) +
                            "&CountryCode=" + country +
                            "&CityCode=" + city +
                            "&notes=" + notesText +
                            "&sourceChannel=" + AppConstants.platform +
                            "&CertificateAttach=" + uploadedFileName +

                            "&return=2";

                    submitEducationRequest(url);
                }
            }
        });

        // Taps on the background or the scroll view close any open dropdown and hide the keyboard.
        View rootLayout = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        View scrollView = rootView.findViewById(R.id.scroll);

        rootLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                hideAllDropdowns();
                AppUtils.hideKeyboard(getActivity());

            }
        });
        scrollView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                hideAllDropdowns();
                AppUtils.hideKeyboard(getActivity());

            }
        });
        // onSetup comes from the base class and runs after all views are wired.
        onSetup();

        return rootView;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // Handles picks from the country and city lists. A new country clears the city text and
        // sets the city tag to -1, which makes the next city tap fetch that country's cities.
        int listId = parent.getId();
        if (listId == R.id.listView_City_Address) {
            cityText.setText(cityList.get(position).getValue());
            cityText.setTag(Integer.parseInt(cityList.get(position).getKey()));
        } else if (listId == R.id.listview_countryaddress) {
            countryText.setText(countryItems.get(position).getValue());
            countryText.setTag(Integer.parseInt(countryItems.get(position).getKey()));
            cityText.setText("");
            cityText.setTag(-1);
        }

        // Both address lists close after any pick.
        countryListView.setVisibility(ListView.GONE);
        cityListView.setVisibility(ListView.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Handles permission requests made with code 1, checking only the first result. Requests
        // made through permissionLauncher arrive in onPermissionResult instead.
        if (requestCode == 1) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showImageSourceDialog();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves what onActivityCreated restores. Tags are written as strings and only when set, so
        // a missing key later means no selection. The cached lookup lists are not saved, so each
        // list is fetched again after recreation.
        super.onSaveInstanceState(outState);
        outState.putString("start_dateTxt", startDateText.getText().toString());
        outState.putString("end_dateTxt", endDateText.getText().toString());
        outState.putString("editText_notes", notesEdit.getText().toString());
        outState.putString("certificate_attach_Txt", certificateText.getText().toString());
        outState.putString("transactionInternalType", transactionType);
        outState.putString("school_TypeTxt", schoolText.getText().toString());
        outState.putString("majorTxt", majorText.getText().toString());
        outState.putString("qualificationTxt", qualificationText.getText().toString());
        outState.putString("country_TypeTxt", countryText.getText().toString());
        outState.putString("cityTxt", cityText.getText().toString());
        outState.putString("facultyTxt", facultyText.getText().toString());
        outState.putInt("start_day", startDay);
        outState.putInt("start_month", startMonth);
        outState.putInt("start_year", startYear);
        outState.putInt("end_month", endMonth);
        outState.putInt("end_year", endYear);
        outState.putInt("end_day", endDay);

        if (schoolText.getTag() != null) {
            outState.putString("school_TypeTxtTag", schoolText.getTag().toString());
        }
        if (majorText.getTag() != null) {
            outState.putString("majorTxtTag", majorText.getTag().toString());
        }
        if (qualificationText.getTag() != null) {
            outState.putString("qualificationTxtTag", qualificationText.getTag().toString());
        }
        if (countryText.getTag() != null) {
            outState.putString("country_TypeTxtTag", countryText.getTag().toString());
        }
        if (cityText.getTag() != null) {
            outState.putString("cityTxtTag", cityText.getTag().toString());
        }
        if (facultyText.getTag() != null) {
            outState.putString("facultyTxtTag", facultyText.getTag().toString());
        }

        // Only renderedImageUri is kept, under the key "imageUri".
        if (renderedImageUri != null)
            outState.putString("imageUri", renderedImageUri.toString());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Stops the parent scroll view from taking the gesture so the list can scroll. Returning
        // false leaves normal touch handling to the list.
        view.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    @Override
    public void onFileSelected(String path, boolean isCompressed, boolean mediaAdded, boolean isMediaCanceled, String fileExtension) {
        // ImagePicker's callback after a pick. It builds a file URI from the path, shows the
        // file's name and starts the upload unless the device is offline. Names containing png,
        // jpg, jpeg, bmp or gif in any case upload as images and all others as files, both with
        // the operation "gallery".
        try{
            imageUri = Uri.fromFile(new File(path));
            selectedFileName = AppUtils.getFileNameFromPath(getActivity(),imageUri);

            // The extension is the text after the last dot: "scan.final.PDF" gives "PDF", and a
            // name without a dot gives the whole name.
            String[] parts = selectedFileName.split("\\.");

            // Get the last part
            String extension = parts[parts.length - 1];
            Logger.debug("extension",extension);
            // The label shows the full picked name, unlike camera captures, which drop the first
            // ten characters.
            certificateText.setText(selectedFileName);
            if( AppUtils.showNoInternetDialog(getActivity())){
                return;
            }
            if (selectedFileName.toLowerCase().contains(".png") || selectedFileName.toLowerCase().contains(".jpg")
                    || selectedFileName.toLowerCase().contains("jpeg") || selectedFileName.toLowerCase().contains("bmp")
                    || selectedFileName.toLowerCase().contains("gif")
            ) {
                uploadInBackground(imageTypeName, "gallery" , extension);
            } else {
                uploadInBackground(fileTypeName, "gallery" , extension);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Multi-file, cancel, progress and done callbacks from the picker are not used by this form.
     */
    @Override
    public void onFilesSelected(ArrayList files, boolean isCompressed, String fileExtension) {

    }

    @Override
    public void onSelectionCancelled() {

    }

    @Override
    public void onSelectionProgress(int progressPercentage) {

    }

    @Override
    public void onSelectionDone() {

    }


    /**
     * TextWatcher that removes the error styling once a required field is filled, and enables
     * submit again. The constructor chooses between two modes: with a layout it restyles the
     * layout's parent, and without one it restyles the "other" edit itself.
     */
    public class RequiredFieldWatcher implements TextWatcher {

        public CustomTextView textView;
        public CustomEditTextView2 editText2;
        public CustomEditTextView editText;
        public LinearLayout layout;



        public RequiredFieldWatcher(CustomTextView textView, LinearLayout layout) {
            this.textView = textView;

            this.layout = layout;
        }


        public RequiredFieldWatcher(CustomEditTextView2 editText) {
            this.editText2 = editText;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Blank or whitespace-only text changes nothing; the border turns red again only on
            // the next submit.
            if (s.toString().trim().length() > 0) {

                if (layout != null) {
                    ((ViewGroup)layout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                } else {
                    if(editText!=null) editText.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    if(editText2!=null) editText2.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }
                // Enables submit again after validation or an offline lookup tap disabled it.
                submitButton.setEnabled(true);
            }

        }



    }


    @Override
    public void onResume(){
        super.onResume();
    }


}
