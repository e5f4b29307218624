/*
 * Builds the home menu screen: a floating arc menu of shortcuts and a grid of service tiles, both
 * routing taps to the hosting BaseActivityHome. onCreateView reads the logged-in user to pick
 * arc-menu icons by sex and manager flag. It then fills the services list through addService,
 * which skips duplicates and asks isServiceActive whether each tile should be enabled, based on
 * stored settings and SharedPreferences. The list is saved to the instance state bundle; after
 * recreation, onViewStateRestored swaps it in before onResume binds a fresh adapter to the grid.
 */
package app.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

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

import org.json.JSONException;
import org.json.JSONObject;

public class MainMenuFragment2 extends BaseListFragment {
    /**
     * Raw list of ServicesIconsBean tiles in display order; it is built in onCreateView, possibly
     * replaced from saved state, and read by onResume to build the grid adapter.
     */
    public ArrayList services;
    public ArcMenu arcMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(
                R.layout.fragment_main_layout, container,
                false);
        Logger.debug("info", AppUtils.getUserLogin(getActivity()).toString());

        UserLogin userLogin = null;
        int isManager = 0;
        // If reading the login fails, isManager stays 0, so the reduced two-shortcut arc menu is
        // used; userLogin stays null only when getUserLogin itself throws.
        try {
            userLogin = AppUtils.getUserLogin(getActivity());
            isManager = userLogin.getISManager();
            userLogin.getLite();
        } catch (Exception ex) {
        }
        int[] arr_altimg = {R.drawable.img1menue, R.drawable.img3menue, R.drawable.img2bttmenue};
        String[] arr_lbl = {"My Card", "My Services", "Team"};
        // Sex 0 keeps the default first icon; any other value, or no login, switches to the male
        // variant.
        if (userLogin == null || userLogin.getSex() != 0) {
            //male
            arr_altimg = new int[]{R.drawable.img1menue_male, R.drawable.img3menue, R.drawable.img2bttmenue};
        }

        // Non-managers get only two icons, and addMenuItems loops over the icon array, so only the
        // first two labels, My Card and My Services, appear.
        if (isManager == 0) {
            arr_altimg = new int[]{R.drawable.img1menue, R.drawable.img3menue};
            arr_lbl = new String[]{"My Card", "My Services", "Team"};
            if (userLogin == null || userLogin.getSex() != 0) {//1 Male
                arr_altimg = new int[]{R.drawable.img1menue_male, R.drawable.img3menue};
            }
        }

        arcMenu = rootView.findViewById(R.id.arcMenu);
        arcMenu.setToolTipTextSize(14);
        // The minimum arc radius is doubled on tablets, judged by the isTablet boolean resource.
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
        arcMenu.getFabMenu().setIconSize((int) getResources().getDimension(R.dimen.menu_child_image_size));


