/*
 * Robolectric tests drive the request hub, the side menu's request screens and each request type's
 * history popup against a local HR server, which is started before each test and stopped after it.
 * The helpers log in an employee and host a fragment. They find a type's row in
 * requestTypesContainer by its Integer tag, tap that row's History button and look up the
 * resulting popup by the tag that equals its class name. Some tests stop the server partway
 * through to check that a list dismissed before its load or withdrawal fails leaves no popup
 * behind. Others seed request rows into the server's store and then page, withdraw, cancel, print
 * or download from a row, checking the store, the list or the started intent.
 */
package app.dialog;

import static com.fenrevan.android.mename.HomeTestSupport.click;
import static com.fenrevan.android.mename.HomeTestSupport.home;
import static com.fenrevan.android.mename.HomeTestSupport.host;
import static com.fenrevan.android.mename.HomeTestSupport.logIn;
import static com.fenrevan.android.mename.HomeTestSupport.settle;
import static com.fenrevan.android.mename.HomeTestSupport.shown;
import static com.fenrevan.android.mename.HomeTestSupport.tagged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenrevan.android.mename.HomeTestSupport;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.custom.CustomExpandableListView;
import com.fenrevan.android.mename.ui.BaseActivityHome;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.adapter.RequestsAdapter;
import app.leave.LeaveRequestFragment;
import app.leave.LeaveRequestFragment2;
import app.util2.AppUtils;
import businesstrip.BusinessTripMainFragment;
import leave.LeaveMainFragment;
import loan.LoanMainFragment;
import loanrequest.LoanRequestsFragment;
import training.TrainingMainFragment;
import vacation.VacationMainFragment;

/** The "My Requests" hub (home tile 3), the side menu's request screens, and the actions of a history row. */
@RunWith(RobolectricTestRunner.class)
public class MyRequestsHubTest {

    @Before
    public void start() throws Exception {
        // Runs before every test, so a test that needs a different seed file must stop this server
        // first and then start its own.
        HomeTestSupport.startServer();
    }

    @After
    public void stop() {
        // Also stops any server a test started in place of the one from start().
        HomeTestSupport.stop();
    }

    /** Sara (1001), whose settings allow every request type, holding the screen. */
    static FragmentActivity open(Fragment screen) throws Exception {
        // The login comes before host, so the screen is created after the employee's session and
        // settings exist.
        logIn("1001", "Sara2024");
        return host(screen);
    }

