/*
 * Drives the training and business trip screens of the home activity through Robolectric against a
 * local server. A server with default data is started and Omar logged in before each test, and
 * everything is stopped after it. Static helpers open the trip form, move it to its second page
 * and give it a destination, while kept reads back the request the server stored for a
 * transFilter; ExpensesPartTest reuses these. Private helpers reach the request hubs through side
 * menu rows, open request histories, and close screens while replies are still pending. Tests that
 * need other data stop the default server, start one with their own seed and log in again.
 */
package app.expenses;

import static com.fenrevan.android.mename.HomeTestSupport.attach;
import static com.fenrevan.android.mename.HomeTestSupport.click;
import static com.fenrevan.android.mename.HomeTestSupport.closeMessage;
import static com.fenrevan.android.mename.HomeTestSupport.groups;
import static com.fenrevan.android.mename.HomeTestSupport.logIn;
import static com.fenrevan.android.mename.HomeTestSupport.pick;
import static com.fenrevan.android.mename.HomeTestSupport.pickDate;
import static com.fenrevan.android.mename.HomeTestSupport.screen;
import static com.fenrevan.android.mename.HomeTestSupport.setText;
import static com.fenrevan.android.mename.HomeTestSupport.settle;
import static com.fenrevan.android.mename.HomeTestSupport.shown;
import static com.fenrevan.android.mename.HomeTestSupport.tagged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fenrevan.android.mename.HomeTestSupport;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.Services.EmployeeServices.MyRequests.businessTrip.BusinessTripActivity2;
import com.fenrevan.android.mename.bean.Destination;
import com.fenrevan.android.mename.stub.Store;
import com.fenrevan.android.mename.ui.BaseActivityHome;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.dialog.MyRequestsFormsTest;
import app.dialog.RequestsFragment;
import app.training.OnlineRequestsFragment;
import app.training.TrainingRequestFragment;
import app.training.TrainingTalentFragment;
import app.util2.ErrorMessages;
import app.util2.LocalStore;
import businesstrip.BusinessTripMainFragment;
import training.TrainingMainFragment;

