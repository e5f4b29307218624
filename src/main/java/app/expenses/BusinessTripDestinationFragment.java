/*
 * Shows a dialog form for one destination leg of a business trip: the stay and ticket dates, the
 * from and to country and city, accommodation, distance type, host, total hours and the daily
 * per-diem. Option lists are fetched on first open through encrypted requests, cached in fields
 * and shown as inline lists; a pick stores the readable value as the field's text and the numeric
 * key as its tag. Each pick, date change or total-hours blur sends the current form to the
 * per-diem endpoint and writes the answer into the per-diem field. Submit sends the same request,
 * then validates through isFormValid, which builds a Destination and hands it to the target
 * fragment or the host activity. onCreateView must run first to bind views and read arguments and
 * session values; onActivityCreated then restores saved text and tags, sizes the window and chains
 * the leg to the previous destination.
 */
package app.expenses;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.Services.EmployeeServices.MyRequests.businessTrip.BusinessTripActivity2;
import com.fenrevan.android.mename.bean.BusinessTrip;
import com.fenrevan.android.mename.bean.Destination;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomEditTextView2;
import com.fenrevan.android.mename.custom.CustomLinyearRoundImageSecondary;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DatePickerCallbacks;
import com.fenrevan.android.mename.custom.DatePickerFragment;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import app.adapter.LeaveActionAdapter;
import app.base.BaseFragment;
import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.text.AppSettings;
import app.text.SettingsStore;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DateFormatter;
import app.util2.DateUtils;
import app.util2.ErrorMessages;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own listener for field clicks, list item picks, list touches and the total-hours
 * focus change, so each handler switches on the view id to find the field.
 */
public class BusinessTripDestinationFragment extends BaseFragment  implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener, View.OnFocusChangeListener {
    /**
     * Minimum number of days that must lie between today and the ticket start date, read from the
     * "days" argument; isFormValid checks it only when it is above zero.
     */
    public int days = 0;

    public View rootView;
    public CustomTextView fromDateText;
    public CustomTextView toDateText;
    public CustomTextView ticketStartDateText;
    public CustomTextView ticketEndDateText;
    public LinearLayout fromDateLayout;
    public LinearLayout toDateLayout;
    public CustomLinyearRoundImageSecondary ticketStartDateLayout;
    public LinearLayout ticketEndDateLayout;

    public LinearLayout ticketStartLayout;
    public LinearLayout ticketEndLayout;
    public ImageView ticketStartDropdown;

    public LinearLayout fromCountryLayout;
    public LinearLayout toCountryLayout;
    public LinearLayout accommodationLayout;

    public CustomTextView fromCityTextView;
    public CustomTextView toCityTextView;
    public CustomTextView fromCountryTextView;
    public CustomTextView toCountryTextView;
    public CustomTextView accommodationTextView;

    public ImageView fromCityDropdown;
    public ImageView toCityDropdown;
    public ImageView ticketStartMandatoryIcon;
    public ImageView fromCityMandatoryIcon;
    public ImageView toCityMandatoryIcon;
    public ImageView distanceMandatoryIcon;
    public ImageView hostMandatoryIcon;

    public ListView fromCountryListView;
    public ListView toCountryListView;
    public ListView accommodationListView;
    public ListView fromCityListView;
    public ListView toCityListView;


    /**
     * Gate for isFormValid: it returns false at once while this is false. onCreateView resets it
     * and only the submit response path sets it, so validation borders appear only after the first
     * submit.
     */
    public boolean submitted;
    /**
     * Session store read in onCreateView; the company, branch, shared key and login values below
     * come from it and go into every request string.
     */
    public LocalStore sessionStore;
    public UserLogin userLogin;
    public String urlSettings, companyCode, branchCode, sharedKey, employeeCode, employeePassword;
    /**
     * Loaded in onCreateView; isEditable decides whether the city fields are re-marked as
     * mandatory after a city fetch, and isVisibleOnList must be false for a submit to validate and
     * return a result.
     */
    public AppSettings featureFlags;
    /**
     * Raw list of Destination objects for earlier legs, passed in the arguments; only its last
     * element is read, by fillFromPreviousDestination.
     */
    public ArrayList destinationsList;

    /**
     * Set only by the days check in isFormValid; when it is empty after a failed validation, the
     * submit path shows the generic required-fields message instead.
     */
    public String validationError = "";
    /**
     * Each option list stays null until its first fetch. Once a fetch ends, the list is non-null
     * (empty when parsing failed), and openOptionList shows the cached list instead of fetching
     * again.
     */
    public ArrayList<JSONItem> fromCountries;
    public ArrayList<JSONItem> fromCities;
    public ArrayList<JSONItem> toCountries;
    public ArrayList<JSONItem> toCities;
    public ArrayList<JSONItem> accommodations;
    public MessageDialog messagePopup;
    /**
     * Holds the Destination built by the latest isFormValid call that got past the days check,
     * whether or not it found errors; returnResultToTarget and the activity path send this object.
     */
    public Destination destination;
    /**
     * When true, the ticket start date is neither marked mandatory nor prefilled from the previous
     * leg, and isFormValid skips every ticket check.
     */
    public boolean isInternal;
    public boolean isAttachedFromTraining;
    /**
     * Defaults to true when the argument is missing; when false, both ticket date rows are hidden
     * and isFormValid skips the ticket checks.
     */
    public boolean isWithTicket;
    public CustomEditTextView2 perDiemEditText;
    public ArrayList<JSONItem> hosts;
    /**
     * Holds the type of the list being opened; openOptionList replaces the accommodation, host and
     * distance types with the codes sent as systemCodeType before dispatching.
     */
    public String systemCodeType = "";
    public ArrayList<JSONItem> distances;
    public ListView distanceListView;
    public ListView hostsListView;

    public CustomLinyearRoundImageSecondary fromCityLayout;
    public CustomLinyearRoundImageSecondary toCityLayout;
    public CustomLinyearRoundImageSecondary distanceLayout;
    public CustomLinyearRoundImageSecondary hostFieldLayout;

    public CustomTextView distanceTextView, hostTextView;
    public LinearLayout hostLayout;
    public BusinessTrip businessTrip ;
    public ScrollView scrollView;
    /**
     * Translated in onActivityCreated and passed to isDateRangeValidWithMessage for the ticket
     * start and ticket end ordering checks in isFormValid.
     */
    public String startDateErrorMessage;
    public String endDateErrorMessage;

    public CustomEditTextView2 totalHoursEditText;
    public LinearLayout totalHoursContainer,totalHoursView;
    public ImageView loadingImageView;

    // Flags to track if "No Cities" popup has been shown
    public boolean noFromCities = false;
    /**
     * Both flags are set by the city fetch callbacks, saved under "no_city" and "no_city2", and on
     * restore turn the matching city field back to the secondary style with its mandatory icon
     * hidden.
     */
    public boolean noToCities = false;

    @Override
    public float getDialogSizeFactor(){
        return 1.1f;
    }

