/*
 * Runs the announcements, greetings and polls screens end to end under Robolectric. Each test
 * starts the HR server fixture and logs an employee in through HomeTestSupport. It then opens a
 * screen on the home activity and waits with settle until the asynchronous replies have filled its
 * list. Next it clicks rows and buttons, and checks both what the views show and what the server's
 * Store recorded. Employee 1002 uses the employee screens, while employee 1001 reaches the
 * manager's announcement menu, form and history. The helpers build on one another and on a
 * logged-in home activity, so each test starts and logs in before calling any of them.
 */
package app.screens;

import static com.fenrevan.android.mename.HomeTestSupport.click;
import static com.fenrevan.android.mename.HomeTestSupport.count;
import static com.fenrevan.android.mename.HomeTestSupport.dialogText;
import static com.fenrevan.android.mename.HomeTestSupport.home;
import static com.fenrevan.android.mename.HomeTestSupport.message;
import static com.fenrevan.android.mename.HomeTestSupport.setText;
import static com.fenrevan.android.mename.HomeTestSupport.settle;
import static com.fenrevan.android.mename.HomeTestSupport.slowRequests;
import static com.fenrevan.android.mename.HomeTestSupport.shown;
import static com.fenrevan.android.mename.HomeTestSupport.view;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.HomeTestSupport;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import announcement.AddAnnouncementFragment;
import announcement.AnnouncementDetailsFragment;
import announcement.AnnouncementHistoryFragment;
import announcement.AnnouncementMenuFragment;
import app.util2.ErrorMessages;
import app.util2.LocalStore;

