/*
 * Drives the appraisal and team-report screens through BaseActivityHome, against a local server
 * that setUp starts and logs manager 1001 into and tearDown stops. Tests open a home menu by
 * number (5 own performance, 10 team evaluation, 12 team reports, 13 employee selection), click
 * through its lists and dialogs, and check the counts and texts that come from the seeded data.
 * The latch from slowRequests is counted down to let a named API's reply through only after the
 * activity has been recreated. Failures are forced by saving a server address that answers 404 or
 * not at all, then restoring the address that serverAddress returned.
 */
package appraisal;

import static com.fenrevan.android.mename.HomeTestSupport.home;
import static com.fenrevan.android.mename.HomeTestSupport.message;
import static com.fenrevan.android.mename.HomeTestSupport.settle;
import static com.fenrevan.android.mename.HomeTestSupport.slowRequests;
import static com.fenrevan.android.mename.HomeTestSupport.shown;
import static com.fenrevan.android.mename.HomeTestSupport.tagged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.fenrevan.android.mename.HomeTestSupport;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.ui.BaseActivityHome;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.trainingcost.TrainingCostFragment;
import app.trainingcost.CostTrainingDialog;
import app.evaluation.EmployeeSelectionFragment;
import app.teamreport.TeamReportMenuFragment;
import app.util2.LocalStore;
import app.util2.ErrorMessages;
import app.tripcost.BusinessTripCostFragment;
import app.tripcost.CostBusinessTripFragment;
import appraisal.ui.PerformanceFragment;
import appraisal2.AppraisalDetailsFragment;
import appraisal2.EmployeeSurveyDialog;
import calendar.CalendarFragment;
import careerpath.CareerPathEmployeeFragment;
import careerpath.CareerPathPositionsFragment;
import careerpath.CareerPathDetailsFragment;
import careerpath.SelectEmployeeDialogFragment;

