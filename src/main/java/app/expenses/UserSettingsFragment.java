/*
 * Reads connection and login values from LocalStore into fields and into a UserData object once
 * the activity has been created. A helper reports whether every permission in a list is granted.
 * Another sizes a ListView from the height of its first row. Fields and UserData stay unset for
 * any map that LocalStore does not return.
 */
package app.expenses;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.util2.LocalStore;
import app.util2.Logger;

import com.fenrevan.android.mename.bean.UserData;

import androidx.core.content.ContextCompat;

import java.util.HashMap;

public class UserSettingsFragment extends Fragment implements java.io.Serializable {

    public String companyCode,urlSettings,branchCode,sharedKey,employeeCode,employeePassword;
    public UserData userData;
    public LocalStore preferenceStore;

    /**
     * Read-media permissions for images and video, in the form checkPermissions accepts.
     */
    public static String[] mediaPermissions = {  "android.permission.READ_MEDIA_IMAGES",      "android.permission.READ_MEDIA_VIDEO"};

    /**
     * The height is the natural height of row 0 times the item count for one to four items, and
     * five rows otherwise. For example, three 48-pixel rows give 144 pixels, while nine rows still
     * give 240.
     */
    public static void fitListViewHeight(BaseAdapter adapter,
                                         ListView listView) {

        int count = adapter.getCount();

        int cellHeight = 0;
        View pop = adapter.getView(0, null, listView);
        pop.measure(0, 0);
        cellHeight = pop.getMeasuredHeight();

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (count == 1 || count == 2 || count == 3 || count == 4) {
            params.height = count * cellHeight;
        } else {
            params.height = cellHeight * 5;
        }
        listView.setLayoutParams(params);
    }
    /**
     * Returns true only if every listed permission is granted, and stops at the first one that is
     * missing. A null array gives false, while an empty array gives true.
     */
    public boolean checkPermissions(String[] permissions) {

        if (permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(getActivity(), permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    Logger.info("PERMISSIONS", "Permission is not granted: " + permission);
                    return false;
                }
                Logger.info("PERMISSIONS", "Permission already granted: " + permission);
            }
            return true;
        }
        return false;
    }

    /**
     * Makes the view's background transparent, then copies the settings and login values both into
     * fields and into a new UserData object.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        getView().setBackgroundColor(Color.TRANSPARENT);
        userData = new UserData();
        preferenceStore = new LocalStore(getActivity());
        HashMap<String, String> preferenceMap = preferenceStore.getSettingsValues();
        if (preferenceMap != null) {
            companyCode = preferenceMap.get("companyCode");
            branchCode = preferenceMap.get("branchCode");
            urlSettings = preferenceMap.get("urlSettings");
            sharedKey = preferenceMap.get("sharedKey");
            userData.setUrl(urlSettings);
            userData.setBranchCode(branchCode);
            userData.setCompanyCode(companyCode);
            userData.setSharedKey(sharedKey);
        }

        HashMap<String, String> loginPreferenceMap = preferenceStore.getLoginValues();
        if (loginPreferenceMap != null) {
            employeeCode = loginPreferenceMap.get("employeeCode");
            employeePassword = loginPreferenceMap.get("employeePassword");
            userData.setEmployeeCode(employeeCode);
            userData.setPassword(employeePassword);

        }

    }
}