    static View row(Fragment screen, int type) {
        // Each child of the container is one request type's row, tagged with its type number.
        LinearLayout rows = screen.getView().findViewById(R.id.requestTypesContainer);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Integer.valueOf(type).equals(tag) is false for an untagged row or a tag of another
            // class, so such rows are skipped rather than throwing.
            if (Integer.valueOf(type).equals(rows.getChildAt(i).getTag())) return rows.getChildAt(i);
        }
        // Null means the screen offers no row for the type, which the settings test relies on.
        return null;
    }

    /** Taps the History button of a type's row. */
    static void history(Fragment screen, int type) {
        // The type's row must exist, or this throws a NullPointerException.
        click(row(screen, type).findViewById(R.id.requestHistoryButton));
        // The settle lets the popup's fragment transaction and its first load run before the
        // caller looks for it.
        settle();
    }

    static DialogFragment popup(FragmentActivity activity, Class<?> type) {
        // Popups are added under their class's full name, so this returns null when no popup of
        // that class is showing.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    @Test
    public void hubOpensOneHistoryPopupAtATime() throws Exception {
        RequestsFragment hub = new RequestsFragment();
        FragmentActivity activity = open(hub);
        // Type 0's popup is still open when type 1's History is tapped, and the asserts below
        // check that this second tap adds nothing.
        history(hub, 0);
        history(hub, 1);
        assertNotNull(popup(activity, LeaveRequestFragment.class));
        assertNull(popup(activity, app.vacation.OnlineRequestsFragment.class));

        // The settle after dismissing lets the removal commit, so the next tap sees no open popup
        // and opens type 1's list.
        popup(activity, LeaveRequestFragment.class).dismiss();
        settle();
        history(hub, 1);
        assertNotNull(popup(activity, app.vacation.OnlineRequestsFragment.class));
    }

    @Test
    public void homeTileOpensTheHubAndItsNewButtonTheForm() throws Exception {
        logIn("1001", "Sara2024");
        BaseActivityHome home = home();
        // Home tile 3 is the hub.
        home.showMenuFragment(3);
        RequestsFragment hub = shown(home, RequestsFragment.class);
        // Type 0's New button replaces the hub with the leave form rather than opening a popup.
        click(row(hub, 0).findViewById(R.id.newRequestButton));
        assertNotNull(shown(home, LeaveRequestFragment2.class));
    }

    @Test
    public void hubLeavesOutTheTypesThatTheSettingsDisable() throws Exception {
        // Stops the server from start() so that the one holding the seed with leave requests
        // disabled can take its place.
        HomeTestSupport.stop();
        HomeTestSupport.startServer("/seeds/leave-requests-disabled.json");
        RequestsFragment hub = new RequestsFragment();
        logIn("1001", "Sara2024");
        host(hub);
        // Type 0 is disabled by that seed and has no row, while type 1 still has one.
        assertNull(row(hub, 0));
        assertNotNull(row(hub, 1));
    }

    @Test
    public void sideMenuLeaveAndVacationScreensOfferTheirTypes() throws Exception {
        LeaveMainFragment leave = new LeaveMainFragment();
        open(leave);
        // The leave screen lists exactly two types, and type 13 is one of them.
        assertEquals(2, ((LinearLayout) leave.getView().findViewById(R.id.requestTypesContainer)).getChildCount());
        assertNotNull(row(leave, 13));

        VacationMainFragment vacation = new VacationMainFragment();
        FragmentActivity activity = open(vacation);
        // On the vacation screen, type 10's History opens the compound vacation popup.
        history(vacation, 10);
        assertNotNull(popup(activity, app.vacation3.CompoundVacationFragment.class));
    }

    @Test
    public void sideMenuRowsOpenTheRequestScreensForAnEmployeeAndAManager() throws Exception {
        // Each pair holds a side-menu title and the screen its row must show.
        Object[][] rows = {{"Leaves", LeaveMainFragment.class}, {"Vacations", VacationMainFragment.class},
                {"Training", TrainingMainFragment.class}, {"Business Trips", BusinessTripMainFragment.class},
                {"Loans", LoanMainFragment.class}};
        // Employees 1002 and 1001 are each checked, so both users' menus must hold all five rows.
        for (String[] user : new String[][]{{"1002", "Omar2024"}, {"1001", "Sara2024"}}) {
            logIn(user[0], user[1]);
            BaseActivityHome home = home();
            ListView menu = home.menuList;
            for (Object[] row : rows) {
                // indexOf gives -1 when the title is missing, and the assert on the next line
                // reports which user and row lacked it.
                int position = home.menuAdapter.titles.indexOf(row[0]);
                assertTrue(user[0] + " has the row " + row[0], position >= 0);
                // The row's view is built by the adapter itself so that the list's click listener
                // gets a real child view. The id passed is the position.
                menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
                // asSubclass narrows the stored Class to a Fragment type for shown.
                assertNotNull(shown(home, ((Class<?>) row[1]).asSubclass(Fragment.class)));
            }
        }
    }

    /** The dependents' request list is opened from the profile (ProfilePartTest lists it). */
    @Test
    public void dependentsListClosedBeforeItsLoadFailsDoesNotCrashTheApp() throws Exception {
        logIn("1001", "Sara2024");
        BaseActivityHome home = home();
        // Menu position 2 shows the profile, whose mainLoadDependent view opens the dependents'
        // list.
        home.showMenuFragment(2);
        View open = shown(home, app.changeaddress.ProfileFragment.class).getView().findViewById(R.id.mainLoadDependent);
        // The server stops after the profile is shown but before the tap, so the list's load can
        // only fail.
        HomeTestSupport.server.stop();
        click(open);
        // Executing pending transactions makes the popupForm dialog findable at once. Without it,
        // findFragmentByTag could still return null here.
        home.getSupportFragmentManager().executePendingTransactions();
        ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("popupForm")).dismissNow();
        // The settle delivers the failed load after the dialog is gone. The test passes only if
        // that late callback does not crash the app.
        settle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("popupForm"));
    }

    /** Request lists opened from the hub and closed before their load fails (the server gone). */
    @Test
    public void listsClosedBeforeTheirLoadFailsDoNotCrashTheApp() throws Exception {
        RequestsFragment hub = new RequestsFragment();
        FragmentActivity activity = open(hub);
        HomeTestSupport.server.stop();
        // Types 14, 12 and 5 are each opened and closed in turn while the server is down.
        for (int type : new int[]{14, 12, 5}) {
            click(row(hub, type).findViewById(R.id.requestHistoryButton));
            activity.getSupportFragmentManager().executePendingTransactions();
            // createHistory(type).getClass() gives the popup's class, and so its tag, without
            // naming each class here.
            popup(activity, RequestsFragment.createHistory(type).getClass()).dismissNow();
            settle();
            assertNull(popup(activity, RequestsFragment.createHistory(type).getClass()));
        }
    }

    /** Sara's pending note and training request, withdrawn from their lists, which are closed before the withdrawal fails. */
    @Test
    public void listsClosedBeforeAWithdrawalFailsDoNotCrashTheApp() throws Exception {
        // Filters and types pair by index: notes go with type 12 and training with type 5.
        String[] filters = {"notes", "training"};
        int[] types = {12, 5};
        for (int i = 0; i < types.length; i++) {
            // A fresh server for each pass keeps the previous pass's row out of the store.
            HomeTestSupport.stop();
            HomeTestSupport.startServer();
            // The row is pending (workflowStatus 1) and not cancelled, so its details offer
            // Withdraw.
            HomeTestSupport.server.store().add("requests", new JsonParser().parse("{\"employeeCode\":\"1001\",\"transFilter\":\"" + filters[i]
                    + "\",\"WF_serial\":\"9201\",\"internalSerial\":\"9201\",\"workflowBranchCode\":\"1\",\"transactionType\":\"" + filters[i]
                    + "\",\"workflowStatus\":\"1\",\"is_cancel\":\"0\",\"related_letter\":\"0\"}").getAsJsonObject());
            RequestsFragment hub = new RequestsFragment();
            FragmentActivity activity = open(hub);
            history(hub, types[i]);
            DialogFragment list = popup(activity, RequestsFragment.createHistory(types[i]).getClass());
            ExpandableListView rows = list.getDialog().findViewById(R.id.onlineRequestsListView);
            // Waits until the one seeded request is listed before the server goes away.
            settle(() -> HomeTestSupport.groups(rows) == 1);
            HomeTestSupport.server.stop();
            // getChildView binds group 0's details panel. Tapping its Withdraw button starts a
            // request that now fails.
            click(rows.getExpandableListAdapter().getChildView(0, 0, true, null, rows).findViewById(R.id.withdrawButton));
            // dismissNow removes the popup synchronously, before the failed withdrawal's callback
            // can run.
            list.dismissNow();
            settle();
            assertNull(popup(activity, list.getClass()));
        }
    }

    /** A note or training request (by its filter) of Sara's laid in the store, with this workflow status. */
    static JsonObject request(String filter, String status) {
        // WF_serial is 9300 plus the store's current request count, so calls made one after
        // another get serials one apart, for example 9300 and then 9301 on an empty store.
        JsonObject row = new JsonParser().parse("{\"employeeCode\":\"1001\",\"transFilter\":\"" + filter + "\",\"WF_serial\":\""
                + (9300 + HomeTestSupport.server.store().list("requests").size()) + "\",\"workflowBranchCode\":\"1\",\"workflowStatus\":\""
                + status + "\",\"is_cancel\":\"0\",\"related_letter\":\"0\"}").getAsJsonObject();
        HomeTestSupport.server.store().add("requests", row);
        return row;
    }

    /** Sara's note (12) or training (5) list, opened from the hub, once its first 16 rows show (16 rows are two pages). */
    static CustomExpandableListView requestList(int type, String password) throws Exception {
        RequestsFragment hub = new RequestsFragment();
        logIn("1001", password);
        FragmentActivity activity = host(hub);
        history(hub, type);
        CustomExpandableListView rows = popup(activity, RequestsFragment.createHistory(type).getClass()).getDialog().findViewById(R.id.onlineRequestsListView);
        // Sixteen groups means both pages have loaded.
        settle(() -> HomeTestSupport.groups(rows) == 16);
        return rows;
    }

    /** A scroll by touch to the end of the list's first 16 rows. */
    static void scrollToEnd(CustomExpandableListView rows) {
        // A touch-scroll state comes before the scroll event, as it would in a real drag.
        rows.onScrollStateChanged(rows, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // First visible item 12 plus 5 visible items reaches the total of 17, so the end of the
        // list is in view.
        rows.onScroll(rows, 12, 5, 17);
    }

    /** A next page of the note or training list that fails (an HTTP error, or a body that does not parse) is asked for again on the next scroll. */
    @Test
    public void noteAndTrainingListsAskAgainForANextPageThatFailed() throws Exception {
        // Each entry holds a filter, its type number and the server call whose next reply is
        // replaced.
        for (String[] list : new String[][]{{"notes", "12", "GetNotes"}, {"training", "5", "getTrainingRequestsAPI"}}) {
            // The two failures are an HTTP 500 and a 200 whose HTML body does not parse as the
            // expected reply.
            for (String[] reply : new String[][]{{"500", "Server error"}, {"200", "<html>Server error</html>"}}) {
                HomeTestSupport.stop();
                HomeTestSupport.startServer();
                // Sixteen rows of the list's filter, all pending.
                for (int i = 0; i < 16; i++) request(list[0], "1");
                CustomExpandableListView rows = requestList(Integer.parseInt(list[1]), "Sara2024");
                // The named call's next reply becomes the given status and body, so the page
                // requested by the first scroll fails.
                HomeTestSupport.nextReply(list[2], Integer.parseInt(reply[0]), reply[1]);
                scrollToEnd(rows);
                // The settle lets the failed page finish before the second scroll.
                settle();
                // The second scroll must ask for the same page again. The count reaches 32 only if
                // that retry succeeds.
                scrollToEnd(rows);
                settle(() -> HomeTestSupport.groups(rows) == 32);
                // The message names the list and the status that failed.
                assertEquals(list[0] + " " + reply[0], 32, HomeTestSupport.groups(rows));
            }
        }
    }

    @Test
    public void trainingListPagesWithdrawsAndCancelsForAPasswordWithAnAmpersand() throws Exception {
        // The ampersand goes into the stored password before login, so every paging, withdraw and
        // cancel call carries it.
        HomeTestSupport.server.store().employee("1001").addProperty("password", "Sara&2024");
        // Fourteen pending rows plus the two below make the 16 that requestList waits for.
        for (int i = 0; i < 14; i++) request("training", "1");
        JsonObject pending = request("training", "1");
        JsonObject approved = request("training", "2");
        CustomExpandableListView rows = requestList(5, "Sara&2024");
        scrollToEnd(rows);
        settle(() -> HomeTestSupport.groups(rows) == 32);
        assertEquals(32, HomeTestSupport.groups(rows));
        // Cancel is tapped in group 0's details and Withdraw in group 1's.
        click(rows.getExpandableListAdapter().getChildView(0, 0, true, null, rows).findViewById(R.id.request_to_cancel_Button));
        click(rows.getExpandableListAdapter().getChildView(1, 0, true, null, rows).findViewById(R.id.withdrawButton));
        // Withdrawal sets workflowStatus to 4 and cancellation sets is_cancel to 1, and both must
        // happen before the asserts.
        settle(() -> pending.get("workflowStatus").getAsString().equals("4") && approved.get("is_cancel").getAsString().equals("1"));
        assertEquals("4", pending.get("workflowStatus").getAsString());
        assertEquals("1", approved.get("is_cancel").getAsString());
    }

    /** 1002's loan requests, opened from the hub's History button, once the seed's two are listed. */
    static LoanRequestsFragment loans() throws Exception {
        RequestsFragment hub = new RequestsFragment();
        logIn("1002", "Omar2024");
        FragmentActivity activity = host(hub);
        // Type 3's History opens the loan requests popup of employee 1002.
        click(row(hub, 3).findViewById(R.id.requestHistoryButton));
        // The popup is found by its class name tag in the activity's fragment manager.
        LoanRequestsFragment loans = tagged(activity.getSupportFragmentManager(), LoanRequestsFragment.class.getName(), LoanRequestsFragment.class);
        // Waits for the seed's two loan requests to be listed.
        settle(() -> loans.requests.size() == 2);
        return loans;
    }

    /** The misc requests' history of 1002, opened from the hub, once it lists the one request laid in the store. */
    private static DialogFragment miscHistory(JsonObject request) throws Exception {
        // The request is stored before login and hosting, so the first load of the history returns
        // it.
        HomeTestSupport.server.store().add("requests", request);
        RequestsFragment hub = new RequestsFragment();
        logIn("1002", "Omar2024");
        FragmentActivity activity = host(hub);
        // Type 6 is the misc requests' history.
        history(hub, 6);
        DialogFragment misc = popup(activity, app.requests.RequestsFragment.class);
        ExpandableListView list = misc.getDialog().findViewById(R.id.onlineRequestsListView);
        settle(() -> HomeTestSupport.groups(list) == 1);
        return misc;
    }

    @Test
    public void approvedMiscRequestPrintsItsLetterFromTheServer() throws Exception {
        // Approved (workflowStatus 2) with related_letter 5, so the row shows a print button. The
        // description's value is what the letter must contain.
        JsonObject approved = new JsonParser().parse("{\"employeeCode\":\"1002\",\"transFilter\":\"misc\",\"WF_serial\":\"9101\","
                + "\"workflowBranchCode\":\"1\",\"workflowStatus\":\"2\",\"is_cancel\":\"0\",\"related_letter\":\"5\","
                + "\"transactionDescription\":{\"text\":\"Request\",\"value\":\"Salary certificate\"}}").getAsJsonObject();
        DialogFragment misc = miscHistory(approved);
        ExpandableListView list = misc.getDialog().findViewById(R.id.onlineRequestsListView);
        // The print button starts an activity whose data is the letter's URL.
        click(list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.print_form_Button));
        // Robolectric records the started intent instead of launching it. Its data string is
        // fetched here from the server.
        HttpURLConnection letter = (HttpURLConnection) new URL(shadowOf(misc.requireActivity()).getNextStartedActivity().getDataString()).openConnection();
        assertEquals(200, letter.getResponseCode());
        // The letter body is decoded as UTF-8 and must contain the request's description.
        assertTrue(new String(letter.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Salary certificate"));
    }

    @Test
    public void requestWithOnlyItsCommitteeOpensItsDetails() throws Exception {
        // The only detail field the row has is approvalcommittee.
        JsonObject bare = new JsonParser().parse("{\"employeeCode\":\"1002\",\"transFilter\":\"misc\",\"WF_serial\":\"9102\","
                + "\"workflowBranchCode\":\"1\",\"workflowStatus\":\"1\",\"is_cancel\":\"0\",\"related_letter\":\"0\","
                + "\"approvalcommittee\":{\"text\":\"Approval committee\",\"value\":\"7\"}}").getAsJsonObject();
        ExpandableListView list = miscHistory(bare).getDialog().findViewById(R.id.onlineRequestsListView);
        View details = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        // The committee's image must show even though no other detail is present.
        assertEquals(View.VISIBLE, details.findViewById(R.id.img_approval_committee).getVisibility());
    }

    static String value(LoanRequestsFragment popup, String serial, String key) {
        for (Object item : popup.requests) {
            // Matches on WF_serial and returns the matching item's value for the key.
            if (AppUtils.getRequestValue((RequestsItem) item, "WF_serial").equals(serial)) return AppUtils.getRequestValue((RequestsItem) item, key);
        }
        // Null when no listed request has the serial.
        return null;
    }

    /** The details panel of the history row of a request, as its list binds it. */
    static View details(LoanRequestsFragment popup, String serial) {
        ExpandableListView list = popup.rootView.findViewById(R.id.onlineRequestsListView);
        int group = 0;
        while (!AppUtils.getRequestValue((RequestsItem) popup.requests.get(group), "WF_serial").equals(serial)) group++;
        return ((RequestsAdapter) list.getExpandableListAdapter()).getChildView(group, 0, true, null, list);
    }

    /**
     * 1002's request's row offers the one action (its layout shown, the other's hidden); taps its button and waits
     * for the list to show the key's new value; returns the row then.
     */
    static View act(String serial, int shown, int hidden, int button, String key, String value) throws Exception {
        // Each call opens a new hub and popup after logging in again.
        LoanRequestsFragment loans = loans();
        View row = details(loans, serial);
        // The row must offer only the expected action: its layout visible and the other layout
        // gone.
        assertEquals(View.VISIBLE, row.findViewById(shown).getVisibility());
        assertEquals(View.GONE, row.findViewById(hidden).getVisibility());
        click(row.findViewById(button));
        // Waits for the list to reload with both requests and for the key to hold the new value.
        settle(() -> loans.requests.size() == 2 && value.equals(value(loans, serial, key)));
        // The panel is bound again, so the returned view reflects the updated request.
        return details(loans, serial);
    }

    @Test
    public void approvedRequestIsCancelledFromItsRow() throws Exception {
        // Request 9001's row offers cancellation, and cancelling sets is_cancel to 1.
        View row = act("9001", R.id.request_to_cancel_layout, R.id.withdrawLayout, R.id.request_to_cancel_Button, "is_cancel", "1");
        // The first stored seed request must carry the cancellation.
        assertEquals("1", HomeTestSupport.server.store().list("seededRequests").get(0).get("is_cancel").getAsString());
        // Once cancelled, the row no longer offers cancellation.
        assertEquals(View.GONE, row.findViewById(R.id.request_to_cancel_layout).getVisibility());
    }

    @Test
    public void pendingRequestRowOffersWithdrawNotCancel() throws Exception {
        // Request 9002 is pending. Withdrawing it sets workflowStatus to 4 and hides the Withdraw
        // layout.
        View row = act("9002", R.id.withdrawLayout, R.id.request_to_cancel_layout, R.id.withdrawButton, "workflowStatus", "4");
        assertEquals(View.GONE, row.findViewById(R.id.withdrawLayout).getVisibility());
    }

    @Test
    public void rowAttachmentIsListedAndDownloadedFromTheServer() throws Exception {
        LoanRequestsFragment loans = loans();
        View row = details(loans, "9001");
        // Request 9001 has attachments, so the attachment holder shows.
        assertEquals(View.VISIBLE, row.findViewById(R.id.attachmentHolder).getVisibility());
        click(row.findViewById(R.id.attachmentButton));
        // The attachment button opens an alert dialog that lists the row's two files.
        ListView files = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView);
        assertEquals(2, files.getCount());
        // HomeTestSupport.download picks the file at position 1 and returns its bytes.
        byte[] slip = HomeTestSupport.download(loans.requireContext(), 1);
        DownloadManager downloads = (DownloadManager) loans.requireContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // The first request queued with the DownloadManager points at the file's path under the
        // employee's uploads on the server.
        assertEquals(HomeTestSupport.server.url() + "/application/hrms/uploads/1002/salary-slip.pdf",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        // ISO-8859-1 maps every byte to one character, so the PDF's binary bytes cannot break the
        // text search.
        assertTrue(new String(slip, StandardCharsets.ISO_8859_1).contains("Salary slip"));
        // A second tap reopens the list, and position 0 then downloads the loan contract.
        click(row.findViewById(R.id.attachmentButton));
        assertTrue(new String(HomeTestSupport.download(loans.requireContext(), 0), StandardCharsets.ISO_8859_1).contains("Loan contract"));
    }
}
