/*
 * Records a check-in for the logged-in employee. It shows the device position on an HMS map, turns
 * it into a readable address, lets the user pick a transaction type and subtype fetched from the
 * server, and posts everything as an AES-encrypted parameter string. onCreateView reads company
 * and login settings from LocalStore and binds the views. onResume registers a connectivity
 * receiver, asks for GPS and location permission, starts fused location updates and requests the
 * map. Each fix moves the camera and marker, stores lastLocation and currentLatLng, and starts a
 * background reverse geocode that reaches the address view through AddressHandler and the static
 * lastAddress. Submit only sends after the selection and mock-location checks pass. onPause
 * unregisters the receiver and stops the updates.
 */
package app.checkin;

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
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huawei.hms.location.FusedLocationProviderClient;
import com.huawei.hms.location.LocationAvailability;
import com.huawei.hms.location.LocationCallback;
import com.huawei.hms.location.LocationRequest;
import com.huawei.hms.location.LocationResult;
import com.huawei.hms.location.LocationServices;
import com.huawei.hms.maps.CameraUpdate;
import com.huawei.hms.maps.CameraUpdateFactory;
import com.huawei.hms.maps.HuaweiMap;
import com.huawei.hms.maps.OnMapReadyCallback;
import com.huawei.hms.maps.SupportMapFragment;
import com.huawei.hms.maps.model.BitmapDescriptorFactory;
import com.huawei.hms.maps.model.LatLng;
import com.huawei.hms.maps.model.Marker;
import com.huawei.hms.maps.model.MarkerOptions;
import com.fenrevan.android.mename.BuildConfig;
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

import org.json.JSONObject;

import retrofit2.Call;