/** The announcements, greetings and polls part, opened from the home screen against the stand-in HR server. */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementsPartTest {

    /** The employee logged in. */
    private static BaseActivityHome homeOf(String code, String password) throws Exception {
        // The server is started first, so the login that follows runs against it; home() then
        // hands back the activity the login left open.
        HomeTestSupport.startServer();
        HomeTestSupport.logIn(code, password);
        return home();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed ones too, so whatever HomeTestSupport.stop
        // tears down does not carry into the next test.
        HomeTestSupport.stop();
    }

    private static Store store() {
        // The Store holds what the app sent (votes, applications, announcements); tests read it to
        // see what reached the server and add to it to seed more rows.
        return HomeTestSupport.server.store();
    }

    /** The text of the message dialog the form shows, else null. */
    private static String message(Fragment form) {
        // Searches the form's child fragment manager, where the form's message dialogs are
        // expected; a dialog shown on the activity's own manager would not be found here.
        return HomeTestSupport.message(form.getChildFragmentManager());
    }

    /** A row of the screen's list, bound as the list binds it once the list holds count rows. */
    private static View row(Fragment screen, int count, int position) {
        RecyclerView list = view(screen, R.id.greetings_recyclerView);
        // Waits until the adapter exists and holds exactly count rows, so the row bound next comes
        // from the loaded data and not from an empty or half-filled list; because the match is
        // exact, a list that ends up with more rows never settles either.
        settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        // A holder is created from the adapter instead of taking a child of the list, so the test
        // does not depend on the RecyclerView having laid out any rows; view type 0 is passed for
        // every position.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        // bindViewHolder runs the adapter's binding for that position, so the returned view
        // carries the texts, visibilities and listeners the adapter sets, and the tests click it
        // directly.
        list.getAdapter().bindViewHolder(row, position);
        return row.itemView;
    }

    /** A row of the announcements list (home position 200). */
    private static View announcementRow(BaseActivityHome home, int position) {
        // Screen 200 is expected to put an AnnouncementFragment in place; row then waits for the
        // three announcements employee 1002 sees, so this helper only fits while the store holds
        // those three.
        home.showEmployeeFragment(200, null);
        return row(shown(home, AnnouncementFragment.class), 3, position);
    }

    @Test
    public void announcementsShowTheirAttachmentAndOpenATrainingToApplyFor() throws Exception {
        // In employee 1002's seed, row 0 has an attachment, row 1 links to a training and row 2 to
        // a job requisition, as the three tests below show.
        BaseActivityHome home = homeOf("1002", "Omar2024");
        View first = announcementRow(home, 0);
        assertEquals("Office closed on Thursday", ((TextView) first.findViewById(R.id.Title)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.ic_attachment).getVisibility());

        // announcementRow reopens screen 200 and binds row 1 again; its click starts an activity,
        // which the Robolectric shadow records instead of launching.
        announcementRow(home, 1).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(TrainingDetails.class.getName(), opened.getComponent().getClassName());
        // The recorded intent is handed to buildActivity so TrainingDetails receives the same
        // extras the row put in; setup runs create, start and resume.
        TrainingDetails training = Robolectric.buildActivity(TrainingDetails.class, opened).setup().get();
        TextView course = training.findViewById(R.id.course_name);
        // The course name comes from a server reply, so the test waits for non-empty text before
        // reading it.
        settle(() -> course.getText().length() > 0);
        assertEquals("Advanced Excel", course.getText().toString());

        training.findViewById(R.id.apply_button).performClick();
        // Applying answers with a dialog; dialogText stays null until that dialog exists.
        settle(() -> dialogText() != null);
        assertEquals("Your application was sent", dialogText());
        // The stored application carries training serial 502, which ties the row clicked to what
        // was applied for.
        assertEquals("502", Store.str(store().list("trainingApplications").get(0), "TrainingSerial"));
    }

    @Test
    public void theAnnouncementsAttachmentDownloadsFromTheServer() throws Exception {
        BaseActivityHome home = homeOf("1002", "Omar2024");
        // Tapping the attachment icon opens a dialog listing the announcement's files; the first
        // file is clicked through that dialog's list.
        announcementRow(home, 0).findViewById(R.id.ic_attachment).performClick();
        ListView files = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView);
        // performItemClick needs a view for the position, so one is built from the adapter with no
        // view to reuse.
        files.performItemClick(files.getAdapter().getView(0, null, files), 0, 0);
        DownloadManager downloads = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        // The app enqueues a DownloadManager request; the shadow keeps the request, and its URI is
        // the one the app built.
        String url = shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString();
        // The expected URL is the server base stored under urlSettings followed by the attachment
        // path of announcement 501.
        assertEquals(new LocalStore(home).getSettingsValues().get("urlSettings") + "/announcements/501/schedule.pdf", url);
        // Fetching the URL directly shows that the server serves the file with a PDF content type,
        // not only that the app formed the right path.
        HttpURLConnection file = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, file.getResponseCode());
        assertEquals("application/pdf", file.getContentType());
    }

    @Test
    public void aJobRequisitionAnnouncementOpensItsDetailsAndTakesAnApplication() throws Exception {
        BaseActivityHome home = homeOf("1002", "Omar2024");
        // Row 2 is the job requisition; its click starts an activity whose intent carries
        // requisitionSerial 77.
        announcementRow(home, 2).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals("77", opened.getStringExtra("requisitionSerial"));
        InternalRequestionDetails details = Robolectric.buildActivity(InternalRequestionDetails.class, opened).setup().get();
        TextView position = details.findViewById(R.id.course_name);
        // The position title arrives from the server, so the test waits for it before comparing.
        settle(() -> position.getText().length() > 0);
        assertEquals("Senior Accountant", position.getText().toString());

        details.findViewById(R.id.apply_button).performClick();
        // Applying here shows no dialog to wait on, so the test waits for the server's
        // requisitionApplications list to gain an entry.
        settle(() -> !store().list("requisitionApplications").isEmpty());
        assertEquals("77", Store.str(store().list("requisitionApplications").get(0), "RequisitionID"));
    }

    @Test
    public void greetingsListTheEmployeesGreetings() throws Exception {
        BaseActivityHome home = homeOf("1002", "Omar2024");
        // Screen 100 is expected to show GreetingsFragment; its list uses the same
        // greetings_recyclerView id, which is why the shared row helper works for it, here with
        // two greetings.
        home.showEmployeeFragment(100, null);
        View row = row(shown(home, GreetingsFragment.class), 2, 0);
        assertEquals("Happy work anniversary", ((TextView) row.findViewById(R.id.txv_greeting_title)).getText().toString());
    }

    private static View pollRow(BaseActivityHome home) {
        // Screen 4 shows the VotesFragment; the default seed has one open poll, so the helper
        // waits for exactly one row.
        home.showEmployeeFragment(4, null);
        VotesFragment screen = shown(home, VotesFragment.class);
        ListView list = screen.getView().findViewById(R.id.votesListView);
        settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // With no view to reuse, getView inflates and binds a new row, and the test clicks that
        // row's buttons directly.
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void aVoteOnAnOpenPollIsKeptAndPastPollsShowTheirResults() throws Exception {
        BaseActivityHome home = homeOf("1002", "Omar2024");
        View poll = pollRow(home);
        // Option two is picked before submitting, so the stored vote records 2 for poll 31.
        poll.findViewById(R.id.answerOptionTwoButton).performClick();
        poll.findViewById(R.id.submitButton).performClick();
        // The vote is checked on the server first; the success dialog is awaited after it.
        settle(() -> !store().list("votes").isEmpty());
        JsonObject vote = store().list("votes").get(0);
        assertEquals("31", Store.str(vote, "voteID"));
        assertEquals("2", Store.str(vote, "vote"));
        settle(() -> dialogText() != null);
        assertEquals(home.getString(R.string.voteSuccessfully), dialogText());

        // The current results button opens VotesDetailsActivity, where this poll shows 50% for
        // option one.
        poll.findViewById(R.id.currentResultButton).performClick();
        VotesDetailsActivity results = Robolectric.buildActivity(VotesDetailsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("50%", ((TextView) results.findViewById(R.id.percentageOptionOneTxt)).getText().toString());

        // The past polls button is looked up on the activity rather than on the fragment's view.
        home.findViewById(R.id.oldVotesButton).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        OldVotesActivity old = Robolectric.buildActivity(OldVotesActivity.class, opened).setup().get();
        ListView past = old.findViewById(R.id.votesListView);
        // The past polls list loads from the server, so the test waits for its one row before
        // binding it.
        settle(() -> past.getAdapter() != null && past.getAdapter().getCount() == 1);
        View result = past.getAdapter().getView(0, null, past);
        // The seed's one past poll shows 75% for option one, a different figure from the open
        // poll's, so the two screens cannot be confused.
        assertEquals("75%", ((TextView) result.findViewById(R.id.percentageOptionOneTxt)).getText().toString());
    }

    @Test
    public void withNoPastPollsThePastPollsScreenSaysThereAreNone() throws Exception {
        // This seed has two open polls and no past ones, so the past polls screen has nothing to
        // list.
        HomeTestSupport.startServer("/seeds/two-open-polls.json");
        HomeTestSupport.logIn("1002", "Omar2024");
        String none = home().getString(R.string.noVotes);
        // OldVotesActivity is built with no intent extras; with an empty reply it is expected to
        // show noVotes in a dialog.
        Robolectric.buildActivity(OldVotesActivity.class).setup();
        settle(() -> none.equals(dialogText()));
        assertEquals(none, dialogText());
    }

    @Test
    public void submittingAPollWithNoAnswerAsksForOne() throws Exception {
        BaseActivityHome home = homeOf("1002", "Omar2024");
        // Submitting with no option picked must show Votechooseanswer and leave the server's votes
        // empty.
        pollRow(home).findViewById(R.id.submitButton).performClick();
        settle(() -> home.getString(R.string.Votechooseanswer).equals(dialogText()));
        assertEquals(home.getString(R.string.Votechooseanswer), dialogText());
        assertTrue(store().list("votes").isEmpty());
    }

    @Test
    public void anAnswerPickedInOnePollIsNotSentForAnother() throws Exception {
        HomeTestSupport.startServer("/seeds/two-open-polls.json");
        HomeTestSupport.logIn("1002", "Omar2024");
        BaseActivityHome home = home();
        // The two-open-polls seed gives the votes list two rows.
        home.showEmployeeFragment(4, null);
        ListView list = shown(home, VotesFragment.class).getView().findViewById(R.id.votesListView);
        settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Each getView call inflates a separate row, so the answer is picked on row 0's view and
        // the submit is pressed on row 1's.
        list.getAdapter().getView(0, null, list).findViewById(R.id.answerOptionTwoButton).performClick();
        // Row 1 must still count as unanswered, so an answer picked in one row cannot be carried
        // over to another.
        list.getAdapter().getView(1, null, list).findViewById(R.id.submitButton).performClick();
        settle(() -> home.getString(R.string.Votechooseanswer).equals(dialogText()));
        assertEquals(home.getString(R.string.Votechooseanswer), dialogText());
        assertTrue(store().list("votes").isEmpty());
    }

    @Test
    public void aManagerSendsAnAnnouncementAndSeesItInTheHistoryWithWhoReadIt() throws Exception {
        // Employee 1001 is the manager; menu 14 is expected to open AnnouncementMenuFragment.
        BaseActivityHome home = homeOf("1001", "Sara2024");
        home.showMenuFragment(14);
        AnnouncementMenuFragment menu = shown(home, AnnouncementMenuFragment.class);
        click(menu, R.id.new_announcement);
        AddAnnouncementFragment form = shown(home, AddAnnouncementFragment.class);
        setText(form, R.id.titleAnnouncement, "Parking closed");
        setText(form, R.id.resonEdtTxt, "Use the side gate.");
        // attach picks the named file for the attachment area, so the announcement is sent with an
        // attachment.
        HomeTestSupport.attach(form, R.id.upoloadImageAttachmentLinearLayout, "gate-map.pdf");
        click(form, R.id.submitButton);
        // The form reports the result in a child dialog; the test waits for its text and only then
        // reads the store.
        settle(() -> message(form) != null);
        assertEquals("Your announcement was sent", message(form));
        List<JsonObject> sent = store().list("announcements");
        assertEquals("Parking closed", Store.str(sent.get(0), "Title"));

        // Notification screen 0 is expected to show the manager's history, now four rows: the
        // seed's three and the new one, which the test expects at row 0.
        home.showNotificationFragment(0);
        AnnouncementHistoryFragment history = shown(home, AnnouncementHistoryFragment.class);
        ListView list = history.getView().findViewById(R.id.announcementsListView);
        settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Parking closed", ((TextView) row.findViewById(R.id.announcement_title_textview)).getText().toString());

        // Clicking the row opens AnnouncementDetailsFragment, which loads the list of readers; the
        // seed gives this announcement two.
        list.performItemClick(row, 0, 0);
        AnnouncementDetailsFragment details = shown(home, AnnouncementDetailsFragment.class);
        ListView readers = details.getView().findViewById(R.id.announcementsEmployeesListView);
        settle(() -> readers.getAdapter() != null && readers.getAdapter().getCount() == 2);
        assertEquals(2, readers.getAdapter().getCount());

        // Back on the employee announcement list, now four rows, row 0 is the new announcement;
        // the bytes downloaded for its attachment must equal the file attach left in the cache
        // dir.
        home.showEmployeeFragment(200, null);
        row(shown(home, AnnouncementFragment.class), 4, 0).findViewById(R.id.ic_attachment).performClick();
        assertArrayEquals(Files.readAllBytes(new File(home.getCacheDir(), "gate-map.pdf").toPath()),
                HomeTestSupport.download(home, 0));
    }

    /** The manager's history, with the seed's three announcements. */
    private static ListView history(BaseActivityHome home) {
        // Each call reopens the history and waits for exactly three rows, so it only fits while
        // the store holds the seed's three announcements.
        home.showNotificationFragment(0);
        ListView list = shown(home, AnnouncementHistoryFragment.class).getView().findViewById(R.id.announcementsListView);
        settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        return list;
    }

    /** Announcement 501 opened from the history, its readers asked for and not yet arrived. */
    private static void openWhileReadersLoad(BaseActivityHome home, ListView history) {
        // Rather than assume an order, the loop steps through the history's rows until it finds
        // the one with this title.
        int office = 0;
        while (!((TextView) history.getAdapter().getView(office, null, history).findViewById(R.id.announcement_title_textview))
                .getText().toString().equals("Office closed on Thursday")) office++;
        // The click starts the readers request; executePendingTransactions commits the details
        // fragment at once, before any settle lets the reply in, so the readers are still on their
        // way.
        history.performItemClick(history.getAdapter().getView(office, null, history), office, 0);
        home.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void anAnnouncementsReadersStillLoadWhenItsScreenIsRestoredBeforeTheyArrive() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        openWhileReadersLoad(home, history(home));
        // Android keeps the screen's state and makes it anew, before the readers arrive.
        AnnouncementDetailsFragment details = (AnnouncementDetailsFragment) HomeTestSupport.screen(home);
        AnnouncementDetailsFragment again = new AnnouncementDetailsFragment();
        again.setArguments(details.getArguments());
        // saveFragmentInstanceState takes the details' saved state while its readers request is
        // still pending; the new instance starts from those arguments and that state, as on a real
        // restore.
        again.setInitialSavedState(home.getSupportFragmentManager().saveFragmentInstanceState(details));
        // commitNow swaps the instances at once, so the old one is gone before any reply; the new
        // one's list must still reach the two readers.
        home.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, again).commitNow();
        ListView readers = again.getView().findViewById(R.id.announcementsEmployeesListView);
        settle(() -> readers.getAdapter() != null && readers.getAdapter().getCount() == 2);
        assertEquals(2, readers.getAdapter().getCount());
    }

    @Test
    public void readersThatFailToLoadAfterTheAnnouncementIsLeftDoNotCrashTheApp() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        ListView history = history(home);
        // Stopping the server makes the readers request fail.
        HomeTestSupport.server.stop();
        openWhileReadersLoad(home, history);
        // HomeTestSupport.leave moves away from the details while the failure is pending; the
        // assertion then expects the history to be the screen shown, with the app still running.
        HomeTestSupport.leave(home);
        assertTrue(HomeTestSupport.screen(home) instanceof AnnouncementHistoryFragment);
    }

    @Test
    public void theHistoryRecreatedBeforeItsFirstPageCameStillLoadsIt() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        // The latch is counted down further on; the test relies on it to keep the
        // GetAnnouncementAPI reply back until then, so the first page is still outstanding when
        // the activity is recreated.
        CountDownLatch page = slowRequests("GetAnnouncementAPI");
        home.showNotificationFragment(0);
        // The history is committed now, so it exists and has asked for its page before the
        // recreation.
        home.getSupportFragmentManager().executePendingTransactions();
        // recreated returns the new activity, whose own history must end up with the first page.
        BaseActivityHome again = HomeTestSupport.recreated(home);
        // The held reply is released only after recreation.
        page.countDown();
        ListView list = shown(again, AnnouncementHistoryFragment.class).getView().findViewById(R.id.announcementsListView);
        settle(() -> count(list) == 3);
        assertEquals(3, count(list));
    }

    /** Thirty announcements more sent by the manager: with the seed's 3, three pages of history. */
    private static void sendThirty() {
        // Thirty serials from 700 to 729, all from sender 1001. With the later counts showing 15
        // rows a page, the 33 announcements fill pages of 15, 15 and 3.
        for (int i = 0; i < 30; i++) {
            JsonObject sent = new JsonObject();
            sent.addProperty("internalSerial", String.valueOf(700 + i));
            sent.addProperty("sender", "1001");
            sent.addProperty("Title", "Notice " + i);
            store().add("announcements", sent);
        }
    }

    /** The history shown in home, scrolled to its end, once its list holds count rows. */
    private static ListView scrolledToEnd(BaseActivityHome home, int count) {
        ListView list = view(shown(home, AnnouncementHistoryFragment.class), R.id.announcementsListView);
        // The first page must be in before the scroll listener is called.
        settle(() -> count(list) > 0);
        // The history's listener is read from ListView's private mOnScrollListener field, and
        // calling it directly stands for the user reaching the end without any real scrolling.
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // The arguments are first visible item, visible count and total. With 15 rows the call is
        // (10, 5, 15), so the last visible row is the last row.
        scroll.onScroll(list, count(list) - 5, 5, count(list));
        // The count must end exactly at the expected total, so a page loaded twice would fail the
        // check.
        settle(() -> count(list) == count);
        assertEquals(count, count(list));
        return list;
    }

    @Test
    public void theHistoryGoesOnToItsNextPageBackFromAnAnnouncementAndWhenTurned() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        sendThirty();
        home.showNotificationFragment(0);
        ListView list = view(shown(home, AnnouncementHistoryFragment.class), R.id.announcementsListView);
        // The first page holds 15 of the 33 announcements.
        settle(() -> count(list) == 15);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shown(home, AnnouncementDetailsFragment.class);
        // Pressing back returns from the details to the history; one scroll must then bring page
        // two, for 30 rows.
        home.onBackPressed();
        scrolledToEnd(home, 30);
        // In the recreated activity one scroll must reach all 33 rows, so the recreated history
        // cannot start over from page one.
        scrolledToEnd(HomeTestSupport.recreated(home), 33);
    }

    @Test
    public void theHistoryAsksForEachPageOnceAndAgainAfterAFailure() throws Exception {
        BaseActivityHome home = homeOf("1001", "Sara2024");
        sendThirty();
        home.showNotificationFragment(0);
        AnnouncementHistoryFragment history = shown(home, AnnouncementHistoryFragment.class);
        ListView list = history.getView().findViewById(R.id.announcementsListView);
        settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == 15);
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
        // The same end-of-list scroll is fired twice before the first reply comes.
        scroll.onScroll(list, 10, 5, 15);
        scroll.onScroll(list, 10, 5, 15);
        // Waiting for at least 30 rows, then settling with no condition, gives a second request
        // for the same page time to arrive, so a duplicate would show in the count.
        settle(() -> list.getAdapter().getCount() >= 30);
        settle();
        // pageNum and canLoadMore are read straight from the fragment; after page two the page
        // number is 2.
        assertEquals(2, history.pageNum);
        assertEquals(30, list.getAdapter().getCount());

        HomeTestSupport.stop(); // page three fails, and is asked for again on the next scroll
        // At 30 rows the scroll asks for page three, which fails with the server stopped.
        scroll.onScroll(list, 25, 5, 30);
        // canLoadMore must come back true and pageNum stay at 2, so a later scroll asks for page
        // three again.
        settle(() -> history.canLoadMore);
        assertEquals(2, history.pageNum);
    }

    /** The new announcement form, opened by the manager from the announcements menu. */
    private static AddAnnouncementFragment announcementForm() throws Exception {
        // Logs in as the manager and opens the form from menu 14, the same way the first manager
        // test does.
        BaseActivityHome home = homeOf("1001", "Sara2024");
        home.showMenuFragment(14);
        click(shown(home, AnnouncementMenuFragment.class), R.id.new_announcement);
        return shown(home, AddAnnouncementFragment.class);
    }

    @Test
    public void aSecondTapOnSubmitWhileSendingPostsTheAnnouncementOnce() throws Exception {
        AddAnnouncementFragment form = announcementForm();
        setText(form, R.id.titleAnnouncement, "Parking closed");
        setText(form, R.id.resonEdtTxt, "Use the side gate.");
        HomeTestSupport.attach(form, R.id.upoloadImageAttachmentLinearLayout, "gate-map.pdf");
        // The first tap starts sending.
        click(form, R.id.submitButton);
        // The second tap comes before settle lets the reply in, so it lands while the first post
        // is still going.
        click(form, R.id.submitButton);
        settle(() -> message(form) != null);
        // The extra settle gives any second post time to reach the server before the store is
        // counted.
        settle();
        assertEquals(1, store().list("announcements").size());
    }

    @Test
    public void anAnnouncementWithNoTitleIsNotSent() throws Exception {
        AddAnnouncementFragment form = announcementForm();
        // Only the title is left empty, while the text and the attachment are filled in.
        setText(form, R.id.resonEdtTxt, "Use the side gate.");
        HomeTestSupport.attach(form, R.id.upoloadImageAttachmentLinearLayout, "gate-map.pdf");
        click(form, R.id.submitButton);
        settle(() -> message(form) != null);
        // The form must show ErrorMessages' message for code 2 and send nothing.
        assertEquals(ErrorMessages.getMessage(form.requireActivity(), 2), message(form));
        assertTrue(store().list("announcements").isEmpty());
    }

    /** Picks a file for the form's attachment as attach does, and returns as soon as its upload has begun. */
    private static void startUpload(AddAnnouncementFragment form) throws Exception {
        // The file is written to the cache dir so the Uri handed back below points to real bytes.
        File file = new File(form.requireContext().getCacheDir(), "gate-map.pdf");
        Files.write(file.toPath(), "gate map".getBytes());
        // The media read permission is granted up front so a permission prompt does not stand
        // between the tap and the pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ShadowActivity home = shadowOf(form.requireActivity());
        // Pops any earlier started-for-result intents, so the next one read is the one this tap
        // starts.
        while (home.getNextStartedActivityForResult() != null) {
            // what the form started before
        }
        // The latest dialog is remembered, so the wait below can tell when the tap has opened a
        // new one.
        android.app.AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        click(form, R.id.upoloadImageAttachmentLinearLayout);
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        // The new dialog's negative button is pressed, after which the form is expected to start
        // an activity for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle(() -> home.peekNextStartedActivityForResult() != null);
        // receiveResult feeds RESULT_OK with the file's Uri back to the form, as if the picker had
        // returned it, and this starts the upload.
        home.receiveResult(home.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        View spinner = view(form, R.id.loadingImageView);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one at a time, sleeping 10 ms when idle so that background
        // replies can post, until the spinner is visible or 15 000 ms have passed. It returns
        // either way without failing.
        for (long end = System.currentTimeMillis() + 15_000; spinner.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end; ) {
            if (main.isIdle()) Thread.sleep(10);
            else main.runOneTask();
        }
    }

    @Test
    public void anUploadThatFailsWhileTheAppIsAwayShowsItsErrorOnReturnAndNothingOnceTheFormIsLeft() throws Exception {
        AddAnnouncementFragment form = announcementForm();
        BaseActivityHome home = (BaseActivityHome) form.requireActivity();
        // ShadowActivity keeps the controller that built the activity in a private field; holding
        // it lets the test pause, stop and resume that same activity.
        ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(home), "controller");
        // With the server stopped the upload fails.
        HomeTestSupport.server.stop();
        startUpload(form);
        controller.pause().stop().saveInstanceState(new Bundle()); // the user leaves the app while it uploads
        // The failure lands while the activity is stopped with its state saved; the spinner is
        // hidden then, but the message has to wait.
        settle(() -> view(form, R.id.loadingImageView).getVisibility() == View.GONE);
        // Once the activity is started and resumed again, the held error must appear as
        // unknownError.
        controller.start().resume();
        settle(() -> message(form) != null);
        assertEquals(home.getString(R.string.unknownError), message(form));

        // The message is closed so the second upload starts from a form with no dialog showing.
        HomeTestSupport.closeMessage(form.getChildFragmentManager());
        startUpload(form);
        HomeTestSupport.leave(home); // the form is left while it uploads
        // Leaving while uploading must land on the menu, and the failure that comes afterwards
        // must not bring the app down.
        assertTrue(HomeTestSupport.screen(home) instanceof AnnouncementMenuFragment);
    }

    /** A new announcement form opened from the announcements menu shown in home. */
    private static AddAnnouncementFragment newForm(BaseActivityHome home) {
        // The menu must be the screen shown; its new announcement button opens the next form.
        click(shown(home, AnnouncementMenuFragment.class), R.id.new_announcement);
        return shown(home, AddAnnouncementFragment.class);
    }

    @Test
    public void theFormAndTheHistoryLeftBeforeTheirRepliesCameDoNotCrashTheApp() throws Exception {
        AddAnnouncementFragment form = announcementForm();
        BaseActivityHome home = (BaseActivityHome) form.requireActivity();
        setText(form, R.id.titleAnnouncement, "Parking closed");
        setText(form, R.id.resonEdtTxt, "Use the side gate.");
        HomeTestSupport.attach(form, R.id.upoloadImageAttachmentLinearLayout, "gate-map.pdf");
        // Submit is tapped and the screen is left before the reply is processed.
        click(form, R.id.submitButton);
        HomeTestSupport.leave(home); // the sending's reply
        // The announcement must still be stored exactly once.
        assertEquals(1, store().list("announcements").size());
        // A second form asks for the sites and is left before they arrive.
        click(newForm(home), R.id.new_siteLinearLayout);
        HomeTestSupport.leave(home); // the sites
        AddAnnouncementFragment third = newForm(home);
        // pickFirst chooses the first site, so the departments tap then asks for that site's
        // departments.
        HomeTestSupport.pickFirst(third, R.id.new_siteLinearLayout, R.id.new_siteListView);
        click(third, R.id.new_departmentLinearLayout);
        HomeTestSupport.leave(home); // the site's departments

        // With the server stopped, the history's first page fails after the screen is opened.
        HomeTestSupport.server.stop();
        home.showNotificationFragment(0);
        home.getSupportFragmentManager().executePendingTransactions();
        HomeTestSupport.leave(home); // the history's failure
        // After all four departures the menu is the screen shown, so none of the late replies or
        // the failure crashed the activity.
        assertTrue(HomeTestSupport.screen(home) instanceof AnnouncementMenuFragment);
    }
}
