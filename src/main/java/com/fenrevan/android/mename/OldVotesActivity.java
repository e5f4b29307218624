/*
 * Shows a paged list of past votes for the logged-in employee, five per page, loaded from a server
 * endpoint. onCreate reads the server, company and credential settings from LocalStore, builds a
 * parameter string and starts a LoadVotesTask. The task parses every top-level JSON key into a
 * vote with its answer options off the UI thread. It appends them to voteItems and derives
 * totalPages from the first vote's record count. On the UI thread, the first page creates the
 * adapter and the load-more listener, and later pages only refresh that adapter. pageNum and
 * voteItems are shared by the activity, the task and the listener.
 */
package com.fenrevan.android.mename;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.QuestionItem;
import com.fenrevan.android.mename.bean.VoteItem;
import com.fenrevan.android.mename.custom.CustomListView;
import com.fenrevan.android.mename.custom.MessageDialog2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.adapter.VoteListAdapter;

import app.network2.JsonParser;

import org.json.JSONObject;

import app.util2.AppConstants;
import app.util2.Logger;
import app.util2.AppUtils;
import app.util2.LocalStore;

public class OldVotesActivity extends Activity {
    public LocalStore session;
    /**
     * Grows with every page loaded and is handed whole to the adapter each time.
     */
    public ArrayList voteItems;
    public LoadVotesTask votesTask;
    public String companyCode;
    public String branchCode;
    public String employeeCode;
    public String employeePassword;
    /**
     * 1-based. It is raised before a later page is requested and lowered again if that request
     * fails.
     */
    public int pageNum;
    public String logTag;
    /**
     * Stays 1 until the first successful response replaces it.
     */
    public int totalPages;
    public String baseUrl;
    public String sharedKey;
    public VoteListAdapter votesAdapter;

    public OldVotesActivity() {
        logTag = "OldVotesActivity";
        pageNum = 1;
        totalPages = 1;
    }

    /**
     * Recreates the screen by restarting its own intent without animation. The loaded votes are
     * discarded and loading starts again from page 1.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.info(logTag, "Acme_2017 onConfigurationChanged");
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivity(intent);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.applyStoredLocale(this);
        setContentView(R.layout.activity_old_votes_layout);
        session = new LocalStore(this);
        HashMap settings = session.getSettingsValues();
        int themeColor = AppUtils.getThemeColor(this, false);
        Window window = getWindow();
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(themeColor);
        // Without stored settings these fields stay null, and string concatenation below inserts
        // the text "null" for them.
        if (settings != null) {
            companyCode = ((String) settings.get("companyCode"));
            branchCode = ((String) settings.get("branchCode"));
            baseUrl = ((String) settings.get("urlSettings"));
            sharedKey = ((String) settings.get("sharedKey"));
        }
        HashMap loginValues = session.getLoginValues();
        if (loginValues != null) {
            employeeCode = ((String) loginValues.get("employeeCode"));
            employeePassword = ((String) loginValues.get("employeePassword"));
        }
        this.voteItems = new ArrayList();
        this.votesTask = new LoadVotesTask();
        String url = this.baseUrl + "/DB/Include/API-V2/getVotesAPI.php";
        // Starts with the language resource string, followed by &-joined key=value pairs with no
        // URL encoding. The first request sends no pageNum. resultPerPage=5 must match the 5.0
        // divisor used for totalPages.
        String params = new StringBuilder().append(getResources().getString(R.string.language)).append("&companyCode=").append(this.companyCode).append("&branchCode=").append(this.branchCode).append("&sharedKey=").append(this.sharedKey).append("&employeeCode=").append(this.employeeCode).append("&password=").append(this.employeePassword).append("&sourceChannel=").append(AppConstants.platform).append("&oldRec=1").append("&resultPerPage=5").append("&return=2").toString();
        this.votesTask.execute(new String[]{url,
                params});
    }

    public void onDestroy() {
        super.onDestroy();
        if (this.votesTask != null) {
            // cancel(true) may interrupt the background thread; onCancelled then runs instead of
            // onPostExecute.
            this.votesTask.cancel(true);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppUtils.applyStoredLocale(this);
        if (this.voteItems != null) {
            // Saved under the key "requestItems", so the list must be serializable.
            outState.putSerializable("requestItems", this.voteItems);
        }
        outState.putInt("pageNum", this.pageNum);
    }

    /**
     * Takes the endpoint URL as params[0] and the parameter string as params[1]. It returns "full"
     * on success, or a localized message to show otherwise.
     */
    public class LoadVotesTask extends AsyncTask<String, Void, String> {
        public LoadVotesTask() {
        }

