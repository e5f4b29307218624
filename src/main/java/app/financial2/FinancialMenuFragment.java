/*
 * Shows a menu of overtime, vacation and leave entries for one employee and opens a profile screen
 * for the entry that is tapped. onCreateView inflates the layout, wires the three rows to onClick,
 * shows or hides each section by the stored admin permission flags, and reads the employee id from
 * the fragment arguments. onSaveInstanceState and onActivityCreated carry that id across
 * recreation, and onClick hands it to the host activity with a numeric selector.
 */
package app.financial2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.PermissionAdmin;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import app.base.BaseListFragment;
import app.util2.AppUtils;

public class FinancialMenuFragment extends BaseListFragment implements View.OnClickListener,
        View.OnTouchListener {

    /**
     * These are the outer sections whose visibility follows the permission flags; the tappable
     * rows inside them are separate views looked up above.
     */
    private LinearLayout overtimeContainer, vacationContainer, leaveContainer;
    private String employeeId = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.activity_financial_menu, container, false);

        LinearLayout overtimeTypeLinearLayout = (LinearLayout) rootView.findViewById(R.id.overtimeTypeLinearLayout);
        LinearLayout vacationTypeLinearLayout = (LinearLayout) rootView.findViewById(R.id.vacationTypeLinearLayout);
        LinearLayout leaveTypeLinearLayout = (LinearLayout) rootView.findViewById(R.id.leaveTypeLinearLayout);

        overtimeTypeLinearLayout.setOnClickListener(this);
        vacationTypeLinearLayout.setOnClickListener(this);
        leaveTypeLinearLayout.setOnClickListener(this);


        overtimeContainer = (LinearLayout) rootView.findViewById(R.id.overtimeMainContainer);
        vacationContainer = (LinearLayout) rootView.findViewById(R.id.vacationMainContainer);
        leaveContainer = (LinearLayout) rootView.findViewById(R.id.leaveMainContainer);

        PermissionAdmin permissionAdmin = AppUtils.getPermissionAdmin(getActivity());

        // With no stored PermissionAdmin, all three sections keep the visibility set in the
        // layout. Otherwise a flag equal to exactly 1 shows its section, and any other value hides
        // it.
        if (permissionAdmin != null) {
            if (permissionAdmin.getEntry().getLeave() == 1) {
                //do nothing
            }

            if (permissionAdmin.getEntry().getOverTime() == 1) {
                overtimeContainer.setVisibility(View.VISIBLE);
            } else {
                overtimeContainer.setVisibility(View.GONE);
            }


            if (permissionAdmin.getEntry().getVacation() == 1) {
                vacationContainer.setVisibility(View.VISIBLE);
            } else {
                vacationContainer.setVisibility(View.GONE);
            }

            if (permissionAdmin.getEntry().getLeave() == 1) {
                leaveContainer.setVisibility(View.VISIBLE);
            } else {
                leaveContainer.setVisibility(View.GONE);
            }

        }

        // The fragment must be created with an arguments bundle, or this call throws; a bundle
        // without the key leaves employeeId null.
        employeeId = this.getArguments().getString("EmployeeID");

        return rootView;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("EmployeeID", employeeId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so on recreation the saved id replaces the
        // value just read from the arguments.
        if (savedInstanceState != null) {
            employeeId = savedInstanceState.getString("EmployeeID");
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Disallow the touch request for parent scroll on touch of child view
        v.getParent().requestDisallowInterceptTouchEvent(true);
        // Returning false only blocks parent interception and still lets the touched view handle
        // the event itself.
        return false;
    }

    @Override
    public void onClick(View v) {

        // Each row maps to a fixed selector for showProfileFragment (overtime 5, vacation 6, leave
        // 7), always with the current employeeId. The host activity must be a BaseActivityHome, or
        // the cast throws ClassCastException.
        switch (v.getId()) {

            case R.id.overtimeTypeLinearLayout:
                ((BaseActivityHome) getActivity()).showProfileFragment(5, employeeId);
                break;

            case R.id.vacationTypeLinearLayout:
                ((BaseActivityHome) getActivity()).showProfileFragment(6, employeeId);
                break;

            case R.id.leaveTypeLinearLayout:
                ((BaseActivityHome) getActivity()).showProfileFragment(7, employeeId);
                break;

        }
    }
}
