package app.screens;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Announcement;
import com.fenrevan.android.mename.bean.BusinessTripResumption;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.bean.VacationResumption;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.custom.NotificationDialog;
import com.fenrevan.android.mename.fcm.MyFirebaseMessagingService;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import app.adapter.AnnouncementDateAdapter;
import app.adapter.AnnouncementDescriptionAdapter;
import app.adapter.VacationResumptionAdapter;
import app.adapter.BusinessTripResumptionAdapter;
import me.leolin.shortcutbadger.ShortcutBadger;
import app.base.BaseListFragment;
import app.network2.ApiClient;
import app.network2.NetworkRequests;
import app.text.AppSettings;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.ErrorMessages;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.AesCipher;
import app.util2.TextCipher;
import app.text.SettingsStore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Notification panel: one row per notification category, each with an icon tinted while its stored
 * counter is above zero. Vacation and business-trip resumptions expand in place, at most one at a
 * time. The other rows hand off to the host activity.
 */
public class NotificationPanelFragment extends BaseListFragment implements View.OnClickListener, View.OnTouchListener
{

    public LinearLayout vacationResumptionContainer, businessTripContainer, announcementsContainer;

    /**
     * Kept as a double so the page count division in loadAnnouncements is not truncated.
     */
    public double pageSize = 15;
    public int pageNum = 1, totalPages = 1;

    public ListView announcementsListView, businessTripListView, vacationListView;
    public LinearLayout workFlowButton, recommendationsButton, businessTripApprovalButton, vacationResumptionButton, vacationResumptionButton2;
    public LinearLayout businessTripResumptionButton, businessTripResumptionButton2, announcementsButton, announcementsButton2;
    public ArrayList new_regesiter_evaluation_list_item;
    /**
     * null means "not fetched yet" and an empty list means "fetched, nothing to show". onClick
     * fetches only while this is null.
     */
    public ArrayList vacationResumptions;
    /**
     * Same null/empty meaning as vacationResumptions.
     */
    public ArrayList businessTripResumptions;
    public CustomTextView noAnnouncementsText, noBusinessTripText, noVacationText;
    public UserLogin userLogin;
    public String companyCode, branchCode, sharedKey, employeeCode, employeePassword, settingsUrl;
    public ImageView workFlowImage, businessTripApprovalImage, recommendationsImage, vacationResumptionImage, businessTripResumptionImage, greetingsImage;
    public ImageView votesImage, announcementsImage, tibbiImage, loadingImageView;
    public LinearLayout votesButton, requestApprovalButton, recommendationsMainContainer;
    public LinearLayout greetingsButton, greetingsMainContainer;

    public LinearLayout tibbiMainContainer, votesMainContainer, announcementsMainContainer;
    public String notificationMessage, notificationTitle, notificationImageUrl, tibbiUrl;
    public AnnouncementDateAdapter announcementAdapter;
    public LinearLayout tibbiButton;
    public boolean enabled = true;
    /**
     * Stays "0" when the user login cannot be read, which hides the recommendations row.
     */
    public String wfRecommendation = "0";
    public int liteMode, loadedCount;
    /**
     * Remembers which expandable container the user opened, so it can be reopened after
     * recreation.
     */
    public View lastVisibleContainer;
    public ImageView tibbiLoadingImage;
    public MessageDialog messageDialog;
    private static RequestQueue tibbiRequestQueue;

    public SharedPreferences myPrefs;
    public SharedPreferences.Editor myPrefsEditor;

    public LocalStore sessionManager; //Used for Shared Preferences

    //---------------------------------------- Settings Service -------------------------

    public AppSettings businessTripService;
    public AppSettings workFlowService;

    //---------------------------------------- End Settings Service -----------------------------