/** Training, business trips and expenses, opened from the home screen as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class TripsPartTest {
    /**
     * Replaced by the tests that restart the server and log in again.
     */
    private BaseActivityHome home;

    @Before
    public void logInOmar() throws Exception {
        // The server is started before logIn, since the login is sent to it.
        HomeTestSupport.startServer();
        logIn("1002", "Omar2024");
        home = HomeTestSupport.home();
    }

    @After
    public void stop() {
        HomeTestSupport.stop();
    }

    /** The request of this kind the server kept, else null. */
    static JsonObject kept(String transFilter) {
        // Returns the first row in the store's order whose transFilter matches, so if several rows
        // share a kind, only that first one is seen.
        for (JsonObject row : HomeTestSupport.server.store().list("requests")) {
            if (Store.str(row, "transFilter").equals(transFilter)) return row;
        }
        return null;
    }

    /**
     * The business trip form opened from home, with its first trip type picked (the server's
     * version that the login stored, 3.45.2207, requires the ticket demand).
     */
    static BusinessTripFragment openTripForm(BaseActivityHome home) {
        // HR row 7 opens the business trip form, which shown then finds as the current screen.
        home.showHrFragment(7);
        BusinessTripFragment form = shown(home, BusinessTripFragment.class);
        settle(() -> form.ticketDemandItems != null); // asked for as the form opens
        // Index 0 picks the first trip type.
        pick(form.getView(), R.id.tripTypeLinearLayout, R.id.tripTypeListView, 0);
        return form;
    }

    /** The business trip form with its first trip type, ticket demand and a document (781 asks for one), on its second page. */
    static BusinessTripFragment tripForm(BaseActivityHome home) throws Exception {
        BusinessTripFragment form = openTripForm(home);
        // Index 0 of the ticket demand list, which a later test reads back as Company books the
        // ticket.
        pick(form.getView(), R.id.demandTicketLinearLayout, R.id.ticketDemandListView, 0);
        attach(form, R.id.uoloadImageLinearLayout, "invitation.pdf");
        assertEquals(View.GONE, form.formPage2Layout.getVisibility()); // the first page alone until Next
        View tripType = form.getView().findViewById(R.id.tripTypeLinearLayout), addDestination = form.getView().findViewById(R.id.buttonAdd);
        // isShown also checks the view's ancestors, so the add button counts as hidden while its
        // page is gone.
        assertTrue(tripType.isShown() && !addDestination.isShown());
        click(form, R.id.buttonNext);
        // The second page may only show after an asynchronous reply, so this waits for
        // formPage2Layout to become visible.
        settle(() -> form.formPage2Layout.getVisibility() == View.VISIBLE);
        assertTrue(!tripType.isShown() && addDestination.isShown());
        assertTrue(!form.getView().findViewById(R.id.yes).isShown()); // the seed's trip types ask no exit-entry question
        return form;
    }

    /** Gives the trip form a destination as its destination form returns it (Egypt, 1 to 3 Feb 2027). */
    static void addDestination(BusinessTripFragment form) {
        // Only the dates, the to-country key 2 and its text are set, and the dates span 1 to 3 Feb
        // counted inclusively.
        Destination destination = new Destination();
        destination.setFromDate("01/02/2027");
        destination.setToDate("03/02/2027");
        destination.setToCountry("2");
        destination.setToCountryText1("Egypt");
        // Request code 300 with RESULT_OK and the destination extra is the route by which the trip
        // form takes in a returned destination.
        form.onActivityResult(300, Activity.RESULT_OK, new Intent().putExtra("destination", destination));
    }

    /** Taps the new request button of the type's row on the hub that this side menu row opens. */
    private Fragment newRequest(int menu, Class<? extends RequestsFragment> hubType, int type) {
        // Menu rows are given as negative numbers: -18 for training and -19 for business trips in
        // the tests below.
        home.showMenuFragment(menu);
        RequestsFragment hub = shown(home, hubType);
        LinearLayout rows = hub.getView().findViewById(R.id.requestTypesContainer);
        // Each row carries its request type as an Integer tag, and every row whose tag matches is
        // tapped, not just the first.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Integer.valueOf(type).equals(rows.getChildAt(i).getTag())) click(rows.getChildAt(i).findViewById(R.id.newRequestButton));
        }
        // Waits for the hub to be replaced, so the fragment returned is the newly opened form.
        settle(() -> screen(home) != hub);
        return screen(home);
    }

    /** The request list that the hub of this side menu row opens for the type, once it lists a request. */
    private ExpandableListView history(int menu, int type, Class<? extends Fragment> listType) {
        home.showMenuFragment(menu);
        // showHistory opens the list as a fragment tagged with its class name, which is how tagged
        // finds it.
        shown(home, RequestsFragment.class).showHistory(type);
        ExpandableListView list = tagged(home.getSupportFragmentManager(), listType.getName(), listType)
                .getView().findViewById(R.id.onlineRequestsListView);
        // Waits for at least one group, so callers must have sent a request of this type first.
        settle(() -> groups(list) > 0);
        return list;
    }

    @Test
    public void sideMenuTrainingAndBusinessTripRowsOpenTheirForms() {
        // Under the default data, -18 with type 5 opens the talent management training form, and
        // -19 with type 7 opens the business trip form.
        assertTrue(newRequest(-18, TrainingMainFragment.class, 5) instanceof TrainingTalentFragment);
        assertTrue(newRequest(-19, BusinessTripMainFragment.class, 7) instanceof BusinessTripFragment);
    }

    @Test
    public void trainingFormNeedsACourseAndSendsTheTripItOpensAndAnExpense() throws Exception {
        // The default server from logInOmar is replaced, so the login is repeated against the new
        // one. With this data, HR row 5 opens the plain training form instead of the talent form.
        HomeTestSupport.stop();
        HomeTestSupport.startServer("/seeds/no-talent-management.json");
        logIn("1002", "Omar2024");
        home = HomeTestSupport.home();
        home.showHrFragment(5);
        TrainingRequestFragment training = shown(home, TrainingRequestFragment.class);
        // Next with no course picked is refused with message 2.
        click(training, R.id.buttonNext);
        assertEquals(ErrorMessages.getErrorMessage(home, 2), closeMessage(training.getChildFragmentManager()));

        // Adding a trip starts BusinessTripActivity2 for a result, with isCalledFromTraining set
        // to true. Robolectric only records that intent, so the test builds the activity from the
        // same intent.
        click(training, R.id.buttonAddBusinessTrip);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(BusinessTripActivity2.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getBooleanExtra("isCalledFromTraining", false));
        BusinessTripActivity2 trip = Robolectric.buildActivity(BusinessTripActivity2.class, started.intent).setup().get();
        pick(trip.getWindow().getDecorView(), R.id.tripTypeLinearLayout, R.id.tripTypeListView, 0);
        attach(trip.findViewById(R.id.uoloadImageLinearLayout), "invitation.pdf");
        // click returns the Next view, which is kept so it can be tapped again once the first page
        // (form1) is gone. That second tap, with no destination yet, is refused with message 9.
        View next = click(trip.findViewById(R.id.buttonNext));
        settle(() -> trip.findViewById(R.id.form1).getVisibility() == View.GONE);
        click(next);
        assertEquals(ErrorMessages.get(trip, 9), closeMessage(trip.getSupportFragmentManager()));

        click(trip.findViewById(R.id.buttonAdd));
        BusinessTripDestinationFragment form = tagged(trip.getSupportFragmentManager(), "popupForm", BusinessTripDestinationFragment.class);
        pick(form.getView(), R.id.fromCountryLinearLayout, R.id.fromCountryListView, 0);
        pick(form.getView(), R.id.toCountryLinearLayout, R.id.toCountryListView, 1);
        // Month 2 is March, so this from date is later sent as 01/03/2027.
        pickDate(form, R.id.Pop_fromDateLinearLayout, "fromdate", 2027, 2, 1);
        pickDate(form, R.id.Pop_toDateLinearLayout, "enddate", 2027, 2, 2);
        pickDate(form, R.id.Pop_ticketStartDateLinearLayout, "startticketdate", 2027, 2, 1);
        ListView destinations = trip.findViewById(R.id.listViewDestinations);
        click(form, R.id.submitButton);
        settle(() -> destinations.getAdapter().getCount() == 1);
        // Once the destination shows in the activity's list, cancel closes the popup and Next
        // saves the trip, which sets the activity's result intent.
        click(form, R.id.cancelButton);
        click(next);
        settle(() -> shadowOf(trip).getResultIntent() != null);
        assertEquals(trip.getString(R.string.businessRequestSavedSuccessfull), closeMessage(trip.getSupportFragmentManager()));

        // The result is handed back to home against the started intent, so the training form
        // receives the trip as it would from a finished activity.
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(trip).getResultIntent());
        pick(training.getView(), R.id.LinearLayout_course, R.id.listview_course, 0);
        setText(training, R.id.editText_details, "Spreadsheet course");
        attach(training, R.id.uoloadImageLinearLayout, "course-outline.pdf");
        click(training, R.id.buttonNext);
        settle();
        pick(training.getView(), R.id.LinearLayout_ExpenseType, R.id.listViewChooser, 0); // page 2: an expense needs its type
        setText(training, R.id.editText_amount, "250");
        // btnPlus adds the typed expense to the list that the final Next sends.
        click(training, R.id.btnPlus);
        click(training, R.id.buttonNext);
        assertEquals(home.getString(R.string.trainingRequestSuccessfull), closeMessage(training.getChildFragmentManager()));
        // Expenses are sent as a JSON array string. The first item's type 1 and amount 250 are
        // joined so that one assert checks both.
        JSONObject expense = new JSONArray(kept("training").getAsJsonObject("expenses").get("value").getAsString()).getJSONObject(0);
        assertEquals("1 250", expense.getInt("type") + " " + expense.getString("amount"));
        // The trip details are a JSON object string whose destination field is itself a JSON array
        // string, hence the double parse.
        String details = kept("training").getAsJsonObject("BusinessTripDetails").get("value").getAsString();
        JSONObject sent = new JSONArray(new JSONObject(details).getString("destination")).getJSONObject(0);
        assertEquals("01/03/2027", sent.getString("from"));
        assertEquals(form.toCountries.get(1).getKey(), sent.getString("to_country"));
    }

    /** Sends Omar's training request on the talent management form (the first entry of each list). */
    private void sendTalentTraining() {
        home.showHrFragment(5);
        TrainingTalentFragment form = shown(home, TrainingTalentFragment.class);
        // Index 0 of each of the four lists: course type, course, agenda and site.
        pick(form.getView(), R.id.LinearLayout_CourseTypes, R.id.listview_course_types, 0);
        pick(form.getView(), R.id.LinearLayout_course, R.id.listview_course, 0);
        pick(form.getView(), R.id.LinearLayout_agenda, R.id.listview_agenda, 0);
        pick(form.getView(), R.id.LinearLayout_site, R.id.listview_site, 0);
        click(form.nextButton);
        assertEquals(home.getString(R.string.trainingRequestSuccessfull), closeMessage(form.getChildFragmentManager()));
    }

    @Test
    public void talentTrainingNeedsACourseAndIsSent() {
        home.showHrFragment(5);
        TrainingTalentFragment form = shown(home, TrainingTalentFragment.class);
        // Next on the untouched form is refused with message 2.
        click(form.nextButton);
        assertEquals(ErrorMessages.getMessage(home, 2), closeMessage(form.getChildFragmentManager()));

        sendTalentTraining();
        JsonObject kept = kept("training");
        // The first entry of each list is sent as value 1 for course, training_source and
        // TrainingSite.
        assertEquals("1", kept.getAsJsonObject("course").get("value").getAsString());
        assertEquals("1", kept.getAsJsonObject("training_source").get("value").getAsString());
        assertEquals("1", kept.getAsJsonObject("TrainingSite").get("value").getAsString());
    }

    @Test
    public void pendingTrainingIsWithdrawnFromTheHistory() {
        sendTalentTraining();
        // history only returns once a group shows, which the request sent just above provides.
        ExpandableListView list = history(-18, 5, OnlineRequestsFragment.class);
        // Builds the first request's child row straight from the adapter, with no convert view, to
        // reach its withdraw button.
        View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        click(row.findViewById(R.id.withdrawButton));
        // The list reloads: the withdrawn request is shown without its withdraw button.
        java.util.function.BooleanSupplier reloaded = () -> groups(list) == 1
                && list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.withdrawLayout).getVisibility() == View.GONE;
        settle(reloaded);
        // Asserted again so that the test fails here if the reload never happened.
        assertTrue(reloaded.getAsBoolean());
        // The server keeps the withdrawn request with workflowStatus 4.
        assertEquals("4", Store.str(kept("training"), "workflowStatus"));

        // The list fragment is found by its class-name tag, and its fab is tapped.
        click(home.getSupportFragmentManager().findFragmentByTag(OnlineRequestsFragment.class.getName()), R.id.fab);
        settle(() -> screen(home) instanceof TrainingTalentFragment); // the add button opens the training form
        assertTrue(screen(home) instanceof TrainingTalentFragment);
    }

    @Test
    public void businessTripNeedsItsTicketDemandAndADestinationAndIsSentWithAnExpenseAndListed() throws Exception {
        // This form has a trip type and a document but no ticket demand, so Next must be refused
        // with message 2.
        BusinessTripFragment withoutTicketDemand = openTripForm(home);
        attach(withoutTicketDemand, R.id.uoloadImageLinearLayout, "invitation.pdf");
        click(withoutTicketDemand, R.id.buttonNext);
        assertEquals(ErrorMessages.getMessage(home, 2), closeMessage(withoutTicketDemand.getChildFragmentManager()));

        // A second form opened through tripForm, this time with the ticket demand picked, reaches
        // page two.
        BusinessTripFragment form = tripForm(home);
        assertEquals("Company books the ticket", form.demandTicketTextView.getText().toString());
        // Next on page two with no destination is refused with message 9.
        click(form, R.id.buttonNext);
        assertEquals(ErrorMessages.getMessage(home, 9), closeMessage(form.getChildFragmentManager()));

        addDestination(form);
        click(form, R.id.addExpenses);
        // The expense popup is found in the activity's manager under the popupForm tag.
        ExpensesPartTest.addExpense(form, tagged(home.getSupportFragmentManager(), "popupForm", AddExpensesFragment.class));
        click(form, R.id.buttonNext);
        assertEquals(home.getString(R.string.businessRequestSuccessfull), closeMessage(form.getChildFragmentManager()));
        assertTrue(kept("businessTrips").getAsJsonObject("expensesArray").get("value").getAsString().contains("\"expense_amount\":\"120\""));
        // The sent trip is the one row of the business trip history, shown as PENDING.
        ExpandableListView trips = history(-19, 7, BusinessTripFragment2.class);
        assertEquals(1, groups(trips));
        assertEquals("Business Trip | PENDING", MyRequestsFormsTest.row(trips, 0));
    }

    /** Opens the hub's trips list, taps approve and reject on it and closes it before their replies come. */
    private void closeTripsBeforeTheirReplies() {
        shown(home, RequestsFragment.class).showHistory(7);
        // Runs the pending transaction so the list fragment can be found by its tag.
        home.getSupportFragmentManager().executePendingTransactions();
        BusinessTripFragment2 trips = (BusinessTripFragment2) home.getSupportFragmentManager().findFragmentByTag(BusinessTripFragment2.class.getName());
        // Approve and reject are called directly on request id 1, and the list is dismissed right
        // after, so their replies arrive once it is gone.
        trips.approveRequest(trips.rootView, "1", "1");
        trips.rejectRequest(trips.rootView, "1", "1", "businessTrips");
        trips.dismiss();
        home.getSupportFragmentManager().executePendingTransactions();
        settle();
    }

    @Test
    public void tripsListClosedBeforeItsRequestsFailDoesNotCrashTheApp() {
        // Opens the business trip hub whose history the helper then opens.
        home.showMenuFragment(-19);
        // The server answers without a body (a missing address)...
        LocalStore store = new LocalStore(home);
        HashMap<String, String> settings = store.getSettingsValues();
        // Saves the same branch, company and key, and only appends /missing to urlSettings, so the
        // next requests go to that path.
        store.saveSettingsValues(settings.get("branchCode"), settings.get("companyCode"), settings.get("sharedKey"), settings.get("urlSettings") + "/missing");
        closeTripsBeforeTheirReplies();
        // ... or is not reached at all.
        HomeTestSupport.server.stop();
        closeTripsBeforeTheirReplies();
        // After both rounds the app must still show the business trip hub.
        assertTrue(screen(home) instanceof BusinessTripMainFragment);
    }

    @Test
    public void destinationCitiesOpenForTheCountriesPickedBeforeTheFormWasRecreated() throws Exception {
        // The destination form opens over page two of the trip form.
        click(tripForm(home), R.id.buttonAdd);
        BusinessTripDestinationFragment form = tagged(home.getSupportFragmentManager(), "popupForm", BusinessTripDestinationFragment.class);
        pick(form.getView(), R.id.fromCountryLinearLayout, R.id.fromCountryListView, 0);
        pick(form.getView(), R.id.toCountryLinearLayout, R.id.toCountryListView, 1);
        // The popup is looked up again in the recreated activity's manager, and its city lists
        // must still load for the countries picked before recreation.
        BusinessTripDestinationFragment again = tagged(HomeTestSupport.recreated(home).getSupportFragmentManager(), "popupForm", BusinessTripDestinationFragment.class);
        pick(again.getView(), R.id.fromCityLinearLayout, R.id.fromCityListView, 0);
        pick(again.getView(), R.id.toCityLinearLayout, R.id.toCityListView, 0);
        // In the default data, country index 0 is Jordan and index 1 is Egypt, with Amman and
        // Cairo as their first cities.
        assertEquals("Jordan Amman, Egypt Cairo", again.fromCountryTextView.getText() + " " + again.fromCityTextView.getText() + ", "
                + again.toCountryTextView.getText() + " " + again.toCityTextView.getText());
    }

    @Test
    public void aSecondDestinationStartsWhereTheFirstEnded() throws Exception {
        BusinessTripFragment trip = tripForm(home);
        click(trip, R.id.buttonAdd);
        BusinessTripDestinationFragment first = tagged(home.getSupportFragmentManager(), "popupForm", BusinessTripDestinationFragment.class);
        pick(first.getView(), R.id.fromCountryLinearLayout, R.id.fromCountryListView, 0);
        pick(first.getView(), R.id.fromCityLinearLayout, R.id.fromCityListView, 0);
        pick(first.getView(), R.id.toCountryLinearLayout, R.id.toCountryListView, 1);
        pick(first.getView(), R.id.toCityLinearLayout, R.id.toCityListView, 0);
        // The first leg runs from 1 to 2 March 2027, with the ticket starting on 1 March.
        pickDate(first, R.id.Pop_fromDateLinearLayout, "fromdate", 2027, 2, 1);
        pickDate(first, R.id.Pop_toDateLinearLayout, "enddate", 2027, 2, 2);
        pickDate(first, R.id.Pop_ticketStartDateLinearLayout, "startticketdate", 2027, 2, 1);
        click(first, R.id.submitButton);
        settle(() -> trip.destinations.size() == 1);
        // The first leg is kept so its to-country and to-city keys can be compared with the tags
        // on the second form's from fields.
        Destination leg = (Destination) trip.destinations.get(0);

        click(trip, R.id.buttonAdd);
        // Runs the pending add so that tagged finds the second popup.
        home.getSupportFragmentManager().executePendingTransactions();
        BusinessTripDestinationFragment second = tagged(home.getSupportFragmentManager(), "popupForm", BusinessTripDestinationFragment.class);
        // Egypt, Cairo: the first leg's destination, shown and sent as the second one's origin
        assertEquals("Egypt Cairo " + leg.getToCountry() + " " + leg.getToCity(), second.fromCountryTextView.getText() + " "
                + second.fromCityTextView.getText() + " " + second.fromCountryTextView.getTag() + " " + second.fromCityTextView.getTag());
    }

    /** Opens the trip form's destination form, taps the list's row and closes the form before the list comes. */
    private void closeDestinationBeforeItsList(BusinessTripFragment trip, int row) {
        click(trip, R.id.buttonAdd);
        home.getSupportFragmentManager().executePendingTransactions();
        BusinessTripDestinationFragment form = tagged(home.getSupportFragmentManager(), "popupForm", BusinessTripDestinationFragment.class);
        // The latch from slowRequests is counted down only after the form is gone, so the country
        // list reply it holds back comes after the form has closed.
        CountDownLatch list = HomeTestSupport.slowRequests("getCountriesAPI");
        click(form, row);
        click(form, R.id.cancelButton);
        // Waits until the form is detached before the reply is released.
        settle(() -> !form.isAdded());
        list.countDown();
        settle();
    }

    @Test
    public void destinationFormClosedBeforeItsListsComeOrFailDoesNotCrashTheApp() throws Exception {
        BusinessTripFragment trip = tripForm(home);
        // Runs first with the server up, then with it stopped so that the to-country request
        // fails.
        closeDestinationBeforeItsList(trip, R.id.fromCountryLinearLayout);
        HomeTestSupport.server.stop();
        closeDestinationBeforeItsList(trip, R.id.toCountryLinearLayout);
        // The trip form must still be the screen afterwards.
        assertTrue(screen(home) instanceof BusinessTripFragment);
    }

    @Test
    public void ticketDemandWithoutBeforeDaysIsPicked() throws Exception {
        HomeTestSupport.stop();
        // Seed data in which the ticket demand at index 2 has no before-days value.
        HomeTestSupport.startServer("/seeds/ticket-demand-without-before-days.json");
        logIn("1002", "Omar2024");
        home = HomeTestSupport.home();
        BusinessTripFragment form = openTripForm(home);
        pick(form.getView(), R.id.demandTicketLinearLayout, R.id.ticketDemandListView, 2);
        assertEquals("Ticket on arrival", form.demandTicketTextView.getText().toString());
    }
}
