/*
 * Shows a change-of-address form with a from date chosen in a date picker, a country and a city
 * picked from lists loaded from the server, and free-text address, zip, phone and notes fields.
 * onCreateView reads company, branch, URL and login values from LocalStore and wires the views;
 * onActivityCreated then writes any saved form state over the defaults set there. Tapping the
 * country or city row goes through toggleList, which either shows or hides a list already loaded
 * or builds a query and calls fetchCountries or fetchCities. Each request AES-encrypts its query
 * with a fresh random key and is sent asynchronously, and its callback fills a list or shows a
 * dialog. A picked list item stores its numeric code as the row's view tag, and the submit handler
 * reads those tags into the query it passes to submitAddress.
 */
package app.changeaddress;

import android.net.Uri;
import android.os.Bundle;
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

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.UserData;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDatePicker;
import com.fenrevan.android.mename.custom.CustomEditTextView;
import com.fenrevan.android.mename.custom.CustomEditTextView2;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import app.adapter.LeaveActionAdapter;
import app.base.BaseListFragment;
import app.dictionary.LanguageManager;
import app.expenses.UserSettingsFragment;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.ErrorMessages;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextSanitizer;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own click listener for both list rows (onClick) and its own item listener
 * for both lists (onItemClick), so each handler switches on the view id.
 */
public class ChangeAddressFragment extends BaseListFragment  implements AdapterView.OnItemClickListener, View.OnClickListener{
    //row layout
    private LinearLayout fromDateLayout, countryLayout, cityLayout;
    //button
    private CustomButtonView submitButton;
    private CustomButtonView cancelButton;

    //dates
    private int fromDay = 1, fromMonth = 1, fromYear = 2017;
    /**
     * Holds the chosen from date as display text; submit validates it, and the date picker opens
     * on the date it shows.
     */
    private CustomTextView fromDateText;
    private CustomDatePicker datePicker; // declare DatePicker object
    private CustomEditTextView addressField, notesField;
    private CustomEditTextView2 phoneField, zipField;
    private CustomTextView countryText, cityText;
    private ListView countryList, cityListView;
    private ImageView loadingView;
    /**
     * Raw lists of JSONItem entries from the last successful fetch; they are null until then,
     * which toggleList uses to choose between fetching and just toggling the list.
     */
    ArrayList countries, cities;
    private String companyCode;
    private String branchCode;
    private String sharedKey;
    private String settingsUrl;
    private String employeeCode;
    private String employeePassword;
    private MessageDialog popupDialog;
    /**
     * Set false while a submit is validated and sent, and true again on an early exit or once the
     * server answers.
     */
    private boolean busy = true;

    private UserData userData;
    /**
     * Code of the list being requested, "3" for countries or "5" for cities; it is sent to the
     * server as systemCodeType.
     */
    String listType = "";
    /**
     * Picks which fetch toggleList calls once the query is built: true for countries, false for
     * cities.
     */
    boolean loadCountries = false;
    private Uri imageUri = null;
    private LocalStore sessionManager;

