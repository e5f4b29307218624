/*
 * Builds the home screen: a grid of service tiles and an arc menu of shortcut buttons whose
 * contents depend on the logged-in user. onCreateView loads the user, chooses the arc buttons by
 * the user's sex and manager flag, clears the last-notification fields and fills the services list
 * through addService. addService skips duplicate ids and marks each tile active according to its
 * permission. onResume attaches a ServicesIconAdapter over that list to the grid and forwards tile
 * taps to the host activity, which must be a BaseActivityHome. The list is saved in the instance
 * state, and onViewCreated swaps it in for the freshly built list before onResume shows it.
 */
package app.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bvapp.arcmenulibrary.ArcMenu;
import com.bvapp.arcmenulibrary.widget.FloatingActionButton;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.ServicesIconsBean;
import com.fenrevan.android.mename.bean.UserLogin;
import com.fenrevan.android.mename.fcm.MyFirebaseMessagingService;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import java.util.ArrayList;

import app.adapter.ServicesIconAdapter;
import app.dictionary.LanguageManager;
import app.text.AppSettings;
import app.text.SettingsStore;
import app.util2.AppUtils;
import app.util2.Logger;

public class MainMenuFragment extends BaseListFragment {

    /**
     * Holds ServicesIconsBean tiles. It is created in onCreateView before any addService call,
     * because addService iterates it and would fail on null.
     */
    public ArrayList services;
    /**
     * Stays null if AppUtils.getUserLogin throws; each later use outside that try checks for null
     * first.
     */
    public UserLogin user = null;

    public ArcMenu arcMenu;


    /**
     * Adds at most one tile per id: a linear scan returns early when a tile with that icon id
     * already exists, so two calls with 3 leave one tile. Ids without a case add nothing. A tile
     * whose permission check fails is still added, only marked inactive.
     */
    public void addService(int serviceId) {

        for (int i = 0; i < services.size(); i++) {
            if (((ServicesIconsBean) services.get(i)).getIconId() == serviceId) {
                return;
            }
        }
        Logger.info("", "serviceId :::  " + serviceId);

        switch (serviceId) {

            // Each case sets the drawable, the active flag, the id and a title from
            // LanguageManager.translate, which takes a dictionary key and a fallback string.
            case 2:
                ServicesIconsBean myProfileService = new ServicesIconsBean();
                myProfileService.setIconDrawble(R.drawable.profile);
                if (AppUtils.isPermissionGranted(2, getActivity())) {
                    myProfileService.setActive(true);
                } else {
                    myProfileService.setActive(false);
                }
                myProfileService.setIconId(serviceId);
                myProfileService.setIconTitle(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_My_Profile), getResources().getString(R.string.my_profile)));
                services.add(myProfileService);
                break;

