/*
 * Robolectric tests that drive the app's time screens from BaseActivityHome against an HR server
 * started by HomeTestSupport. Each test logs in, either as employee 1002 or as manager 1001, and
 * opens a screen by menu or report position or through the time management hub. It then taps views
 * and checks two things: the records the server's store keeps ("punches", "timesheets",
 * "plannedVacations", "swaps", "timesheetUpdates") and the rows the screens show. Replies arrive
 * asynchronously, so settle waits on a condition before each assertion. Some tests call
 * server.stop() to make later calls fail, and tearDown shuts the support down after each test.
 */
package app.attendance;

import static com.fenrevan.android.mename.HomeTestSupport.click;
import static com.fenrevan.android.mename.HomeTestSupport.closeMessage;
import static com.fenrevan.android.mename.HomeTestSupport.count;
import static com.fenrevan.android.mename.HomeTestSupport.groups;
import static com.fenrevan.android.mename.HomeTestSupport.home;
import static com.fenrevan.android.mename.HomeTestSupport.message;
import static com.fenrevan.android.mename.HomeTestSupport.pick;
import static com.fenrevan.android.mename.HomeTestSupport.pickFirst;
import static com.fenrevan.android.mename.HomeTestSupport.setText;
import static com.fenrevan.android.mename.HomeTestSupport.settle;
import static com.fenrevan.android.mename.HomeTestSupport.shown;
import static com.fenrevan.android.mename.HomeTestSupport.tagged;
import static com.fenrevan.android.mename.HomeTestSupport.text;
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
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenrevan.android.mename.HomeTestSupport;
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

import app.checkin.CheckInFragment;
import app.checkin.HuaweiCheckInFragment;
import app.roster.RosterScheduleFragment;
import app.roster.SwapShiftDialog;
import app.timesheet.UpdateTimeSheetLeaveDialog;
import app.timesheet2.TimeSheetEntryFragment;
import app.timesheet2.TimeSheetFragment;
import app.vacation2.PlannedVacationFragment;
import app.vacation2.PlannedVacationFragment2;
import teamworkflow.RosterAdapterFragment;
import missingpunches.MissingPunchesFragment;

/** The time part's jobs, opened from the home screen against the stand-in HR server. */
@RunWith(RobolectricTestRunner.class)
public class TimePartTest {

    /**
     * Set by logIn, or directly by tests that start the server with a seed file. Tests read its
     * store to see what the app sent.
     */
    private HrServer server;

    /** The employee logged in (1001 manages 1002 and 1003). */
    private void logIn(String code, String password) throws Exception {
        server = HomeTestSupport.startServer();
        HomeTestSupport.logIn(code, password);
    }

    /**
     * home() is only valid after logIn has run, which is why the two calls are joined here.
     */
    private BaseActivityHome homeOf(String code, String password) throws Exception {
        logIn(code, password);
        return home();
    }

