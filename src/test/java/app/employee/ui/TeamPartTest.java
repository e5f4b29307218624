/*
 * Robolectric tests open the team part's jobs from the home screen, with manager 1001 logged in
 * against a local HR server started before each test. Helpers open the team list and wait for its
 * two members. They also open a member's HR or financial transactions screen, follow its add
 * button and menu to a form, or search the transactions screen and count the rows it lists. Each
 * test fills a form or list and checks the server's store, the listed rows, a toast or the home
 * screen's message. Tests that need another seed stop the server and start one with a seed file,
 * and the server field is reassigned so later store checks read the new server.
 */
package app.employee.ui;

import static com.fenrevan.android.mename.HomeTestSupport.click;
import static com.fenrevan.android.mename.HomeTestSupport.count;
import static com.fenrevan.android.mename.HomeTestSupport.groups;
import static com.fenrevan.android.mename.HomeTestSupport.home;
import static com.fenrevan.android.mename.HomeTestSupport.message;
import static com.fenrevan.android.mename.HomeTestSupport.pickFirst;
import static com.fenrevan.android.mename.HomeTestSupport.setText;
import static com.fenrevan.android.mename.HomeTestSupport.settle;
import static com.fenrevan.android.mename.HomeTestSupport.shown;
import static com.fenrevan.android.mename.HomeTestSupport.tagged;
import static com.fenrevan.android.mename.HomeTestSupport.text;
import static com.fenrevan.android.mename.HomeTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.HomeTestSupport;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.stub.HrServer;
import com.fenrevan.android.mename.stub.Store;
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
import app.hrtransaction.ChangeLocationFragment;
import app.hrtransaction.ChangeProjectFragment;
import app.hrtransaction.HrTransactionFragment;
import app.hrtransaction.TransactionMenuFragment;
import app.util2.ErrorMessages;
import app.util2.LocalStore;

/** The team part's jobs, opened from the home screen against the stand-in HR server. */
@RunWith(RobolectricTestRunner.class)
public class TeamPartTest {

    /**
     * Reassigned when a test restarts the server with another seed, so that store checks read the
     * running server.
     */
    private HrServer server;

    /** Manager 1001 (team 1002, 1003) logged in. */
    @Before
    public void setUp() throws Exception {
        server = HomeTestSupport.startServer();
        // The login runs after the server starts, since it needs the server to answer.
        HomeTestSupport.logIn("1001", "Sara2024");
    }

    @After
    public void tearDown() {
        HomeTestSupport.stop();
    }

    private TeamFragment team(BaseActivityHome home) {
        // Menu position 9 is My Team.
        home.showMenuFragment(9);
        TeamFragment team = shown(home, TeamFragment.class);
        ListView list = view(team, R.id.teamListView);
        // Waits until both team members are listed.
        settle(() -> count(list) == 2);
        return team;
    }

    /** From the member's transactions screen of the position, the form its menu's entry opens. */
    private static <T extends Fragment> T form(BaseActivityHome home, int position, Class<? extends Fragment> transactions,
            Class<? extends Fragment> menu, int entry, Class<T> form) {
        // position selects the transactions screen for member 1002: 0 is HR transactions and 1 is
        // financial transactions.
        home.showPermissionFragment(position, false, "1002");
        // The add button opens the transactions' menu, whose entry then opens the form.
        click(shown(home, transactions), R.id.addhrtransaction);
        click(shown(home, menu), entry);
        return shown(home, form);
    }

    /** The rows the member's transactions screen of the position lists once searched. */
    private static int listed(BaseActivityHome home, int position, Class<? extends Fragment> transactions) {
        home.showPermissionFragment(position, false, "1002");
        Fragment list = shown(home, transactions);
        // Searching with the screen's default filters loads the member's transactions.
        click(list, R.id.submitButton);
        View rows = view(list, R.id.onlineRequestsListView);
        // Waits for at least one group, and the count after that is the result.
        settle(() -> groups(rows) > 0);
        return groups(rows);
    }

