/*
 * Drives the profile part of the HR app under Robolectric against a local HrServer, with employee
 * 1001 logged in before each test. Each test opens a screen of BaseActivityHome by menu, team or
 * subordinate position, fills or picks fields, submits, and then checks what the server's store
 * kept or what the screen shows. Private helpers share the same steps: they open the profile or a
 * form, pre-fill the certificate, training and education forms, submit and wait for the reply's
 * message, and count the rows of the lists shown in "popupForm" popups. Several tests stop the
 * server or close a screen before its reply arrives, and then assert only that the screen is gone
 * and the app went on. The server field is set in setUp and read through its store by the helpers
 * and the tests.
 */
package app.changeaddress;

import static com.fenrevan.android.mename.HomeTestSupport.attach;
import static com.fenrevan.android.mename.HomeTestSupport.click;
import static com.fenrevan.android.mename.HomeTestSupport.groups;
import static com.fenrevan.android.mename.HomeTestSupport.home;
import static com.fenrevan.android.mename.HomeTestSupport.message;
import static com.fenrevan.android.mename.HomeTestSupport.recreated;
import static com.fenrevan.android.mename.HomeTestSupport.pickFirst;
import static com.fenrevan.android.mename.HomeTestSupport.setText;
import static com.fenrevan.android.mename.HomeTestSupport.settle;
import static com.fenrevan.android.mename.HomeTestSupport.shown;
import static com.fenrevan.android.mename.HomeTestSupport.tagged;
import static com.fenrevan.android.mename.HomeTestSupport.text;
import static com.fenrevan.android.mename.HomeTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.HomeTestSupport;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.stub.HrServer;
import com.fenrevan.android.mename.ui.BaseActivityHome;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.Function;

import app.base.JobDescriptionFragment;
import app.util2.ErrorMessages;

