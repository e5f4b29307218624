/*
 * Menu with two tappable rows that ask the host BaseActivityHome to show either the
 * new-announcement screen or the history screen. onClick routes by view id, passing 1 for new and
 * 0 for history. employeeId is carried across recreation through saved state.
 */
package announcement;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import app.base.BaseListFragment;

public class AnnouncementMenuFragment extends BaseListFragment implements View.OnClickListener, View.OnTouchListener {
    public LinearLayout newAnnouncementContainer, historyContainer;
    /**
     * Starts empty; restored in onActivityCreated from "EmployeeID" and written back in
     * onSaveInstanceState.
     */
    public String employeeId="";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = (ViewGroup)inflater.inflate(R.layout.announcement_menu,
        container, false);
        LinearLayout newAnnouncement = (LinearLayout) rootView.findViewById(R.id.new_announcement);
        LinearLayout announcementHistory = (LinearLayout) rootView.findViewById(R.id.announcementHistory);
        announcementHistory.setOnClickListener(this);
        newAnnouncement.setOnClickListener(this);
        newAnnouncementContainer = (LinearLayout) rootView.findViewById(R.id.newAnnouncementMainContainer);
        historyContainer = rootView.findViewById(R.id.announcementHistoryMainContainer);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // getString returns null when the key is absent, so employeeId can become null here.
            employeeId = savedInstanceState.getString("EmployeeID");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("EmployeeID", employeeId);
    }
    @Override
    public boolean onTouch (View v, MotionEvent event){
        v.getParent().requestDisallowInterceptTouchEvent(true);
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The cast requires a host of type BaseActivityHome; ids other than the two rows do
        // nothing.
        if (id == R.id.new_announcement) {
            ((BaseActivityHome)getActivity()).showNotificationFragment(1);
        }
        else if (id == R.id.announcementHistory) {
            ((BaseActivityHome)getActivity()).showNotificationFragment(0);
        }
    }
}