            case 3:
                ServicesIconsBean myRequestsService = new ServicesIconsBean();
                myRequestsService.setIconDrawble(R.drawable.myreq);
                if (AppUtils.isPermissionGranted(3, getActivity())) {
                    myRequestsService.setActive(true);
                } else {
                    myRequestsService.setActive(false);
                }
                myRequestsService.setIconId(serviceId);
                myRequestsService.setIconTitle(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_My_Requests), getResources().getString(R.string.my_request)));
                services.add(myRequestsService);
                break;

            case 4:
                ServicesIconsBean timeManagementService = new ServicesIconsBean();
                timeManagementService.setIconDrawble(R.drawable.timemanag);
                if (AppUtils.isPermissionGranted(4, getActivity())) {
                    timeManagementService.setActive(true);
                } else {
                    timeManagementService.setActive(false);
                }
                timeManagementService.setIconId(serviceId);
                timeManagementService.setIconTitle(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_Time_Management), getResources().getString(R.string.time_management)));
                services.add(timeManagementService);
                break;

            case 5:
                ServicesIconsBean myPerformanceService = new ServicesIconsBean();
                myPerformanceService.setIconDrawble(R.drawable.perform);
                if (AppUtils.isPermissionGranted(5, getActivity())) {
                    myPerformanceService.setActive(true);
                } else {
                    myPerformanceService.setActive(false);
                }
                myPerformanceService.setIconId(serviceId);
                myPerformanceService.setIconTitle(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_My_Performance), getResources().getString(R.string.my_performance)));
                services.add(myPerformanceService);
                break;

            case 6:
                ServicesIconsBean transactionsService = new ServicesIconsBean();
                transactionsService.setIconDrawble(R.drawable.trans);
                if (AppUtils.isPermissionGranted(6, getActivity())) {
                    transactionsService.setActive(true);
                } else {
                    transactionsService.setActive(false);
                }
                transactionsService.setIconId(serviceId);
                transactionsService.setIconTitle(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_Transactions), getResources().getString(R.string.transactions)));
                services.add(transactionsService);
                break;

            case 7:
                ServicesIconsBean finSheetService = new ServicesIconsBean();
                finSheetService.setIconDrawble(R.drawable.finshet);
                if (AppUtils.isPermissionGranted(7, getActivity())) {
                    finSheetService.setActive(true);
                } else {
                    finSheetService.setActive(false);
                }
                finSheetService.setIconId(serviceId);
                finSheetService.setIconTitle(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_FinSheet), getResources().getString(R.string.financial_sheets)));
                services.add(finSheetService);
                break;

            case 8:
                ServicesIconsBean qrService = new ServicesIconsBean();
                qrService.setIconDrawble(R.drawable.qr_code);
                // The QR tile is active only when permission 8 is granted and the user's QR
                // template flag is exactly "1". A null user leaves the tile inactive.
                if (AppUtils.isPermissionGranted(8, getActivity()) && user != null && user.getHasQRTemplate().equals("1")) {
                    qrService.setActive(true);
                } else {
                    qrService.setActive(false);
                }
                qrService.setIconId(serviceId);
                qrService.setIconTitle(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_qr_code), getResources().getString(R.string.qr_code)));
                services.add(qrService);
                break;


            // Unlike the other tiles, this title is the plain resource string, not passed through
            // LanguageManager.
            case 23:
                ServicesIconsBean checkInService = new ServicesIconsBean();
                checkInService.setIconDrawble(R.drawable.attendance);
                if (AppUtils.isPermissionGranted(23, getActivity())) {
                    checkInService.setActive(true);
                } else {
                    checkInService.setActive(false);

                }
                checkInService.setIconId(serviceId);
                checkInService.setIconTitle(getResources().getString(R.string.settingsTitle_time_attendance));
                services.add(checkInService);
                break;

        }

    }


    /**
     * Creates one button per entry in imageIds and reads buttonTexts at the same index, so
     * buttonTexts must be at least as long; any extra texts are ignored. Buttons go into the
     * arcMenu field, which must be assigned before this call.
     */
    public final void addMenuButtons(ArcMenu menu, String[] buttonTexts, int[] imageIds) {
        for (int i = 0; i < imageIds.length; i++) {
            // Copied to a final local so each click listener keeps its own iteration's index.
            final int index = i;

            FloatingActionButton fab = new FloatingActionButton(getActivity());
            fab.setShadow(false);
            fab.setIconSize((int) getResources().getDimension(R.dimen.menu_child_image_size));
            fab.setIcon(imageIds[index]);
            fab.setBackgroundColor(Color.parseColor("#ff888888"));

            fab.setSize((int) getResources().getDimension(R.dimen.menu_child_size));
            // All buttons share one size, so this call leaves the same child size whatever the
            // number of buttons.
            arcMenu.setChildSize(fab.getIntrinsicHeight());

            arcMenu.addItem(fab, buttonTexts[index], new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    arcMenu.setIcon(R.drawable.add_bottom_menu);
                    // Index 0 calls showPopCard(1), while indexes 1 and 2 call
                    // showServicesFragment with 1 and 0, so a button's position in imageIds
                    // decides its action.
                    switch (index) {
                        case 0:
                            ((BaseActivityHome) getActivity()).showPopCard(1);
                            break;

                        case 1:
                            ((BaseActivityHome) getActivity()).showServicesFragment(1);
                            break;

                        case 2:
                            ((BaseActivityHome) getActivity()).showServicesFragment(0);
                            break;
                    }
                }
            });
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_main_layout, container, false);


        // Defaults to 0, so a failed user read is treated as a non-manager.
        int isManager = 0;
        try {
            user = AppUtils.getUserLogin(getActivity());
            Logger.debug("info", user.toString());
            isManager = user.getISManager();
        } catch (Exception ex) {


        }

        int[] imageIds;
        String[] buttonTexts;

        // Sex 0 picks the img1menue drawable for the first button; any other value, or a null
        // user, picks the _male one. Both branches use the same three texts.
        if (user != null && user.getSex() == 0) {
            imageIds = new int[]{R.drawable.img1menue, R.drawable.img3menue, R.drawable.img2bttmenue};
            buttonTexts = new String[]{"My Card", "My Services", "Team"};
        } else {
            imageIds = new int[]{R.drawable.img1menue_male, R.drawable.img3menue, R.drawable.img2bttmenue};
            buttonTexts = new String[]{"My Card", "My Services", "Team"};
        }


        // Non-managers get only two images. Because addMenuButtons loops over imageIds, the third
        // text "Team" then gets no button: isManager 1 gives three buttons, isManager 0 gives two.
        if (isManager == 0) {

            if (user != null && user.getSex() == 0) {
                imageIds = new int[]{R.drawable.img1menue, R.drawable.img3menue};
                buttonTexts = new String[]{"My Card", "My Services", "Team"};
            } else {
                imageIds = new int[]{R.drawable.img1menue_male, R.drawable.img3menue};
                buttonTexts = new String[]{"My Card", "My Services", "Team"};
            }


        }

        arcMenu = (ArcMenu) rootView.findViewById(R.id.arcMenu);
        arcMenu.setToolTipTextSize(14);


        // Tablets get a larger minimum arc radius, 160 instead of 80.
        if (getResources().getBoolean(R.bool.isTablet)) {
            arcMenu.setMinRadius(160);
        } else {
            arcMenu.setMinRadius(80);
        }

        arcMenu.setArc(210, 330);
        arcMenu.setToolTipSide(3843);
        arcMenu.setToolTipTextColor(Color.WHITE);

        arcMenu.setToolTipBackColor(Color.parseColor("#88000000"));
        arcMenu.setToolTipCorner(2);
        arcMenu.setToolTipPadding(8);
        arcMenu.setColorNormal(Color.parseColor("#BBC3CA"));
        arcMenu.showTooltip(false);
        arcMenu.setDuration(600);
        arcMenu.setIcon(R.drawable.add_bottom_menu);
        int size = (int) getResources().getDimension(R.dimen.menu_child_image_size);
        arcMenu.getFabMenu().setIconSize(size);
        addMenuButtons(arcMenu, buttonTexts, imageIds);


        // Swaps the main icon between the add and minus drawables depending on arcMenu.isOpen().
        arcMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (arcMenu.isOpen()) {
                    arcMenu.setIcon(R.drawable.add_bottom_menu);
                } else {
                    arcMenu.setIcon(R.drawable.minus_menu);
                }
            }
        });

        // Clears the static last-fragment and last-message fields in MyFirebaseMessagingService
        // each time this view is built.
        MyFirebaseMessagingService.lastFragment = "";
        MyFirebaseMessagingService.lastMessage = "";

        // A fresh list is built on every onCreateView and filled before onSetup; onViewCreated may
        // then replace it with the saved one.
        services = new ArrayList();

        // Service 5 is added only when the user's HR modules flag is exactly "1". With the flag
        // the grid gets seven tiles (2 to 8); without it, or with a null user, it gets six, in the
        // same order minus 5.
        if (user != null && user.getHR_Modules_Active_Flag().equals("1")) {
            addService(2);
            addService(3);
            addService(4);
            addService(5);
            addService(6);
            addService(7);
            addService(8);
        } else {
            addService(2);
            addService(3);
            addService(4);
            addService(6);
            addService(7);
            addService(8);
        }
        onSetup();
        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();
        // A new adapter is set on every resume over whatever list services holds now, possibly the
        // one restored in onViewCreated.
        GridView grid = (GridView) rootView.findViewById(R.id.menu);
        grid.setAdapter(new ServicesIconAdapter(getActivity(), services));
        // Taps pass the tapped view's id, not the grid position, to the host's showMenuFragment; a
        // host that isn't a BaseActivityHome makes the cast throw.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                ((BaseActivityHome) getActivity()).showMenuFragment(v.getId());

                // These loads run on every tap after the host call; each reads one stored settings
                // entry by its key.
                AppSettings ZSCEMP_ATTND_ST = SettingsStore.load(getActivity(), "503");
                AppSettings SCEAC_ATTENDANCE_STATISTICS = SettingsStore.load(getActivity(), "502");
                AppSettings SCMSEO_ES_ORDER = SettingsStore.load(getActivity(), "711");
                AppSettings ZSCLVR_MYSCORE = SettingsStore.load(getActivity(), "857");
                AppSettings ZSCMAC_BATTERY = SettingsStore.load(getActivity(), "1092");
                AppSettings ZSCMAC_TRACKINGPLAN = SettingsStore.load(getActivity(), "505");
                AppSettings ZSCMAC_MANUALTRACKING = SettingsStore.load(getActivity(), "514");


                AppSettings SCTAA_BALANCE = SettingsStore.load(getActivity(), "781");


                if (SCTAA_BALANCE.isEnabled() || ZSCMAC_MANUALTRACKING.isEnabled() || ZSCEMP_ATTND_ST.isEnabled() || ZSCMAC_TRACKINGPLAN.isEnabled() || SCMSEO_ES_ORDER.isEnabled() || SCEAC_ATTENDANCE_STATISTICS.isEnabled() || ZSCLVR_MYSCORE.isEnabled() || ZSCMAC_BATTERY.isEnabled()) {

                }

            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The whole tile list, active flags included, is stored; writing it needs the
        // ServicesIconsBean entries to be serializable as well as the ArrayList.
        bundle.putSerializable("mainServicesArrayList", services);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs after onCreateView, so a non-empty saved bundle replaces the list
        // built there. Restored tiles keep the active flags they had when saved rather than
        // rechecking permissions.
        if (savedInstanceState != null && savedInstanceState.size() > 0) {
            services = (ArrayList) savedInstanceState.get("mainServicesArrayList");
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }
}
