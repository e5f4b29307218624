package app.attendance;

import static app.attendance.TimeTestSupport.count;
import static app.attendance.TimeTestSupport.home;
import static app.attendance.TimeTestSupport.message;
import static app.attendance.TimeTestSupport.pickFirst;
import static app.attendance.TimeTestSupport.settle;
import static app.attendance.TimeTestSupport.shown;
import static app.attendance.TimeTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.stub.HrServer;
import com.fenrevan.android.mename.stub.Store;
import com.fenrevan.android.mename.ui.AlarmBroadcastReceiver;
import com.fenrevan.android.mename.ui.BaseActivityHome;
import com.fenrevan.android.mename.ui.RalsaVelWidgets;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.ralsavel.RalsaVelFragment2;
import app.util2.AppUtils;
import app.roster.RosterScheduleFragment;
import app.roster.SwapShiftDialog;
import app.timesheet2.TimeSheetEntryFragment;
import app.timesheet2.TimeSheetFragment;
import app.vacation2.PlannedVacationFragment;
import app.vacation2.PlannedVacationFragment2;
import teamworkflow.RosterAdapterFragment;
import veldeno.VeldeNoFragment;

/** The time part's jobs, opened from the home screen against the stand-in HR server. */
@RunWith(RobolectricTestRunner.class)
public class TimePartTest {

    private HrServer server;

