/*
 * Drives the finance screens of the home activity under Robolectric against a local HR server that
 * HomeTestSupport starts once for the class and stops after it. The tests log an employee in, open
 * a screen through the home's show methods, fill its fields with setText, pickFirst or pickDate,
 * tap, and then wait with settle until a reply, message, list row or saved PDF appears. The server
 * and its store are static and shared by every test. Tests that stop the server or change its seed
 * therefore restart it in a finally block, so later tests get the default server again. Helpers
 * such as sendLoan, history, savedPdf and pfBalance wrap the repeated steps and return what the
 * assertions compare.
 */
package app.finance;

import static com.fenrevan.android.mename.HomeTestSupport.context;
import static com.fenrevan.android.mename.HomeTestSupport.groups;
import static com.fenrevan.android.mename.HomeTestSupport.logIn;
import static com.fenrevan.android.mename.HomeTestSupport.message;
import static com.fenrevan.android.mename.HomeTestSupport.pickDate;
import static com.fenrevan.android.mename.HomeTestSupport.pickFirst;
import static com.fenrevan.android.mename.HomeTestSupport.screen;
import static com.fenrevan.android.mename.HomeTestSupport.setText;
import static com.fenrevan.android.mename.HomeTestSupport.settle;
import static com.fenrevan.android.mename.HomeTestSupport.shown;
import static com.fenrevan.android.mename.HomeTestSupport.tagged;
import static com.fenrevan.android.mename.HomeTestSupport.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.HomeTestSupport;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.Services.EmployeeServices.FinanicalSheet.SalarySlipDetailsActivity;
import com.fenrevan.android.mename.Services.EmployeeServices.MyRequests.loan.LoanCalculatorActivity;
import com.fenrevan.android.mename.custom.CustomExpandableListView;
import com.fenrevan.android.mename.bean.TextValue;
import com.fenrevan.android.mename.bean.Vacation;
import com.fenrevan.android.mename.ui.BaseActivityHome;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.claims.ClaimsFragment;
import app.dialog.MyRequestsFormsTest;
import app.dialog.RequestsFragment;
import app.financial.FinancialTransactionsFragment;
import app.financial.HrTransactionFragment;
import app.financial.TransactionMenuFragment;
import app.loanrequest.PfBalanceFragment;
import app.loanrequest.PfLoanRequestsFragment;
import app.util2.AppUtils;
import app.util2.ErrorMessages;
import loan.LoanMainFragment;
import loanrequest.LoanRequestsFragment;

