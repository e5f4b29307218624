package app.screens;

import static app.screens.ApprovalsTestSupport.count;
import static app.screens.ApprovalsTestSupport.groupCount;
import static app.screens.ApprovalsTestSupport.groups;
import static app.screens.ApprovalsTestSupport.home;
import static app.screens.ApprovalsTestSupport.settle;
import static app.screens.ApprovalsTestSupport.shown;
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
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.NotificationDialog;
import com.fenrevan.android.mename.fcm.MyFirebaseMessagingService;
import com.fenrevan.android.mename.fcm.MyPushService;
import com.fenrevan.android.mename.stub.HrServer;
import com.fenrevan.android.mename.stub.Store;
import com.fenrevan.android.mename.ui.BaseActivityHome;
import com.fenrevan.android.mename.ui.WorkFlowApprovalWidgets;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** The approvals part's jobs, opened from the home screen against the stand-in HR server. */
@RunWith(RobolectricTestRunner.class)
public class ApprovalsPartTest {

    private HrServer server;

    @After
    public void tearDown() {
        ApprovalsTestSupport.stop();
    }

    private BaseActivityHome managerHome() throws Exception {
        server = ApprovalsTestSupport.start("1001", "Sara2024");
        return home();
    }

    private static View row(ExpandableListView list, int position) {
        settle(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    @Test
    public void notificationPanelListsResumptionsAndOpensTheApprovals() throws Exception {
        server = ApprovalsTestSupport.start("1002", "Omar2024");
        BaseActivityHome home = home();
        home.showMenuFragment(22);
        NotificationPanelFragment panel = shown(home, NotificationPanelFragment.class);

        panel.getView().findViewById(R.id.loadVacationResumption).performClick();
        ListView vacations = panel.getView().findViewById(R.id.vacationResumptionListView);
        settle(() -> count(vacations) == 1);
        assertEquals(1, count(vacations));
        assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.vacationResumptionParant).getVisibility());

        panel.getView().findViewById(R.id.loadWorkFlow).performClick();
        assertNotNull(shown(home, ApprovalsFragment2.class));
    }

    @Test
    public void myApprovalsListTheWorkflowsAndTheTeamSearchOpensOneMembersApprovals() throws Exception {
        BaseActivityHome home = managerHome();
        home.showEmployeeFragment(0, null);
        ApprovalsFragment2 mine = shown(home, ApprovalsFragment2.class);
        ExpandableListView list = groups(mine, 1);
        assertEquals("Lina Nasser", ((TextView) row(list, 0).findViewById(R.id.nameTxt)).getText().toString());

        mine.getView().findViewById(R.id.searchEmployee).performClick();
        settle();
        TeamSearchDialog search = (TeamSearchDialog) home.getSupportFragmentManager().findFragmentByTag("pop");
        ListView members = search.getView().findViewById(R.id.listusers);
        settle(() -> count(members) == 2);
        ((EditText) search.getView().findViewById(R.id.username)).setText("lina");
        members.performItemClick(null, 0, 0);

        ApprovalsFragment one = shown(home, ApprovalsFragment.class);
        ExpandableListView linas = groups(one, 1);
        assertEquals("Lina Nasser", ((TextView) row(linas, 0).findViewById(R.id.nameTxt)).getText().toString());
    }