    @After
    public void tearDown() {
        TimeTestSupport.stop();
    }

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(c.getTime());
    }

    private TimeManagementFragment hub(BaseActivityHome home) {
        home.showMenuFragment(4);
        return shown(home, TimeManagementFragment.class);
    }

    private <T extends DialogFragment> T popup(BaseActivityHome home, Class<T> type) {
        settle(() -> type.isInstance(home.getSupportFragmentManager().findFragmentByTag("popupForm")));
        return type.cast(home.getSupportFragmentManager().findFragmentByTag("popupForm"));
    }

    private static int groups(android.view.View list) {
        ExpandableListView view = (ExpandableListView) list;
        return view.getExpandableListAdapter() == null ? 0 : view.getExpandableListAdapter().getGroupCount();
    }

    /** A device with location on, the app allowed to use it and no mock-location app. */
    private static LocationManager locationReady() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        int op = ReflectionHelpers.callStaticMethod(AppOpsManager.class, "strOpToOp",
                ReflectionHelpers.ClassParameter.from(String.class, AppOpsManager.OPSTR_MOCK_LOCATION));
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(op, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        return locations;
    }

    @Test
    public void hubShowsTheEmployeeAndOpensTheTimesheetList() throws Exception {
        server = TimeTestSupport.start("1001", "Sara2024");
        BaseActivityHome home = home();
        TimeManagementFragment hub = hub(home);
        assertEquals("Sara Haddad", text(hub, R.id.nametext));

        hub.getView().findViewById(R.id.loadTimeSheet).performClick();
        TimeSheetFragment list = popup(home, TimeSheetFragment.class);
        assertNotNull(list.getView().findViewById(R.id.onlineRequestsListView));
    }

    @Test
    public void checkInSendsThePunchWithTheChosenTypeAndPlace() throws Exception {
        server = TimeTestSupport.start("1002", "Omar2024");
        LocationManager locations = locationReady();
        BaseActivityHome home = home();
        home.showReportFragment(0);
        RalsaVelFragment2 checkIn = shown(home, RalsaVelFragment2.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.95);
        here.setLongitude(35.91);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        settle();

        pickFirst(checkIn, R.id.llTransactionType, R.id.lvTransactionType);
        pickFirst(checkIn, R.id.llTransactionSubType, R.id.lvTransactionSubType);
        checkIn.getView().findViewById(R.id.buttonSubmit).performClick();
        settle(() -> server.store().list("punches").size() == 1);

        JsonObject punch = server.store().list("punches").get(0);
        assertEquals("1002", Store.str(punch, "employeeCode"));
        assertEquals("31.95", Store.str(punch, "latitude"));
        assertFalse(Store.str(punch, "transactionType").isEmpty());
    }

    @Test
    public void missingPunchesListTheEmployeesRecords() throws Exception {
        server = TimeTestSupport.start("1002", "Omar2024");
        BaseActivityHome home = home();
        hub(home).getView().findViewById(R.id.loadPunches).performClick();
        VeldeNoFragment punches = popup(home, VeldeNoFragment.class);
        settle(() -> groups(punches.getView().findViewById(R.id.onlineRequestsListView)) == 1);
        assertEquals(1, groups(punches.getView().findViewById(R.id.onlineRequestsListView)));
        punches.dismiss();
        settle();

        // The hub's add icon opens the same list in the home's frame.
        ((TimeManagementFragment) home.getSupportFragmentManager().findFragmentById(R.id.frame_container))
                .getView().findViewById(R.id.addVeldeNo).performClick();
        VeldeNoFragment inFrame = shown(home, VeldeNoFragment.class);
        settle(() -> groups(inFrame.getView().findViewById(R.id.onlineRequestsListView)) == 1);
        assertEquals(1, groups(inFrame.getView().findViewById(R.id.onlineRequestsListView)));
    }

    @Test
    public void timesheetEntryIsSavedConfirmedAndListed() throws Exception {
        server = TimeTestSupport.start("1002", "Omar2024");
        BaseActivityHome home = home();
        home.showReportFragment(2);
        TimeSheetEntryFragment entry = shown(home, TimeSheetEntryFragment.class);
        ((TextView) entry.getView().findViewById(R.id.dateTxt)).setText(day(0));
        pickFirst(entry, R.id.projectTypeLinearLayout, R.id.ProjectTypeListView);
        ((TextView) entry.getView().findViewById(R.id.hoursTxt)).setText("8");
        entry.getView().findViewById(R.id.addRequest).performClick();
        settle(() -> server.store().list("timesheets").size() == 1);
        ListView added = entry.getView().findViewById(R.id.listview_items);
        settle(() -> count(added) == 1);

        entry.getView().findViewById(R.id.submitButton).performClick();
        settle(() -> Store.str(server.store().list("timesheets").get(0), "workflowStatus").equals("1"));
        assertEquals("1", Store.str(server.store().list("timesheets").get(0), "workflowStatus"));

        home.getSupportFragmentManager().popBackStack();
        settle();
        hub(home).getView().findViewById(R.id.loadTimeSheet).performClick();
        TimeSheetFragment list = popup(home, TimeSheetFragment.class);
        settle(() -> groups(list.getView().findViewById(R.id.onlineRequestsListView)) == 1);
        assertEquals(1, groups(list.getView().findViewById(R.id.onlineRequestsListView)));
    }

    @Test
    public void timesheetEntryWithoutHoursShowsTheRequiredFieldsMessage() throws Exception {
        server = TimeTestSupport.start("1002", "Omar2024");
        BaseActivityHome home = home();
        home.showReportFragment(2);
        TimeSheetEntryFragment entry = shown(home, TimeSheetEntryFragment.class);
        entry.getView().findViewById(R.id.addRequest).performClick();
        settle();
        assertEquals(home.getString(R.string.fillrequiredFields), message(home));
        assertTrue(server.store().list("timesheets").isEmpty());
    }

    @Test
    public void plannedVacationIsSentAndListed() throws Exception {
        server = TimeTestSupport.start("1002", "Omar2024");
        BaseActivityHome home = home();
        home.showReportFragment(3);
        PlannedVacationFragment2 form = shown(home, PlannedVacationFragment2.class);
        pickFirst(form, R.id.yearLinearLayout, R.id.listViewYears);
        ((TextView) form.getView().findViewById(R.id.start_dateTxt)).setText(day(10));
        ((TextView) form.getView().findViewById(R.id.end_dateTxt)).setText(day(14));
        ((TextView) form.getView().findViewById(R.id.editText_notes)).setText("Family trip");
        form.getView().findViewById(R.id.submitButton).performClick();
        settle(() -> server.store().list("plannedVacations").size() == 1);
        assertEquals(day(10), Store.str(server.store().list("plannedVacations").get(0), "FromDate"));

        home.getSupportFragmentManager().popBackStack();
        settle();
        hub(home).getView().findViewById(R.id.loadPlannedVacation).performClick();
        PlannedVacationFragment list = popup(home, PlannedVacationFragment.class);
        settle(() -> groups(list.getView().findViewById(R.id.onlineRequestsListView)) == 1);
        assertEquals(1, groups(list.getView().findViewById(R.id.onlineRequestsListView)));
    }

    @Test
    public void rosterListsTheShiftsAndASwapIsSent() throws Exception {
        server = TimeTestSupport.start("1002", "Omar2024");
        BaseActivityHome home = home();
        home.showReportFragment(4);
        RosterScheduleFragment roster = shown(home, RosterScheduleFragment.class);
        roster.getView().findViewById(R.id.submitButton).performClick();
        ListView days = roster.getView().findViewById(R.id.rosterListView);
        settle(() -> count(days) > 0);
        assertEquals(1, count(days));

        days.getAdapter().getView(0, null, days).findViewById(R.id.swapContainer).performClick();
        settle(() -> roster.getChildFragmentManager().findFragmentByTag("pop") instanceof SwapShiftDialog);
        SwapShiftDialog swap = (SwapShiftDialog) roster.getChildFragmentManager().findFragmentByTag("pop");
        pickFirst(swap, R.id.bankLinearLayout, R.id.newbankListView);
        pickFirst(swap, R.id.bankbranchLinearLayout, R.id.newbankbranchListView);
        swap.getView().findViewById(R.id.submitButton).performClick();
        settle(() -> server.store().list("swaps").size() == 1);
        assertEquals("1002", Store.str(server.store().list("swaps").get(0), "employeeCode"));

        roster.getView().findViewById(R.id.submitButton).performClick();
        settle();
        TextView shift = days.getAdapter().getView(0, null, days).findViewById(R.id.ShiftDesc);
        assertEquals("Evening 16:00 - 24:00", shift.getText().toString());
    }

    @Test
    public void managerSeesATeamMembersRoster() throws Exception {
        server = TimeTestSupport.start("1001", "Sara2024");
        BaseActivityHome home = home();
        home.showMenuFragment(11);
        app.timesheet.TimeManagementFragment team = shown(home, app.timesheet.TimeManagementFragment.class);
        settle(() -> ReflectionHelpers.getField(team, "rosterTeamList") != null);
        team.getView().findViewById(R.id.loadRosterSchedule).performClick();
        app.timesheet.RosterScheduleFragment roster = shown(home, app.timesheet.RosterScheduleFragment.class);
        ListView employees = roster.getView().findViewById(R.id.employeeListView);
        assertEquals(2, count(employees));
        employees.performItemClick(null, 0, 0);
        roster.getView().findViewById(R.id.submitButton).performClick();
        ListView days = roster.getView().findViewById(R.id.rosterListView);
        settle(() -> count(days) > 0);
        assertEquals(1, count(days));
    }

    @Test
    public void attendanceHistoryShowsTheChosenDays() throws Exception {
        server = TimeTestSupport.start("1002", "Omar2024");
        BaseActivityHome home = home();
        TimeManagementFragment hub = hub(home);
        hub.getView().findViewById(R.id.attendanceHistory).performClick();
        settle();
        AttendanceDateRangeDialog range = (AttendanceDateRangeDialog) hub.getChildFragmentManager().findFragmentByTag("popupForm");
        range.startDateText.setText(day(-2));
        range.endDateText.setText(day(0));
        range.submitButton.performClick();
        AttendanceHistoryFragment history = shown(home, AttendanceHistoryFragment.class);
        ViewGroup daysShown = history.getView().findViewById(R.id.daysContainer);
        settle(() -> daysShown.getChildCount() == 3);
        assertEquals(3, daysShown.getChildCount());
    }

    @Test
    public void attendanceRangeOfMoreThanSevenDaysShowsTheCodesMessage() throws Exception {
        server = TimeTestSupport.start("1002", "Omar2024");
        BaseActivityHome home = home();
        TimeManagementFragment hub = hub(home);
        hub.getView().findViewById(R.id.attendanceHistory).performClick();
        settle();
        AttendanceDateRangeDialog range = (AttendanceDateRangeDialog) hub.getChildFragmentManager().findFragmentByTag("popupForm");
        range.startDateText.setText(day(-10));
        range.endDateText.setText(day(0));
        range.submitButton.performClick();
        settle();
        assertEquals(home.getString(R.string.DateBetween7Days), message(home));

        range.startDateText.setText(day(0));
        range.endDateText.setText(day(-1));
        range.activePopup.dismiss();
        settle();
        range.submitButton.performClick();
        settle();
        assertEquals(home.getString(R.string.dateError), message(home));
    }

    @Test
    public void widgetOpensCheckInAndShiftReminderNotifies() throws Exception {
        server = TimeTestSupport.start("1002", "Omar2024");
        Application app = RuntimeEnvironment.getApplication();
        // An employee who checks in from the phone (IsAttendance 2).
        JsonObject user = server.store().user(server.store().employee("1002")).deepCopy();
        user.addProperty("IsAttendance", "2");
        AppUtils.saveUserInfo(app, user.toString());
        locationReady();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int id = shadowOf(widgets).createWidget(RalsaVelWidgets.class, R.layout.simple_app_widget);
        TextView title = shadowOf(widgets).getViewFor(id).findViewById(R.id.title);
        assertEquals(app.getString(R.string.servicesTitle_ralsaVel), title.getText().toString());
        shadowOf(widgets).getViewFor(id).findViewById(R.id.tvWidget).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertTrue(open.hasExtra("isFromRalsaVelWidget"));
        // Back from the login step, the home screen opens the check-in screen.
        BaseActivityHome home = Robolectric.buildActivity(BaseActivityHome.class, open.putExtra("isFromSplash", true)).setup().get();
        shown(home, RalsaVelFragment2.class);

        // The coming shift starts of PunchReminderAPI become alarms.
        BaseActivityHome.fetchShifts(home);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        settle(() -> !shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertFalse(shadowOf(alarms).getScheduledAlarms().isEmpty());

        Intent fired = new Intent(app, AlarmBroadcastReceiver.class).putExtra("AlertMessage", "Shift at 08:00");
        new AlarmBroadcastReceiver().onReceive(app, fired);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void managerApprovesTheTeamsSentTimesheet() throws Exception {
        server = TimeTestSupport.start("1001", "Sara2024");
        JsonObject sent = new JsonObject();
        sent.addProperty("employeeCode", "1002");
        sent.addProperty("date", day(-1));
        sent.addProperty("serial", "1");
        sent.addProperty("Project", "1");
        sent.addProperty("WorkingHours", "8");
        sent.addProperty("workflowStatus", "1");
        server.store().add("timesheets", sent);
        BaseActivityHome home = home();
        home.showMenuFragment(11);
        app.timesheet.TimeManagementFragment team = shown(home, app.timesheet.TimeManagementFragment.class);
        settle(() -> ReflectionHelpers.getField(team, "employeeTeamList") != null);
        team.getView().findViewById(R.id.loadTimeSheetApproval).performClick();
        RosterAdapterFragment approvals = shown(home, RosterAdapterFragment.class);
        ExpandableListView list = approvals.getView().findViewById(R.id.approvalsListView);
        settle(() -> groups(list) == 4);

        List<JsonObject> rows = server.store().list("timesheets");
        android.view.View day = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        day.findViewById(R.id.approveButton).performClick();
        settle(() -> Store.str(rows.get(0), "workflowStatus").equals("2"));
        assertEquals("2", Store.str(server.store().list("timesheets").get(0), "workflowStatus"));
        settle(() -> groups(list) == 3);
        assertEquals(3, groups(list));
    }
}