        addMenuItems(arcMenu, arr_lbl, arr_altimg);
        // Swaps the main button icon between the add and minus drawables according to isOpen at
        // the moment of the click. Each child's click handler in addMenuItems also resets it to
        // the add drawable.
        arcMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (arcMenu.isOpen()) {
                    arcMenu.setIcon(R.drawable.add_bottom_menu);
                } else {
                    arcMenu.setIcon(R.drawable.minus_menu);
                }
            }
        });

        // Clears the static lastFragment and lastMessage fields of MyFirebaseMessagingService
        // whenever this view is created.
        MyFirebaseMessagingService.lastFragment = "";
        MyFirebaseMessagingService.lastMessage = "";

        services = new ArrayList();
        // The HR modules flag decides the tile set and its order, since addService appends. A
        // value of "1" adds tiles 9 to 14 in that order; any other value adds only 9, 11, 14 and
        // 12, in that order.
        if (userLogin.getHR_Modules_Active_Flag().equals("1")) {
            addService(9);
            addService(10);
            addService(11);
            addService(12);
            addService(13);
            addService(14);
        } else {
            addService(9);
            addService(11);
            addService(14);
            addService(12);
        }


        // Runs the subclass hook only after services is filled, so an override can use the list.
        onSetup();
        return rootView;

    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter is recreated on every resume from the current services list, which may be
        // the one restored in onViewStateRestored; the active flags inside the tiles are not
        // recomputed here.
        GridView gridView = (GridView) rootView.findViewById(R.id.menu);
        ServicesIconAdapter adapter = new ServicesIconAdapter(getActivity(), services);
        gridView.setAdapter(adapter);
        // Set up the listener for the grid items.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // The tile id is read from the clicked view's id and compared with 14, the id
                // addService uses for announcements. A missing flag defaults to true and lets the
                // tap through to the activity.
                if (view.getId() == 14) {
                    // Announcements are blocked while the permission flag is off
                    SharedPreferences p = getActivity().getSharedPreferences("UserInfoPrefs", Context.MODE_PRIVATE);
                    if (!p.getBoolean("isPermissionAnnouncement", true)) {
                        Toast.makeText(getActivity(), R.string.NotActiveService, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // The cast fails unless the host activity is a BaseActivityHome, which then opens
                // the fragment matching the tile id.
                BaseActivityHome ctx = (BaseActivityHome) getActivity();
                ctx.showMenuFragment(view.getId());

            }
        });
    }

    /**
     * Appends one tile for ids 9 to 14 and nothing for other ids. A linear scan of existing tiles
     * makes a repeated call with the same id a no-op, so a tile's position is fixed by its first
     * call.
     */
    public void addService(int serviceId) {

        for (int i = 0; i < services.size(); i++) {

            ServicesIconsBean isb = (ServicesIconsBean) services.get(i);
            if (isb.getIconId() == serviceId) {
                return;
            }
        }

        SharedPreferences p = getActivity().getSharedPreferences("UserInfoPrefs", Context.MODE_PRIVATE);
        AppUtils.getUserLogin(getActivity());
        Logger.info("", "serviceId :::  " + serviceId);
        switch (serviceId) {

            case 9: {
                ServicesIconsBean serviceIcon = new ServicesIconsBean();
                serviceIcon.setIconDrawble(R.drawable.myteam);
                serviceIcon.setIconId(serviceId);
                serviceIcon.setIconTitle(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_my_team), getResources().getString(R.string.my_team)));
                services.add(serviceIcon);
                break;
            }

            case 10: {
                ServicesIconsBean serviceIcon = new ServicesIconsBean();
                serviceIcon.setIconDrawble(R.drawable.teamperf);
                // Team performance needs both the HRAuthority flag, which is false when missing,
                // and isServiceActive(10); if either is false the tile stays inactive.
                boolean isHRAuthority = p.getBoolean("HRAuthority", false);

                if (!isHRAuthority) {
                    serviceIcon.setActive(false);
                } else {
                    if (isServiceActive(serviceId))
                        serviceIcon.setActive(true);
                    else
                        serviceIcon.setActive(false);
                }
                serviceIcon.setIconId(serviceId);
                serviceIcon.setIconTitle(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_Team_Performance), getResources().getString(R.string.team_performance)));
                services.add(serviceIcon);
                break;
            }

            case 11: {
                ServicesIconsBean serviceIcon = new ServicesIconsBean();
                serviceIcon.setIconDrawble(R.drawable.timemanger);
                if (isServiceActive(serviceId))
                    serviceIcon.setActive(true);
                else
                    serviceIcon.setActive(false);
                serviceIcon.setIconId(serviceId);
                serviceIcon.setIconTitle(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_Time_Management), getResources().getString(R.string.time_management)));
                services.add(serviceIcon);
                break;
            }


            case 12: {
                ServicesIconsBean serviceIcon = new ServicesIconsBean();
                serviceIcon.setIconDrawble(R.drawable.temreport);

                if (isServiceActive(serviceId))
                    serviceIcon.setActive(true);
                else
                    serviceIcon.setActive(false);
                serviceIcon.setIconId(serviceId);
                serviceIcon.setIconTitle(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_Team_Reports), getResources().getString(R.string.team_reports)));
                services.add(serviceIcon);
                break;
            }

            case 13: {
                ServicesIconsBean serviceIcon = new ServicesIconsBean();
                serviceIcon.setIconDrawble(R.drawable.teamselect);
                if (isServiceActive(serviceId))
                    serviceIcon.setActive(true);
                else
                    serviceIcon.setActive(false);
                serviceIcon.setIconId(serviceId);
                serviceIcon.setIconTitle(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_team_selection), getResources().getString(R.string.team_selection)));
                services.add(serviceIcon);
                break;
            }
            case 14: {
                ServicesIconsBean serviceIcon = new ServicesIconsBean();
                serviceIcon.setIconDrawble(R.drawable.announce);

                // Announcements stay inactive while the permission flag is off
                boolean isPermissionAnnouncement = p.getBoolean("isPermissionAnnouncement", true);
                // The flag defaults to true, so announcements are inactive only when it was stored
                // as false or when isServiceActive(14) returns false.
                if (!isPermissionAnnouncement) {
                    serviceIcon.setActive(false);
                } else {
                    if (isServiceActive(serviceId))
                        serviceIcon.setActive(true);
                    else
                        serviceIcon.setActive(false);
                }
                serviceIcon.setIconId(serviceId);
                serviceIcon.setIconTitle(LanguageManager.getInstance().translate(getResources().getString(R.string.dic_Announcement), getResources().getString(R.string.Announcements)));
                services.add(serviceIcon);
                break;
            }
        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the list under mainServicesArrayList; writing the bundle needs each element to be
        // Serializable.
        savedInstanceState.putSerializable("mainServicesArrayList", services);

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Any non-empty restored bundle replaces the services list built in onCreateView. This
        // callback runs after onCreateView and before onResume, so the grid shows the restored
        // tiles.
        if (savedInstanceState != null && savedInstanceState.size() > 0) {
            services = (ArrayList) savedInstanceState.get("mainServicesArrayList");

        }

    }


    /**
     * Crear los btn del menu, agregar onclick listener
     */
    public final void addMenuItems(ArcMenu menu, String[] labels, int[] iconId) {

        // Adds one child button per icon, so labels must have at least iconId.length entries.
        // index is copied into a final local so each click handler keeps its own position: 0 opens
        // the pop card with argument 1, 1 opens services with argument 1, and 2 opens services
        // with argument 0.
        int size = iconId.length;
        for (int i = 0; i < size; i++) {
            final int index = i;
            FloatingActionButton fab = new FloatingActionButton(getActivity());
            fab.setShadow(false);

            int menu_child_image_size = (int) getResources().getDimension(R.dimen.menu_child_image_size);
            int menu_child_size = (int) getResources().getDimension(R.dimen.menu_child_size);

            fab.setIconSize(menu_child_image_size);
            fab.setIcon(iconId[i]);

            fab.setBackgroundColor(Color.parseColor("#ff888888"));
            fab.setSize(menu_child_size);
            // Set on every pass, so the menu ends up with the last button's intrinsic height as
            // its child size.
            menu.setChildSize(fab.getIntrinsicHeight());
            menu.addItem(fab, labels[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    arcMenu.setIcon(R.drawable.add_bottom_menu);
                    switch (index) {
                        case 0:
                            BaseActivityHome ctx = (BaseActivityHome) getActivity();
                            ctx.showPopCard(1);
                            break;
                        case 2:
                            ctx = (BaseActivityHome) getActivity();
                            ctx.showServicesFragment(0);
                            break;
                        case 1:
                            ctx = (BaseActivityHome) getActivity();
                            ctx.showServicesFragment(1);
                            break;
                    }
                }
            });


        }

    }

    /**
     * Defaults to true, so ids without a case, such as 9, are always reported active. Tiles 10, 13
     * and 14 each follow a single setting loaded from SettingsStore under keys "584", "537" and
     * "540". Tile 11 is active if any of its four settings is enabled and inactive only when all
     * four are off.
     */
    public Boolean isServiceActive(int serviceId) {
        Boolean isActive = true;
        SharedPreferences p = null;
        switch (serviceId) {
            case 10: {
                AppSettings appSetting_584 = SettingsStore.load(getActivity(), "584");
                if (!appSetting_584.isEnabled())
                    isActive = false;
                break;
            }
            case 11: {
                AppSettings appSetting_744 = SettingsStore.load(getActivity(), "744");
                AppSettings appSetting_745 = SettingsStore.load(getActivity(), "745");
                AppSettings appSetting_835 = SettingsStore.load(getActivity(), "835");
                AppSettings appSetting_926 = SettingsStore.load(getActivity(), "926");
                if (!(appSetting_744.isEnabled()) && !(appSetting_745.isEnabled()) && !(appSetting_835.isEnabled()) && !(appSetting_926.isEnabled()))
                    isActive = false;
                break;
            }

            case 12: {
                p = getActivity().getSharedPreferences("UserInfoPrefs", Context.MODE_PRIVATE);

                //"EvaluationResults":"1","CarrerPath":"0","CostTraining":"0","CostTrips":"0","WeeklyView":"0"
                String ReportsPermission = p.getString("ReportsPermission", "");
                String EvaluationResults = "1", CarrerPath = "1", CostTraining = "1", CostTrips = "1", WeeklyView = "1";
                try {
                    // An empty or missing ReportsPermission string leaves the tile active. The
                    // tile turns inactive only when all five report flags are "0"; for example,
                    // EvaluationResults at "1" with the other four at "0" keeps it active.
                    if (ReportsPermission != null && ReportsPermission.length() > 0) {
                        JSONObject obj = new JSONObject(ReportsPermission);
                        EvaluationResults = obj.getString("EvaluationResults");
                        CarrerPath = obj.getString("CarrerPath");
                        CostTraining = obj.getString("CostTraining");
                        CostTrips = obj.getString("CostTrips");
                        WeeklyView = obj.getString("WeeklyView");
                        if (EvaluationResults.equals("0") && CarrerPath.equals("0") && CostTraining.equals("0") && CostTrips.equals("0") && WeeklyView.equals("0")) {
                            isActive = false;
                        }
                    }

                } catch (JSONException e) {
                    // Malformed JSON or a missing key throws JSONException, which is printed and
                    // leaves isActive true.
                    e.printStackTrace();
                }
                break;
            }

            case 13: {
                AppSettings appSetting_537 = SettingsStore.load(getActivity(), "537");
                if (!appSetting_537.isEnabled())
                    isActive = false;
                break;
            }

            case 14: {
                AppSettings appSetting_537 = SettingsStore.load(getActivity(), "540");
                if (!appSetting_537.isEnabled())
                    isActive = false;
                break;
            }

        }

        return isActive;
    }
}