    @Test
    public void approvingARequestRemovesItsRowAndTheServerKeepsTheDecision() throws Exception {
        BaseActivityHome home = managerHome();
        home.showEmployeeFragment(0, null);
        ExpandableListView list = groups(shown(home, ApprovalsFragment2.class), 1);

        row(list, 0).findViewById(R.id.approveButton).performClick();
        settle(() -> !server.store().list("approvalActions").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();

        assertEquals(0, groupCount(list));
        List<JsonObject> kept = server.store().list("approvalActions");
        assertEquals("2", Store.str(kept.get(0), "approvalAction"));
        assertEquals("9001", Store.str(kept.get(0), "workflowSerial"));
        home.showEmployeeFragment(0, null);
        ApprovalsFragment2 again = shown(home, ApprovalsFragment2.class);
        settle();
        assertEquals(0, groupCount(again.getView().findViewById(R.id.approvalsListView)));
    }

    @Test
    public void managerCommentsAndConsultationHistoryOpenInTheirDialogs() throws Exception {
        BaseActivityHome home = managerHome();
        home.showEmployeeFragment(0, null);
        ExpandableListView list = groups(shown(home, ApprovalsFragment2.class), 1);
        list.expandGroup(0);
        settle(() -> list.getChildCount() > 1);
        View child = list.getChildAt(1);

        child.findViewById(R.id.ll1).performClick();
        settle();
        CommentsDialogFragment comments = (CommentsDialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("CommentsManagerDialog");
        RecyclerView commentList = comments.getView().findViewById(R.id.recycler_comments_history);
        assertEquals(1, commentList.getAdapter().getItemCount());
        comments.dismiss();
        settle();

        child.findViewById(R.id.ll2).performClick();
        settle();
        ConsultationHistoryDialogFragment history = (ConsultationHistoryDialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("CommentsManagerDialog");
        assertEquals("Omar Khalil", history.consultations.get(0).getTo());
    }

    private ConsultWithDialog consultDialog(BaseActivityHome home) {
        ExpandableListView list = groups(shown(home, ApprovalsFragment2.class), 1);
        list.expandGroup(0);
        settle(() -> list.getChildCount() > 1);
        list.getChildAt(1).findViewById(R.id.ll3).performClick();
        settle();
        return (ConsultWithDialog) home.getSupportFragmentManager().findFragmentByTag("CommentsManagerDialog");
    }

    @Test
    public void consultingAnEmployeeIsKeptInTheConsultationHistory() throws Exception {
        BaseActivityHome home = managerHome();
        home.showEmployeeFragment(0, null);
        ConsultWithDialog consult = consultDialog(home);
        ListView employees = consult.getView().findViewById(R.id.employeeListView);
        settle(() -> count(employees) == 2);
        consult.getView().findViewById(R.id.employeeLinearLayout).performClick();
        employees.performItemClick(null, 0, 0);
        ((EditText) consult.getView().findViewById(R.id.manger_text_comments)).setText("Can we afford it?");
        consult.getView().findViewById(R.id.consultant_btn).performClick();
        settle(() -> !server.store().list("approvalActions").isEmpty());

        JsonObject kept = server.store().list("approvalActions").get(0);
        assertEquals("-2", Store.str(kept, "approvalAction"));
        assertEquals("1002", Store.str(kept, "consultantCode"));
        home.showEmployeeFragment(0, null);
        ExpandableListView list = groups(shown(home, ApprovalsFragment2.class), 1);
        list.expandGroup(0);
        settle(() -> list.getChildCount() > 1);
        list.getChildAt(1).findViewById(R.id.ll2).performClick();
        settle();
        ConsultationHistoryDialogFragment history = (ConsultationHistoryDialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag("CommentsManagerDialog");
        assertEquals(2, history.consultations.size());
    }

    @Test
    public void consultingWithoutAnEmployeeShowsTheMessageAndSendsNothing() throws Exception {
        BaseActivityHome home = managerHome();
        home.showEmployeeFragment(0, null);
        ConsultWithDialog consult = consultDialog(home);
        consult.getView().findViewById(R.id.consultant_btn).performClick();
        settle();
        assertNotNull(consult.getChildFragmentManager().findFragmentByTag("pop"));
        assertTrue(server.store().list("approvalActions").isEmpty());
    }

    @Test
    public void anUpgradeShowsItsDetailsBeforeAndAfter() throws Exception {
        BaseActivityHome home = managerHome();
        home.showEmployeeFragment(0, null);
        ExpandableListView list = groups(shown(home, ApprovalsFragment2.class), 1);
        list.expandGroup(0);
        settle(() -> list.getChildCount() > 1);
        list.getChildAt(1).findViewById(R.id.details_button).performClick();
        settle();
        UpgradeDetailsDialog details = (UpgradeDetailsDialog) home.getSupportFragmentManager().findFragmentByTag("DetailsDialog");
        TextView after = details.getView().findViewById(R.id.after_position_val);
        settle(() -> after.getText().length() > 0);
        assertEquals("Senior Accountant", after.getText().toString());
        assertEquals("Accountant", ((TextView) details.getView().findViewById(R.id.before_position_val)).getText().toString());
    }

    @Test
    public void theApprovalCommitteeDialogListsTheCommitteesOfARequest() throws Exception {
        BaseActivityHome home = managerHome();
        app.dialog.ApprovalDialogs.newInstance("[{\"committee_name\":\"Grades committee\",\"status_desc\":\"Approved\","
                + "\"committee_notes\":\"\",\"committee_attachments\":\"\"}]")
                .show(home.getSupportFragmentManager(), "ApprovalCommitteeDialog");
        settle();
        app.dialog.ApprovalDialogs dialog = (app.dialog.ApprovalDialogs) home.getSupportFragmentManager()
                .findFragmentByTag("ApprovalCommitteeDialog");
        assertEquals(1, ((RecyclerView) dialog.getView().findViewById(R.id.recycler_approval_committee)).getAdapter().getItemCount());
        assertEquals("Grades committee", dialog.committees.get(0).getCommittee_name());
    }

    @Test
    public void recommendationsAndBusinessTripApprovalsListTheirWorkflows() throws Exception {
        BaseActivityHome home = managerHome();
        home.showEmployeeFragment(5, null);
        groups(shown(home, ApprovalsFragment3.class), 1);
        home.showEmployeeFragment(2, null);
        ExpandableListView trips = groups(shown(home, BusinessTripApprovalsFragment.class), 1);
        assertEquals(1, groupCount(trips));
    }

    @Test
    public void pushWithCode9ShowsANotificationThatOpensTheMessageDialog() throws Exception {
        server = ApprovalsTestSupport.start("1002", "Omar2024");
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), 1, new String[0]);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(background));

        List<Intent> broadcasts = new java.util.ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("pushNotification"));

        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("hr@push")
                .addData("Code", "9").addData("msg", "Happy new year").addData("wf_serial", "Greetings").build());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BaseActivityHome.class.getName(), open.getComponent().getClassName());
        assertEquals("9", open.getStringExtra("fragment"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9", broadcasts.get(0).getStringExtra("Code"));
        assertEquals(1, context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                .getInt(MyFirebaseMessagingService.countGreetingsKey, 0));

        Robolectric.buildActivity(BaseActivityHome.class, open).setup();
        settle(() -> ShadowDialog.getLatestDialog() instanceof NotificationDialog);
        assertTrue(ShadowDialog.getLatestDialog() instanceof NotificationDialog);
    }

    @Test
    public void huaweiPushForAnApprovalOpensTheApprovals() throws Exception {
        server = ApprovalsTestSupport.start("1001", "Sara2024");
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), 1, new String[0]);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(background));
        Bundle message = new Bundle();
        message.putString("Code", "1");
        message.putString("msg", "A request waits for your approval");
        message.putString("wf_serial", "9001");

        Robolectric.setupService(MyPushService.class).onMessageReceived(new com.huawei.hms.push.RemoteMessage(message));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent open = shadowOf(shadowOf(manager).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("1", open.getStringExtra("fragment"));
        BaseActivityHome home = Robolectric.buildActivity(BaseActivityHome.class, open).setup().get();
        groups(shown(home, ApprovalsFragment2.class), 1);
    }

    @Test
    public void aNewPushTokenIsRegisteredWithTheServer() throws Exception {
        server = ApprovalsTestSupport.start("1002", "Omar2024");
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("push-token-1002");
        home();
        settle(() -> !server.store().list("devices").isEmpty());
        assertTrue(server.store().list("devices").get(0).toString().contains("push-token-1002"));
    }

    @Test
    public void approvalsWidgetOpensTheApprovals() throws Exception {
        server = ApprovalsTestSupport.start("1001", "Sara2024");
        Context context = RuntimeEnvironment.getApplication();
        int id = shadowOf(AppWidgetManager.getInstance(context))
                .createWidget(WorkFlowApprovalWidgets.class, R.layout.simple_app_widget_workflow);
        View widget = shadowOf(AppWidgetManager.getInstance(context)).getViewFor(id);
        widget.findViewById(R.id.tvWidget).performClick();

        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BaseActivityHome.class.getName(), open.getComponent().getClassName());
        open.putExtra("isFromFingerTouch", true);
        BaseActivityHome home = Robolectric.buildActivity(BaseActivityHome.class, open).setup().get();
        assertNotNull(shown(home, ApprovalsFragment2.class));
    }

    @Test
    public void sendingAVacationResumptionDateRemovesItFromTheList() throws Exception {
        server = ApprovalsTestSupport.start("1002", "Omar2024");
        BaseActivityHome home = home();
        home.showMenuFragment(22);
        NotificationPanelFragment panel = shown(home, NotificationPanelFragment.class);
        panel.getView().findViewById(R.id.loadVacationResumption).performClick();
        ListView vacations = panel.getView().findViewById(R.id.vacationResumptionListView);
        settle(() -> count(vacations) == 1);
        settle(() -> vacations.getChildCount() == 1);
        View item = vacations.getChildAt(0);

        item.findViewById(R.id.submit).performClick();
        settle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("pop"));
        assertTrue(server.store().list("resumptionsSent").isEmpty());

        item.findViewById(R.id.resumeDateLinearLayout).performClick();
        settle();
        ((app.adapter.VacationResumptionAdapter) vacations.getAdapter()).dateListener.onDateSet(null, 2026, 11, 11);
        item.findViewById(R.id.submit).performClick();
        settle(() -> !server.store().list("resumptionsSent").isEmpty());
        assertEquals("501", Store.str(server.store().list("resumptionsSent").get(0), "serial"));
    }
}
