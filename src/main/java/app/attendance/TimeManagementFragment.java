/*
 * Builds the time-management home screen. It reads the stored session settings and login values,
 * fills a profile header with the user's name, position, ID and photo, and routes every entry row
 * and icon to this fragment's one click handler. Most entries ask the hosting home activity for a
 * numbered report screen, three open popup dialogs, and attendance history opens the date-range
 * dialog. Check-in goes through a location-permission request, and the result callback opens that
 * screen after a short delay. The popupShowing flag blocks a second popup until resetPopupFlag
 * clears it.
 */
package app.attendance;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.custom.CustomDisableTextViewBasic;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import app.util2.ImageLoadCallback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import app.base.BaseListFragment;
import app.dictionary.LanguageManager;
import app.text.AppSettings;
import app.text.SettingsStore;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.TextCipher;
import app.vacation2.PlannedVacationFragment;
import app.timesheet2.TimeSheetFragment;
import missingpunches.MissingPunchesFragment;

/**
 * Time management screen.
 *
 * <p>Displays the user's profile (photo, name, position, ID) and entries for
 * attendance, missing punches, time sheet, planned vacations, roster schedule
 * and attendance history. Missing punches, time sheet, planned vacations,
 * roster schedule and attendance history are hidden when their settings
 * (1157, 741, 501, 1166 and 834) are disabled.</p>
 *
 * <p>The attendance container is shown only when {@code isPermission} is true
 * in the "UserInfoPrefs" preferences and the user's {@code isAttendance}
 * equals "2".</p>
 */
public class TimeManagementFragment extends BaseListFragment implements View.OnClickListener {

    public DisabledTextView nameText;
    public DisabledTextView positionText;
    public CustomDisableTextViewBasic idText;
    public ImageView userImageView;
    public ImageView loadingImageView;

    public LinearLayout checkInContainer;
    public LinearLayout loadPlannedVacationButton;
    public LinearLayout loadRosterScheduleButton;
    public LinearLayout attendanceHistoryButton;
    public LinearLayout missingPunchesLayout;
    public LinearLayout timeSheetLayout;
    public LinearLayout plannedVacationLayout;
    public LinearLayout rosterScheduleLayout;
    public LinearLayout attendanceHistoryLayout;
    /**
     * Static, so every instance shares it; in this class the only write clears it when an instance
     * is destroyed.
     */
    public static String activeTag = "";
    public ImageView addAttendanceIcon;
    public UserLogin userLogin;
    public String companyCode;
    public String urlSettings;
    public String branchCode;
    public LinearLayout loadPunchesButton;
    public LinearLayout loadTimeSheetButton;
    public ImageView addMissingPunchIcon;
    public ImageView addTimeSheetIcon;
    public ImageView addPlannedVacationIcon;
    public String employeeCode;
    public String employeePassword;
    public String sharedKey;
    public LocalStore sessionPrefs;

    /**
     * Set when a missing-punches, time-sheet or planned-vacation popup opens. In this class only
     * resetPopupFlag clears it, and until then those three rows ignore clicks.
     */
    public boolean popupShowing = false;

