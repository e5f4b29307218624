/*
 * Robolectric tests that drive each request form end to end against a local test server started
 * once for the whole class. Each test logs an employee in and hosts a form. It fills the form with
 * the shared HomeTestSupport helpers and submits it. It then checks the shown message against
 * ErrorMessages text or a literal, and checks what the server stored or what the request list
 * popup shows. The server keeps its data from test to test, so tests that expect exactly one
 * listed request use a different employee or type.
 */
package app.dialog;

import static com.fenrevan.android.mename.HomeTestSupport.click;
import static com.fenrevan.android.mename.HomeTestSupport.context;
import static com.fenrevan.android.mename.HomeTestSupport.groups;
import static com.fenrevan.android.mename.HomeTestSupport.home;
import static com.fenrevan.android.mename.HomeTestSupport.host;
import static com.fenrevan.android.mename.HomeTestSupport.logIn;
import static com.fenrevan.android.mename.HomeTestSupport.message;
import static com.fenrevan.android.mename.HomeTestSupport.pickDate;
import static com.fenrevan.android.mename.HomeTestSupport.pickFirst;
import static com.fenrevan.android.mename.HomeTestSupport.pickTime;
import static com.fenrevan.android.mename.HomeTestSupport.recreated;
import static com.fenrevan.android.mename.HomeTestSupport.server;
import static com.fenrevan.android.mename.HomeTestSupport.setText;
import static com.fenrevan.android.mename.HomeTestSupport.settle;
import static com.fenrevan.android.mename.HomeTestSupport.shown;
import static com.fenrevan.android.mename.HomeTestSupport.tagged;
import static com.fenrevan.android.mename.HomeTestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.fenrevan.android.mename.HomeTestSupport;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.ui.BaseActivityHome;
import com.google.android.material.chip.Chip;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.pfwithdraw.PfWithdrawRequestsFragment;
import app.pfwithdraw.PfWithdrawRequestFragment;
import app.requests.CustomFieldPickerFragment;
import app.requests.MiscRequestFragment;
import app.util2.AppUtils;
import app.util2.ErrorMessages;

/** The request forms: what they send is kept and listed; an empty required field shows the code's message. */
@RunWith(RobolectricTestRunner.class)
public class MyRequestsFormsTest {

    @BeforeClass
    public static void start() throws Exception {
        // One server serves every test here, so requests sent by one test stay stored for the
        // tests that run after it.
        HomeTestSupport.startServer();
    }

    @AfterClass
    public static void stop() {
        // Tests that reseed the server restart the default one in their finally blocks, so this
        // stop always meets a default-seeded server.
        HomeTestSupport.stop();
    }

    /** The form that BaseActivityHome.showHrFragment opens for a type. */
    static Fragment form(int type) {
        // Any code not listed, including the 14 used below, falls to the default and gives the new
        // baby form.
        switch (type) {
            case 0: return new app.leave.LeaveRequestFragment2();
            case 1: return new app.vacation.VacationRequestFragment();
            case 2: return new app.overtime.OvertimeRequestFragment();
            case 6: return new app.requests.MiscRequestFragment();
            case 9: return PfWithdrawRequestFragment.newInstance();
            case 10: return new app.vacation3.VacationRequestFragment();
            case 11: return new app.resignation.ResignationFragment2();
            case 12: return new app.note.add.AddNoteFragment();
            case 13: return new app.resignation2.LeaveRequestFragment();
            default: return new app.newbaby.NewBabyFragment();
        }
    }

    /** The employee (1001 Sara, 1002 Omar, 1003 Lina) logged in, holding the form. */
    static FragmentActivity open(Fragment form, String employee, String password) throws Exception {
        // The login happens before the form is hosted, so the form loads its lists and balances
        // for this employee.
        logIn(employee, password);
        return host(form);
    }

    /** Taps the form's submit button and returns the message shown. */
    static String submit(FragmentActivity activity, Fragment form) {
        // The wait ends only once some message is shown, so the message returned comes from this
        // tap's outcome.
        click(form, R.id.submitButton);
        settle(() -> message(activity) != null);
        return message(activity);
    }

