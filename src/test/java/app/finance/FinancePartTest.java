package app.finance;

import static app.finance.FinanceTestSupport.home;
import static app.finance.FinanceTestSupport.message;
import static app.finance.FinanceTestSupport.screen;
import static app.finance.FinanceTestSupport.settle;
import static org.junit.Assert.assertEquals;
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
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.Services.EmployeeServices.FinanicalSheet.SalarySlipDetailsActivity;
import com.fenrevan.android.mename.Services.EmployeeServices.MyRequests.loan.LoanCalculatorActivity;
import com.fenrevan.android.mename.custom.CustomExpandableListView;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.claims.ClaimsFragment;
import app.dialog.RequestsFragment;
import app.financial.FinancialTransactionsFragment;
import app.financial.HrTransactionFragment;
import app.financial.TransactionMenuFragment;
import app.loanrequest.PfBalanceFragment;
import app.loanrequest.PfLoanRequestsFragment;
import app.util2.ErrorMessages;
import loan.LoanMainFragment;
import loanrequest.LoanRequestsFragment;

/** The finance part through the home screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FinancePartTest {

    @BeforeClass
    public static void start() throws Exception {
        FinanceTestSupport.startServer();
    }

    @AfterClass
    public static void stop() {
        FinanceTestSupport.server.stop();
    }

    static View click(BaseActivityHome home, int id) throws Exception {
        View view = screen(home).getView().findViewById(id);
        view.performClick();
        settle();
        return view;
    }

    static String pdfIn(File folder) throws Exception {
        File[] files = folder.listFiles();
        assertNotNull(files);
        assertTrue(files.length > 0);
        return new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
    }

    /** A request list popup of the hub, once loaded. */
    static CustomExpandableListView history(BaseActivityHome home, int type, Class<?> list) throws Exception {
        ((RequestsFragment) screen(home)).showHistory(type);
        settle();
        DialogFragment popup = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(list.getName());
        settle();
        return popup.getDialog().findViewById(R.id.onlineRequestsListView);
    }

    /** Picks the first type of a form's type list (it loads from the server on the first tap). */
    static void pickFirstType(BaseActivityHome home) throws Exception {
        click(home, R.id.LinearLayoutLoanType);
        ListView types = screen(home).getView().findViewById(R.id.listview_loanTypes);
        settle(() -> types.getAdapter() != null);
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        settle();
    }

    @Test
    public void sheetsMenuOpensTheTaxSheet() throws Exception {
        BaseActivityHome home = home("1001", "Sara2024");
        home.showMenuFragment(7);
        settle();
        assertTrue(screen(home) instanceof FinancialSheetMenuFragment);
        click(home, R.id.loadTaxSheet);
        assertTrue(screen(home) instanceof TaxSheetFragment);
    }

    @Test
    public void salarySlipShowsTheMonthAndDownloadsItsPdf() throws Exception {
        BaseActivityHome home = home("1001", "Sara2024");
        home.showLeaveRecordFragment(0);
        settle();
        click(home, R.id.thisMonthButton);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SalarySlipDetailsActivity.class.getName(), next.getComponent().getClassName());
        SalarySlipDetailsActivity slip = Robolectric.buildActivity(SalarySlipDetailsActivity.class, next).setup().get();
        ListView items = slip.findViewById(R.id.salarySlipLstView);
        settle(() -> items.getAdapter() != null);
        // header, the three seed items, the income total, deductions and net salary
        assertEquals(6, items.getAdapter().getCount());

        slip.onDownloadClick();
        File folder = new File(slip.getFilesDir(), "MenaMe");
        settle(() -> folder.listFiles() != null && folder.listFiles().length > 0);
        assertTrue(pdfIn(folder).startsWith("%PDF"));
    }

    @Test
    public void taxSheetDownloadsThePdfOfTheYear() throws Exception {
        BaseActivityHome home = home("1002", "Omar2024");
        home.showLeaveRecordFragment(2);
        settle();
        ((TextView) screen(home).getView().findViewById(R.id.yearTxt)).setText("2026");
        click(home, R.id.submitButton);
        File folder = new File(home.getFilesDir(), "MenaMe");
        settle(() -> folder.listFiles() != null && folder.listFiles().length > 0);
        assertTrue(pdfIn(folder).contains("Tax sheet 2026"));
    }

    @Test
    public void pfSheetDownloadsThePdfOfTheRange() throws Exception {
        BaseActivityHome home = home("1001", "Sara2024");
        home.showLeaveRecordFragment(3);
        settle();
        View form = screen(home).getView();
        ((TextView) form.findViewById(R.id.start_dateTxt)).setText("01/01/2026");
        ((TextView) form.findViewById(R.id.end_dateTxt)).setText("30/06/2026");
        click(home, R.id.submitButton);
        File folder = new File(home.getFilesDir(), "MenaMe");
        settle(() -> folder.listFiles() != null && folder.listFiles().length > 0);
        assertTrue(pdfIn(folder).contains("PF sheet"));
    }

    @Test
    public void pfSheetRejectsAnEndBeforeTheStart() throws Exception {
        BaseActivityHome home = home("1001", "Sara2024");
        home.showLeaveRecordFragment(3);
        settle();
        View form = screen(home).getView();
        ((TextView) form.findViewById(R.id.start_dateTxt)).setText("01/06/2026");
        ((TextView) form.findViewById(R.id.end_dateTxt)).setText("01/01/2026");
        click(home, R.id.submitButton);
        assertEquals(home.getString(R.string.dateError), message(home.getSupportFragmentManager()));
    }

    @Test
    public void vacationBalanceOpensFromTheDateDialog() throws Exception {
        BaseActivityHome home = home("1001", "Sara2024");
        home.showMenuFragment(7);
        settle();
        FinancialSheetMenuFragment menu = (FinancialSheetMenuFragment) screen(home);
        click(home, R.id.loadBalanceVacation);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag("popupForm"));
        menu.onDateSubmitted("31/12/2026", "2026");
        settle();
        RecyclerView rows = screen(home).getView().findViewById(R.id.balanceDaysRecycle);
        settle(() -> rows.getAdapter() != null);
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    @Test
    public void loanRequestIsSentListedAndWithdrawn() throws Exception {
        BaseActivityHome home = home("1003", "Lina2024");
        home.showHrFragment(3);
        settle();
        pickFirstType(home);
        View form = screen(home).getView();
        ((EditText) form.findViewById(R.id.loan_text_amoumt)).setText("1200");
        ((EditText) form.findViewById(R.id.loan_text_payments)).setText("12");
        click(home, R.id.buttonSubmit);
        settle(() -> message(home.getSupportFragmentManager()) != null);
        assertEquals(ErrorMessages.get(home, 7), message(home.getSupportFragmentManager()));

        home.showMenuFragment(-20);
        settle();
        CustomExpandableListView list = history(home, 3, LoanRequestsFragment.class);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        LoanRequestsFragment popup = (LoanRequestsFragment) home.getSupportFragmentManager()
                .findFragmentByTag(LoanRequestsFragment.class.getName());
        popup.withdrawRequest(list, "1", "1");
        settle();
        assertEquals("4", FinanceTestSupport.server.store().list("requests").get(0).get("workflowStatus").getAsString());
    }

    @Test
    public void loanCalculatorGivesTheAmountOfTheSalaryDays() throws Exception {
        BaseActivityHome home = home("1002", "Omar2024");
        home.showHrFragment(3);
        settle();
        click(home, R.id.btnLoanCalculate);
        Intent next = shadowOf(home).getNextStartedActivity();
        LoanCalculatorActivity calculator = Robolectric.buildActivity(LoanCalculatorActivity.class, next).setup().get();
        ((EditText) calculator.findViewById(R.id.editTextDays)).setText("6");
        calculator.findViewById(R.id.tvCalculate).performClick();
        TextView amount = calculator.findViewById(R.id.tvAmount);
        settle(() -> amount.getText().length() > 0);
        assertEquals(calculator.getString(R.string.loan_calc_amount) + "1000.00", amount.getText().toString());
    }

    @Test
    public void emptyLoanRequestShowsTheRequiredMessage() throws Exception {
        BaseActivityHome home = home("1002", "Omar2024");
        home.showHrFragment(3);
        settle();
        click(home, R.id.buttonSubmit);
        assertEquals(ErrorMessages.get(home, 2), message(home.getSupportFragmentManager()));
    }

    @Test
    public void pfLoanRequestShowsTheBalanceAndIsListed() throws Exception {
        BaseActivityHome home = home("1001", "Sara2024");
        home.showHrFragment(8);
        settle();
        pickFirstType(home);
        View form = screen(home).getView();
        ((EditText) form.findViewById(R.id.loan_text_amoumt)).setText("2000");
        ((EditText) form.findViewById(R.id.loan_text_payments)).setText("10");
        click(home, R.id.buttonSubmit);
        settle(() -> message(home.getSupportFragmentManager()) != null);
        assertEquals("PF Loan request sent", message(home.getSupportFragmentManager()));

        click(home, R.id.PFBalances);
        assertTrue(screen(home) instanceof PfBalanceFragment);
        RecyclerView balance = screen(home).getView().findViewById(R.id.recyclerview);
        settle(() -> balance.getAdapter().getItemCount() > 0);
        assertEquals(2, balance.getAdapter().getItemCount());

        home.showMenuFragment(-20);
        settle();
        assertEquals(1, history(home, 8, PfLoanRequestsFragment.class).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void financialClaimIsSentAndListed() throws Exception {
        BaseActivityHome home = home("1002", "Omar2024");
        home.showHrFragment(4);
        settle();
        click(home, R.id.expensetypeLinearLayout);
        ListView types = screen(home).getView().findViewById(R.id.expenseTypeListView);
        settle(() -> types.getAdapter() != null);
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        View form = screen(home).getView();
        ((EditText) form.findViewById(R.id.amountTxt)).setText("150");
        ((EditText) form.findViewById(R.id.resonEdtTxt)).setText("Clinic visit");
        click(home, R.id.submitButton);
        settle(() -> message(home.getSupportFragmentManager()) != null);
        assertEquals("Financial claim request sent", message(home.getSupportFragmentManager()));

        home.showMenuFragment(3);
        settle();
        assertEquals(1, history(home, 4, ClaimsFragment.class).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void transactionsMenuListsFinancialAndHrTransactions() throws Exception {
        BaseActivityHome home = home("1001", "Sara2024");
        home.showMenuFragment(6);
        settle();
        assertTrue(screen(home) instanceof TransactionMenuFragment);

        click(home, R.id.loadFinancialTransaction);
        assertTrue(screen(home) instanceof FinancialTransactionsFragment);
        assertEquals(3, transactions(home, "01/01/2026", "31/12/2026"));

        home.showTrackingFragment(1);
        settle();
        assertTrue(screen(home) instanceof HrTransactionFragment);
        assertEquals(1, transactions(home, "01/12/2026", "31/12/2026"));
    }

    /** Searches the open transactions screen over a date range and returns the rows it lists. */
    static int transactions(BaseActivityHome home, String from, String to) throws Exception {
        View view = screen(home).getView();
        ((TextView) view.findViewById(R.id.start_dateTxt)).setText(from);
        ((TextView) view.findViewById(R.id.end_dateTxt)).setText(to);
        click(home, R.id.submitButton);
        CustomExpandableListView list = view.findViewById(R.id.onlineRequestsListView);
        settle(() -> list.getExpandableListAdapter() != null);
        return list.getExpandableListAdapter().getGroupCount();
    }

    @Test
    public void sideMenuLoanScreenOffersTheLoanForms() throws Exception {
        BaseActivityHome home = home("1001", "Sara2024");
        home.showMenuFragment(-20);
        settle();
        assertTrue(screen(home) instanceof LoanMainFragment);
        LinearLayout rows = screen(home).getView().findViewById(R.id.requestTypesContainer);
        assertEquals(3, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.newRequestButton).performClick();
        settle();
        assertTrue(screen(home) instanceof loanrequest.LoanRequestFragment);
    }
}
