package app.changeaddress;

import static app.changeaddress.ProfileTestSupport.home;
import static app.changeaddress.ProfileTestSupport.message;
import static app.changeaddress.ProfileTestSupport.settle;
import static app.changeaddress.ProfileTestSupport.shown;
import static app.changeaddress.ProfileTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.stub.HrServer;
import com.fenrevan.android.mename.ui.BaseActivityHome;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.base.JobDescriptionFragment;
import app.util2.ErrorMessages;

/** The profile part's jobs, opened from the home screen against the stand-in HR server. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePartTest {

    private HrServer server;

    @Before
    public void setUp() throws Exception {
        server = ProfileTestSupport.start();
    }

    @After
    public void tearDown() {
        ProfileTestSupport.stop();
    }

    @Test
    public void profileShowsThePersonalAndBankData() {
        BaseActivityHome home = home();
        home.showMenuFragment(2);
        ProfileFragment profile = shown(home, ProfileFragment.class);

        profile.getView().findViewById(R.id.loadPersonalInfoLayout).performClick();
        settle(() -> profile.personalInfoList != null);

        assertEquals(6, profile.personalInfoList.size());
        assertTrue(text(profile, R.id.contactInfotxt).contains("sara.haddad@acme.example"));

        profile.getView().findViewById(R.id.load_financialdata).performClick();
        settle(() -> profile.bankList != null);
        assertEquals("Housing Bank", text(profile, R.id.bankvalue));
    }

    @Test
    public void changeAddressIsKeptAndShownInTheProfile() {
        BaseActivityHome home = home();
        home.showTeamFragment(4);
        ChangeAddressFragment form = shown(home, ChangeAddressFragment.class);

        form.getView().findViewById(R.id.countryLinearLayout).performClick();
        ListView countries = form.getView().findViewById(R.id.listview_countryaddress);
        settle(() -> countries.getAdapter() != null && countries.getAdapter().getCount() > 0);
        countries.performItemClick(null, 0, 0);
        form.getView().findViewById(R.id.cityLinearLayout).performClick();
        ListView cities = form.getView().findViewById(R.id.listView_City_Address);
        settle(() -> cities.getAdapter() != null && cities.getAdapter().getCount() > 0);
        cities.performItemClick(null, 0, 0);
        ((android.widget.EditText) form.getView().findViewById(R.id.editText_address)).setText("12 Rainbow St");
        form.getView().findViewById(R.id.submitButton).performClick();
        settle(() -> message(home) != null);

        List<JsonObject> kept = server.store().list("addresses");
        assertEquals(1, kept.size());
        assertEquals("Jordan", kept.get(0).getAsJsonObject("Country").get("value").getAsString());
        assertEquals("Amman", kept.get(0).getAsJsonObject("City").get("value").getAsString());

        home.showMenuFragment(2);
        ProfileFragment profile = shown(home, ProfileFragment.class);
        profile.getView().findViewById(R.id.load_addresses).performClick();
        settle(() -> profile.addressList != null);
        assertEquals(1, profile.addressList.size());
    }

    @Test
    public void changeAddressWithoutDateShowsTheRequiredFieldsMessage() {
        BaseActivityHome home = home();
        home.showTeamFragment(4);
        ChangeAddressFragment form = shown(home, ChangeAddressFragment.class);

        ((android.widget.TextView) form.getView().findViewById(R.id.fromDateTxt)).setText("");
        form.getView().findViewById(R.id.submitButton).performClick();
        settle();

        assertEquals(ErrorMessages.getMessage(home, 2), message(home));
        assertTrue(server.store().list("addresses").isEmpty());
    }

    @Test
    public void hrLettersAndDisciplinaryActionsListTheServersRows() throws Exception {
        BaseActivityHome home = home();
        home.showSubordinateFragment(0, null, "");
        HrLettersFragment letters = shown(home, HrLettersFragment.class);
        RecyclerView letterList = letters.getView().findViewById(R.id.HRLetters_ListView);
        settle(() -> letterList.getAdapter() != null);
        assertEquals(1, letterList.getAdapter().getItemCount());
        letterList.measure(0, 0);
        letterList.layout(0, 0, 480, 800);
        letterList.getChildAt(0).findViewById(R.id.viewButton).performClick();
        android.net.Uri page = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity().getData();
        assertTrue(page.toString().startsWith(server.url() + "/DB/Include/API-V2/DownloadlettersAPI.php"));
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(page.toString()).openConnection();
        assertTrue(new String(get.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)
                .contains("Salary certificate"));

        home.showSubordinateFragment(1, null, "");
        DisciplinaryActionsFragment actions = shown(home, DisciplinaryActionsFragment.class);
        RecyclerView actionList = actions.getView().findViewById(R.id.HRLetters_ListView);
        settle(() -> actionList.getAdapter() != null);
        assertEquals(1, actionList.getAdapter().getItemCount());
    }

    @Test
    public void jobDescriptionShowsTheJobAndItsFourSections() {
        BaseActivityHome home = home();
        home.showMenuFragment(24);
        JobDescriptionFragment job = shown(home, JobDescriptionFragment.class);
        RecyclerView sections = job.getView().findViewById(R.id.recycler_view_expandable);
        settle(() -> sections.getAdapter() != null);

        assertEquals("Human Resources", text(job, R.id.job_family));
        assertEquals("General Manager", text(job, R.id.reports_to));
        assertEquals(4, sections.getAdapter().getItemCount());
    }

    @Test
    public void doctorConsultationOpensTheWebPageOfTheStandIn() {
        BaseActivityHome home = home();
        home.showMenuFragment(2);
        ProfileFragment profile = shown(home, ProfileFragment.class);

        profile.getView().findViewById(R.id.mainloadTibbi).performClick();
        settle(() -> profile.tibbiUrlReady);

        assertEquals(server.url() + "/consultation/1001", profile.tibbiUrl);
        assertTrue(shown(home, ui.about.AboutFragment.class) instanceof ui.about.AboutFragment);
    }

    @Test
    public void certificateIsKeptAndListedInTheProfile() {
        BaseActivityHome home = home();
        home.showTeamFragment(0);
        AddCertificateFragment form = shown(home, AddCertificateFragment.class);

        pick(form, R.id.certificateLinearLayout, R.id.listview_certificate_type);
        pick(form, R.id.certificate_nameLinearLayout, R.id.listview_certificate_name);
        form.getView().findViewById(R.id.submitButton).performClick();
        settle(() -> message(home) != null);

        List<JsonObject> kept = server.store().list("certificates");
        assertEquals(1, kept.size());
        assertEquals("Professional", kept.get(0).getAsJsonObject("CertificateTypeText").get("value").getAsString());
        home.showMenuFragment(2);
        ProfileFragment profile = shown(home, ProfileFragment.class);
        profile.getView().findViewById(R.id.load_certificates).performClick();
        settle(() -> profile.certificateList != null);
        assertEquals(1, profile.certificateList.size());
    }

    @Test
    public void certificateWithoutTypeShowsTheRequiredFieldsMessage() {
        BaseActivityHome home = home();
        home.showTeamFragment(0);
        AddCertificateFragment form = shown(home, AddCertificateFragment.class);

        form.getView().findViewById(R.id.submitButton).performClick();
        settle();

        assertEquals(ErrorMessages.getMessage(home, 2), message(home));
        assertTrue(server.store().list("certificates").isEmpty());
    }

    @Test
    public void referenceIsKeptAndShownInThePersonalDataRequests() {
        BaseActivityHome home = home();
        home.showTeamFragment(5);
        app.reference.AddReferenceFragment form = shown(home, app.reference.AddReferenceFragment.class);
        ((android.widget.EditText) form.getView().findViewById(R.id.contact_name)).setText("Ali Saleh");
        form.getView().findViewById(R.id.submitButton).performClick();
        settle(() -> message(home) != null);
        assertEquals(message(home), 1, server.store().list("references").size());

        home.showMenuFragment(2);
        ProfileFragment profile = shown(home, ProfileFragment.class);
        profile.getView().findViewById(R.id.mainLoadChangePersonalData).performClick();
        app.reference.ResignationFragment list = popup(home, app.reference.ResignationFragment.class);
        settle(() -> list.adapter != null && list.adapter.getGroupCount() > 0);
        assertEquals(1, list.adapter.getGroupCount());
    }

    @Test
    public void referenceWithWrongEmailShowsTheEmailMessage() {
        BaseActivityHome home = home();
        home.showTeamFragment(5);
        app.reference.AddReferenceFragment form = shown(home, app.reference.AddReferenceFragment.class);
        ((android.widget.EditText) form.getView().findViewById(R.id.contact_name)).setText("Ali Saleh");
        ((android.widget.EditText) form.getView().findViewById(R.id.email_txt)).setText("ali.example");
        form.getView().findViewById(R.id.submitButton).performClick();
        settle();

        assertEquals(home.getString(R.string.invalidEmail), message(home));
        assertTrue(server.store().list("references").isEmpty());
    }

    @Test
    public void dependentIsKeptAndListed() {
        BaseActivityHome home = home();
        home.showTeamFragment(6);
        app.dependents.DependentFormFragment form = shown(home, app.dependents.DependentFormFragment.class);
        settle();
        ((android.widget.EditText) form.getView().findViewById(R.id.first_name_english)).setText("Omar");
        ((android.widget.EditText) form.getView().findViewById(R.id.last_name_e)).setText("Haddad");
        form.getView().findViewById(R.id.submitButton).performClick();
        settle(() -> message(home) != null);
        List<JsonObject> kept = server.store().list("dependents");
        assertEquals(1, kept.size());
        assertEquals("Omar", kept.get(0).getAsJsonObject("first_name").get("value").getAsString());

        home.showMenuFragment(2);
        ProfileFragment profile = shown(home, ProfileFragment.class);
        profile.getView().findViewById(R.id.mainLoadDependent).performClick();
        app.dependents.LeaveRequestFragment list = popup(home, app.dependents.LeaveRequestFragment.class);
        settle(() -> list.adapter != null && list.adapter.getGroupCount() > 0);
        assertEquals(1, list.adapter.getGroupCount());
    }

    @Test
    public void personalDataChangeIsKeptAndAWrongEmailIsRefused() {
        BaseActivityHome home = home();
        home.showMenuFragment(2);
        ProfileFragment profile = shown(home, ProfileFragment.class);
        profile.getView().findViewById(R.id.editPersonalInfo).performClick();
        settle(() -> profile.getChildFragmentManager().findFragmentByTag("pop") instanceof ChangePersonalDataFragment);
        ChangePersonalDataFragment dialog = (ChangePersonalDataFragment) profile.getChildFragmentManager().findFragmentByTag("pop");
        android.widget.EditText email = dialog.getView().findViewById(R.id.emailtxt);

        email.setText("sara.example");
        dialog.getView().findViewById(R.id.submitButton).performClick();
        settle();
        assertEquals(home.getString(R.string.invalidEmail), message(home));

        email.setText("sara@acme.example");
        dialog.getView().findViewById(R.id.submitButton).performClick();
        settle(() -> !server.store().list("personalDataChanges").isEmpty());
        assertEquals("sara@acme.example", server.store().list("personalDataChanges").get(0).get("Email").getAsString());
    }

    @Test
    public void trainingIsKeptAndListedInTheProfile() {
        BaseActivityHome home = home();
        home.showTeamFragment(2);
        AddTrainingFragment form = shown(home, AddTrainingFragment.class);

        pick(form, R.id.coursetypeLinearLayout, R.id.listview_course_type);
        pick(form, R.id.course_attendLinearLayout, R.id.listview_course_attend);
        form.getView().findViewById(R.id.submitButton).performClick();
        settle(() -> message(home) != null);

        List<JsonObject> kept = server.store().list("trainings");
        assertEquals(1, kept.size());
        assertEquals("1", kept.get(0).getAsJsonObject("Coursetype").get("value").getAsString());
        home.showMenuFragment(2);
        ProfileFragment profile = shown(home, ProfileFragment.class);
        profile.getView().findViewById(R.id.load_Training).performClick();
        settle(() -> profile.trainingList != null);
        assertEquals(1, profile.trainingList.size());
    }

    @Test
    public void trainingEndingBeforeItStartsShowsTheDateMessage() {
        BaseActivityHome home = home();
        home.showTeamFragment(2);
        AddTrainingFragment form = shown(home, AddTrainingFragment.class);
        pick(form, R.id.coursetypeLinearLayout, R.id.listview_course_type);
        pick(form, R.id.course_attendLinearLayout, R.id.listview_course_attend);
        java.util.Calendar yesterday = java.util.Calendar.getInstance();
        yesterday.add(java.util.Calendar.DAY_OF_MONTH, -1);
        ((android.widget.TextView) form.getView().findViewById(R.id.end_dateTxt))
                .setText(app.util2.DateFormatter.format(app.util2.AppUtils.formatDate(yesterday)));

        form.getView().findViewById(R.id.submitButton).performClick();
        settle();

        assertEquals(home.getString(R.string.dateError), message(home));
        assertTrue(server.store().list("trainings").isEmpty());
    }

    @Test
    public void educationIsKeptAndListedInTheProfile() {
        BaseActivityHome home = home();
        home.showTeamFragment(3);
        AddEducationFragment form = shown(home, AddEducationFragment.class);

        pick(form, R.id.schoolLinearLayout, R.id.listview_school);
        pick(form, R.id.majorLinearLayout, R.id.listview_major);
        pick(form, R.id.qualificationLinearLayout, R.id.listview_qualification);
        pick(form, R.id.facultyLinearLayout, R.id.listview_faculty);
        form.getView().findViewById(R.id.submitButton).performClick();
        settle(() -> message(home) != null);

        assertEquals(1, server.store().list("educations").size());
        home.showMenuFragment(2);
        ProfileFragment profile = shown(home, ProfileFragment.class);
        profile.getView().findViewById(R.id.load_Eduction).performClick();
        settle(() -> profile.educationList != null);
        assertEquals(1, profile.educationList.size());
    }

    @Test
    public void attachmentIsUploadedKeptAndListedInTheProfile() throws Exception {
        BaseActivityHome home = home();
        home.showTeamFragment(1);
        AttachmentFragment form = shown(home, AttachmentFragment.class);
        java.io.File file = new java.io.File(home.getCacheDir(), "passport_scan.pdf");
        java.nio.file.Files.write(file.toPath(), "scan".getBytes(java.nio.charset.StandardCharsets.UTF_8));

        form.onFileSelected(file.getPath(), false, true, true, "");
        settle(() -> !form.attachFileName.isEmpty());
        pick(form, R.id.attachmentTypeLinearLayout, R.id.listview_attachmentTypes);
        form.getView().findViewById(R.id.submitButton).performClick();
        settle(() -> message(home) != null);

        List<JsonObject> kept = server.store().list("attachments");
        assertEquals(1, kept.size());
        assertEquals(form.attachFileName, kept.get(0).getAsJsonObject("Attachment").get("value").getAsString());
        home.showMenuFragment(2);
        ProfileFragment profile = shown(home, ProfileFragment.class);
        profile.getView().findViewById(R.id.load_attachments).performClick();
        settle(() -> profile.attachmentList != null);
        assertEquals(1, profile.attachmentList.size());
    }

    @Test
    public void bankChangeIsKeptAndEmptyFieldsAreRefused() {
        BaseActivityHome home = home();
        home.showMenuFragment(2);
        ProfileFragment profile = shown(home, ProfileFragment.class);
        profile.getView().findViewById(R.id.editFinancialInfo).performClick();
        settle(() -> profile.getChildFragmentManager().findFragmentByTag("pop") instanceof BankInfoEditFragment);
        BankInfoEditFragment form = (BankInfoEditFragment) profile.getChildFragmentManager().findFragmentByTag("pop");
        settle();
        assertEquals("0099887766", text(form, R.id.newAccontNumber));

        ((android.widget.EditText) form.getView().findViewById(R.id.newAccontNumber)).setText("");
        form.getView().findViewById(R.id.submitButton).performClick();
        settle();
        assertEquals(home.getString(R.string.fillAllFields), message(home));

        pick(form, R.id.bankLinearLayout, R.id.newbankListView);
        pick(form, R.id.bankbranchLinearLayout, R.id.newbankbranchListView);
        ((android.widget.EditText) form.getView().findViewById(R.id.newAccontNumber)).setText("0012345");
        ((android.widget.EditText) form.getView().findViewById(R.id.newIbanNumber)).setText("JO94CBJO0010000000000131000302");
        form.messageDialog.dismiss();
        settle();
        form.getView().findViewById(R.id.submitButton).performClick();
        settle(() -> !server.store().list("bankChanges").isEmpty());

        JsonObject kept = server.store().list("bankChanges").get(0);
        assertEquals("Arab Bank", kept.getAsJsonObject("NewBank").get("value").getAsString());
        assertEquals("0012345", kept.getAsJsonObject("NewAccountNumber").get("value").getAsString());
    }

    @Test
    public void marriageRequestIsKeptAndListed() {
        BaseActivityHome home = home();
        home.showTeamFragment(7);
        app.marriage.MarriageRequestFragment form = shown(home, app.marriage.MarriageRequestFragment.class);
        settle();
        ((android.widget.EditText) form.getView().findViewById(R.id.spouse_name_e)).setText("Lina");
        ((android.widget.EditText) form.getView().findViewById(R.id.spouse_last_name_e)).setText("Haddad");
        form.getView().findViewById(R.id.submitButton).performClick();
        settle(() -> message(home) != null);
        List<JsonObject> kept = server.store().list("marriages");
        assertEquals(1, kept.size());
        assertEquals("Lina", kept.get(0).getAsJsonObject("wife_name_e").get("value").getAsString());

        home.showMenuFragment(2);
        ProfileFragment profile = shown(home, ProfileFragment.class);
        profile.getView().findViewById(R.id.mainLoadMarriage).performClick();
        app.marriage.RequestListFragment list = popup(home, app.marriage.RequestListFragment.class);
        settle(() -> list.adapter != null && list.adapter.getGroupCount() > 0);
        assertEquals(1, list.adapter.getGroupCount());
    }

    @Test
    public void pickedPhotoIsCroppedUploadedAndSavedAsTheEmployeePicture() throws Exception {
        BaseActivityHome home = home();
        home.showMenuFragment(2);
        ProfileFragment profile = shown(home, ProfileFragment.class);
        java.io.File photo = new java.io.File(home.getCacheDir(), "me.png");
        try (java.io.OutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }

        profile.onFileSelected(photo.getPath(), false, true, true, "");
        android.content.Intent toCropper = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        com.theartofdev.edmodo.cropper.CropImageActivity cropper = org.robolectric.Robolectric
                .buildActivity(com.theartofdev.edmodo.cropper.CropImageActivity.class, toCropper).setup().get();
        cropper.cropAndFinish();
        profile.onActivityResult(com.theartofdev.edmodo.cropper.CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE,
                org.robolectric.Shadows.shadowOf(cropper).getResultCode(),
                org.robolectric.Shadows.shadowOf(cropper).getResultIntent());
        settle(() -> !server.store().list("personalDataChanges").isEmpty());

        JsonObject kept = server.store().list("personalDataChanges").get(0);
        assertEquals("emp", kept.get("Type").getAsString());
        assertEquals(server.store().list("uploads").get(0).get("fileName").getAsString(),
                kept.get("Attachment").getAsString());
    }

    /** The request list the profile opened as a popup. */
    private static <T extends androidx.fragment.app.Fragment> T popup(BaseActivityHome home, Class<T> type) {
        settle(() -> type.isInstance(home.getSupportFragmentManager().findFragmentByTag("popupForm")));
        return type.cast(home.getSupportFragmentManager().findFragmentByTag("popupForm"));
    }

    /** Opens a list by its field and picks its first entry, as a user taps them. */
    private static void pick(androidx.fragment.app.Fragment form, int field, int list) {
        form.getView().findViewById(field).performClick();
        ListView entries = form.getView().findViewById(list);
        settle(() -> entries.getAdapter() != null && entries.getAdapter().getCount() > 0);
        entries.performItemClick(null, 0, 0);
        settle();
    }
}