/** The profile part's jobs, opened from the home screen against the stand-in HR server. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePartTest {

    /**
     * Assigned anew before each test. sent and the assertions read server.store() to see which
     * rows of a kind the app's requests left on the server.
     */
    private HrServer server;

    /** 1001 logged in with the profile (511); the seed gives 1001 the doctor consultation (IsTiBBi) and a QR template. */
    @Before
    public void setUp() throws Exception {
        // The server is started before the login. The tests reach its store through this field,
        // and the server's own url() gives the prefix for the download and consultation links.
        server = HomeTestSupport.startServer();
        HomeTestSupport.logIn("1001", "Sara2024");
    }

    @After
    public void tearDown() {
        // Runs after every test, including tests that already called server.stop() themselves.
        HomeTestSupport.stop();
    }

    /**
     * Menu entry 2 is the profile. shown returns the fragment typed as the class it is given, so
     * callers can read fields such as personalInfoList without a cast.
     */
    private static ProfileFragment profile(BaseActivityHome home) {
        home.showMenuFragment(2);
        return shown(home, ProfileFragment.class);
    }

    /**
     * The team positions used in this file are 0 certificate, 1 attachment, 2 training, 3
     * education, 4 change address, 5 reference, 6 dependent and 7 marriage. The type argument only
     * tells shown which fragment to expect at that position.
     */
    private static <T extends Fragment> T form(BaseActivityHome home, int position, Class<T> type) {
        home.showTeamFragment(position);
        return shown(home, type);
    }

    /** The rows of the profile section its button loads. */
    private static int section(BaseActivityHome home, int button, Function<ProfileFragment, List<?>> rows) {
        // The profile is opened afresh on each call, so section also works after a form has
        // replaced the profile on screen.
        ProfileFragment profile = profile(home);
        click(profile, button);
        // Each section list stays null until its load answers, so the same selector is applied
        // once as the wait condition and once more for the count.
        settle(() -> rows.apply(profile) != null);
        return rows.apply(profile).size();
    }

    /** Sends the form; what the server kept of the kind once the form's message shows. */
    private List<JsonObject> sent(BaseActivityHome home, Fragment form, String kind) {
        // Shared by most submit tests. It waits for message(home), which the form shows once the
        // reply comes back, and only then reads the server rows.
        click(form, R.id.submitButton);
        settle(() -> message(home) != null);
        // Returns every row of the kind, not only the new one, so a size of 1 holds only while the
        // store had none of that kind before the test.
        return server.store().list(kind);
    }

    /** Sends the form, which refuses it: the message it shows. */
    private static String refused(BaseActivityHome home, Fragment form) {
        // Goes through the same click and wait as sent, but returns the message text. Callers
        // compare it with a string resource and then check that the store stayed empty.
        click(form, R.id.submitButton);
        settle(() -> message(home) != null);
        return message(home);
    }

    /** The training form with its first course type and attendance picked and its certificate attached. */
    private static AddTrainingFragment trainingForm(BaseActivityHome home) throws Exception {
        // Team position 2. Tests that use this form either submit it as it is or change one field
        // first, as the end-date test does.
        AddTrainingFragment form = form(home, 2, AddTrainingFragment.class);
        pickFirst(form, R.id.coursetypeLinearLayout, R.id.listview_course_type);
        pickFirst(form, R.id.course_attendLinearLayout, R.id.listview_course_attend);
        attach(form, R.id.certificate_attch_LinearLayout, "course.pdf");
        return form;
    }

    /** The certificate form with its first type and name picked and its certificate attached. */
    private static AddCertificateFragment certificateForm(BaseActivityHome home) throws Exception {
        // Team position 0. The first certificate type in the seed is the one checked later as
        // "Professional".
        AddCertificateFragment form = form(home, 0, AddCertificateFragment.class);
        pickFirst(form, R.id.certificateLinearLayout, R.id.listview_certificate_type);
        pickFirst(form, R.id.certificate_nameLinearLayout, R.id.listview_certificate_name);
        attach(form, R.id.certificate_attch_LinearLayout, "certificate.pdf");
        return form;
    }

    /** The education form with its first school, major, qualification and faculty picked and its degree attached. */
    private static AddEducationFragment educationForm(BaseActivityHome home) throws Exception {
        // Team position 3. All four lookups must be picked and the degree attached before the
        // submit is expected to be kept.
        AddEducationFragment form = form(home, 3, AddEducationFragment.class);
        pickFirst(form, R.id.schoolLinearLayout, R.id.listview_school);
        pickFirst(form, R.id.majorLinearLayout, R.id.listview_major);
        pickFirst(form, R.id.qualificationLinearLayout, R.id.listview_qualification);
        pickFirst(form, R.id.facultyLinearLayout, R.id.listview_faculty);
        attach(form, R.id.certificate_attch_LinearLayout, "degree.pdf");
        return form;
    }

    /** The rows of the request list a profile button opens as a popup. */
    private static int listed(BaseActivityHome home, int button, Class<? extends Fragment> type) {
        // The list opens as a dialog tagged "popupForm" in the activity's fragment manager, not in
        // the profile's child manager.
        click(profile(home), button);
        Fragment list = tagged(home.getSupportFragmentManager(), "popupForm", type);
        // The wait ends only once there is at least one group, so callers use listed only where
        // rows are expected.
        settle(() -> list.getView() != null && groups(view(list, R.id.onlineRequestsListView)) > 0);
        return groups(view(list, R.id.onlineRequestsListView));
    }

    @Test
    public void profileShowsThePersonalAndBankData() {
        BaseActivityHome home = home();
        ProfileFragment profile = profile(home);
        click(profile, R.id.loadPersonalInfoLayout);
        settle(() -> profile.personalInfoList != null);
        // The financial section is loaded by its own button, and its wait is on bankList, not on
        // the personal list.
        assertEquals(6, profile.personalInfoList.size());
        assertTrue(text(profile, R.id.contactInfotxt).contains("sara.haddad@acme.example"));

        click(profile, R.id.load_financialdata);
        settle(() -> profile.bankList != null);
        assertEquals("Housing Bank", text(profile, R.id.bankvalue));
    }

    /** Sixteen marriage requests: two pages of the list. */
    @Test
    public void marriageListPausedOnItsSecondPageShowsItsFirstPageAndPagesOnWhenResumed() {
        // The list first shows 15 of the 16 rows and fetches the 16th through triggerLoadMore. The
        // test checks that a pause and resume reloads the first page and that paging still works
        // after it.
        BaseActivityHome home = home();
        for (int i = 0; i < 16; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("employeeCode", "1001");
            // transactionDescription is stored as an object with text and value, for example value
            // "Marriage 3" for i = 3.
            row.add("transactionDescription", new com.google.gson.Gson().toJsonTree(java.util.Map.of("text", "Request", "value", "Marriage " + i)));
            server.store().add("marriages", row);
        }
        click(profile(home), R.id.mainLoadMarriage);
        app.marriage.RequestListFragment list = tagged(home.getSupportFragmentManager(), "popupForm", app.marriage.RequestListFragment.class);
        // Waiting for exactly 15 groups marks the end of the first page, before any load-more.
        settle(() -> list.getView() != null && groups(view(list, R.id.onlineRequestsListView)) == 15);
        com.fenrevan.android.mename.custom.CustomExpandableListView rows = view(list, R.id.onlineRequestsListView);
        rows.triggerLoadMore();
        settle(() -> groups(rows) == 16);

        // The ActivityController is read by name from the shadow activity, so the same activity
        // instance can be paused and resumed.
        org.robolectric.android.controller.ActivityController<?> controller =
                org.robolectric.util.ReflectionHelpers.getField(shadowOf(home), "controller");
        controller.pause().resume();
        // The loading image turning GONE marks the end of the reload that the resume started. Only
        // then is the count back at 15 checked.
        settle(() -> list.loadingImage.getVisibility() == android.view.View.GONE);
        assertEquals(15, groups(rows));
        rows.triggerLoadMore();
        settle(() -> groups(rows) == 16);
        assertEquals(16, groups(rows));
    }

    /** The next request to the endpoint goes out once the latch is counted down, and the server answers it with an error status. */
    private static java.util.concurrent.CountDownLatch refusedLater(String endpoint) {
        // The latch holds back the next request to the endpoint until it is counted down.
        // nextReply makes that request come back with status 500 and an empty body, so the test
        // can close the screen before the failure arrives.
        java.util.concurrent.CountDownLatch latch = HomeTestSupport.slowRequests(endpoint);
        HomeTestSupport.nextReply(endpoint, 500, "");
        return latch;
    }

    /** A pending marriage, dependent and resignation request, and an approved resignation (it offers cancelling). */
    @Test
    public void requestListsClosedBeforeAWithdrawalOrCancellationIsRefusedDoNotCrashTheApp() throws Exception {
        // Each list gets a pending row and closes before the refused reply comes back. The pass
        // condition is only that the popup's tag is no longer found.
        BaseActivityHome home = home();
        // The placeholder fills serial and status. Format "1" gives serial "931" and status "1"
        // (pending); format "2" gives serial "932" and status "2", the approved resignation that
        // offers cancelling.
        String row = "{'employeeCode':'1001','internalSerial':'93%1$s','WF_serial':'93%1$s','workflowBranchCode':'1',"
                + "'transFilter':'resignation','transactionType':'resignation','workflowStatus':'%1$s'}";
        for (String kind : new String[]{"marriages", "dependents", "requests"})
            server.store().add(kind, new com.google.gson.JsonParser().parse(String.format(row, "1")).getAsJsonObject());
        server.store().add("requests", new com.google.gson.JsonParser().parse(String.format(row, "2")).getAsJsonObject());
        androidx.fragment.app.FragmentManager manager = home.getSupportFragmentManager();
        // Pass 0 is the marriage popup and pass 1 the dependent popup, both withdrawing through
        // "withdrawRequest". Pass 2 is the resignation history, which menu -20 and showHistory(11)
        // open, tagged with ResignationFragment's class name and answered through
        // "workflowApprovalAPI".
        for (int list = 0; list < 3; list++) {
            java.util.concurrent.CountDownLatch answer = refusedLater(list < 2 ? "withdrawRequest" : "workflowApprovalAPI");
            String tag = list < 2 ? "popupForm" : app.resignation.ResignationFragment.class.getName();
            if (list < 2) {
                click(profile(home), list == 0 ? R.id.mainLoadMarriage : R.id.mainLoadDependent);
            } else {
                home.showMenuFragment(-20);
                shown(home, app.dialog.RequestsFragment.class).showHistory(11);
            }
            androidx.fragment.app.DialogFragment popup = tagged(manager, tag, androidx.fragment.app.DialogFragment.class);
            // The two popups each hold one row, while the resignation list holds both "requests"
            // rows.
            int count = list < 2 ? 1 : 2;
            settle(() -> popup.getView() != null && groups(view(popup, R.id.onlineRequestsListView)) == count);
            android.widget.ExpandableListView rows = view(popup, R.id.onlineRequestsListView);
            // The child view is built straight from the adapter, so the list needs no layout.
            // Group count - 1 is the pending row: group 0 in the popups, group 1 in the
            // resignation list.
            click(rows.getExpandableListAdapter().getChildView(count - 1, 0, true, null, rows).findViewById(R.id.withdrawButton));
            if (count == 2) // the approved one, listed first
                click(rows.getExpandableListAdapter().getChildView(0, 0, true, null, rows).findViewById(R.id.request_to_cancel_Button));
            // The popup is dismissed before the latch is released, so the 500 reply reaches a
            // screen that is already gone. settle then gives that reply time to be handled.
            popup.dismissNow();
            answer.countDown();
            settle();
            assertTrue(manager.findFragmentByTag(tag) == null);
        }
    }

    /** A pending marriage, dependent and resignation request of 1001, whose password has an ampersand. */
    @Test
    public void marriageDependentAndResignationRequestsAreListedAndWithdrawnForAPasswordWithAnAmpersand() throws Exception {
        // The status and serial are wrapped as {"value": ...} objects here, the shape the withdraw
        // test reads back.
        String row = "{'employeeCode':'1001','internalSerial':{'value':'9301'},'workflowStatus':{'value':'1'}}";
        for (String kind : new String[]{"marriages", "dependents"})
            server.store().add(kind, new com.google.gson.JsonParser().parse(row).getAsJsonObject());
        server.store().add("requests", new com.google.gson.JsonParser().parse("{'employeeCode':'1001','transFilter':'resignation'}").getAsJsonObject());
        // The stored password and the login both change to one that contains '&', so every list
        // request of this test carries that character.
        server.store().employee("1001").addProperty("password", "Sara&2024");
        HomeTestSupport.logIn("1001", "Sara&2024");
        BaseActivityHome home = home();
        assertEquals(1, listed(home, R.id.mainLoadMarriage, app.marriage.RequestListFragment.class));
        android.widget.ExpandableListView rows = view(home.getSupportFragmentManager().findFragmentByTag("popupForm"), R.id.onlineRequestsListView);
        click(rows.getExpandableListAdapter().getChildView(0, 0, true, null, rows).findViewById(R.id.withdrawButton));
        JsonObject marriage = server.store().list("marriages").get(0);
        // The test watches the row object it got from the store, so it relies on the withdrawal
        // updating that stored row. Status "1" moves to "3".
        settle(() -> marriage.getAsJsonObject("workflowStatus").get("value").getAsString().equals("3"));
        assertEquals("3", marriage.getAsJsonObject("workflowStatus").get("value").getAsString());
        ((androidx.fragment.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("popupForm")).dismissNow();

        // The marriage popup is dismissed first, because listed looks up the next popup by the
        // same "popupForm" tag.
        assertEquals(1, listed(home, R.id.mainLoadDependent, app.dependents.LeaveRequestFragment.class));
        ((androidx.fragment.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("popupForm")).dismissNow();
        // The resignation list is not in the profile. It opens from the requests screen at menu
        // -20, with history 11.
        home.showMenuFragment(-20);
        shown(home, app.dialog.RequestsFragment.class).showHistory(11);
        Fragment resignations = tagged(home.getSupportFragmentManager(), app.resignation.ResignationFragment.class.getName(), app.resignation.ResignationFragment.class);
        settle(() -> resignations.getView() != null && groups(view(resignations, R.id.onlineRequestsListView)) > 0);
        assertEquals(1, groups(view(resignations, R.id.onlineRequestsListView)));
    }

    @Test
    public void changeAddressIsKeptAndShownInTheProfile() {
        BaseActivityHome home = home();
        // The first country and city entries of the seed are the ones asserted in the kept row.
        // Each field is kept as a {"value": ...} object.
        ChangeAddressFragment form = form(home, 4, ChangeAddressFragment.class);
        pickFirst(form, R.id.countryLinearLayout, R.id.listview_countryaddress);
        pickFirst(form, R.id.cityLinearLayout, R.id.listView_City_Address);
        setText(form, R.id.editText_address, "12 Rainbow St");
        List<JsonObject> kept = sent(home, form, "addresses");
        assertEquals(1, kept.size());
        assertEquals("Jordan", kept.get(0).getAsJsonObject("Country").get("value").getAsString());
        assertEquals("Amman", kept.get(0).getAsJsonObject("City").get("value").getAsString());

        // After the submit the profile's address section holds this one address.
        assertEquals(1, section(home, R.id.load_addresses, profile -> profile.addressList));
    }

    @Test
    public void aSecondAddressChangeIsTheAddressTheProfileShows() {
        BaseActivityHome home = home();
        // The same form is opened, filled and sent twice, once per address.
        for (String address : new String[]{"12 Rainbow St", "7 Garden St"}) {
            ChangeAddressFragment form = form(home, 4, ChangeAddressFragment.class);
            pickFirst(form, R.id.countryLinearLayout, R.id.listview_countryaddress);
            pickFirst(form, R.id.cityLinearLayout, R.id.listView_City_Address);
            setText(form, R.id.editText_address, address);
            sent(home, form, "addresses");
            // The message is closed between sends. Otherwise the second sent would find the first
            // message still there and read the store before the reply.
            HomeTestSupport.closeMessage(home.getSupportFragmentManager());
        }
        assertEquals(2, section(home, R.id.load_addresses, profile -> profile.addressList));
        // Both changes are listed, but the profile's address line shows the later one.
        assertTrue(text(shown(home, ProfileFragment.class), R.id.addressInfo).contains("7 Garden St"));
    }

    @Test
    public void changeAddressWithoutDateShowsTheRequiredFieldsMessage() {
        BaseActivityHome home = home();
        ChangeAddressFragment form = form(home, 4, ChangeAddressFragment.class);
        // Only the from-date is cleared, and the form refuses with message 2 of ErrorMessages
        // before anything is stored.
        setText(form, R.id.fromDateTxt, "");
        assertEquals(ErrorMessages.getMessage(home, 2), refused(home, form));
        assertTrue(server.store().list("addresses").isEmpty());
    }

    @Test
    public void typedAddressPhoneEmailAndDependentFieldsAreKeptAsTyped() throws Exception {
        // The password with '&' and the typed values with '+', spaces and commas are the cases
        // checked. The assertions require each value to arrive unchanged.
        server.store().employee("1001").addProperty("password", "Sara&2024");
        HomeTestSupport.logIn("1001", "Sara&2024");
        BaseActivityHome home = home();
        ChangeAddressFragment form = form(home, 4, ChangeAddressFragment.class);
        pickFirst(form, R.id.countryLinearLayout, R.id.listview_countryaddress);
        pickFirst(form, R.id.cityLinearLayout, R.id.listView_City_Address);
        setText(form, R.id.editText_address, "Building 5+6, Rainbow St");
        setText(form, R.id.phoneNumber, "+962 79 555 0101");
        setText(form, R.id.zipCode, "11181");
        JsonObject address = sent(home, form, "addresses").get(0);
        assertEquals("Building 5+6, Rainbow St", address.getAsJsonObject("DetailAddress").get("value").getAsString());
        assertEquals("+962 79 555 0101", address.getAsJsonObject("PhoneNumber").get("value").getAsString());
        HomeTestSupport.closeMessage(home.getSupportFragmentManager());

        ProfileFragment profile = profile(home);
        click(profile, R.id.editPersonalInfo);
        // The personal data dialog is a child of the profile, tagged "pop". It is not in the
        // activity's manager.
        ChangePersonalDataFragment dialog = tagged(profile.getChildFragmentManager(), "pop", ChangePersonalDataFragment.class);
        setText(dialog, R.id.emailtxt, "sara+hr@acme.example");
        setText(dialog, R.id.mobiletxt, "+962 79 555 0101");
        click(dialog, R.id.submitButton);
        // The wait is on the store, not on a message. Email and mobile are kept as plain strings,
        // not as value objects.
        settle(() -> !server.store().list("personalDataChanges").isEmpty());
        JsonObject change = server.store().list("personalDataChanges").get(0);
        assertEquals("sara+hr@acme.example", change.get("Email").getAsString());
        assertEquals("+962 79 555 0101", change.get("mobile").getAsString());
        HomeTestSupport.closeMessage(home.getSupportFragmentManager());

        app.dependents.DependentFormFragment dependent = form(home, 6, app.dependents.DependentFormFragment.class);
        // settle lets the dependent form finish its startup loads before any field is typed.
        settle();
        setText(dependent, R.id.first_name_english, "Omar");
        setText(dependent, R.id.last_name_e, "Haddad");
        setText(dependent, R.id.street, "Building 5+6");
        setText(dependent, R.id.home_phoneTxt, "+962 6 555 0101");
        JsonObject kept = sent(home, dependent, "dependents").get(0);
        assertEquals("Building 5+6", kept.getAsJsonObject("street").get("value").getAsString());
        assertEquals("+962 6 555 0101", kept.getAsJsonObject("home_phone").get("value").getAsString());
    }

    @Test
    public void dependentBirthDatePickedAfterRotationIsTheBirthDate() {
        BaseActivityHome home = home();
        app.dependents.DependentFormFragment form = form(home, 6, app.dependents.DependentFormFragment.class);
        settle();
        String expiry = text(form, R.id.insurance_card_expiryTxt);
        click(form, R.id.dateLinearLayout);
        settle();

        // recreated returns the new activity. The picker is then taken from the new form's child
        // fragments, not from the old form.
        app.dependents.DependentFormFragment again = shown(recreated(home), app.dependents.DependentFormFragment.class);
        com.fenrevan.android.mename.custom.DatePickerFragment picker = (com.fenrevan.android.mename.custom.DatePickerFragment)
                again.getChildFragmentManager().getFragments().stream()
                        .filter(f -> f instanceof com.fenrevan.android.mename.custom.DatePickerFragment).findFirst().get();
        // The month is zero-based in DatePicker and Calendar alike, so 4 is May. The expected text
        // is built the same way from a Calendar set to the same day.
        picker.datePickerDialog.getDatePicker().updateDate(1990, 4, 14);
        picker.datePickerDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        java.util.Calendar birth = java.util.Calendar.getInstance();
        birth.set(1990, 4, 14);
        assertEquals(app.util2.DateFormatter.format(app.util2.AppUtils.formatDate(birth)), text(again, R.id.dateTxt));
        assertEquals(expiry, text(again, R.id.insurance_card_expiryTxt));
    }

    @Test
    public void personalDataDialogClosedBeforeItsReplyOrRotatedOnItsMessageDoesNotCrashTheApp() {
        BaseActivityHome home = home();
        ProfileFragment profile = profile(home);
        click(profile, R.id.editPersonalInfo);
        ChangePersonalDataFragment dialog = tagged(profile.getChildFragmentManager(), "pop", ChangePersonalDataFragment.class);
        setText(dialog, R.id.emailtxt, "sara@acme.example");
        click(dialog, R.id.submitButton);
        dialog.dismissNow();
        // The wait on the store proves the request went out. The following settle lets its reply
        // be handled with the dialog gone.
        settle(() -> !server.store().list("personalDataChanges").isEmpty());
        settle();
        assertTrue(profile.getChildFragmentManager().findFragmentByTag("pop") == null);

        click(profile, R.id.editPersonalInfo);
        ChangePersonalDataFragment again = tagged(profile.getChildFragmentManager(), "pop", ChangePersonalDataFragment.class);
        setText(again, R.id.mobiletxt, "0795550101");
        click(again, R.id.submitButton);
        settle(() -> message(home) != null);
        // The message must still be there on the recreated activity.
        BaseActivityHome rotated = recreated(home);
        assertTrue(message(rotated) != null);
    }

    @Test
    public void formsAndResignationListLeftBeforeTheirRequestsFailDoNotCrashTheApp() {
        // With the server stopped, the country lookup fails while the app has already moved on to
        // other screens.
        BaseActivityHome home = home();
        ChangeAddressFragment address = form(home, 4, ChangeAddressFragment.class);
        server.stop();
        click(address, R.id.countryLinearLayout);
        home.showTeamFragment(6);
        // Each switch is run at once, so the failed lookup meets a form that is already replaced.
        home.getSupportFragmentManager().executePendingTransactions();
        home.showMenuFragment(-20);
        home.getSupportFragmentManager().executePendingTransactions();

        shown(home, app.dialog.RequestsFragment.class).showHistory(11);
        home.getSupportFragmentManager().executePendingTransactions();
        ((androidx.fragment.app.DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag(app.resignation.ResignationFragment.class.getName())).dismissNow();
        settle();
        assertTrue(HomeTestSupport.screen(home) instanceof app.dialog.RequestsFragment);
    }

    @Test
    public void hrLettersAndDisciplinaryActionsListTheServersRows() throws Exception {
        BaseActivityHome home = home();
        // Subordinate screen 0 with no team member is the employee's own HR letters. Screen 1 is
        // the employee's disciplinary actions.
        home.showSubordinateFragment(0, null, "");
        RecyclerView letterList = view(shown(home, HrLettersFragment.class), R.id.HRLetters_ListView);
        settle(() -> letterList.getAdapter() != null);
        assertEquals(1, letterList.getAdapter().getItemCount());
        // A RecyclerView creates no child views until it is measured and laid out. Any size large
        // enough for one row lets getChildAt(0) return the row.
        letterList.measure(0, 0);
        letterList.layout(0, 0, 480, 800);
        letterList.getChildAt(0).findViewById(R.id.viewButton).performClick();
        // The view button starts an activity whose data URI is the letter download on the same
        // server. The test fetches that URI itself to check the content.
        android.net.Uri page = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity().getData();
        assertTrue(page.toString().startsWith(server.url() + "/application/hrms/DB/Include/API-V2/DownloadlettersAPI.php"));
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(page.toString()).openConnection();
        assertTrue(new String(get.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)
                .contains("Salary certificate"));

        home.showSubordinateFragment(1, null, "");
        RecyclerView actionList = view(shown(home, DisciplinaryActionsFragment.class), R.id.HRLetters_ListView);
        settle(() -> actionList.getAdapter() != null);
        assertEquals(1, actionList.getAdapter().getItemCount());
    }

    @Test
    public void hrLettersReferencesJobDescriptionAndDisciplinaryActionsAreShownForAPasswordWithAnAmpersand() throws Exception {
        BaseActivityHome home = home();
        // A reference is submitted first, so its list has a row to show after the login with the
        // '&' password.
        app.reference.AddReferenceFragment form = form(home, 5, app.reference.AddReferenceFragment.class);
        setText(form, R.id.contact_name, "Ali Saleh");
        sent(home, form, "references");
        server.store().employee("1001").addProperty("password", "Sara&2024");
        HomeTestSupport.logIn("1001", "Sara&2024");
        BaseActivityHome again = home();
        // The reference list opens from the mainLoadChangePersonalData button, and its fragment
        // type is app.reference.ResignationFragment.
        assertEquals(1, listed(again, R.id.mainLoadChangePersonalData, app.reference.ResignationFragment.class));

        again.showSubordinateFragment(0, null, "");
        RecyclerView letterList = view(shown(again, HrLettersFragment.class), R.id.HRLetters_ListView);
        settle(() -> letterList.getAdapter() != null);
        assertEquals(1, letterList.getAdapter().getItemCount());

        // Menu 24 is the job description. Its job family text is asserted once the sections
        // adapter is set.
        again.showMenuFragment(24);
        JobDescriptionFragment job = shown(again, JobDescriptionFragment.class);
        RecyclerView sections = view(job, R.id.recycler_view_expandable);
        settle(() -> sections.getAdapter() != null);
        assertEquals("Human Resources", text(job, R.id.job_family));

        again.showSubordinateFragment(1, null, "");
        RecyclerView actionList = view(shown(again, DisciplinaryActionsFragment.class), R.id.HRLetters_ListView);
        settle(() -> actionList.getAdapter() != null);
        assertEquals(1, actionList.getAdapter().getItemCount());
    }

    @Test
    public void hrLettersAndDisciplinaryActionsOfTheEmployeeOrATeamMemberLeftBeforeTheirLoadFailsDoNotCrashTheApp() {
        BaseActivityHome home = home();
        // With the server down, each screen is left before its load can fail. After leave, neither
        // list screen may still be shown.
        server.stop();
        // Employee 1002 stands for a team member, so the disciplinary list is also requested for
        // someone other than the logged-in employee.
        com.fenrevan.android.mename.bean.EmployeeTeam member = new com.fenrevan.android.mename.bean.EmployeeTeam();
        member.setEmployeeID("1002");
        // HR letters (0) of the employee, disciplinary actions (1) of the employee and of a team member
        Object[][] screens = {{0, null}, {1, null}, {1, member}};
        for (Object[] screen : screens) {
            home.showSubordinateFragment((Integer) screen[0], (com.fenrevan.android.mename.bean.EmployeeTeam) screen[1], "");
            home.getSupportFragmentManager().executePendingTransactions();
            HomeTestSupport.leave(home);
            Fragment shown = HomeTestSupport.screen(home);
            assertTrue(!(shown instanceof HrLettersFragment) && !(shown instanceof DisciplinaryActionsFragment));
        }
    }

    @Test
    public void jobDescriptionShowsTheJobAndItsFourSections() {
        BaseActivityHome home = home();
        home.showMenuFragment(24);
        JobDescriptionFragment job = shown(home, JobDescriptionFragment.class);
        RecyclerView sections = view(job, R.id.recycler_view_expandable);
        settle(() -> sections.getAdapter() != null);

        assertEquals("Human Resources", text(job, R.id.job_family));
        assertEquals("General Manager", text(job, R.id.reports_to));
        assertEquals(4, sections.getAdapter().getItemCount());
    }

    @Test
    public void doctorConsultationOpensTheWebPageOfTheStandIn() throws Exception {
        BaseActivityHome home = home();
        ProfileFragment profile = profile(home);
        click(profile, R.id.mainloadTibbi);
        // tibbiUrlReady is the flag to wait on, because tibbiUrl is only read once it is set.
        settle(() -> profile.tibbiUrlReady);

        // The URL is built on the server's own base, with the employee code as the last path
        // segment.
        assertEquals(server.url() + "/consultation/1001", profile.tibbiUrl);
        assertTrue(shown(home, ui.about.AboutFragment.class) instanceof ui.about.AboutFragment);
        // The page is fetched directly. A 200 status and the employee's name in the body show the
        // URL is the one the server serves.
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(profile.tibbiUrl).openConnection();
        assertEquals(200, page.getResponseCode());
        assertTrue(new String(page.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)
                .contains("Sara Haddad"));
    }

    @Test
    public void qrCodeShowsTheImageForAnEmployeeWithATemplateAndTheMessageForOneWithout() throws Exception {
        BaseActivityHome home = home();
        // Menu 8 opens the QR dialog as "popupForm". Employee 1001 has a template in the seed, and
        // 1002 has none.
        home.showMenuFragment(8);
        app.qrcode.QrCodeDialog qr = tagged(home.getSupportFragmentManager(), "popupForm", app.qrcode.QrCodeDialog.class);
        // The image loader hands its results over in batches, 200 ms on the device's clock apart.
        settle(() -> {
            // Each check moves the main looper's clock 50 ms, so four checks pass one 200 ms gap
            // between batches.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            return qr.qrImage.getDrawable() != null;
        });
        assertTrue(qr.qrImage.getDrawable() != null);
        assertEquals(android.view.View.GONE, qr.noRecordView.getVisibility());

        // A second login and a new home screen switch to employee 1002. The dialog is then refused
        // with the no-template toast instead of being shown.
        HomeTestSupport.logIn("1002", "Omar2024");
        BaseActivityHome other = home();
        other.showMenuFragment(8);
        assertEquals(home.getString(R.string.no_temeplet), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void certificateIsKeptAndListedInTheProfile() throws Exception {
        BaseActivityHome home = home();
        // The first certificate type picked by the helper is kept as CertificateTypeText with
        // value "Professional".
        AddCertificateFragment form = certificateForm(home);
        List<JsonObject> kept = sent(home, form, "certificates");
        assertEquals(1, kept.size());
        assertEquals("Professional", kept.get(0).getAsJsonObject("CertificateTypeText").get("value").getAsString());

        assertEquals(1, section(home, R.id.load_certificates, profile -> profile.certificateList));
    }

    @Test
    public void certificateGradeWithAnAmpersandIsSentWhole() throws Exception {
        BaseActivityHome home = home();
        AddCertificateFragment form = certificateForm(home);
        // The grade holds '&' with spaces around it, and the kept value must keep every character.
        setText(form, R.id.gradetxt, "A & honours");
        List<JsonObject> kept = sent(home, form, "certificates");
        assertEquals("A & honours", kept.get(0).getAsJsonObject("grade").get("value").getAsString());
    }

    @Test
    public void certificateWithoutTypeShowsTheRequiredFieldsMessage() {
        BaseActivityHome home = home();
        // Nothing is picked or attached, so the form refuses with message 2 and stores nothing.
        assertEquals(ErrorMessages.getMessage(home, 2), refused(home, form(home, 0, AddCertificateFragment.class)));
        assertTrue(server.store().list("certificates").isEmpty());
    }

    @Test
    public void referenceIsKeptAndShownInThePersonalDataRequests() {
        BaseActivityHome home = home();
        app.reference.AddReferenceFragment form = form(home, 5, app.reference.AddReferenceFragment.class);
        setText(form, R.id.contact_name, "Ali Saleh");
        // message(home) is the assertion's failure text, so a failed count reports what the form
        // said.
        assertEquals(message(home), 1, sent(home, form, "references").size());
        assertEquals(1, listed(home, R.id.mainLoadChangePersonalData, app.reference.ResignationFragment.class));
    }

    @Test
    public void referenceWithWrongEmailShowsTheEmailMessage() {
        BaseActivityHome home = home();
        app.reference.AddReferenceFragment form = form(home, 5, app.reference.AddReferenceFragment.class);
        setText(form, R.id.contact_name, "Ali Saleh");
        // An email without '@' is refused with invalidEmail before any request.
        setText(form, R.id.email_txt, "ali.example");
        assertEquals(home.getString(R.string.invalidEmail), refused(home, form));
        assertTrue(server.store().list("references").isEmpty());
    }

    @Test
    public void referenceAndDependentTappedTwiceQuicklyAreKeptOnce() {
        BaseActivityHome home = home();
        app.reference.AddReferenceFragment form = form(home, 5, app.reference.AddReferenceFragment.class);
        setText(form, R.id.contact_name, "Ali Saleh");
        // The first click is sent without waiting, and sent clicks again, so two taps come before
        // any reply. Each kind must still hold one row.
        click(form, R.id.submitButton);
        sent(home, form, "references");
        app.dependents.DependentFormFragment dependent = form(home, 6, app.dependents.DependentFormFragment.class);
        settle();
        setText(dependent, R.id.first_name_english, "Omar");
        setText(dependent, R.id.last_name_e, "Haddad");
        click(dependent, R.id.submitButton);
        sent(home, dependent, "dependents");
        settle();
        assertEquals(1, server.store().list("references").size());
        assertEquals(1, server.store().list("dependents").size());
    }

    @Test
    public void dependentIsKeptAndListed() {
        BaseActivityHome home = home();
        // Only the English first and last names are typed. The form's other fields keep what it
        // loaded.
        app.dependents.DependentFormFragment form = form(home, 6, app.dependents.DependentFormFragment.class);
        settle();
        setText(form, R.id.first_name_english, "Omar");
        setText(form, R.id.last_name_e, "Haddad");
        List<JsonObject> kept = sent(home, form, "dependents");
        assertEquals(1, kept.size());
        assertEquals("Omar", kept.get(0).getAsJsonObject("first_name").get("value").getAsString());
        // The dependent list opened from the profile shows the kept row.
        assertEquals(1, listed(home, R.id.mainLoadDependent, app.dependents.LeaveRequestFragment.class));
    }

    @Test
    public void addButtonOfTheDependentRequestsOpensTheDependentFormInHome() {
        BaseActivityHome home = home();
        click(profile(home), R.id.mainLoadDependent);
        // The fab of the dependent popup must open the dependent form on the home screen and close
        // the popup.
        click(tagged(home.getSupportFragmentManager(), "popupForm", app.dependents.LeaveRequestFragment.class), R.id.fab);
        shown(home, app.dependents.DependentFormFragment.class);
        settle(() -> home.getSupportFragmentManager().findFragmentByTag("popupForm") == null);

        assertTrue(HomeTestSupport.screen(home) instanceof app.dependents.DependentFormFragment);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("popupForm") == null);
    }

    @Test
    public void personalDataChangeIsKeptAndAWrongEmailIsRefused() {
        BaseActivityHome home = home();
        ProfileFragment profile = profile(home);
        click(profile, R.id.editPersonalInfo);
        ChangePersonalDataFragment dialog = tagged(profile.getChildFragmentManager(), "pop", ChangePersonalDataFragment.class);
        setText(dialog, R.id.emailtxt, "sara.example");
        // The refused dialog stays open, so the same dialog is corrected and sent again.
        assertEquals(home.getString(R.string.invalidEmail), refused(home, dialog));

        setText(dialog, R.id.emailtxt, "sara@acme.example");
        click(dialog, R.id.submitButton);
        // The kept Email is a plain string, and only the corrected address reaches the store.
        settle(() -> !server.store().list("personalDataChanges").isEmpty());
        assertEquals("sara@acme.example", server.store().list("personalDataChanges").get(0).get("Email").getAsString());
    }

    @Test
    public void trainingIsKeptAndListedInTheProfile() throws Exception {
        BaseActivityHome home = home();
        AddTrainingFragment form = trainingForm(home);
        List<JsonObject> kept = sent(home, form, "trainings");
        assertEquals(1, kept.size());
        // Coursetype is kept as the code "1" of the first course type, not as its display text.
        assertEquals("1", kept.get(0).getAsJsonObject("Coursetype").get("value").getAsString());

        assertEquals(1, section(home, R.id.load_Training, profile -> profile.trainingList));
    }

    @Test
    public void trainingEndingBeforeItStartsShowsTheDateMessage() throws Exception {
        BaseActivityHome home = home();
        AddTrainingFragment form = trainingForm(home);
        // Yesterday is formatted the same way the form shows dates, so the field parses. Only the
        // end date changes, and the form refuses with dateError.
        java.util.Calendar yesterday = java.util.Calendar.getInstance();
        yesterday.add(java.util.Calendar.DAY_OF_MONTH, -1);
        setText(form, R.id.end_dateTxt, app.util2.DateFormatter.format(app.util2.AppUtils.formatDate(yesterday)));

        assertEquals(home.getString(R.string.dateError), refused(home, form));
        assertTrue(server.store().list("trainings").isEmpty());
    }

    @Test
    public void educationIsKeptAndListedInTheProfile() throws Exception {
        BaseActivityHome home = home();
        AddEducationFragment form = educationForm(home);
        // The kept education is listed in the profile's education section.
        assertEquals(1, sent(home, form, "educations").size());

        assertEquals(1, section(home, R.id.load_Eduction, profile -> profile.educationList));
    }

    @Test
    public void educationTappedTwiceQuicklyIsKeptOnce() throws Exception {
        BaseActivityHome home = home();
        AddEducationFragment form = educationForm(home);
        // The click and sent's own click are two taps before a reply, and the store must hold one
        // education.
        click(form, R.id.submitButton);
        sent(home, form, "educations");
        settle();
        assertEquals(1, server.store().list("educations").size());
    }

    @Test
    public void attachmentIsUploadedKeptAndListedInTheProfile() throws Exception {
        BaseActivityHome home = home();
        AttachmentFragment form = form(home, 1, AttachmentFragment.class);
        // A four-byte file in the cache dir is enough for the upload. onFileSelected is called
        // directly with its path.
        java.io.File file = new java.io.File(home.getCacheDir(), "passport_scan.pdf");
        java.nio.file.Files.write(file.toPath(), "scan".getBytes(java.nio.charset.StandardCharsets.UTF_8));

        form.onFileSelected(file.getPath(), false, true, true, "");
        // attachFileName is set once the file is handled. The kept Attachment is compared with it,
        // while the label shows the local name.
        settle(() -> !form.attachFileName.isEmpty());
        assertEquals("passport_scan.pdf", text(form, R.id.attach_file_Txt));
        pickFirst(form, R.id.attachmentTypeLinearLayout, R.id.listview_attachmentTypes);
        List<JsonObject> kept = sent(home, form, "attachments");
        assertEquals(1, kept.size());
        assertEquals(form.attachFileName, kept.get(0).getAsJsonObject("Attachment").get("value").getAsString());

        assertEquals(1, section(home, R.id.load_attachments, profile -> profile.attachmentList));
    }

    @Test
    public void attachmentSentAfterTheFormIsRecreatedKeepsItsTypeAndFile() throws Exception {
        BaseActivityHome home = home();
        AttachmentFragment form = form(home, 1, AttachmentFragment.class);
        java.io.File file = new java.io.File(home.getCacheDir(), "passport_scan.pdf");
        java.nio.file.Files.write(file.toPath(), "scan".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        form.onFileSelected(file.getPath(), false, true, true, "");
        settle(() -> !form.attachFileName.isEmpty());
        pickFirst(form, R.id.attachmentTypeLinearLayout, R.id.listview_attachmentTypes);

        // The form's saved state goes into a new AttachmentFragment that replaces it. The new form
        // must send with the restored type and file, without any picks of its own.
        Fragment.SavedState state = home.getSupportFragmentManager().saveFragmentInstanceState(form);
        AttachmentFragment again = new AttachmentFragment();
        again.setInitialSavedState(state);
        home.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, again).commitNow();
        List<JsonObject> kept = sent(home, again, "attachments");
        assertEquals(1, kept.size());
        assertEquals(form.attachFileName, kept.get(0).getAsJsonObject("Attachment").get("value").getAsString());
    }

    @Test
    public void bankChangeIsKeptAndEmptyFieldsAreRefused() throws Exception {
        BaseActivityHome home = home();
        ProfileFragment profile = profile(home);
        click(profile, R.id.editFinancialInfo);
        BankInfoEditFragment form = tagged(profile.getChildFragmentManager(), "pop", BankInfoEditFragment.class);
        // The edit dialog fills the account number from the server's bank data, and the test waits
        // for that value before editing.
        settle(() -> "0099887766".equals(text(form, R.id.newAccontNumber)));
        assertEquals("0099887766", text(form, R.id.newAccontNumber));

        setText(form, R.id.newAccontNumber, "");
        // Clearing one field is enough to get fillAllFields.
        assertEquals(home.getString(R.string.fillAllFields), refused(home, form));

        pickFirst(form, R.id.bankLinearLayout, R.id.newbankListView);
        pickFirst(form, R.id.bankbranchLinearLayout, R.id.newbankbranchListView);
        setText(form, R.id.newAccontNumber, "0012345");
        setText(form, R.id.newIbanNumber, "JO94CBJO0010000000000131000302");
        attach(form, R.id.uoloadImageLinearLayout, "statement.pdf");
        // The dialog's messageDialog is dismissed before the submit. The wait is then on the
        // bankChanges store, not on message(home).
        form.messageDialog.dismiss();
        settle();
        click(form, R.id.submitButton);
        settle(() -> !server.store().list("bankChanges").isEmpty());

        JsonObject kept = server.store().list("bankChanges").get(0);
        // The first bank in the list is the one kept, and the typed account number is kept as
        // written.
        assertEquals("Arab Bank", kept.getAsJsonObject("NewBank").get("value").getAsString());
        assertEquals("0012345", kept.getAsJsonObject("NewAccountNumber").get("value").getAsString());
    }

    @Test
    public void marriageRequestIsKeptAndListed() {
        BaseActivityHome home = home();
        // Position 7 is the marriage form. The spouse's English first name is kept under
        // wife_name_e.
        app.marriage.MarriageRequestFragment form = form(home, 7, app.marriage.MarriageRequestFragment.class);
        settle();
        setText(form, R.id.spouse_name_e, "Lina");
        setText(form, R.id.spouse_last_name_e, "Haddad");
        List<JsonObject> kept = sent(home, form, "marriages");
        assertEquals(1, kept.size());
        assertEquals("Lina", kept.get(0).getAsJsonObject("wife_name_e").get("value").getAsString());
        assertEquals(1, listed(home, R.id.mainLoadMarriage, app.marriage.RequestListFragment.class));
    }

    @Test
    public void marriageAndReferenceListsClosedBeforeTheirLoadsFailDoNotCrashTheApp() throws Exception {
        BaseActivityHome home = home();
        ProfileFragment profile = profile(home);
        server.stop();
        // Both list buttons open a "popupForm" popup. Each is dismissed before its failing load
        // ends, and must then be gone.
        for (int list : new int[]{R.id.mainLoadMarriage, R.id.mainLoadChangePersonalData}) {
            click(profile, list);
            home.getSupportFragmentManager().executePendingTransactions();
            ((androidx.fragment.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("popupForm")).dismissNow();
            settle();
            assertTrue(home.getSupportFragmentManager().findFragmentByTag("popupForm") == null);
        }
    }

    @Test
    public void pickedPhotoIsCroppedUploadedAndSavedAsTheEmployeePicture() throws Exception {
        BaseActivityHome home = home();
        ProfileFragment profile = profile(home);
        java.io.File photo = new java.io.File(home.getCacheDir(), "me.png");
        try (java.io.OutputStream out = new java.io.FileOutputStream(photo)) {
            // A blank 40x40 PNG is enough for the cropper to produce a result.
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }

        profile.onFileSelected(photo.getPath(), false, true, true, "");
        // Picking the photo starts the crop activity. That activity is built from the intent the
        // picker started.
        android.content.Intent toCropper = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        com.theartofdev.edmodo.cropper.CropImageActivity cropper = org.robolectric.Robolectric
                .buildActivity(com.theartofdev.edmodo.cropper.CropImageActivity.class, toCropper).setup().get();
        cropper.cropAndFinish();
        // The cropper's result code and intent are passed to the profile's onActivityResult
        // directly.
        profile.onActivityResult(com.theartofdev.edmodo.cropper.CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE,
                org.robolectric.Shadows.shadowOf(cropper).getResultCode(),
                org.robolectric.Shadows.shadowOf(cropper).getResultIntent());
        settle(() -> !server.store().list("personalDataChanges").isEmpty());

        JsonObject kept = server.store().list("personalDataChanges").get(0);
        assertEquals("emp", kept.get("Type").getAsString());
        // The change's Attachment is the file name the upload stored, which ties the change to its
        // upload.
        assertEquals(server.store().list("uploads").get(0).get("fileName").getAsString(),
                kept.get("Attachment").getAsString());
    }

    @Test
    public void changeAddressListsAndSubmitTheServerFailsOnShowTheErrorMessage() {
        BaseActivityHome home = home();
        ChangeAddressFragment form = form(home, 4, ChangeAddressFragment.class);
        // Without its profile data the stand-in fails on the lookups and the submit (500, no body).
        JsonObject profile = server.store().seed().remove("profile").getAsJsonObject();
        // Toasts are counted from this baseline, so toasts shown earlier in the test do not count.
        int shown = ShadowToast.shownToastCount();
        click(form, R.id.countryLinearLayout);
        settle(() -> ShadowToast.shownToastCount() == shown + 1);
        // The profile is put back just long enough to pick a country. The city lookup needs a
        // country, and it then fails once the profile is removed again.
        server.store().seed().add("profile", profile);
        pickFirst(form, R.id.countryLinearLayout, R.id.listview_countryaddress);
        server.store().seed().remove("profile");
        click(form, R.id.cityLinearLayout);
        settle(() -> ShadowToast.shownToastCount() == shown + 2);
        // No city is picked, yet the submit still reaches the server and fails, giving the third
        // toast.
        click(form, R.id.submitButton);
        settle(() -> ShadowToast.shownToastCount() == shown + 3);
        assertEquals(shown + 3, ShadowToast.shownToastCount());
        assertEquals(home.getString(R.string.unknownError), ShadowToast.getTextOfLatestToast());
    }
}
