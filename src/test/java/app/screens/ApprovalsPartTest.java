/*
 * Runs the approval screens, their dialogs, the notification panel, push messages and the
 * approvals widget under Robolectric against the HR server fixture. logIn starts the server, keeps
 * it in the server field and logs an employee in; homeOf then adds the home activity. Tests open
 * screens by their employee or menu position, wait with settle for the replies to fill the lists,
 * and act on the rows. Checks read both the views and the server's Store, whose approvalActions,
 * approvals, resumptionsSent and devices lists record what the app sent. Several tests recreate
 * the activity, change the seed or stop the server mid-request, to check that dialogs keep their
 * request and that late or failed replies leave the app running.
 */
package app.screens;

import static com.fenrevan.android.mename.HomeTestSupport.click;
import static com.fenrevan.android.mename.HomeTestSupport.context;
import static com.fenrevan.android.mename.HomeTestSupport.count;
import static com.fenrevan.android.mename.HomeTestSupport.groups;
import static com.fenrevan.android.mename.HomeTestSupport.home;
import static com.fenrevan.android.mename.HomeTestSupport.pickFirst;
import static com.fenrevan.android.mename.HomeTestSupport.recreated;
import static com.fenrevan.android.mename.HomeTestSupport.setText;
import static com.fenrevan.android.mename.HomeTestSupport.settle;
import static com.fenrevan.android.mename.HomeTestSupport.shown;
import static com.fenrevan.android.mename.HomeTestSupport.tagged;
import static com.fenrevan.android.mename.HomeTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.HomeTestSupport;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.DetailsFinancialClaim;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.custom.NotificationDialog;
import com.fenrevan.android.mename.fcm.MyFirebaseMessagingService;
import com.fenrevan.android.mename.fcm.MyPushService;
import com.fenrevan.android.mename.stub.HrServer;
import com.fenrevan.android.mename.stub.Store;
import com.fenrevan.android.mename.ui.BaseActivityHome;
import com.fenrevan.android.mename.ui.WorkFlowApprovalWidgets;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.adapter.ClaimAmountAdapter;
import app.util2.LocalStore;

