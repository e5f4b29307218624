/*
 * Menu of three HR transaction actions for one employee, each opening a profile fragment through
 * BaseActivityHome with index 1, 2 or 3 and the employee ID from the arguments. Each action's main
 * container is shown only when its PermissionAdmin flag equals 1, and settings 1135 and 1136 can
 * then hide containers further. A null PermissionAdmin leaves the layout's default visibility. The
 * employee ID is saved and restored across recreation.
 */
package app.hrtransaction;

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
import app.text.AppSettings;
import app.text.SettingsStore;
import app.util2.AppUtils;

@SuppressWarnings("ALL")
public class TransactionMenuFragment extends BaseListFragment implements View.OnClickListener,View.OnTouchListener {

	/**
	 * Outer rows whose visibility is toggled; the clicks are bound to inner views with different
	 * ids.
	 */
	public LinearLayout changeLocationContainer;

	public LinearLayout changeProjectContainer;

	public LinearLayout changeManagerContainer;


	public String employeeId = "";

	public TransactionMenuFragment() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			employeeId = savedInstanceState.getString("EmployeeID");
		}
	}

	@Override
	public void onClick(View v) {
		// Maps each row to a profile fragment index: changeLocation to 1, changeProject to 2 and
		// mineRen to 3; any other id does nothing.
		switch (v.getId()) {
			case R.id.changeLocation:
				((BaseActivityHome)getActivity()).showProfileFragment(1, employeeId);
				break;

			case R.id.changeProject:
				((BaseActivityHome)getActivity()).showProfileFragment(2, employeeId);
				break;

			case R.id.mineRen:
				((BaseActivityHome)getActivity()).showProfileFragment(3, employeeId);
				break;


			default:
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(
				R.layout.activity_transaction_menu, container, false);


		LinearLayout changeLocation = (LinearLayout) rootView
				.findViewById(R.id.changeLocation);

		LinearLayout changeProject = (LinearLayout) rootView
				.findViewById(R.id.changeProject);

		LinearLayout changeManager = (LinearLayout) rootView
				.findViewById(R.id.mineRen);


		changeLocation.setOnClickListener(this);
		changeProject.setOnClickListener(this);
		changeManager.setOnClickListener(this);
		// The arguments must be non-null and carry EmployeeID; onActivityCreated can later
		// overwrite the value from saved state.
		employeeId = this.getArguments().getString("EmployeeID");

		changeLocationContainer = (LinearLayout) rootView
				.findViewById(R.id.changeLocationMainContainer);

		changeManagerContainer = (LinearLayout) rootView
				.findViewById(R.id.changeDirectMnagerMainContainer);

		changeProjectContainer = (LinearLayout) rootView
				.findViewById(R.id.changeProjectMainContainer);


		PermissionAdmin admin = AppUtils.getPermissionAdmin(getActivity());
		if (admin != null) {
			if (admin.getEntry().getChangeLocation() == 1)
				changeLocationContainer.setVisibility(View.VISIBLE);
			else
				changeLocationContainer.setVisibility(View.GONE);


			if (admin.getEntry().getMineRen() == 1)
				changeManagerContainer.setVisibility(View.VISIBLE);
			else
				changeManagerContainer.setVisibility(View.GONE);


			if (admin.getEntry().getChangeProject() == 1)
				changeProjectContainer.setVisibility(View.VISIBLE);
			else
				changeProjectContainer.setVisibility(View.GONE);


		}
		// The settings checks run after the permission flags, so they can only hide rows: with
		// 1135 off, both the manager and location rows are hidden, and with 1136 off, the project
		// row is hidden.
		AppSettings changeManagerSettings = SettingsStore.load((getActivity()), "1135");
		AppSettings changeProjectSettings = SettingsStore.load((getActivity()), "1136");

		if(!changeManagerSettings.isEnabled()){
			changeManagerContainer.setVisibility(View.GONE);
			changeLocationContainer.setVisibility(View.GONE);
		}

		if(!changeProjectSettings.isEnabled()){
			changeProjectContainer.setVisibility(View.GONE);
		}

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("EmployeeID", employeeId);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
			// Stops the parent from intercepting touches on the view; returning false lets normal
			// handling continue.
			v.getParent().requestDisallowInterceptTouchEvent(true);
		return false;
	}
}
