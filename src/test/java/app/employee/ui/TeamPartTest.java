package app.employee.ui;

import static app.employee.ui.TeamTestSupport.count;
import static app.employee.ui.TeamTestSupport.home;
import static app.employee.ui.TeamTestSupport.message;
import static app.employee.ui.TeamTestSupport.pickFirst;
import static app.employee.ui.TeamTestSupport.settle;
import static app.employee.ui.TeamTestSupport.shown;
import static app.employee.ui.TeamTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.stub.HrServer;
import com.fenrevan.android.mename.ui.BaseActivityHome;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.financial2.FinancialMenuFragment;
import app.financial2.FinancialTransactionFragment;
import app.financial2.LeaveRequestFragment;
import app.mineren.ChangeProjectFragment;
import app.mineren.HrTransactionFragment;
import app.mineren.TransactionMenuFragment;
import app.util2.ErrorMessages;

/** The team part's jobs, opened from the home screen against the stand-in HR server. */
@RunWith(RobolectricTestRunner.class)
public class TeamPartTest {

    private HrServer server;

    @Before
    public void setUp() throws Exception {
        server = TeamTestSupport.start();
    }

    @After
    public void tearDown() {
        TeamTestSupport.stop();
    }

    private TeamFragment team(BaseActivityHome home) {
        home.showMenuFragment(9);
        TeamFragment team = shown(home, TeamFragment.class);
        ListView list = team.getView().findViewById(R.id.teamListView);
        settle(() -> count(list) == 2);
        return team;
    }

    @Test
    public void myTeamListsTheTeamSearchesItAndOpensACard() {
        BaseActivityHome home = home();
        TeamFragment team = team(home);
        assertEquals(2, count(team.getView().findViewById(R.id.teamListView)));

        team.getView().findViewById(R.id.searchEmployee).performClick();
        settle();
        EmployeeSearchDialog search = (EmployeeSearchDialog) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof EmployeeSearchDialog).findFirst().get();
        ((EditText) search.getView().findViewById(R.id.username)).setText("lina");
        ListView found = search.getView().findViewById(R.id.listusers);
        assertEquals(1, count(found));
        found.performItemClick(null, 0, 0);
        settle();

