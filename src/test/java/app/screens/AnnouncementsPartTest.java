package app.screens;

import static app.screens.AnnouncementsTestSupport.dialogText;
import static app.screens.AnnouncementsTestSupport.home;
import static app.screens.AnnouncementsTestSupport.message;
import static app.screens.AnnouncementsTestSupport.settle;
import static app.screens.AnnouncementsTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.InternalRequestionDetails;
import com.fenrevan.android.mename.OldVotesActivity;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.TrainingDetails;
import com.fenrevan.android.mename.VotesDetailsActivity;
import com.fenrevan.android.mename.stub.Store;
import com.fenrevan.android.mename.ui.BaseActivityHome;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import announcement.AddAnnouncementFragment;
import announcement.AnnouncementDetailsFragment;
import announcement.AnnouncementHistoryFragment;
import announcement.AnnouncementMenuFragment;
import app.util2.ErrorMessages;

/** The announcements, greetings and polls part, opened from the home screen against the stand-in HR server. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementsPartTest {

    @After
    public void tearDown() {
        AnnouncementsTestSupport.stop();
    }

    private static Store store() {
        return AnnouncementsTestSupport.server.store();
    }

    /** The announcements list (home position 200), a row bound as the list binds it. */
    private static View announcementRow(BaseActivityHome home, int position) {
        home.showEmployeeFragment(200, null);
        AnnouncementFragment screen = shown(home, AnnouncementFragment.class);
        RecyclerView list = screen.getView().findViewById(R.id.greetings_recyclerView);
        settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, position);
        return row.itemView;
    }

    @Test
    public void announcementsShowTheirAttachmentAndOpenATrainingToApplyFor() throws Exception {
        AnnouncementsTestSupport.start("1002", "Omar2024");
        BaseActivityHome home = home();
        View first = announcementRow(home, 0);
        assertEquals("Office closed on Thursday", ((TextView) first.findViewById(R.id.Title)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.ic_attachment).getVisibility());

        announcementRow(home, 1).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(TrainingDetails.class.getName(), opened.getComponent().getClassName());
        TrainingDetails training = Robolectric.buildActivity(TrainingDetails.class, opened).setup().get();
        TextView course = training.findViewById(R.id.course_name);
        settle(() -> course.getText().length() > 0);
        assertEquals("Advanced Excel", course.getText().toString());

        training.findViewById(R.id.apply_button).performClick();
        settle(() -> dialogText() != null);
        assertEquals("Your application was sent", dialogText());
        assertEquals("502", Store.str(store().list("trainingApplications").get(0), "TrainingSerial"));
    }

    @Test
    public void aJobRequisitionAnnouncementOpensItsDetailsAndTakesAnApplication() throws Exception {
        AnnouncementsTestSupport.start("1002", "Omar2024");
        BaseActivityHome home = home();
        announcementRow(home, 2).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals("77", opened.getStringExtra("requisitionSerial"));
        InternalRequestionDetails details = Robolectric.buildActivity(InternalRequestionDetails.class, opened).setup().get();
        TextView position = details.findViewById(R.id.course_name);
        settle(() -> position.getText().length() > 0);
        assertEquals("Senior Accountant", position.getText().toString());

        details.findViewById(R.id.apply_button).performClick();
        settle(() -> !store().list("requisitionApplications").isEmpty());
        assertEquals("77", Store.str(store().list("requisitionApplications").get(0), "RequisitionID"));
    }

    @Test
    public void greetingsListTheEmployeesGreetings() throws Exception {
        AnnouncementsTestSupport.start("1002", "Omar2024");
        BaseActivityHome home = home();
        home.showEmployeeFragment(100, null);
        GreetingsFragment screen = shown(home, GreetingsFragment.class);
        RecyclerView list = screen.getView().findViewById(R.id.greetings_recyclerView);
        settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("Happy work anniversary",
                ((TextView) row.itemView.findViewById(R.id.txv_greeting_title)).getText().toString());
    }

    private static View pollRow(BaseActivityHome home) {
        home.showEmployeeFragment(4, null);
        VotesFragment screen = shown(home, VotesFragment.class);
        ListView list = screen.getView().findViewById(R.id.votesListView);
        settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void aVoteOnAnOpenPollIsKeptAndPastPollsShowTheirResults() throws Exception {
        AnnouncementsTestSupport.start("1002", "Omar2024");
        BaseActivityHome home = home();
        View poll = pollRow(home);
        poll.findViewById(R.id.answerOptionTwoButton).performClick();
        poll.findViewById(R.id.submitButton).performClick();
        settle(() -> !store().list("votes").isEmpty());
        JsonObject vote = store().list("votes").get(0);
        assertEquals("31", Store.str(vote, "voteID"));
        assertEquals("2", Store.str(vote, "vote"));
        settle(() -> dialogText() != null);
        assertEquals(home.getString(R.string.voteSuccessfully), dialogText());

        poll.findViewById(R.id.currentResultButton).performClick();
        VotesDetailsActivity results = Robolectric.buildActivity(VotesDetailsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("50%", ((TextView) results.findViewById(R.id.percentageOptionOneTxt)).getText().toString());

        home.findViewById(R.id.oldVotesButton).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        OldVotesActivity old = Robolectric.buildActivity(OldVotesActivity.class, opened).setup().get();
        ListView past = old.findViewById(R.id.votesListView);
        settle(() -> past.getAdapter() != null && past.getAdapter().getCount() == 1);
        View result = past.getAdapter().getView(0, null, past);
        assertEquals("75%", ((TextView) result.findViewById(R.id.percentageOptionOneTxt)).getText().toString());
    }

    @Test
    public void submittingAPollWithNoAnswerAsksForOne() throws Exception {
        AnnouncementsTestSupport.start("1002", "Omar2024");
        BaseActivityHome home = home();
        pollRow(home).findViewById(R.id.submitButton).performClick();
        settle();
        assertEquals(home.getString(R.string.Votechooseanswer), dialogText());
        assertTrue(store().list("votes").isEmpty());
    }

    @Test
    public void aManagerSendsAnAnnouncementAndSeesItInTheHistoryWithWhoReadIt() throws Exception {
        AnnouncementsTestSupport.start("1001", "Sara2024");
        BaseActivityHome home = home();
        home.showMenuFragment(14);
        AnnouncementMenuFragment menu = shown(home, AnnouncementMenuFragment.class);
        menu.getView().findViewById(R.id.new_announcement).performClick();
        AddAnnouncementFragment form = shown(home, AddAnnouncementFragment.class);
        ((TextView) form.getView().findViewById(R.id.titleAnnouncement)).setText("Parking closed");
        ((TextView) form.getView().findViewById(R.id.resonEdtTxt)).setText("Use the side gate.");
        form.getView().findViewById(R.id.submitButton).performClick();
        settle(() -> message(form) != null);
        assertEquals("Your announcement was sent", message(form));
        List<JsonObject> sent = store().list("announcements");
        assertEquals("Parking closed", Store.str(sent.get(0), "Title"));

        home.showNotificationFragment(0);
        AnnouncementHistoryFragment history = shown(home, AnnouncementHistoryFragment.class);
        ListView list = history.getView().findViewById(R.id.announcementsListView);
        settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Parking closed", ((TextView) row.findViewById(R.id.announcement_title_textview)).getText().toString());

        list.performItemClick(row, 0, 0);
        AnnouncementDetailsFragment details = shown(home, AnnouncementDetailsFragment.class);
        ListView readers = details.getView().findViewById(R.id.announcementsEmployeesListView);
        settle(() -> readers.getAdapter() != null && readers.getAdapter().getCount() == 2);
        assertEquals(2, readers.getAdapter().getCount());
    }

    @Test
    public void anAnnouncementWithNoTitleIsNotSent() throws Exception {
        AnnouncementsTestSupport.start("1001", "Sara2024");
        BaseActivityHome home = home();
        home.showMenuFragment(14);
        shown(home, AnnouncementMenuFragment.class).getView().findViewById(R.id.new_announcement).performClick();
        AddAnnouncementFragment form = shown(home, AddAnnouncementFragment.class);
        ((TextView) form.getView().findViewById(R.id.resonEdtTxt)).setText("Use the side gate.");
        form.getView().findViewById(R.id.submitButton).performClick();
        settle(() -> message(form) != null);
        assertEquals(ErrorMessages.getMessage(home, 2), message(form));
        assertTrue(store().list("announcements").isEmpty());
    }
}
