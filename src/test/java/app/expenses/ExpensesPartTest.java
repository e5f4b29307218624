/*
 * Drives the business trip form's popup forms through Robolectric against a local server that each
 * test starts with its own data. The popups are the destination form, the expenses summary and the
 * expense form, each opened by tapping a trip form button and found under the fragment tag
 * popupForm. tripForm logs Omar in and uses TripsPartTest's helpers to bring the trip form to its
 * second page. The tests then check what the trip object holds, what the summary totals and what
 * the server kept.
 */
package app.expenses;

import static app.expenses.TripsPartTest.kept;
import static com.fenrevan.android.mename.HomeTestSupport.click;
import static com.fenrevan.android.mename.HomeTestSupport.closeMessage;
import static com.fenrevan.android.mename.HomeTestSupport.logIn;
import static com.fenrevan.android.mename.HomeTestSupport.pick;
import static com.fenrevan.android.mename.HomeTestSupport.pickDate;
import static com.fenrevan.android.mename.HomeTestSupport.settle;
import static com.fenrevan.android.mename.HomeTestSupport.tagged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.HomeTestSupport;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Destination;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.util2.ErrorMessages;

/** A trip's destinations and expenses, opened from the business trip form. */
@RunWith(RobolectricTestRunner.class)
public class ExpensesPartTest {
    /**
     * Set by tripForm and read by popup, so it is null until a test has logged in.
     */
    private BaseActivityHome home;

    @After
    public void stop() {
        HomeTestSupport.stop();
    }

    /** The trip form of Omar, logged in on the stand-in started, on its second page. */
    private BusinessTripFragment tripForm() throws Exception {
        // Each test starts its server before calling this, so the login goes to that server's
        // data.
        logIn("1002", "Omar2024");
        home = HomeTestSupport.home();
        return TripsPartTest.tripForm(home);
    }

    /** The popup form that this button of the trip form opens. */
    private <T extends Fragment> T popup(BusinessTripFragment trip, int button, Class<T> type) {
        click(trip, button);
        // The popup is looked up by tag on the activity's fragment manager, not on the trip
        // fragment's child manager.
        return tagged(home.getSupportFragmentManager(), "popupForm", type);
    }

    @Test
    public void destinationFormAddsAPlaceAndDatesThatTheTripHoldsAndSummarizes() throws Exception {
        HomeTestSupport.startServer("/seeds/trip-expenses-viewed-only.json"); // me_expense_action 1
        BusinessTripFragment trip = tripForm();
        BusinessTripDestinationFragment form = popup(trip, R.id.buttonAdd, BusinessTripDestinationFragment.class);
        // Submitting the untouched form must be refused with message 2 before any field is filled.
        click(form, R.id.submitButton);
        assertEquals(ErrorMessages.getMessage(home, 2), closeMessage(form.getChildFragmentManager()));

        pick(form.getView(), R.id.fromCountryLinearLayout, R.id.fromCountryListView, 0);
        pick(form.getView(), R.id.fromCityLinearLayout, R.id.fromCityListView, 0);
        pick(form.getView(), R.id.toCountryLinearLayout, R.id.toCountryListView, 1);
        // Once a to-country is picked, the list's height is a real size again rather than
        // MATCH_PARENT or WRAP_CONTENT, which are both negative.
        assertTrue(form.toCountryListView.getLayoutParams().height >= 0);
        // Months are zero-based here, so month 1 with day 3 is held as 03/02/2027. The end date of
        // 1 Feb falls before the start, so the submit below must show dateError.
        pickDate(form, R.id.Pop_fromDateLinearLayout, "fromdate", 2027, 1, 3);
        pickDate(form, R.id.Pop_toDateLinearLayout, "enddate", 2027, 1, 1);
        click(form, R.id.submitButton);
        assertEquals(home.getString(R.string.dateError), closeMessage(form.getChildFragmentManager()));

        // 3 to 5 Feb counted inclusively gives the 3 days that the summary prices below.
        pickDate(form, R.id.Pop_toDateLinearLayout, "enddate", 2027, 1, 5);
        click(form, R.id.submitButton);
        // The destination reaches businessTrip only after the submit's reply, so the checks wait
        // until exactly one is held.
        settle(() -> trip.businessTrip.getDestinations() != null && trip.businessTrip.getDestinations().size() == 1);
        Destination held = (Destination) trip.businessTrip.getDestinations().get(0);
        assertEquals("03/02/2027", held.getFromDate());
        assertEquals("05/02/2027", held.getToDate());
        // Held keys are compared with the form's own lists at the picked indexes, so the test does
        // not depend on the server's key values.
        assertEquals(form.fromCities.get(0).getKey(), held.getFromCity());
        assertEquals(form.toCountries.get(1).getKey(), held.getToCountry());

        // 3 days at the per diem of 50
        ExpensesSummaryFragment summary = popup(trip, R.id.viewExpenses, ExpensesSummaryFragment.class);
        assertEquals("150", summary.totalTripView.getText().toString());
        RecyclerView cards = summary.getView().findViewById(R.id.expensesRecycleView);
        // One card for the one destination.
        assertEquals(1, cards.getAdapter().getItemCount());
        // Dismissed so that the next viewExpenses tap opens a fresh summary that counts both legs.
        summary.dismiss();
        settle();

        // A second leg of 4 days and 3 nights in accommodation of type 1 (100 a night)
        Destination second = new Destination();
        second.setFromDate("10/02/2027");
        second.setToDate("13/02/2027");
        second.setAcomodation("1");
        // The second leg is passed straight to onActivityResult with request code 300 and the
        // destination extra, skipping the destination form. It therefore has no country or city
        // set.
        trip.onActivityResult(300, Activity.RESULT_OK, new Intent().putExtra("destination", second));
        summary = popup(trip, R.id.viewExpenses, ExpensesSummaryFragment.class);
        // 650 is 150 for the first leg plus 500 for the second, where 4 days at 50 is 200 and 3
        // nights at 100 is 300.
        assertEquals("650", summary.totalTripView.getText().toString());
        assertEquals(List.of("150", "500"), summary.destinationTotals);
    }