    /**
     * Requests the location permissions when neither fine nor coarse location
     * is granted; otherwise opens the attendance screen.
     */
    public final void requestLocationPermission() {

        // Below API 23, location permissions are granted at install, so the check-in screen opens
        // straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Either fine or coarse location is enough to open the screen; a request is made only
            // when both are missing.
            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && androidx.core.content.ContextCompat.checkSelfPermission(getActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                // Request code 1 is the one matched in onRequestPermissionsResult. INTERNET and
                // ACCESS_NETWORK_STATE are normal permissions, which the system grants without a
                // prompt.
                requestPermissions(
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.INTERNET,
                                Manifest.permission.ACCESS_NETWORK_STATE},
                        1);

            } else {
                ((BaseActivityHome) getActivity()).showReportFragment(0);
            }
        } else {
            ((BaseActivityHome) getActivity()).showReportFragment(0);
        }
    }

    /**
     * Dispatches clicks to attendance check-in, missing punches, time sheet,
     * planned vacation, roster & schedule, or attendance history.
     */
    @Override
    public void onClick(View view) {
        // The icons with ids addVeldeNo, addTimeSheet and addplannedVacation open report screens 1
        // to 3. The row ids loadPunches, loadTimeSheet and loadPlannedVacation open popup dialogs
        // instead.
        switch (view.getId()) {

            case R.id.addAttendance:
                requestLocationPermission();
                break;

            case R.id.addVeldeNo:
                ((BaseActivityHome) getActivity()).showReportFragment(1);
                break;

            case R.id.addTimeSheet:
                ((BaseActivityHome) getActivity()).showReportFragment(2);
                break;

            case R.id.addplannedVacation:
                ((BaseActivityHome) getActivity()).showReportFragment(3);
                break;

            case R.id.loadRosterSchedule:
                ((BaseActivityHome) getActivity()).showReportFragment(4);
                break;

            case R.id.attendanceHistory:
                // Attendance History - show time period picker dialog
                AttendanceDateRangeDialog dateRangeDialog = new AttendanceDateRangeDialog();
                Bundle bundle = new Bundle();
                bundle.putString("fragment", "attendance");
                dateRangeDialog.setArguments(bundle);
                // Shown through the child fragment manager, unlike the three popups below, which
                // use the activity's manager.
                dateRangeDialog.show(getChildFragmentManager(), "popupForm");
                break;

            case R.id.loadPunches:
                // A tap while a popup is open is ignored, and the flag is set before the popup is
                // shown.
                if (popupShowing) return;
                popupShowing = true;
                MissingPunchesFragment missingPunchesFragment = new MissingPunchesFragment();
                missingPunchesFragment.show(getActivity().getSupportFragmentManager(), "popupForm");
                break;

            case R.id.loadTimeSheet:
                if (popupShowing) return;
                popupShowing = true;

                TimeSheetFragment TimeSheetFragment = new TimeSheetFragment();
                TimeSheetFragment.show(getActivity().getSupportFragmentManager(), "popupForm");
                break;

            case R.id.loadPlannedVacation:
                if (popupShowing) return;
                popupShowing = true;

                PlannedVacationFragment PlannedVacationFragment = new PlannedVacationFragment();
                PlannedVacationFragment.show(getActivity().getSupportFragmentManager(), "popupForm");
                break;
        }
    }

    /**
     * Builds the UI: loads the user profile (name, position, ID, photo),
     * wires the entry click listeners, and shows the attendance container
     * depending on the permission flag and the isAttendance value.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is not declared in this class and comes from the base class.
        rootView = (ViewGroup) inflater.inflate(R.layout.time_management_ess, container, false);

        sessionPrefs = new LocalStore(getActivity());
        HashMap<String, String> settings = sessionPrefs.getSettingsValues();
        // A missing settings or login map leaves these string fields null.
        if (settings != null) {
            companyCode = settings.get("companyCode");
            branchCode = settings.get("branchCode");
            urlSettings = settings.get("urlSettings");
            sharedKey = settings.get("sharedKey");
        }

        HashMap<String, String> userLoginInfo = sessionPrefs.getLoginValues();
        if (userLoginInfo != null) {
            employeeCode = userLoginInfo.get("employeeCode");
            employeePassword = userLoginInfo.get("employeePassword");
        }

        nameText = (DisabledTextView) rootView.findViewById(R.id.nametext);
        positionText = (DisabledTextView) rootView.findViewById(R.id.positiontext);
        idText = (CustomDisableTextViewBasic) rootView.findViewById(R.id.idtext);

        // Only the isPermission flag is read from these preferences, to gate the check-in
        // container further down.
        SharedPreferences mSharedPreferencesPrivacy = getActivity().getSharedPreferences("UserInfoPrefs", Context.MODE_PRIVATE);
        // A failure anywhere in the profile block is printed and leaves the rest of the header
        // unfilled. userLogin may then be null, which the check-in condition tests for.
        try {
            Logger.debug("info", AppUtils.getUserLogin(getActivity()).toString());
            userLogin = AppUtils.getUserLogin(getActivity());

            //-----------------show name according to the language---------
            if (LanguageManager.isEnglish()) {
                nameText.setText(userLogin.getEnglishName());
            } else nameText.setText(userLogin.getArabicName());

            positionText.setText(userLogin.getPosition());
            idText.setText("ID# " + userLogin.getID());
            // The font follows the context-based language check, which is separate from the
            // LanguageManager check that chooses which name to show.
            if (AppUtils.isEnglishLanguageWithContext(getActivity())) {
                Typeface myTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "Proxima Nova Bold.ttf");
                nameText.setTypeface(myTypeFace);
            } else {
                Typeface myTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "BahijBadiya-Bold.ttf");
                nameText.setTypeface(myTypeFace);
            }
            // ------- load the user image-----------------------------
            loadingImageView = (ImageView) rootView.findViewById(R.id.loadingImageView);
            userImageView = (ImageView) rootView.findViewById(R.id.userImage);
            HashMap<String, String> settings1 = sessionPrefs.getSettingsValues();
            // The picture path is decrypted and appended to the urlSettings base, which is read
            // from the settings again.
            String url = settings1.get("urlSettings") + TextCipher.decrypt(userLogin.getEmpPicture());
            // fit sizes the image to the ImageView and centerCrop fills it. Both placeholder and
            // error use the male drawable when sex is 1 and the other drawable otherwise.
            Picasso.get()
                    .load(url).fit().centerCrop()
                    .placeholder(userLogin.getSex() == 1 ? R.drawable.male : R.drawable.cardfe)
                    .error(userLogin.getSex() != 1 ? R.drawable.cardfe : R.drawable.male)
                    .into(userImageView, new ImageLoadCallback() {
                        @Override
                        public void onSuccess() {

                            // On success a transparent colour filter is applied; on error the view
                            // keeps the error drawable.
                            userImageView.setColorFilter(Color.TRANSPARENT);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

        addAttendanceIcon = (ImageView) rootView.findViewById(R.id.addAttendance);
        addMissingPunchIcon = (ImageView) rootView.findViewById(R.id.addVeldeNo);
        addTimeSheetIcon = (ImageView) rootView.findViewById(R.id.addTimeSheet);
        addPlannedVacationIcon = (ImageView) rootView.findViewById(R.id.addplannedVacation);

        // All four icons share this fragment's onClick, which dispatches on the view id.
        addAttendanceIcon.setOnClickListener(this);
        addMissingPunchIcon.setOnClickListener(this);
        addTimeSheetIcon.setOnClickListener(this);
        addPlannedVacationIcon.setOnClickListener(this);

        loadPunchesButton = (LinearLayout) rootView.findViewById(R.id.loadPunches);
        loadPunchesButton.setOnClickListener(this);

        loadTimeSheetButton = (LinearLayout) rootView.findViewById(R.id.loadTimeSheet);
        loadTimeSheetButton.setOnClickListener(this);

        checkInContainer = (LinearLayout) rootView.findViewById(R.id.ralsaVelConatiner);

        loadPlannedVacationButton = (LinearLayout) rootView.findViewById(R.id.loadPlannedVacation);
        loadPlannedVacationButton.setOnClickListener(this);

        loadRosterScheduleButton = (LinearLayout) rootView.findViewById(R.id.loadRosterSchedule);
        loadRosterScheduleButton.setOnClickListener(this);

        attendanceHistoryButton = (LinearLayout) rootView.findViewById(R.id.attendanceHistory);
        attendanceHistoryButton.setOnClickListener(this);
        
        missingPunchesLayout = (LinearLayout) rootView.findViewById(R.id.VeldeNoLayout);
        timeSheetLayout = (LinearLayout) rootView.findViewById(R.id.TimeSheetLayout);
        plannedVacationLayout = (LinearLayout) rootView.findViewById(R.id.PlannedVacationLayout);
        rosterScheduleLayout = (LinearLayout) rootView.findViewById(R.id.RosterScheduleLayout);
        attendanceHistoryLayout = (LinearLayout) rootView.findViewById(R.id.AttendanceHistoryLayout);

        // userLogin is checked before getIsAttendance because the profile block above may have
        // left it null.
        if (mSharedPreferencesPrivacy.getBoolean("isPermission", false) && userLogin != null && userLogin.getIsAttendance().equals("2")) {
            checkInContainer.setVisibility(View.VISIBLE);
        } else {
            checkInContainer.setVisibility(View.GONE);
        }

        // Hide sub-features that are disabled in the settings
        AppSettings missingPunchesSetting = SettingsStore.load(getActivity(), "1157");
        AppSettings timeSheetSetting = SettingsStore.load(getActivity(), "741");
        AppSettings plannedVacationSetting = SettingsStore.load(getActivity(), "501");
        AppSettings rosterScheduleSetting = SettingsStore.load(getActivity(), "1166");
        AppSettings attendanceHistorySetting = SettingsStore.load(getActivity(), "834");

        // Each row is only ever hidden here, never shown, so an enabled setting leaves the
        // layout's own visibility in place.
        if (!missingPunchesSetting.isEnabled()) {
            missingPunchesLayout.setVisibility(View.GONE);
        }
        if (!timeSheetSetting.isEnabled()) {
            timeSheetLayout.setVisibility(View.GONE);
        }
        if (!plannedVacationSetting.isEnabled()) {
            plannedVacationLayout.setVisibility(View.GONE);
        }
        if (!rosterScheduleSetting.isEnabled()) {
            rosterScheduleLayout.setVisibility(View.GONE);
        }
        if (!attendanceHistorySetting.isEnabled()) {
            attendanceHistoryLayout.setVisibility(View.GONE);
        }

        // onSetup comes from the base class and runs last, after every view is looked up and its
        // visibility set.
        onSetup();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Clears the shared static tag before the base class tears down.
        activeTag = "";
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Processes location permission result. If granted, navigates to
     * the attendance screen after a short delay.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // Only request code 1, the location request, is handled; other codes fall through.
        switch (requestCode) {
            case 1: {
                // A cancelled request, which gives an empty array, opens nothing. Otherwise the
                // grant state is checked, so the screen opens when either location permission is
                // now held.
                if (grantResults.length > 0) {

                    if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && androidx.core.content.ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    } else {
                        // Opens the check-in screen 500 ms later on a Handler of the current
                        // thread. The check inside returns early if the fragment is no longer
                        // attached by then.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (TimeManagementFragment.this.getActivity() == null) return;
                                ((BaseActivityHome) TimeManagementFragment.this.getActivity()).showReportFragment(0);
                            }
                        }, 500);
                    }

                }
            }
        }
    }

    /**
     * Clears the flag that blocks opening another popup.
     */
    public void resetPopupFlag() {
        popupShowing = false;
    }

}
