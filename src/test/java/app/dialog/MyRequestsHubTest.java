package app.dialog;

import static app.dialog.MyRequestsTestSupport.host;
import static app.dialog.MyRequestsTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.leave.LeaveRequestFragment;
import app.leave.LeaveRequestFragment2;
import leave.LeaveMainFragment;
import vacation.VacationMainFragment;

/** The "My Requests" hub (home tile 3) and the side menu's leave and vacation screens. */
@RunWith(RobolectricTestRunner.class)
public class MyRequestsHubTest {

    @BeforeClass
    public static void start() throws Exception {
        MyRequestsTestSupport.startServer();
    }

    @AfterClass
    public static void stop() {
        MyRequestsTestSupport.server.stop();
    }

    static View row(RequestsFragment screen, int type) {
        LinearLayout rows = screen.getView().findViewById(R.id.requestTypesContainer);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Integer.valueOf(type).equals(rows.getChildAt(i).getTag())) return rows.getChildAt(i);
        }
        return null;
    }

    static DialogFragment popup(FragmentActivity activity, Class<?> type) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    @Test
    public void hubOpensOneHistoryPopupAtATime() throws Exception {
        RequestsFragment hub = new RequestsFragment();
        FragmentActivity activity = host(hub, "1001", "Sara2024");
        row(hub, 0).findViewById(R.id.requestHistoryButton).performClick();
        settle(() -> false);
        row(hub, 1).findViewById(R.id.requestHistoryButton).performClick();
        settle(() -> false);
        assertNotNull(popup(activity, LeaveRequestFragment.class));
        assertNull(popup(activity, app.vacation.OnlineRequestsFragment.class));

        popup(activity, LeaveRequestFragment.class).dismiss();
        settle(() -> false);
        row(hub, 1).findViewById(R.id.requestHistoryButton).performClick();
        settle(() -> false);
        assertNotNull(popup(activity, app.vacation.OnlineRequestsFragment.class));
    }

    @Test
    public void homeTileOpensTheHubAndItsNewButtonTheForm() throws Exception {
        BaseActivityHome home = MyRequestsTestSupport.home("1001", "Sara2024");
        home.showMenuFragment(3);
        settle(() -> false);
        RequestsFragment hub = (RequestsFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        row(hub, 0).findViewById(R.id.newRequestButton).performClick();
        settle(() -> false);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof LeaveRequestFragment2);
    }

    @Test
    public void hubLeavesOutTheTypesThatTheSettingsDisable() throws Exception {
        RequestsFragment hub = new RequestsFragment();
        host(hub, "1001", "Sara2024", "502");
        assertNull(row(hub, 0));
        assertNotNull(row(hub, 1));
    }

    @Test
    public void sideMenuLeaveAndVacationScreensOfferTheirTypes() throws Exception {
        LeaveMainFragment leave = new LeaveMainFragment();
        host(leave, "1001", "Sara2024");
        assertEquals(2, ((LinearLayout) leave.getView().findViewById(R.id.requestTypesContainer)).getChildCount());
        assertNotNull(row(leave, 13));

        VacationMainFragment vacation = new VacationMainFragment();
        FragmentActivity activity = host(vacation, "1001", "Sara2024");
        row(vacation, 10).findViewById(R.id.requestHistoryButton).performClick();
        settle(() -> false);
        assertNotNull(popup(activity, app.vacation3.CompoundVacationFragment.class));
    }
}