    /** Fills the trip's expense form (the first type, 120, the first destination, 2 Feb 2027) and adds the expense. */
    static void addExpense(BusinessTripFragment trip, AddExpensesFragment form) {
        // Also used by TripsPartTest. The form must already be shown and the trip must hold a
        // destination, because index 0 of the destination list is picked.
        pick(form.getView(), R.id.expensesLinearLayout, R.id.expensesTypeListView, 0);
        form.amountEditText.setText("120");
        pick(form.getView(), R.id.destinationLinearLayout, R.id.destinationListView, 0);
        pickDate(form, R.id.Pop_fromDateLinearLayout, "fromdate", 2027, 1, 2);
        click(form, R.id.submitButton);
        // Waits for exactly one expense, so this suits only a trip that holds no expense yet.
        settle(() -> trip.businessTrip.getExpenses() != null && trip.businessTrip.getExpenses().size() == 1);
    }

    @Test
    public void expenseIsAddedToTheTripAndSentWithIt() throws Exception {
        HomeTestSupport.startServer(); // the seed's Omar may add expenses (me_expense_action 0)
        BusinessTripFragment trip = tripForm();
        // The expense form's destination list needs a destination on the trip first.
        TripsPartTest.addDestination(trip);
        AddExpensesFragment form = popup(trip, R.id.addExpenses, AddExpensesFragment.class);
        click(form, R.id.submitButton);
        assertEquals(ErrorMessages.getMessage(home, 2), closeMessage(form.getChildFragmentManager()));

        addExpense(trip, form);
        // The form's serial stands at 1 after this first add.
        assertEquals(1, form.multiTripSerial);

        // Next on the second page sends the trip, and the server's kept row is then found by its
        // transFilter.
        click(trip, R.id.buttonNext);
        settle(() -> kept("businessTrips") != null);
        String sent = kept("businessTrips").getAsJsonObject("expensesArray").get("value").getAsString();
        // The expenses travel as one JSON string in expensesArray's value, so the amount and the
        // date 02/02/2027 (month 1, zero-based) are checked as substrings. The sent string is the
        // failure message.
        assertTrue(sent, sent.contains("\"expense_amount\":\"120\"") && sent.contains("\"expense_date\":\"02/02/2027\""));
    }
}