    @Test
    public void myTeamListsTheTeamSearchesItAndOpensACard() {
        BaseActivityHome home = home();
        TeamFragment team = team(home);
        assertEquals(2, count(view(team, R.id.teamListView)));

        click(team, R.id.searchEmployee);
        // The search dialog is added by a later transaction, so the test waits until it appears in
        // the activity's fragments.
        settle(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof EmployeeSearchDialog));
        EmployeeSearchDialog search = (EmployeeSearchDialog) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof EmployeeSearchDialog).findFirst().get();
        // The filter "lina" must leave exactly one user.
        setText(search, R.id.username, "lina");
        ListView found = view(search, R.id.listusers);
        assertEquals(1, count(found));
        // A null view is accepted because the list's listener reads only the position.
        found.performItemClick(null, 0, 0);

        // The card is a child of the team fragment, tagged PopUserCard.
        EmployeeCardDialog card = tagged(team.getChildFragmentManager(), "PopUserCard", EmployeeCardDialog.class);
        settle(() -> "Lina Nasser".equals(text(card, R.id.employee_name)));
        assertEquals("Lina Nasser", text(card, R.id.employee_name));
    }

    @Test
    public void clearingTheTeamSearchListsTheWholeTeamAgain() {
        BaseActivityHome home = home();
        click(team(home), R.id.searchEmployee);
        settle(() -> home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof EmployeeSearchDialog));
        EmployeeSearchDialog search = (EmployeeSearchDialog) home.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof EmployeeSearchDialog).findFirst().get();
        // A one-letter filter is typed and then cleared, and the cleared filter must list both
        // members again.
        setText(search, R.id.username, "l");
        setText(search, R.id.username, "");
        assertEquals(2, count(view(search, R.id.listusers)));
    }

    @Test
    public void aCardShowsTheServicePeriodWhoseLabelsDifferInLength() throws Exception {
        HomeTestSupport.stop();
        // Restarts with a seed whose service-period labels differ in length.
        server = HomeTestSupport.startServer("/seeds/service-period-with-long-labels.json");
        HomeTestSupport.logIn("1001", "Sara2024");
        BaseActivityHome home = home();
        TeamFragment team = team(home);
        ((ListView) view(team, R.id.teamListView)).performItemClick(null, 0, 0);

        EmployeeCardDialog card = tagged(team.getChildFragmentManager(), "PopUserCard", EmployeeCardDialog.class);
        settle(() -> "Omar Khalil".equals(text(card, R.id.employee_name)));
        // The card must show the service period from that seed, 3.12, despite the labels' lengths.
        assertEquals("3.12", text(card, R.id.service_period_value));
    }

    @Test
    public void aMembersProfileShowsTheirPersonalData() {
        BaseActivityHome home = home();
        TeamFragment team = team(home);
        ((ListView) view(team, R.id.teamListView)).performItemClick(null, 0, 0);
        // The card's full profile button opens the member's profile screen.
        click(tagged(team.getChildFragmentManager(), "PopUserCard", EmployeeCardDialog.class), R.id.fullProfile);

        EmployeeProfileFragment profile = shown(home, EmployeeProfileFragment.class);
        // A non-null permissionAdmin shows that the profile's data has loaded.
        settle(() -> profile.permissionAdmin != null);
        assertEquals("Omar Khalil", text(profile, R.id.nametext));
        // Personal information loads only after its layout is tapped, so the contact text is
        // awaited.
        click(profile, R.id.loadPersonalInfoLayout);
        settle(() -> text(profile, R.id.contactInfotxt).contains("omar.khalil@acme.example"));

        assertTrue(text(profile, R.id.contactInfotxt).contains("omar.khalil@acme.example"));
        assertTrue(text(profile, R.id.generalInfotxt).contains("HR Officer"));
    }

    @Test
    public void changeOfProjectIsKeptAndListedInTheHrTransactions() {
        BaseActivityHome home = home();
        ChangeProjectFragment form = form(home, 0, HrTransactionFragment.class, TransactionMenuFragment.class,
                R.id.changeProject, ChangeProjectFragment.class);
        // pickFirst opens the project list and picks its first entry.
        pickFirst(form, R.id.new_ProjectLinearLayout, R.id.new_ProjectListView);
        setText(form, R.id.editText_notes, "Moves to the new branch");
        click(form, R.id.submitButton);
        // A message on the home screen marks the end of the submission.
        settle(() -> message(home) != null);

        List<JsonObject> kept = server.store().list("hrTransactions");
        assertEquals(1, kept.size());
        // The kept transaction names the member as Subordinate.
        assertEquals("1002", kept.get(0).get("Subordinate").getAsString());
        // The member's HR transactions then list that one transaction.
        assertEquals(1, listed(home, 0, HrTransactionFragment.class));
    }

    @Test
    public void changeOfProjectTappedTwiceIsSentOnce() {
        BaseActivityHome home = home();
        ChangeProjectFragment form = form(home, 0, HrTransactionFragment.class, TransactionMenuFragment.class,
                R.id.changeProject, ChangeProjectFragment.class);
        pickFirst(form, R.id.new_ProjectLinearLayout, R.id.new_ProjectListView);
        click(form, R.id.submitButton);
        // A second tap right after the first must not send another transaction.
        click(form, R.id.submitButton);
        settle(() -> message(home) != null);
        // The extra settle lets any second submission finish before the store is counted.
        settle();

        assertEquals(1, server.store().list("hrTransactions").size());
    }

    @Test
    public void changeOfLocationStartsFromTheMembersPlaceAndListsTheNewDepartmentAndPosition() {
        BaseActivityHome home = home();
        ChangeLocationFragment form = form(home, 0, HrTransactionFragment.class, TransactionMenuFragment.class,
                R.id.changeLocation, ChangeLocationFragment.class);
        // Waits until the member's current position is filled in from the server.
        settle(() -> text(form, R.id.PositionTxt).length() > 0);
        assertEquals("HR Officer", text(form, R.id.PositionTxt));
        pickFirst(form, R.id.change_location_typeLinearLayout, R.id.LocationTypeListView);
        // Picks entry 1, not entry 0, of both the department list and the position list.
        HomeTestSupport.pick(form.getView(), R.id.new_departmentLinearLayout, R.id.new_departmentListView, 1);
        HomeTestSupport.pick(form.getView(), R.id.new_positionLinearLayout, R.id.new_positionListView, 1);
        setText(form, R.id.dateTxt, "20/12/2026");
        click(form, R.id.submitButton);
        settle(() -> !server.store().list("hrTransactions").isEmpty());
        // The store keeps Position 2 for the picked position.
        assertEquals("2", Store.str(server.store().list("hrTransactions").get(0), "Position"));

        home.showPermissionFragment(0, false, "1002");
        HrTransactionFragment transactions = shown(home, HrTransactionFragment.class);
        // The search range covers the date the form was sent with.
        setText(transactions, R.id.start_dateTxt, "01/12/2026");
        setText(transactions, R.id.end_dateTxt, "31/12/2026");
        click(transactions, R.id.submitButton);
        ExpandableListView rows = view(transactions, R.id.onlineRequestsListView);
        settle(() -> groups(rows) > 0);
        // The details panel of the first listed transaction, bound by the list's adapter.
        View details = rows.getExpandableListAdapter().getChildView(0, 0, true, null, rows);
        String shown = ((TextView) details.findViewById(R.id.childTxt)).getText().toString();
        // The shown text is the failure message, so a mismatch reveals what was listed.
        assertTrue(shown, shown.contains("Department: Finance") && shown.contains("Position: Recruiter"));
    }

    @Test
    public void leaveFiledForAMemberIsKeptAndListedInTheFinancialTransactions() {
        BaseActivityHome home = home();
        // For this menu, the leaveTypeLinearLayout id is the entry that opens the leave form.
        LeaveRequestFragment form = form(home, 1, FinancialTransactionFragment.class, FinancialMenuFragment.class,
                R.id.leaveTypeLinearLayout, LeaveRequestFragment.class);
        pickFirst(form, R.id.leaveTypeLinearLayout, R.id.leaveTypeListView);
        // The time listeners are called directly with a null picker: the leave runs from 9:00 to
        // 11:30.
        form.fromTimeListener.onTimeSet(null, 9, 0);
        form.toTimeListener.onTimeSet(null, 11, 30);
        click(form, R.id.submitButton);
        settle(() -> message(home) != null);

        List<JsonObject> kept = server.store().list("financialTransactions");
        assertEquals(1, kept.size());
        // A leave is kept with RemoteTransType 9.
        assertEquals("9", kept.get(0).get("RemoteTransType").getAsString());
        assertEquals(1, listed(home, 1, FinancialTransactionFragment.class));
    }

    @Test
    public void aManagerWhosePasswordHasAnAmpersandSeesTheMembersFinancialTransactions() {
        BaseActivityHome home = home();
        // the password changed to one with an ampersand, as the change-password screen stores it
        server.store().setPassword(server.store().employee("1001"), "Sara&2024");
        new LocalStore(home).saveLoginValues("1001", "Sara&2024", "1");
        JsonObject row = new JsonObject();
        row.addProperty("Subordinate", "1002");
        row.addProperty("type", "Leave");
        // An empty details object is enough for the row to be listed.
        row.add("details", new JsonObject());
        server.store().add("financialTransactions", row);
        assertEquals(1, listed(home, 1, FinancialTransactionFragment.class));
    }

    @Test
    public void aMembersFinancialTransactionsLeftBeforeTheirSearchFailsDoesNotCrashTheApp() {
        BaseActivityHome home = home();
        home.showPermissionFragment(1, false, "1002");
        Fragment transactions = shown(home, FinancialTransactionFragment.class);
        // The server stops after the screen shows, so the search started by the tap fails.
        server.stop();
        click(transactions, R.id.submitButton);
        // The test leaves the screen before the failure is delivered and passes if nothing
        // crashes.
        HomeTestSupport.leave(home);
        assertFalse(HomeTestSupport.screen(home) instanceof FinancialTransactionFragment);
    }

    @Test
    public void aLeaveTypeNotYetPickedShowsAnEmptyRowNotNull() {
        LeaveRequestFragment form = form(home(), 1, FinancialTransactionFragment.class, FinancialMenuFragment.class,
                R.id.leaveTypeLinearLayout, LeaveRequestFragment.class);
        TextView leaveType = view(form, R.id.leaveTypeTxt);
        assertEquals("", leaveType.getText().toString());
        // A null hint counts as empty, so neither the text nor the hint may read null.
        assertEquals("", leaveType.getHint() == null ? "" : leaveType.getHint().toString());
    }

    @Test
    public void anIncidentAddedForAMemberIsInTheirIncidentLog() {
        BaseActivityHome home = home();
        // Permission position 2 with true opens the form for adding an incident.
        home.showPermissionFragment(2, true, "1002");
        IncidentLogFragment2 form = shown(home, IncidentLogFragment2.class);
        click(form, R.id.categoryLinearLayout);
        ((ListView) view(form, R.id.listViewCategory)).performItemClick(null, 1, 1);
        setText(form, R.id.editText_notes, "Late twice");
        click(form, R.id.submitButton);
        // Confirms the alert dialog that the submit button opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(() -> message(home) != null);

        assertEquals(1, server.store().list("incidents").size());
        assertEquals("Late twice", server.store().list("incidents").get(0).get("Note").getAsString());
        // The stored incident must not carry the password.
        assertFalse(server.store().list("incidents").get(0).has("password"));

        // Subordinate position 3 opens the member's incident log.
        home.showSubordinateFragment(3, null, "1002");
        IncidentLogFragment log = shown(home, IncidentLogFragment.class);
        settle(() -> log.recyclerView.getAdapter() != null);
        // The log must hold two entries, counting the one just added.
        assertEquals(2, log.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void theIncidentLogListsEachEntryOnceWhenComingBackToIt() {
        BaseActivityHome home = home();
        home.showSubordinateFragment(3, null, "1002");
        IncidentLogFragment log = shown(home, IncidentLogFragment.class);
        settle(() -> log.recyclerView.getAdapter() != null);
        // The first adapter and its count are kept so that a reload on return can be told apart
        // and compared.
        RecyclerView.Adapter<?> first = log.recyclerView.getAdapter();
        int entries = first.getItemCount();
        home.showPermissionFragment(2, true, "1002");
        shown(home, IncidentLogFragment2.class);
        // Going back from the incident form returns to the log, which binds a new adapter.
        home.onBackPressed();
        settle(() -> log.recyclerView.getAdapter() != null && log.recyclerView.getAdapter() != first);
        // The new adapter must hold the same number of entries, with none doubled.
        assertEquals(entries, log.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void anIncidentWithoutCategoryShowsTheMandatoryFieldsMessage() {
        BaseActivityHome home = home();
        home.showPermissionFragment(2, true, "1002");
        // Submitting with no category picked.
        click(shown(home, IncidentLogFragment2.class), R.id.submitButton);
        settle(() -> message(home) != null);

        // The message must be ErrorMessages' message 2, and no incident is stored.
        assertEquals(ErrorMessages.getMessage(home, 2), message(home));
        assertTrue(server.store().list("incidents").isEmpty());
    }

    @Test
    public void hrTransactionsRefuseAnEndDateBeforeTheStart() {
        BaseActivityHome home = home();
        home.showPermissionFragment(0, false, "1002");
        HrTransactionFragment transactions = shown(home, HrTransactionFragment.class);
        // The end date lies before the start date.
        setText(transactions, R.id.start_dateTxt, "10/12/2026");
        setText(transactions, R.id.end_dateTxt, "01/12/2026");
        click(transactions, R.id.submitButton);

        // The refusal shows as a toast of dateError.
        assertEquals(home.getString(R.string.dateError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leaveWithTheSameStartAndEndTimeShowsTheTimeError() {
        BaseActivityHome home = home();
        // Profile position 7 opens the leave form for member 1002 directly.
        home.showProfileFragment(7, "1002");
        LeaveRequestFragment form = shown(home, LeaveRequestFragment.class);
        pickFirst(form, R.id.leaveTypeLinearLayout, R.id.leaveTypeListView);
        form.fromTimeListener.onTimeSet(null, 9, 0);
        // A start and end time of 9:00 and 9:00 give a leave of zero length.
        form.toTimeListener.onTimeSet(null, 9, 0);
        click(form, R.id.submitButton);
        settle(() -> message(home) != null);

        // The time error is shown, and no financial transaction is stored.
        assertEquals(home.getString(R.string.timeError), message(home));
        assertTrue(server.store().list("financialTransactions").isEmpty());
    }
}
