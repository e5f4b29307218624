package app.dialog;

import static app.dialog.MyRequestsTestSupport.home;
import static app.dialog.MyRequestsTestSupport.screen;
import static app.dialog.MyRequestsTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.stub.HrServer;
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

    static View row(BaseActivityHome home, int type) {
        LinearLayout rows = screen(home).getView().findViewById(R.id.requestTypesContainer);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Integer.valueOf(type).equals(rows.getChildAt(i).getTag())) return rows.getChildAt(i);
        }
        return null;
    }

    @Test
    public void hubOpensAFormAndOneHistoryPopupAtATime() throws Exception {
        BaseActivityHome home = home("1001", "Sara2024");
        home.showMenuFragment(3);
        settle(() -> false);
        assertTrue(screen(home) instanceof RequestsFragment);
        RequestsFragment hub = (RequestsFragment) screen(home);

        row(home, 0).findViewById(R.id.requestHistoryButton).performClick();
        row(home, 1).findViewById(R.id.requestHistoryButton).performClick();
        settle(() -> false);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(LeaveRequestFragment.class.getName()) != null);
        assertNull(home.getSupportFragmentManager().findFragmentByTag(app.vacation.OnlineRequestsFragment.class.getName()));

        hub.resetPopupGuard();
        row(home, 0).findViewById(R.id.newRequestButton).performClick();
        settle(() -> false);
        assertTrue(screen(home) instanceof LeaveRequestFragment2);
    }

    @Test
    public void hubLeavesOutTheTypesThatTheSettingsDisable() throws Exception {
        BaseActivityHome home = home("1001", "Sara2024", "502");
        home.showMenuFragment(3);
        settle(() -> false);
        assertNull(row(home, 0));
        assertTrue(row(home, 1) != null);
    }

    @Test
    public void sideMenuLeaveAndVacationScreensOfferTheirForms() throws Exception {
        BaseActivityHome home = home("1001", "Sara2024");
        home.showMenuFragment(-16);
        settle(() -> false);
        assertTrue(screen(home) instanceof LeaveMainFragment);
        assertEquals(2, ((LinearLayout) screen(home).getView().findViewById(R.id.requestTypesContainer)).getChildCount());
        home.showMenuFragment(-17);
        settle(() -> false);
        assertTrue(screen(home) instanceof VacationMainFragment);
        row(home, 1).findViewById(R.id.newRequestButton).performClick();
        settle(() -> false);
        assertTrue(screen(home) instanceof app.vacation.VacationRequestFragment);
    }
}