    @Override
    public int getDialogGravity(){
        return 16;
    }
    /**
     * Runs after onCreateView has bound every view, so the restored text and tags land on live
     * widgets. fillFromPreviousDestination runs last, so when there is a previous leg its chained
     * dates and from fields replace the restored values.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tags come back as Strings here, while onItemClick sets Integers; every reader goes
        // through toString, so both forms work. A tag key missing from the bundle yields null and
        // clears that tag.
        if (savedInstanceState != null) {
            fromDateText.setText(savedInstanceState.getString("fromDateTextView"));
            toDateText.setText(savedInstanceState.getString("toDateTextView"));
            ticketStartDateText.setText(savedInstanceState.getString("startDateTextView"));
            ticketEndDateText.setText(savedInstanceState.getString("endDateTextView"));

            toCityTextView.setText(savedInstanceState.getString("toCityTextView"));
            toCountryTextView.setText(savedInstanceState.getString("toCountryTextView"));
            accommodationTextView.setText(savedInstanceState.getString("acomodationTextView"));
            fromCountryTextView.setText(savedInstanceState.getString("fromCountryTextView"));
            fromCityTextView.setText(savedInstanceState.getString("fromCityTextView"));
            distanceTextView.setText(savedInstanceState.getString("distanceTextView"));
            hostTextView.setText(savedInstanceState.getString("hostsTextView"));

            fromCityTextView.setTag(savedInstanceState.getString("fromCityTextViewTag"));
            toCityTextView.setTag(savedInstanceState.getString("toCityTextViewTag"));
            fromCountryTextView.setTag(savedInstanceState.getString("fromCountryTextViewTag"));
            toCountryTextView.setTag(savedInstanceState.getString("toCountryTextViewTag"));
            accommodationTextView.setTag(savedInstanceState.getString("acomodationTextViewTag"));
            distanceTextView.setTag(savedInstanceState.getString("distanceTextViewTag"));
            hostTextView.setTag(savedInstanceState.getString("hostsTextViewTag"));
            
            // Restore state flags
            noFromCities = savedInstanceState.getBoolean("no_city", false);
            noToCities = savedInstanceState.getBoolean("no_city2", false);
            
            // Restore UI state if needed
            if (noFromCities) {
                // A country already known to have no cities must not show its city as required, so
                // the field is styled as secondary and the icon hidden, matching what the fetch
                // callback did before recreation.
                fromCityLayout.setItAsSecondary(getActivity());
                fromCityMandatoryIcon.setVisibility(View.INVISIBLE);
            }
            if (noToCities) {
                toCityLayout.setItAsSecondary(getActivity());
                toCityMandatoryIcon.setVisibility(View.INVISIBLE);
            }
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(requireDialog().getWindow().getAttributes());
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // set dialog size
        int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
        // Width is 80% of the screen in landscape and 95% in portrait; height is always 80%. For
        // example, a 1080 px wide portrait screen gives 1026 px, and a 2340 px wide landscape
        // screen gives 1872 px.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
        }
        int dialogHeight = (int) (getResources().getDisplayMetrics().heightPixels * 0.8);
        requireDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        // Both messages must be ready before isFormValid runs its ticket checks, which only
        // happens after a submit, so translating them here is early enough.
        startDateErrorMessage = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_Ticket_Start_date_error), getResources().getString(R.string.Ticket_Start_date_error));
        endDateErrorMessage = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_Ticket_End_date_error), getResources().getString(R.string.Ticket_End_date_error));
        fillFromPreviousDestination();
    }

    /**
     * Chains this leg to the previous one: the last destination's to date plus one day becomes the
     * new from and to date. Its to country and city become this leg's from country and city, and
     * are locked. With a null or empty list nothing changes.
     */
    public final void fillFromPreviousDestination() {
        // A null or empty list leaves every field as onCreateView left it, so the first leg starts
        // blank with all from fields clickable.
        if (destinationsList != null && !destinationsList.isEmpty()) {
            Destination previousDestination = (Destination) destinationsList.get(destinationsList.size() - 1);
            String previousEndDate = previousDestination.getToDate();

            // Set fromDate to (previous toDate + 1 day)
            Date fromDate = new Date();
            // The previous to date is read as dd/MM/yyyy and moved forward one day with
            // Calendar.add, which rolls over month and year ends; the new leg starts and ends on
            // that day until the user changes it.
            try {
                DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                Calendar c = Calendar.getInstance();
                c.setTime(df.parse(previousEndDate));
                c.add(Calendar.DATE, 1);

                String nextDayDate = df.format(c.getTime());
                fromDateText.setText(nextDayDate);
                toDateText.setText(nextDayDate);
                // Only non-internal trips require a ticket start date, so only they get it
                // prefilled with the first day of the new leg.
                if(!isInternal) {
                    ticketStartDateText.setText(nextDayDate);
                }
            } catch (ParseException e) {
                // Handle parse error silently
            }

            // Set fromCountry fields (disabled/non-clickable)
            fromCountryTextView.setText(previousDestination.getFromCountryText());
            // The text comes from fromCountryText, which isFormValid fills with the previous leg's
            // to-country name, and the tag is that leg's to-country code, so the new leg departs
            // from where the last one arrived.
            fromCountryTextView.setTag(previousDestination.getToCountry());

            // Set fromCity fields (disabled/non-clickable) if available
            if (!previousDestination.getFromCityText().equals(null) && !previousDestination.getFromCityText().equals("")) {
                // fromCityText on the previous leg holds its to-city name (isFormValid stores it
                // that way), and the tag is its to-city code; with no city name the from-city
                // field keeps its current text and tag.
                fromCityTextView.setText(previousDestination.getFromCityText());
                fromCityTextView.setTag(previousDestination.getToCity());
            }
            try {
                if (previousDestination.getTicketEndDate() != null) {
                    destination.setTicketStartDate(previousDestination.getTicketEndDate());
                    // Removing the listener replaces the picker opener set in onCreateView, so the
                    // user cannot change a ticket start date chained from the previous leg.
                    ticketStartDateLayout.setOnClickListener(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Disable click listeners for from fields
            fromCountryLayout.setOnClickListener(null);
            // This runs after onCreateView has attached the click listeners, so clearing them here
            // locks both from fields; openOptionList can no longer be reached for them.
            fromCityLayout.setOnClickListener(null);
        }
    }

    /**
     * Opens the inline list for one field. A cached list is shown without a request; otherwise,
     * after a connectivity check, it builds the parameter string and dispatches to the fetch
     * method for that type, whose callback fills the cache and shows the list.
     */
    public final void openOptionList(String pType) {
        // At most one option list is visible at a time: every other list is hidden before the
        // requested one is considered.
        hideAllOptionLists();
        systemCodeType = pType;
        String country = "";
        if(systemCodeType.equals(TYPE_FROM_COUNTRY)){
            if(fromCountries != null){
                fromCountryListView.setVisibility(View.VISIBLE);
                return;
            }
            // A true result means a no-connection dialog was shown, so nothing is fetched and the
            // list stays hidden.
            if(AppUtils.showNoInternetDialog(getActivity())) return;
            systemCodeType = TYPE_FROM_COUNTRY;
        }else if(systemCodeType.equals(TYPE_TO_COUNTRY)){
            if(toCountries != null){
                toCountryListView.setVisibility(View.VISIBLE);
                return;
            }
            if(AppUtils.showNoInternetDialog(getActivity())) return;
            systemCodeType = TYPE_TO_COUNTRY;
        }else if(systemCodeType.equals(TYPE_ACCOMMODATION)){
            // A cached but empty accommodation list keeps the list hidden, and since the cache is
            // non-null it is not fetched again.
            if(accommodations != null) {
                if(accommodations.size() > 0) {
                    accommodationListView.setVisibility(View.VISIBLE);
                }else {
                    accommodationListView.setVisibility(View.GONE);
                }
                return;
            }
            if(AppUtils.showNoInternetDialog(getActivity())) return;
            // accommodation types are requested with system code type 259
            systemCodeType = "259";
        }else if(systemCodeType.equals(TYPE_FROM_CITY)){
            // A missing country tag reads as -1, and a city cannot be chosen until a country is.
            // The tag is an Integer when set in onItemClick and a String when restored after
            // recreation, so it is read through its text.
            int fromCountryTag = fromCountryTextView.getTag() != null ? Integer.parseInt(fromCountryTextView.getTag().toString()) : -1;
            if (fromCountryTag == -1) {
                messagePopup = new MessageDialog(getActivity(), getResources().getString(R.string.error_select_coutry), 2);
                messagePopup.show(getChildFragmentManager(), "pop");
                return;
            }
            // Only the city requests carry a country code; for the other types this fragment stays
            // empty and adds nothing to the string.
            country = "&countryCode="+fromCountryTag;
            // A city tag of -1 is written by onItemClick when the country changes, so the cached
            // cities belong to the old country and are fetched again for the new one. A null tag
            // reads as 0 and reuses the cache, as does any picked city key.
            int tag = fromCityTextView.getTag() != null ? Integer.parseInt(fromCityTextView.getTag().toString()) : 0;
            if(fromCities != null && tag != -1){
                fromCityListView.setVisibility(View.VISIBLE);
                return;
            }
            if(AppUtils.showNoInternetDialog(getActivity())) return;
            systemCodeType = TYPE_FROM_CITY;
        }else if(systemCodeType.equals(TYPE_TO_CITY)){
            int toCountryTag = toCountryTextView.getTag() != null ? Integer.parseInt(toCountryTextView.getTag().toString()) : -1;
            if (toCountryTag == -1) {
                messagePopup = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.NO_COUNTRY), 2);
                messagePopup.show(getChildFragmentManager(), "pop");
                return;
            }
            country = "&countryCode="+toCountryTag;
            int tag = toCityTextView.getTag() != null ? Integer.parseInt(toCityTextView.getTag().toString()) : 0;
            if(toCities != null && tag != -1){
                toCityListView.setVisibility(View.VISIBLE);
                return;
            }
            if(AppUtils.showNoInternetDialog(getActivity())) return;
            systemCodeType = TYPE_TO_CITY;
        }else  if(systemCodeType.equals(TYPE_HOST)){
            // An empty cached host list shows nothing and is not fetched again; the same holds for
            // distances below.
            if(hosts != null) {
                if(hosts.size() != 0)
                    hostsListView.setVisibility(View.VISIBLE);
                return;
            }
            if(AppUtils.showNoInternetDialog(getActivity())) return;
            // The host code equals TYPE_HOST, so the dispatch below still matches it; the distance
            // code likewise equals TYPE_TO_DISTANCE, and only accommodation dispatches on its
            // rewritten code.
            systemCodeType = "99";
        }else  if(systemCodeType.equals(TYPE_TO_DISTANCE)){
            if(distances != null){
                if(distances.size() != 0)
                    distanceListView.setVisibility(View.VISIBLE);
                return;
            }

            if(AppUtils.showNoInternetDialog(getActivity())) return;
            systemCodeType = "156";
        }else return;
        // The language resource comes first, then the session credentials, the optional country
        // fragment and the request code. The fetch method encrypts the whole string before it
        // leaves the device.
        String params =getResources().getString(R.string.language)
                + "&companyCode=" + companyCode
                + "&branchCode=" + branchCode
                + "&sharedKey=" + sharedKey
                + "&employeeCode=" + employeeCode
                + "&password=" + employeePassword
                + "&sourceChannel=" + AppConstants.platform
                + country
                + "&systemCodeType=" + systemCodeType
                + "&return=2";
        // Dispatch compares the rewritten systemCodeType, which is why accommodation is matched by
        // its request code rather than by TYPE_ACCOMMODATION.
        if (systemCodeType.equals(TYPE_FROM_COUNTRY)) {
            fetchFromCountries(params);
        }else if (systemCodeType.equals(TYPE_TO_COUNTRY)) {
            fetchToCountries(params);
        }else if (systemCodeType.equals("259")) {
            fetchAccommodations(params);
        }else if (systemCodeType.equals(TYPE_FROM_CITY)) {
            fetchFromCities(params);
        }else if (systemCodeType.equals(TYPE_TO_CITY)) {
            fetchToCities(params);
        }else if (systemCodeType.equals(TYPE_HOST)) {
            fetchHosts(params);
        }else if (systemCodeType.equals(TYPE_TO_DISTANCE)) {
            fetchDistances(params);
        }
    }

    /**
     * The country and city values double as the systemCodeType sent for those lists.
     * TYPE_ACCOMMODATION is only a selector passed from onClick and is never sent as a code.
     */
    private final static String TYPE_FROM_COUNTRY = "3";
    private final static String TYPE_TO_COUNTRY = "4";
    private final static String TYPE_ACCOMMODATION = "&accommodation_type=";
    private final static String TYPE_FROM_CITY = "5";
    private final static String TYPE_TO_CITY = "6";
    private final static String TYPE_HOST = "99";
    private final static String TYPE_TO_DISTANCE = "156";

    /**
     * Called before opening a list, after any pick and on taps on the dialog background, so a list
     * never stays open over a completed choice.
     */
    public final void hideAllOptionLists() {
        fromCountryListView.setVisibility(View.GONE);
        toCountryListView.setVisibility(View.GONE);
        accommodationListView.setVisibility(View.GONE);
        fromCityListView.setVisibility(View.GONE);
        toCityListView.setVisibility(View.GONE);
        distanceListView.setVisibility(View.GONE);
        hostsListView.setVisibility(View.GONE);
    }

    /**
     * Routes clicks from the buttons and the field rows registered in onCreateView; the date rows
     * and background views have their own anonymous listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelButton:
                requireDialog().dismiss();
                break;
            case R.id.button_next:
                new BusinessTrip();
                break;
            case R.id.fromCityLinearLayout:
                openOptionList(TYPE_FROM_CITY);
                break;
            case R.id.toCityLinearLayout:
                openOptionList(TYPE_TO_CITY);
                break;
            case R.id.fromCountryLinearLayout:
                openOptionList(TYPE_FROM_COUNTRY);
                break;
            case R.id.toCountryLinearLayout:
                openOptionList(TYPE_TO_COUNTRY);
                break;
            case R.id.acomodationLinearLayout:
                openOptionList(TYPE_ACCOMMODATION);

                break;
            case R.id.distanceLinearLayout:
                openOptionList(TYPE_TO_DISTANCE);
                break;
            case R.id.hostLinearLayout:
                openOptionList(TYPE_HOST);
                break;
            // Submitting first asks the server for the per-diem; validation and returning the
            // result happen only inside a successful response, so a failed call leaves the dialog
            // open with no message.
            case R.id.submitButton:

                // The stay dates are parsed from the visible text and re-formatted for the
                // request, so they must already hold dates in the format AppUtils.parseDate reads.
                Calendar fromDateCal = Calendar.getInstance();
                Date fromDate = AppUtils.parseDate(fromDateText.getText().toString());
                fromDateCal.setTime(fromDate);


                Calendar toDateCal = Calendar.getInstance();
                Date toDate = AppUtils.parseDate(toDateText.getText().toString());
                toDateCal.setTime(toDate);


                // Built the same way as in updatePerDiem. An empty city or distance text sends -1
                // whatever its tag holds; other tags are appended as they stand, so a tag that was
                // never set is concatenated as the text null.
                String params = getResources().getString(R.string.language)
                        + "&companyCode=" + companyCode
                        + "&branchCode=" + branchCode
                        + "&sharedKey=" + sharedKey
                        + "&employeeCode=" + employeeCode
                        + "&password=" + employeePassword
                        + "&ISAPI=1"
                        + "&start_date=" + DateFormatter.toRequestFormat(AppUtils.formatDate(fromDateCal))
                        + "&end_date=" + DateFormatter.toRequestFormat(AppUtils.formatDate(toDateCal))
                        + "&from_country=" + fromCountryTextView.getTag()
                        + "&country=" + toCountryTextView.getTag()
                        + "&acomodation=" + accommodationTextView.getTag()
                        + "&from_city=" + (fromCityTextView.getText().toString().equals("") ? "-1" : fromCityTextView.getTag())
                        + "&city=" + (toCityTextView.getText().toString().equals("") ? "-1" : toCityTextView.getTag())
                        +"&total_hours_per_diem=" + totalHoursEditText.getText().toString()
                        + "&trip_type=" + businessTrip.getType()
                        + "&distance_code=" + (!distanceTextView.getText().toString().equals("") ? distanceTextView.getTag() : "-1")
                        + "&sourceChannel=" + AppConstants.platform
                        + "&return=2";


                // A fresh random key is made for each request; the parameters are encrypted with
                // it, and its encoded form is passed as the first two arguments of the call.
                final String requestKey = AppUtils.generateRandomAlphanumeric();

                // Encrypt parameters
                String encryptedParams = AppUtils.encryptAes(params, requestKey);

                // Get settings from session
                String urlSettings = (String) sessionStore.getSettingsValues().get("urlSettings");
                // These locals shadow the fields of the same name and are read from the session
                // store at the moment of submit.
                String companyCode = (String) sessionStore.getSettingsValues().get("companyCode");

                // Create API client and make call
                Call<String> call = ApiClient.createRoutes(getContext(), urlSettings).GetPerDiemAPI(
                        ParamEncoder.encode(requestKey),
                        ParamEncoder.encode(requestKey),
                        encryptedParams,
                        companyCode,
                        urlSettings
                );

                // Retrofit runs these callbacks on the main thread, so the views can be updated
                // directly here without a thread hop.
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            // A body that cannot be read as JSON throws here; the catch below only
                            // prints it, so the per-diem stays unchanged and nothing is submitted.
                            JSONObject jsonObject = new JSONObject(response.body());

                            // Get PerDiem value and set to EditText
                            String perDiemValue = jsonObject.optString("PerDiem", "");
                            // On submit the per-diem is written before the hours check, so the
                            // field shows the new value even when the hours limit is exceeded.
                            perDiemEditText.setText(perDiemValue);

                            // Check hours limit
                            String exceedLimitStr = jsonObject.optString("exceed_limit", "");
                            String hoursLimitStr = jsonObject.optString("hours_limit", "");

                            // A missing hours_limit counts as 0, so any positive total hours
                            // exceed it. For example, hours_limit "8" with total hours "10" takes
                            // the toast-then-delay path, while an empty total (0) with a limit of
                            // 8 submits at once.
                            double hoursLimit = hoursLimitStr.isEmpty() ? 0.0 : Double.parseDouble(hoursLimitStr);
                            // Non-numeric total hours throw NumberFormatException, which lands in
                            // the catch below and stops the submit.
                            double totalHours = totalHoursEditText.getText().toString().trim().equals("") ? 0.0 : Double.parseDouble(totalHoursEditText.getText().toString().trim());

                            if (totalHours > hoursLimit) {
                                Toast.makeText(getActivity(), getResources().getString( R.string.exceeded_hours_limit) +" "+exceedLimitStr, Toast.LENGTH_LONG).show();

                                // The Timer delays the same submit steps by 2000 ms so the toast
                                // is seen first. Its task runs on the Timer's own thread, so it
                                // returns when the fragment has no activity and otherwise posts
                                // the work to the UI thread.
                                Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (getActivity() == null) return;
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // When isVisibleOnList is true, the response only
                                                // updates the per-diem and nothing is validated or
                                                // returned.
                                                if(!featureFlags.isVisibleOnList()) {
                                                    // Must be set before isFormValid is called, because
                                                    // isFormValid returns false for as long as this flag
                                                    // is false.
                                                    submitted = true;
                                                    // Each isFormValid call rebuilds this.destination
                                                    // from the current views and redraws the field
                                                    // borders, so the object sent on is the one built by
                                                    // the call that passed.
                                                    if (isFormValid() && !isAttachedFromTraining) {
                                                        // Outside the training flow the result goes to the
                                                        // target fragment and the dialog is dismissed by
                                                        // returnResultToTarget.
                                                        returnResultToTarget();
                                                    } else if (getActivity() instanceof BusinessTripActivity2 && isFormValid()) {
                                                        // In the training flow hosted by
                                                        // BusinessTripActivity2 the destination is passed
                                                        // straight to the activity's onActivityResult with
                                                        // this fragment's target request code; the dialog is
                                                        // not dismissed on this path.
                                                        Intent intent = new Intent();
                                                        intent.putExtra("destination", BusinessTripDestinationFragment.this.destination);
                                                        ((BusinessTripActivity2) getActivity()).onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                                                    }
                                                    // validationError is non-empty only when the days
                                                    // check failed, so that message wins; for any other
                                                    // error the generic required-fields message is
                                                    // shown.
                                                    if(!isFormValid()){
                                                        if(validationError.equals("")) {
                                                            messagePopup = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
                                                            messagePopup.show(getChildFragmentManager(), "popup");
                                                        }else{
                                                            messagePopup = new MessageDialog(getActivity(), validationError, 2);
                                                            messagePopup.show(getChildFragmentManager(), "popup");
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                                , 2000);
                            }else{
                                // Same submit steps as in the delayed task, run at once because
                                // the hours stay within the limit.
                                if(!featureFlags.isVisibleOnList()) {
                                    submitted = true;
                                    if (isFormValid() && !isAttachedFromTraining) {
                                        returnResultToTarget();
                                    } else if (getActivity() instanceof BusinessTripActivity2 && isFormValid()) {
                                        Intent intent = new Intent();
                                        intent.putExtra("destination", BusinessTripDestinationFragment.this.destination);
                                        ((BusinessTripActivity2) getActivity()).onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                                    }
                                    if(!isFormValid()){
                                        if(validationError.equals("")) {
                                            messagePopup = new MessageDialog(getActivity(), ErrorMessages.getMessage(getActivity(), ErrorMessages.REQUIRED_FIELDS), 2);
                                            messagePopup.show(getChildFragmentManager(), "popup");
                                        }else{
                                            messagePopup = new MessageDialog(getActivity(), validationError, 2);
                                            messagePopup.show(getChildFragmentManager(), "popup");
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A network failure on submit only prints the error; no popup is shown and the
                    // dialog stays as it was.
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        t.printStackTrace();
                        // Handle failure silently
                    }
                });
                break;
        }
    }

    /**
     * Each fetch method follows the same steps: random key, encrypted parameters, base URL read
     * from the session, spinner shown, then an async call. Its callbacks hide the spinner, fill
     * the cache field and attach an adapter to the matching list.
     */
    public void fetchFromCountries(String parameters) {
        final String callKey = AppUtils.generateRandomAlphanumeric();
        final String encodedParameters = AppUtils.encryptAes(parameters, callKey);

        HashMap<String, String> employeeValues = sessionStore.getSettingsValues();
        // The base URL is read from the session at call time, while companyCode is the field
        // filled in onCreateView.
        String urlSettings = employeeValues.get("urlSettings");

        loadingImageView.setVisibility(View.VISIBLE);
        
        // Create API client and make call
        Call<String> call = ApiClient.createRoutes(getContext(), urlSettings).getCountriesAPI(
            ParamEncoder.encode(callKey),
            ParamEncoder.encode(callKey),
            encodedParameters,
            companyCode,
            urlSettings
        );

        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Either callback can arrive after the dialog is gone; the isAdded check keeps
                // them from touching views or resources of a detached fragment.
                if (!isAdded()) return;
                loadingImageView.setVisibility(View.GONE);
                t.printStackTrace();
                // If the popup cannot be shown, for example because the fragment manager is no
                // longer in a usable state, a Toast with the same text is shown instead.
                try{
                    messagePopup = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    messagePopup.show(getChildFragmentManager(), "pop");
                } catch(Exception e) {
                    Toast.makeText(getActivity(), ""+getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!isAdded()) return;
                loadingImageView.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response.body());
                    fromCountries = new JsonParser().parseSortedItems(json);
                }catch (Exception e){
                    // A body that fails to parse leaves an empty, non-null list, so the next open
                    // shows the empty cached list instead of trying the request again.
                    fromCountries = new ArrayList<>();
                }finally {
                    // The finally block runs on both parse success and failure, so the country
                    // list is always given an adapter and made visible, even when it is empty.
                    LeaveActionAdapter locationCustomAdapter = new LeaveActionAdapter(fromCountries, getActivity(), true);
                    fromCountryListView.setAdapter(locationCustomAdapter);
                    fromCountryListView.setVisibility(View.VISIBLE);
                    UserSettingsFragment.fitListViewHeight(locationCustomAdapter, fromCountryListView);
                }
            }
        });
    }

    /**
     * Sends the per-diem request for updatePerDiem. Unlike the submit path, it does no validation
     * and shows no spinner, and it writes the per-diem only when the hours check passes.
     */
    public final void fetchPerDiem(String parameters) {
        final String callKey = AppUtils.generateRandomAlphanumeric();
        final String encodedParameters = AppUtils.encryptAes(parameters, callKey);
        HashMap<String, String> employeeValues = sessionStore.getSettingsValues();
        String urlSettings = employeeValues.get("urlSettings");
        String companyCode = employeeValues.get("companyCode");
        Call<String> call = ApiClient.createRoutes(getContext(), urlSettings).GetPerDiemAPI(
                ParamEncoder.encode(callKey),
                ParamEncoder.encode(callKey),
                encodedParameters,
                companyCode,
                urlSettings
        );
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    String perDiemValue = jsonObject.optString("PerDiem", "");
                    // The hours limit is checked only for calculation type "3", the only type for
                    // which onCreateView shows the total hours field.
                    if(userLogin.getBT_calculation_type().equals("3")) {
                        // Check hours limit
                        String exceedLimitStr = jsonObject.optString("exceed_limit", "");
                        String hoursLimitStr = jsonObject.optString("hours_limit", "");
                        // A missing hours_limit makes parseDouble fail on the empty string; the
                        // catch then prints the error and the per-diem is not written.
                        double hoursLimit = Double.parseDouble(hoursLimitStr);
                        double totalHours = totalHoursEditText.getText().toString().trim().equals("") ? 0.0 : Double.parseDouble(totalHoursEditText.getText().toString().trim());
                        // With limit 8 and total hours 10, the popup shows the server's
                        // exceed_limit text and the return leaves the per-diem field holding its
                        // previous value.
                        if (totalHours > hoursLimit) {
                            messagePopup = new MessageDialog(getActivity(), getResources().getString(R.string.exceeded_hours_limit) + " " + exceedLimitStr, 2);
                            messagePopup.show(getChildFragmentManager(), "pop");
                            return;
                        }
                    }
                    perDiemEditText.setText(perDiemValue);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Recomputes the per-diem from the current form and is called after each list pick, each date
     * set and each blur of the total hours field. It builds the same parameter string as the
     * submit button, then hands it to fetchPerDiem.
     */
    public void updatePerDiem(){
        Calendar fromDateCal = Calendar.getInstance();
        Date fromDate = AppUtils.parseDate(fromDateText.getText().toString());
        fromDateCal.setTime(fromDate);


        Calendar toDateCal = Calendar.getInstance();
        Date toDate = AppUtils.parseDate(toDateText.getText().toString());
        toDateCal.setTime(toDate);

        // The explicit this.companyCode reads the field set in onCreateView; the string matches
        // the submit request, including -1 for an empty city or distance.
        String path = getResources().getString(R.string.language)
                + "&companyCode=" + this.companyCode
                + "&branchCode=" + branchCode
                + "&sharedKey=" + sharedKey
                + "&employeeCode=" + employeeCode
                + "&password=" + employeePassword
                + "&ISAPI=1"
                + "&start_date=" + DateFormatter.toRequestFormat(AppUtils.formatDate(fromDateCal))
                + "&end_date=" + DateFormatter.toRequestFormat(AppUtils.formatDate(toDateCal))
                + "&from_country=" + fromCountryTextView.getTag()
                + "&country=" + toCountryTextView.getTag()
                + "&acomodation=" + accommodationTextView.getTag()
                + "&from_city=" + (fromCityTextView.getText().toString().equals("") ? "-1" : fromCityTextView.getTag())
                + "&city=" + (toCityTextView.getText().toString().equals("") ? "-1" : toCityTextView.getTag())
                +"&total_hours_per_diem=" + totalHoursEditText.getText().toString()
                + "&trip_type=" + businessTrip.getType()
                + "&distance_code=" + (!distanceTextView.getText().toString().equals("") ? distanceTextView.getTag() : "-1")
                + "&sourceChannel=" + AppConstants.platform
                + "&return=2";
        fetchPerDiem(path);
    }
    /**
     * Same steps as fetchFromCountries, writing the toCountries cache and the to-country list,
     * which is always made visible after the call.
     */
    public void fetchToCountries(String parameters) {
        final String callKey = AppUtils.generateRandomAlphanumeric();
        final String encodedParameters = AppUtils.encryptAes(parameters, callKey);
        
        HashMap<String, String> employeeValues = sessionStore.getSettingsValues();
        String urlSettings = employeeValues.get("urlSettings");
        loadingImageView.setVisibility(View.VISIBLE);
        
        // Create API client and make call
        Call<String> call = ApiClient.createRoutes(getContext(), urlSettings).getCountriesAPI(
            ParamEncoder.encode(callKey),
            ParamEncoder.encode(callKey),
            encodedParameters,
            companyCode,
            urlSettings
        );

        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (!isAdded()) return;
                loadingImageView.setVisibility(View.GONE);
                t.printStackTrace();
                try{
                    messagePopup = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    messagePopup.show(getChildFragmentManager(), "pop");
                } catch(Exception e) {
                    Toast.makeText(getActivity(), ""+getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!isAdded()) return;
                loadingImageView.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response.body());
                    toCountries = new JsonParser().parseSortedItems(json);
                }catch (Exception e){
                    toCountries = new ArrayList<>();
                }finally {
                    LeaveActionAdapter locationCustomAdapter = new LeaveActionAdapter(toCountries, getActivity(), true);
                    toCountryListView.setAdapter(locationCustomAdapter);
                    toCountryListView.setVisibility(View.VISIBLE);
                    UserSettingsFragment.fitListViewHeight(locationCustomAdapter, toCountryListView);
                }
            }
        });
    }
    


    /**
     * Same steps as fetchFromCities for the destination side; the request carries the to-country
     * code added by openOptionList.
     */
    public void fetchToCities(String parameters) {
        final String callKey = AppUtils.generateRandomAlphanumeric();
        final String encodedParameters = AppUtils.encryptAes(parameters, callKey);
        
        HashMap<String, String> employeeValues = sessionStore.getSettingsValues();
        String urlSettings = employeeValues.get("urlSettings");
        loadingImageView.setVisibility(View.VISIBLE);
        
        // Create API client and make call
        Call<String> call = ApiClient.createRoutes(getContext(), urlSettings).getCitiesApi(
            ParamEncoder.encode(callKey),
            ParamEncoder.encode(callKey),
            encodedParameters,
            companyCode,
            urlSettings
        );

        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (!isAdded()) return;
                loadingImageView.setVisibility(View.GONE);
                t.printStackTrace();
                try{
                    messagePopup = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    messagePopup.show(getChildFragmentManager(), "pop");
                } catch(Exception e) {
                    Toast.makeText(getActivity(), ""+getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!isAdded()) return;
                loadingImageView.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response.body());
                    toCities = new JsonParser().parseSortedItems(json);
                }catch (Exception e){
                    toCities = new ArrayList<>();
                }finally {
                    LeaveActionAdapter locationCustomAdapter = new LeaveActionAdapter(toCities, getActivity(), true);
                    toCityListView.setAdapter(locationCustomAdapter);
                    // Cities found: the list opens and, when the editable flag is on, the to-city
                    // field gets its mandatory style back, undoing the secondary style that a
                    // restore may have applied.
                    if(toCities !=null && toCities.size() > 0){
                        toCityListView.setVisibility(View.VISIBLE);
                        if(featureFlags.isEditable()) {
                            toCityLayout.setItAsMandatory(getActivity());
                            toCityMandatoryIcon.setVisibility(View.VISIBLE);
                        }
                        noToCities = false; // Reset flag when cities are found
                    }else{
                        // No cities: a translated "no city" popup is shown instead of the list,
                        // and the flag is saved with the instance state so the city field stays
                        // secondary after recreation.
                        String message = LanguageManager.getInstance()
                                .translate(getResources().getString(R.string.dic_nocity), getResources().getString(R.string.nocity));
                        messagePopup = new MessageDialog(getActivity(), message, 2);
                        messagePopup.show(getChildFragmentManager(), "pop");
                        noToCities = true; // Set flag when popup is shown
                    }
                    UserSettingsFragment.fitListViewHeight(locationCustomAdapter, toCityListView);
                }
            }
        });
    }

    /**
     * Fetches cities for the chosen from country. The result sets noFromCities, which decides
     * whether the from-city field is shown as mandatory or secondary after recreation.
     */
    public void fetchFromCities(String parameters) {
        final String callKey = AppUtils.generateRandomAlphanumeric();
        final String encodedParameters = AppUtils.encryptAes(parameters, callKey);
        
        HashMap<String, String> employeeValues = sessionStore.getSettingsValues();
        String urlSettings = employeeValues.get("urlSettings");
        loadingImageView.setVisibility(View.VISIBLE);
        
        // Create API client and make call
        Call<String> call = ApiClient.createRoutes(getContext(), urlSettings).getCitiesApi(
            ParamEncoder.encode(callKey),
            ParamEncoder.encode(callKey),
            encodedParameters,
            companyCode,
            urlSettings
        );

        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (!isAdded()) return;
                loadingImageView.setVisibility(View.GONE);
                t.printStackTrace();
                try{
                    messagePopup = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    messagePopup.show(getChildFragmentManager(), "pop");
                } catch(Exception e) {
                    Toast.makeText(getActivity(), ""+getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!isAdded()) return;
                loadingImageView.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response.body());
                    fromCities = new JsonParser().parseSortedItems(json);
                }catch (Exception e){
                    fromCities = new ArrayList<>();
                }finally {
                    LeaveActionAdapter locationCustomAdapter = new LeaveActionAdapter(fromCities, getActivity(), true);
                    fromCityListView.setAdapter(locationCustomAdapter);
                    // An empty result still sets the cache to an empty list; while the city tag is
                    // -1, openOptionList will fetch again for that country on the next open.
                    if(fromCities.size() > 0){
                        fromCityListView.setVisibility(View.VISIBLE);
                        if(featureFlags.isEditable()) {
                            fromCityLayout.setItAsMandatory(getActivity());
                            fromCityMandatoryIcon.setVisibility(View.VISIBLE);
                        }
                        noFromCities = false; // Reset flag when cities are found
                    }else{
                        String message = LanguageManager.getInstance()
                                .translate(getResources().getString(R.string.dic_nocity), getResources().getString(R.string.nocity));
                        messagePopup = new MessageDialog(getActivity(), message, 2);
                        messagePopup.show(getChildFragmentManager(), "pop");
                        noFromCities = true; // Set flag when popup is shown
                    }
                    UserSettingsFragment.fitListViewHeight(locationCustomAdapter, fromCityListView);
                }
            }
        });
    }

    /**
     * Accommodations come from the system code types endpoint with the code chosen in
     * openOptionList; an empty result keeps the list hidden, and its height is fitted only when
     * items exist.
     */
    public void fetchAccommodations(String parameters) {
        final String callKey = AppUtils.generateRandomAlphanumeric();
        final String encodedParameters = AppUtils.encryptAes(parameters, callKey);
        
        HashMap<String, String> employeeValues = sessionStore.getSettingsValues();
        String urlSettings = employeeValues.get("urlSettings");
        loadingImageView.setVisibility(View.VISIBLE);
        
        // Create API client and make call
        Call<String> call = ApiClient.createRoutes(getContext(), urlSettings).getSystemCodeTypesAPI(
            ParamEncoder.encode(callKey),
            ParamEncoder.encode(callKey),
            encodedParameters,
            companyCode,
            urlSettings
        );

        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (!isAdded()) return;
                loadingImageView.setVisibility(View.GONE);
                t.printStackTrace();
                try{
                    messagePopup = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    messagePopup.show(getChildFragmentManager(), "pop");
                } catch(Exception e) {
                    Toast.makeText(getActivity(), ""+getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!isAdded()) return;
                loadingImageView.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response.body());
                    accommodations = new JsonParser().parseSortedItems(json);
                }catch (Exception e){
                    accommodations = new ArrayList<>();
                }finally {
                    LeaveActionAdapter locationCustomAdapter = new LeaveActionAdapter(accommodations, getActivity(), true);
                    accommodationListView.setAdapter(locationCustomAdapter);
                    if(accommodations.size() == 0){
                        accommodationListView.setVisibility(View.GONE);
                    }else{
                        UserSettingsFragment.fitListViewHeight(locationCustomAdapter, accommodationListView);
                        accommodationListView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Ids 1 to 4 select the from, to, ticket start and ticket end fields. The picker opens on the
     * date in that field, or on today when the field is empty, and any other id returns null.
     */
    public final DialogFragment createDatePickerDialog( int id ) {

        DialogFragment picker;
        DatePickerCallbacks.DateSetListener listener;
        Calendar c = Calendar.getInstance();
        switch ( id )
        {
            case 1:
                listener = fromDatePickerListener;
                // The field text is parsed back with AppUtils.parseDate, so it must be in the same
                // format the date listeners write.
                if(!fromDateText.getText().toString().equals(""))
                    c.setTime(AppUtils.parseDate(fromDateText.getText().toString()));
                picker = new DatePickerFragment(getActivity(),listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                break;
            case 2:
                listener = toDatePickerListener;
                if(!toDateText.getText().toString().equals(""))
                    c.setTime(AppUtils.parseDate(toDateText.getText().toString()));
                picker = new DatePickerFragment(getActivity(),listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                break;
            case 3:
                listener = ticketStartDatePickerListener;
                if(!ticketStartDateText.getText().toString().equals(""))
                    c.setTime(AppUtils.parseDate(ticketStartDateText.getText().toString()));
                picker = new DatePickerFragment(getActivity(),listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                break;
            case 4:
                listener = ticketEndDatePickerListener;
                if(!ticketEndDateText.getText().toString().equals(""))
                    c.setTime(AppUtils.parseDate(ticketEndDateText.getText().toString()));
                picker = new DatePickerFragment(getActivity(),listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                break;
            default:
                return null;
        }

        return picker;
    }

    /**
     * Copies the picked item into its field: the value becomes the text and the parsed key becomes
     * an Integer tag. Each pick then refreshes the per-diem before the lists are hidden.
     */
    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.fromCountryListView:
                fromCountryTextView.setText(fromCountries.get(position).getValue());
                // The key is parsed to an Integer tag, and openOptionList parses it back to int. A
                // non-numeric key throws NumberFormatException.
                fromCountryTextView.setTag(Integer.parseInt(fromCountries.get(position).getKey()));
                // Changing the country empties the city and marks its tag -1, which makes the next
                // city open fetch again for the new country instead of showing the old cached
                // cities.
                fromCityTextView.setText("");
                fromCityTextView.setTag(-1);
                // The per-diem request is sent with the new selection at once, before the user has
                // filled the rest of the form.
                updatePerDiem();
                break;
            case R.id.toCountryListView:
                toCountryTextView.setText(toCountries.get(position).getValue());
                toCountryTextView.setTag(Integer.parseInt(toCountries.get(position).getKey()));
                toCityTextView.setText("");
                toCityTextView.setTag(-1);
                updatePerDiem();
                break;
            case R.id.acomodationListView:
                accommodationTextView.setText(accommodations.get(position).getValue());
                accommodationTextView.setTag(Integer.parseInt(accommodations.get(position).getKey()));
                updatePerDiem();
                break;
            case R.id.fromCityListView:
                fromCityTextView.setText(fromCities.get(position).getValue());
                fromCityTextView.setTag(Integer.parseInt(fromCities.get(position).getKey()));
                updatePerDiem();
                break;
            case R.id.distanceListView:
                distanceTextView.setText(distances.get(position).getValue());
                distanceTextView.setTag(Integer.parseInt(distances.get(position).getKey()));
                updatePerDiem();
                break;
            case R.id.toCityListView:
                toCityTextView.setText(toCities.get(position).getValue());
                toCityTextView.setTag(Integer.parseInt(toCities.get(position).getKey()));
                updatePerDiem();
                break;
            case R.id.hostsListView:
                hostTextView.setText(hosts.get(position).getValue());
                hostTextView.setTag(Integer.parseInt(hosts.get(position).getKey()));
                updatePerDiem();
                break;
        }
        // Every pick closes the lists, whether or not its list id matched a case above.
        hideAllOptionLists();
        // Does nothing until the first submit. After a failed submit it re-runs the checks, so the
        // error borders clear as the user fixes each field.
        isFormValid();
    }
    /**
     * Requires a target fragment set by the caller; the current this.destination is sent as the
     * "destination" extra with RESULT_OK, and the dialog is then dismissed.
     */
    public final void returnResultToTarget() {
        Intent intent = new Intent();
        intent.putExtra("destination", destination);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        requireDialog().dismiss();
    }
    // region DateSetListeners
    public DatePickerCallbacks.DateSetListener fromDatePickerListener = new DatePickerCallbacks.DateSetListener() {
        // Each listener writes the picked date through DateUtils.formatDate and then refreshes the
        // per-diem. They are fields so onCreateView can give them to pickers that the fragment
        // manager restores after recreation.
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            fromDateText.setText(DateUtils.formatDate(year, month,day));
            updatePerDiem();
        }
    };

    /**
     * The to date is not compared with the from date here; isFormValid checks that order only
     * after submit.
     */
    public DatePickerCallbacks.DateSetListener toDatePickerListener = new DatePickerCallbacks.DateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            toDateText.setText(DateUtils.formatDate(year, month,day));
            updatePerDiem();
        }
    };

    /**
     * Setting the text also fires the BackgroundTextWatcher attached to this field, which clears
     * its error border once a date is present.
     */
    public DatePickerCallbacks.DateSetListener ticketStartDatePickerListener = new DatePickerCallbacks.DateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            ticketStartDateText.setText(DateUtils.formatDate(year, month,day));
            updatePerDiem();
        }
    };
    public DatePickerCallbacks.DateSetListener ticketEndDatePickerListener = new DatePickerCallbacks.DateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            ticketEndDateText.setText(DateUtils.formatDate(year, month,day));
            updatePerDiem();
        }
    };

    // endregion

    public void fetchDistances(String  parameters) {
        // Same steps as fetchAccommodations for the distance list; an empty result leaves the list
        // hidden but cached, so it is not fetched again.
        final String callKey = AppUtils.generateRandomAlphanumeric();
        final String encodedParameters = AppUtils.encryptAes(parameters, callKey);
        
        HashMap<String, String> employeeValues = sessionStore.getSettingsValues();
        String urlSettings = employeeValues.get("urlSettings");
        loadingImageView.setVisibility(View.VISIBLE);
        
        // Create API client and make call
        Call<String> call = ApiClient.createRoutes(getContext(), urlSettings).getSystemCodeTypesAPI(
            ParamEncoder.encode(callKey),
            ParamEncoder.encode(callKey),
            encodedParameters,
            companyCode,
            urlSettings
        );

        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (!isAdded()) return;
                loadingImageView.setVisibility(View.GONE);
                t.printStackTrace();
                try{
                    messagePopup = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    messagePopup.show(getChildFragmentManager(), "pop");
                } catch(Exception e) {
                    Toast.makeText(getActivity(), ""+getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!isAdded()) return;
                loadingImageView.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response.body());
                    distances = new JsonParser().parseSortedItems(json);
                }catch (Exception e){
                    distances = new ArrayList<>();
                }finally {
                    LeaveActionAdapter locationCustomAdapter = new LeaveActionAdapter(distances, getActivity(), true);
                    distanceListView.setAdapter(locationCustomAdapter);
                    // Only a non-empty list is made visible; the height helper still runs for an
                    // empty one.
                    if(distances !=null && distances.size() != 0)
                        distanceListView.setVisibility(View.VISIBLE);
                    UserSettingsFragment.fitListViewHeight(locationCustomAdapter, distanceListView);
                }
            }
        });
    }
    /**
     * Same steps as fetchDistances, filling the hosts cache and hostsListView from the system code
     * types endpoint.
     */
    public void fetchHosts(String  parameters) {
        final String callKey = AppUtils.generateRandomAlphanumeric();
        final String encodedParameters = AppUtils.encryptAes(parameters, callKey);
        
        HashMap<String, String> employeeValues = sessionStore.getSettingsValues();
        String urlSettings = employeeValues.get("urlSettings");
        loadingImageView.setVisibility(View.VISIBLE);
        
        // Create API client and make call
        Call<String> call = ApiClient.createRoutes(getContext(), urlSettings).getSystemCodeTypesAPI(
            ParamEncoder.encode(callKey),
            ParamEncoder.encode(callKey),
            encodedParameters,
            companyCode,
            urlSettings
        );

        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (!isAdded()) return;
                loadingImageView.setVisibility(View.GONE);
                t.printStackTrace();
                try{
                    messagePopup = new MessageDialog(getActivity(), getResources().getString(R.string.unknownError), 2);
                    messagePopup.show(getChildFragmentManager(), "pop");
                } catch(Exception e) {
                    Toast.makeText(getActivity(), ""+getResources().getString(R.string.unknownError), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (!isAdded()) return;
                loadingImageView.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response.body());
                    hosts = new JsonParser().parseSortedItems(json);
                }catch (Exception e){
                    hosts = new ArrayList<>();
                }finally {
                    LeaveActionAdapter locationCustomAdapter = new LeaveActionAdapter(hosts, getActivity(), true);
                    hostsListView.setAdapter(locationCustomAdapter);
                    if(hosts !=null && hosts.size() != 0)
                        hostsListView.setVisibility(View.VISIBLE);
                    UserSettingsFragment.fitListViewHeight(locationCustomAdapter, hostsListView);
                }
            }
        });
    }

    @Override public void onDetach() {
        super.onDetach();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Binds every view, reads the arguments and session values, wires all listeners and applies
     * the mandatory styles. It must finish before onActivityCreated, which restores state into
     * these views and may clear some of the listeners set here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The no-title feature is requested before any content is attached to the dialog window,
        // as Android requires for window features.
        requireDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_business_form3, container, false);
        perDiemEditText = (CustomEditTextView2) rootView.findViewById(R.id.PerdeimTxt);
        loadingImageView = (ImageView) rootView.findViewById(R.id.loadingImageView);
        DisabledTextView txt = (DisabledTextView) rootView.findViewById(R.id.tvHeader2);
        txt.setText(LanguageManager.getInstance()
                .translate(getResources().getString(R.string.dic_addDestinations), getResources().getString(R.string.add_destinations)));

        // featureFlags drives the city, host and distance rules; the same settings are loaded
        // again below as data for the mandatory styles and again inside isFormValid.
        featureFlags = SettingsStore.load(getActivity(), "781");

        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView3);
        submitted = false;
        Bundle args = getArguments();
        // Without arguments, destinationsList stays null and fillFromPreviousDestination leaves
        // the form blank; an exception while reading them resets the list to empty.
        if (args != null) {
            try {
                isInternal = args.getBoolean("isInternal", false);
                businessTrip = (BusinessTrip) args.getSerializable("businessTrip");
                days = args.getInt("days", 0);
                isAttachedFromTraining = args.getBoolean("isAttachedFromTraining", false);
                // Defaults to true, so callers must pass false explicitly to hide the ticket rows.
                isWithTicket = args.getBoolean("isWithTicket", true);
                Logger.info("isInternal", "F3="+isInternal);
                destinationsList = (ArrayList) args.getSerializable("destinationsList");
            } catch (Exception e) {
                destinationsList = new ArrayList();
                e.printStackTrace();
            }
        }

        sessionStore = new LocalStore(getActivity());
        HashMap<String, String> employeeValues = sessionStore.getSettingsValues();
        // Null settings or login maps leave the matching fields null, and those nulls are
        // concatenated into the request strings as they stand.
        if (employeeValues != null) {
            companyCode = employeeValues.get("companyCode");
            branchCode = employeeValues.get("branchCode");
            urlSettings = employeeValues.get("urlSettings");
            sharedKey = employeeValues.get("sharedKey");
        }
        HashMap<String, String> loginValues = sessionStore.getLoginValues();
        if (loginValues != null) {
            employeeCode = loginValues.get("employeeCode");
            employeePassword = loginValues.get("employeePassword");
        }
        toCountryListView = (ListView) rootView.findViewById(R.id.toCountryListView);
        accommodationListView = (ListView) rootView.findViewById(R.id.acomodationListView);
        fromCountryListView = (ListView) rootView.findViewById(R.id.fromCountryListView);
        toCityListView = (ListView) rootView.findViewById(R.id.toCityListView);
        fromCityListView = (ListView) rootView.findViewById(R.id.fromCityListView);
        fromDateText = (CustomTextView) rootView.findViewById(R.id.fromDateTxt);
        toDateText = (CustomTextView) rootView.findViewById(R.id.toDateTxt);

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        fromDateLayout = (LinearLayout) rootView.findViewById(R.id.Pop_fromDateLinearLayout);
        toDateLayout = (LinearLayout) rootView.findViewById(R.id.Pop_toDateLinearLayout);
        ticketStartDateLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.Pop_ticketStartDateLinearLayout);
        ticketEndDateLayout = (LinearLayout) rootView.findViewById(R.id.Pop_ticketEndDateLinearLayout);
        totalHoursEditText = (CustomEditTextView2) rootView.findViewById(R.id.totalHoursTxt);
        totalHoursView = (LinearLayout) rootView.findViewById(R.id.totalHoursView);
        totalHoursContainer = (LinearLayout) rootView.findViewById(R.id.totalHoursContainer);
        totalHoursEditText.setOnFocusChangeListener(this);
        // Only calculation type "3" shows the total hours field, which isFormValid also requires
        // for that type alone.
        userLogin = AppUtils.getUserLogin(getActivity());
        if(userLogin.getBT_calculation_type().equals("3")) {
            totalHoursContainer.setVisibility(View.VISIBLE);
        }else{
            totalHoursContainer.setVisibility(View.GONE);
        }
        fromCityLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.fromCityLinearLayout);
        toCityLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.toCityLinearLayout);
        fromCountryLayout = (LinearLayout) rootView.findViewById(R.id.fromCountryLinearLayout);
        toCountryLayout = (LinearLayout) rootView.findViewById(R.id.toCountryLinearLayout);
        accommodationLayout = (LinearLayout) rootView.findViewById(R.id.acomodationLinearLayout);

        fromCityTextView = (CustomTextView) rootView.findViewById(R.id.fromCityTextView);
        toCityTextView = (CustomTextView) rootView.findViewById(R.id.toCityTextView);
        fromCountryTextView = (CustomTextView) rootView.findViewById(R.id.fromCountryTextView);
        toCountryTextView = (CustomTextView) rootView.findViewById(R.id.toCountryTextView);
        accommodationTextView = (CustomTextView) rootView.findViewById(R.id.accomodationTextView);

        ticketStartDropdown = (ImageView) rootView.findViewById(R.id.ticketstartdropdown);
        fromCityDropdown = (ImageView) rootView.findViewById(R.id.dropdowncity);
        toCityDropdown = (ImageView) rootView.findViewById(R.id.dropdowncity2);

        ticketStartMandatoryIcon = (ImageView) rootView.findViewById(R.id.checkmandotoryStartDate);
        fromCityMandatoryIcon = (ImageView) rootView.findViewById(R.id.checkmandotoryFromCity);
        toCityMandatoryIcon = (ImageView) rootView.findViewById(R.id.checkmandotoryToCity);
        distanceMandatoryIcon = (ImageView) rootView.findViewById(R.id.checkmandotorydistancetype);
        hostMandatoryIcon = (ImageView) rootView.findViewById(R.id.checkmandotory_host);

        CustomButtonView submitButton = (CustomButtonView) rootView.findViewById(R.id.submitButton);
        CustomButtonView cancelButton = (CustomButtonView) rootView.findViewById(R.id.cancelButton);
        cancelButton.setText(getResources().getString( R.string.CancelButton));
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);


        // Only these rows and lists route through onClick and onItemClick; the date rows get
        // anonymous listeners further down.
        fromCityLayout.setOnClickListener(this);
        toCityLayout.setOnClickListener(this);
        fromCountryLayout.setOnClickListener(this);
        toCountryLayout.setOnClickListener(this);
        accommodationLayout.setOnClickListener(this);
        toCountryListView.setOnItemClickListener(this);
        accommodationListView.setOnItemClickListener(this);
        fromCountryListView.setOnItemClickListener(this);
        toCityListView.setOnItemClickListener(this);
        fromCityListView.setOnItemClickListener(this);

        hostsListView = (ListView) rootView.findViewById(R.id.hostsListView);
        distanceListView = (ListView) rootView.findViewById(R.id.distanceListView);
        hostLayout = (LinearLayout) rootView.findViewById(R.id.hostLinearLayout);
        distanceLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.distanceLinearLayout);
        hostFieldLayout = (CustomLinyearRoundImageSecondary) rootView.findViewById(R.id.hostLinearLayout);
        hostTextView = (CustomTextView) rootView.findViewById(R.id.hostTxt);
        distanceTextView = (CustomTextView) rootView.findViewById(R.id.distanceTxt);
        hostLayout.setOnClickListener(this);
        distanceLayout.setOnClickListener(this);
        hostsListView.setOnItemClickListener(this);
        distanceListView.setOnItemClickListener(this);

        // Every inline list sits inside the scroll view; onTouch makes the parent stop
        // intercepting, so a drag scrolls the list instead of the form.
        distanceListView.setOnTouchListener(this);
        hostsListView.setOnTouchListener(this);
        fromCountryListView.setOnTouchListener(this);
        toCountryListView.setOnTouchListener(this);
        accommodationListView.setOnTouchListener(this);
        fromCityListView.setOnTouchListener(this);
        toCityListView.setOnTouchListener(this);


        ticketStartLayout = (LinearLayout) rootView.findViewById(R.id.ticket_start_date_layout);
        ticketEndLayout = (LinearLayout) rootView.findViewById(R.id.ticket_end_date_layout);

        ticketStartDateText = (CustomTextView) rootView.findViewById(R.id.ticketStartDateText);
        ticketEndDateText = (CustomTextView) rootView.findViewById(R.id.ticketEndDateText);

        // Hiding the ticket rows pairs with isFormValid skipping the ticket checks when
        // isWithTicket is false.
        if(isWithTicket) {
            ticketStartLayout.setVisibility(View.VISIBLE);
            ticketEndLayout.setVisibility(View.VISIBLE);
        }else{
            ticketStartLayout.setVisibility(View.GONE);
            ticketEndLayout.setVisibility(View.GONE);
        }

        // The mandatory style here must stay in step with the ticket start check in isFormValid,
        // which applies to non-internal trips.
        if(!isInternal) {
            ticketStartDateLayout.setItAsMandatory(getActivity());
            ticketStartMandatoryIcon.setVisibility(View.VISIBLE);
        }

        AppSettings data;
        data=SettingsStore.load(getActivity(), "781");
        // The editable flag makes both city fields mandatory in look, matching the city checks in
        // isFormValid under the same flag.
        if(data.isEditable()) {
            fromCityLayout.setItAsMandatory(getActivity());
            toCityLayout.setItAsMandatory(getActivity());
            fromCityMandatoryIcon.setVisibility(View.VISIBLE);
            toCityMandatoryIcon.setVisibility(View.VISIBLE);
        }

        // The submitted flag decides whether the host field is required, both in this styling and
        // in isFormValid.
        if(data.isSubmitted()) {
            hostFieldLayout.setItAsMandatory(getActivity());
            hostMandatoryIcon.setVisibility(View.VISIBLE);
        } else {
            hostMandatoryIcon.setVisibility(View.INVISIBLE);
            hostFieldLayout.setItAsSecondary(getActivity());
        }
        fromDateText = (CustomTextView) rootView.findViewById(R.id.fromDateTxt);
        // Each picker is shown under a fixed tag ("fromdate", "enddate", "startticketdate",
        // "endticketdate"); the restore lookups below use the same tags, so they must stay
        // identical.
        fromDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = createDatePickerDialog(1);
                newFragment.show(getChildFragmentManager(), "fromdate");
            }
        });
        toDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = createDatePickerDialog(2);
                newFragment.show(getChildFragmentManager(), "enddate");
            }
        });
        ticketStartDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = createDatePickerDialog(3);
                newFragment.show(getChildFragmentManager(), "startticketdate");
            }
        });
        ticketEndDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = createDatePickerDialog(4);
                newFragment.show(getChildFragmentManager(), "endticketdate");
            }
        });

        // Add background change listeners to all input fields
        fromDateText.addTextChangedListener(new BackgroundTextWatcher(fromDateText, fromDateLayout));
        // Each watcher restores the normal border as soon as its field holds text; the error
        // border itself is drawn only by isFormValid.
        toDateText.addTextChangedListener(new BackgroundTextWatcher(toDateText, toDateLayout));
        ticketEndDateText.addTextChangedListener(new BackgroundTextWatcher(ticketEndDateText, ticketEndDateLayout));
        ticketStartDateText.addTextChangedListener(new BackgroundTextWatcher(ticketStartDateText, ticketStartDateLayout));

        // Add background change listeners to text views
        fromCountryTextView.addTextChangedListener(new BackgroundTextWatcher(fromCountryTextView, fromCountryLayout));
        toCountryTextView.addTextChangedListener(new BackgroundTextWatcher(toCountryTextView, toCountryLayout));

        // Add background change listeners to edit text views
        totalHoursEditText.addTextChangedListener(new BackgroundTextWatcher(totalHoursEditText, null));

        // After recreation a visible picker is restored by the child fragment manager, and it is
        // given this instance's listener so the chosen date still reaches the new views.
        if (savedInstanceState != null) {
            DatePickerFragment picker = (DatePickerFragment) getChildFragmentManager()
                    .findFragmentByTag("fromdate");
            if (picker != null)
                picker.setListener(fromDatePickerListener);
        }
        if (savedInstanceState != null) {
            DatePickerFragment picker = (DatePickerFragment) getChildFragmentManager()
                    .findFragmentByTag("enddate");
            if (picker != null)
                picker.setListener(toDatePickerListener);
        }
        if (savedInstanceState != null) {
            DatePickerFragment picker = (DatePickerFragment) getChildFragmentManager()
                    .findFragmentByTag("startticketdate");
            if (picker != null)
                picker.setListener(ticketStartDatePickerListener);
        }
        if (savedInstanceState != null) {
            DatePickerFragment picker = (DatePickerFragment) getChildFragmentManager()
                    .findFragmentByTag("endticketdate");
            if (picker != null)
                picker.setListener(ticketEndDatePickerListener);
        }

        View parentView = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        View scroll = rootView.findViewById(R.id.scroll);
        // Tapping empty dialog space closes any open list and the keyboard, so a list can be
        // dismissed without picking an item.
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllOptionLists();
                AppUtils.hideKeyboard(getActivity());
            }
        });
        scroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllOptionLists();
                AppUtils.hideKeyboard(getActivity());
            }
        });


        // The approved flag makes the distance type mandatory, matching the distance check in
        // isFormValid.
        if(data.isApproved()) {
            distanceLayout.setItAsMandatory(getActivity());
            distanceMandatoryIcon.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    /**
     * Builds a Destination from the visible fields, marks each failing field's parent with the
     * error border and resets passing ones. It stores the result in this.destination, even with
     * errors, and returns true only when no check failed.
     */
    public final boolean isFormValid() {

        // The new object first holds display text for the emptiness checks; the code fields are
        // replaced with tag values near the end.
        Destination destination = new Destination();

        if(!submitted) return false;
        else{
            destination.setFromDate(fromDateText.getText().toString());
            destination.setToDate(toDateText.getText().toString());
            destination.setTicketStartDate(ticketStartDateText.getText().toString());
            destination.setTicketEndDate(ticketEndDateText.getText().toString());
            destination.setFormCountry(fromCountryTextView.getText().toString());
            destination.setToCountry(toCountryTextView.getText().toString());
            destination.setAcomodation(accommodationTextView.getText().toString());
            destination.setFromCity(fromCityTextView.getText().toString());
            destination.setToCity(toCityTextView.getText().toString());
            destination.setDistanceType(distanceTextView.getText().toString());
            destination.setHost(hostTextView.getText().toString());
            destination.setTotal_hours_per_diem(totalHoursEditText.getText().toString());
            destination.setDailyPerDiem(perDiemEditText.getText().toString());
            // A single error drawable and a single normal drawable are shared by every field in
            // this pass.
            GradientDrawable borderDrawable = AppUtils.createBorderDrawable(getActivity());
            Drawable backGround = getResources().getDrawable(R.drawable.salary_year_border);

            int errors = 0;
            
            // A field counts as empty when its text is null or has length zero.
            if (destination.getFromDate() == null || destination.getFromDate().length() < 1){
				((ViewGroup)fromDateLayout.getParent()).setBackground(borderDrawable);
                errors++; 
            } else {
				((ViewGroup)fromDateLayout.getParent()).setBackground(backGround);
            }
            
            if (destination.getToDate() == null || destination.getToDate().length() < 1){
				((ViewGroup)toDateLayout.getParent()).setBackground(borderDrawable);
                errors++; 
            } else {
				((ViewGroup)toDateLayout.getParent()).setBackground(backGround);
            }
            
            // Total hours are required only for calculation type "3"; otherwise the row gets the
            // normal background.
            if (userLogin.getBT_calculation_type().equals("3") && destination.getTotal_hours_per_diem().equals("")) {
                totalHoursView.setBackground(borderDrawable);
                errors++;
            } else {
                totalHoursView.setBackground(backGround);
            }
            // Runs after the single-date checks, so an invalid order re-marks both date rows even
            // when each one is filled; the same day for both dates is valid.
            if (destination.getFromDate() != null && destination.getFromDate().length() > 0 && 
                destination.getToDate() != null && destination.getToDate().length() > 0){ 
                //check date
                if(isDateRangeValid(destination.getFromDate(), destination.getToDate())){
					((ViewGroup)fromDateLayout.getParent()).setBackground(backGround);
					((ViewGroup)toDateLayout.getParent()).setBackground(backGround);
                }else{ 
                	errors++;
					((ViewGroup)fromDateLayout.getParent()).setBackground(borderDrawable);
					((ViewGroup)toDateLayout.getParent()).setBackground(borderDrawable);
                }
            }
            
            // Cleared on each pass, so a message from an earlier failed days check does not stay.
            validationError = "";
            if( days > 0 ){
            	// Today is formatted and parsed back, so both dates fall at midnight and the
            	// difference counts whole days. For example, with days 14 and a ticket start 10
            	// days ahead, 10 < 14 fails.
            	DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            	String currentDate = dateFormat.format(new Date());
            	// Parse all the date strings
                try {
                    // An empty or unreadable ticket start date throws ParseException, which is
                    // only printed, so the days check passes.
                    Date firstDate = dateFormat.parse(destination.getTicketStartDate());
					Date secondDate = dateFormat.parse(currentDate);
					// Compare two dates
					int dayDifference = (int) ((firstDate.getTime() - secondDate.getTime()) / (1000 * 60 * 60 * 24) % 365);
					if(dayDifference < days){
						errors++;
						String	message = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_PleaseInsertStartdateefore), getResources().getString(R.string.PleaseInsertStartdateefore));
						String	daysString = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_days), getResources().getString(R.string.Days));
						validationError = message +" "+ days + " "+ daysString;
						// This early return skips the remaining checks and leaves this.destination
						// as it was before the call.
						return false;
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

            }
            
            // The settings are loaded again here, so flag changes made while the dialog was open
            // affect validation but not the styling drawn in onCreateView.
            AppSettings data = SettingsStore.load(getActivity(), "781");
            // City checks apply only under the editable flag, and they test the display text, so a
            // tag without a name still counts as empty.
            if(data.isEditable()) {
				 if (destination.getFromCity() == null || destination.getFromCity().length() < 1){
					 ((ViewGroup)fromCityLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
					 errors++;
	             }else{
					 ((ViewGroup)fromCityLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
				 }
				 if (destination.getToCity() == null || destination.getToCity().length() < 1){
					 ((ViewGroup)toCityLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
					 errors++;
             	}else{
					 ((ViewGroup)toCityLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
				 }
            }


            if(data.isApproved()) {
				 if (destination.getDistanceType() == null || destination.getDistanceType().length() < 1) {
					 ((ViewGroup) distanceLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
					 errors++;
				 } else {
					 ((ViewGroup) distanceLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
				 }
            }
            
            if(data.isSubmitted()) {

				 if (destination.getHost() == null || destination.getHost().length() < 1) {
					 ((ViewGroup) hostLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
					 errors++;
				 } else {
					 ((ViewGroup) hostLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
				 }
            }

            // Validate ticket dates ONLY if isWithTicket is true
            if(!isInternal && isWithTicket){
                // Check if ticket dates are provided
                if(destination.getTicketStartDate() != null && destination.getTicketStartDate().length() > 0 &&
                   destination.getTicketEndDate() != null && destination.getTicketEndDate().length() > 0){
                    // Validate ticket start date is before ticket end date
                    if(isDateRangeValid(destination.getTicketStartDate(), destination.getTicketEndDate())){
                        ((ViewGroup)ticketStartDateLayout.getParent()).setBackground(backGround);
                        ((ViewGroup)ticketEndDateLayout.getParent()).setBackground(backGround);
                    }else{
                        // Ticket end before ticket start marks both ticket rows; an equal date is
                        // accepted.
                        errors++;
                        ((ViewGroup)ticketStartDateLayout.getParent()).setBackground(borderDrawable);
                        ((ViewGroup)ticketEndDateLayout.getParent()).setBackground(borderDrawable);
                    }
                }else if(destination.getTicketStartDate() == null || destination.getTicketStartDate().length() == 0){
                    // Ticket start date is required
                    if(!isInternal){
                        // Ticket start is required here; an empty ticket end with a filled start
                        // is not counted as an error.
                        errors++;
                        ((ViewGroup)ticketStartDateLayout.getParent()).setBackground(borderDrawable);
                    }
                }
                
                // Validate ticket start date is on or before from date
                if(destination.getTicketStartDate() != null && destination.getTicketStartDate().length() > 0 &&
                   destination.getFromDate() != null && destination.getFromDate().length() > 0){
                    // The ticket must start on or before the stay: with the from date one day
                    // before the ticket start, the order check fails and both rows are marked.
                    if(isDateRangeValidWithMessage(destination.getTicketStartDate(), destination.getFromDate(), startDateErrorMessage)){
                        ((ViewGroup)ticketStartDateLayout.getParent()).setBackground(backGround);
                        ((ViewGroup)fromDateLayout.getParent()).setBackground(backGround);
                    }else{
                        errors++;
                        ((ViewGroup)ticketStartDateLayout.getParent()).setBackground(borderDrawable);
                        ((ViewGroup)fromDateLayout.getParent()).setBackground(borderDrawable);
                    }
                }
                
                // Validate ticket end date is after or equal to to date
                if(destination.getTicketEndDate() != null && destination.getTicketEndDate().length() > 0 &&
                   destination.getToDate() != null && destination.getToDate().length() > 0){
                    // The ticket must end on or after the stay's to date; the stay to date is the
                    // start argument here.
                    if(isDateRangeValidWithMessage(destination.getToDate(), destination.getTicketEndDate(), endDateErrorMessage)){
                        ((ViewGroup)toDateLayout.getParent()).setBackground(backGround);
                        ((ViewGroup)ticketEndDateLayout.getParent()).setBackground(backGround);
                    }else{
                        errors++;
                        ((ViewGroup)toDateLayout.getParent()).setBackground(borderDrawable);
                        ((ViewGroup)ticketEndDateLayout.getParent()).setBackground(borderDrawable);
                    }
                }
            }
            
            // Check from country
            if (destination.getFormCountry() == null || destination.getFormCountry().length() < 1){
				((ViewGroup)fromCountryLayout.getParent()).setBackground(borderDrawable);
                // Countries are checked by their display text, which is set only together with a
                // tag in onItemClick or by chaining from the previous leg.
                errors++;
            } else {
				((ViewGroup)fromCountryLayout.getParent()).setBackground(backGround);
            }
            
            // Check to country
            if (destination.getToCountry() == null || destination.getToCountry().length() < 1){
				((ViewGroup)toCountryLayout.getParent()).setBackground(borderDrawable);
                errors++;
            } else {
				((ViewGroup)toCountryLayout.getParent()).setBackground(backGround);
            }
            
            if (destination.getDistanceType() != null) {
                destination.getDistanceType().length();
            }
            
            if (destination.getHost() != null) {
                destination.getHost().length();
            }

            // Set display values for text fields
            destination.setFromCountryText( toCountryTextView.getText().toString() + "");
            destination.setAcomodation( accommodationTextView.getText().toString() + "");
            // fromCountryText and fromCityText carry this leg's to-country and to-city names;
            // fillFromPreviousDestination reads them as the next leg's from fields. The ...Text1
            // setters keep each field's own name.
            destination.setFromCityText( toCityTextView.getText().toString() + "");
            destination.setFromCountryText1( fromCountryTextView.getText().toString() + "");
            destination.setFromCityText1( fromCityTextView.getText().toString() + "");
            destination.setToCountryText1( toCountryTextView.getText().toString() + "");
            destination.setAcomodationText1( accommodationTextView.getText().toString() + "");
            destination.setToCityText1( toCityTextView.getText().toString() + "");

            // Set API values for spinners from tags

            destination.setFormCountry(fromCountryTextView.getTag() == null ? null : fromCountryTextView.getTag() + "");
            // These codes replace the display texts set above. Tags may be Integers from
            // onItemClick or Strings from a restore, and appending an empty string turns either
            // into text; a null tag stays null.
            destination.setToCountry(toCountryTextView.getTag() == null ? null : toCountryTextView.getTag() + "");
            destination.setAcomodation(accommodationTextView.getTag() == null ? null : accommodationTextView.getTag() + "");
            destination.setFromCity(fromCityTextView.getTag() == null ? null : fromCityTextView.getTag() + "");
            destination.setToCity(toCityTextView.getTag() == null ? null : toCityTextView.getTag() + "");
            destination.setDistanceType(distanceTextView.getTag() == null ? null : distanceTextView.getTag() + "");
            destination.setHost(hostTextView.getTag() == null ? null : hostTextView.getTag() + "");

            destination.setDailyPerDiem(perDiemEditText.getText().toString() + "");
            destination.setTotal_hours_per_diem(totalHoursEditText.getText().toString() + "");


            // Stored before the error count is checked, so a failed pass still replaces the
            // previous destination.
            this.destination = destination;
            if (errors > 0) {
                return false;
            }
            else {
                return true;
            }
        }
    }

    /**
     * Saves the text and tags that onActivityCreated reads back; tags are written as text and only
     * when set, so they come back as Strings and an unset tag stays absent.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putString("fromDateTextView", fromDateText.getText().toString());
        state.putString("toDateTextView", toDateText.getText().toString());
        state.putString("startDateTextView", ticketStartDateText.getText().toString());
        state.putString("endDateTextView", ticketEndDateText.getText().toString());
        state.putString("toCityTextView", toCityTextView.getText().toString());
        state.putString("fromCityTextView", fromCityTextView.getText().toString());
        state.putString("fromCountryTextView", fromCountryTextView.getText().toString());
        state.putString("toCountryTextView", toCountryTextView.getText().toString());
        state.putString("acomodationTextView", accommodationTextView.getText().toString());
        state.putString("distanceTextView", distanceTextView.getText().toString());
        state.putString("hostsTextView", hostTextView.getText().toString());
        
        // Save state flags
        state.putBoolean("no_city", noFromCities);
        state.putBoolean("no_city2", noToCities);
        
        if(fromCityTextView.getTag() != null )state.putString("fromCityTextViewTag", fromCityTextView.getTag().toString());
        if(toCityTextView.getTag() != null )state.putString("toCityTextViewTag", toCityTextView.getTag().toString());
        if(toCountryTextView.getTag() != null )state.putString("toCountryTextViewTag", toCountryTextView.getTag().toString());
        if(accommodationTextView.getTag() != null )state.putString("acomodationTextViewTag", accommodationTextView.getTag().toString());
        if(fromCountryTextView.getTag() != null )state.putString("fromCountryTextViewTag", fromCountryTextView.getTag().toString());
        if(distanceTextView.getTag() != null )state.putString("distanceTextViewTag", distanceTextView.getTag().toString());
        if(hostTextView.getTag() != null )state.putString("hostsTextViewTag", hostTextView.getTag().toString());
    }

    /**
     * Parses both dates with DateUtils and fails only when the to date falls before the from date,
     * showing the generic date error popup; a same-day range is valid.
     */
    public final boolean isDateRangeValid(String fromDateStr, String toDateStr) {
        Date fromDate = DateUtils.parseDate(fromDateStr);
        Date toDate = DateUtils.parseDate(toDateStr);
        // Invalid: to date is before from date
        if (toDate.before(fromDate)) {
            messagePopup = new MessageDialog(getActivity(), R.string.dateError, 2);
            messagePopup.show(getChildFragmentManager(), "pop");
            return false;
        }
        // Valid: same date or after
        return true;
    }
    /**
     * Same order check as isDateRangeValid but with a caller-supplied message, so the ticket start
     * and ticket end checks can say which date is out of order.
     */
    public final boolean isDateRangeValidWithMessage(String startDateStr, String endDateStr, String errorMessage) {
        Date startDate = DateUtils.parseDate(startDateStr);
        Date endDate = DateUtils.parseDate(endDateStr);
        // Invalid: end date is before start date
        if (endDate.before(startDate)) {
            messagePopup = new MessageDialog(getActivity(), errorMessage, 2);
            messagePopup.show(getChildFragmentManager(), "pop");
            return false;
        }
        // Valid: same date or after
        return true;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Stops the enclosing scroll view from taking over the gesture, so a drag inside an inline
        // list scrolls the list.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        // Returning false lets the ListView handle the touch itself, so item clicks and scrolling
        // still work.
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The per-diem is refreshed only when the total hours field loses focus, not on each
        // keystroke.
        if (!hasFocus) {
            switch (v.getId()) {
                case R.id.totalHoursTxt:
                   updatePerDiem();
                break;
            }
        }
    }
    
    /**
     * TextWatcher to handle background changes for mandatory fields
     */
    public class BackgroundTextWatcher implements TextWatcher {
        /**
         * Exactly one of textView and editText is set, depending on the constructor; container may
         * be null, as it is for the total hours field.
         */
        public CustomTextView textView;
        public CustomEditTextView2 editText;
        public android.widget.LinearLayout container;
        
        public BackgroundTextWatcher(CustomTextView textView, android.widget.LinearLayout container) {
            this.textView = textView;
            this.container = container;
        }
        
        public BackgroundTextWatcher(CustomEditTextView2 editText, android.widget.LinearLayout container) {
            this.editText = editText;
            this.container = container;
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Not needed for background change
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Not needed for background change
        }
        
        /**
         * Runs after each edit; text that trims to empty leaves the background untouched, so an
         * error border drawn by isFormValid stays until real text arrives.
         */
        @Override
        public void afterTextChanged(Editable s) {
            // Check if text is not empty and change background
            if (s.toString().trim().length() > 0) {
                // The container's parent is checked first because it is the view isFormValid
                // marks; textView is used only when container is null, and editText after that.
                if (container != null) {
                    // Find the parent background view and change its background
                    View parent = (View)container.getParent() ;
                    // Uses the fragment's getResources, so this only works while the fragment is
                    // attached, which holds for edits made through its views.
                    parent.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                } else if (textView != null) {
                    textView.setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                } else if (editText != null) {
                    ((ViewGroup)editText.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                }
            }
        }
    }
}