/** The appraisal and team reports part's jobs, opened from the home screen against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppraisalPartTest {

    /** Manager 1001 logged in: the seed gives her the services, the report permissions and HR authority. */
    @Before
    public void setUp() throws Exception {
        HomeTestSupport.startServer();
        HomeTestSupport.logIn("1001", "Sara2024");
    }

    @After
    public void tearDown() {
        // Stopping after each test lets the next test, or a test that restarts with another seed
        // file, start its own server.
        HomeTestSupport.stop();
    }

    /** The dialog a screen opened under the tag, once it is shown. */
    private static <T extends DialogFragment> T dialog(Fragment screen, String tag, Class<T> type) {
        // The lookup uses the screen's child fragment manager, where these screens show their
        // popups, not the activity's manager.
        return tagged(screen.getChildFragmentManager(), tag, type);
    }

    /** The server address the app keeps changed to this one; the old one. */
    private static String serverAddress(BaseActivityHome home, String url) {
        LocalStore store = new LocalStore(home);
        // getSettingsValues returns a raw HashMap, so each value is cast to String.
        HashMap settings = store.getSettingsValues();
        // Only the URL changes: branch, company and shared key are written back as read, and the
        // old URL is returned so a test can restore it later.
        store.saveSettingsValues((String) settings.get("branchCode"), (String) settings.get("companyCode"),
                (String) settings.get("sharedKey"), url);
        return (String) settings.get("urlSettings");
    }

    /** An address where nothing answers. */
    private static final String GONE = "http://127.0.0.1:1";

    /** Team evaluation (menu 10) with its employee list open. */
    private static EvaluationFragment evaluation(BaseActivityHome home) {
        // The employee list exists only once the team reply has filled employeeTeamList, so the
        // click waits for it.
        home.showMenuFragment(10);
        EvaluationFragment evaluation = shown(home, EvaluationFragment.class);
        settle(() -> evaluation.employeeTeamList != null);
        // Clicking the employee layout opens the list that callers then pick from.
        evaluation.employeeLayout.performClick();
        return evaluation;
    }

    private static View row(ExpandableListView list) {
        // getChildView builds the first group's first child row straight from the adapter, so a
        // test can click its buttons without the list having laid out that row.
        return list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
    }

    @Test
    public void myPerformanceOpensMySurveyStatistics() {
        BaseActivityHome home = home();
        // Menu 5 lists the logged-in manager's own evaluations; the seed gives two.
        home.showMenuFragment(5);
        PerformanceFragment performance = shown(home, PerformanceFragment.class);
        settle(() -> performance.requestItems != null);
        assertEquals(2, performance.requestItems.size());

        // The first row's details button opens appraisal.ui's AppraisalEmployeeFragment, a
        // different class from the team-evaluation one in this package.
        row(performance.evaluationListView).findViewById(R.id.DetailsButton).performClick();
        appraisal.ui.AppraisalEmployeeFragment survey = shown(home, appraisal.ui.AppraisalEmployeeFragment.class);
        settle(() -> survey.appraisalValues != null);
        // Three statistic values and the Very good result are what the seed holds for this survey.
        assertEquals(3, survey.appraisalValues.size());
        assertEquals("Final result: Very good", survey.resultText.getText().toString());
    }

    /** Team evaluation with the first member's evaluations listed. */
    private static EvaluationFragment memberEvaluations(BaseActivityHome home) {
        EvaluationFragment evaluation = evaluation(home);
        // A null view with position 0 picks the first team member, and saveButton then asks for
        // that member's evaluations.
        evaluation.employeeListView.performItemClick(null, 0, 0);
        evaluation.saveButton.performClick();
        settle(() -> evaluation.requestItems != null);
        return evaluation;
    }

    @Test
    public void teamEvaluationShowsTheMembersResultsAndSurvey() {
        BaseActivityHome home = home();
        EvaluationFragment evaluation = memberEvaluations(home);
        // The first member has one evaluation in the seed.
        assertEquals(1, evaluation.requestItems.size());

        row(evaluation.evaluationListView).findViewById(R.id.DetailsButton).performClick();
        // Unqualified, this is the team-evaluation survey screen in this package, opened for the
        // picked member 1002.
        AppraisalEmployeeFragment survey = shown(home, AppraisalEmployeeFragment.class);
        settle(() -> survey.appraisalList != null);
        assertEquals("1002", survey.employeeTeam.getEmployeeID());
        assertEquals("Final result: Good", survey.resultText.getText().toString());
    }

    @Test
    public void aMembersSurveyTurnedBeforeItsStatisticsCameShowsThemOnceTheyCome() {
        BaseActivityHome home = home();
        EvaluationFragment evaluation = memberEvaluations(home);
        // The hold is set up before the click, so the statistics request is already waiting when
        // the activity is recreated.
        CountDownLatch statistics = slowRequests("GetEmpAppraisalStatisticsAPI");
        row(evaluation.evaluationListView).findViewById(R.id.DetailsButton).performClick();
        shown(home, AppraisalEmployeeFragment.class);
        // The activity is recreated while the statistics request is out, and the screen restored
        // in the new activity must still show the reply that comes after.
        BaseActivityHome again = HomeTestSupport.recreated(home);
        statistics.countDown();
        // The fragment is looked up in the recreated activity, where the restored instance lives.
        AppraisalEmployeeFragment survey = shown(again, AppraisalEmployeeFragment.class);
        settle(() -> survey.appraisalList != null);
        assertEquals("Final result: Good", survey.resultText.getText().toString());
    }

    @Test
    public void teamEvaluationWithoutAPickedEmployeeShowsTheRequiredMessage() {
        BaseActivityHome home = home();
        EvaluationFragment evaluation = evaluation(home);
        // Typing in the search field filters the list but picks nobody, so saving must show
        // message code 2, the required-fields text.
        evaluation.searchField.setText("Om");
        evaluation.saveButton.performClick();
        settle(() -> message(home) != null);
        assertEquals(ErrorMessages.getMessage(home, 2), message(home));
    }

    @Test
    public void afterARotationTheFilteredTeamMemberTappedIsTheOnePicked() {
        // An ActivityController is used here instead of home() so the test can call recreate() on
        // it directly.
        ActivityController<BaseActivityHome> screen = Robolectric.buildActivity(BaseActivityHome.class, home().getIntent()).setup();
        screen.get().showMenuFragment(10);
        EvaluationFragment before = shown(screen.get(), EvaluationFragment.class);
        settle(() -> before.employeeTeamList != null);
        // The rotation happens after the team list loaded and before the list is opened and
        // filtered.
        screen.recreate();
        EvaluationFragment evaluation = shown(screen.get(), EvaluationFragment.class);
        evaluation.employeeLayout.performClick();
        evaluation.searchField.setText("Lina");
        settle(() -> evaluation.employeeAdapter.getCount() == 1);
        // Position 0 after filtering must be the first of the filtered items, not the first of the
        // full team, so the picked member is 1003.
        evaluation.employeeListView.performItemClick(null, 0, 0);
        assertEquals("1003", evaluation.selectedEmployee.getEmployeeID());
    }

    private static TeamReportMenuFragment teamReports(BaseActivityHome home) {
        // Menu 12 opens the team-reports menu; callers wait for teamList before clicking any of
        // its entries.
        home.showMenuFragment(12);
        TeamReportMenuFragment menu = shown(home, TeamReportMenuFragment.class);
        settle(() -> menu.teamList != null);
        return menu;
    }

    private static EmployeeSurveyDialog surveyDialog(BaseActivityHome home, String from, String to) {
        TeamReportMenuFragment menu = teamReports(home);
        menu.appraisalLayout.performClick();
        // Each report dialog is shown under the tag popupForm in the menu's child fragment
        // manager.
        EmployeeSurveyDialog survey = dialog(menu, "popupForm", EmployeeSurveyDialog.class);
        survey.employeeListView.performItemClick(null, 0, 0);
        // The first member is picked, then the survey list is opened and its first survey picked
        // once surveyItems have loaded; the dates are typed as dd/MM/yyyy.
        survey.surveyLinearLayout.performClick();
        settle(() -> survey.surveyItems != null);
        survey.surveyListView.performItemClick(null, 0, 0);
        survey.startDateTxt.setText(from);
        survey.endDateTxt.setText(to);
        // Submit is not waited on here; each caller checks either the statistics screen or the
        // date message.
        survey.submitButton.performClick();
        return survey;
    }

    @Test
    public void teamReportsShowOnlyTheEntriesTheReportPermissionsAllow() throws Exception {
        // This test needs another seed, so the server from setUp is stopped, one is started with
        // that file, and the manager logs in again.
        HomeTestSupport.stop();
        HomeTestSupport.startServer("/seeds/reports-without-career-path-and-trip-costs.json");
        HomeTestSupport.logIn("1001", "Sara2024");
        BaseActivityHome home = home();
        TeamReportMenuFragment menu = teamReports(home);
        // With this seed, appraisal, training cost and calendar stay VISIBLE while career path and
        // trip cost are GONE.
        assertEquals(View.VISIBLE, menu.appraisalLayout.getVisibility());
        assertEquals(View.GONE, menu.careerPathLayout.getVisibility());
        assertEquals(View.VISIBLE, menu.costTrainingLayout.getVisibility());
        assertEquals(View.GONE, menu.businessTripCostLayout.getVisibility());
        assertEquals(View.VISIBLE, menu.calendarLayout.getVisibility());
    }

    @Test
    public void teamReportsHideAppraisalAndCareerPathWhileTheHrModulesAreInactive() throws Exception {
        HomeTestSupport.stop();
        HomeTestSupport.startServer("/seeds/hr-modules-inactive.json");
        HomeTestSupport.logIn("1001", "Sara2024");
        TeamReportMenuFragment menu = teamReports(home());
        // Training cost stays VISIBLE, so only the entries tied to the inactive HR modules are
        // hidden.
        assertEquals(View.GONE, menu.appraisalLayout.getVisibility());
        assertEquals(View.GONE, menu.careerPathLayout.getVisibility());
        assertEquals(View.VISIBLE, menu.costTrainingLayout.getVisibility());
    }

    @Test
    public void teamReportsShowAMembersAppraisalStatisticsAndTheirReport() throws Exception {
        BaseActivityHome home = home();
        surveyDialog(home, "01/01/2024", "31/12/2024");
        // appraisal2's AppraisalEmployeeFragment is the team-report statistics screen, a third
        // class with this name.
        appraisal2.AppraisalEmployeeFragment statistics = shown(home, appraisal2.AppraisalEmployeeFragment.class);
        settle(() -> statistics.appraisalValues != null);
        assertEquals(3, statistics.appraisalValues.size());
        assertEquals("Final result: Good", statistics.resultText.getText().toString());

        // Its details button opens the member's evaluation report in the browser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The permission is granted before the click, and the report is then expected as an
        // ACTION_VIEW intent.
        statistics.detailsButton.performClick();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The intent's URL is fetched directly, so the text checked is what the server serves for
        // that member and period.
        String report = page(browser.getDataString());
        assertTrue(report, report.contains("Omar Khalil") && report.contains("Annual appraisal: 01/01/2024 - 31/12/2024")
                && report.contains("18/12/2024: Good (74)") && report.contains("Objectives: 70"));
    }

    /** The page at the address, as the browser gets it. */
    private static String page(String address) throws IOException {
        // try-with-resources closes the stream even when reading fails.
        try (InputStream in = new URL(address).openStream()) {
            // The body is read whole and decoded as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The detailed appraisal report left before its page finished loading: the page's end does nothing. */
    @Test
    public void anAppraisalReportLeftBeforeItsPageFinishedDoesNothing() {
        BaseActivityHome home = home();
        AppraisalDetailsFragment report = appraisalReport(home);
        // The WebView is kept before leaving, so its client can still be called once the fragment
        // is gone.
        WebView page = report.webView;
        // Back pops the report off the back stack, and the test then settles until the fragment is
        // no longer added.
        home.onBackPressed();
        settle(() -> !report.isAdded());
        // Calling onPageFinished after detach acts as a page load that ends late; the test passes
        // only if nothing throws.
        shadowOf(page).getWebViewClient().onPageFinished(page, HomeTestSupport.server.url()); // no crash
    }

    /** The detailed appraisal report (of the server's address) opened on home, once shown. */
    private static AppraisalDetailsFragment appraisalReport(BaseActivityHome home) {
        AppraisalDetailsFragment report = new AppraisalDetailsFragment();
        Bundle arguments = new Bundle();
        // The report loads the URL passed in its arguments under the key "url".
        arguments.putString("url", HomeTestSupport.server.url());
        report.setArguments(arguments);
        String tag = AppraisalDetailsFragment.class.getName();
        // The report replaces frame_container and is added to the back stack, so back removes it
        // the way a user leaving would.
        home.getSupportFragmentManager().beginTransaction().addToBackStack(tag)
                .replace(R.id.frame_container, report, tag).commit();
        return shown(home, AppraisalDetailsFragment.class);
    }

    /** The report's page exports once: a page that finishes after it (a link followed, a redirect) starts no second export. */
    @Test
    public void anAppraisalReportExportsOnlyItsFirstFinishedPage() {
        WebView page = appraisalReport(home()).webView;
        // Earlier dialogs remain in ShadowDialog's shown list, so the difference from this count
        // is asserted, not the total.
        int before = ShadowDialog.getShownDialogs().size();
        shadowOf(page).getWebViewClient().onPageFinished(page, HomeTestSupport.server.url());
        // A second finished page at another address must not start another export, so only one
        // Please wait dialog appears.
        shadowOf(page).getWebViewClient().onPageFinished(page, HomeTestSupport.server.url() + "/linked");
        assertEquals(1, ShadowDialog.getShownDialogs().size() - before); // one "Please wait"
    }

    @Test
    public void appraisalStatisticsRefuseAnEndBeforeTheStart() {
        BaseActivityHome home = home();
        // The end date comes before the start, so the dialog shows dateErrorMessage instead of
        // opening the statistics.
        surveyDialog(home, "31/12/2024", "01/01/2024");
        settle(() -> message(home) != null);
        assertEquals(home.getString(R.string.dateErrorMessage), message(home));
    }

    @Test
    public void teamReportsShowAMembersCareerPath() {
        BaseActivityHome home = home();
        CareerPathEmployeeFragment path = careerPath(home);
        // details is the later reply; the seed gives three sections, and section 0 opens with one
        // item.
        settle(() -> path.details != null);
        assertEquals(3, path.menuItems.size());
        path.menuGrid.performItemClick(null, 0, 0);
        // Section dialogs are tagged "pop" in the path screen's child fragment manager.
        CareerPathDetailsFragment education = dialog(path, "pop", CareerPathDetailsFragment.class);
        assertEquals(1, education.itemsList.getAdapter().getCount());
    }

    /** The first member's career path to the first of their two positions, once it is shown. */
    private static CareerPathEmployeeFragment careerPath(BaseActivityHome home) {
        // Goes through the positions list to the path of the first position.
        return careerPath(home, careerPathPositions(home));
    }

    /** The first member's career path positions, once they are listed. */
    private static CareerPathPositionsFragment careerPathPositions(BaseActivityHome home) {
        SelectEmployeeDialogFragment select = careerPathWithTheFirstMemberPicked(home);
        select.submitButton.performClick();
        CareerPathPositionsFragment positions = shown(home, CareerPathPositionsFragment.class);
        settle(() -> positions.positions != null);
        // The first member has two positions in the seed; checking this here catches a wrong
        // member before any path is opened.
        assertEquals(2, positions.positions.size());
        return positions;
    }

    private static CareerPathEmployeeFragment careerPath(BaseActivityHome home, CareerPathPositionsFragment positions) {
        // Split from careerPathPositions so a test can change the server address between listing
        // the positions and opening the path.
        positions.positionsList.performItemClick(null, 0, 0);
        return shown(home, CareerPathEmployeeFragment.class);
    }

    @Test
    public void aCareerPathSectionTappedBeforeItsDetailsCameOpensOnceTheyCome() {
        BaseActivityHome home = home();
        // The details reply is held, so the statistics can arrive while a section tap still has no
        // details to open.
        CountDownLatch details = slowRequests("GetCarrerPathDetailsAPI");
        CareerPathEmployeeFragment path = careerPath(home);
        settle(() -> path.menuItems != null);
        // Tapped before the details came, the section opens no "pop" dialog.
        path.menuGrid.performItemClick(null, 0, 0);
        assertNull(path.getChildFragmentManager().findFragmentByTag("pop"));

        // Turned before the details came, the screen asks for them again.
        BaseActivityHome again = HomeTestSupport.recreated(home);
        // Released after the recreation, the details must reach the restored screen; only then
        // does the tap open the section.
        details.countDown();
        CareerPathEmployeeFragment restored = shown(again, CareerPathEmployeeFragment.class);
        settle(() -> restored.details != null);
        restored.menuGrid.performItemClick(null, 0, 0);
        assertNotNull(dialog(restored, "pop", CareerPathDetailsFragment.class));
    }

    @Test
    public void aCareerPathTurnedBeforeItsStatisticsCameShowsThemOnceTheyCome() {
        BaseActivityHome home = home();
        // This time the statistics are held, and the three sections must still appear in the
        // recreated screen.
        CountDownLatch statistics = slowRequests("GetCarrerPathStatisticsAPI");
        careerPath(home);
        BaseActivityHome again = HomeTestSupport.recreated(home);
        statistics.countDown();
        CareerPathEmployeeFragment restored = shown(again, CareerPathEmployeeFragment.class);
        settle(() -> restored.details != null);
        assertEquals(3, restored.menuItems.size());
    }

    /** The career path report's member dialog, with the first member picked. */
    private static SelectEmployeeDialogFragment careerPathWithTheFirstMemberPicked(BaseActivityHome home) {
        TeamReportMenuFragment menu = teamReports(home);
        menu.careerPathLayout.performClick();
        SelectEmployeeDialogFragment select = dialog(menu, "popupForm", SelectEmployeeDialogFragment.class);
        // Position 0 of the dialog's member list is picked.
        select.employeeListView.performItemClick(null, 0, 0);
        return select;
    }

    @Test
    public void careerPathAsksForAMemberOnceThePickedOneIsClearedByReopeningTheList() {
        BaseActivityHome home = home();
        SelectEmployeeDialogFragment select = careerPathWithTheFirstMemberPicked(home);
        // Two clicks on the container reopen the member list, which clears the pick, so submit has
        // no member and shows message code 2.
        select.employeeContainer.performClick();
        select.employeeContainer.performClick();
        select.submitButton.performClick();
        // The message is shown in the dialog's own child fragment manager, and closeMessage gives
        // its text.
        assertEquals(ErrorMessages.getMessage(home, 2), HomeTestSupport.closeMessage(select.getChildFragmentManager()));
    }

    @Test
    public void teamReportsShowTheAverageTrainingCost() {
        BaseActivityHome home = home();
        TeamReportMenuFragment menu = teamReports(home);
        menu.costTrainingLayout.performClick();
        CostTrainingDialog cost = dialog(menu, "popupForm", CostTrainingDialog.class);
        // Group position 1 and type position 0 give one bar in the seed: Human Resources at 467.
        cost.groupListView.performItemClick(null, 1, 0);
        cost.trainingTypeListView.performItemClick(null, 0, 0);
        cost.startDateText.setText("01/01/2024");
        cost.endDateText.setText("31/12/2024");
        cost.submitButton.performClick();
        TrainingCostFragment chart = shown(home, TrainingCostFragment.class);
        settle(() -> chart.chartItems != null);
        assertEquals(1, chart.chartItems.size());
        // chartItems holds JSONItem values, which are read through a cast.
        assertEquals("Human Resources", ((JSONItem) chart.chartItems.get(0)).getText());
        assertEquals("467", ((JSONItem) chart.chartItems.get(0)).getValue());
    }

    @Test
    public void teamReportsShowTheAverageBusinessTripCost() {
        BaseActivityHome home = home();
        tripCostForm(home).submitButton.performClick();
        BusinessTripCostFragment chart = shown(home, BusinessTripCostFragment.class);
        settle(() -> chart.items != null);
        // For trip type 1 over 2024 the seed gives two items, the first at 1200.
        assertEquals(2, chart.items.size());
        assertEquals("1200", chart.items.get(0).getValue());
    }

    @Test
    public void aTripCostChartTurnedBeforeItsReplyCameShowsTheCostOnceItComes() {
        BaseActivityHome home = home();
        CountDownLatch reply = slowRequests("GetAverageCostOfTripsAPI");
        tripCostForm(home).submitButton.performClick();
        shown(home, BusinessTripCostFragment.class);
        BaseActivityHome again = HomeTestSupport.recreated(home);
        reply.countDown();
        BusinessTripCostFragment chart = shown(again, BusinessTripCostFragment.class);
        settle(() -> chart.items != null);
        // Idling the main looper for 100 ms lets posted main-thread work run before the child
        // count is checked; it must match the two items.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(2, chart.items.size());
        assertEquals(2, chart.itemsContainer.getChildCount());
    }

    /** The form of the average business trip cost per employee of trip type 1 over 2024, filled in. */
    private static CostBusinessTripFragment tripCostForm(BaseActivityHome home) {
        TeamReportMenuFragment menu = teamReports(home);
        menu.businessTripCostLayout.performClick();
        CostBusinessTripFragment cost = dialog(menu, "popupForm", CostBusinessTripFragment.class);
        cost.groupList.performItemClick(null, 0, 0);
        // The type list opens from training_typeLinearLayout and loads after the click, so the
        // test waits until it is non-empty.
        cost.getView().findViewById(R.id.training_typeLinearLayout).performClick();
        settle(() -> cost.trainingTypeItems != null && !cost.trainingTypeItems.isEmpty());
        // Type key "1" is searched for rather than taken by position, so the pick does not depend
        // on the order the server lists types in; key "1" must be present.
        int type = 0;
        while (!((JSONItem) cost.trainingTypeItems.get(type)).getKey().equals("1")) type++;
        cost.trainingTypeList.performItemClick(null, type, 0);
        cost.startDateText.setText("01/01/2024");
        cost.endDateText.setText("31/12/2024");
        return cost;
    }

    @Test
    public void businessTripCostDialogStaysOpenWhenTheServerFailsToGiveTheTypes() {
        BaseActivityHome home = home();
        TeamReportMenuFragment menu = teamReports(home);
        menu.businessTripCostLayout.performClick();
        CostBusinessTripFragment cost = dialog(menu, "popupForm", CostBusinessTripFragment.class);
        // The address is changed after the dialog opened, so only the type request hits the
        // missing path.
        serverAddress(home, HomeTestSupport.server.url() + "/missing"); // the server answers 404
        cost.getView().findViewById(R.id.training_typeLinearLayout).performClick();
        // The loading image going GONE marks the end of the failed request; the dialog must still
        // be added and have no type adapter.
        settle(() -> cost.loadingImage.getVisibility() == View.GONE);
        assertTrue(cost.isAdded());
        assertNull(cost.trainingTypeAdapter);
    }

    @Test
    public void teamReportsShowTheTeamCalendar() {
        BaseActivityHome home = home();
        TeamReportMenuFragment menu = teamReports(home);
        menu.calendarLayout.performClick();
        CalendarFragment calendar = shown(home, CalendarFragment.class);
        settle(() -> calendar.itemsByDate != null);
        // The seed gives entries on two dates, and the container must show rows for them.
        assertEquals(2, calendar.itemsByDate.size());
        assertTrue(calendar.itemsContainer.getChildCount() > 0);
    }

    /** The day numbers of the team calendar's entries, in order, opened from the team reports. */
    private static List<String> calendarDays(BaseActivityHome home, TeamReportMenuFragment menu) {
        menu.calendarLayout.performClick();
        CalendarFragment calendar = shown(home, CalendarFragment.class);
        settle(() -> calendar.itemsByDate != null);
        // Rows without a dayNumber view are skipped, so only entry rows are counted, in container
        // order.
        List<String> days = new ArrayList<>();
        for (int i = 0; i < calendar.itemsContainer.getChildCount(); i++) {
            TextView day = calendar.itemsContainer.getChildAt(i).findViewById(R.id.dayNumber);
            if (day != null) days.add(day.getText().toString());
        }
        return days;
    }

    /**
     * Builds one annual-vacation entry for an employee on a given day of the current month.
     */
    private static JsonObject calendarEntry(String employee, int day) {
        JsonObject entry = new JsonObject();
        entry.addProperty("employee", employee);
        entry.addProperty("day", day);
        entry.addProperty("TransactionType", "Annual vacation");
        entry.addProperty("TransactionDesc", "");
        return entry;
    }

    @Test
    public void theTeamCalendarShowsTheMonthsLastDayAndNoneOfTheNextMonth() {
        BaseActivityHome home = home();
        // getActualMaximum gives the current month's length, for example 31 in March or 29 in a
        // leap-year February.
        int last = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        JsonArray entries = HomeTestSupport.server.store().seed().getAsJsonObject("appraisalReports").getAsJsonArray("calendar");
        entries.add(calendarEntry("1002", last));
        // Adds one entry on the month's last day and one a day past it.
        entries.add(calendarEntry("1003", last + 1)); // the server gives the next month's first day
        // The seeded entries give days 3, 3 and 17; the entry on the last day is shown after them,
        // and the one on last + 1 is not shown.
        assertEquals(List.of("3", "3", "17", String.valueOf(last)), calendarDays(home, teamReports(home)));
    }

    @Test
    public void aTeamCalendarTurnedBeforeItsReplyCameShowsItOnceItComes() {
        BaseActivityHome home = home();
        TeamReportMenuFragment menu = teamReports(home);
        // The hold is set up after the menu loaded, so only the calendar request waits.
        CountDownLatch reply = slowRequests("GetCalenderTransAPI");
        menu.calendarLayout.performClick();
        shown(home, CalendarFragment.class);
        BaseActivityHome again = HomeTestSupport.recreated(home);
        reply.countDown();
        CalendarFragment calendar = shown(again, CalendarFragment.class);
        settle(() -> calendar.itemsByDate != null);
        assertEquals(2, calendar.itemsByDate.size());
    }

    /** Each report turned while its request is out, which then fails: the turned screen shows the error. */
    @Test
    public void reportsTurnedWhileTheirRequestFailsShowTheError() {
        BaseActivityHome home = home();
        String error = home.getString(R.string.unknownError);
        TeamReportMenuFragment menu = teamReports(home);
        // GONE is where nothing answers; url keeps the working address, which is restored before
        // each next screen is set up.
        String url = serverAddress(home, GONE);
        CountDownLatch calendar = slowRequests("GetCalenderTransAPI");
        menu.calendarLayout.performClick();
        shown(home, CalendarFragment.class);
        // home now refers to the recreated activity, and each later step runs in it.
        home = HomeTestSupport.recreated(home);
        calendar.countDown();
        assertEquals(error, HomeTestSupport.closeMessage(shown(home, CalendarFragment.class).getChildFragmentManager()));

        // The form is filled at the working address and the address is broken just before submit,
        // so only the cost request fails.
        serverAddress(home, url);
        CostBusinessTripFragment form = tripCostForm(home);
        serverAddress(home, GONE);
        CountDownLatch cost = slowRequests("GetAverageCostOfTripsAPI");
        form.submitButton.performClick();
        shown(home, BusinessTripCostFragment.class);
        home = HomeTestSupport.recreated(home);
        cost.countDown();
        assertEquals(error, HomeTestSupport.closeMessage(shown(home, BusinessTripCostFragment.class).getChildFragmentManager()));

        serverAddress(home, url);
        CareerPathPositionsFragment before = careerPathPositions(home);
        serverAddress(home, GONE);
        // The positions loaded from the working address; only the statistics request goes to GONE.
        CountDownLatch first = slowRequests("GetCarrerPathStatisticsAPI");
        careerPath(home, before);
        home = HomeTestSupport.recreated(home);
        first.countDown();
        assertEquals(error, HomeTestSupport.closeMessage(shown(home, CareerPathEmployeeFragment.class).getChildFragmentManager()));

        // The statistics come; the details, asked for after, fail.
        serverAddress(home, url);
        CareerPathPositionsFragment positions = careerPathPositions(home);
        CountDownLatch statistics = slowRequests("GetCarrerPathStatisticsAPI");
        CountDownLatch details = slowRequests("GetCarrerPathDetailsAPI");
        CareerPathEmployeeFragment path = careerPath(home, positions);
        // The statistics request went out before this change, so only the details request sent
        // after the statistics arrive goes to GONE.
        serverAddress(home, GONE);
        statistics.countDown();
        // Waiting for menuItems makes sure the statistics were shown, and so that the details
        // request is out, before the recreation.
        settle(() -> path.menuItems != null);
        home = HomeTestSupport.recreated(home);
        details.countDown();
        assertEquals(error, HomeTestSupport.closeMessage(shown(home, CareerPathEmployeeFragment.class).getChildFragmentManager()));

        // A member's survey statistics, from team evaluation.
        serverAddress(home, url);
        // The evaluations load from the working address; the survey statistics request is the one
        // that fails.
        EvaluationFragment evaluation = memberEvaluations(home);
        serverAddress(home, GONE);
        CountDownLatch survey = slowRequests("GetEmpAppraisalStatisticsAPI");
        row(evaluation.evaluationListView).findViewById(R.id.DetailsButton).performClick();
        shown(home, AppraisalEmployeeFragment.class);
        home = HomeTestSupport.recreated(home);
        survey.countDown();
        assertEquals(error, HomeTestSupport.closeMessage(shown(home, AppraisalEmployeeFragment.class).getChildFragmentManager()));
    }

    /** Each report whose request the server fails to answer (404) shows the error. */
    @Test
    public void reportsTheServerFailsToAnswerShowTheError() {
        BaseActivityHome home = home();
        String error = home.getString(R.string.unknownError);
        String url = HomeTestSupport.server.url();
        // The /missing path makes the server answer 404 instead of giving the API reply.
        String missing = url + "/missing";
        TeamReportMenuFragment menu = teamReports(home);
        serverAddress(home, missing);
        menu.calendarLayout.performClick();
        // The calendar request goes out right after the click, and its 404 shows unknownError.
        assertEquals(error, HomeTestSupport.closeMessage(shown(home, CalendarFragment.class).getChildFragmentManager()));

        serverAddress(home, url);
        CostBusinessTripFragment form = tripCostForm(home);
        serverAddress(home, missing);
        form.submitButton.performClick();
        assertEquals(error, HomeTestSupport.closeMessage(shown(home, BusinessTripCostFragment.class).getChildFragmentManager()));

        serverAddress(home, url);
        CareerPathPositionsFragment before = careerPathPositions(home);
        serverAddress(home, missing);
        // careerPath returns the path screen, whose child fragment manager holds the error.
        assertEquals(error, HomeTestSupport.closeMessage(careerPath(home, before).getChildFragmentManager()));

        // The statistics come; the details, asked for after, fail.
        serverAddress(home, url);
        CareerPathPositionsFragment positions = careerPathPositions(home);
        CountDownLatch statistics = slowRequests("GetCarrerPathStatisticsAPI");
        CareerPathEmployeeFragment path = careerPath(home, positions);
        serverAddress(home, missing);
        statistics.countDown();
        // The statistics were sent before the address changed, so they still arrive; the later
        // details request gets the 404, and the three sections stay listed.
        assertEquals(error, HomeTestSupport.closeMessage(path.getChildFragmentManager()));
        assertEquals(3, path.menuItems.size());

        // A member's survey statistics, from team evaluation.
        serverAddress(home, url);
        EvaluationFragment evaluation = memberEvaluations(home);
        serverAddress(home, missing);
        row(evaluation.evaluationListView).findViewById(R.id.DetailsButton).performClick();
        assertEquals(error, HomeTestSupport.closeMessage(shown(home, AppraisalEmployeeFragment.class).getChildFragmentManager()));
    }

    /** The manager's password changed to this one, as the change-password screen stores it. */
    private static void passwordChangedTo(BaseActivityHome home, String password) {
        // Both the server's record and the stored login change, so the following requests carry
        // the new password and are accepted.
        HomeTestSupport.server.store().setPassword(HomeTestSupport.server.store().employee("1001"), password);
        new LocalStore(home).saveLoginValues("1001", password, "1");
    }

    /** The password has an ampersand from the report's own request on (the screens before it send it as they did). */
    @Test
    public void aManagerWhosePasswordHasAnAmpersandGetsTheTeamReports() {
        BaseActivityHome home = home();
        TeamReportMenuFragment menu = teamReports(home);
        // The password changes after the menu loaded, so only the calendar request carries the
        // ampersand; the three seeded days must still show.
        passwordChangedTo(home, "Sara&2024");
        assertEquals(List.of("3", "3", "17"), calendarDays(home, menu));

        passwordChangedTo(home, "Sara2024");
        CostBusinessTripFragment cost = tripCostForm(home);
        // The form was filled with the plain password, and the ampersand is set just before
        // submit, so only the cost request carries it.
        passwordChangedTo(home, "Sara&2024");
        cost.submitButton.performClick();
        BusinessTripCostFragment chart = shown(home, BusinessTripCostFragment.class);
        settle(() -> chart.items != null);
        assertEquals(2, chart.items.size());

        passwordChangedTo(home, "Sara2024");
        CareerPathPositionsFragment positions = careerPathPositions(home);
        // The positions loaded with the plain password; only the path's own requests carry the
        // ampersand.
        passwordChangedTo(home, "Sara&2024");
        CareerPathEmployeeFragment path = careerPath(home, positions);
        settle(() -> path.details != null);
        assertEquals(3, path.menuItems.size());

        // Employee selection is also asked for with the ampersand password and must list the one
        // pending interview.
        home.showMenuFragment(13);
        EmployeeSelectionFragment selection = shown(home, EmployeeSelectionFragment.class);
        listInterviews(selection);
        assertEquals(1, selection.requestItems.size());
    }

    /** The interviews of the second status (pending), asked for. */
    private static void listInterviews(EmployeeSelectionFragment selection) {
        // The category list opens from categoryLinearLayout, and position 1 picks the second
        // status.
        selection.getView().findViewById(R.id.categoryLinearLayout).performClick();
        ((android.widget.ListView) selection.getView().findViewById(R.id.listViewCategory)).performItemClick(null, 1, 0);
        selection.saveButton.performClick();
        settle(() -> selection.requestItems != null);
    }

    @Test
    public void employeeSelectionListsTheInterviewsOfAStatus() {
        BaseActivityHome home = home();
        home.showMenuFragment(13);
        EmployeeSelectionFragment selection = shown(home, EmployeeSelectionFragment.class);
        listInterviews(selection);
        assertEquals(1, selection.requestItems.size());
        View child = row(selection.evaluationListView);
        // The row's childTxt must name the seeded interviewee.
        assertTrue(((TextView) child.findViewById(R.id.childTxt)).getText().toString().contains("Rami Saleh"));
    }
}