    /** The manager's time sheet entry for the first team member. */
    private app.timesheet.TimeSheetEntryFragment teamTimesheetEntry() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        home.showMenuFragment(11);
        app.timesheet.TimeManagementFragment team = shown(home, app.timesheet.TimeManagementFragment.class);
        settle(() -> ReflectionHelpers.getField(team, "employeeTeamList") != null);
        click(team, R.id.loadTimeSheet);
        app.timesheet.TimeSheetEntryFragment entry = shown(home, app.timesheet.TimeSheetEntryFragment.class);
        ((ListView) entry.getView().findViewById(R.id.employeeListView)).performItemClick(null, 0, 0);
        return entry;
    }

    @After
    public void tearDown() {
        HomeTestSupport.stop();
    }

    /**
     * Dates are relative to today in dd/MM/yyyy with an English locale, so the tests do not go
     * stale. For example, day(-2) is the day before yesterday and day(0) is today.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(c.getTime());
    }

    /**
     * Menu position 4 opens the hub from this package, not the app.timesheet screen of the same
     * name that position 11 opens.
     */
    private static TimeManagementFragment hub(BaseActivityHome home) {
        home.showMenuFragment(4);
        return shown(home, TimeManagementFragment.class);
    }

    /**
     * Lists opened from the hub are dialogs in the activity's fragment manager, under the tag
     * "popupForm".
     */
    private static <T extends DialogFragment> T popup(BaseActivityHome home, Class<T> type) {
        return tagged(home.getSupportFragmentManager(), "popupForm", type);
    }

    /** The request rows a list screen shows once the server filled it. */
    private static int rows(Fragment list) {
        View rows = list.getView().findViewById(R.id.onlineRequestsListView);
        settle(() -> groups(rows) > 0);
        return groups(rows);
    }

    /** Back at the hub, the rows of the list its button opens. */
    private static int listed(BaseActivityHome home, int button, Class<? extends DialogFragment> type) {
        home.getSupportFragmentManager().popBackStack();
        settle();
        click(hub(home), button);
        return rows(popup(home, type));
    }

    /** The hub's attendance range dialog, sent with the range. */
    private static AttendanceDateRangeDialog range(BaseActivityHome home, String from, String to) {
        TimeManagementFragment hub = hub(home);
        click(hub, R.id.attendanceHistory);
        AttendanceDateRangeDialog range = tagged(hub.getChildFragmentManager(), "popupForm", AttendanceDateRangeDialog.class);
        range.startDateText.setText(from);
        range.endDateText.setText(to);
        range.submitButton.performClick();
        return range;
    }

    /** A device with location on, the app allowed to use it and no mock-location app. */
    private static LocationManager locationReady() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        noMockLocation(app.getPackageName());
        return locations;
    }

    /** Mock locations refused to this package name. */
    private static void noMockLocation(String packageName) {
        // Looks up the op number for OPSTR_MOCK_LOCATION through AppOpsManager.strOpToOp by
        // reflection, then sets MODE_ERRORED for this process's uid and the given package.
        int op = ReflectionHelpers.callStaticMethod(AppOpsManager.class, "strOpToOp",
                ReflectionHelpers.ClassParameter.from(String.class, AppOpsManager.OPSTR_MOCK_LOCATION));
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class))
                .setMode(op, Process.myUid(), packageName, AppOpsManager.MODE_ERRORED);
    }

    /** The device is at the place; the check-in screen sends a punch of its first type and subtype. */
    private void punch(LocationManager locations, Fragment checkIn) {
        // The fix carries the current time. The settle that follows lets the screen receive the
        // fix before the type lists are used.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.95);
        here.setLongitude(35.91);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        settle();

        pickFirst(checkIn, R.id.llTransactionType, R.id.lvTransactionType);
        pickFirst(checkIn, R.id.llTransactionSubType, R.id.lvTransactionSubType);
        click(checkIn, R.id.buttonSubmit);
        // Waits for exactly one stored punch, so a test that calls this on a new server sees its
        // own punch first.
        settle(() -> server.store().list("punches").size() == 1);
    }

    @Test
    public void hubShowsTheEmployeeAndOpensTheTimesheetList() throws Exception {
        // Checks that the hub shows the logged-in employee's name and that its time sheet button
        // opens the list dialog.
        BaseActivityHome home = homeOf("1001", "Sara2024");
        TimeManagementFragment hub = hub(home);
        assertEquals("Sara Haddad", text(hub, R.id.nametext));

        click(hub, R.id.loadTimeSheet);
        TimeSheetFragment list = popup(home, TimeSheetFragment.class);
        assertNotNull(list.getView().findViewById(R.id.onlineRequestsListView));
    }

    @Test
    public void checkInSendsThePunchWithTheChosenTypeAndPlace() throws Exception {
        // Without a package named com.google.android.gms installed, report position 0 opens
        // HuaweiCheckInFragment. The stored punch keeps the employee code, the latitude as text
        // and a non-empty transaction type.
        logIn("1002", "Omar2024");
        LocationManager locations = locationReady();
        BaseActivityHome home = home();
        home.showReportFragment(0);
        HuaweiCheckInFragment checkIn = shown(home, HuaweiCheckInFragment.class);
        punch(locations, checkIn);

        JsonObject punch = server.store().list("punches").get(0);
        assertEquals("1002", Store.str(punch, "employeeCode"));
        assertEquals("31.95", Store.str(punch, "latitude"));
        assertFalse(Store.str(punch, "transactionType").isEmpty());
    }

    @Test
    public void checkInOpensWhenOnlyApproximateLocationIsAllowed() throws Exception {
        // An employee who checks in from the phone (IsAttendance 2), location not yet allowed.
        server = HomeTestSupport.startServer("/seeds/attendance-from-the-phone.json");
        HomeTestSupport.logIn("1002", "Omar2024");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BaseActivityHome home = home();
        TimeManagementFragment hub = hub(home);
        click(hub, R.id.addAttendance);

        // The user allows approximate location only; the system answers the hub's request (code 1).
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Each result comes from checkSelfPermission after the coarse grant, so fine location
        // reports denied and coarse reports granted, as the system would answer.
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        for (int i = 0; i < results.length; i++) results[i] = home.checkSelfPermission(asked[i]);
        hub.onRequestPermissionsResult(1, asked, results);
        // Runs the main looper 500 ms ahead, so the check-in screen the hub opens after the answer
        // gets shown.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));

        assertNotNull(shown(home, HuaweiCheckInFragment.class));
    }

    @Test
    public void checkInKeepsApproximateLocationAndLeavesWhenLocationIsRefused() throws Exception {
        // Both checks reuse the permissions array from the screen's own last request, answered
        // under request code 2.
        logIn("1002", "Omar2024");
        locationReady();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BaseActivityHome home = home();
        home.showReportFragment(0);
        HuaweiCheckInFragment checkIn = shown(home, HuaweiCheckInFragment.class);
        String[] asked = shadowOf(home).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];

        // The screen's own request (code 2) answered with approximate location only: it stays.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        for (int i = 0; i < results.length; i++) results[i] = home.checkSelfPermission(asked[i]);
        checkIn.onRequestPermissionsResult(2, asked, results);
        settle();
        assertTrue(checkIn.isAdded());

        // Refused: the screen closes instead of asking again.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        for (int i = 0; i < results.length; i++) results[i] = home.checkSelfPermission(asked[i]);
        checkIn.onRequestPermissionsResult(2, asked, results);
        settle();
        assertFalse(checkIn.isAdded());
    }

    @Test
    public void checkInOnADeviceWithGooglePlayServicesUsesTheMapScreen() throws Exception {
        logIn("1002", "Omar2024");
        LocationManager locations = locationReady();
        Application app = RuntimeEnvironment.getApplication();
        // The map screen asks about mock locations for this package name.
        noMockLocation("com.example.attendance");
        // Installing a package with this name makes report position 0 open CheckInFragment instead
        // of the Huawei screen.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(gms);
        BaseActivityHome home = home();
        home.showReportFragment(0);
        CheckInFragment checkIn = shown(home, CheckInFragment.class);
        punch(locations, checkIn);
        assertEquals("1002", Store.str(server.store().list("punches").get(0), "employeeCode"));
    }

    /** The text of the view of the list's group, as the list shows it. */
    private static String groupText(ExpandableListView list, int group, int id) {
        // Builds the group view straight from the adapter, so the text can be read without the
        // list laying out its rows.
        return ((TextView) list.getExpandableListAdapter().getGroupView(group, false, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void missingPunchesListTheEmployeesRecordsAndOneIsWithdrawn() throws Exception {
        // Employee 1002 has two missing punch records. Group 0 is pending, and its child text
        // holds the type, the time and the reason.
        BaseActivityHome home = homeOf("1002", "Omar2024");
        click(hub(home), R.id.loadPunches);
        MissingPunchesFragment punches = popup(home, MissingPunchesFragment.class);
        assertEquals(2, rows(punches));
        ExpandableListView list = punches.getView().findViewById(R.id.onlineRequestsListView);
        assertEquals("08/12/2026", groupText(list, 0, R.id.requestTxt));
        assertEquals("PENDING", groupText(list, 0, R.id.statesTxt));
        View details = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        String shown = ((TextView) details.findViewById(R.id.childTxt)).getText().toString();
        assertTrue(shown, shown.contains("Check in") && shown.contains("08:05") && shown.contains("The machine was out of order"));

        // Withdraws group 1 through its child's button. The wait requires two groups, with group 1
        // reading WITHDRAWN, before checking that group 0 is unchanged.
        list.getExpandableListAdapter().getChildView(1, 0, true, null, list).findViewById(R.id.withdrawButton).performClick();
        settle(() -> groups(list) == 2 && "WITHDRAWN".equals(groupText(list, 1, R.id.statesTxt)));
        assertEquals("WITHDRAWN", groupText(list, 1, R.id.statesTxt));
        assertEquals("PENDING", groupText(list, 0, R.id.statesTxt));
        punches.dismiss();
        settle();

        // The hub's add icon opens the same list in the home's frame.
        click(shown(home, TimeManagementFragment.class), R.id.addVeldeNo);
        assertEquals(2, rows(shown(home, MissingPunchesFragment.class)));
    }

    @Test
    public void timesheetEntryIsSavedConfirmedAndListed() throws Exception {
        // Report position 2 opens the app.timesheet2 entry form for the employee's own time sheet.
        BaseActivityHome home = homeOf("1002", "Omar2024");
        home.showReportFragment(2);
        TimeSheetEntryFragment entry = shown(home, TimeSheetEntryFragment.class);
        setText(entry, R.id.dateTxt, day(0));
        pickFirst(entry, R.id.projectTypeLinearLayout, R.id.ProjectTypeListView);
        setText(entry, R.id.hoursTxt, "8");
        // The '+' and '=' in the note only survive unchanged if the form encoding is right.
        setText(entry, R.id.noteTxt, "C++ course = 8h"); // sent form-encoded, as the server reads it
        click(entry, R.id.addRequest);
        settle(() -> server.store().list("timesheets").size() == 1);
        ListView added = entry.getView().findViewById(R.id.listview_items);
        settle(() -> count(added) == 1);
        assertEquals("C++ course = 8h", Store.str(server.store().list("timesheets").get(0), "Note"));

        // Submitting sets the stored entry's workflowStatus to "1". The hub's time sheet list then
        // shows it as its only row.
        click(entry, R.id.submitButton);
        settle(() -> Store.str(server.store().list("timesheets").get(0), "workflowStatus").equals("1"));
        assertEquals("1", Store.str(server.store().list("timesheets").get(0), "workflowStatus"));
        assertEquals(1, listed(home, R.id.loadTimeSheet, TimeSheetFragment.class));
    }

    @Test
    public void timesheetEntryWithoutHoursShowsTheRequiredFieldsMessage() throws Exception {
        // Without hours, the add button shows the required fields message and stores nothing.
        BaseActivityHome home = homeOf("1002", "Omar2024");
        home.showReportFragment(2);
        click(shown(home, TimeSheetEntryFragment.class), R.id.addRequest);
        settle(() -> message(home) != null);
        assertEquals(home.getString(R.string.fillrequiredFields), message(home));
        assertTrue(server.store().list("timesheets").isEmpty());
    }

    /** The planned vacation form, filled in. */
    private static PlannedVacationFragment2 plannedVacation(BaseActivityHome home) {
        home.showReportFragment(3);
        PlannedVacationFragment2 form = shown(home, PlannedVacationFragment2.class);
        pickFirst(form, R.id.yearLinearLayout, R.id.listViewYears);
        setText(form, R.id.start_dateTxt, day(10));
        setText(form, R.id.end_dateTxt, day(14));
        setText(form, R.id.editText_notes, "Family trip");
        return form;
    }

    @Test
    public void plannedVacationIsSentAndListed() throws Exception {
        BaseActivityHome home = homeOf("1002", "Omar2024");
        click(plannedVacation(home), R.id.submitButton);
        settle(() -> server.store().list("plannedVacations").size() == 1);
        // The stored FromDate must equal the typed start date. The list's fab then opens the form
        // again.
        assertEquals(day(10), Store.str(server.store().list("plannedVacations").get(0), "FromDate"));
        assertEquals(1, listed(home, R.id.loadPlannedVacation, PlannedVacationFragment.class));

        click(popup(home, PlannedVacationFragment.class), R.id.fab);
        assertNotNull(shown(home, PlannedVacationFragment2.class));
    }

    @Test
    public void plannedVacationTappedTwiceIsSentOnce() throws Exception {
        BaseActivityHome home = homeOf("1002", "Omar2024");
        PlannedVacationFragment2 form = plannedVacation(home);
        // A second tap before the answer sends nothing more.
        click(form, R.id.submitButton);
        click(form, R.id.submitButton);
        settle(() -> server.store().list("plannedVacations").size() == 1);
        settle();
        assertEquals(1, server.store().list("plannedVacations").size());
    }

    @Test
    public void plannedVacationLeftBeforeItsAnswerDoesNotCrashTheApp() throws Exception {
        BaseActivityHome home = homeOf("1002", "Omar2024");
        click(plannedVacation(home), R.id.submitButton);
        // The answer waits on the main looper while the user goes back.
        home.onBackPressed();
        home.getSupportFragmentManager().executePendingTransactions();
        settle(() -> server.store().list("plannedVacations").size() == 1);
        settle();
        assertFalse(HomeTestSupport.screen(home) instanceof PlannedVacationFragment2);
    }

    @Test
    public void rosterListsTheShiftsAndASwapIsSent() throws Exception {
        BaseActivityHome home = homeOf("1002", "Omar2024");
        // Report position 4 opens the roster. Its submit button loads the days, and the swap
        // dialog sits in the roster's child fragment manager under "pop".
        home.showReportFragment(4);
        RosterScheduleFragment roster = shown(home, RosterScheduleFragment.class);
        click(roster, R.id.submitButton);
        ListView days = roster.getView().findViewById(R.id.rosterListView);
        settle(() -> count(days) > 0);
        assertEquals(1, count(days));

        days.getAdapter().getView(0, null, days).findViewById(R.id.swapContainer).performClick();
        SwapShiftDialog swap = tagged(roster.getChildFragmentManager(), "pop", SwapShiftDialog.class);
        pickFirst(swap, R.id.bankLinearLayout, R.id.newbankListView);
        pickFirst(swap, R.id.bankbranchLinearLayout, R.id.newbankbranchListView);
        click(swap, R.id.submitButton);
        settle(() -> server.store().list("swaps").size() == 1);
        assertEquals("1002", Store.str(server.store().list("swaps").get(0), "employeeCode"));

        // Reloading the roster shows the swapped shift in the day's row.
        click(roster, R.id.submitButton);
        settle();
        TextView shift = days.getAdapter().getView(0, null, days).findViewById(R.id.ShiftDesc);
        assertEquals("Evening 16:00 - 24:00", shift.getText().toString());

        // Swapped again to the second shift, the day shows that one.
        days.getAdapter().getView(0, null, days).findViewById(R.id.swapContainer).performClick();
        SwapShiftDialog again = tagged(roster.getChildFragmentManager(), "pop", SwapShiftDialog.class);
        // Picks shift 1 this time instead of the first, so the day must change to the second
        // shift.
        pick(again.getView(), R.id.bankLinearLayout, R.id.newbankListView, 1);
        pickFirst(again, R.id.bankbranchLinearLayout, R.id.newbankbranchListView);
        click(again, R.id.submitButton);
        settle(() -> server.store().list("swaps").size() == 2);
        click(roster, R.id.submitButton);
        settle();
        shift = days.getAdapter().getView(0, null, days).findViewById(R.id.ShiftDesc);
        assertEquals("Night 00:00 - 08:00", shift.getText().toString());
    }

    @Test
    public void teamTimesheetWithShiftHoursCountsTheHoursOfTheShift() throws Exception {
        // The team entry form for the first team member, reached as the manager.
        app.timesheet.TimeSheetEntryFragment entry = teamTimesheetEntry();

        // Monday 14/12/2026, shift hours: the 8 hours of the shift
        setText(entry, R.id.dateTxt, "14/12/2026");
        pickFirst(entry, R.id.projectTypeLinearLayout, R.id.ProjectTypeListView);
        // The shift button makes the entry take the shift's hours instead of a typed value. The
        // server stores "8" as WorkingHours.
        click(entry, R.id.shift);
        click(entry, R.id.addRequest);
        settle(() -> server.store().list("timesheets").size() == 1);
        // The form takes the next entry once it has the answer.
        settle(() -> count(entry.getView().findViewById(R.id.listview_items)) == 1);
        assertEquals("8", Store.str(server.store().list("timesheets").get(0), "WorkingHours"));

        // Saturday 19/12/2026 has no shift.
        setText(entry, R.id.dateTxt, "19/12/2026");
        pickFirst(entry, R.id.projectTypeLinearLayout, R.id.ProjectTypeListView);
        click(entry, R.id.shift);
        click(entry, R.id.addRequest);
        // For a day with no shift, closeMessage returns the dialog's text, and the store still
        // holds one entry.
        assertEquals("There is no shift on this day", closeMessage(entry.getChildFragmentManager()));
        assertEquals(1, server.store().list("timesheets").size());
    }

    @Test
    public void teamTimesheetEntryTappedTwiceIsSavedOnce() throws Exception {
        app.timesheet.TimeSheetEntryFragment entry = teamTimesheetEntry();
        setText(entry, R.id.dateTxt, "14/12/2026");
        pickFirst(entry, R.id.projectTypeLinearLayout, R.id.ProjectTypeListView);
        setText(entry, R.id.hoursTxt, "8");

        // A second tap before the answer sends nothing more.
        click(entry, R.id.addRequest);
        click(entry, R.id.addRequest);
        settle(() -> count(entry.getView().findViewById(R.id.listview_items)) == 1);
        settle();
        assertEquals(1, server.store().list("timesheets").size());
    }

    /** The manager's roster screen with the first team member picked. */
    private static app.timesheet.RosterScheduleFragment teamRoster(BaseActivityHome home) {
        // Menu position 11, after waiting by reflection for rosterTeamList. The manager's two team
        // members are listed, and row 0 is picked.
        home.showMenuFragment(11);
        app.timesheet.TimeManagementFragment team = shown(home, app.timesheet.TimeManagementFragment.class);
        settle(() -> ReflectionHelpers.getField(team, "rosterTeamList") != null);
        click(team, R.id.loadRosterSchedule);
        app.timesheet.RosterScheduleFragment roster = shown(home, app.timesheet.RosterScheduleFragment.class);
        ListView employees = roster.getView().findViewById(R.id.employeeListView);
        assertEquals(2, count(employees));
        employees.performItemClick(null, 0, 0);
        return roster;
    }

    @Test
    public void managerSeesATeamMembersRoster() throws Exception {
        app.timesheet.RosterScheduleFragment roster = teamRoster(homeOf("1001", "Sara2024"));
        // The manager sees one roster day for the picked member.
        click(roster, R.id.submitButton);
        ListView days = roster.getView().findViewById(R.id.rosterListView);
        settle(() -> count(days) > 0);
        assertEquals(1, count(days));
    }

    @Test
    public void teamRosterLeftBeforeItsAnswerDoesNotCrashTheApp() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        // HomeTestSupport.leave runs before the reply, and the roster must no longer be the shown
        // screen.
        click(teamRoster(home), R.id.submitButton);
        HomeTestSupport.leave(home);
        assertFalse(HomeTestSupport.screen(home) instanceof app.timesheet.RosterScheduleFragment);
    }

    @Test
    public void rosterLeftBeforeItsAnswerOrFailureDoesNotCrashTheApp() throws Exception {
        BaseActivityHome home = homeOf("1002", "Omar2024");
        home.showReportFragment(4);
        click(shown(home, RosterScheduleFragment.class), R.id.submitButton);
        HomeTestSupport.leave(home);
        assertFalse(HomeTestSupport.screen(home) instanceof RosterScheduleFragment);

        // Shown once, asked again with the server down, and left before the failure came.
        home.showReportFragment(4);
        RosterScheduleFragment roster = shown(home, RosterScheduleFragment.class);
        click(roster, R.id.submitButton);
        ListView days = roster.getView().findViewById(R.id.rosterListView);
        settle(() -> count(days) > 0);
        // The first load has succeeded. With the server stopped, the second load fails only after
        // the user has left.
        server.stop();
        click(roster, R.id.submitButton);
        HomeTestSupport.leave(home);
        assertFalse(HomeTestSupport.screen(home) instanceof RosterScheduleFragment);
    }

    /** The team's time sheet approvals, opened from the manager's time management screen. */
    private static RosterAdapterFragment teamApprovals(BaseActivityHome home) throws Exception {
        // Waits until employeeTeamList is loaded, then opens RosterAdapterFragment from the
        // approval button.
        home.showMenuFragment(11);
        app.timesheet.TimeManagementFragment team = shown(home, app.timesheet.TimeManagementFragment.class);
        settle(() -> ReflectionHelpers.getField(team, "employeeTeamList") != null);
        click(team, R.id.loadTimeSheetApproval);
        return shown(home, RosterAdapterFragment.class);
    }

    /** The manager's update dialog for the day 1003 entered nothing, where a leave is suggested. */
    private UpdateTimeSheetLeaveDialog leaveUpdate() throws Exception {
        // The manager's list starts with three days, and the first belongs to 1003. The update
        // dialog opens from that group's update view in the activity's fragment manager under
        // "pop".
        BaseActivityHome home = homeOf("1001", "Sara2024");
        RosterAdapterFragment approvals = teamApprovals(home);
        ExpandableListView list = approvals.getView().findViewById(R.id.approvalsListView);
        settle(() -> groups(list) == 3);
        assertEquals("1003", approvals.approvals.get(0).getEmployeeCode().getValue());
        click(list.getExpandableListAdapter().getGroupView(0, false, null, list).findViewById(R.id.update));
        return tagged(home.getSupportFragmentManager(), "pop", UpdateTimeSheetLeaveDialog.class);
    }

    /** Closes the dialog as the user does, and lets the replies still out arrive. */
    private static void close(DialogFragment dialog) {
        // Taken before the click, because a dismissed dialog no longer has a parent fragment
        // manager, and getParentFragmentManager would throw.
        FragmentManager manager = dialog.getParentFragmentManager();
        click(dialog, R.id.close);
        manager.executePendingTransactions();
        settle();
    }

    @Test
    public void leaveUpdateClosedBeforeItsAnswerDoesNotCrashTheApp() throws Exception {
        // The update is sent, then the dialog closes before the reply. The server still stores one
        // update, and the dialog is no longer added.
        UpdateTimeSheetLeaveDialog update = leaveUpdate();
        pickFirst(update, R.id.leaveTypeLinearLayout, R.id.leaveTypeListView);
        click(update, R.id.submitButton);
        close(update);
        settle(() -> server.store().list("timesheetUpdates").size() == 1);
        assertEquals(1, server.store().list("timesheetUpdates").size());
        assertFalse(update.isAdded());
    }

    @Test
    public void leaveUpdateClosedBeforeItsFailuresDoesNotCrashTheApp() throws Exception {
        UpdateTimeSheetLeaveDialog update = leaveUpdate();
        // With the server down, both the leave type load and the update fail. The leave text is
        // typed by hand so submit gets past its field check.
        server.stop();
        click(update, R.id.leaveTypeLinearLayout); // the leave types fail to load
        setText(update, R.id.leaveTypeTxt, "Annual leave"); // as a suggested default leave fills it
        click(update, R.id.submitButton); // the update fails
        close(update);
        assertFalse(update.isAdded());
    }

    @Test
    public void attendanceHistoryShowsTheChosenDays() throws Exception {
        BaseActivityHome home = homeOf("1002", "Omar2024");
        // A range from two days ago through today inclusive gives three day views.
        range(home, day(-2), day(0));
        AttendanceHistoryFragment history = shown(home, AttendanceHistoryFragment.class);
        ViewGroup daysShown = history.getView().findViewById(R.id.daysContainer);
        settle(() -> daysShown.getChildCount() == 3);
        assertEquals(3, daysShown.getChildCount());
    }

    @Test
    public void attendanceRangeOfMoreThanSevenDaysShowsTheCodesMessage() throws Exception {
        BaseActivityHome home = homeOf("1002", "Omar2024");
        // A range ten days wide gives the DateBetween7Days message.
        AttendanceDateRangeDialog range = range(home, day(-10), day(0));
        settle(() -> message(home) != null);
        assertEquals(home.getString(R.string.DateBetween7Days), message(home));

        // The dates are then swapped so the start falls after the end. Dismissing activePopup
        // clears the first message before resubmitting, so the next message read is the dateError
        // one.
        range.startDateText.setText(day(0));
        range.endDateText.setText(day(-1));
        range.activePopup.dismiss();
        settle(() -> message(home) == null);
        range.submitButton.performClick();
        settle(() -> message(home) != null);
        assertEquals(home.getString(R.string.dateError), message(home));
    }

    @Test
    public void widgetOpensCheckInAndShiftReminderNotifies() throws Exception {
        // An employee who checks in from the phone (IsAttendance 2).
        server = HomeTestSupport.startServer("/seeds/attendance-from-the-phone.json");
        HomeTestSupport.logIn("1002", "Omar2024");
        Application app = RuntimeEnvironment.getApplication();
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
        shown(home, HuaweiCheckInFragment.class);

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

    /** The team's approvals with a day 1002 sent (one entry) listed first. */
    private ExpandableListView sentTimesheetApprovals() throws Exception {
        // Adds a day that 1002 has already sent (workflowStatus "1") to the store before the home
        // opens. The list then shows four groups: the seeded three plus this one.
        logIn("1001", "Sara2024");
        JsonObject sent = new JsonObject();
        sent.addProperty("employeeCode", "1002");
        sent.addProperty("date", day(-1));
        sent.addProperty("serial", "1");
        sent.addProperty("Project", "1");
        sent.addProperty("WorkingHours", "8");
        sent.addProperty("workflowStatus", "1");
        server.store().add("timesheets", sent);
        BaseActivityHome home = home();
        RosterAdapterFragment approvals = teamApprovals(home);
        ExpandableListView list = approvals.getView().findViewById(R.id.approvalsListView);
        settle(() -> groups(list) == 4);
        return list;
    }

    @Test
    public void managerApprovesTheTeamsSentTimesheet() throws Exception {
        ExpandableListView list = sentTimesheetApprovals();
        List<JsonObject> rows = server.store().list("timesheets");
        View day = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        // Approving group 0 sets the stored status to "2". The reload that follows drops the day,
        // leaving three groups.
        day.findViewById(R.id.approveButton).performClick();
        settle(() -> Store.str(rows.get(0), "workflowStatus").equals("2"));
        assertEquals("2", Store.str(server.store().list("timesheets").get(0), "workflowStatus"));
        settle(() -> groups(list) == 3);
        assertEquals(3, groups(list));
    }

    @Test
    public void teamTimesheetApprovalThatFailsCanBeSentAgain() throws Exception {
        ExpandableListView list = sentTimesheetApprovals();
        View day = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        View entry = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        // The server is stopped after the views are built, so both taps fail. Each failure must
        // enable that row's buttons again.
        server.stop();
        // The day's approval fails: its buttons can be tapped again; so can the entry's after a failed rejection.
        day.findViewById(R.id.approveButton).performClick();
        settle(() -> day.findViewById(R.id.approveButton).isEnabled());
        assertTrue(day.findViewById(R.id.rejectButton).isEnabled());
        entry.findViewById(R.id.rejectButton).performClick();
        settle(() -> entry.findViewById(R.id.rejectButton).isEnabled());
        assertTrue(entry.findViewById(R.id.approveButton).isEnabled());
    }

    @Test
    public void aTeamDaySentWithoutDetailsOpensWithNoRows() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        RosterAdapterFragment approvals = teamApprovals(home);
        ExpandableListView list = approvals.getView().findViewById(R.id.approvalsListView);
        settle(() -> groups(list) == 3);
        // Clears the day details of the first loaded day in place. Expanding the day then shows
        // zero child rows.
        approvals.approvals.get(0).setDayDetails(null); // as read from a day with no DayDetails
        list.expandGroup(0);
        settle();
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(0));
    }
}