        EmployeeCardDialog card = (EmployeeCardDialog) team.getChildFragmentManager().findFragmentByTag("PopUserCard");
        assertEquals("Lina Nasser", text(card, R.id.employee_name));
    }

    @Test
    public void aMembersProfileShowsTheirPersonalData() {
        BaseActivityHome home = home();
        TeamFragment team = team(home);
        ((ListView) team.getView().findViewById(R.id.teamListView)).performItemClick(null, 0, 0);
        settle();
        EmployeeCardDialog card = (EmployeeCardDialog) team.getChildFragmentManager().findFragmentByTag("PopUserCard");
        card.getView().findViewById(R.id.fullProfile).performClick();

        EmployeeProfileFragment profile = shown(home, EmployeeProfileFragment.class);
        settle(() -> profile.permissionAdmin != null);
        assertEquals("Omar Khalil", text(profile, R.id.nametext));
        profile.getView().findViewById(R.id.loadPersonalInfoLayout).performClick();
        settle(() -> text(profile, R.id.contactInfotxt).contains("omar.khalil@acme.example"));

        assertTrue(text(profile, R.id.contactInfotxt).contains("omar.khalil@acme.example"));
        assertTrue(text(profile, R.id.generalInfotxt).contains("HR Officer"));
    }

    @Test
    public void changeOfProjectIsKeptAndListedInTheHrTransactions() {
        BaseActivityHome home = home();
        home.showPermissionFragment(0, false, "1002");
        HrTransactionFragment transactions = shown(home, HrTransactionFragment.class);
        transactions.getView().findViewById(R.id.addhrtransaction).performClick();
        TransactionMenuFragment menu = shown(home, TransactionMenuFragment.class);
        menu.getView().findViewById(R.id.changeProject).performClick();
        ChangeProjectFragment form = shown(home, ChangeProjectFragment.class);

        pickFirst(form, R.id.new_ProjectLinearLayout, R.id.new_ProjectListView);
        ((EditText) form.getView().findViewById(R.id.editText_notes)).setText("Moves to the new branch");
        form.getView().findViewById(R.id.submitButton).performClick();
        settle(() -> message(home) != null);

        List<JsonObject> kept = server.store().list("hrTransactions");
        assertEquals(1, kept.size());
        assertEquals("1002", kept.get(0).get("Subordinate").getAsString());

        home.showPermissionFragment(0, false, "1002");
        HrTransactionFragment list = shown(home, HrTransactionFragment.class);
        list.getView().findViewById(R.id.submitButton).performClick();
        ExpandableListView rows = list.getView().findViewById(R.id.onlineRequestsListView);
        settle(() -> rows.getExpandableListAdapter() != null && rows.getExpandableListAdapter().getGroupCount() == 1);
        assertEquals(1, rows.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void leaveFiledForAMemberIsKeptAndListedInTheFinancialTransactions() {
        BaseActivityHome home = home();
        home.showPermissionFragment(1, false, "1002");
        FinancialTransactionFragment transactions = shown(home, FinancialTransactionFragment.class);
        transactions.getView().findViewById(R.id.addhrtransaction).performClick();
        FinancialMenuFragment menu = shown(home, FinancialMenuFragment.class);
        menu.getView().findViewById(R.id.leaveTypeLinearLayout).performClick();
        LeaveRequestFragment form = shown(home, LeaveRequestFragment.class);

        pickFirst(form, R.id.leaveTypeLinearLayout, R.id.leaveTypeListView);
        form.fromTimeListener.onTimeSet(null, 9, 0);
        form.toTimeListener.onTimeSet(null, 11, 30);
        form.getView().findViewById(R.id.submitButton).performClick();
        settle(() -> message(home) != null);

        List<JsonObject> kept = server.store().list("financialTransactions");
        assertEquals(1, kept.size());
        assertEquals("9", kept.get(0).get("RemoteTransType").getAsString());

        home.showPermissionFragment(1, false, "1002");
        FinancialTransactionFragment list = shown(home, FinancialTransactionFragment.class);
        list.getView().findViewById(R.id.submitButton).performClick();
        ExpandableListView rows = list.getView().findViewById(R.id.onlineRequestsListView);
        settle(() -> rows.getExpandableListAdapter() != null && rows.getExpandableListAdapter().getGroupCount() == 1);
        ExpandableListAdapter adapter = rows.getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
    }

    @Test
    public void anIncidentAddedForAMemberIsInTheirIncidentLog() {
        BaseActivityHome home = home();
        home.showPermissionFragment(2, true, "1002");
        IncidentLogFragment2 form = shown(home, IncidentLogFragment2.class);
        form.getView().findViewById(R.id.categoryLinearLayout).performClick();
        ((ListView) form.getView().findViewById(R.id.listViewCategory)).performItemClick(null, 1, 1);
        ((EditText) form.getView().findViewById(R.id.editText_notes)).setText("Late twice");
        form.getView().findViewById(R.id.submitButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(() -> message(home) != null);

        assertEquals(1, server.store().list("incidents").size());
        assertEquals("Late twice", server.store().list("incidents").get(0).get("Note").getAsString());

        home.showSubordinateFragment(3, null, "1002");
        IncidentLogFragment log = shown(home, IncidentLogFragment.class);
        settle(() -> log.recyclerView.getAdapter() != null);
        assertEquals(2, log.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void anIncidentWithoutCategoryShowsTheMandatoryFieldsMessage() {
        BaseActivityHome home = home();
        home.showPermissionFragment(2, true, "1002");
        IncidentLogFragment2 form = shown(home, IncidentLogFragment2.class);
        form.getView().findViewById(R.id.submitButton).performClick();
        settle();

        assertEquals(ErrorMessages.getMessage(home, 2), message(home));
        assertTrue(server.store().list("incidents").isEmpty());
    }

    @Test
    public void hrTransactionsRefuseAnEndDateBeforeTheStart() {
        BaseActivityHome home = home();
        home.showPermissionFragment(0, false, "1002");
        HrTransactionFragment transactions = shown(home, HrTransactionFragment.class);
        ((TextView) transactions.getView().findViewById(R.id.start_dateTxt)).setText("10/12/2026");
        ((TextView) transactions.getView().findViewById(R.id.end_dateTxt)).setText("01/12/2026");
        transactions.getView().findViewById(R.id.submitButton).performClick();

        assertEquals(home.getString(R.string.dateError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leaveWithTheSameStartAndEndTimeShowsTheTimeError() {
        BaseActivityHome home = home();
        home.showProfileFragment(7, "1002");
        LeaveRequestFragment form = shown(home, LeaveRequestFragment.class);
        pickFirst(form, R.id.leaveTypeLinearLayout, R.id.leaveTypeListView);
        form.fromTimeListener.onTimeSet(null, 9, 0);
        form.toTimeListener.onTimeSet(null, 9, 0);
        form.getView().findViewById(R.id.submitButton).performClick();
        settle();

        assertNotNull(message(home));
        assertEquals(home.getString(R.string.timeError), message(home));
        assertTrue(server.store().list("financialTransactions").isEmpty());
    }
}