    /**
     * Encrypts urlQuery, posts it to the country endpoint at the stored settings URL, and shows
     * the loading image until a callback hides it.
     */
    public void fetchCountries(String urlQuery) {

        String key = AppUtils.generateRandomAlphanumeric();
        // A new random key is made for each request; the query is AES-encrypted with it, and the
        // key itself goes, encoded by ParamEncoder, in the first two arguments.
        String encBody = AppUtils.encryptAes(urlQuery, key);
        // The settings URL is read from LocalStore at call time and is used both to build the
        // routes and as the last call argument.
        String url = (String) sessionManager.getSettingsValues().get("urlSettings");

        loadingView.setVisibility(android.view.View.VISIBLE);
        com.fenrevan.android.mename.parser.Routes apiService =
                ApiClient.createRoutes(getContext(),url);
        Call<String> call = apiService.getCountriesAPI(
                ParamEncoder.encode(key),
                ParamEncoder.encode(key),
                encBody,
                companyCode,
                url
        );
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // getResources throws once the fragment is detached, so a reply that arrives after
                // the user has left the screen is dropped here.
                if (getActivity() == null) return;
                loadingView.setVisibility(android.view.View.GONE);
                try {
                    // A null or malformed body throws below, so countries keeps its previous value
                    // and the error is shown in a toast.
                    String result = response.body();
                    JSONObject jObj = new JSONObject(result);
                    // parseSortedItems turns the reply into JSONItem entries; onItemClick later
                    // reads getKey and getValue from them by list position.
                    countries = new JsonParser().parseSortedItems(jObj);

                    LeaveActionAdapter adapter = new LeaveActionAdapter(countries, getActivity(), true);
                    countryList.setAdapter(adapter);
                    countryList.setVisibility(android.view.View.VISIBLE);
                    // Sizes the list to its rows so that it fits inside the scrolling form.
                    UserSettingsFragment.fitListViewHeight(adapter, countryList);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network and conversion failures land here; the dialog is tried first, and the
                // toast is the fallback if showing the dialog throws, for example after the
                // fragment state has been saved.
                if (getActivity() == null) return;
                loadingView.setVisibility(android.view.View.GONE);
                t.printStackTrace();
                try {
                    popupDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    popupDialog.show(getChildFragmentManager(), "pop");
                } catch (Exception x) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError),
                            Toast.LENGTH_LONG).show();
                    return;
                }
            }
        });
    }

    /**
     * Same encrypted request flow as fetchCountries, sent to the city endpoint; the query carries
     * the countryCode that toggleList appended.
     */
    public void fetchCities(String urlQuery) {

        String key = AppUtils.generateRandomAlphanumeric();
        String encBody = AppUtils.encryptAes(urlQuery, key);
        String url = (String) sessionManager.getSettingsValues().get("urlSettings");

        loadingView.setVisibility(android.view.View.VISIBLE);

        com.fenrevan.android.mename.parser.Routes apiService =
                ApiClient.createRoutes(getContext(),url);
        Call<String> call = apiService.getCitiesApi(
                ParamEncoder.encode(key),
                ParamEncoder.encode(key),
                encBody,
                companyCode,
                url
        );
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (getActivity() == null) return;
                loadingView.setVisibility(android.view.View.GONE);
                try {
                    String result = response.body();
                    JSONObject jObj = new JSONObject(result);
                    cities = new JsonParser().parseSortedItems(jObj);

                    LeaveActionAdapter adapter = new LeaveActionAdapter(cities, getActivity(), true);
                    cityListView.setAdapter(adapter);
                    // An empty reply keeps the list hidden and tells the user the chosen country
                    // has no cities; cities is still set to the empty list.
                    if (cities.size() > 0) {
                        cityListView.setVisibility(android.view.View.VISIBLE);
                    } else {
                        String noCityMSG = LanguageManager.getInstance().translate(
                                getResources().getString(R.string.dic_nocity),
                                getResources().getString(R.string.nocity));
                        popupDialog = new MessageDialog(getActivity(), noCityMSG, 2);
                        popupDialog.show(getChildFragmentManager(), "pop");
                    }
                    // fitListHeightMax5 runs for both outcomes, the empty list included.
                    fitListHeightMax5(adapter, cityListView);
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (getActivity() == null) return;
                loadingView.setVisibility(android.view.View.GONE);
                t.printStackTrace();
                try {
                    popupDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    popupDialog.show(getChildFragmentManager(), "pop");
                } catch (Exception x) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError),
                            Toast.LENGTH_LONG).show();
                    return;
                }
            }
        });
    }


    /**
     * Handles taps on the country ("3") and city ("5") rows. A list that is already loaded is
     * shown or hidden in place; otherwise, after the no-internet check, a query is built and sent.
     * For example, tapping the city row with country tag 12 and city tag -1 sends
     * "...&countryCode=12&systemCodeType=5&return=2" through fetchCities.
     */
    private void toggleList(String type) {
        String varToSend = "";
        listType = type;
        if (listType.equals("3")) {
            loadCountries = true;
            //countries
            if (countries != null) {
                if (countryList.getVisibility() == View.VISIBLE) {
                    countryList.setVisibility(View.GONE);
                } else {
                    countryList.setVisibility(View.VISIBLE);
                }
                // Returns before any network call; countries is assigned only by fetchCountries,
                // which is reached only while countries is null, so a loaded country list is not
                // fetched again.
                return;
            } else {
                //First check if we have internet
                if (AppUtils.showNoInternetDialog(getActivity()))
                    return;
                listType = "3";
            }
        } else if (listType.equals("5")) {
            //cities
            loadCountries = false;
            // An untagged country row counts as -1, meaning no country has been picked;
            // onItemClick or the saved state sets the tag to an int.
            Object o = countryText.getTag() == null ? -1 : countryText.getTag();
            int countryCode = (int) o;
            // Cities depend on the country, so none are requested until a country is chosen.
            if (countryCode == -1) {
                popupDialog = new MessageDialog(getActivity(), getResources().getString(R.string.error_select_coutry), 2);
                popupDialog.show(getChildFragmentManager(), "pop");
                return;
            }
            varToSend = "&countryCode=" + countryCode;
            // An untagged city row defaults to 0, not -1, so a list already loaded is toggled
            // rather than reloaded. onItemClick tags the city -1 when a new country is chosen,
            // which forces a fresh fetch for that country.
            Object city = cityText.getTag() == null ? 0 : cityText.getTag();
            int citycode = (int) city;
            if (cities != null && citycode != -1) {
                if (cityListView.getVisibility() == View.VISIBLE) {
                    cityListView.setVisibility(View.GONE);
                } else {
                    cityListView.setVisibility(View.VISIBLE);
                }
                return;
            } else {
                //First check if we have internet
                if (AppUtils.showNoInternetDialog(getActivity()))
                    return;
                listType = "5";
            }
        }
        // The query starts with the language string resource and ends with return=2; varToSend is
        // empty for countries.
        String urlQuery = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&sourceChannel="
                + AppConstants.platform + varToSend + "&systemCodeType=" + listType + "&return=2";

        // The endpoint is chosen by loadCountries, which the branch above set, and not by
        // listType.
        if (loadCountries)
            fetchCountries(urlQuery);
        else
            fetchCities(urlQuery);
    }

    /**
     * Sends the encrypted address query to the change-address endpoint and reports the reply. The
     * reply must be JSON with string fields message and status; status "1" shows message in a type
     * 14 dialog, and any other status shows the whole raw reply in a type 2 dialog.
     */
    public void submitAddress(String urlQuery) {

        String key = AppUtils.generateRandomAlphanumeric();
        String encBody = AppUtils.encryptAes(urlQuery, key);
        String url = (String) sessionManager.getSettingsValues().get("urlSettings");
        loadingView.setVisibility(android.view.View.VISIBLE);
        com.fenrevan.android.mename.parser.Routes apiService =
                ApiClient.createRoutes(getContext(),url);
        Call<String> call = apiService.changeAddressAPI(
                ParamEncoder.encode(key),
                ParamEncoder.encode(key),
                encBody,
                companyCode,
                url
        );
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (getActivity() == null) return;
                loadingView.setVisibility(android.view.View.GONE);
                try {
                    String result = response.body();
                    Logger.debug("result", result);
                    JSONObject jObj = new JSONObject(result);
                    // getString throws JSONException when either key is missing, which goes to the
                    // toast branch and skips the resets below.
                    String message = jObj.getString("message");
                    String status = jObj.getString("status");
                    if (status != null && status.equals("1")) {
                        popupDialog = new MessageDialog(getActivity(), message, 14);
                        popupDialog.show(getChildFragmentManager(), "pop");
                    } else {
                        if (result != null && result.equals("0"))
                            submitButton.setEnabled(false); //disable the submit button
                        popupDialog = new MessageDialog(getActivity(), "" + result, 2);
                        popupDialog.show(getChildFragmentManager(), "pop");
                    }
                    // Runs after both the success dialog and the other dialog.
                    busy = true;
                    // re-enable the submit button.
                    submitButton.setEnabled(true);
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (getActivity() == null) return;
                loadingView.setVisibility(android.view.View.GONE);
                t.printStackTrace();
                try {
                    popupDialog = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    popupDialog.show(getChildFragmentManager(), "pop");
                } catch (Exception x) {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.unknownError),
                            Toast.LENGTH_LONG).show();
                    return;
                }
            }
        });
    }

    /**
     * @param date The request code of the date picker; only 100 (the from date) is supported.
     * @return     A new instance of DatePickerFragment set to the current from date.
     *             Will return null if the code passed is not supported.
     */
    public DatePickerFragment createDatePicker(int date) {
        Calendar c = Calendar.getInstance();
        DatePickerFragment datePickerFragment = null;
        switch (date) {
            case 100:
                // An empty field leaves c at the current date; otherwise the picker opens on the
                // shown date as parsed by AppUtils.parseDate.
                if (!fromDateText.getText().toString().equals(""))
                    c.setTime(AppUtils.parseDate(fromDateText.getText().toString()));
                // Calendar.MONTH is zero-based, so a shown date in March opens the picker with
                // month 2.
                datePickerFragment = new DatePickerFragment(getActivity(), dateSetListener, c.get(Calendar.YEAR),
                        c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                break;
        }
        // Null for any code other than 100; the click handler in onCreateView passes only 100.
        return datePickerFragment;

    }

    //Create date listener for startdate
    DatePickerCallbacks.DateSetListener dateSetListener = new DatePickerCallbacks.DateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Keeps the picked parts in fields so that onSaveInstanceState can store them.
            fromDay = day;
            fromMonth = month;
            fromYear = year;

            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, fromYear);
            // month goes into Calendar.MONTH unchanged, the same zero-based scale that
            // createDatePicker opened the picker with.
            cal.set(Calendar.MONTH, fromMonth);
            cal.set(Calendar.DAY_OF_MONTH, fromDay);
            // The view is left out of its parent's state saving, and its text is saved by hand in
            // onSaveInstanceState instead.
            fromDateText.setSaveFromParentEnabled(false);
            fromDateText.setSaveEnabled(true);
            // The text change fires AddressTextWatcher, which restores the row border and enables
            // submit.
            fromDateText.setText(DateFormatter.format(AppUtils.formatDate(cal)));
            // Moves the separate CustomDatePicker to the same date, with no change listener.
            datePicker.init(year, month, day, null);
        }
    };

    /**
     * Empty public constructor, which Android needs in order to recreate the fragment.
     */
    public ChangeAddressFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            fromDateText.setText(savedInstanceState.getString("fromDateTxt"));

            addressField.setText(savedInstanceState.getString("editText_address"));
            notesField.setText(savedInstanceState.getString("editText_notes"));
            zipField.setText(savedInstanceState.getString("zipCode"));
            phoneField.setText(savedInstanceState.getString("phoneNumber"));
            countryText.setText(savedInstanceState.getString("country_TypeTxt"));
            // Tags are stored only when a row showed text, so they are restored only if present;
            // an untagged country row is then read as -1 by toggleList.
            if (savedInstanceState.containsKey("country_TypeTxtTag"))
                countryText.setTag(savedInstanceState.getInt("country_TypeTxtTag"));
            cityText.setText(savedInstanceState.getString("cityTxt"));
            if (savedInstanceState.containsKey("cityTxtTag"))
                cityText.setTag(savedInstanceState.getInt("cityTxtTag"));

            // Bundle.getInt gives 0 for a missing key.
            fromDay = savedInstanceState.getInt("from_day");
            fromMonth = savedInstanceState.getInt("from_month");
            fromYear = savedInstanceState.getInt("from_year");


            if (imageUri != null) {
                imageUri = Uri.parse(savedInstanceState.getString("imageUri"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //lists
            case R.id.countryLinearLayout:
                toggleList("3");
                break;
            case R.id.cityLinearLayout:
                toggleList("5");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(R.layout.change_address,
                container, false);
        loadingView = (ImageView) rootView.findViewById(R.id.loadingImageView);

        fromDateLayout = (LinearLayout) rootView.findViewById(R.id.fromdateLinearLayout);

        // Settings and login values are read once into the fields that every query uses; a null
        // map leaves them null, and they are then joined into the query as the text "null".
        sessionManager = new LocalStore(getActivity());

        HashMap<String, String> jObjMap = sessionManager.getSettingsValues();
        if (jObjMap != null) {
            companyCode = jObjMap.get("companyCode");
            branchCode = jObjMap.get("branchCode");
            settingsUrl = jObjMap.get("urlSettings");
            sharedKey = jObjMap.get("sharedKey");
        }
        HashMap<String, String> map = sessionManager.getLoginValues();
        if (map != null) {
            employeeCode = map.get("employeeCode");
            employeePassword = map.get("employeePassword");
        }
        // userData gets the same values; the requests here build their queries from the fields,
        // not from userData.
        userData = new UserData();
        userData.setUrl(settingsUrl);
        userData.setBranchCode(branchCode);
        userData.setCompanyCode(companyCode);
        userData.setSharedKey(sharedKey);
        userData.setEmployeeCode(employeeCode);
        userData.setPassword(employeePassword);

        //Create new date picker class
        datePicker = new CustomDatePicker(getActivity());
        //get text view
        fromDateText = (CustomTextView) rootView.findViewById(R.id.fromDateTxt);

        // Same save settings as in onDateSet; the first text is today's date, formatted the same
        // way as a picked date.
        fromDateText.setSaveFromParentEnabled(false);
        fromDateText.setSaveEnabled(true);
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        fromDateText.setText(DateFormatter.format(AppUtils.formatDate(cal)));
        fromDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "startdate" tag is how the picker is found again after recreation below.
                createDatePicker(100).show(getChildFragmentManager(), "startdate");
            }
        });
        // A picker fragment recreated by the child fragment manager is looked up by its tag and
        // given this instance's listener, so a date picked after a configuration change updates
        // the new views.
        if (savedInstanceState != null) {
            DatePickerFragment datePickerFragment = (DatePickerFragment) getChildFragmentManager().findFragmentByTag("startdate");
            if (datePickerFragment != null) {
                datePickerFragment.setDateSetListener(dateSetListener);
            }
        }
        //country
        countryLayout = (LinearLayout) rootView.findViewById(R.id.countryLinearLayout);
        countryLayout.setOnClickListener(this);
        countryText = (CustomTextView) rootView.findViewById(R.id.country_TypeTxt);
        //Lists
        countryList = (ListView) rootView.findViewById(R.id.listview_countryaddress);
        countryList.setOnItemClickListener(this);
        //city
        cityLayout = (LinearLayout) rootView.findViewById(R.id.cityLinearLayout);
        cityLayout.setOnClickListener(this);
        cityText = (CustomTextView) rootView.findViewById(R.id.cityTxt);
        //City list
        cityListView = (ListView) rootView.findViewById(R.id.listView_City_Address);
        cityListView.setOnItemClickListener(this);

        // Stops the scrolling parent from intercepting touches on the list so that the list itself
        // can scroll; returning false still lets the ListView handle the event.
        countryList.setOnTouchListener(new View.OnTouchListener() {
            // Setting on Touch Listener for handling the touch inside ScrollView
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                countryList.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        cityListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                cityListView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        //Add Text watchers
        addressField = (CustomEditTextView) rootView.findViewById(R.id.editText_address);
        notesField = (CustomEditTextView) rootView.findViewById(R.id.editText_notes);
        phoneField = (CustomEditTextView2) rootView.findViewById(R.id.phoneNumber);
        zipField = (CustomEditTextView2) rootView.findViewById(R.id.zipCode);

        // Only the country and date texts get watchers, and both pass a layout, so the watcher
        // recolours that layout's parent.
        countryText.addTextChangedListener(new AddressTextWatcher(countryText, countryLayout));
        fromDateText.addTextChangedListener(new AddressTextWatcher(fromDateText, fromDateLayout));


        //buttons
        submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);
        cancelButton = (CustomButtonView) rootView.findViewById(R.id.cancelButton);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel just pops the back stack; nothing is sent.
                getFragmentManager().popBackStack();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //check if dialog is already open
                boolean checkIfOpen = popupDialog != null && popupDialog.isVisible();
                if (checkIfOpen)
                    return;
                //check validation
                busy = false;
                int submitError = 0;

                // The from date is the only field checked. When it is empty, its row's parent gets
                // the border from AppUtils.createBorderDrawable; otherwise it gets the normal
                // border.
                if (fromDateText.getText().length() == 0) {
                    ((ViewGroup) (fromDateLayout.getParent())).setBackground(AppUtils.createBorderDrawable(getActivity()));
                    submitError = 1;
                } else {
                    ((ViewGroup) (fromDateLayout.getParent())).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }

                if (submitError != 0) {
                    popupDialog = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
                    popupDialog.show(getChildFragmentManager(), "pop");
                    busy = true;
                    return;
                }

                // The shown date is parsed and reformatted by AppUtils, then passed through
                // DateFormatter again when it goes into the query.
                Calendar cal = Calendar.getInstance();
                cal.setTime(AppUtils.parseDate(fromDateText.getText().toString()));
                String fromDate = AppUtils.formatDate(cal);

                // If there is no internet,then don't go further.
                if (AppUtils.showNoInternetDialog(getActivity())) {
                    busy = true;
                    return;
                }

                // If reading or sanitising the notes throws, empty notes are sent. The notes, and
                // the typed address, zip code, phone and the credentials below, are form-encoded
                // by TextSanitizer.
                String decisionNotes = "";
                try {
                    decisionNotes = notesField.getTextValue();
                    decisionNotes = TextSanitizer.sanitize(decisionNotes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String address = addressField.getTextValue();

                String strDate = fromDateText.getText().toString();
                strDate = DateFormatter.format(strDate);

                // Looks the zip view up again by id, which finds the same view held in zipField.
                String zipcode = ((CustomEditTextView2) rootView.findViewById(R.id.zipCode)).getTextValue();
                // Country and city codes come from the row tags and are sent as empty strings when
                // a row is untagged; a city reset to -1 by a new country choice is sent as -1.
                String urlQuery = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode="
                        + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + TextSanitizer.sanitize(employeeCode) + "&password=" + TextSanitizer.sanitize(employeePassword) +
                        "&from_date=" + DateFormatter.format(fromDate) + "&zip_code=" + TextSanitizer.sanitize(zipcode) + "&country_code=" + (countryText.getTag() == null ? "" : countryText.getTag().toString()) +
                        "&city_code=" + (cityText.getTag() == null ? "" : cityText.getTag().toString()) +
                        "&telephone=" + TextSanitizer.sanitize(phoneField.getTextValue()) + "&detail_address=" + TextSanitizer.sanitize(address) + "&notes=" + decisionNotes +
                        "&sourceChannel=" + AppConstants.platform + "&return=2";
                String baseUrl = settingsUrl;
                submitAddress(urlQuery);
            }
        });

        //Hide the lists when they click outside their bounds
        View container1 = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        View container2 = rootView.findViewById(R.id.scroll);
        container1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetLists();
                AppUtils.hideKeyboard(getActivity());
            }
        });
        container2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetLists();
                AppUtils.hideKeyboard(getActivity());
            }
        });

        // Called last, once every view and listener is in place.
        onSetup();
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()) {
            //lists
            case R.id.listview_countryaddress:
                countryText.setText(((JSONItem) this.countries.get(i)).getValue());
                countryText.setTag(Integer.parseInt(((JSONItem) this.countries.get(i)).getKey()));
                //reset city
                cityText.setText("");
                cityText.setTag(-1);
                break;
            case R.id.listView_City_Address:
                cityText.setText(((JSONItem) this.cities.get(i)).getValue());
                cityText.setTag(Integer.parseInt(((JSONItem) this.cities.get(i)).getKey()));
                break;
        }
        // Both lists close after any pick.
        hideLists();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("fromDateTxt", fromDateText.getText().toString());
        //TO save edit text data when configuration change happens
        outState.putString("editText_address", addressField.getText().toString());
        outState.putString("editText_notes", notesField.getText().toString());
        outState.putString("zipCode", zipField.getText().toString());
        outState.putString("phoneNumber", phoneField.getText().toString());
        outState.putString("country_TypeTxt", countryText.getText().toString());
        // The tag is stored only when the row shows text; onItemClick always sets the text and the
        // tag together.
        if (!countryText.getText().toString().equals(""))
            outState.putInt("country_TypeTxtTag", (int) countryText.getTag());
        outState.putString("cityTxt", cityText.getText().toString());
        if (!cityText.getText().toString().equals(""))
            outState.putInt("cityTxtTag", (int) cityText.getTag());


        // These hold the last date picked, or their first values if no date was picked.
        outState.putInt("from_day", fromDay);
        outState.putInt("from_month", fromMonth);
        outState.putInt("from_year", fromYear);

        if (imageUri != null) {
            outState.putString("imageUri", imageUri.toString());
        }

    }

    //Reset the lists when clicked outside their bounds
    private void resetLists() {
        // Same as hideLists; the tap handlers outside the lists call it.
        hideLists();
    }


    private void hideLists() {
        cityListView.setVisibility(View.GONE);
        countryList.setVisibility(View.GONE);
    }

    //Text watcher that restores the normal border and re-enables the submit button
    public class AddressTextWatcher implements TextWatcher {

        private CustomTextView textView;
        private CustomEditTextView editText;
        private LinearLayout layout;

        private AddressTextWatcher(CustomTextView view, LinearLayout layout) {
            textView = view;
            this.layout = layout;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text that is empty after trimming changes nothing. Any real text restores the normal
            // border and re-enables submit, which clears the error look set by the submit check.
            if (s.toString().trim().length() > 0) {
                if (layout == null)
                    editText.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                else {
                    ((ViewGroup)layout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }
                submitButton.setEnabled(true);
            }
        }
    }

    /**
     * Both lifecycle overrides only call through to the base class.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
