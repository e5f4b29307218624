/*
 * Lets an employee record a check-in at the device's current location. The screen gets fixes from
 * the GPS and network providers, moves a marker on the map, and turns the fix into address text on
 * a background thread. It fetches transaction types and their subtypes from the server, and the
 * user picks one of each from two drop-down lists. Submit sends the chosen keys, coordinates,
 * address and device id in one encrypted request. Submit is enabled only while the GPS provider is
 * on, a connection exists and no mock location was detected; onResume starts the receiver and
 * location updates, and onPause stops them.
 */
package app.checkin;

import com.google.android.gms.maps.OnMapReadyCallback;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.TextListAdapter;
import app.base.BaseListFragment;
import app.dictionary.LanguageManager;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.MessageDialog;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles taps on the two drop-down headers and Submit, picks in both lists, touches inside the
 * lists, and the map callback.
 */
public class CheckInFragment extends BaseListFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnMapReadyCallback, View.OnTouchListener {

    /**
     * Location and network permissions in one array; the runtime requests below build their own
     * arrays rather than reading this one.
     */
    public static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET};
    /**
     * Static, so it is shared by AddressHandler, which writes each resolved address here before
     * showing it, and by the load error path, which writes its message here.
     */
    public static String addressText;
    /**
     * False until the first connectivity broadcast arrives, so that first broadcast does not
     * re-evaluate Submit; every later one does.
     */
    public boolean receiverRegistered = false;
    /**
     * Both limits are zero, so each provider may report as often as it produces a fix.
     */
    public int minTimeMillis = 0;
    public int minDistanceMeters = 0;
    public String employeeCode;
    public String employeePassword;
    public ListView transactionTypeListView;
    public ListView subTypeListView;
    public CustomButtonView submitButton;
    public String companyCode;
    public String branchCode;
    public String baseUrl;
    public String sharedKey;
    /**
     * Subtype key to label map of the chosen transaction type; onItemClick reads it back to turn a
     * picked label into its key.
     */
    public HashMap subTypeMap;
    /**
     * Static result of the last isMockLocationEnabled call; updateSubmitEnabled reads it but never
     * refreshes it.
     */
    public static boolean isMockLocation = false;
    /**
     * Server key to TransactionType, filled by loadTransactionTypes and searched by label when a
     * type is picked.
     */
    public HashMap transactionTypeMap;
    /**
     * Labels shown in the type list, in the map's iteration order; null until the first load
     * succeeds, which onClick uses to decide whether to load.
     */
    public ArrayList transactionTypes;
    public ArrayList subTypeLabels;
    public Activity activity;
    /**
     * Last fix as map coordinates; Submit sends these and refuses to send while this is null.
     */
    public LatLng latLng;
    public LinearLayout transactionTypeLayout;
    public LinearLayout subTypeLayout;
    public CustomTextView transactionTypeText;
    public CustomTextView subTypeText;
    public CustomTextView addressView;
    public com.google.android.gms.maps.GoogleMap googleMap;
    public com.google.android.gms.maps.model.Marker userMarker;
    public ImageView mapLoadingImage;
    public ImageView loadingImage;
    public LocationManager locationManager;
    public LocationListener locationListener;
    /**
     * Last fix from the listener, used on Submit to check whether the fix itself is marked as
     * mock.
     */
    public Location currentLocation;
    public AlertDialog gpsDialog;
    /**
     * "-99" marks that no transaction type has been picked yet; Submit refuses while either
     * selection still holds it.
     */
    public String selectedTransactionType = "-99";
    /**
     * Becomes "0" when the picked type has no subtypes, so Submit can go ahead without a subtype
     * pick.
     */
    public String selectedSubType = "-99";
    public MessageDialog attendanceDialog;
    /**
     * Filled with Settings.Secure.ANDROID_ID on each Submit tap and sent with the check-in.
     */
    public String deviceSerial = "";
    public LocalStore settingsStore;

    /**
     * Sets and returns isMockLocation. From Android M it asks AppOpsManager whether the
     * mock-location operation is allowed for this uid and the given package. Before M it reads the
     * secure setting and treats any value other than "0" as mock.
     */
    public static boolean isMockLocationEnabled(Context context) {
        // Reset first, so any exception below returns false unless the flag was already set before
        // the throw.
        isMockLocation = false;
        try {
            //if marshmallow
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppOpsManager opsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                String pkg = "com.example.attendance";
                isMockLocation = (opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), pkg) == AppOpsManager.MODE_ALLOWED);
            } else {
                // A missing setting makes getString return null; the resulting exception is caught
                // and the flag stays false.
                isMockLocation = !Settings.Secure.getString(context.getContentResolver(), "mock_location").equals("0");
            }
        } catch (Exception e) {
            return isMockLocation;
        }

        return isMockLocation;
    }

    /**
     * Only request code 100 is handled here: the picked place's name, address and attributions are
     * logged and not used further. Any other result goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {

            // If the result is OK, read the picked place.
            com.google.android.gms.location.places.Place place = com.google.android.gms.location.places.ui.PlacePicker.getPlace(getActivity(), data);

            CharSequence name = place.getName();
            CharSequence address = place.getAddress();
            String attributions = com.google.android.gms.location.places.ui.PlacePicker.getAttributions(data);
            // Attributions may be null; the empty string keeps Html.fromHtml below from getting
            // null.
            if (attributions == null) {
                attributions = "";
            }

            Logger.debug("name", "" + name.toString());
            Logger.debug("address", "" + address.toString());
            Logger.debug("attributions", "" + Html.fromHtml(attributions).toString());


        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Enables Submit and returns true only when the GPS provider is on, a connection exists and
     * isMockLocation is false; otherwise it disables Submit. Any exception, for example a detached
     * fragment, leaves the button as it was and returns false.
     */
    public boolean updateSubmitEnabled() {
        try {

            LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            boolean statusOfGPS = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // A true result from showNoInternetDialog is read as having no connection, so it is
            // negated here.
            boolean isConnected = !AppUtils.showNoInternetDialog(getActivity());

            if (statusOfGPS && isConnected && !isMockLocation) {
                submitButton.setEnabled(true);
                return true;
            } else {
                submitButton.setEnabled(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Re-checks Submit on connectivity changes. onResume registers it and onPause unregisters it.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (receiverRegistered) {
                updateSubmitEnabled();
            }

            receiverRegistered = true;

        }
    };

    /**
     * Fetches the transaction types and fills the type list. The plain query string is
     * AES-encrypted with a fresh random key, and that key goes with the call, encoded, in two
     * arguments. The response is a JSON object keyed by transaction key; each value holds a label,
     * an optional ID and a subtype object.
     */
    public final void loadTransactionTypes() {
        final String url = baseUrl
                + "/DB/Include/API-V2/ralsaVelAPI.php";

        // The query starts with the language resource string, followed by the company, branch,
        // shared key, employee credentials and platform; getFilters=1 asks for the list, not a
        // check-in.
        String params =
                getResources().getString(R.string.language)
                        + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + this.sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&getFilters=1&return=2" ;

        // The url built above is only logged; the call is routed by the settings URL read just
        // below.
        Logger.debug("url", url);
        final String dynamicKey = AppUtils.generateRandomAlphanumeric();

        String parameter = AppUtils.encryptAes(params, dynamicKey);
        HashMap<String, String> mySettings = settingsStore.getSettingsValues();
        // This local baseUrl hides the field but reads the same "urlSettings" value that
        // onCreateView copied into it.
        String baseUrl = mySettings.get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        final Call<String> cal = ApiClient.createRoutes(getContext(), baseUrl).getCheckInAPI(ParamEncoder.encode(dynamicKey), ParamEncoder.encode(dynamicKey), parameter, companyCode,baseUrl);

        cal.enqueue(new Callback<String>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
            }

            @Override
            public void onResponse(final Call<String> call,
                                   Response<String> response) {
                // The spinner is hidden before parsing so that a parse error still clears it.
                loadingImage.setVisibility(View.GONE);
                try {
                    JSONObject responseObject = new JSONObject(response.body());
                    Logger.debug("size:", responseObject.length() + "");
                    Iterator<String> records = responseObject.keys();
                    while (records.hasNext()) {
                        final String key = records.next();
                        Logger.debug("key:", key);
                        TransactionType transactionType = new TransactionType();
                        transactionType.key = key;
                        // A value that is not an object yields a TransactionType with only its key
                        // set.
                        if (responseObject.get(key) instanceof JSONObject) {
                            JSONObject value = new JSONObject(
                                    responseObject.get(key).toString());
                            Logger.debug("transactionType:", value.getString("transactionType"));
                            transactionType.transactionType = value.getString("transactionType");
                            if (value.has("transactionTypeID")) {
                                Logger.debug("transactionTypeID:", value.getString("transactionTypeID"));
                                transactionType.transactionTypeId = value.getString("transactionTypeID");
                            }
                            Logger.debug("transactionSubType:", value.getJSONObject("transactionSubType").toString());
                            // Subtypes are read from the nested object as a key to label map; this
                            // object is required, and a missing one sends control to the catch
                            // below.
                            transactionType.subTypes = AppUtils.parseNullableMap(value.getJSONObject("transactionSubType"));

                        }

                        // The map is not cleared first, so a repeated key replaces its earlier
                        // entry.
                        transactionTypeMap.put(key, transactionType);

                    }

                    // Labels come from the map's values in HashMap order, which need not be the
                    // server's order; onItemClick relies on these labels to find the entry again.
                    transactionTypes = new ArrayList<>();
                    Iterator<TransactionType> transactionsIterator = transactionTypeMap.values().iterator();
                    while (transactionsIterator.hasNext()) {
                        TransactionType transactionType = transactionsIterator.next();
                        transactionTypes.add(transactionType.transactionType);
                    }
                    TextListAdapter textListAdapter = new TextListAdapter(transactionTypes, activity);
                    transactionTypeListView.setAdapter(textListAdapter);
                    fitListHeightMax5(textListAdapter, transactionTypeListView);
                    transactionTypeListView.setVisibility(View.VISIBLE);

                } catch (Exception e) {

                    // The error text is also stored in the shared static addressText before it is
                    // shown.
                    addressText = "Error, Please Try again!";
                    showMessage(addressText);
                    e.printStackTrace();
                }

            }

        });

    }

    /**
     * Must run after rootView is inflated. Submit starts disabled until a fix arrives and
     * updateSubmitEnabled allows it. This fragment receives all clicks, list picks and list
     * touches.
     */
    public final void bindViews() {
        transactionTypeLayout = rootView.findViewById(R.id.llTransactionType);
        subTypeLayout = rootView.findViewById(R.id.llTransactionSubType);
        transactionTypeText = rootView.findViewById(R.id.tvTransactionType);
        subTypeText = rootView.findViewById(R.id.tvTransactionSubType);
        addressView = rootView.findViewById(R.id.tvAddress);
        transactionTypeListView = rootView.findViewById(R.id.lvTransactionType);
        subTypeListView = rootView.findViewById(R.id.lvTransactionSubType);
        submitButton = rootView.findViewById(R.id.buttonSubmit);
        submitButton.setEnabled(false);
        mapLoadingImage = rootView.findViewById(R.id.mapLoadingImageView);

        submitButton.setOnClickListener(this);
        transactionTypeLayout.setOnClickListener(this);
        subTypeLayout.setOnClickListener(this);
        transactionTypeListView.setOnItemClickListener(this);
        subTypeListView.setOnItemClickListener(this);

        // onTouch stops the parent scroll view from taking the gesture, so each list can scroll by
        // itself.
        transactionTypeListView.setOnTouchListener(this);
        subTypeListView.setOnTouchListener(this);

        loadingImage = rootView.findViewById(R.id.loadingImageView);
    }

    /**
     * Called for every fix. It stores latLng, hides the map spinner, zooms the camera to level 15
     * over 1900 ms, and creates the marker once and moves it on later fixes. It then starts a
     * reverse geocode whose result lands in addressView. A null location changes nothing.
     */
    public final void showLocation(Location location) {

        if (location != null) {
            mapLoadingImage.setVisibility(View.GONE);
            double accuracy = location.getAccuracy();
            double mLatitude = location.getLatitude();
            double mLongitude = location.getLongitude();
            latLng = new LatLng(mLatitude, mLongitude);

            try {

                // The map may not be ready yet; the fix is still stored and geocoded without a
                // marker.
                if (googleMap != null) {
                    com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, 15f);

                    googleMap.animateCamera(cameraUpdate, 1900, null);

                    if (userMarker == null) {

                        MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(210F)).snippet(
                                "You are here");

                        userMarker = googleMap.addMarker(markerOptions);
                    } else {

                        userMarker.setPosition(latLng);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            Logger.debug("Location", latLng.toString());

            // A Handler built without a Looper uses the calling thread's looper, so the address is
            // written to the view on the thread that delivered the fix.
            Handler addressHandler = new AddressHandler(addressView);

            reverseGeocode(latLng, addressHandler);

        }
    }

    /**
     * Shows the message in a MessageDialog, or does nothing when the fragment is no longer
     * attached to an activity.
     */
    public final void showMessage(final String message) {

        if (!isAdded() || getActivity() == null)
            return;

        if (!isAdded())
            return;

        attendanceDialog = new MessageDialog(getActivity(), message, 2);
        attendanceDialog.show(getActivity().getSupportFragmentManager(), "pop");

    }

    public void reverseGeocode(final LatLng latLng, final Handler handler) {

        Thread th = new Thread() {

            // Builds the address text from the geocoder result and always reports it to the handler.
            void resolveAddress(Handler handler, List<Address> list) {
                String addressText = null;
                try {
                    // Only a list with exactly one address gives text; an empty list leaves null,
                    // which becomes a what 0 message.
                    if (list.size() == 1) {

                        Logger.debug("Addresses", list.toString());

                        addressText = list.get(0).getAddressLine(0);

                        if (list.get(0).getAddressLine(1) != null) {
                            // Lines are joined with no separator: "12 Main St" and "Springfield"
                            // give "12 Main StSpringfield".
                            addressText += list.get(0).getAddressLine(1);
                        }

                        if (addressText.length() == 0) {

                            if (list.get(0).getLocality() == null && list.get(0)
                                    .getCountryName() != null && list
                                    .get(0)
                                    .getFeatureName() != null) {
                                addressText = list.get(0).getFeatureName() + ", " + list
                                        .get(0)
                                        .getCountryName();

                            } else if (list.get(0).getLocality() != null && list.get(0)
                                    .getFeatureName() != null) {

                                addressText = list.get(0).getFeatureName() + ", " + list.get(0)
                                        .getLocality();
                            }

                        }
                    }
                } catch (Exception e) {
                    // An exception gives an empty string, so the handler gets what 1 with ""
                    // rather than what 0.
                    addressText = "";
                    e.printStackTrace();
                } finally {
                    Message mes = Message.obtain();
                    mes.setTarget(handler);

                    if (addressText == null) {
                        mes.what = 0;

                    } else {

                        mes.what = 1;

                        Bundle bundle = new Bundle();
                        bundle.putString("address", addressText);
                        mes.setData(bundle);
                    }

                    mes.sendToTarget();
                }
            }

            @Override
            public void run() {
                // From Android 13 the geocoder reports through a listener; on older versions the
                // blocking call runs on this thread.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());

                    // Only one result is asked for, matching the size check that allows exactly
                    // one address.
                    geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1, list -> {

                        resolveAddress(handler, list);

                    });
                } else {

                    String addressText = null;
                    Bundle bundle = null;
                    Message mes;

                    try {

                        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());

                        try {
                            List<Address> listAddresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);

                            if (listAddresses.size() == 1) {

                                Logger.debug("Addresses", listAddresses.toString());

                                addressText = listAddresses.get(0).getAddressLine(0);

                                if (listAddresses.get(0).getAddressLine(1) != null) {
                                    addressText += listAddresses.get(0).getAddressLine(1);
                                }

                                if (addressText.length() == 0) {


                                    if (listAddresses.get(0).getLocality() == null && listAddresses.get(0)
                                            .getCountryName() != null && listAddresses
                                            .get(0)
                                            .getFeatureName() != null) {
                                        addressText = listAddresses.get(0).getFeatureName() + ", " + listAddresses
                                                .get(0)
                                                .getCountryName();

                                    } else if (listAddresses.get(0).getLocality() != null && listAddresses.get(0)
                                            .getFeatureName() != null) {

                                        addressText = listAddresses.get(0).getFeatureName() + ", " + listAddresses.get(0)
                                                .getLocality();
                                    }

                                }
                            }

                        } catch (Exception e) {
                            // A failed lookup gives an empty address, sent as what 1.
                            addressText = "";
                            e.printStackTrace();

                        }

                        Logger.debug("result", addressText);

                    } catch (Exception e) {
                        // Reached only if the Geocoder cannot be created; addressText is still
                        // null then, so the message is what 0.
                        Logger.warning("Error", "Impossible to connect to Geocoder");

                    } finally {
                        mes = Message.obtain();
                        mes.setTarget(handler);

                        if (addressText == null) {
                            mes.what = 0;

                        } else {

                            mes.what = 1;

                            bundle = new Bundle();
                            bundle.putString("address", addressText);
                            mes.setData(bundle);
                        }

                        mes.sendToTarget();
                    }
                }
            }
        };
        th.start();
    }

    /**
     * Tapping the type header either loads the types once or toggles their list, and tapping the
     * subtype header toggles its list. Submit checks the picks and rejects a mock location, then
     * sends the check-in for the current coordinates. Without coordinates it asks the user to wait
     * for a location.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == transactionTypeLayout.getId()) {

            // With no connection the dialog from showNoInternetDialog is the only response, and
            // the list is neither loaded nor toggled.
            if (AppUtils.showNoInternetDialog(getActivity())) {
                return;
            }

            if (transactionTypes == null) {
                loadTransactionTypes();
            } else {

                if (transactionTypeListView.getVisibility() == View.GONE) {
                    transactionTypeListView.setVisibility(View.VISIBLE);
                } else {

                    transactionTypeListView.setVisibility(View.GONE);
                }
            }
        } else if (view.getId() == subTypeLayout.getId()) {

            if (subTypeListView.getVisibility() == View.GONE) {
                subTypeListView.setVisibility(View.VISIBLE);
            } else {

                subTypeListView.setVisibility(View.GONE);
            }
        } else if (view.getId() == submitButton.getId()) {

            deviceSerial = Settings.Secure.getString(getContext()
                                                             .getContentResolver(),
                                                     Settings.Secure.ANDROID_ID);

            // The type check comes first, so subTypeLabels, which is null until a type is picked,
            // is read only after a type exists. A subtype is required only when the picked type
            // has subtype labels.
            if (selectedTransactionType.equals("-99") || (subTypeLabels.size() > 0 && selectedSubType.equals("-99"))) {

                if (selectedTransactionType.equals("-99")) {
                    ((ViewGroup) transactionTypeLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                }

                if (selectedSubType.equals("-99")) {
                    ((ViewGroup) subTypeLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                }
                showMessage(getString(R.string.fillAllFields));
                return;
            }
            // The mock check needs a fix; with no fix the code falls through to the latLng check,
            // which then shows the wait message, because both are set by the same location
            // callback.
            if (getActivity() != null && currentLocation != null) {
                // Either the device-level mock setting or the fix's own mock flag blocks the
                // check-in, and any visible dialog is dismissed before the warning replaces it.
                if (isMockLocationEnabled(getActivity()) || currentLocation.isFromMockProvider()) {
                    String disactivateGpsMessage = LanguageManager.getInstance().translate(
                            getResources().getString(R.string.dic_time_attendance_fake),
                            getResources().getString(R.string.time_attendance_fake));

                    if (this.attendanceDialog != null && this.attendanceDialog.isVisible()) {
                        this.attendanceDialog.dismiss();
                    }
                    attendanceDialog = new MessageDialog(getActivity(),
                                                         disactivateGpsMessage, 9);
                    attendanceDialog.show(getActivity().getSupportFragmentManager(), "pop");
                    return;
                }
            }

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new Date());

            if (latLng != null) {

                final String url = baseUrl
                        + "/DB/Include/API-V2/ralsaVelAPI.php";

                // Besides the common fields this carries the chosen type and subtype keys, the
                // address text with apostrophes removed and then Uri-encoded, the coordinates and
                // the device serial.
                String params =
                        getResources().getString(R.string.language)
                                + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + this.sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&transactionType=" + selectedTransactionType + "&transactionSubType=" + selectedSubType + "&locationDescription=" + Uri.encode(addressView.getText().toString().replaceAll("'", "")) + "&longitude=" + latLng.longitude + "&latitude=" + latLng.latitude + "&deviceSerial=" + deviceSerial  + "&return=2" ;

                Logger.debug("data time attendance", "transactionType=" + selectedTransactionType + "&transactionSubType=" + selectedSubType);
                final String dynamicKey = AppUtils.generateRandomAlphanumeric();

                String parameter = AppUtils.encryptAes(params, dynamicKey);
                HashMap<String, String> mySettings = settingsStore.getSettingsValues();
                String baseUrl = mySettings.get("urlSettings");
                loadingImage.setVisibility(View.VISIBLE);
                final Call<String> cal = ApiClient.createRoutes(getContext(), baseUrl).getCheckInAPI(ParamEncoder.encode(dynamicKey), ParamEncoder.encode(dynamicKey), parameter, companyCode,baseUrl);

                cal.enqueue(new Callback<String>() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        loadingImage.setVisibility(View.GONE);
                        t.printStackTrace();
                    }

                    @Override
                    public void onResponse(final Call<String> call,
                                           Response<String> response) {
                        loadingImage.setVisibility(View.GONE);

                        // The status is read first in its own try; a body that does not parse as
                        // JSON with a status is shown to the user as it is.
                        String statusString = null;
                        try {
                            JsonParser parser = new JsonParser();
                            statusString = parser.parseObject(response.body()).getString("status");
                        } catch (Exception e) {
                            e.printStackTrace();

                            showMessage(response.body());

                            return;
                        }
                        try {
                            Logger.debug(CheckInFragment.class.getSimpleName(), "Response :" + statusString);

                            // Status "1" is success: Submit is disabled so the same check-in
                            // cannot be sent twice, a confirmation dialog opens and
                            // checkShiftsAndFetch runs. Any other status text is shown as the
                            // message.
                            if (statusString != null && statusString.equals("1")) {
                                submitButton.setEnabled(false);
                                attendanceDialog = new MessageDialog(getActivity(), R.string.ralsaVelSuccessfull,
                                        14);
                                attendanceDialog.show(getActivity().getSupportFragmentManager(), "pop");
                                if (getActivity() != null) {
                                    BaseActivityHome.checkShiftsAndFetch(getActivity());
                                }
                            } else {
                                showMessage(statusString);
                            }
                        } catch (Exception e) {
                            showMessage("Error, Please Try again!");
                            e.printStackTrace();
                        }

                    }

                });

                Logger.debug("GoogleRalsaVelAPI", url);

            } else {

                attendanceDialog = new MessageDialog(getActivity(), getString(R.string.wait_to_get_location), 2);
                attendanceDialog.show(getActivity().getSupportFragmentManager(),
                                   "pop");
            }

        }
    }

    /**
     * Inflates the layout and binds views first, because bindViews needs rootView. Then it copies
     * company, branch, URL and shared key from the saved settings and the employee code and
     * password from the login values. The location manager and listener are created here, but
     * updates start only in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_time_attendance, container, false);
        activity = getActivity();
        transactionTypeMap = new HashMap();

        ParamEncoder paramEncoder = new ParamEncoder(getActivity());
        bindViews();
        settingsStore = new LocalStore(getActivity());
        HashMap<String, String> mySettings = settingsStore.getSettingsValues();


        // Without saved settings the connection fields stay null and the requests are built with
        // "null" in those places.
        if (mySettings != null) {
            this.companyCode = mySettings.get("companyCode");
            this.branchCode = mySettings.get("branchCode");
            this.baseUrl = mySettings.get("urlSettings");
            this.sharedKey = mySettings.get("sharedKey");
        }

        HashMap<String, String> loginValues = settingsStore.getLoginValues();

        if (loginValues != null) {
            this.employeeCode = loginValues.get("employeeCode");
            this.employeePassword = loginValues.get("employeePassword");
        }

        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        locationListener = new LocationChangeListener();

        View parent = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        View scroll = rootView.findViewById(R.id.scroll);

        // A tap on the background closes both drop-down lists.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transactionTypeListView.setVisibility(View.GONE);
                subTypeListView.setVisibility(View.GONE);

            }
        });

        scroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transactionTypeListView.setVisibility(View.GONE);
                subTypeListView.setVisibility(View.GONE);

            }
        });


        // Runs the hook after everything above is set up.
        onSetup();

        return rootView;
    }

    /**
     * Handles a pick in either list by updating its header text and restoring the header's normal
     * border. A type pick looks up the TransactionType whose label matches and resets the subtype
     * pick; a subtype pick finds the subtype key for the chosen label. Example: key "5" with
     * transactionTypeID "12" and subtypes {"1":"Office"} gives selectedTransactionType "12" and
     * selectedSubType "-99" until "Office" is picked, which sets "1".
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        switch (adapterView.getId()) {

            case R.id.lvTransactionType:
                try {
                    transactionTypeText.setText((CharSequence) transactionTypes.get(
                            position));
                    transactionTypeListView.setVisibility(View.GONE);
                    subTypeText.setText(R.string.ta_subtybe_hint);
                    ((ViewGroup) transactionTypeLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    Iterator<TransactionType> transactionTypeIterator = transactionTypeMap.values().iterator();
                    while (transactionTypeIterator.hasNext()) {
                        TransactionType transactionType = transactionTypeIterator.next();
                        // Labels are matched against map values, so with duplicate labels the
                        // first entry in iteration order wins.
                        if (transactionType.transactionType.equals(transactionTypes.get(position))) {
                            selectedTransactionType = transactionType.key;

                            Logger.debug("mSelectedMainTransaction", selectedTransactionType);
                            if (transactionType.transactionTypeId != null) {
                                // The server's transactionTypeID, when present, replaces the key
                                // as the value sent on Submit.
                                selectedTransactionType = transactionType.transactionTypeId;
                                Logger.debug("transactionTypeID", selectedTransactionType);
                            }
                            subTypeMap = transactionType.subTypes;
                            subTypeLabels = new ArrayList<>();
                            Object[] subTypes = transactionType.subTypes.values().toArray();
                            for (Object subType : subTypes) {
                                subTypeLabels.add(subType.toString());
                            }

                            // No subtypes means "0" is sent, and Submit's subtype check is skipped
                            // because the label list is empty.
                            if (subTypeLabels.size() == 0) {
                                selectedSubType = "0";
                            } else {
                                selectedSubType = "-99";
                            }
                            TextListAdapter textListAdapter = new TextListAdapter(subTypeLabels, activity);
                            subTypeListView.setAdapter(textListAdapter);
                            fitListHeightMax5(textListAdapter, subTypeListView);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.lvTransactionSubType:
                try {
                    subTypeText.setText((CharSequence) subTypeLabels.get(
                            position));
                    subTypeListView.setVisibility(View.GONE);
                    ((ViewGroup) subTypeLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));
                    Iterator<String> iterator = subTypeMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Search by label: with duplicate labels the first key in iteration order
                        // is chosen.
                        if (subTypeMap.get(key).equals(subTypeLabels.get(position))) {
                            selectedSubType = key;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Stops connectivity and location updates while the screen is hidden, and disables Submit
     * until updates resume. Unregistering a receiver that is not registered throws, and the catch
     * absorbs it.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            getActivity().unregisterReceiver(connectivityReceiver);

            this.submitButton.setEnabled(false);

            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat
                    .checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // With neither location permission granted, updates were never requested, so there
                // is nothing to remove.
                return;
            }

            this.locationManager.removeUpdates(locationListener);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * For location requests 1 and 2, at least one grant starts GPS and network updates and turns
     * on the map's location layer. A refusal closes the screen by popping the back stack. Code
     * 1024 is accepted and does nothing; any other code returns at once.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case 2:
            case 1: {
                // Code 2 asks for precise then approximate location; approximate alone is enough.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {


                    // The permission is checked again before the calls that need it, even though
                    // the results above report a grant.
                    if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat
                            .checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMillis, minDistanceMeters, locationListener);

                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTimeMillis,
                                                           minDistanceMeters, locationListener);

                    if (googleMap != null) {
                        googleMap.setMyLocationEnabled(true);
                        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                        googleMap.getUiSettings().setZoomControlsEnabled(false);
                    }

                } else if (grantResults.length > 0) {
                    // Empty results mean the request was interrupted, not refused; it is asked again on resume.

                    getActivity().getSupportFragmentManager().popBackStack();

                }
                break;
            }
            // Code 1024 stops here; nothing is done for it.
            case 1024: {
                break;
            }
            default:
                return;
        }
        if (grantResults.length > 0) {
            int camPermission = grantResults[0];
        }

        int phoneStatePermission = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);

    }

    /**
     * Registers the connectivity receiver, then either asks the user to turn on GPS or starts
     * location updates. The map is requested on each resume, which has no effect once it is set.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {

            getActivity().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // The gpsDialog check stops a second dialog from stacking on one already showing
                // after a quick pause and resume.
                if (gpsDialog == null || !gpsDialog.isShowing()) {
                    showGpsDialog();
                }
            } else {
                Logger.warning("SetLocationListeners", "done");
                startLocationUpdates(minTimeMillis, minDistanceMeters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        attachMapFragment();

    }

    /**
     * From Android M, with neither location permission granted, it requests them under code 2, and
     * onRequestPermissionsResult later starts the updates. Otherwise it registers both providers
     * and turns on the map's location layer. Before M permissions are granted at install, so only
     * providers that exist are registered.
     */
    public final void startLocationUpdates(int minTimeMillis, int minDistance) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat
                    .checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {


                requestPermissions(new String[]{
                                           Manifest.permission.ACCESS_FINE_LOCATION,
                                           Manifest.permission.ACCESS_COARSE_LOCATION,
                                           Manifest.permission.INTERNET,
                                           Manifest.permission.ACCESS_NETWORK_STATE}
                        , 2);

            } else {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTimeMillis, minDistance, locationListener);
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMillis, minDistance, locationListener);
                if (googleMap != null) {
                    googleMap.setMyLocationEnabled(true);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                    googleMap.getUiSettings().setZoomControlsEnabled(false);
                }
            }
        } else {

            if (locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {

                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTimeMillis, minDistance,
                                                       locationListener);
            }
            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {

                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMillis, minDistance,
                                                       locationListener);
            }
            if (googleMap != null) {
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
            }
        }
    }

    /**
     * Turns on the map's location button and layer once a location permission is held, asking for
     * it under code 2 first if it is not held. It is called when the map becomes ready and does
     * not start location updates.
     */
    public void enableMyLocation() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat
                    .checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{
                                           Manifest.permission.ACCESS_FINE_LOCATION,
                                           Manifest.permission.ACCESS_COARSE_LOCATION,
                                           Manifest.permission.INTERNET,
                                           Manifest.permission.ACCESS_NETWORK_STATE
                                   }, 2

                );
            } else {

                if (googleMap != null) {
                    googleMap.setMyLocationEnabled(true);
                    googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                    googleMap.getUiSettings().setZoomControlsEnabled(false);
                }
            }

        } else {
            if (googleMap != null) {
                googleMap.setMyLocationEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
            }
        }
    }

    /**
     * Looks up the map fragment in this fragment's child manager; onMapReady receives the map
     * later. Nothing is done if the map is already set or the fragment is not found.
     */
    public final void attachMapFragment() {
        if (googleMap == null) {

            SupportMapFragment mbvMapFragment =
                    (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.google_map);

            if (mbvMapFragment != null) {
                mbvMapFragment.getMapAsync(this);
            }
        }
    }

    /**
     * Cannot be dismissed by tapping outside it. The settings button opens the system location
     * settings, and onResume checks GPS again on return. Cancel closes the dialog and leaves the
     * screen.
     */
    public final void showGpsDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.gps_message))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.location_settings),
                                   new DialogInterface.OnClickListener() {
                                       public void onClick(final DialogInterface dialog, final int id) {
                                           Intent callGPSSettingIntent = new Intent(
                                                   Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                           startActivity(callGPSSettingIntent);

                                           dialog.cancel();
                                       }
                                   });

        builder.setNegativeButton(getString(R.string.cancel),
                                  new DialogInterface.OnClickListener() {
                                      public void onClick(final DialogInterface dialog, final int id) {
                                          dialog.cancel();

                                          if (getActivity() != null)
                                              getActivity().getSupportFragmentManager()
                                                      .popBackStack();
                                      }
                                  });
        gpsDialog = builder.create();
        gpsDialog.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    /**
     * Keeps the ready map, which showLocation then uses to place the marker. It enables the
     * location layer, or requests permission first if none is held.
     */
    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap sMap) {

        if (sMap != null) {

            this.googleMap = sMap;

            enableMyLocation();

        }
    }

    /**
     * Keeps the parent from intercepting the gesture so the list scrolls itself; returning false
     * lets the list still handle the touch and its item clicks.
     */
    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    /**
     * One entry from the server's type response: its key, the label shown in the list, an optional
     * ID that is sent instead of the key when present, and a subtype key to label map.
     */
    public class TransactionType {

        public String key;
        public String transactionType;
        public String transactionTypeId;
        public HashMap subTypes;
    }

    /**
     * Receives the result of reverseGeocode. A what 1 message sets the address from its bundle;
     * any other value sets a single space. Either way the text goes into the shared static
     * addressText and then into the view.
     */
    public static class AddressHandler extends Handler {

        public TextView textView;

        public AddressHandler(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void handleMessage(Message msg) {


            switch (msg.what) {

                case 1:

                    Bundle bundle = msg.getData();

                    addressText = bundle.getString("address");


                    break;

                default:
                    addressText = " ";
                    break;
            }

            this.textView.setText(addressText);

        }

    }

    /**
     * Receives every fix from both providers and re-checks Submit whenever a provider is turned on
     * or off.
     */
    public class LocationChangeListener implements LocationListener {

        public LocationChangeListener() {//Empty Constructor
        }

        @Override
        public void onLocationChanged(Location location) {

            // Stored before showLocation, so the mock check on Submit and the coordinates sent
            // come from the same fix.
            currentLocation = location;
            showLocation(location);
            mapLoadingImage.setVisibility(View.GONE);

            // updateSubmitEnabled has already set the button's state by this point, so a true
            // result leaves it enabled.
            if (updateSubmitEnabled()) {
                submitButton.setEnabled(true);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {

            updateSubmitEnabled();
        }

        @Override
        public void onProviderDisabled(String provider) {
            updateSubmitEnabled();
        }
    }
}