public class HuaweiCheckInFragment extends BaseListFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnMapReadyCallback, View.OnTouchListener {
    public final static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET
    };
    /**
     * Static and shared by every geocode thread, every AddressHandler and every instance. Writes
     * hold the class monitor: resolveAddresses is static synchronized, which locks the same
     * HuaweiCheckInFragment.class object as the explicit blocks. A lookup that yields no single
     * result keeps the previous value, so the view keeps showing the last known address.
     */
    private static String lastAddress;
    /**
     * Written only by isMockLocation, which runs on submit, and read by updateSubmitEnabled. It
     * starts false, so the button can be enabled before any mock check has run.
     */
    public static boolean mockLocationDetected = false;
    private LinearLayout transactionTypeLayout, transactionSubTypeLayout;
    private CustomTextView transactionTypeText, transactionSubTypeText, addressView;
    private ImageView loadingImage, mapLoadingImage;
    private CustomButtonView submitButton;
    private MessageDialog messageDialog;
    private AlertDialog gpsDialog;
    private Activity activity;
    private ListView transactionTypeList, transactionSubTypeList;
    /**
     * transactionTypeNames stays null until a type list loads successfully, and onClick uses that
     * null to decide between loading and toggling. transactionSubTypeNames is rebuilt each time a
     * type is picked.
     */
    private ArrayList transactionTypeNames, transactionSubTypeNames;
    /**
     * transactionTypeMap maps each top-level key of the server response to its TransactionType.
     * transactionSubTypeMap is the chosen type's subtype map, read as id to display name.
     */
    private HashMap transactionTypeMap, transactionSubTypeMap;
    private HuaweiMap huaweiMap;
    private FusedLocationProviderClient fusedLocationClient;
    private Location lastLocation;
    private LatLng currentLatLng;
    /**
     * Filled in onCreateView from the stored settings and login values; they stay null when the
     * store returns no map.
     */
    private String companyCode, branchCode, baseUrl, employeeCode, employeePassword, sharedKey;
    private LocalStore ls2;
    /**
     * The first connectivity broadcast after creation is skipped. Every later one, including those
     * after a new registration in onResume, re-evaluates the submit button.
     */
    private boolean connectivityReceived = false;
    private LocationCallback locationCallback;
    Marker locationMarker;
    int pendingWidth = 0, pendingHeight = 0;

    /**
     * "-99" means nothing chosen yet, and submit refuses to send while a required id still holds
     * it. The subtype id becomes "0" when the chosen type has no subtypes.
     */
    private String transactionTypeId = "-99", transactionSubTypeId = "-99";
    /**
     * Filled with the ANDROID_ID setting when submit is pressed.
     */
    private String deviceSerial = "";

    /**
     * One entry per top-level key of the type response. key is that JSON key, and
     * transactionTypeId, when the server sends one, takes its place as the id sent on submit.
     * subTypes is read as subtype id to name. For a value that is not a JSON object, only key is
     * set.
     */
    private class TransactionType {
        String transactionType;
        String transactionTypeId;
        HashMap subTypes;
        String key;
    }

    /**
     * Must run after rootView is inflated and before any listener or callback touches these
     * fields. Submit starts disabled, so only updateSubmitEnabled can turn it on. Both lists get
     * the touch listener so they can scroll inside the outer scroll view.
     */
    private void bindViews() {
        transactionTypeLayout = (LinearLayout) rootView.findViewById(R.id.llTransactionType);
        transactionSubTypeLayout = (LinearLayout) rootView.findViewById(R.id.llTransactionSubType);
        transactionTypeText = (CustomTextView) rootView.findViewById(R.id.tvTransactionType);
        transactionSubTypeText = (CustomTextView) rootView.findViewById(R.id.tvTransactionSubType);
        addressView = (CustomTextView) rootView.findViewById(R.id.tvAddress);
        transactionTypeList = (ListView) rootView.findViewById(R.id.lvTransactionType);
        transactionSubTypeList = (ListView) rootView.findViewById(R.id.lvTransactionSubType);
        submitButton = (CustomButtonView) rootView.findViewById(R.id.buttonSubmit);
        submitButton.setEnabled(false);
        mapLoadingImage = (ImageView) rootView.findViewById(R.id.mapLoadingImageView);
        submitButton.setOnClickListener(this);
        transactionTypeLayout.setOnClickListener(this);
        transactionSubTypeLayout.setOnClickListener(this);
        transactionTypeList.setOnItemClickListener(this);
        transactionSubTypeList.setOnItemClickListener(this);
        transactionTypeList.setOnTouchListener(this);
        transactionSubTypeList.setOnTouchListener(this);
        loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);
    }

    /**
     * Static, so it holds only the text view and not the fragment. The no-argument Handler
     * constructor binds it to the looper of the thread that creates it. updateLocation creates it
     * from the main-looper location callback, so handleMessage runs on the main thread and may set
     * the text.
     */
    public static class AddressHandler extends Handler {
        private TextView addressView;

        AddressHandler(TextView textView) {
            super();
            this.addressView = textView;
        }

        @Override
        public void handleMessage(Message message) {
            synchronized (HuaweiCheckInFragment.class) {
                switch (message.what) {
                    // what 1 carries the address in the "address" extra. Any other what, sent when
                    // no address was ever found, sets lastAddress to a single space and shows
                    // that.
                    case 1: {
                        String address = message.getData().getString("address");
                        lastAddress = address;
                    }
                    break;
                    default:
                        lastAddress = " ";
                }
                addressView.setText(lastAddress);
            }
        }
    }

    /**
     * Each call starts a new thread and asks the Geocoder for at most one result. From API 33 the
     * thread only starts the asynchronous lookup, and the listener passes the list to
     * resolveAddresses. Below 33 the thread blocks on the lookup and then sends the message itself
     * in the finally block.
     */
    public void reverseGeocode(final LatLng locate, final Handler locationHandler) {
        new Thread() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // Use new Geocoder API
                    Geocoder myLocation = new Geocoder(getActivity(), Locale.getDefault());
                    myLocation.getFromLocation(locate.latitude, locate.longitude, 1, list -> resolveAddresses(locationHandler, list));
                } else {
                    // Use deprecated Geocoder API
                    String address = null;
                    try {
                        Geocoder myLocation = new Geocoder(getActivity(), Locale.getDefault());
                        try {
                            List addr = myLocation.getFromLocation(locate.latitude, locate.longitude, 1);
                            if (addr.size() == 1) {
                                Logger.debug("Addresses", addr.toString());
                                Address add = (Address) addr.get(0);
                                address = add.getAddressLine(0);
                                if (add.getAddressLine(1) != null) address += add.getAddressLine(1);
                                if (address.length() == 0) {
                                    if (add.getLocality() == null && add.getCountryName() != null && add.getFeatureName() != null) {
                                        address = add.getFeatureName() + ", " + add.getCountryName();
                                    } else if (add.getLocality() != null && add.getFeatureName() != null) {
                                        address = add.getFeatureName() + ", " + add.getLocality();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Any failure in the lookup or in building the text, such as a null
                            // address line, sets address to "". The view is then blanked instead
                            // of keeping a stale address.
                            address = "";
                            e.printStackTrace();
                        }
                        Logger.debug("result", address);
                    } catch (Exception e) {
                        Logger.warning("Error", "Impossible to connect to Geocoder");
                    } finally {
                        // The finally block sends exactly one message per lookup. Holding the
                        // class lock keeps the update and read of lastAddress together against the
                        // handler and resolveAddresses.
                        Message message = Message.obtain();
                        message.setTarget(locationHandler);
                        synchronized (HuaweiCheckInFragment.class) {
                            if (address != null) lastAddress = address;
                            // lastAddress is null only if no lookup has ever produced an address,
                            // and what 0 then makes the handler show a blank.
                            if (lastAddress == null) {
                                message.what = 0;
                            } else {
                                message.what = 1;
                                Bundle bundle = new Bundle();
                                bundle.putString("address", lastAddress);
                                message.setData(bundle);
                            }
                            message.sendToTarget();
                        }
                    }
                }
            }
        }.start();
    }
    /**
     * Builds the address by the same rules as the pre-33 path but writes lastAddress directly. A
     * list without exactly one entry keeps the old value, and an exception sets it to "". The
     * finally block always sends one message to the handler.
     */
    private static synchronized void resolveAddresses(Handler locationHandler, List list) {
        try {
            if (list.size() == 1) {
                Logger.debug("Addresses", list.toString());
                Address add = (Address) list.get(0);
                lastAddress = add.getAddressLine(0);
                if (add.getAddressLine(1) != null) lastAddress += add.getAddressLine(1);
                if (lastAddress.length() == 0) {
                    if (add.getLocality() == null && add.getCountryName() != null && add.getFeatureName() != null) {
                        lastAddress = add.getFeatureName() + ", " + add.getCountryName();
                    } else if (add.getLocality() != null && add.getFeatureName() != null) {
                        lastAddress = add.getFeatureName() + ", " + add.getLocality();
                    }
                }
            }
        } catch (Exception e) {
            lastAddress = "";
            e.printStackTrace();
        } finally {
            Message message = Message.obtain();
            message.setTarget(locationHandler);
            if (lastAddress == null) {
                message.what = 0;
            } else {
                message.what = 1;
                Bundle bundle = new Bundle();
                bundle.putString("address", lastAddress);
                message.setData(bundle);
            }
            message.sendToTarget();
        }
    }

    /**
     * Registered in onResume and unregistered in onPause, so it only reacts while the fragment is
     * resumed.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (connectivityReceived) {
                updateSubmitEnabled();
            }
            connectivityReceived = true;
        }
    };

    /**
     * From API 23, asks AppOpsManager whether this app's own uid and package are allowed the
     * mock-location op. Below that, any value of the ALLOW_MOCK_LOCATION setting other than "0"
     * counts as mocked. The static flag is reset first, so a check that throws before assigning
     * returns false and clears an earlier detection.
     */
    public static boolean isMockLocation(Context context) {
        mockLocationDetected = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppOpsManager opsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                mockLocationDetected = opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION,
                        android.os.Process.myUid(), BuildConfig.APPLICATION_ID) == AppOpsManager.MODE_ALLOWED;

            } else {
                mockLocationDetected = !Settings.Secure.
                        getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
            }
        } catch (Exception e) {
            return mockLocationDetected;
        }

        return mockLocationDetected;
    }

    /**
     * Enables submit only when the GPS provider is on, AppUtils.showNoInternetDialog returns false
     * and the last mock check found nothing. It returns the state it set. Any exception, for
     * example with no activity attached, leaves the button unchanged and returns false.
     */
    public boolean updateSubmitEnabled() {
        try {
            LocationManager service = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            boolean eLocationOn = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean eInternetOn = !AppUtils.showNoInternetDialog(getActivity());
            if (eLocationOn && eInternetOn && !mockLocationDetected) {
                submitButton.setEnabled(true);
                return true;
            } else {
                submitButton.setEnabled(false);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null fix is ignored. With a map, the camera animates to zoom 15 over 1900 ms. The marker
     * is created on the first fix and only moved afterwards. Fixes that arrive before onMapReady
     * skip the map but still update currentLatLng and start a geocode thread.
     */
    private void updateLocation(Location location) {
        if (location != null) {
            mapLoadingImage.setVisibility(View.GONE);
            float accuracy = location.getAccuracy();
            double lat = location.getLatitude();
            double lon = location.getLongitude();
            currentLatLng = new LatLng(lat, lon);
            try {
                if (huaweiMap != null) {
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(currentLatLng, 15.0f);
                    huaweiMap.animateCamera(update, 1900, null);
                    if (locationMarker == null) {
                        MarkerOptions markerOptions = new MarkerOptions()
                                .position(currentLatLng)
                                .icon(BitmapDescriptorFactory.defaultMarker(210.0f))
                                .snippet("You are here");
                        locationMarker = huaweiMap.addMarker(markerOptions);
                    } else {
                        locationMarker.setPosition(currentLatLng);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Logger.debug("Location", currentLatLng.toString());
            reverseGeocode(currentLatLng, new AddressHandler(addressView));
        }
    }

    /**
     * Removes any previous callback first, so repeated calls from onResume and permission grants
     * do not stack listeners. An interval of 0 with high accuracy asks for fixes as often as the
     * provider gives them. Callbacks run on the main looper, so they may touch views.
     */
    private void startLocationUpdates() {
        try {
            if (fusedLocationClient != null && locationCallback != null) fusedLocationClient.removeLocationUpdates(locationCallback);
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());
            // Create the location request to start receiving updates
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setFastestInterval(0);
            locationRequest.setInterval(0);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationAvailability(LocationAvailability locationAvailability) {
                    super.onLocationAvailability(locationAvailability);
                    Logger.warning("HuaweiRalsaVelActivity", "locationAvailability:" + locationAvailability.isLocationAvailable());
                }

                @Override
                public void onLocationResult(LocationResult locationResult) {
                    // Only the first location in a batch is used. lastLocation is set before
                    // updateLocation so the submit mock check and the coordinates come from the
                    // same fix. An empty result shows the map loading image again.
                    if (locationResult != null && !locationResult.getLocations().isEmpty()) {
                        Location location = locationResult.getLocations().get(0);
                        Logger.debug("HuaweiRalsaVelActivity", "getLastLocation onSuccess location[Longitude,Latitude]:"
                                + location.getLongitude() + "," + location.getLatitude());

                        lastLocation = location;
                        updateLocation(location);
                        mapLoadingImage.setVisibility(View.GONE);
                        if (updateSubmitEnabled()) {
                            submitButton.setEnabled(true);
                        }
                    } else {
                        Logger.debug("HuaweiRalsaVelActivity", "getLastLocation onSuccess location is null");
                        mapLoadingImage.setVisibility(View.VISIBLE);
                    }

                }
            };
            // Register for location updates
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadTransactionTypes() {
        // The same endpoint serves loading and submitting; getFilters=1 asks for the type list.
        // The request host comes from the stored "urlSettings" value, and url is only logged.
        String url = baseUrl + "/DB/Include/API-V2/ralsaVelAPI.php";
        String params = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                "&employeeCode=" + employeeCode +
                "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&getFilters=1" + "&return=2";
        Logger.debug("url", url);
        // A fresh random key encrypts each request. The key goes along encoded by ParamEncoder,
        // and the AES-encrypted parameters go in their own argument.
        String key = AppUtils.generateRandomAlphanumeric();
        String encParams = AppUtils.encryptAes(params, key);
        String urlMap = (String) ls2.getSettingsValues().get("urlSettings");
        loadingImage.setVisibility(View.VISIBLE);
        Call<String> call = ApiClient.createRoutes(getContext(), urlMap).getCheckInAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), encParams, companyCode, urlMap);
        call.enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                loadingImage.setVisibility(View.GONE);
                try {
                    // Each top-level key of the response becomes a TransactionType, and entries
                    // with the same key are overwritten. The name list is built from the HashMap
                    // values, so its order follows map iteration, not the response. onItemClick
                    // later finds the type again by matching this name.
                    JSONObject catList = new JSONObject(response.body());
                    Logger.debug("size:", "" + catList.length());
                    Iterator<String> hashKeys = catList.keys();
                    while (hashKeys.hasNext()) {
                        String rootEntry = hashKeys.next();
                        Logger.debug("key:", rootEntry);
                        TransactionType transactionType = new TransactionType();
                        transactionType.key = rootEntry;
                        if (catList.get(rootEntry) instanceof JSONObject) {
                            JSONObject jsonRootEntry = new JSONObject(catList.get(rootEntry).toString());
                            Logger.debug("transactionType:", jsonRootEntry.getString("transactionType"));
                            transactionType.transactionType = jsonRootEntry.getString("transactionType");
                            if (jsonRootEntry.has("transactionTypeID")) {
                                Logger.debug("transactionTypeID:", jsonRootEntry.getString("transactionTypeID"));
                                transactionType.transactionTypeId = jsonRootEntry.getString("transactionTypeID");
                            }
                            Logger.debug("transactionSubType:", jsonRootEntry.getJSONObject("transactionSubType").toString());
                            transactionType.subTypes = AppUtils.parseNullableMap(jsonRootEntry.getJSONObject("transactionSubType"));
                        }
                        transactionTypeMap.put(rootEntry, transactionType);
                    }
                    transactionTypeNames = new ArrayList();
                    for (Object obj : transactionTypeMap.values()) {
                        transactionTypeNames.add(((TransactionType) obj).transactionType);
                    }
                    TextListAdapter transactionTypeAdapter = new TextListAdapter(transactionTypeNames, activity);
                    transactionTypeList.setAdapter(transactionTypeAdapter);
                    fitListHeightMax5(transactionTypeAdapter, transactionTypeList);
                    transactionTypeList.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    lastAddress = "Error, Please Try again!";
                    showMessage("Error, Please Try again!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The type map must exist before any load callback runs. bindViews must follow inflation
        // and come before onSetup and any listener.
        rootView = (ViewGroup) inflater.inflate(R.layout.huawei_time_attendance_fragment, container, false);
        this.activity = getActivity();
        this.transactionTypeMap = new HashMap();
        ParamEncoder paramEncoder = new ParamEncoder(getActivity());
        // Bind views
        bindViews();

        // The settings map supplies company, branch, base URL and shared key, and the login map
        // supplies the employee code and password. Both are read once, so changes made while this
        // view exists are not picked up here, although each request re-reads the host.
        ls2 = new LocalStore(getActivity());
        HashMap<String, String> urlSettings = ls2.getSettingsValues();
        if (urlSettings != null) {
            companyCode = urlSettings.get("companyCode");
            branchCode = urlSettings.get("branchCode");
            baseUrl = urlSettings.get("urlSettings");
            sharedKey = urlSettings.get("sharedKey");
        }

        HashMap<String, String> loginSettings = ls2.getLoginValues();
        if (loginSettings != null) {
            employeeCode = loginSettings.get("employeeCode");
            employeePassword = loginSettings.get("employeePassword");
        }

        View parentLayout = rootView.findViewById(com.microsoft.identity.msal.R.id.parent);
        View scroll = rootView.findViewById(R.id.scroll);
        // Taps on the page background or the scroll view close both dropdown lists.
        parentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transactionTypeList.setVisibility(View.GONE);
                transactionSubTypeList.setVisibility(View.GONE);
            }
        });
        scroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                transactionTypeList.setVisibility(View.GONE);
                transactionSubTypeList.setVisibility(View.GONE);
            }
        });
        onSetup();
        return rootView;
    }

    /**
     * Requests the map only while none is held, so the onMapReady callback is registered at most
     * until a map arrives. If the child map fragment is not found, nothing happens.
     */
    private void initMap() {
        if (huaweiMap == null) {
            SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.huawei_map);
            if (supportMapFragment != null)
                supportMapFragment.getMapAsync(this);
        }
    }

    /**
     * Skipped when the fragment is detached, so network callbacks that arrive after leaving the
     * screen do not try to show a dialog.
     */
    private void showMessage(String s) {
        if (getActivity() != null && isAdded()) {
            messageDialog = new MessageDialog(getActivity(), s, 2);
            messageDialog.show(getActivity().getSupportFragmentManager(), "pop");
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside taps. Settings opens the location
     * settings, and onResume checks GPS again on return. Cancel pops the back stack and leaves
     * this screen.
     */
    private void showGpsSettingsDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.gps_message)
                .setCancelable(false)
                .setPositiveButton(R.string.location_settings, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        dialog.cancel();
                    }
                });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
        gpsDialog = builder.create();
        gpsDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == transactionTypeLayout.getId()) {
            // With no connection the tap does nothing further. The first successful tap loads the
            // types, and later taps only show or hide the list.
            if (AppUtils.showNoInternetDialog(getActivity())) return;
            if (transactionTypeNames == null) {
                loadTransactionTypes();
            } else {
                if (transactionTypeList.getVisibility() == View.GONE) {
                    transactionTypeList.setVisibility(View.VISIBLE);
                } else {
                    transactionTypeList.setVisibility(View.GONE);
                }
            }
        } else if (v.getId() == transactionSubTypeLayout.getId()) {
            if (transactionSubTypeList.getVisibility() == View.GONE) {
                transactionSubTypeList.setVisibility(View.VISIBLE);
            } else {
                transactionSubTypeList.setVisibility(View.GONE);
            }
        } else if (v.getId() == submitButton.getId()) {
            // The subtype is required only when the chosen type has subtypes. If no type was
            // chosen, transactionSubTypeNames is still null, but the first test is already true,
            // so size() is never reached.
            deviceSerial = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (transactionTypeId.equals("-99") || (transactionSubTypeNames.size() > 0 && transactionSubTypeId.equals("-99"))) {
                if (transactionTypeId.equals("-99")) {
                    ((ViewGroup) transactionTypeLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                }
                // Each missing selection gets a highlighting border, which onItemClick replaces
                // when a value is picked.
                if (transactionSubTypeId.equals("-99")) {
                    ((ViewGroup) transactionSubTypeLayout.getParent()).setBackground(AppUtils.createBorderDrawable(getActivity()));
                }
                showMessage(getString(R.string.fillAllFields));
                return;
            }
            // The mock check needs a fix. Without one, currentLatLng is also still null, because
            // both are set in the same callback, so the wait message is shown below instead.
            if (getActivity() != null && lastLocation != null) {
                boolean isFromMockProvider = lastLocation.isFromMockProvider();
                // The "mockLocation" extra, when present, also marks the fix as mocked
                boolean isMockFix = lastLocation.getExtras() != null && lastLocation.getExtras().containsKey("mockLocation")
                        ? lastLocation.getExtras().getBoolean("mockLocation") || lastLocation.isFromMockProvider()
                        : isFromMockProvider;
                // Either the system mock setting or a fix marked as mocked blocks the submit. Any
                // open message is dismissed first so only the warning shows.
                if (isMockLocation(getActivity()) || isMockFix) {
                    String msg = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_time_attendance_fake), getResources().getString(R.string.time_attendance_fake));
                    if (messageDialog != null && messageDialog.isVisible()) {
                        messageDialog.dismiss();
                    }
                    messageDialog = new MessageDialog(getActivity(), msg, 9);
                    messageDialog.show(getActivity().getSupportFragmentManager(), "pop");
                    return;
                }
            }
            Calendar current = Calendar.getInstance();
            current.setTime(new Date());
            // The payload carries both ids, the shown address with apostrophes removed and
            // URI-encoded, the coordinates and the device id. It is encrypted with a fresh key,
            // like the type request.
            if (currentLatLng != null) {
                String url = baseUrl + "/DB/Include/API-V2/ralsaVelAPI.php";
                // Apostrophes are stripped from the shown address, which is then encoded; the other
                // values are put in as they are.
                String params = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey +
                        "&employeeCode=" + employeeCode +
                        "&password=" + employeePassword + "&transactionType=" + transactionTypeId +
                        "&transactionSubType=" + transactionSubTypeId +
                        "&locationDescription=" + Uri.encode(addressView.getText().toString().replaceAll("'", "")) +
                        "&longitude=" + currentLatLng.longitude + "&latitude=" + currentLatLng.latitude +
                        "&deviceSerial=" + deviceSerial + "&return=2";
                String key = AppUtils.generateRandomAlphanumeric();
                String encParams = AppUtils.encryptAes(params, key);
                String urlFinal = (String) ls2.getSettingsValues().get("urlSettings");
                loadingImage.setVisibility(View.VISIBLE);
                Call<String> call = ApiClient.createRoutes(getContext(), urlFinal).getCheckInAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), encParams, companyCode, urlFinal);
                call.enqueue(new retrofit2.Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, retrofit2.Response<String> response) {
                        loadingImage.setVisibility(View.GONE);
                        String status = "0";
                        // If the body is not parseable or has no "status", the raw body is shown
                        // as the message and the response handling stops.
                        try {
                            JsonParser jsonParser = new JsonParser();
                            status = jsonParser.parseObject(response.body()).getString("status");
                        } catch (Exception e) {
                            e.printStackTrace();
                            showMessage(response.body());
                            return;
                        }
                        try {
                            Logger.debug(HuaweiCheckInFragment.class.getSimpleName(), "Response :" + status);
                            // Status "1" disables submit to prevent a second send, shows the
                            // success dialog and asks BaseActivityHome.checkShiftsAndFetch to
                            // refresh. Any other status string is shown to the user as it is.
                            if (status != null && status.equals("1")) {
                                submitButton.setEnabled(false);
                                messageDialog = new MessageDialog(getActivity(), R.string.ralsaVelSuccessfull, 14);
                                messageDialog.show(getActivity().getSupportFragmentManager(), "pop");
                                if (getActivity() != null) {
                                    BaseActivityHome.checkShiftsAndFetch(getActivity());
                                }
                            } else {
                                showMessage(status);
                            }
                        } catch (Exception e) {
                            showMessage("Error, Please Try again!");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // A failed call hides the loader and shows an error message.
                        loadingImage.setVisibility(View.GONE);
                        showMessage("Error, Please Try again!");
                        t.printStackTrace();
                    }
                });
                Logger.debug("RalsaVelAPI", url);
            } else {
                // Shown when submit is pressed before the first location fix has arrived.
                messageDialog = new MessageDialog(getActivity(), getString(R.string.wait_to_get_location), 2);
                messageDialog.show(getActivity().getSupportFragmentManager(), "pop");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lvTransactionType:
                try {
                    // Picking a type resets the subtype text to its hint and restores the normal
                    // border around the type row.
                    transactionTypeText.setText((String) transactionTypeNames.get(position));
                    transactionTypeList.setVisibility(View.GONE);

                    transactionSubTypeText.setText(R.string.ta_subtybe_hint);
                    ((ViewGroup) transactionTypeLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                    // Finds the type by its display name; with duplicate names the first one in
                    // map order wins. The key is the id unless the entry carries its own
                    // transactionTypeId. For subtypes {"4":"Visit","7":"Meeting"} the list shows
                    // both names, and the id stays "-99" until one is picked; a type with no
                    // subtypes sets it to "0", so submit can go ahead.
                    for (Object obj : transactionTypeMap.values()) {
                        TransactionType transactionType = (TransactionType) obj;
                        if (transactionTypeNames.get(position).equals(transactionType.transactionType)) {
                            transactionTypeId = transactionType.key;
                            Logger.debug("mSelectedMainTransaction", transactionTypeId);
                            if (transactionType.transactionTypeId != null) {
                                transactionTypeId = transactionType.transactionTypeId;
                                Logger.debug("transactionTypeID", transactionTypeId);
                            }
                            transactionSubTypeMap = transactionType.subTypes;
                            transactionSubTypeNames = new ArrayList();
                            for (Object subTypeName : transactionType.subTypes.values()) {
                                transactionSubTypeNames.add(subTypeName.toString());
                            }
                            if (transactionSubTypeNames.size() == 0) transactionSubTypeId = "0";
                            else transactionSubTypeId = "-99";
                            TextListAdapter transactionSubTypeAdapter = new TextListAdapter(transactionSubTypeNames, activity);
                            transactionSubTypeList.setAdapter(transactionSubTypeAdapter);
                            fitListHeightMax5(transactionSubTypeAdapter, transactionSubTypeList);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.lvTransactionSubType:
                try {
                    transactionSubTypeText.setText((String) transactionSubTypeNames.get(position));
                    transactionSubTypeList.setVisibility(View.GONE);
                    ((ViewGroup) transactionSubTypeLayout.getParent()).setBackground(getResources().getDrawable(R.drawable.salary_year_border));

                    // Maps the picked name back to its id by searching the subtype map; with
                    // duplicate names the first matching key wins. In the example above, "Meeting"
                    // gives "7".
                    for (Object objId : transactionSubTypeMap.keySet()) {
                        if (transactionSubTypeMap.get((String) objId).equals(transactionSubTypeNames.get(position))) {
                            transactionSubTypeId = (String) objId;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Called from onMapReady. If neither location permission is held, it requests them with code 2
     * and returns, and onRequestPermissionsResult later finishes the setup. Otherwise it shows the
     * my-location dot and button and hides the zoom controls.
     */
    public void enableMapLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                    (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET,
                        Manifest.permission.ACCESS_NETWORK_STATE}, 2);
                return;
            }
        }
        if (huaweiMap != null) {
            huaweiMap.setMyLocationEnabled(true); // To get blue dot
            huaweiMap.getUiSettings().setMyLocationButtonEnabled(true); // To get my location button
            huaweiMap.getUiSettings().setZoomControlsEnabled(false);
        }
    }

    /**
     * Starts location updates and sets up the map UI only when fine or coarse location is already
     * held, and asks for both with code 2 otherwise. Below API 23 permissions are granted at
     * install, so it starts directly.
     */
    private void checkLocationPermissionAndStart(int width, int height) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                    (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                this.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET,
                        Manifest.permission.ACCESS_NETWORK_STATE}, 2);
            } else {
                startLocationUpdates();
                if (huaweiMap != null) {
                    huaweiMap.setMyLocationEnabled(true); // To get blue dot
                    huaweiMap.getUiSettings().setMyLocationButtonEnabled(true); // To get my location button
                    huaweiMap.getUiSettings().setZoomControlsEnabled(false);
                }
            }
        } else {
            startLocationUpdates();
            if (huaweiMap != null) {
                huaweiMap.setMyLocationEnabled(true); // To get blue dot
                huaweiMap.getUiSettings().setMyLocationButtonEnabled(true); // To get my location button
                huaweiMap.getUiSettings().setZoomControlsEnabled(false);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (getActivity() != null) {
                // Registration here pairs with unregistration in onPause.
                getActivity().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
            LocationManager service = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            boolean eLocationOn = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // With GPS off, the settings dialog is shown unless one is already showing, and
            // location updates are not started until a later resume finds GPS on.
            if (!eLocationOn) {
                if (gpsDialog == null || !gpsDialog.isShowing()) {
                    showGpsSettingsDialog();
                }
            } else {
                Logger.warning("SetLocationListeners", "done");
                checkLocationPermissionAndStart(pendingWidth, pendingHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Outside the try block, so the map is requested even when the GPS or permission steps
        // throw.
        initMap();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (getActivity() != null) {
                getActivity().unregisterReceiver(connectivityReceiver);
            }
            // Submit is disabled on pause, so it must be enabled again by a later fix or
            // connectivity change.
            submitButton.setEnabled(false);
            // Updates are only started after this same permission check passes, so without
            // permission there is nothing to remove.
            if ((androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                    (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fusedLocationClient != null) fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Only codes 1 and 2 are handled, and only the first two grant results are checked. Code 1024 goes on to the
     * lines after the switch, and any other code returns.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
            case 2:
                // Code 2 asks for precise then approximate location; approximate alone is enough.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    // Checks the live permission state, not only the result array, before starting
                    // updates.
                    if ((androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                            (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                        return;
                    }
                    startLocationUpdates();
                    if (huaweiMap != null) {
                        huaweiMap.setMyLocationEnabled(true); // To get blue dot
                        huaweiMap.getUiSettings().setMyLocationButtonEnabled(true); // To get my location button
                        huaweiMap.getUiSettings().setZoomControlsEnabled(false);
                    }
                } else if (grantResults.length > 0) {
                    // Empty results mean the request was interrupted, not refused; it is asked again on resume.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
                break;
            case 1024:
                break;
            default:
                return;
        }
        int imeiGranted = (grantResults.length > 0) ? grantResults[0] : -1;
        androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * A null map is ignored. Storing the map lets later fixes move the camera, and
     * enableMapLocation may ask for permission again.
     */
    @Override
    public void onMapReady(HuaweiMap hMap) {
        if (hMap != null) {
            this.huaweiMap = hMap;
            enableMapLocation();
        }

    }

    /**
     * Stops the list's ancestors, such as the outer scroll view, from taking over the gesture, so
     * the dropdown scrolls on its own. Returning false lets the list still handle the touch
     * normally.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }
}