    public void showTibbi(String message, String urlr) {
        // Expects urlr shaped like "base?vars=plain-query" and POSTs the query AES-encrypted under
        // a fresh random key. message is only logged here.
        Logger.debug("TibbiUrl", message);

        String randKey = AppUtils.generateRandomAlphanumeric();
        AesCipher aesCipher = new AesCipher();

        // urlr must contain "vars=", or r[1] below throws ArrayIndexOutOfBoundsException before
        // any request is built. Example: "a/T.php?vars=x=1&y=2" gives r[0] = "a/T.php?" and r[1] =
        // "x=1&y=2".
        String[] r = urlr.split("vars=");

        // replace() drops every '?' in the base part, not only the trailing one left by the split.
        String url = r[0].replace("?", "");
        String data = r[1];

        String dataencAES = "";
        try {

            // If encryption throws, dataencAES stays "" and the request is still sent with an
            // empty "vars" value.
            dataencAES = aesCipher.encrypt(data, randKey);
            Logger.debug("dataencAES", dataencAES);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final String finalDat = dataencAES;
        try {
            tibbiLoadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);
            tibbiLoadingImage.setVisibility(View.VISIBLE);
            Request<String> strRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response2) {
                            tibbiLoadingImage.setVisibility(View.GONE);
                            Logger.info("Response", response2.trim());
                            try {

                                JSONObject object = new JSONObject(response2.trim());
                                // A missing or non-integer "success" throws JSONException and ends
                                // in the generic unknown-error dialog.
                                if (object.getInt("success") == 1) {
                                    JSONObject object2 = object.optJSONObject("data");
                                    if (object2 != null && object2.has("url")) {
                                        String url = object2.getString("url");
                                        Logger.debug("urlTibb", url);
                                        tibbiUrl = url;

                                        // Below Android M the URL goes to whatever app handles
                                        // ACTION_VIEW. From M up it is passed to the host
                                        // activity, but only while the fragment is still attached.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                                            Intent intent = null;
                                            try {
                                                intent = new Intent(Intent.ACTION_VIEW,
                                                        Uri.parse(tibbiUrl));
                                                startActivity(intent);
                                            } catch (ActivityNotFoundException anfe) {
                                                Toast.makeText(getActivity(), "No application can handle this request." + " Please install a web browser Or update it if installed", Toast.LENGTH_LONG).show();
                                                anfe.printStackTrace();
                                            }

                                        } else {

                                            if (getActivity() != null && isAdded())
                                            {
                                                ((BaseActivityHome) getActivity()).showWebFragment((tibbiUrl), true);
                                            }

                                        }

                                    }
                                } else {

                                    String message = object.getString("message");

                                    // The server message is replaced by the first entry of the
                                    // first field in "errors", taken in the order
                                    // JSONObject.keys() yields. An empty error array makes get(0)
                                    // throw JSONException, which falls through to the
                                    // unknown-error dialog.
                                    JSONObject errors = object.optJSONObject("errors");
                                    if (errors != null) {
                                        // Use the first error of the first field, if any
                                        Iterator<String> keys = errors.keys();
                                        if (keys.hasNext()) {
                                            String firstKey = keys.next();
                                            JSONArray errorArray = errors.getJSONArray(firstKey);
                                            String firstErrorMessage = errorArray.get(0).toString();
                                            message = firstErrorMessage;
                                        }
                                    }
                                    MessageDialog dialog = new MessageDialog(getActivity(), message, 2);
                                    dialog.show(getChildFragmentManager(), "pop");
                                }
                            } catch (JSONException e) {
                                // The check is needed because getChildFragmentManager() throws
                                // once the fragment is detached.
                                if (isAdded()) {
                                    messageDialog = new MessageDialog(getActivity(), R.string.unknownError, 2);
                                    messageDialog.show(getChildFragmentManager(), "pop");
                                }
                                e.printStackTrace();
                            }


                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //display error message
                            Logger.info("ERROR", "error => " + error.toString());
                            tibbiLoadingImage.setVisibility(View.GONE);
                            if (isAdded()) {
                                MessageDialog msgdlg = new MessageDialog(getActivity(), ErrorMessages.get(getActivity(), 0), 2);
                                msgdlg.show(getChildFragmentManager(), "pop");
                            }
                        }
                    }
            ) {
                @Override
                public Map getParams() {
                    Map params = new HashMap<>();
                    params.put("vars", finalDat);
                    params.put("companycode", NetworkRequests.companyCode);
                    return params;
                }

                @Override
                public Map getHeaders() {
                    Map params = new HashMap();

                    // The same randKey that encrypted "vars" travels, encoded, in both headers.
                    // Header and body must come from one call, or the server cannot decrypt the
                    // body.
                    params.put("Authorization", ParamEncoder.encode(randKey));
                    params.put("MenaMe", ParamEncoder.encode(randKey));

                    return params;
                }
            };

            // A 10 s timeout with zero retries means this POST is never sent twice.
            strRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10 * 1000,//mTimeoutMs
                    0,//mMaxNumRetries
                    1f //mBackoffMultiplier
            ));


            // One Volley queue, on the application context, is shared by all calls.
            if (tibbiRequestQueue == null) {
                tibbiRequestQueue = Volley.newRequestQueue(getActivity().getApplicationContext());
            }
            tibbiRequestQueue.add(strRequest);
        } catch (Exception ee) {

        }


    }


    public void loadAnnouncements(final String message) {


        String randKey = AppUtils.generateRandomAlphanumeric();
        String dataencAES = AppUtils.encryptAes(message, randKey);
        HashMap config2 = sessionManager.getSettingsValues();
        String urlSettings = (String) config2.get("urlSettings");

        // All three loaders share this spinner, so whichever response arrives first hides it while
        // the others may still be loading.
        loadingImageView.setVisibility(View.VISIBLE);
        final Call<String> serverRequest = ApiClient.createRoutes(getContext(), urlSettings).getAnnouncementAPI(ParamEncoder.encode(randKey), ParamEncoder.encode(randKey), dataencAES,companyCode,urlSettings);
        serverRequest.enqueue(new Callback<String>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                loadingImageView.setVisibility(View.GONE);
                try {
                    // Page 1 starts a fresh list and later pages append to it. A response must
                    // therefore belong to the pageNum current when it arrives.
                    if (pageNum == 1) {
                        new_regesiter_evaluation_list_item = new ArrayList();
                    }
                    JSONObject jsonobject = new JSONObject(response.body());

                    // Every top-level key of the response object is parsed as one Announcement, so
                    // list order follows the JSONObject key iteration order.
                    Iterator<String> keys = jsonobject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        Announcement data = new Gson().fromJson(jsonobject.get(key).toString(), Announcement.class);
                        new_regesiter_evaluation_list_item.add(data);
                    }
                    // The total record count is read from the first announcement. An empty object
                    // makes get(0) throw, which lands in the catch below and shows the no-data
                    // text.
                    int totalRec = Integer.parseInt(((Announcement) new_regesiter_evaluation_list_item.get(0)).getNumberOfRecords());
                    // pageSize is a double, so this is floating division before rounding up. For
                    // example, 31 records give 31 / 15.0 = 2.07, which becomes 3 pages; integer
                    // division would give 2.
                    totalPages = (int) Math.ceil(totalRec / pageSize);

                    callRefreshAnnouncements(NotificationPanelFragment.this);

                } catch (Exception e) {
                    // Any failure to parse, including a null body, discards all pages loaded so
                    // far, not just the current one.
                    announcementsListView.setVisibility(View.GONE);
                    noAnnouncementsText.setVisibility(View.VISIBLE);
                    new_regesiter_evaluation_list_item = new ArrayList();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImageView.setVisibility(View.GONE);
                t.printStackTrace();
                if(isAdded())
                {
                    try {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

    }

    public void requestVacationResumptions() {
        String message = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode="
                + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword
                + "&sourceChannel=" + AppConstants.platform + "&getFilters=2&requestOptions=1" + "&return=2";
        loadVacationResumptions(message);
    }

    public void loadVacationResumptions(final String message) {
        String randKey = AppUtils.generateRandomAlphanumeric();
        String dataencAES = AppUtils.encryptAes(message, randKey);
        HashMap config2 = sessionManager.getSettingsValues();
        String urlSettings = (String) config2.get("urlSettings");
        loadingImageView.setVisibility(View.VISIBLE);
        final Call<String> serverRequest = ApiClient.createRoutes(getContext(), urlSettings).getVacationResumptionAPI(ParamEncoder.encode(randKey), ParamEncoder.encode(randKey), dataencAES,companyCode,urlSettings);
        serverRequest.enqueue(new Callback<String>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                loadingImageView.setVisibility(View.GONE);
                // The row's button is hidden on every response, so the container, with either the
                // list or the no-data text, takes its place.
                vacationResumptionButton.setVisibility(View.GONE);
                try {
                    // The body must be a JSON array. Anything else, including a null body, lands
                    // in the catch and stores an empty list, which shows the no-data text.
                    JSONArray jsonarray = new JSONArray(response.body());

                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<VacationResumption>>() {
                    }.getType();
                    // Gson yields an empty list, not null, for "[]", so the refresh below always
                    // gets a non-null list.
                    vacationResumptions = gson.fromJson(jsonarray.toString(), listType);
                    callRefreshVacation(NotificationPanelFragment.this);
                } catch (Exception e) {
                    vacationResumptionContainer.setVisibility(View.VISIBLE);
                    noVacationText.setVisibility(View.VISIBLE);
                    vacationListView.setVisibility(View.GONE);
                    vacationResumptions = new ArrayList();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImageView.setVisibility(View.GONE);
                t.printStackTrace();
                if(isAdded())
                {
                    try {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });


    }

    public void requestBusinessTripResumptions() {
        String message = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode="
                + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword
                + "&sourceChannel=" + AppConstants.platform + "&getFilters=2&requestOptions=1" + "&return=2";
        loadBusinessTripResumptions(message);
    }

    public void loadBusinessTripResumptions(final String message) {
        String randKey = AppUtils.generateRandomAlphanumeric();
        String dataencAES = AppUtils.encryptAes(message, randKey);
        HashMap config2 = sessionManager.getSettingsValues();
        String urlSettings = (String) config2.get("urlSettings");
        loadingImageView.setVisibility(View.VISIBLE);
        final Call<String> serverRequest = ApiClient.createRoutes(getContext(), urlSettings).getBusinessTripResumptionNotificationAPI(ParamEncoder.encode(randKey), ParamEncoder.encode(randKey), dataencAES,companyCode,urlSettings);
        serverRequest.enqueue(new Callback<String>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                loadingImageView.setVisibility(View.GONE);
                businessTripResumptionButton.setVisibility(View.GONE);
                try {
                    // Same contract as the vacation response: a JSON array, or else an empty list
                    // plus the no-data text.
                    JSONArray jsonarray = new JSONArray(response.body());

                    Gson gson = new Gson();
                    Type listType = new TypeToken<List<BusinessTripResumption>>() {
                    }.getType();
                    businessTripResumptions = gson.fromJson(jsonarray.toString(), listType);
                    callRefreshBusinessTrip(NotificationPanelFragment.this);
                } catch (Exception e) {
                    businessTripListView.setVisibility(View.GONE);
                    noBusinessTripText.setVisibility(View.VISIBLE);
                    businessTripContainer.setVisibility(View.VISIBLE);
                    businessTripResumptions = new ArrayList();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImageView.setVisibility(View.GONE);
                t.printStackTrace();
                if(isAdded())
                {
                    try {
                        messageDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                        messageDialog.show(getChildFragmentManager(), "pop");
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }

    /**
     * Hides the containers only; the list and no-data views inside keep their visibility.
     */
    public void hideNoDataViews() {
        businessTripContainer.setVisibility(View.GONE);
        vacationResumptionContainer.setVisibility(View.GONE);
        announcementsContainer.setVisibility(View.GONE);
    }

    public void refreshBusinessTripView() {
        // Null and empty both show the no-data text.
        if (businessTripResumptions != null && businessTripResumptions.size() > 0) {
            showBusinessTripList();
        } else {
            businessTripListView.setVisibility(View.GONE);
            noBusinessTripText.setVisibility(View.VISIBLE);
            businessTripContainer.setVisibility(View.VISIBLE);
        }
    }

    public void refreshVacationView() {
        // Null and empty both show the no-data text.
        if (vacationResumptions != null && vacationResumptions.size() > 0) {
            showVacationList();
        } else {
            vacationResumptionContainer.setVisibility(View.VISIBLE);
            noVacationText.setVisibility(View.VISIBLE);
            vacationListView.setVisibility(View.GONE);
        }
    }

    public void refreshAnnouncementView() {
        // Requires new_regesiter_evaluation_list_item to be non-null.
        if (new_regesiter_evaluation_list_item.size() > 0) {
            showAnnouncementList();
        } else {
            announcementsListView.setVisibility(View.GONE);
            noAnnouncementsText.setVisibility(View.VISIBLE);
            announcementsContainer.setVisibility(View.VISIBLE);
        }
    }

    public void showAnnouncementList() {
        // Later pages keep the current scroll position.
        int firstPosition = announcementsListView.getFirstVisiblePosition();
        View firstChild = announcementsListView.getChildAt(0);
        int firstTop = firstChild == null ? 0 : firstChild.getTop();
        announcementAdapter = new AnnouncementDateAdapter(new_regesiter_evaluation_list_item, R.layout.custom_announcement, getActivity());
        announcementsListView.setAdapter(announcementAdapter);
        if (pageNum > 1) {
            announcementsListView.setSelectionFromTop(firstPosition, firstTop);
        }
        announcementsListView.setVisibility(View.VISIBLE);
        noAnnouncementsText.setVisibility(View.GONE);
        announcementsContainer.setVisibility(View.VISIBLE);
        announcementsButton.setVisibility(View.GONE);
        announcementsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load the next page once the end of the list is reached
                if ((firstVisibleItem + visibleItemCount) >= totalItemCount) {
                    // totalPages > pageNum stops requests after the last page. pageNum is advanced
                    // first, so reloadAnnouncements asks for the new page.
                    if (totalPages > pageNum) {

                        pageNum = pageNum + 1;
                        callReloadAnnouncements(NotificationPanelFragment.this);

                    }
                }

            }
        });
    }

    public void showBusinessTripList() {
        final BusinessTripResumptionAdapter adapter = new BusinessTripResumptionAdapter(businessTripResumptions, R.layout.custom_business_trip_resumption, getActivity(), rootView);
        businessTripListView.setAdapter(adapter);
        fitListHeightByOrientation(adapter, businessTripListView);
        businessTripListView.setVisibility(View.VISIBLE);
        noBusinessTripText.setVisibility(View.GONE);
        businessTripContainer.setVisibility(View.VISIBLE);
    }

    public void showVacationList() {
        final VacationResumptionAdapter adapter = new VacationResumptionAdapter(vacationResumptions, R.layout.custom_business_trip_resumption, getActivity(), rootView);
        vacationListView.setAdapter(adapter);
        vacationListView.setVisibility(View.VISIBLE);
        fitListHeightByOrientation(adapter, vacationListView);
        vacationResumptionContainer.setVisibility(View.VISIBLE);
    }

    /**
     * resultPerPage must stay equal to pageSize, or totalPages no longer matches what the server
     * pages by.
     */
    public void reloadAnnouncements() {
        String message = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode="
                + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword
                + "&sourceChannel=" + AppConstants.platform + "&getFilters=2&encryptAttachments=1&pageNum=" + pageNum + "&resultPerPage=15&requestOptions=1"
                + "&return=2";
        loadAnnouncements(message);
    }

    /**
     * Restores the fetched lists. The container restored visible here is hidden again by
     * hideNoDataViews below, then reopened by the lastVisibleContainer block.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("requestitems")) {
                new_regesiter_evaluation_list_item = (ArrayList) savedInstanceState.getSerializable("requestitems");
                if (new_regesiter_evaluation_list_item.size() > 0) {
                    AnnouncementDescriptionAdapter adapter = new AnnouncementDescriptionAdapter(new_regesiter_evaluation_list_item, R.layout.custom_announcement, getActivity());
                    announcementsListView.setAdapter(adapter);
                    fitListHeightByOrientation(adapter, announcementsListView);
                }
            }
            if (savedInstanceState.containsKey("businessTripResumptionList")) {
                businessTripResumptions = (ArrayList) savedInstanceState.getSerializable("businessTripResumptionList");
                if (businessTripResumptions.size() > 0) {
                    BusinessTripResumptionAdapter adapter = new BusinessTripResumptionAdapter(businessTripResumptions, R.layout.custom_business_trip_resumption, getActivity(), rootView);
                    businessTripListView.setAdapter(adapter);
                    fitListHeightByOrientation(adapter, businessTripListView);
                }
            }
            if (savedInstanceState.containsKey("vacationResumptionList")) {
                vacationResumptions = (ArrayList) savedInstanceState.getSerializable("vacationResumptionList");
                if (vacationResumptions.size() > 0) {
                    VacationResumptionAdapter adapter = new VacationResumptionAdapter(vacationResumptions, R.layout.custom_business_trip_resumption, getActivity(), rootView);
                    vacationListView.setAdapter(adapter);
                    fitListHeightByOrientation(adapter, vacationListView);
                }
            }
            if (savedInstanceState.containsKey("LastVisibleContainer")) {
                // The saved value is a view id from this layout, so findViewById must find it in
                // rootView.
                lastVisibleContainer = rootView.findViewById(savedInstanceState.getInt("LastVisibleContainer"));
                lastVisibleContainer.setVisibility(View.VISIBLE);
            }
            // Must run after the restores above and before the block below, so exactly one
            // container ends up open.
            hideNoDataViews();
        }
        // lastVisibleContainer survives here without a saved state too, for example when the view
        // is recreated while the fragment instance is kept.
        if (lastVisibleContainer != null) {
            if (lastVisibleContainer.getId() == vacationResumptionContainer.getId()) {
                vacationResumptionButton.setVisibility(View.GONE);
                vacationResumptionContainer.setVisibility(View.VISIBLE);
                refreshVacationView();
            } else if (lastVisibleContainer.getId() == businessTripContainer.getId()) {
                businessTripResumptionButton.setVisibility(View.GONE);
                businessTripContainer.setVisibility(View.VISIBLE);
                refreshBusinessTripView();
            } else if (lastVisibleContainer.getId() == announcementsContainer.getId()) {
                announcementsButton.setVisibility(View.GONE);
                announcementsContainer.setVisibility(View.VISIBLE);
                refreshAnnouncementView();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.loadWorkFlow:

                // When the service is disabled the counter is left untouched and the icon stays
                // tinted.
                if (!workFlowService.isEnabled()) {
                    Toast.makeText(getActivity(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
                    return;
                }

                workFlowImage.setColorFilter(null);
                myPrefsEditor.putInt(MyFirebaseMessagingService.countWorkFlowApprovalKey, 0);
                ((BaseActivityHome) getActivity()).showEmployeeFragment(0, null);

                break;
            case R.id.loadRecomendations:


                if (!workFlowService.isEnabled()) {
                    Toast.makeText(getActivity(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
                    return;
                }

                recommendationsImage.setColorFilter(null);

                myPrefsEditor.putInt(MyFirebaseMessagingService.countWorkFlowRecommendationKey, 0);
                ((BaseActivityHome) getActivity()).showEmployeeFragment(5, null);

                break;
            case R.id.loadBusinessTripApproval:

                if (!businessTripService.isEnabled()) {
                    Toast.makeText(getActivity(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
                    return;
                }


                businessTripApprovalImage.setColorFilter(Color.TRANSPARENT);
                myPrefsEditor.putInt(MyFirebaseMessagingService.countBusinessTripApprovalKey, 0);
                ((BaseActivityHome) getActivity()).showEmployeeFragment(2, null);

                break;
            case R.id.loadVacationResumption:
            case R.id.loadVacationResumption2:
                vacationResumptionImage.setColorFilter(null);
                myPrefsEditor.putInt(MyFirebaseMessagingService.countVacationResumptionKey, 0);
                // A failed request (onFailure) leaves the list null, so the next tap tries again.
                // A parse failure stores an empty list, so later taps only toggle.
                if (vacationResumptions == null) {
                    if (AppUtils.showNoInternetDialog(getActivity()))
                        return;
                    // Set before the request is sent, so state saving and restoring know which
                    // panel was opened even while the response is pending.
                    lastVisibleContainer = vacationResumptionContainer;
                    resetContainers();
                    requestVacationResumptions();
                } else {
                    // If the list is already fetched, a second tap on an open panel collapses it.
                    // Otherwise every panel is closed first so only this one ends up open.
                    if (vacationResumptionContainer.getVisibility() == View.VISIBLE) {
                        resetContainers();
                        vacationResumptionContainer.setVisibility(View.GONE);
                        vacationResumptionButton.setVisibility(View.VISIBLE);
                        return;
                    }
                    resetContainers();
                    lastVisibleContainer = vacationResumptionContainer;
                    if (vacationResumptions.size() > 0) {
                        showVacationList();
                    } else {
                        noVacationText.setVisibility(View.VISIBLE);
                        vacationListView.setVisibility(View.GONE);
                    }
                    vacationResumptionContainer.setVisibility(View.VISIBLE);
                    vacationResumptionButton.setVisibility(View.GONE);
                    break;
                }
                break;
            case R.id.loadBusinessTripResumption:
            case R.id.loadBusinessTripResumption2:
                businessTripResumptionImage.setColorFilter(null);
                myPrefsEditor.putInt(MyFirebaseMessagingService.countBusinessTripResumptionKey, 0);

                if (businessTripResumptions == null) {
                    if (AppUtils.showNoInternetDialog(getActivity()))
                        return;

                    lastVisibleContainer = businessTripContainer;
                    resetContainers();
                    requestBusinessTripResumptions();
                } else {
                    if (businessTripContainer.getVisibility() == View.VISIBLE) {
                        resetContainers();
                        businessTripContainer.setVisibility(View.GONE);
                        businessTripResumptionButton.setVisibility(View.VISIBLE);
                        return;
                    }
                    resetContainers();
                    lastVisibleContainer = businessTripContainer;
                    if (businessTripResumptions != null && businessTripResumptions.size() > 0) {
                        showBusinessTripList();
                    } else {
                        noBusinessTripText.setVisibility(View.VISIBLE);
                        businessTripListView.setVisibility(View.GONE);
                    }
                    businessTripContainer.setVisibility(View.VISIBLE);
                    businessTripResumptionButton.setVisibility(View.GONE);
                    break;
                }
                break;
            case R.id.loadVotes:

                votesImage.setColorFilter(null);
                myPrefsEditor.putInt(MyFirebaseMessagingService.countVotesKey, 0);
                ((BaseActivityHome) getActivity()).showEmployeeFragment(4, null);
                break;

            case R.id.loadAnnouncements:
            case R.id.loadAnnouncements2:
                myPrefsEditor.putInt(MyFirebaseMessagingService.countAnnouncementsKey, 0);
                announcementsImage.setColorFilter(null);
                ((BaseActivityHome) getActivity()).showEmployeeFragment(200, null);
                break;
            case R.id.loadTibbi:

                myPrefsEditor.putInt(MyFirebaseMessagingService.countTibbiKey, 0);
                tibbiImage.setColorFilter(null);
                // A sex of 0 maps to "female" and any other value maps to "male".
                String sex = "female";
                int sexInt = userLogin != null ? userLogin.getSex() : 0;
                if (sexInt == 0) {
                    sex = "female";
                } else {
                    sex = "male";
                }

                SharedPreferences pre2 = getActivity().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE); // 0 - for private mode
                // "" when no registration id has been stored yet.
                String registrationId = pre2.getString("regId", "");

                String url2 = "https://hr-portal.example/application/hrms/db/include/api-v2/Tibbi.php";
                url2 += "?" + "vars=";
                // Built as a plain query string with no URL encoding. A null field is appended as
                // the text "null".
                StringBuilder params1 = new StringBuilder();

                params1.append("branchCode=" + "1");
                params1.append("&sharedKey=" + "YOUR_SHARED_KEY");
                params1.append("&companyCode=" + "cloudtest");

                // An exception from any getter stops the remaining personal fields, but the Auth
                // fields below are still appended.
                try {
                    params1.append("&employeeCode=" + employeeCode);
                    params1.append("&Mobile=" + userLogin.getMobile());
                    params1.append("&BirthDate=" + userLogin.getBirthDate());

                    params1.append("&Gender=" + sex);
                    params1.append("&CountryCode=" + userLogin.getCountryCode());
                    params1.append("&RegID=" + registrationId);
                    params1.append("&Email=" + userLogin.getEmail());
                    params1.append("&Name=" + userLogin.getEnglishName());

                } catch (Exception e) {

                }
                params1.append("&AuthCompanyCode=" + companyCode);
                params1.append("&AuthBranchCode=" + branchCode);
                params1.append("&Endpoint=HISTORY");

                // url3 is only logged, both in showTibbi and below. The plain link is what
                // showTibbi splits and AES-encrypts.
                String url3 = url2 + TextCipher.encrypt(params1.toString());

                String link = url2 + params1.toString();


                // The arguments are (log message, URL): showTibbi reads the "vars=" split from the
                // second argument only.
                showTibbi(url3, link);
                Logger.debug("tibbi_req", url3);

                break;

            case R.id.loadGreetings:
                myPrefsEditor.putInt(MyFirebaseMessagingService.countGreetingsKey, 0);
                greetingsImage.setColorFilter(null);
                ((BaseActivityHome) getActivity()).showEmployeeFragment(100, null);
                break;

        }
        // Branches that return early skip this apply(), so their counter reset stays pending on
        // this editor until a later apply() on the same editor.
        myPrefsEditor.apply();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.notification_panel_menu, container, false);
        // Requires arguments with "message", "title" and "image"; getArguments() returning null
        // would throw here.
        notificationMessage = getArguments().getString("message");
        notificationTitle = getArguments().getString("title");
        notificationImageUrl = getArguments().getString("image");

        businessTripService = SettingsStore.load(getActivity(), "1232");
        workFlowService = SettingsStore.load(getActivity(), "713");


        tibbiMainContainer = (LinearLayout) rootView.findViewById(R.id.mainloadtibbi);

        recommendationsMainContainer = (LinearLayout) rootView.findViewById(R.id.mainloadRecomendations);

        noAnnouncementsText = (CustomTextView) rootView.findViewById(R.id.noDataText);
        noBusinessTripText = (CustomTextView) rootView.findViewById(R.id.noDataText1);
        noVacationText = (CustomTextView) rootView.findViewById(R.id.noDataText2);
        vacationResumptionContainer = (LinearLayout) rootView.findViewById(R.id.vacationResumptionParant);
        businessTripContainer = (LinearLayout) rootView.findViewById(R.id.businessTripResumptionParant);
        announcementsContainer = (LinearLayout) rootView.findViewById(R.id.announcementsParant);
        sessionManager = new LocalStore(getActivity());
        workFlowImage = (ImageView) rootView.findViewById(R.id.workflowImage);
        businessTripApprovalImage = (ImageView) rootView.findViewById(R.id.workflowImage2);
        recommendationsImage = (ImageView) rootView.findViewById(R.id.RecomendationsImage);
        vacationResumptionImage = (ImageView) rootView.findViewById(R.id.vacationResumptionImage);
        businessTripResumptionImage = (ImageView) rootView.findViewById(R.id.businessTripsResumptionsImage);
        votesImage = (ImageView) rootView.findViewById(R.id.votesImage);
        announcementsImage = (ImageView) rootView.findViewById(R.id.announcementsImage);
        tibbiImage = (ImageView) rootView.findViewById(R.id.tibbi_image);
        greetingsImage = (ImageView) rootView.findViewById(R.id.greeting_image);
        greetingsButton = (LinearLayout) rootView.findViewById(R.id.loadGreetings);
        greetingsMainContainer = (LinearLayout) rootView.findViewById(R.id.mainLoadGreetings);
        // Without stored settings the codes stay null and are later concatenated into request
        // strings as "null".
        HashMap config = sessionManager.getSettingsValues();
        if (config != null) {
            companyCode = (String) config.get("companyCode");
            branchCode = (String) config.get("branchCode");
            settingsUrl = (String) config.get("urlSettings");
            sharedKey = (String) config.get("sharedKey");
        }
        HashMap config2 = sessionManager.getLoginValues();
        if (config2 != null) {
            employeeCode = (String) config2.get("employeeCode");
            employeePassword = (String) config2.get("employeePassword");
        }
        loadingImageView = (ImageView) rootView.findViewById(R.id.loadingImageView);
        loadedCount = 0;

        // If the user login cannot be read, liteMode stays 0 and wfRecommendation stays "0". That
        // hides recommendations but leaves Tibbi and greetings visible.
        try {

            userLogin = AppUtils.getUserLogin(this.getActivity());

            liteMode = userLogin.getLite();
            {
                wfRecommendation = userLogin.getWFRecommendation();
                if (userLogin.getIsTiBBi() == 0) {
                    tibbiMainContainer.setVisibility(View.GONE);
                }
                if (userLogin.getIs_show_greeting() == 0) {
                    greetingsMainContainer.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {

        }


        if (wfRecommendation.equals("1")) {
            recommendationsMainContainer.setVisibility(View.VISIBLE);
        } else {
            recommendationsMainContainer.setVisibility(View.GONE);
        }

        announcementsListView = (ListView) rootView.findViewById(R.id.announcementsListView);
        businessTripListView = (ListView) rootView.findViewById(R.id.businessTripResumptionListView);
        vacationListView = (ListView) rootView.findViewById(R.id.vacationResumptionListView);
        announcementsListView.setOnTouchListener(this);
        businessTripListView.setOnTouchListener(this);
        vacationListView.setOnTouchListener(this);
        workFlowButton = (LinearLayout) rootView.findViewById(R.id.loadWorkFlow);
        recommendationsButton = (LinearLayout) rootView.findViewById(R.id.loadRecomendations);
        businessTripApprovalButton = (LinearLayout) rootView.findViewById(R.id.loadBusinessTripApproval);
        vacationResumptionButton = (LinearLayout) rootView.findViewById(R.id.loadVacationResumption);
        vacationResumptionButton2 = (LinearLayout) rootView.findViewById(R.id.loadVacationResumption2);
        businessTripResumptionButton = (LinearLayout) rootView.findViewById(R.id.loadBusinessTripResumption);
        businessTripResumptionButton2 = (LinearLayout) rootView.findViewById(R.id.loadBusinessTripResumption2);
        announcementsButton = (LinearLayout) rootView.findViewById(R.id.loadAnnouncements);
        announcementsButton2 = (LinearLayout) rootView.findViewById(R.id.loadAnnouncements2);

        announcementsMainContainer = (LinearLayout) rootView.findViewById(R.id.mainloadAnnouncment);
        votesButton = (LinearLayout) rootView.findViewById(R.id.loadVotes);
        votesMainContainer = (LinearLayout) rootView.findViewById(R.id.mainloadvotes);

        if (liteMode == 1) {
            votesMainContainer.setVisibility(View.GONE);
        }


        // A null flag throws inside the try and leaves votes visible.
        try {
            if (userLogin.getHR_Modules_Active_Flag().equals("0")) {
                votesMainContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
        requestApprovalButton = (LinearLayout) rootView.findViewById(R.id.loadRequestApproval);
        tibbiButton = (LinearLayout) rootView.findViewById(R.id.loadTibbi);
        workFlowButton.setOnClickListener(this);
        recommendationsButton.setOnClickListener(this);
        businessTripApprovalButton.setOnClickListener(this);
        vacationResumptionButton.setOnClickListener(this);
        vacationResumptionButton2.setOnClickListener(this);
        businessTripResumptionButton.setOnClickListener(this);
        businessTripResumptionButton2.setOnClickListener(this);
        announcementsButton.setOnClickListener(this);
        announcementsButton2.setOnClickListener(this);
        votesButton.setOnClickListener(this);
        requestApprovalButton.setOnClickListener(this);
        tibbiButton.setOnClickListener(this);


        onSetup();


        greetingsButton.setOnClickListener(this);

        // Retrieve and interpret data from Notification Opening
        SharedPreferences appPrefs = getActivity().getSharedPreferences("notificationopen", Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = appPrefs.edit();
        String Key = "fragment_name";
        String FragValue = appPrefs.getString(Key, "");
        try {
            // "fragment_name" holds an integer stored as text. It is cleared after use so the same
            // notification is not replayed on the next view creation.
            if (!FragValue.equals("")) {
                int fragKey = Integer.parseInt(FragValue);
                // Runs before onResume, which is why openNotificationTarget creates its own prefs
                // editor.
                openNotificationTarget(fragKey);
                // Opening from a notification also zeroes the overall counter in "ah_firebase".
                SharedPreferences prefs = getActivity().getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE); // 0 - for private mode
                SharedPreferences.Editor editor2 = prefs.edit();
                editor2.putInt(MyFirebaseMessagingService.countKey, 0);
                editor2.apply();
                editor.putString(Key, "");
                editor.apply();
            }
        } catch (Exception e) {
            // A non-numeric value throws NumberFormatException; it is cleared too, so it cannot
            // fail again on every view creation.
            editor.putString(Key, "");
            editor.apply();
        }


        return rootView;
    }

    /**
     * Handles the keys 1, 2, 6 and 9 only. Any other key just applies an empty edit.
     */
    public void openNotificationTarget(int fragKey) {
        myPrefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        myPrefsEditor = myPrefs.edit();
        switch (fragKey) {
            case 1:
                if (!workFlowService.isEnabled()) {
                    Toast.makeText(getActivity(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
                    return;
                }

                workFlowImage.setColorFilter(null);
                myPrefsEditor.putInt(MyFirebaseMessagingService.countWorkFlowApprovalKey, 0);
                ((BaseActivityHome) getActivity()).showEmployeeFragment(0, null);
                break;
            case 2:

                if (!businessTripService.isEnabled()) {
                    Toast.makeText(getActivity(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
                    return;
                }

                businessTripApprovalImage.setColorFilter(null);
                myPrefsEditor.putInt(MyFirebaseMessagingService.countBusinessTripApprovalKey, 0);
                ((BaseActivityHome) getActivity()).showEmployeeFragment(2, null);
                break;

            case 6:
                votesImage.setColorFilter(null);
                myPrefsEditor.putInt(MyFirebaseMessagingService.countVotesKey, 0);
                ((BaseActivityHome) getActivity()).showEmployeeFragment(4, null);
                break;

            // Uses the title, message and image read from the fragment arguments in onCreateView.
            case 9:
                NotificationDialog nDialog1 = new NotificationDialog(getActivity(), notificationTitle, notificationMessage, notificationImageUrl);
                nDialog1.show();
                break;
        }
        myPrefsEditor.apply();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Collapses all panels so the fragment comes back with only the row buttons shown.
        resetContainers();
    }

    /**
     * Hides all three expandable containers and shows their row buttons again. This is the base
     * state before opening any one panel.
     */
    public void resetContainers() {

        vacationResumptionContainer.setVisibility(View.GONE);
        businessTripContainer.setVisibility(View.GONE);
        announcementsContainer.setVisibility(View.GONE);
        vacationResumptionButton.setVisibility(View.VISIBLE);
        announcementsButton.setVisibility(View.VISIBLE);
        businessTripResumptionButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        notificationMessage = getArguments().getString("message");
        notificationTitle = getArguments().getString("title");
        notificationImageUrl = getArguments().getString("image");
        // Entering the panel clears the global notification count and the launcher badge. A badge
        // failure is ignored.
        MyFirebaseMessagingService.notificationCount = 0;
        try {
            ShortcutBadger.applyCount(getActivity(), 0);
        } catch (Exception e) {

        }
        // A fresh editor on each resume; pending edits on the previous editor are dropped.
        myPrefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        myPrefsEditor = myPrefs.edit();
        try {
            int workFlowKey = myPrefs.getInt(MyFirebaseMessagingService.countWorkFlowApprovalKey, 0);
            int workFlowKey2 = myPrefs.getInt(MyFirebaseMessagingService.countWorkFlowRecommendationKey, 0);
            int businessTripKey = myPrefs.getInt(MyFirebaseMessagingService.countBusinessTripApprovalKey, 0);
            int vactaionKey = myPrefs.getInt(MyFirebaseMessagingService.countVacationResumptionKey, 0);
            int businessTripResKey = myPrefs.getInt(MyFirebaseMessagingService.countBusinessTripResumptionKey, 0);
            int votesKey = myPrefs.getInt(MyFirebaseMessagingService.countVotesKey, 0);
            int announcementKey = myPrefs.getInt(MyFirebaseMessagingService.countAnnouncementsKey, 0);
            int tibbiiKey = myPrefs.getInt(MyFirebaseMessagingService.countTibbiKey, 0);
            int greetingsKey = myPrefs.getInt(MyFirebaseMessagingService.countGreetingsKey, 0);
            int accentColor = AppUtils.getThemeColor(getActivity(), true);
            // Each category icon is tinted with the theme accent color while its stored count is
            // above zero.
            if (workFlowKey > 0) {
                workFlowImage.setColorFilter(accentColor);
            }
            if (workFlowKey2 > 0) {
                recommendationsImage.setColorFilter(accentColor);
            }
            if (businessTripKey > 0) {
                businessTripApprovalImage.setColorFilter(accentColor);
            }
            if (vactaionKey > 0) {
                vacationResumptionImage.setColorFilter(accentColor);
            }
            if (businessTripResKey > 0) {
                businessTripResumptionImage.setColorFilter(accentColor);
            }
            if (votesKey > 0) {
                votesImage.setColorFilter(accentColor);
            }
            if (announcementKey > 0) {
                announcementsImage.setColorFilter(accentColor);
            }
            if (tibbiiKey > 0) {
                tibbiImage.setColorFilter(accentColor);
            }
            if (greetingsKey > 0) {
                greetingsImage.setColorFilter(accentColor);
            }
        } catch (Exception e) {
            // Reached when a stored value is not an int, because getInt then throws
            // ClassCastException. The keys are removed and applied first, then rewritten as int 0,
            // so every counter has a readable value next time.
            myPrefsEditor.remove(MyFirebaseMessagingService.countWorkFlowApprovalKey);
            myPrefsEditor.remove(MyFirebaseMessagingService.countWorkFlowRecommendationKey);
            myPrefsEditor.remove(MyFirebaseMessagingService.countBusinessTripApprovalKey);
            myPrefsEditor.remove(MyFirebaseMessagingService.countVacationResumptionKey);
            myPrefsEditor.remove(MyFirebaseMessagingService.countBusinessTripResumptionKey);
            myPrefsEditor.remove(MyFirebaseMessagingService.countVotesKey);
            myPrefsEditor.remove(MyFirebaseMessagingService.countAnnouncementsKey);
            myPrefsEditor.remove(MyFirebaseMessagingService.countTibbiKey);
            myPrefsEditor.remove(MyFirebaseMessagingService.countGreetingsKey);
            myPrefsEditor.apply();
            myPrefsEditor.putInt(MyFirebaseMessagingService.countWorkFlowApprovalKey, 0);
            myPrefsEditor.putInt(MyFirebaseMessagingService.countWorkFlowRecommendationKey, 0);
            myPrefsEditor.putInt(MyFirebaseMessagingService.countBusinessTripApprovalKey, 0);
            myPrefsEditor.putInt(MyFirebaseMessagingService.countVacationResumptionKey, 0);
            myPrefsEditor.putInt(MyFirebaseMessagingService.countBusinessTripResumptionKey, 0);
            myPrefsEditor.putInt(MyFirebaseMessagingService.countVotesKey, 0);
            myPrefsEditor.putInt(MyFirebaseMessagingService.countAnnouncementsKey, 0);
            myPrefsEditor.putInt(MyFirebaseMessagingService.countTibbiKey, 0);
            myPrefsEditor.putInt(MyFirebaseMessagingService.countGreetingsKey, 0);
            myPrefsEditor.apply();
        }
        // Runs on every resume, after the icon tints, so panels always start collapsed.
        resetContainers();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Lists are saved only once fetched, which keeps the null "not fetched" meaning across
        // recreation.
        if (new_regesiter_evaluation_list_item != null)
            outState.putSerializable("requestitems", new_regesiter_evaluation_list_item);
        if (businessTripResumptions != null)
            outState.putSerializable("businessTripResumptionList", businessTripResumptions);
        if (vacationResumptions != null)
            outState.putSerializable("vacationResumptionList", vacationResumptions);
        // Saved only while that container is actually shown.
        if (lastVisibleContainer != null && lastVisibleContainer.getVisibility() == View.VISIBLE)
            outState.putInt("LastVisibleContainer", lastVisibleContainer.getId());
    }

    /**
     * Static forwarders used by the network callbacks; the fragment passed in must still have its
     * views.
     */
    public static void callRefreshAnnouncements(NotificationPanelFragment notificationFragment) {
        notificationFragment.refreshAnnouncementView();
    }

    public static void callReloadAnnouncements(NotificationPanelFragment notificationFragment) {
        notificationFragment.reloadAnnouncements();
    }

    public static void callRefreshBusinessTrip(NotificationPanelFragment notificationFragment) {
        notificationFragment.refreshBusinessTripView();
    }

    public static void callRefreshVacation(NotificationPanelFragment notificationFragment) {
        notificationFragment.refreshVacationView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Keeps an enclosing scrolling parent from taking the drag away from the inner ListView.
        // Returning false lets the list still handle the event itself.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