/** The finance part through the home screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FinancePartTest {

    @BeforeClass
    public static void start() throws Exception {
        // One server serves the whole class, so requests stored by one test can still be in the
        // store when a later test runs.
        HomeTestSupport.startServer();
    }

    @AfterClass
    public static void end() {
        HomeTestSupport.stop();
    }

    /** The home screen of the employee logged in. */
    static BaseActivityHome home(String employee, String password) throws Exception {
        // The login has to come first: HomeTestSupport.home() then opens the home screen for this
        // employee.
        logIn(employee, password);
        return HomeTestSupport.home();
    }

    /** Taps a view of the screen in the home's frame and lets the replies come. */
    static View click(BaseActivityHome home, int id) {
        // The tap goes to whatever fragment screen(home) finds in the home's frame. The settle
        // afterwards runs the queued replies, so callers can read the result straight away.
        View view = HomeTestSupport.click(screen(home), id);
        settle();
        return view;
    }

    /** The text of the PDF a screen saves in the app's MenaMe folder, once it holds the part. */
    static String savedPdf(String part) {
        // Saved files land under the app's files dir. Polling with read() keeps waiting while the
        // folder is missing, empty or unreadable, because read then gives the empty string.
        File folder = new File(context().getFilesDir(), "MenaMe");
        settle(() -> read(folder).contains(part));
        // The file is read a second time to return it, after the poll has seen the part in it.
        return read(folder);
    }

    static String read(File folder) {
        File[] files = folder.listFiles();
        try {
            // Only the first file listed is read. A missing folder (null), an empty folder or a
            // read error all give "", which callers treat as not saved yet.
            return files == null || files.length == 0 ? "" : new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** A request list popup of the hub the menu opens, once loaded. */
    static CustomExpandableListView history(BaseActivityHome home, int menu, int type, Class<? extends DialogFragment> list) {
        // The menu position opens a hub, and the hub's RequestsFragment shows the history popup
        // for the request type. The popup is found by its tag, which is the list class's full
        // name.
        home.showMenuFragment(menu);
        shown(home, RequestsFragment.class).showHistory(type);
        DialogFragment popup = tagged(home.getSupportFragmentManager(), list.getName(), list);
        // The wait ends only once the dialog exists and its list holds at least one group, so an
        // empty history would wait until settle gives up.
        settle(() -> popup.getDialog() != null && groups(popup.getDialog().findViewById(R.id.onlineRequestsListView)) > 0);
        return popup.getDialog().findViewById(R.id.onlineRequestsListView);
    }

    /** The PF sheet form of 1001, sent for the range. */
    static BaseActivityHome taxSheet(String year) throws Exception {
        // Uses employee 1002 and screen 2 of the leave record hub. It types the year and submits,
        // and the download then runs without any further step.
        BaseActivityHome home = home("1002", "Omar2024");
        home.showLeaveRecordFragment(2);
        settle();
        setText(screen(home), R.id.yearTxt, year);
        click(home, R.id.submitButton);
        return home;
    }

    /**
     * Uses employee 1001 and screen 3 of the leave record hub. The range is typed as
     * day/month/year text into the two date fields before the submit.
     */
    static BaseActivityHome pfSheet(String from, String to) throws Exception {
        BaseActivityHome home = home("1001", "Sara2024");
        home.showLeaveRecordFragment(3);
        settle();
        setText(screen(home), R.id.start_dateTxt, from);
        setText(screen(home), R.id.end_dateTxt, to);
        click(home, R.id.submitButton);
        return home;
    }

    /** Sends the loan form of the hub's position with its first type; the message it shows. */
    static String sendLoan(BaseActivityHome home, int position, String amount, String payments) {
        // Opens the hub's form, picks the first loan type from its list, fills the amount and the
        // number of payments, and submits.
        home.showHrFragment(position);
        settle();
        Fragment form = screen(home);
        pickFirst(form, R.id.LinearLayoutLoanType, R.id.listview_loanTypes);
        settle();
        setText(form, R.id.loan_text_amoumt, amount);
        setText(form, R.id.loan_text_payments, payments);
        click(home, R.id.buttonSubmit);
        // Waits until a message dialog is shown and returns its text, whether it reports success
        // or an error.
        settle(() -> message(home) != null);
        return message(home);
    }

    @Test
    public void sheetsMenuShowsTheRowsTheSettingsAllowAndOpensTheTaxSheet() throws Exception {
        // Employee 1002 sees the salary slip row but no tax sheet row, while 1001 sees the tax
        // sheet row and can open it.
        BaseActivityHome member = home("1002", "Omar2024");
        member.showMenuFragment(7);
        FinancialSheetMenuFragment rows = shown(member, FinancialSheetMenuFragment.class);
        assertEquals(View.VISIBLE, view(rows, R.id.SalarySlipContainer).getVisibility());
        assertEquals(View.GONE, view(rows, R.id.TaxSheetContainer).getVisibility()); // country profile not "1"

        BaseActivityHome home = home("1001", "Sara2024");
        home.showMenuFragment(7);
        FinancialSheetMenuFragment menu = shown(home, FinancialSheetMenuFragment.class);
        assertEquals(View.VISIBLE, view(menu, R.id.TaxSheetContainer).getVisibility());
        // This tap only swaps fragments and sends no request, so the helper is used without a
        // settle.
        HomeTestSupport.click(menu, R.id.loadTaxSheet);
        assertNotNull(shown(home, TaxSheetFragment.class));
    }

    @Test
    public void salarySlipShowsTheMonthAndDownloadsItsPdf() throws Exception {
        BaseActivityHome home = home("1001", "Sara2024");
        home.showLeaveRecordFragment(0);
        settle();
        click(home, R.id.thisMonthButton);
        // Robolectric records the started Intent instead of launching it. The slip activity is
        // then built from that same Intent so it gets the month the button chose.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SalarySlipDetailsActivity.class.getName(), next.getComponent().getClassName());
        SalarySlipDetailsActivity slip = Robolectric.buildActivity(SalarySlipDetailsActivity.class, next).setup().get();
        ListView items = slip.findViewById(R.id.salarySlipLstView);
        settle(() -> items.getAdapter() != null);
        // header, the three seed items, the income total, deductions and net salary
        assertEquals(6, items.getAdapter().getCount());

        // The download writes a PDF file, and the wait ends once a saved file holds the PDF
        // header.
        slip.onDownloadClick();
        assertTrue(savedPdf("%PDF").startsWith("%PDF"));
    }

    @Test
    public void taxSheetDownloadsThePdfOfTheYear() throws Exception {
        // The year typed into the form has to appear in the saved PDF's title.
        taxSheet("2026");
        assertTrue(savedPdf("Tax sheet 2026").contains("Tax sheet 2026"));
    }

    @Test
    public void taxSheetLeftBeforeItsDownloadIsShownDoesNotCrashTheApp() throws Exception {
        BaseActivityHome home = home("1002", "Omar2024");
        home.showLeaveRecordFragment(2);
        settle();
        setText(screen(home), R.id.yearTxt, "2025");
        // The tap has no settle, so the reply is still pending when leaveOnceSaved waits for the
        // file and then leaves the screen.
        HomeTestSupport.click(screen(home), R.id.submitButton);
        leaveOnceSaved(home, "Tax sheet 2025");
        // The test passes if the screen changed and nothing was thrown while the late reply was
        // handled.
        assertFalse(screen(home) instanceof TaxSheetFragment);
    }

    @Test
    public void taxAndPfSheetDownloadsThatFailShowTheError() throws Exception {
        try {
            BaseActivityHome home = home("1002", "Omar2024");
            home.showLeaveRecordFragment(2);
            settle();
            // The server is stopped before the submit so the tax sheet request cannot connect. The
            // app then shows its generic unknown-error text.
            HomeTestSupport.server.stop();
            click(home, R.id.submitButton);
            settle(() -> message(home) != null);
            assertEquals(home.getString(R.string.unknownError), message(home));
            // The first message has to be closed, or the wait for the PF sheet's message would end
            // at once on the old dialog.
            HomeTestSupport.closeMessage(home.getSupportFragmentManager());
            home.showLeaveRecordFragment(3);
            settle();
            setText(screen(home), R.id.start_dateTxt, "01/01/2026");
            setText(screen(home), R.id.end_dateTxt, "30/06/2026");
            HomeTestSupport.click(screen(home), R.id.submitButton);
            settle(() -> message(home) != null);
            assertEquals(home.getString(R.string.unknownError), message(home));
        } finally {
            // The stopped server is restarted for the tests that follow, because it is shared
            // static state.
            HomeTestSupport.stop();
            HomeTestSupport.startServer();
        }
    }

    @Test
    public void pfSheetLeftBeforeItsDownloadIsShownDoesNotCrashTheApp() throws Exception {
        BaseActivityHome home = home("1001", "Sara2024");
        home.showLeaveRecordFragment(3);
        settle();
        setText(screen(home), R.id.start_dateTxt, "01/01/2026");
        setText(screen(home), R.id.end_dateTxt, "30/06/2026");
        // As in the tax sheet case, the tap has no settle, so the PF sheet reply stays queued
        // until after the user leaves.
        HomeTestSupport.click(screen(home), R.id.submitButton);
        leaveOnceSaved(home, "PF sheet 01/01/2026 - 30/06/2026");
        assertFalse(screen(home) instanceof PfSheetFragment);
    }

    /** Leaves the screen once its download saved the part, while its reply waits on the main looper. */
    static void leaveOnceSaved(BaseActivityHome home, String part) throws InterruptedException {
        // The download ends on its thread; its reply waits on the main looper while the user leaves.
        File folder = new File(context().getFilesDir(), "MenaMe");
        // This polls for up to 15 seconds on the wall clock. It uses plain sleeps so the reply
        // stays queued on the main looper, as the comment above describes.
        for (long end = System.currentTimeMillis() + 15_000; !read(folder).contains(part) && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertTrue(read(folder).contains(part));
        // The extra half second gives the download thread time to post its reply, so the reply
        // arrives after the leave and not before.
        Thread.sleep(500);
        HomeTestSupport.leave(home);
    }

    @Test
    public void downloadedSheetsOpenInAViewerGrantedTheirPdf() throws Exception {
        BaseActivityHome member = taxSheet("2026");
        // The tax sheet PDF has to be saved before the chooser is looked for, since the chooser is
        // started only after the save.
        savedPdf("Tax sheet 2026");
        assertOpensThePdf(member);

        assertOpensThePdf(pfSheet("01/01/2026", "30/06/2026"));
    }

    /** The chooser the screen started, once it did: it lets the viewer it opens read the PDF. */
    static void assertOpensThePdf(BaseActivityHome home) {
        // A one-slot array lets the lambda keep the Intent it fetched. getNextStartedActivity
        // hands each Intent out only once.
        Intent[] started = new Intent[1];
        settle(() -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        // The chooser carries the read grant and the PDF URI in its clip data. That lets the
        // viewer the user picks open a file that is private to the app.
        assertTrue((started[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Intent view = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        // The chooser's clip data item has to be the same URI as the view Intent's data.
        assertEquals(view.getData(), started[0].getClipData().getItemAt(0).getUri());
    }

    @Test
    public void pfSheetDownloadsThePdfOfTheRangesContributions() throws Exception {
        BaseActivityHome home = pfSheet("01/01/2026", "30/06/2026");
        String first = savedPdf("PF sheet 01/01/2026 - 30/06/2026");
        // The PDF text is the failure message, so a mismatch prints the whole text. The check
        // expects a row dated on the range's last day and no row from after the range ends.
        assertTrue(first, first.contains("Opening balance: 450.00") && first.contains("(30/06/2026  employee 225.00  company 225.00)")
                && first.contains("Contributions: 2700.00") && !first.contains("31/07/2026"));

        setText(screen(home), R.id.start_dateTxt, "01/07/2026");
        setText(screen(home), R.id.end_dateTxt, "31/12/2026");
        click(home, R.id.submitButton);
        String second = savedPdf("PF sheet 01/07/2026 - 31/12/2026");
        // The second range opens at 3150.00, which is the first range's opening 450.00 plus its
        // 2700.00 of contributions.
        assertTrue(second, second.contains("Opening balance: 3150.00") && second.contains("Closing balance: 5400.00"));
    }

    @Test
    public void pfSheetRejectsAnEndBeforeTheStart() throws Exception {
        // With the end before the start, the form shows the date error message.
        BaseActivityHome home = pfSheet("01/06/2026", "01/01/2026");
        assertEquals(home.getString(R.string.dateError), message(home));
    }

    @Test
    public void vacationBalanceOpensFromTheDateDialog() throws Exception {
        BaseActivityHome home = home("1001", "Sara2024");
        home.showMenuFragment(7);
        FinancialSheetMenuFragment menu = shown(home, FinancialSheetMenuFragment.class);
        // The tap opens the date dialog tagged "popupForm". The test then calls onDateSubmitted
        // itself, with a date and its year, in place of filling in the dialog.
        click(home, R.id.loadBalanceVacation);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("popupForm"));
        menu.onDateSubmitted("31/12/2026", "2026");
        RecyclerView rows = shown(home, VacationBalanceFragment.class).getView().findViewById(R.id.balanceDaysRecycle);
        settle(() -> rows.getAdapter() != null);
        // There is one row for the year asked about.
        assertEquals(1, rows.getAdapter().getItemCount());
        // 30 days a year, 2 carried over from 2025 (30 less 28 taken), 9 taken in 2026
        assertEquals("23.00", balance(home).getNetBalance());

        home.onBackPressed();
        // The back press returns to the menu, and the second submit opens a new balance screen for
        // the earlier date.
        menu.onDateSubmitted("30/06/2026", "2026");
        // The wait is for 28.00 (30 days, plus 2 carried over, less 4 taken) so the value is read
        // from the new load and not from the last screen's.
        settle(() -> "28.00".equals(balance(home).getNetBalance()));
        // by 30 June: 181/365 of the year's 30 days, 2 carried over, 4 taken
        assertEquals("12.88", balance(home).getNetBalanceCurrent());
    }

    /** The first balance the vacation balance screen got, once it has one. */
    static Vacation balance(BaseActivityHome home) {
        VacationBalanceFragment screen = shown(home, VacationBalanceFragment.class);
        // The screen's balanceItems can still be null or empty while the request runs, so the wait
        // ends only once it holds a row. Only the first row is returned.
        settle(() -> screen.balanceItems != null && !screen.balanceItems.isEmpty());
        return (Vacation) screen.balanceItems.get(0);
    }

    @Test
    public void loanRequestIsSentListedAndWithdrawn() throws Exception {
        // Employee 1003 sends through hub position 3. The success text is exactly the message
        // sendLoan returns.
        BaseActivityHome home = home("1003", "Lina2024");
        assertEquals("Your loan request has been sent successfully.", sendLoan(home, 3, "1200", "12"));

        // Position -20 opens the loan hub, and type 3 selects the loan history. Exactly one group
        // is expected, which is the request just sent.
        CustomExpandableListView list = history(home, -20, 3, LoanRequestsFragment.class);
        assertEquals(1, groups(list));
        LoanRequestsFragment popup = (LoanRequestsFragment) home.getSupportFragmentManager()
                .findFragmentByTag(LoanRequestsFragment.class.getName());
        // Withdraws the request with the ids it was stored under in the server.
        popup.withdrawRequest(list, "1", "1");
        // Withdrawing changes nothing visible that could be waited on, so the test polls the
        // server store. It reads the first stored request, which it expects to be this one, until
        // its workflow status becomes "4".
        settle(() -> "4".equals(HomeTestSupport.server.store().list("requests").get(0).get("workflowStatus").getAsString()));
        assertEquals("4", HomeTestSupport.server.store().list("requests").get(0).get("workflowStatus").getAsString());

        // The popup's floating button leads to a new loan request form.
        HomeTestSupport.click(popup.getDialog().findViewById(R.id.fab));
        settle(() -> screen(home) instanceof loanrequest.LoanRequestFragment);
        assertTrue(screen(home) instanceof loanrequest.LoanRequestFragment);
    }

    @Test
    public void loanCalculatorGivesTheAmountOfTheSalaryDays() throws Exception {
        LoanCalculatorActivity calculator = loanCalculator();
        ((EditText) calculator.findViewById(R.id.editTextDays)).setText("6");
        calculator.findViewById(R.id.tvCalculate).performClick();
        TextView amount = calculator.findViewById(R.id.tvAmount);
        settle(() -> amount.getText().length() > 0);
        // The amount text is the loan_calc_amount string followed by the figure the server sent
        // back.
        assertEquals(calculator.getString(R.string.loan_calc_amount) + "1000.00", amount.getText().toString());
    }

    @Test
    public void loanCalculatorAsksForTheDaysWhenOnlyTheOtherMethodsFieldHoldsText() throws Exception {
        LoanCalculatorActivity calculator = loanCalculator();
        // Text is typed into the total-time field, and then the choice is switched back to days,
        // so the days field is still empty when calculate is tapped.
        calculator.findViewById(R.id.radioButtonTimeTotal).performClick();
        ((EditText) calculator.findViewById(R.id.editTextTimeTotal)).setText("2");
        calculator.findViewById(R.id.radioButtonDays).performClick();
        calculator.findViewById(R.id.tvCalculate).performClick();
        // closeMessage returns the shown message's text and closes it. That text has to be
        // required-field error 2.
        assertEquals(ErrorMessages.getMessage(calculator, 2), HomeTestSupport.closeMessage(calculator.getSupportFragmentManager()));
    }

    /** The loan calculator, opened from 1002's financial sheets. */
    static LoanCalculatorActivity loanCalculator() throws Exception {
        BaseActivityHome home = home("1002", "Omar2024");
        // Hub position 3 is the loan form, and its calculator button starts
        // LoanCalculatorActivity.
        home.showHrFragment(3);
        settle();
        click(home, R.id.btnLoanCalculate);
        Intent next = shadowOf(home).getNextStartedActivity();
        // The activity is built from the recorded Intent, since Robolectric does not launch it by
        // itself.
        LoanCalculatorActivity calculator = Robolectric.buildActivity(LoanCalculatorActivity.class, next).setup().get();
        return calculator;
    }

    @Test
    public void emptyLoanRequestShowsTheRequiredMessage() throws Exception {
        BaseActivityHome home = home("1002", "Omar2024");
        home.showHrFragment(3);
        settle();
        // Submitting with no field filled shows required-field error 2 instead of sending
        // anything.
        click(home, R.id.buttonSubmit);
        assertEquals(ErrorMessages.get(home, 2), message(home));
    }

    @Test
    public void pfLoanRequestShowsTheBalanceAndIsListed() throws Exception {
        BaseActivityHome home = home("1001", "Sara2024");
        // Employee 1001 sends a PF loan through hub position 8.
        assertEquals("PF Loan request sent", sendLoan(home, 8, "2000", "10"));

        // The balance button is on the same form, which is still shown after the success message.
        click(home, R.id.PFBalances);
        RecyclerView balance = shown(home, PfBalanceFragment.class).getView().findViewById(R.id.recyclerview);
        settle(() -> balance.getAdapter().getItemCount() > 0);
        // Two balance lines are expected for the first loan type.
        assertEquals(2, balance.getAdapter().getItemCount());

        // History type 8 lists the PF loan just sent as its only group.
        assertEquals(1, groups(history(home, -20, 8, PfLoanRequestsFragment.class)));
    }

    @Test
    public void pfLoanOfALockedTypeIsSentForToday() throws Exception {
        lockedTypeLoanIsSentForToday("1001", "Sara2024", 8, "PF Loan request sent");
    }

    @Test
    public void loanOfALockedTypePickedAfterAnEarlierDateIsSentForToday() throws Exception {
        lockedTypeLoanIsSentForToday("1003", "Lina2024", 3, "Your loan request has been sent successfully.");
    }

    /** The loan form of the hub's position, sent with an earlier date and then the locked type: it is kept for today. */
    static void lockedTypeLoanIsSentForToday(String employee, String password, int position, String sent) throws Exception {
        // Restarts the server with a seed that has a locked loan type. The finally block below
        // brings back the default seed.
        HomeTestSupport.stop();
        HomeTestSupport.startServer("/seeds/pf-loan-type-locked.json");
        try {
            BaseActivityHome home = home(employee, password);
            home.showHrFragment(position);
            settle();
            Fragment form = screen(home);
            // A date is picked first. The type at index 2, the locked one, is picked only after
            // that, so the form must override the earlier date.
            pickDate(form, R.id.LinearLayout_loanDate, "date", 2026, 5, 15);
            HomeTestSupport.pick(form.getView(), R.id.LinearLayoutLoanType, R.id.listview_loanTypes, 2);
            setText(form, R.id.loan_text_amoumt, "900");
            setText(form, R.id.loan_text_payments, "9");
            click(home, R.id.buttonSubmit);
            settle(() -> message(home) != null);
            assertEquals(sent, message(home));
            List<JsonObject> kept = HomeTestSupport.server.store().list("requests");
            // The last stored request is the one just sent. Its loanDate value must equal today's
            // date as AppUtils formats it, not the date picked earlier.
            assertEquals(AppUtils.getCurrentDate(), kept.get(kept.size() - 1).getAsJsonObject("loanDate").get("value").getAsString());
        } finally {
            HomeTestSupport.stop();
            HomeTestSupport.startServer();
        }
    }

    @Test
    public void pfBalanceIsThatOfTheLoanTypeOnTheLoanDate() throws Exception {
        logIn("1001", "Sara2024");
        BaseActivityHome home = HomeTestSupport.home();
        home.showHrFragment(8);
        settle();
        Fragment form = screen(home);
        pickFirst(form, R.id.LinearLayoutLoanType, R.id.listview_loanTypes);
        click(home, R.id.PFBalances);
        // The first type gives 5400.00 as the balance and 2700.00 as the amount available for it.
        assertEquals(List.of("5400.00", "2700.00"), pfBalance(home));

        home.onBackPressed();
        settle();
        // Switches to the type at index 1 and types a mid-June loan date straight into the date
        // field before asking for the balance again.
        HomeTestSupport.pick(form.getView(), R.id.LinearLayoutLoanType, R.id.listview_loanTypes, 1);
        setText(form, R.id.textview_loan_date, "15/06/2026");
        click(home, R.id.PFBalances);
        // six contributions of 450.00 by 15 June, 80% of it for the second loan type
        assertEquals(List.of("2700.00", "2160.00"), pfBalance(home));
    }

    @Test
    public void pfBalanceLeftBeforeItsLoadFailsDoesNotCrashTheApp() throws Exception {
        try {
            BaseActivityHome home = home("1001", "Sara2024");
            home.showHrFragment(8);
            settle();
            Fragment form = screen(home);
            pickFirst(form, R.id.LinearLayoutLoanType, R.id.listview_loanTypes);
            // The server answers an error (it holds no PF contributions)...
            HomeTestSupport.server.store().seed().getAsJsonObject("finance").getAsJsonObject("pf").remove("contributions");
            leaveBeforeTheReply(home, form, R.id.PFBalances, PfBalanceFragment.class);
            // ... or is not reached at all.
            HomeTestSupport.server.stop();
            leaveBeforeTheReply(home, form, R.id.PFBalances, PfBalanceFragment.class);
        } finally {
            HomeTestSupport.stop();
            HomeTestSupport.startServer();
        }
    }

    /** Taps the view that opens the screen and goes back before the screen's reply comes. */
    static void leaveBeforeTheReply(BaseActivityHome home, Fragment from, int id, Class<? extends Fragment> screen) {
        // The tap has no settle, so the reply has not come yet. executePendingTransactions commits
        // the fragment swap, so the balance screen is current before the user leaves.
        HomeTestSupport.click(from, id);
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(screen.isInstance(screen(home)));
        HomeTestSupport.leave(home);
        // After leaving, the balance screen must no longer be current. The late reply or failure
        // must then be handled without a crash.
        assertFalse(screen.isInstance(screen(home)));
    }

    /** The values the PF balance screen shows, once it shows them. */
    static List<String> pfBalance(BaseActivityHome home) {
        PfBalanceFragment screen = shown(home, PfBalanceFragment.class);
        // The screen's balances list stays empty until the reply fills it, and each entry is a
        // TextValue whose value is shown.
        settle(() -> !screen.balances.isEmpty());
        List<String> values = new java.util.ArrayList<>();
        for (Object line : screen.balances) values.add(((TextValue) line).getValue());
        return values;
    }

    /** The financial claim form with its first expense type picked. */
    private static Fragment claimForm(BaseActivityHome home) {
        // Hub position 4 is the financial claim form. The first expense type is picked so that
        // only the amount, date and file still need filling.
        home.showHrFragment(4);
        settle();
        Fragment form = screen(home);
        pickFirst(form, R.id.expensetypeLinearLayout, R.id.expenseTypeListView);
        return form;
    }

    @Test
    public void financialClaimIsSentAndListed() throws Exception {
        BaseActivityHome home = home("1002", "Omar2024");
        Fragment form = claimForm(home);
        setText(form, R.id.amountTxt, "150");
        setText(form, R.id.resonEdtTxt, "Clinic visit");
        // The month index 10 shows as month 11 in the details, so pickDate takes months counted
        // from zero, as Android's DatePicker does.
        pickDate(form, R.id.dateLinearLayout, "date", 2026, 10, 3);
        // The attached file is the one read back later from the cache dir to compare with the
        // download.
        HomeTestSupport.attach(form, R.id.uoloadImageLinearLayout, "receipt.pdf");
        click(home, R.id.submitButton);
        settle(() -> message(home) != null);
        assertEquals("Financial claim request sent", message(home));

        CustomExpandableListView claims = history(home, 3, 4, ClaimsFragment.class);
        assertEquals(1, groups(claims));
        // The row shows the claim type and its PENDING status, joined by a bar.
        assertEquals("Financial Claim | PENDING", MyRequestsFormsTest.row(claims, 0));
        // getChildView with a null convertView builds a new child row, whose text holds the
        // claim's details.
        String details = claims.getExpandableListAdapter().getChildView(0, 0, true, null, claims).<TextView>findViewById(R.id.childTxt).getText().toString();
        assertTrue(details, details.contains("03/11/2026"));
        HomeTestSupport.click(claims.getExpandableListAdapter().getChildView(0, 0, true, null, claims).findViewById(R.id.attachmentButton));
        // The attachment button downloads the file. Its bytes must match the attached receipt
        // exactly.
        assertArrayEquals(Files.readAllBytes(new File(home.getCacheDir(), "receipt.pdf").toPath()), HomeTestSupport.download(home, 0));
    }

    @Test
    public void financialClaimTappedTwiceIsSentOnce() throws Exception {
        BaseActivityHome home = home("1002", "Omar2024");
        Fragment form = claimForm(home);
        setText(form, R.id.amountTxt, "90");
        pickDate(form, R.id.dateLinearLayout, "date", 2026, 10, 4);
        HomeTestSupport.attach(form, R.id.uoloadImageLinearLayout, "taxi.pdf");
        // Counts the stored requests before the taps, so the check holds whatever earlier tests
        // left in the store.
        int kept = HomeTestSupport.server.store().list("requests").size();
        HomeTestSupport.click(form, R.id.submitButton);
        // The second tap comes before any settle, while the first request is still waiting for its
        // reply.
        HomeTestSupport.click(form, R.id.submitButton); // again before the reply
        settle(() -> message(home) != null);
        // A second settle gives any duplicate request time to reach the store before the count is
        // checked.
        settle();
        assertEquals(kept + 1, HomeTestSupport.server.store().list("requests").size());
    }

    @Test
    public void transactionsMenuListsFinancialAndHrTransactions() throws Exception {
        BaseActivityHome home = home("1001", "Sara2024");
        // Menu position 6 is the transactions hub.
        home.showMenuFragment(6);
        shown(home, TransactionMenuFragment.class);

        click(home, R.id.loadFinancialTransaction);
        assertNotNull(shown(home, FinancialTransactionsFragment.class));
        // A search over the whole year lists three financial transactions.
        assertEquals(3, transactions(home, "01/01/2026", "31/12/2026"));

        // Tracking position 1 swaps in the HR transactions screen, which is searched over
        // December.
        home.showTrackingFragment(1);
        assertNotNull(shown(home, HrTransactionFragment.class));
        assertEquals(1, transactions(home, "01/12/2026", "31/12/2026"));
    }

    @Test
    public void membersHrTransactionsLeftBeforeTheyAreListedDoesNotCrashTheApp() throws Exception {
        try {
            // Adds an HR transaction for subordinate 1002, so the search has a row to return. The
            // restart in finally drops it again.
            HomeTestSupport.server.store().add("hrTransactions", new com.google.gson.Gson().fromJson(
                    "{\"Subordinate\": \"1002\", \"type\": \"Change of project\", \"date\": \"15/12/2026\","
                            + " \"details\": {\"Notes\": {\"text\": \"Notes\", \"value\": \"Audit\"}}}", JsonObject.class));
            BaseActivityHome home = home("1001", "Sara2024");
            // Opens the HR transactions screen of the hrtransaction package for subordinate 1002,
            // as seen by employee 1001.
            home.showPermissionFragment(0, false, "1002");
            Fragment screen = shown(home, app.hrtransaction.HrTransactionFragment.class);
            setText(screen, R.id.start_dateTxt, "01/12/2026");
            setText(screen, R.id.end_dateTxt, "31/12/2026");
            // The user leaves straight after the tap, before the search reply comes.
            HomeTestSupport.click(screen, R.id.submitButton);
            HomeTestSupport.leave(home);
            assertFalse(screen(home) instanceof app.hrtransaction.HrTransactionFragment);
        } finally {
            HomeTestSupport.stop();
            HomeTestSupport.startServer();
        }
    }

    @Test
    public void financialTransactionsLeftBeforeTheirSearchFailsDoNotCrashTheApp() throws Exception {
        try {
            BaseActivityHome home = home("1001", "Sara2024");
            // With the server stopped, both the range search and the this-month search fail. Each
            // one is left before its failure is delivered.
            HomeTestSupport.server.stop();
            leaveTransactionsOnTap(home, R.id.submitButton);
            leaveTransactionsOnTap(home, R.id.thisMonthButton);
        } finally {
            HomeTestSupport.stop();
            HomeTestSupport.startServer();
        }
    }

    /** Opens the financial transactions of 2026, taps the view and goes back before its failure comes. */
    static void leaveTransactionsOnTap(BaseActivityHome home, int id) {
        // Tracking position 0 opens the financial transactions screen again, since each call of
        // this helper ends by leaving it.
        home.showTrackingFragment(0);
        Fragment screen = shown(home, FinancialTransactionsFragment.class);
        setText(screen, R.id.start_dateTxt, "01/01/2026");
        setText(screen, R.id.end_dateTxt, "31/12/2026");
        HomeTestSupport.click(screen, id);
        HomeTestSupport.leave(home);
        assertFalse(screen(home) instanceof FinancialTransactionsFragment);
    }

    /** Searches the open transactions screen over a date range and returns the rows it lists. */
    static int transactions(BaseActivityHome home, String from, String to) {
        Fragment screen = screen(home);
        // Fills the range on whichever screen is current. The tap is followed by a settle, and the
        // wait then lasts until the list shows at least one group.
        setText(screen, R.id.start_dateTxt, from);
        setText(screen, R.id.end_dateTxt, to);
        click(home, R.id.submitButton);
        View list = screen.getView().findViewById(R.id.onlineRequestsListView);
        settle(() -> groups(list) > 0);
        return groups(list);
    }

    @Test
    public void sideMenuLoanScreenOffersTheLoanForms() throws Exception {
        BaseActivityHome home = home("1001", "Sara2024");
        // Position -20 from the side menu opens the loan screen. Its container holds one row for
        // each loan form, three in all.
        home.showMenuFragment(-20);
        LinearLayout rows = shown(home, LoanMainFragment.class).getView().findViewById(R.id.requestTypesContainer);
        assertEquals(3, rows.getChildCount());
        // The first row's new-request button opens the loan request form.
        rows.getChildAt(0).findViewById(R.id.newRequestButton).performClick();
        assertNotNull(shown(home, loanrequest.LoanRequestFragment.class));
    }
}