    static String error(int code) {
        // The expected text is resolved through the app's own ErrorMessages with the test context,
        // so assertions compare against exactly what the form displays rather than hard-coded
        // wording.
        return ErrorMessages.getMessage(context(), code);
    }

    /** The request list popup of a type, opened from the hub of the logged-in employee, once it lists a request. */
    static DialogFragment history(int type) {
        // A fresh hub is hosted in its own activity each time, so the popup reads the server's
        // current list and not a cached one.
        RequestsFragment hub = new RequestsFragment();
        FragmentActivity activity = host(hub);
        hub.showHistory(type);
        // The popup is looked up by the class name of the fragment that createHistory builds for
        // this type, which is the tag it is shown under.
        String tag = RequestsFragment.createHistory(type).getClass().getName();
        settle(() -> {
            DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            // The wait needs at least one group, so this helper suits only types expected to hold
            // a request; an empty list would keep the wait from ever being met.
            return popup != null && popup.getDialog() != null && groups(list(popup)) > 0;
        });
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    static View list(DialogFragment popup) {
        // This relies on the dialog existing, which history's wait has already ensured.
        return popup.getDialog().findViewById(R.id.onlineRequestsListView);
    }

    /** The title and status that a request list's row shows, e.g. "Loan | APPROVED". */
    public static String row(View list, int group) {
        ExpandableListView rows = (ExpandableListView) list;
        // The adapter builds the row directly with no view to reuse, so the text is read without
        // depending on what the list has laid out or scrolled into view.
        View view = rows.getExpandableListAdapter().getGroupView(group, false, null, rows);
        return ((TextView) view.findViewById(R.id.requestTxt)).getText() + " | " + ((TextView) view.findViewById(R.id.statesTxt)).getText();
    }

    static int listed(int type) {
        return groups(list(history(type)));
    }

    @Test
    public void emptyFormsShowTheRequiredMessage() throws Exception {
        // Type 6 is left out because the misc form reports its missing attachment count instead,
        // as the next test checks; each pass logs in again and hosts a new form.
        for (int type : new int[]{0, 1, 2, 9, 10, 11, 12, 13, 14}) {
            Fragment form = form(type);
            assertEquals("form of type " + type, error(ErrorMessages.REQUIRED_FIELDS), submit(open(form, "1002", "Omar2024"), form));
        }
    }

    @Test
    public void miscRequestWithoutItsAttachmentShowsTheRequiredCount() throws Exception {
        Fragment misc = form(6);
        // The expected message is the attachment string with the count "1" appended, as the misc
        // form builds it.
        assertEquals(context().getString(R.string.maxattachmentmustupload) + "1", submit(open(misc, "1002", "Omar2024"), misc));
    }

    @Test
    public void noteIsSentAndListed() throws Exception {
        Fragment note = form(12);
        FragmentActivity activity = open(note, "1003", "Lina2024");
        setText(note, R.id.resonEdtTxt, "Parking card renewal");
        // Only the presence of a message is checked here; the stored request is proven by the list
        // count that follows.
        assertNotNull(submit(activity, note));
        assertEquals(1, listed(12));
    }

    /** Omar's form of the type with its first entry of the list and the times picked, submitted; returns the message shown. */
    static String submitTimes(int type, int typeRow, int typeList, int from, int to) throws Exception {
        Fragment form = form(type);
        FragmentActivity activity = open(form, "1002", "Omar2024");
        // The first entry of the form's type list is chosen, then the start and end times are
        // picked at whole hours, minute 0.
        pickFirst(form, typeRow, typeList);
        pickTime(form, R.id.fromTimeLinearLayout, "fromtime", from, 0);
        pickTime(form, R.id.toTimeLinearLayout, "totime", to, 0);
        return submit(activity, form);
    }

    @Test
    public void overtimeRequestIsSentAndListed() throws Exception {
        // For example, 17 to 19 asks for a two-hour overtime span, 17:00 to 19:00.
        assertEquals("Overtime request sent", submitTimes(2, R.id.overtimeTypeLinearLayout, R.id.overtimeTypeListView, 17, 19));
        assertEquals(1, listed(2));
    }

    /** A vacation form with its first type and the dates picked, submitted; returns the message shown. */
    static String submitVacation(int type, int fromDay, int toDay) throws Exception {
        Fragment vacation = form(type);
        FragmentActivity activity = open(vacation, "1002", "Omar2024");
        // The first vacation type is picked, then both dates are set in 2030 with the same month
        // argument, from fromDay to toDay.
        pickFirst(vacation, R.id.vacationTypeLinearLayout, R.id.vacationTypeListView);
        pickDate(vacation, R.id.fromDateLinearLayout, "fromdate", 2030, 0, fromDay);
        pickDate(vacation, R.id.toDateLinearLayout, "todate", 2030, 0, toDay);
        // Submitting before this field fills would send a form without the resumption date, so the
        // test waits for the server's answer first.
        settle(() -> text(vacation, R.id.resumeDateTxt).length() > 0); // the server's resumption date
        return submit(activity, vacation);
    }

    @Test
    public void vacationRequestIsSentAndListed() throws Exception {
        assertEquals("Vacation request sent", submitVacation(1, 10, 12));
        assertEquals(1, listed(1));
    }

    @Test
    public void compoundVacationIsSentAndListed() throws Exception {
        // Only a non-null message is checked for the compound form; the stored request is
        // confirmed by the list.
        assertNotNull(submitVacation(10, 10, 12));
        assertEquals(1, listed(10));
    }

    @Test
    public void vacationEndingBeforeItStartsShowsTheDateOrderMessage() throws Exception {
        // With the start on day 12 and the end on day 10, the form must refuse the range before
        // sending.
        assertEquals(error(ErrorMessages.DATE_ORDER), submitVacation(1, 12, 10));
    }

    @Test
    public void sickVacationShowsTheSickReasonPickerAndNeedsAReason() throws Exception {
        app.vacation.VacationRequestFragment vacation = (app.vacation.VacationRequestFragment) form(1);
        FragmentActivity activity = open(vacation, "1001", "Sara2024");
        // The entry at index 1 of the type list is the sick type in the seed, which makes the
        // reason picker appear.
        HomeTestSupport.pick(vacation.getView(), R.id.vacationTypeLinearLayout, R.id.vacationTypeListView, 1);
        assertEquals("Sick vacation", text(vacation, R.id.vacationTypeTxt));
        assertEquals(View.VISIBLE, vacation.getView().findViewById(R.id.sickReasonContainer).getVisibility());
        pickDate(vacation, R.id.fromDateLinearLayout, "fromdate", 2030, 0, 10);
        pickDate(vacation, R.id.toDateLinearLayout, "todate", 2030, 0, 10); // one day: no document needed
        settle(() -> text(vacation, R.id.resumeDateTxt).length() > 0);
        // A sick vacation with dates but no reason picked is refused as missing required fields.
        assertEquals(error(ErrorMessages.REQUIRED_FIELDS), submit(activity, vacation));

        // The old message dialog is dismissed first, so the next submit waits for a fresh message
        // instead of reading the one still shown.
        vacation.messageDialog.dismiss();
        HomeTestSupport.pick(vacation.getView(), R.id.sickReasonLinearLayout, R.id.sickReasonListView, 0);
        assertEquals("Vacation request sent", submit(activity, vacation));
    }

    @Test
    public void vacationRequestTappedTwiceIsSentOnce() throws Exception {
        Fragment vacation = form(1);
        FragmentActivity activity = open(vacation, "1001", "Sara2024");
        pickFirst(vacation, R.id.vacationTypeLinearLayout, R.id.vacationTypeListView);
        pickDate(vacation, R.id.fromDateLinearLayout, "fromdate", 2030, 1, 10);
        pickDate(vacation, R.id.toDateLinearLayout, "todate", 2030, 1, 12);
        settle(() -> text(vacation, R.id.resumeDateTxt).length() > 0);
        // The vacation rows already stored are counted first, because earlier tests may have
        // stored vacations on the shared server.
        long before = server.store().list("requests").stream().filter(row -> row.get("transFilter").getAsString().equals("vacations")).count();
        // This first tap, followed by the tap inside submit, makes a double submission.
        click(vacation, R.id.submitButton);
        assertEquals("Vacation request sent", submit(activity, vacation));
        // The extra settle gives any second send time to reach the server before the rows are
        // counted again.
        settle();
        // Exactly one new vacation row proves the second tap was not sent.
        assertEquals(before + 1, server.store().list("requests").stream().filter(row -> row.get("transFilter").getAsString().equals("vacations")).count());
    }

    /** Picks the form's first type, submits it and returns the message shown. */
    static String submitFirstType(Fragment form, String employee, String password) throws Exception {
        FragmentActivity activity = open(form, employee, password);
        // Both resignation forms and the special leave form keep their type list under the leave
        // type ids, so this helper serves all of them.
        pickFirst(form, R.id.leaveTypeLinearLayout, R.id.leaveTypeListView);
        return submit(activity, form);
    }

    @Test
    public void resignationIsSentAndListed() throws Exception {
        // Employee 1003 is used here and 1002 in the double-tap test, so each one's list holds a
        // single resignation despite the shared server.
        assertEquals(error(ErrorMessages.RESIGNATION_SENT), submitFirstType(form(11), "1003", "Lina2024"));
        assertEquals(1, listed(11));
    }

    @Test
    public void resignationTappedTwiceIsSentOnce() throws Exception {
        Fragment form = form(11);
        FragmentActivity activity = open(form, "1002", "Omar2024");
        pickFirst(form, R.id.leaveTypeLinearLayout, R.id.leaveTypeListView);
        // A direct tap before submit's own tap; the list must still show a single resignation.
        click(form, R.id.submitButton);
        assertEquals(error(ErrorMessages.RESIGNATION_SENT), submit(activity, form));
        settle();
        assertEquals(1, listed(11));
    }

    @Test
    public void specialLeaveIsSentAndListed() throws Exception {
        // Only the stored request is checked here; the message shown is not.
        submitFirstType(form(13), "1001", "Sara2024");
        assertEquals(1, listed(13));
    }

    @Test
    public void leaveRequestIsSentAndListed() throws Exception {
        assertEquals(error(ErrorMessages.LEAVE_SENT), submitTimes(0, R.id.leaveTypeLinearLayout, R.id.leaveTypeListView, 9, 11));
        assertEquals(1, listed(0));
    }

    @Test
    public void leaveRequestTappedTwiceIsSentOnce() throws Exception {
        Fragment form = form(0);
        FragmentActivity activity = open(form, "1001", "Sara2024");
        pickFirst(form, R.id.leaveTypeLinearLayout, R.id.leaveTypeListView);
        pickTime(form, R.id.fromTimeLinearLayout, "fromtime", 9, 0);
        pickTime(form, R.id.toTimeLinearLayout, "totime", 11, 0);
        click(form, R.id.submitButton);
        // Employee 1001 is used here while submitTimes logs in 1002, so each list counts only its
        // own leave request.
        assertEquals(error(ErrorMessages.LEAVE_SENT), submit(activity, form));
        assertEquals(1, listed(0));
    }

    @Test
    public void pfWithdrawalIsSentListedAndWithdrawn() throws Exception {
        Fragment pf = form(9);
        FragmentActivity activity = open(pf, "1001", "Sara2024");
        // The balance shown comes from the seeded data for employee 1001.
        assertTrue(text(pf, R.id.pfBalanceTxt).contains("5400.00"));
        setText(pf, R.id.withdrawAmountEdtTxt, "1000");
        assertEquals(error(ErrorMessages.REQUEST_SENT), submit(activity, pf));

        PfWithdrawRequestsFragment popup = (PfWithdrawRequestsFragment) history(9);
        assertEquals(1, groups(list(popup)));
        assertEquals("PF Withdrawal | PENDING", row(list(popup), 0));
        RequestsItem sent = (RequestsItem) popup.requestItems.get(0);
        // The serial and branch code are read from the request as the server returned it, so the
        // withdrawal targets the request just sent.
        popup.withdrawRequest(list(popup), AppUtils.getRequestValue(sent, "WF_serial"), AppUtils.getRequestValue(sent, "workflowBranchCode"));
        // The withdrawal reloads the list, so the test waits for the first item's workflow status
        // to become "4" before checking the row text.
        settle(() -> "4".equals(AppUtils.getRequestValue((RequestsItem) popup.requestItems.get(0), "workflowStatus")));
        assertEquals("4", AppUtils.getRequestValue((RequestsItem) popup.requestItems.get(0), "workflowStatus"));
        assertEquals("PF Withdrawal | WITHDRAWN", row(list(popup), 0));
    }

    @Test
    public void miscRequestWithItsAttachmentIsUploadedSentAndListed() throws Exception {
        MiscRequestFragment misc = (MiscRequestFragment) form(6);
        FragmentActivity activity = open(misc, "1002", "Omar2024");
        pickFirst(misc, R.id.reqItemLinearLayout, R.id.reqItemListView2);
        // the file picker's answer: the picked file's Uri
        File file = new File(activity.getCacheDir(), "bank-letter.pdf");
        Files.write(file.toPath(), "%PDF-1.4".getBytes());
        // Calling onActivityResult with request code 200 and the file's Uri stands for the system
        // file picker returning that file.
        misc.onActivityResult(200, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The attachment appears as a chip only after the form has handled the picked file, so the
        // test waits for it.
        settle(() -> misc.attachmentChips.getChildCount() == 1);
        assertEquals("bank-letter.pdf", ((Chip) misc.attachmentChips.getChildAt(0)).getText().toString());

        assertEquals(error(8), submit(activity, misc));
        JsonObject kept = server.store().list("requests").stream()
                .filter(row -> row.get("transFilter").getAsString().equals("misc")).findFirst().get();
        // The stored request's Support_documents value must equal the upload's stored file name,
        // which links the request to its file.
        assertEquals(server.store().list("uploads").get(0).get("fileName").getAsString(),
                kept.getAsJsonObject("Support_documents").get("value").getAsString());
        DialogFragment popup = history(6);
        ExpandableListView list = (ExpandableListView) list(popup);
        assertEquals(1, groups(list));
        // The child view of the first group holds the attachment button; tapping it starts the
        // download that the next line reads back.
        click(list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.attachmentButton));
        // The downloaded bytes must match the file written above byte for byte.
        assertArrayEquals(Files.readAllBytes(file.toPath()), HomeTestSupport.download(popup.requireActivity(), 0));
    }

    /** The misc form's answer to the file picker for a file of this name. */
    static void attach(MiscRequestFragment misc, String name) throws Exception {
        File file = new File(misc.requireActivity().getCacheDir(), name);
        Files.write(file.toPath(), "%PDF-1.4".getBytes());
        // The chip count is taken before the pick, so the wait below expects exactly one more chip
        // and also works for a second attachment.
        int chips = misc.attachmentChips.getChildCount();
        misc.onActivityResult(200, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        settle(() -> misc.attachmentChips.getChildCount() == chips + 1);
    }

    @Test
    public void miscRequestSendsTheAttachmentLeftAfterTheSecondIsRemoved() throws Exception {
        MiscRequestFragment misc = (MiscRequestFragment) form(6);
        FragmentActivity activity = open(misc, "1001", "Sara2024");
        pickFirst(misc, R.id.reqItemLinearLayout, R.id.reqItemListView2);
        attach(misc, "first-letter.pdf");
        attach(misc, "second-letter.pdf");
        ((Chip) misc.chipList.get(1)).performCloseIconClick();
        assertEquals(1, misc.attachmentChips.getChildCount());
        assertEquals("first-letter.pdf", ((Chip) misc.attachmentChips.getChildAt(0)).getText().toString());

        assertEquals(error(8), submit(activity, misc));
        JsonObject kept = server.store().list("requests").stream()
                .filter(row -> row.get("transFilter").getAsString().equals("misc") && row.get("employeeCode").getAsString().equals("1001"))
                .findFirst().get();
        // Only the suffix is checked because the stored name puts a prefix and an underscore
        // before the original file name.
        assertTrue(kept.getAsJsonObject("Support_documents").get("value").getAsString().endsWith("_first-letter.pdf"));
    }

    @Test
    public void miscRequestKeepsTheReasonAndNotesAsTyped() throws Exception {
        MiscRequestFragment misc = (MiscRequestFragment) form(6);
        FragmentActivity activity = open(misc, "1003", "Lina2024");
        pickFirst(misc, R.id.reqItemLinearLayout, R.id.reqItemListView2);
        attach(misc, "letter.pdf");
        setText(misc, R.id.resonEdtTxt, "Salary + allowances");
        setText(misc, R.id.noteReqTxt, "Two copies + one scan");
        assertEquals(error(8), submit(activity, misc));
        JsonObject kept = server.store().list("requests").stream()
                .filter(row -> row.get("transFilter").getAsString().equals("misc") && row.get("employeeCode").getAsString().equals("1003"))
                .findFirst().get();
        // Both texts contain '+' characters, and the stored values must match them exactly.
        assertEquals("Salary + allowances", kept.getAsJsonObject("reason").get("value").getAsString());
        assertEquals("Two copies + one scan", kept.getAsJsonObject("notes").get("value").getAsString());
    }

    @Test
    public void miscRequestForAnItemWithoutAttachmentRulesIsSentWithoutAttachment() throws Exception {
        HomeTestSupport.stop();
        // This seed has a misc item with no attachment rules, so the form can be sent with no
        // file.
        HomeTestSupport.startServer("/seeds/misc-item-without-attachment-rules.json");
        try {
            MiscRequestFragment misc = (MiscRequestFragment) form(6);
            FragmentActivity activity = open(misc, "1002", "Omar2024");
            pickFirst(misc, R.id.reqItemLinearLayout, R.id.reqItemListView2);
            assertEquals(error(8), submit(activity, misc));
        } finally {
            // The default server is restored even when an assertion fails, so later tests still
            // see the default seed.
            HomeTestSupport.stop();
            HomeTestSupport.startServer();
        }
    }

    @Test
    public void miscReferencePickerClosesWhenTheHomeScreenIsRecreated() throws Exception {
        HomeTestSupport.stop();
        HomeTestSupport.startServer("/seeds/misc-item-with-a-reference-picker.json");
        try {
            logIn("1002", "Omar2024");
            BaseActivityHome home = home();
            // The form is opened through the home screen rather than hosted alone, so recreating
            // the home screen also recreates its fragments.
            home.showHrFragment(6);
            MiscRequestFragment misc = shown(home, MiscRequestFragment.class);
            pickFirst(misc, R.id.reqItemLinearLayout, R.id.reqItemListView2);
            // Tapping the arrow opens the reference picker, which is shown under the tag
            // "popupForm".
            click(misc.spinnerArrow);
            tagged(home.getSupportFragmentManager(), "popupForm", CustomFieldPickerFragment.class);
            // The recreated home screen must not bring the picker back under that tag.
            assertNull(recreated(home).getSupportFragmentManager().findFragmentByTag("popupForm"));
        } finally {
            HomeTestSupport.stop();
            HomeTestSupport.startServer();
        }
    }

    @Test
    public void newBabyRequestIsSentAndListed() throws Exception {
        Fragment baby = form(14);
        FragmentActivity activity = open(baby, "1002", "Omar2024");
        // All four name fields are filled with the same value, which is enough to clear the
        // required-field check.
        for (int field : new int[]{R.id.baby_name_e, R.id.baby_last_name_e, R.id.baby_name_a, R.id.baby_last_name_a}) {
            setText(baby, field, "Adam");
        }
        assertEquals("New Baby request sent", submit(activity, baby));
        assertEquals(1, listed(14));
    }
}