        public String loadVotes(String... params) {
            Logger.info(OldVotesActivity.this.logTag, "Acme_2019 " + params[0]);
            try {
                JsonParser jsonParser = new JsonParser();
                JSONObject votesJson = jsonParser.fetchJson(params[0], params[1], OldVotesActivity.this);
                // A null response becomes the "no votes" message, which showResult treats as an
                // error like any other non-"full" string.
                if (votesJson == null) {
                    return OldVotesActivity.this.getResources().getString(R.string.noVotes);
                }
                ArrayList keyItems = new ArrayList();
                ArrayList votes = new ArrayList();
                // All keys are collected before parsing, and each key names one vote object.
                Iterator keys = votesJson.keys();
                while (keys.hasNext()) {
                    JSONItem keyItem = new JSONItem();
                    keyItem.setKey(String.valueOf(keys.next()));
                    keyItems.add(keyItem);
                }
                for (int i = 0; i < keyItems.size(); i++) {
                    VoteItem voteItem = new VoteItem();
                    voteItem.setKey(((JSONItem) keyItems.get(i)).getKey());
                    // get and getString throw when a field is missing. The catch below then drops
                    // the whole page, because nothing is appended to voteItems until the loop
                    // ends.
                    JSONObject voteJson = votesJson.getJSONObject(((JSONItem) keyItems.get(i)).getKey());
                    voteItem.setStartDate(voteJson.get("startDate").toString());
                    voteItem.setEndDate(voteJson.get("endDate").toString());
                    voteItem.setQuestion(voteJson.get("question").toString().replace("&nbsp;", " "));
                    voteItem.setVoteScale(voteJson.get("voteScale").toString());
                    voteItem.setSelectedAnswer(voteJson.get("selectedAnswer").toString());
                    voteItem.setVoteAnswered(voteJson.get("voteAnswered").toString());
                    // Optional fields such as votes and voteResult default to "0".
                    if (voteJson.has("votes")) {
                        voteItem.setVotes(voteJson.get("votes").toString());
                    } else {
                        voteItem.setVotes("0");
                    }
                    voteItem.setNumberOfRecords(voteJson.getString("numberOfRecords"));
                    Logger.info(OldVotesActivity.this.logTag, "getting questions" + voteJson.toString());
                    if (voteJson.has("questions")) {
                        // optJSONObject returns null when "questions" is not an object. The
                        // toString call then throws and the page fails with the unknown-error
                        // message.
                        JSONObject questionsJson = voteJson.optJSONObject("questions");
                        Logger.debug(OldVotesActivity.this.logTag, "questionsJSONObject " + questionsJson.toString());
                        // The options are read as option1 to optionN. For example, voteScale "3"
                        // reads option1, option2 and option3, and a missing key throws.
                        int j = Integer.parseInt(voteItem.getVoteScale());
                        ArrayList questionItems = new ArrayList();
                        for (int k = 1; k <= j; k++) {
                            JSONObject optionJson = questionsJson.getJSONObject("option" + k);
                            QuestionItem questionItem = new QuestionItem();
                            questionItem.setOption(optionJson.get("option").toString());
                            questionItem.setValue(optionJson.get("value").toString());
                            if (optionJson.has("voteResult")) {
                                questionItem.setVoteResult(optionJson.get("voteResult").toString());
                            } else {
                                questionItem.setVoteResult("0");
                            }
                            questionItems.add(questionItem);
                        }
                        voteItem.setQuestionItems(questionItems);
                        votes.add(voteItem);
                    } else {
                        Logger.verbose(OldVotesActivity.this.logTag, "getting questions has no options at index" + i);
                        int j = Integer.parseInt(voteItem.getVoteScale());
                        ArrayList questionItems = new ArrayList();
                        for (int k = 1; k <= j; k++) {
                            QuestionItem questionItem = new QuestionItem();
                            questionItem.setOption("");
                            questionItem.setValue("");
                            questionItem.setVoteResult("0");
                            questionItems.add(questionItem);
                        }
                        voteItem.setQuestionItems(questionItems);
                        votes.add(voteItem);
                    }
                }
                // Appended only after the whole page parsed, so a failure part-way leaves earlier
                // pages untouched.
                OldVotesActivity.this.voteItems.addAll(votes);
                // Still returns "full" when nothing arrived; showResult then shows the "no votes"
                // dialog.
                if (OldVotesActivity.this.voteItems.size() == 0) {
                    return "full";
                }
                Logger.info(OldVotesActivity.this.logTag, "NumberOfRecords = " + ((VoteItem) OldVotesActivity.this.voteItems.get(0)).getNumberOfRecords());
                // Always uses the first vote of the first page. For example, numberOfRecords "12"
                // gives ceil(12 / 5.0) = ceil(2.4) = 3 pages.
                OldVotesActivity.this.totalPages = ((int) Math.ceil(Double.parseDouble(((VoteItem) OldVotesActivity.this.voteItems.get(0)).getNumberOfRecords()) / 5.0D));
                return "full";
            } catch (Exception e) {
                // Any parse or network exception ends up here and returns the unknown-error
                // message.
                Logger.warning(OldVotesActivity.this.logTag, "eror parsing " + e.getMessage());
                Logger.warning(OldVotesActivity.this.logTag, "eror parsing " + e.getStackTrace().toString());
            }
            return OldVotesActivity.this.getResources().getString(R.string.unknownError);
        }

