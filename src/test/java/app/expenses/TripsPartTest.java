package app.expenses;

import static app.dialog.MyRequestsTestSupport.home;
import static app.dialog.MyRequestsTestSupport.message;
import static app.dialog.MyRequestsTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.Services.EmployeeServices.MyRequests.businessTrip.BusinessTripActivity2;
import com.fenrevan.android.mename.bean.Destination;
import com.fenrevan.android.mename.stub.HrServer;
import com.fenrevan.android.mename.stub.Store;
import com.fenrevan.android.mename.ui.BaseActivityHome;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.dialog.MyRequestsTestSupport;
import app.dialog.RequestsFragment;
import app.training.OnlineRequestsFragment;
import app.training.TrainingRequestFragment;
import app.util2.AppUtils;
import app.util2.ErrorMessages;
import businesstrip.BusinessTripMainFragment;
import training.TrainingMainFragment;

/** Training, business trips and expenses, opened from the home screen as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class TripsPartTest {
    private BaseActivityHome home;

    @Before
    public void logIn() throws Exception {
        MyRequestsTestSupport.startServer();
        home = home("1002", "Omar2024");
    }

    @After
    public void stop() {
        MyRequestsTestSupport.server.stop();
    }

    private Fragment screen() {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private void click(View view) throws InterruptedException {
        AppUtils.lastClickTime = 0;
        view.performClick();
        settle(() -> false);
    }

    /** Opens a dropdown (its server lookup) and picks its first entry. */
    private void pick(Fragment form, int layout, int list) throws InterruptedException {
        click(form.getView().findViewById(layout));
        ListView items = form.getView().findViewById(list);
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        settle(() -> false);
    }

    /** The message shown (by the screen or its children), then closed as the user closes it. */
    private String shown(androidx.fragment.app.FragmentManager manager) throws InterruptedException {
        String text = message(manager);
        for (Fragment f : manager.getFragments()) {
            if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null) {
                ((androidx.fragment.app.DialogFragment) f).dismissAllowingStateLoss();
            }
        }
        settle(() -> false);
        return text;
    }

    private View row(RequestsFragment hub, int type) {
        LinearLayout rows = hub.getView().findViewById(R.id.requestTypesContainer);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Integer.valueOf(type).equals(rows.getChildAt(i).getTag())) return rows.getChildAt(i);
        }
        return null;
    }

    private int kept(String transFilter) {
        int n = 0;
        for (JsonObject row : MyRequestsTestSupport.server.store().list("requests")) {
            if (Store.str(row, "transFilter").equals(transFilter)) n++;
        }
        return n;
    }

    private int listed(Class<?> history) {
        Fragment popup = home.getSupportFragmentManager().findFragmentByTag(history.getName());
        ExpandableListView list = popup.getView().findViewById(R.id.onlineRequestsListView);
        return list.getExpandableListAdapter() == null ? 0 : list.getExpandableListAdapter().getGroupCount();
    }

    @Test
    public void sideMenuTrainingAndBusinessTripRowsOpenTheirForms() throws Exception {
        home.showMenuFragment(-18);
        settle(() -> false);
        RequestsFragment training = (RequestsFragment) screen();
        assertTrue(training instanceof TrainingMainFragment);
        click(row(training, 5).findViewById(R.id.newRequestButton));
        assertTrue(screen() instanceof TrainingRequestFragment);

        home.showMenuFragment(-19);
        settle(() -> false);
        RequestsFragment trips = (RequestsFragment) screen();
        assertTrue(trips instanceof BusinessTripMainFragment);
        click(row(trips, 7).findViewById(R.id.newRequestButton));
        assertTrue(screen() instanceof BusinessTripFragment);
    }

    @Test
    public void trainingRequestIsSentAndShownInTheHistory() throws Exception {
        home.showHrFragment(5);
        settle(() -> false);
        Fragment form = screen();
        click(form.getView().findViewById(R.id.buttonNext));
        assertEquals(ErrorMessages.getErrorMessage(home, 2), shown(form.getChildFragmentManager()));

        pick(form, R.id.LinearLayout_course, R.id.listview_course);
        ((TextView) form.getView().findViewById(R.id.editText_details)).setText("Spreadsheet course");
        app.text.AppSettings noAttachment = new app.text.AppSettings();
        noAttachment.setEnabled(false);
        app.text.SettingsStore.save(home, "505", noAttachment);
        click(form.getView().findViewById(R.id.buttonNext));
        click(form.getView().findViewById(R.id.buttonNext));
        assertEquals(home.getString(R.string.trainingRequestSuccessfull), shown(form.getChildFragmentManager()));
        assertEquals(1, kept("training"));

        home.showMenuFragment(-18);
        settle(() -> false);
        noAttachment.setEnabled(true);
        app.text.SettingsStore.save(home, "505", noAttachment);
        ((RequestsFragment) screen()).showHistory(5);
        settle(() -> false);
        assertEquals(1, listed(OnlineRequestsFragment.class));

        // The row's withdraw button calls the history's withdrawRequest with the row's serials.
        OnlineRequestsFragment history = (OnlineRequestsFragment) home.getSupportFragmentManager()
                .findFragmentByTag(OnlineRequestsFragment.class.getName());
        JsonObject kept = MyRequestsTestSupport.server.store().list("requests").get(0);
        history.withdrawRequest(history.getView(), Store.str(kept, "WF_serial"), Store.str(kept, "workflowBranchCode"));
        settle(() -> Store.str(kept, "workflowStatus").equals("4"));
        assertEquals("4", Store.str(kept, "workflowStatus"));
    }

    @Test
    public void trainingFormOpensTheTripScreen() throws Exception {
        home.showHrFragment(5);
        settle(() -> false);
        click(screen().getView().findViewById(R.id.buttonAddBusinessTrip));
        Intent trip = shadowOf(home).getNextStartedActivity();
        assertEquals(BusinessTripActivity2.class.getName(), trip.getComponent().getClassName());
        assertTrue(trip.getBooleanExtra("isCalledFromTraining", false));
        Activity screen = Robolectric.buildActivity(BusinessTripActivity2.class, trip).setup().get();
        settle(() -> false);
        assertNotNull(screen.findViewById(R.id.buttonNext));
    }

    @Test
    public void businessTripNeedsADestinationAndIsSentAndListed() throws Exception {
        // A company whose server sends me_expense_action 1 shows the expenses summary row.
        Store store = MyRequestsTestSupport.server.store();
        JsonObject user = store.user(store.employee("1002")).deepCopy();
        user.addProperty("me_expense_action", "1");
        AppUtils.saveUserInfo(home, user.toString());
        home.showHrFragment(7);
        settle(() -> false);
        BusinessTripFragment form = (BusinessTripFragment) screen();
        pick(form, R.id.tripTypeLinearLayout, R.id.tripTypeListView);
        click(form.getView().findViewById(R.id.buttonNext));
        click(form.getView().findViewById(R.id.buttonNext));
        assertEquals(ErrorMessages.getMessage(home, 9), shown(form.getChildFragmentManager()));

        Destination destination = new Destination();
        destination.setFromDate("01/02/2027");
        destination.setToDate("03/02/2027");
        destination.setToCountry("2");
        form.onActivityResult(300, Activity.RESULT_OK, new Intent().putExtra("destination", destination));
        click(form.getView().findViewById(R.id.viewExpenses));
        ExpensesSummaryFragment summary = (ExpensesSummaryFragment) home.getSupportFragmentManager().findFragmentByTag("popupForm");
        assertEquals("450", summary.getArguments().getString("total"));
        summary.dismissAllowingStateLoss();

        click(form.getView().findViewById(R.id.buttonNext));
        assertEquals(home.getString(R.string.businessRequestSuccessfull), shown(form.getChildFragmentManager()));
        assertEquals(1, kept("businessTrips"));

        home.showMenuFragment(-19);
        settle(() -> false);
        ((RequestsFragment) screen()).showHistory(7);
        settle(() -> false);
        assertEquals(1, listed(BusinessTripFragment2.class));
    }
}