/** The approvals part's jobs, opened from the home screen against the stand-in HR server. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalsPartTest {

    /**
     * Set by logIn to the server startServer returns; tests use it for its store and to stop it,
     * and it is null until logIn runs.
     */
    private HrServer server;

    /** The employee logged in. */
    private void logIn(String code, String password) throws Exception {
        // The server is started before logging in, so the login runs against it.
        server = HomeTestSupport.startServer();
        HomeTestSupport.logIn(code, password);
    }

    private BaseActivityHome homeOf(String code, String password) throws Exception {
        logIn(code, password);
        return home();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed ones too.
        HomeTestSupport.stop();
    }

    /** The approvals list of a screen once the server filled it with count groups. */
    private static ExpandableListView approvals(Fragment screen, int count) {
        // groups counts top-level groups, one per request.
        ExpandableListView list = view(screen, R.id.approvalsListView);
        // The wait is for exactly count groups, so a list holding more never settles.
        settle(() -> groups(list) == count);
        return list;
    }

    /** My approvals (employee screen 0) with the one request waiting. */
    private static ExpandableListView myApprovals(BaseActivityHome home) {
        // Employee screen 0 is expected to show ApprovalsFragment2; for employee 1001 the seed has
        // one request waiting.
        home.showEmployeeFragment(0, null);
        return approvals(shown(home, ApprovalsFragment2.class), 1);
    }

    /** The details row of my first waiting request, expanded. */
    private static View details(BaseActivityHome home) {
        ExpandableListView list = myApprovals(home);
        // Expanding group 0 puts its details as the second laid-out child, which is why child 1 is
        // returned; this needs the list to have laid out at least two children.
        list.expandGroup(0);
        settle(() -> list.getChildCount() > 1);
        return list.getChildAt(1);
    }

    /** The dialog a details row's button opens under "CommentsManagerDialog". */
    private static <T extends Fragment> T opened(BaseActivityHome home, View details, int button, Class<T> type) {
        // Every dialog these buttons open is looked up under the tag CommentsManagerDialog and
        // cast to the type the caller passes.
        details.findViewById(button).performClick();
        return tagged(home.getSupportFragmentManager(), "CommentsManagerDialog", type);
    }

    private static View row(ExpandableListView list, int position) {
        // getChildAt counts laid-out views, and an expanded group adds its details view among
        // them, so positions here are view positions and not group numbers.
        settle(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /** The notification panel (menu 22) with the vacation resumptions loaded. */
    private static ListView resumptions(BaseActivityHome home) {
        // Menu 22 is expected to show NotificationPanelFragment; the vacation resumptions load
        // only after loadVacationResumption is clicked.
        home.showMenuFragment(22);
        NotificationPanelFragment panel = shown(home, NotificationPanelFragment.class);
        click(panel, R.id.loadVacationResumption);
        ListView vacations = view(panel, R.id.vacationResumptionListView);
        // Both the adapter count and the laid-out child count must reach one, because callers take
        // the row from getChildAt(0).
        settle(() -> count(vacations) == 1 && vacations.getChildCount() == 1);
        return vacations;
    }

    /** The app's process as Android keeps it in the background, where pushes become notifications. */
    private static void inBackground() {
        // One process entry for the app's package, with pid 1 and IMPORTANCE_CACHED, is handed to
        // the ActivityManager shadow, so a check of the running processes finds the app in the
        // background and not in the foreground.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                context().getPackageName(), 1, new String[0]);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(background));
    }

    /** What the first notification shown opens. */
    private static Intent notificationIntent() {
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // The NotificationManager shadow keeps the posted notifications; get(0) throws if none was
        // posted, which fails the test.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The shadow of the PendingIntent hands back the Intent it wraps, which is what tapping
        // the notification would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void notificationPanelListsResumptionsAndOpensTheApprovals() throws Exception {
        BaseActivityHome home = homeOf("1002", "Omar2024");
        // Employee 1002 has one vacation resumption.
        assertEquals(1, count(resumptions(home)));
        NotificationPanelFragment panel = shown(home, NotificationPanelFragment.class);
        // The vacation part of the panel must be visible once it has loaded.
        assertEquals(View.VISIBLE, view(panel, R.id.vacationResumptionParant).getVisibility());

        // loadWorkFlow switches the home screen to the approvals.
        click(panel, R.id.loadWorkFlow);
        assertNotNull(shown(home, ApprovalsFragment2.class));
    }

    @Test
    public void myApprovalsListTheWorkflowsAndTheTeamSearchOpensOneMembersApprovals() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        ExpandableListView list = myApprovals(home);
        // Row 0 is the group row of the one request and shows the requester's name.
        assertEquals("Lina Nasser", ((TextView) row(list, 0).findViewById(R.id.nameTxt)).getText().toString());

        // The search dialog is tagged pop and is expected to list the manager's two team members.
        click(shown(home, ApprovalsFragment2.class), R.id.searchEmployee);
        TeamSearchDialog search = tagged(home.getSupportFragmentManager(), "pop", TeamSearchDialog.class);
        ListView members = view(search, R.id.listusers);
        settle(() -> count(members) == 2);
        setText(search, R.id.username, "lina");
        // Item 0 of the filtered list is picked with no view, and this must open ApprovalsFragment
        // with that member's one request.
        members.performItemClick(null, 0, 0);

        ExpandableListView linas = approvals(shown(home, ApprovalsFragment.class), 1);
        assertEquals("Lina Nasser", ((TextView) row(linas, 0).findViewById(R.id.nameTxt)).getText().toString());
    }

    @Test
    public void approvingARequestRemovesItsRowAndTheServerKeepsTheDecision() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        ExpandableListView list = myApprovals(home);

        // The approve button sits on the group row, so no expansion is needed.
        row(list, 0).findViewById(R.id.approveButton).performClick();
        // The test first waits for the server to record the action. It then advances the main
        // looper by one second so that tasks posted with a delay can run, and finally waits for
        // the group to go.
        settle(() -> !server.store().list("approvalActions").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle(() -> groups(list) == 0);

        assertEquals(0, groups(list));
        List<JsonObject> kept = server.store().list("approvalActions");
        // Approving records action 2 against the request's workflow serial 9001.
        assertEquals("2", Store.str(kept.get(0), "approvalAction"));
        assertEquals("9001", Store.str(kept.get(0), "workflowSerial"));
        // Reopening screen 0 loads from the server again; zero groups there shows the decision was
        // kept on the server, not only removed from the view.
        home.showEmployeeFragment(0, null);
        ApprovalsFragment2 again = shown(home, ApprovalsFragment2.class);
        settle();
        assertEquals(0, groups(view(again, R.id.approvalsListView)));
    }

    @Test
    public void aCommentClearedBeforeApprovingIsNotSent() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        // Text typed into the details row and then cleared must send empty notes, so the comment
        // has to be read as it stands when approve is pressed.
        EditText comment = details(home).findViewById(R.id.editTextComment);
        comment.setText("Please attach the appraisal");
        comment.setText("");

        // The row is looked up again from the screen's list; child 0 is the group row holding the
        // approve button.
        row(view(shown(home, ApprovalsFragment2.class), R.id.approvalsListView), 0)
                .findViewById(R.id.approveButton).performClick();
        settle(() -> !server.store().list("approvalActions").isEmpty());
        assertEquals("", Store.str(server.store().list("approvalActions").get(0), "notes"));
    }

    @Test
    public void managerCommentsAndConsultationHistoryOpenInTheirDialogs() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        View details = details(home);

        // ll1 opens the manager comments; ll2, ll3 and ll4 open the consultation history, consult
        // and delegate dialogs, going by the types these tests expect.
        CommentsDialogFragment comments = opened(home, details, R.id.ll1, CommentsDialogFragment.class);
        RecyclerView commentList = view(comments, R.id.recycler_comments_history);
        // The comments list fills from the server, so the test waits for its adapter to hold the
        // seed's one comment.
        settle(() -> commentList.getAdapter() != null && commentList.getAdapter().getItemCount() == 1);
        assertEquals(1, commentList.getAdapter().getItemCount());
        // The comments dialog is dismissed and settled, so the next lookup under the shared tag
        // finds the history dialog and not this one.
        comments.dismiss();
        settle();

        ConsultationHistoryDialogFragment history = opened(home, details, R.id.ll2, ConsultationHistoryDialogFragment.class);
        // consultations is read straight from the dialog once the reply has filled it; the first
        // entry's getTo must match the seed's consultant.
        settle(() -> history.consultations != null && !history.consultations.isEmpty());
        assertEquals("Omar Khalil", history.consultations.get(0).getTo());
    }

    @Test
    public void consultingAnEmployeeIsKeptInTheConsultationHistory() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        ConsultWithDialog consult = opened(home, details(home), R.id.ll3, ConsultWithDialog.class);
        ListView employees = view(consult, R.id.employeeListView);
        settle(() -> count(employees) == 2);
        // The employee area is tapped to show the picker, and item 0 then sets employee 1002 as
        // the consultant.
        click(consult, R.id.employeeLinearLayout);
        employees.performItemClick(null, 0, 0);
        setText(consult, R.id.manger_text_comments, "Can we afford it?");
        click(consult, R.id.consultant_btn);
        settle(() -> !server.store().list("approvalActions").isEmpty());

        JsonObject kept = server.store().list("approvalActions").get(0);
        // A consultation is stored with action -2 and the picked consultant's code.
        assertEquals("-2", Store.str(kept, "approvalAction"));
        assertEquals("1002", Store.str(kept, "consultantCode"));
        // details reopens screen 0 and expands it again; the history now holds the seed's entry
        // plus the new one.
        ConsultationHistoryDialogFragment history = opened(home, details(home), R.id.ll2, ConsultationHistoryDialogFragment.class);
        settle(() -> history.consultations != null && history.consultations.size() == 2);
        assertEquals(2, history.consultations.size());
    }

    @Test
    public void consultingWithoutAnEmployeeShowsTheMessageAndSendsNothing() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        ConsultWithDialog consult = opened(home, details(home), R.id.ll3, ConsultWithDialog.class);
        // With no employee picked, the dialog shows a pop message in its own child manager and
        // sends nothing.
        click(consult, R.id.consultant_btn);
        settle(() -> consult.getChildFragmentManager().findFragmentByTag("pop") != null);
        assertNotNull(consult.getChildFragmentManager().findFragmentByTag("pop"));
        assertTrue(server.store().list("approvalActions").isEmpty());
    }

    @Test
    public void aConsultationOrDelegationTheServerRefusesKeepsItsDialogOpenWithTheMessage() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        View details = details(home);
        // Another approver settles the request meanwhile, so the server refuses the consultation and the delegation.
        server.store().list("approvals").stream().filter(r -> Store.str(r, "WF_serial").equals("9001"))
                .findFirst().get().addProperty("status", "2");
        // The same steps run for consult (ll3) and delegate (ll4): pick the first employee and
        // submit.
        for (int button : new int[]{R.id.ll3, R.id.ll4}) {
            DialogFragment dialog = opened(home, details, button, DialogFragment.class);
            pickFirst(dialog, R.id.employeeLinearLayout, R.id.employeeListView);
            click(dialog, button == R.id.ll3 ? R.id.consultant_btn : R.id.delegate_btn);
            // Waits for either outcome, the dialog closing or a message appearing, so a wrong
            // close ends the wait and then fails the assertions below.
            settle(() -> !dialog.isAdded() || dialog.getChildFragmentManager().findFragmentByTag("pop") != null);

            assertTrue(dialog.isAdded());
            assertNotNull(dialog.getChildFragmentManager().findFragmentByTag("pop"));
            // dismissNow removes the dialog at once, so the next round's lookup under the same tag
            // finds the new dialog.
            dialog.dismissNow();
        }
    }

    @Test
    public void aConsultationAndADelegationGoThroughForAPasswordAndACommentWithAnAmpersand() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        ExpandableListView list = myApprovals(home);
        // The password is changed to one containing & on both the server and the phone; an & left
        // unescaped would split a form or query parameter, and the requests must still go through.
        server.store().setPassword(server.store().employee("1001"), "Sara&2024");
        new LocalStore(home).saveLoginValues("1001", "Sara&2024", "1");
        // detailsOf builds the details view from the adapter without expanding the group.
        ConsultWithDialog consult = opened(home, detailsOf(list, 0), R.id.ll3, ConsultWithDialog.class);
        pickFirst(consult, R.id.employeeLinearLayout, R.id.employeeListView);
        click(consult, R.id.consultant_btn);
        settle(() -> !server.store().list("approvalActions").isEmpty());
        // The consult dialog must close once the server accepts.
        settle(() -> !consult.isAdded());

        DelegateDialogFragment delegate = opened(home, detailsOf(list, 0), R.id.ll4, DelegateDialogFragment.class);
        pickFirst(delegate, R.id.employeeLinearLayout, R.id.employeeListView);
        // The delegation comment also contains &, and must arrive unsplit.
        setText(delegate, R.id.manger_text_comments, "Flights & hotel");
        click(delegate, R.id.delegate_btn);
        settle(() -> server.store().list("approvalActions").size() == 2);

        assertEquals("-2", Store.str(server.store().list("approvalActions").get(0), "approvalAction"));
        assertEquals("-4", Store.str(server.store().list("approvalActions").get(1), "approvalAction"));
        com.google.gson.JsonArray comments = server.store().list("approvals").stream()
                .filter(r -> Store.str(r, "WF_serial").equals("9001")).findFirst().get().getAsJsonArray("ManagerComments");
        // The last manager comment on request 9001 must hold the delegation text unchanged.
        assertEquals("Flights & hotel", Store.str(comments.get(comments.size() - 1).getAsJsonObject(), "message"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp") // a phone tall enough for both rows and the first one's details
    public void aDelegatedRequestCollapsesItsOwnRowNotTheLastOneShown() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        // A deep copy of request 9001 saved as 9007 gives the manager two requests from the same
        // member.
        JsonObject second = server.store().list("approvals").stream()
                .filter(r -> Store.str(r, "WF_serial").equals("9001")).findFirst().get().deepCopy();
        second.addProperty("WF_serial", "9007");
        server.store().add("approvals", second);
        home.showEmployeeFragment(0, null);
        approvals(shown(home, ApprovalsFragment2.class), 2);
        click(shown(home, ApprovalsFragment2.class), R.id.searchEmployee);
        TeamSearchDialog search = tagged(home.getSupportFragmentManager(), "pop", TeamSearchDialog.class);
        ListView members = view(search, R.id.listusers);
        settle(() -> count(members) == 2);
        setText(search, R.id.username, "lina");
        members.performItemClick(null, 0, 0);
        ExpandableListView linas = approvals(shown(home, ApprovalsFragment.class), 2);
        linas.expandGroup(0);
        View first = row(linas, 0), last = row(linas, 2); // below the details, the second group's row is bound last

        // Row 1 is the details under group 0, so the delegation is for 9001.
        DelegateDialogFragment delegate = opened(home, row(linas, 1), R.id.ll4, DelegateDialogFragment.class);
        pickFirst(delegate, R.id.employeeLinearLayout, R.id.employeeListView);
        click(delegate, R.id.delegate_btn);
        settle(() -> !delegate.isAdded());
        settle(); // the list's own request after the delegation answers, and a row collapses
        // One second of looper time lets delayed row updates run before waiting for one group to
        // remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle(() -> groups(linas) == 1);

        // The action must be for 9001.
        assertEquals("9001", Store.str(server.store().list("approvalActions").get(0), "workflowSerial"));
        // The view that showed group 0 must be hidden, while the row bound last stays visible, so
        // the collapse has to hit the delegated request's own row.
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(View.VISIBLE, last.getVisibility());
    }

    @Test
    public void theConsultDialogKeepsItsRequestAndPickWhenTheScreenIsRecreated() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        ConsultWithDialog consult = opened(home, details(home), R.id.ll3, ConsultWithDialog.class);
        // The consultant is picked before recreation.
        pickFirst(consult, R.id.employeeLinearLayout, R.id.employeeListView);

        BaseActivityHome again = recreated(home);
        // The dialog is found again under its tag in the new activity and submitted, so its
        // request serial and picked consultant must have survived in its saved state.
        click(tagged(again.getSupportFragmentManager(), "CommentsManagerDialog", ConsultWithDialog.class), R.id.consultant_btn);
        settle(() -> !server.store().list("approvalActions").isEmpty());
        JsonObject kept = server.store().list("approvalActions").get(0);
        // The stored action must still name request 9001 and consultant 1002.
        assertEquals("9001", Store.str(kept, "workflowSerial"));
        assertEquals("1002", Store.str(kept, "consultantCode"));
    }

    @Test
    public void aDelegationSentAfterTheScreenIsRecreatedIsForItsRequestAndClosesTheDialog() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        opened(home, details(home), R.id.ll4, DelegateDialogFragment.class);
        // The dialog is opened in the old activity and taken from the recreated one before the
        // employee is picked.
        DelegateDialogFragment delegate = tagged(recreated(home).getSupportFragmentManager(), "CommentsManagerDialog", DelegateDialogFragment.class);
        pickFirst(delegate, R.id.employeeLinearLayout, R.id.employeeListView);
        click(delegate, R.id.delegate_btn);
        settle(() -> !delegate.isAdded());

        assertTrue(!delegate.isAdded());
        JsonObject kept = server.store().list("approvalActions").get(0);
        assertEquals("9001", Store.str(kept, "workflowSerial"));
        // The delegation must name request 9001 and delegate 1002, and the dialog must have
        // closed.
        assertEquals("1002", Store.str(kept, "delegatCode"));
    }

    @Test
    public void theDelegationDetailsDialogClosesWhenTheScreenIsRecreated() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        // showCommentsDialog is called with an empty list.
        home.showCommentsDialog(home, new ArrayList<>());
        settle();
        BaseActivityHome again = recreated(home);
        // After recreation the test expects no fragment left under the CommentsManagerDialog tag.
        assertEquals(null, again.getSupportFragmentManager().findFragmentByTag("CommentsManagerDialog"));
    }

    @Test
    public void anUpgradeDialogShowsItsDetailsAgainWhenTheScreenIsRecreated() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        // details_button opens the upgrade details under the tag DetailsDialog; tagged is called
        // once first to check it is there before the activity is recreated.
        details(home).findViewById(R.id.details_button).performClick();
        tagged(home.getSupportFragmentManager(), "DetailsDialog", UpgradeDetailsDialog.class);
        UpgradeDetailsDialog details = tagged(recreated(home).getSupportFragmentManager(), "DetailsDialog", UpgradeDetailsDialog.class);
        TextView after = view(details, R.id.after_position_val);
        // The recreated dialog must load its details again, so the test waits for the
        // after-position text.
        settle(() -> after.getText().length() > 0);
        assertEquals("Senior Accountant", after.getText().toString());
    }

    @Test
    public void anUpgradeTheServerFailsToAnswerShowsTheErrorMessage() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        // Replacing upgradeDetails with an empty array leaves the server no entry for the request,
        // and the app must then toast unknownError.
        server.store().seed().getAsJsonObject("approvals").add("upgradeDetails", new com.google.gson.JsonArray());
        details(home).findViewById(R.id.details_button).performClick();
        String error = home.getString(R.string.unknownError);
        settle(() -> error.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(error, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUpgradeShowsItsDetailsBeforeAndAfter() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        details(home).findViewById(R.id.details_button).performClick();
        UpgradeDetailsDialog details = tagged(home.getSupportFragmentManager(), "DetailsDialog", UpgradeDetailsDialog.class);
        TextView after = view(details, R.id.after_position_val);
        settle(() -> after.getText().length() > 0);
        assertEquals("Senior Accountant", after.getText().toString());
        // The before value is read without waiting, because it arrives in the same reply as the
        // after value awaited just above.
        assertEquals("Accountant", ((TextView) view(details, R.id.before_position_val)).getText().toString());
    }

    @Test
    public void theApprovalCommitteeDialogListsTheCommitteesOfARequest() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        // The dialog is built straight from a JSON string with one committee, not from a server
        // reply.
        app.dialog.ApprovalDialogs.newInstance("[{\"committee_name\":\"Grades committee\",\"status_desc\":\"Approved\","
                + "\"committee_notes\":\"\",\"committee_attachments\":\"\"}]")
                .show(home.getSupportFragmentManager(), "ApprovalCommitteeDialog");
        app.dialog.ApprovalDialogs dialog = tagged(home.getSupportFragmentManager(), "ApprovalCommitteeDialog",
                app.dialog.ApprovalDialogs.class);
        // Once the view exists, the adapter's count and the parsed committees field are read
        // directly.
        settle(() -> dialog.getView() != null);
        assertEquals(1, ((RecyclerView) view(dialog, R.id.recycler_approval_committee)).getAdapter().getItemCount());
        assertEquals("Grades committee", dialog.committees.get(0).getCommittee_name());
    }

    @Test
    public void recommendationsAndBusinessTripApprovalsListTheirWorkflows() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        // Employee screen 5 is expected to show ApprovalsFragment3 and screen 2 the business trip
        // approvals, each with one request.
        home.showEmployeeFragment(5, null);
        approvals(shown(home, ApprovalsFragment3.class), 1);
        home.showEmployeeFragment(2, null);
        ExpandableListView trips = approvals(shown(home, BusinessTripApprovalsFragment.class), 1);
        assertEquals(1, groups(trips));
        assertEquals("Omar Khalil", ((TextView) row(trips, 0).findViewById(R.id.nameTxt)).getText().toString());
        // The group row shows the requester's name and the request type.
        assertEquals("Business trip", ((TextView) row(trips, 0).findViewById(R.id.approvalTypeTxt)).getText().toString());
    }

    /** The employee search of the recommendations (employee screen 5), once it lists count members. */
    private static ListView recommendationsSearch(BaseActivityHome home, int count) {
        home.showEmployeeFragment(5, null);
        approvals(shown(home, ApprovalsFragment3.class), 1);
        // The search of the recommendations screen is an EmployeeSearchDialog tagged pop.
        click(shown(home, ApprovalsFragment3.class), R.id.searchEmployee);
        ListView members = view(tagged(home.getSupportFragmentManager(), "pop", EmployeeSearchDialog.class), R.id.listusers);
        // The wait is for at least count rows, so more may come in later, and a count of 0 passes
        // at once.
        settle(() -> count(members) >= count);
        return members;
    }

    /** Sara's team grown from Omar and Lina to size members. */
    private void teamOf(int size) {
        // The team array of employee 1001 holds member codes, and each new member is also added to
        // the seed's employees with an English name.
        com.google.gson.JsonArray team = server.store().employee("1001").getAsJsonArray("team");
        // Adds size minus 2 members with codes from 1100. For example, size 16 adds 14 members,
        // codes 1100 to 1113.
        for (int i = 0; i < size - 2; i++) {
            JsonObject member = new JsonObject(), user = new JsonObject();
            member.addProperty("code", String.valueOf(1100 + i));
            user.addProperty("englishName", "Member " + i);
            member.add("user", user);
            server.store().seed().getAsJsonArray("employees").add(member);
            team.add(String.valueOf(1100 + i));
        }
    }

    /** The different names a search lists, once the pages due in the next 9 seconds are in. */
    private static java.util.Set<String> names(ListView members) {
        // Three rounds of advancing the main looper by 3 s and settling let any delayed page
        // request run, so an extra or repeated page would be counted.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            settle();
        }
        // A set drops repeated names, so comparing its size with the list's count shows whether
        // any member was listed twice.
        java.util.Set<String> names = new java.util.HashSet<>();
        for (int i = 0; i < count(members); i++) names.add(((EmployeeTeam) members.getAdapter().getItem(i)).getEmployeeName());
        return names;
    }

    @Test
    public void theRecommendationsEmployeeSearchListsAFullPageOfMembersOnce() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        teamOf(15); // a full first page, and an empty second
        ListView members = recommendationsSearch(home, 15);
        // Both the distinct names and the rows must be 15, so the empty second page adds nothing
        // and the first is not listed again.
        assertEquals(15, names(members).size());
        assertEquals(15, count(members));
    }

    @Test
    public void theRecommendationsEmployeeSearchGoesOnToItsNextPageWhenTheScreenIsRecreated() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        // Sixteen members give a full first page of 15 and one member on a second page.
        teamOf(16);
        recommendationsSearch(home, 15);
        // The recreated dialog must go on to the second page and list all 16 members exactly once.
        EmployeeSearchDialog again = tagged(recreated(home).getSupportFragmentManager(), "pop", EmployeeSearchDialog.class);
        ListView members = view(again, R.id.listusers);
        assertEquals(16, names(members).size());
        assertEquals(16, count(members));
    }

    @Test
    public void theRecommendationsEmployeeSearchOfAnEmptyTeamIsRecreatedWithItsMessage() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        // An empty team array gives the search no members.
        server.store().employee("1001").add("team", new com.google.gson.JsonArray());
        recommendationsSearch(home, 0);
        EmployeeSearchDialog search = tagged(home.getSupportFragmentManager(), "pop", EmployeeSearchDialog.class);
        // The empty message must be visible before recreation, so the check after it compares like
        // with like.
        settle(() -> view(search, R.id.noDataText).getVisibility() == View.VISIBLE);
        EmployeeSearchDialog again = tagged(recreated(home).getSupportFragmentManager(), "pop", EmployeeSearchDialog.class);
        assertEquals(View.VISIBLE, view(again, R.id.noDataText).getVisibility());
    }

    @Test
    public void aBusinessTripCommentWithAnAmpersandReachesTheServerWhole() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        home.showEmployeeFragment(2, null);
        ExpandableListView trips = approvals(shown(home, BusinessTripApprovalsFragment.class), 1);
        // The group is expanded so the comment can be typed into its details row 1, while approve
        // is clicked on group row 0.
        trips.expandGroup(0);
        ((EditText) row(trips, 1).findViewById(R.id.editTextComment)).setText("Flights & hotel");

        row(trips, 0).findViewById(R.id.approveButton).performClick();
        // The trip's record in the server's approvals is read after the action.
        JsonObject trip = server.store().list("approvals").stream()
                .filter(r -> Store.str(r, "WF_serial").equals("9201")).findFirst().get();
        // The test waits until the trip's status is set, then expects its notes to hold the whole
        // comment.
        settle(() -> !Store.str(trip, "status").isEmpty());
        assertEquals("Flights & hotel", Store.str(trip, "notes"));
    }

    /** Omar's approvals (claims 9002, 9003, missing punches 9004, 9005, a grade step 9006), with the claim details shown as for the server's version. */
    private ExpandableListView omarsApprovals(BaseActivityHome home) {
        // Reopens screen 0 on each call, so attendance can be called again on a fresh list after
        // leaving for the attendance screen.
        home.showEmployeeFragment(0, null);
        return approvals(shown(home, ApprovalsFragment2.class), 5);
    }

    /** The details of the group, as its row shows them once expanded. */
    private static View detailsOf(ExpandableListView list, int group) {
        // getChildView with no view to reuse inflates and binds the group's first child, so the
        // group need not be expanded or laid out.
        return list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
    }

    /** The amounts the claim details dialog of the group lists. */
    private static List<String> claimAmounts(BaseActivityHome home, ExpandableListView list, int group) {
        detailsOf(list, group).findViewById(R.id.claimDetailsContainer).performClick();
        // The claim details dialog is tagged claimDetails.
        FinancialClaimDetailsDialog dialog = tagged(home.getSupportFragmentManager(), "claimDetails", FinancialClaimDetailsDialog.class);
        RecyclerView rows = view(dialog, R.id.listview);
        settle(() -> rows.getAdapter() != null);
        List<String> amounts = new ArrayList<>();
        // items is read from the ClaimAmountAdapter, and each ExpenseTypeAmount gives its amount's
        // value as a string.
        for (Object item : ((ClaimAmountAdapter) rows.getAdapter()).items) {
            amounts.add(((DetailsFinancialClaim.ExpenseTypeAmount) item).getAmount().getValue());
        }
        // Dismissing and settling clears the tag, so the next call finds the next claim's dialog.
        dialog.dismiss();
        settle();
        return amounts;
    }

    /** The date and first time in of the attendance record the group's button opens. */
    private static String attendance(BaseActivityHome home, ExpandableListView list, int group) throws Exception {
        // ralsaVelButton is expected to open AttendanceDetailsFragment in place of the approvals
        // screen.
        detailsOf(list, group).findViewById(R.id.ralsaVelButton).performClick();
        AttendanceDetailsFragment record = shown(home, AttendanceDetailsFragment.class);
        // items holds JSONObjects once loaded; the date text and the first row's time_in value are
        // joined with a space.
        settle(() -> record.items != null);
        return record.attendanceDateValue.getText() + " "
                + ((JSONObject) record.items.get(0)).getJSONObject("time_in").getString("value");
    }

    @Test
    public void aClaimsDetailsDialogShowsItsAmountsAgainWhenTheScreenIsRecreated() throws Exception {
        BaseActivityHome home = homeOf("1002", "Omar2024");
        // The claim dialog is opened in the old activity and looked up in the recreated one, where
        // it must show the claimant and both amounts again.
        detailsOf(omarsApprovals(home), 0).findViewById(R.id.claimDetailsContainer).performClick();
        tagged(home.getSupportFragmentManager(), "claimDetails", FinancialClaimDetailsDialog.class);
        FinancialClaimDetailsDialog dialog = tagged(recreated(home).getSupportFragmentManager(), "claimDetails", FinancialClaimDetailsDialog.class);
        RecyclerView rows = view(dialog, R.id.listview);
        settle(() -> rows.getAdapter() != null);
        assertEquals("Lina Nasser", ((TextView) view(dialog, R.id.empNameTxt)).getText().toString());
        assertEquals(2, rows.getAdapter().getItemCount());
    }

    @Test
    public void aClaimTheServerFailsToAnswerShowsTheErrorMessage() throws Exception {
        BaseActivityHome home = homeOf("1002", "Omar2024");
        ExpandableListView list = omarsApprovals(home);
        // The claim details are emptied after the list has loaded, so only the dialog's request
        // finds nothing.
        server.store().seed().getAsJsonObject("approvals").add("financialClaimDetails", new com.google.gson.JsonArray());
        detailsOf(list, 0).findViewById(R.id.claimDetailsContainer).performClick();
        String error = home.getString(R.string.unknownError);
        settle(() -> error.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(error, org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aClaimOrUpgradeDialogClosedBeforeItsLoadFailsDoesNotCrashTheApp() throws Exception {
        BaseActivityHome home = homeOf("1002", "Omar2024");
        ExpandableListView list = omarsApprovals(home);
        // With the server stopped, each dialog is dismissed right after its commit, before its
        // failure comes in.
        server.stop();
        detailsOf(list, 0).findViewById(R.id.claimDetailsContainer).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        ((FinancialClaimDetailsDialog) home.getSupportFragmentManager().findFragmentByTag("claimDetails")).dismissNow();
        settle();
        // After settling, the failure must leave no fragment under the tag and no crash.
        assertEquals(null, home.getSupportFragmentManager().findFragmentByTag("claimDetails"));
        // Group 4 is the grade step, whose details_button opens the upgrade dialog.
        detailsOf(list, 4).findViewById(R.id.details_button).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        ((UpgradeDetailsDialog) home.getSupportFragmentManager().findFragmentByTag("DetailsDialog")).dismissNow();
        settle();
        assertEquals(null, home.getSupportFragmentManager().findFragmentByTag("DetailsDialog"));
    }

    @Test
    public void aClaimOrUpgradeTheServerAnswersWithAnEmptyReplyShowsTheErrorMessage() throws Exception {
        BaseActivityHome home = homeOf("1002", "Omar2024");
        ExpandableListView list = omarsApprovals(home);
        JsonObject approvals = server.store().seed().getAsJsonObject("approvals");
        // Empty strings for 9002 and 9006 give the server an empty reply for the claim and for the
        // upgrade.
        approvals.getAsJsonObject("financialClaimDetails").addProperty("9002", "");
        approvals.getAsJsonObject("upgradeDetails").addProperty("9006", "");
        // The toast count is taken first, so each wait expects exactly one more toast, which the
        // latest toast's text alone could not show for two identical messages.
        int shown = ShadowToast.shownToastCount();
        detailsOf(list, 0).findViewById(R.id.claimDetailsContainer).performClick();
        settle(() -> ShadowToast.shownToastCount() == shown + 1);
        detailsOf(list, 4).findViewById(R.id.details_button).performClick();
        settle(() -> ShadowToast.shownToastCount() == shown + 2);
        assertEquals(shown + 2, ShadowToast.shownToastCount());
        assertEquals(home.getString(R.string.unknownError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void claimAndUpgradeDetailsLoadForAPasswordWithAnAmpersand() throws Exception {
        BaseActivityHome home = homeOf("1002", "Omar2024");
        ExpandableListView list = omarsApprovals(home);
        server.store().setPassword(server.store().employee("1002"), "Omar&2024");
        new LocalStore(home).saveLoginValues("1002", "Omar&2024", "1");
        // The first claim lists two amounts, 120 and 70, even with the & password.
        assertEquals(List.of("120", "70"), claimAmounts(home, list, 0));
        detailsOf(list, 4).findViewById(R.id.details_button).performClick();
        TextView after = view(tagged(home.getSupportFragmentManager(), "DetailsDialog", UpgradeDetailsDialog.class),
                R.id.after_salary_val);
        settle(() -> after.getText().length() > 0);
        // The upgrade's after salary must also load with that password.
        assertEquals("7300", after.getText().toString());
    }

    @Test
    public void claimAndAttendanceDetailsAreThoseOfTheirWorkflow() throws Exception {
        BaseActivityHome home = homeOf("1002", "Omar2024");
        ExpandableListView list = omarsApprovals(home);
        assertEquals(List.of("120", "70"), claimAmounts(home, list, 0));
        // Group 1's claim has one amount, 640, so each dialog shows its own workflow's amounts and
        // not those of the first claim.
        assertEquals(List.of("640"), claimAmounts(home, list, 1));

        // Groups 2 and 3 are the two missing punches, each opening its own record.
        assertEquals("07/12/2026 08:02", attendance(home, list, 2));
        // omarsApprovals is called again because attendance left the approvals screen.
        assertEquals("09/12/2026 07:55", attendance(home, omarsApprovals(home), 3));
    }

    @Test
    public void attendanceDetailsKeepTheirRowsThroughASavedState() throws Exception {
        BaseActivityHome home = homeOf("1002", "Omar2024");
        attendance(home, omarsApprovals(home), 2);
        AttendanceDetailsFragment record = shown(home, AttendanceDetailsFragment.class);
        // The saved state is written to a Parcel and read back from position 0, so every value in
        // it must survive parceling.
        Parcel parcel = Parcel.obtain();
        home.getSupportFragmentManager().saveFragmentInstanceState(record).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        AttendanceDetailsFragment again = new AttendanceDetailsFragment();
        again.setArguments(record.getArguments());
        again.setInitialSavedState(Fragment.SavedState.CREATOR.createFromParcel(parcel));
        // commitNow creates the new fragment at once, and its items must already match without
        // settling, so they come from the saved state and not from a new request.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, again).commitNow();
        assertEquals(record.items.size(), again.items.size());
        assertEquals("07/12/2026", again.attendanceDateValue.getText().toString());
    }

    @Test
    public void aCommitteesRowIsOnlyApprovedWithTheCommitteesAction() throws Exception {
        BaseActivityHome home = homeOf("1002", "Omar2024");
        ExpandableListView list = omarsApprovals(home);
        // Row 0 is an ordinary request with reject visible.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.rejectButton).getVisibility());
        View committee = row(list, 1);
        // Row 1 is a committee request: reject is INVISIBLE and consult (ll3) is GONE in its
        // details.
        assertEquals(View.INVISIBLE, committee.findViewById(R.id.rejectButton).getVisibility());
        assertEquals(View.GONE, detailsOf(list, 1).findViewById(R.id.ll3).getVisibility());

        committee.findViewById(R.id.approveButton).performClick();
        settle(() -> !server.store().list("approvalActions").isEmpty());
        JsonObject kept = server.store().list("approvalActions").get(0);
        // Approving it records action -3 instead of the 2 an ordinary approval records.
        assertEquals("-3", Store.str(kept, "approvalAction"));
        assertEquals("9003", Store.str(kept, "workflowSerial"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second of looper time the approved row goes, leaving four of the five groups.
        settle(() -> groups(list) == 4);
        assertEquals(4, groups(list));
    }

    @Test
    public void pushWithCode9ShowsANotificationThatOpensTheMessageDialog() throws Exception {
        // Only a login is needed, and no home activity, since the push arrives with the app in the
        // background.
        logIn("1002", "Omar2024");
        Context context = context();
        inBackground();
        List<Intent> broadcasts = new java.util.ArrayList<>();
        // A receiver registered for pushNotification on LocalBroadcastManager collects what the
        // service broadcasts.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("pushNotification"));

        // setupService creates the Firebase service, and the message carries code 9 with its text.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("hr@push")
                .addData("Code", "9").addData("msg", "Happy new year").addData("wf_serial", "Greetings").build());

        Intent open = notificationIntent();
        assertEquals(BaseActivityHome.class.getName(), open.getComponent().getClassName());
        // The notification opens BaseActivityHome with the push code as its fragment extra.
        assertEquals("9", open.getStringExtra("fragment"));
        // LocalBroadcastManager delivers on the main looper, so the looper is idled before the
        // broadcast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9", broadcasts.get(0).getStringExtra("Code"));
        // One code 9 push counts 1 under countGreetingsKey in MyPrefs.
        assertEquals(1, context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                .getInt(MyFirebaseMessagingService.countGreetingsKey, 0));

        Robolectric.buildActivity(BaseActivityHome.class, open).setup();
        // Opening the notification's intent must show a NotificationDialog.
        settle(() -> ShadowDialog.getLatestDialog() instanceof NotificationDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NotificationDialog);
    }

    @Test
    public void huaweiPushForAnApprovalOpensTheApprovals() throws Exception {
        logIn("1001", "Sara2024");
        inBackground();
        Bundle message = new Bundle();
        message.putString("Code", "1");
        message.putString("msg", "A request waits for your approval");
        message.putString("wf_serial", "9001");

        // The HMS RemoteMessage is built from a Bundle with the same keys the Firebase test passes
        // as data.
        Robolectric.setupService(MyPushService.class).onMessageReceived(new com.huawei.hms.push.RemoteMessage(message));

        Intent open = notificationIntent();
        assertEquals("1", open.getStringExtra("fragment"));
        BaseActivityHome home = Robolectric.buildActivity(BaseActivityHome.class, open).setup().get();
        // Code 1 opens ApprovalsFragment2 with the manager's one waiting request.
        approvals(shown(home, ApprovalsFragment2.class), 1);
    }

    @Test
    public void aNewPushTokenIsRegisteredWithTheServer() throws Exception {
        logIn("1002", "Omar2024");
        // onNewToken is called with only a login done.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("push-token-1002");
        home();
        // home() is called before the wait, and the token must then show up in the server's
        // devices list.
        settle(() -> !server.store().list("devices").isEmpty());
        assertTrue(server.store().list("devices").get(0).toString().contains("push-token-1002"));
    }

    @Test
    public void approvalsWidgetOpensTheApprovals() throws Exception {
        logIn("1001", "Sara2024");
        // The widget shadow creates the widget with its layout.
        int id = shadowOf(AppWidgetManager.getInstance(context()))
                .createWidget(WorkFlowApprovalWidgets.class, R.layout.simple_app_widget_workflow);
        View widget = shadowOf(AppWidgetManager.getInstance(context())).getViewFor(id);
        // The click on tvWidget starts an activity, which the application's shadow records.
        widget.findViewById(R.id.tvWidget).performClick();

        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BaseActivityHome.class.getName(), open.getComponent().getClassName());
        // The extra is set on the intent before the activity is built from it; the activity must
        // then show ApprovalsFragment2.
        open.putExtra("isFromFingerTouch", true);
        BaseActivityHome home = Robolectric.buildActivity(BaseActivityHome.class, open).setup().get();
        assertNotNull(shown(home, ApprovalsFragment2.class));
    }

    @Test
    public void aBusinessTripResumptionDateIsSentForAPasswordWithAnAmpersand() throws Exception {
        BaseActivityHome home = homeOf("1002", "Omar2024");
        // The seed's trip resumption is given a date, so its row has something to send.
        server.store().seed().getAsJsonObject("approvals").getAsJsonObject("businessTripResumptions")
                .getAsJsonArray("1002").get(0).getAsJsonObject().addProperty("ReumptionDate", "06/12/2026");
        home.showMenuFragment(22);
        NotificationPanelFragment panel = shown(home, NotificationPanelFragment.class);
        click(panel, R.id.loadBusinessTripResumption);
        ListView trips = view(panel, R.id.businessTripResumptionListView);
        settle(() -> count(trips) == 1);
        // The password with & is set on the server and stored on the phone only after the list was
        // loaded.
        server.store().setPassword(server.store().employee("1002"), "Omar&2024");
        new LocalStore(home).saveLoginValues("1002", "Omar&2024", "1");

        // Closed and opened again, the list's rows send the password now stored.
        click(panel, R.id.loadBusinessTripResumption);
        click(panel, R.id.loadBusinessTripResumption);
        // The list is reopened and the test waits for its one row before tapping submit.
        settle(() -> trips.getChildCount() == 1);
        trips.getChildAt(0).findViewById(R.id.submit).performClick();
        settle(() -> !server.store().list("resumptionsSent").isEmpty());
        // Serial 601 is the business trip resumption.
        assertEquals("601", Store.str(server.store().list("resumptionsSent").get(0), "serial"));
    }

    @Test
    public void aBusinessTripResumptionAnsweredOrFailedAfterTheScreenTurnedLeavesTheAppRunning() throws Exception {
        BaseActivityHome home = homeOf("1002", "Omar2024");
        server.store().seed().getAsJsonObject("approvals").getAsJsonObject("businessTripResumptions")
                .getAsJsonArray("1002").get(0).getAsJsonObject().addProperty("ReumptionDate", "06/12/2026");
        home.showMenuFragment(22);
        // Two rounds: in the first the held reply succeeds, in the second the server is stopped
        // before the reply is let through.
        for (boolean fails : new boolean[]{false, true}) {
            // A tap loads the trips, and shows them again once turned.
            NotificationPanelFragment panel = shown(home, NotificationPanelFragment.class);
            click(panel, R.id.loadBusinessTripResumption);
            ListView trips = view(panel, R.id.businessTripResumptionListView);
            settle(() -> trips.getChildCount() == 1);
            // The latch is counted down after recreation; the test relies on it to hold the
            // TripResumptionAPI reply back until then, so the reply lands after the screen has
            // turned.
            java.util.concurrent.CountDownLatch reply = HomeTestSupport.slowRequests("/TripResumptionAPI");
            trips.getChildAt(0).findViewById(R.id.submit).performClick();
            // home becomes the recreated activity, so the next round and the final check use it.
            home = recreated(home);
            if (fails) server.stop();
            reply.countDown();
            // The first round waits for the resumption to be stored; the second passes at once and
            // relies on the plain settle that follows.
            settle(() -> fails || !server.store().list("resumptionsSent").isEmpty());
            settle();
        }
        // Only the first round reached the server, and the panel is still shown after the failed
        // second.
        assertEquals(1, server.store().list("resumptionsSent").size());
        assertNotNull(shown(home, NotificationPanelFragment.class));
    }

    @Test
    public void sendingAVacationResumptionDateRemovesItFromTheList() throws Exception {
        BaseActivityHome home = homeOf("1002", "Omar2024");
        ListView vacations = resumptions(home);
        View item = vacations.getChildAt(0);

        // Submitting with no date shows a pop message on the activity and sends nothing.
        item.findViewById(R.id.submit).performClick();
        settle(() -> home.getSupportFragmentManager().findFragmentByTag("pop") != null);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("pop"));
        assertTrue(server.store().list("resumptionsSent").isEmpty());

        // The date area is tapped, then the adapter's date listener is called directly, with the
        // month zero-based as DatePickerDialog passes it.
        item.findViewById(R.id.resumeDateLinearLayout).performClick();
        settle();
        ((app.adapter.VacationResumptionAdapter) vacations.getAdapter()).dateListener.onDateSet(null, 2026, 11, 11);
        item.findViewById(R.id.submit).performClick();
        settle(() -> !server.store().list("resumptionsSent").isEmpty());
        // Serial 501 is the vacation resumption.
        assertEquals("501", Store.str(server.store().list("resumptionsSent").get(0), "serial"));
    }
}