        public void showResult(String result) {
            super.onPostExecute(result);
            ImageView loadingImageView = (ImageView) OldVotesActivity.this.findViewById(R.id.loadingImageView);
            loadingImageView.setVisibility(View.GONE);
            // Any other string is an error message. On page 1 it is shown in a dialog. On a later
            // page, pageNum is rolled back so the next load-more asks for the same page again.
            if (!"full".equals(result)) {
                if (OldVotesActivity.this.pageNum == 1) {
                    new MessageDialog2(OldVotesActivity.this, result, 9).show();
                } else {
                    OldVotesActivity.this.pageNum = OldVotesActivity.this.pageNum - 1;
                    ((CustomListView) OldVotesActivity.this.findViewById(R.id.votesListView)).finishLoadMore();
                }
                return;
            }
            if (OldVotesActivity.this.voteItems.size() != 0) {
                // The adapter and the listener are created only once, on the first page.
                if (OldVotesActivity.this.pageNum == 1) {
                    final CustomListView votesListView = (CustomListView) OldVotesActivity.this.findViewById(R.id.votesListView);
                    OldVotesActivity.this.votesAdapter = new VoteListAdapter(OldVotesActivity.this);
                    OldVotesActivity.this.votesAdapter.setItems(OldVotesActivity.this.voteItems);
                    OldVotesActivity.this.votesAdapter.notifyDataSetChanged();
                    votesListView.setOnLoadMoreListener(new CustomListView.OnLoadMoreListener() {
                        public void onLoadMore() {
                            // Cancels any task still running so that two pages are never requested
                            // at once.
                            if (OldVotesActivity.this.votesTask != null) {
                                OldVotesActivity.this.votesTask.cancel(true);
                                OldVotesActivity.this.votesTask = null;
                            }
                            Logger.info(OldVotesActivity.this.logTag, "totalNumberPages = " + OldVotesActivity.this.totalPages);
                            Logger.info(OldVotesActivity.this.logTag, "pageNum = " + OldVotesActivity.this.pageNum);
                            // Equal means the last page is already loaded, so it only closes the
                            // load-more state.
                            if (OldVotesActivity.this.totalPages == OldVotesActivity.this.pageNum) {
                                votesListView.finishLoadMore();
                                return;
                            }
                            // With totalPages 3 and pageNum 1, this requests page 2. If pageNum is
                            // already past totalPages, it is clamped to totalPages and that page
                            // is requested.
                            if (OldVotesActivity.this.totalPages > OldVotesActivity.this.pageNum) {
                                OldVotesActivity.this.pageNum = (1 + OldVotesActivity.this.pageNum);
                            } else {
                                OldVotesActivity.this.pageNum = OldVotesActivity.this.totalPages;
                            }
                            Logger.info(OldVotesActivity.this.logTag, "pageNum AsyncTask with page num :" + OldVotesActivity.this.pageNum);
                            OldVotesActivity.this.votesTask = new LoadVotesTask();
                            String url = OldVotesActivity.this.baseUrl + "/DB/Include/API-V2/getVotesAPI.php";
                            // Unlike the first request, this one sends pageNum and omits
                            // sourceChannel.
                            String params = new StringBuilder().append(OldVotesActivity.this.getResources().getString(R.string.language)).append("&companyCode=").append(OldVotesActivity.this.companyCode).append("&branchCode=").append(OldVotesActivity.this.branchCode).append("&sharedKey=").append(OldVotesActivity.this.sharedKey).append("&employeeCode=").append(OldVotesActivity.this.employeeCode).append("&password=").append(OldVotesActivity.this.employeePassword).append("&oldRec=1").append("&pageNum=").append(OldVotesActivity.this.pageNum).append("&resultPerPage=5").append("&return=2").toString();
                            OldVotesActivity.this.votesTask.execute(new String[]{url,
                                    params});
                        }
                    });
                    votesListView.setAdapter(OldVotesActivity.this.votesAdapter);


                } else {
                    CustomListView votesListView = (CustomListView) OldVotesActivity.this.findViewById(R.id.votesListView);
                    // The same list object, now holding all pages, is passed again, and the
                    // adapter is told to redraw.
                    OldVotesActivity.this.votesAdapter.setItems(OldVotesActivity.this.voteItems);
                    OldVotesActivity.this.votesAdapter.notifyDataSetChanged();
                    votesListView.finishLoadMore();
                }
            } else {
                // A "full" result with no votes at all.
                new MessageDialog2(OldVotesActivity.this, R.string.noVotes, 9).show();
            }
        }

        /**
         * Runs instead of onPostExecute after cancel, so the list's load-more state is still
         * closed.
         */
        protected void onCancelled() {
            super.onCancelled();
            ((CustomListView) OldVotesActivity.this.findViewById(R.id.votesListView)).finishLoadMore();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // The full-screen spinner appears only for page 1. showResult hides it for every
            // result.
            if (OldVotesActivity.this.pageNum == 1) {
                ((ImageView) OldVotesActivity.this.findViewById(R.id.loadingImageView)).setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs on a worker thread, so loadVotes must not touch views.
            return loadVotes(params);
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread once loadVotes returns.
            showResult(result);
        }
    }
}
