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
    public ArrayList voteItems;
    public LoadVotesTask votesTask;
    public String companyCode;
    public String branchCode;
    public String employeeCode;
    public String employeePassword;
    public int pageNum;
    public String logTag;
    public int totalPages;
    public String baseUrl;
    public String sharedKey;
    public VoteListAdapter votesAdapter;

    public OldVotesActivity() {
        logTag = "OldVotesActivity";
        pageNum = 1;
        totalPages = 1;
    }

    public void onConfigurationChanged(Configuration paramConfiguration) {
        super.onConfigurationChanged(paramConfiguration);
        Logger.info(logTag, "Acme_2017 onConfigurationChanged");
        Intent localIntent = getIntent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivity(localIntent);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.applyStoredLocale(this);
        setContentView(R.layout.activity_old_votes_layout);
        session = new LocalStore(this);
        HashMap localHashMap1 = session.getSettingsValues();
        int themeColor = AppUtils.getThemeColor(this, false);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(themeColor);
        if (localHashMap1 != null) {
            companyCode = ((String) localHashMap1.get("companyCode"));
            branchCode = ((String) localHashMap1.get("branchCode"));
            baseUrl = ((String) localHashMap1.get("urlSettings"));
            sharedKey = ((String) localHashMap1.get("sharedKey"));
        }
        HashMap localHashMap2 = session.getLoginValues();
        if (localHashMap2 != null) {
            employeeCode = ((String) localHashMap2.get("employeeCode"));
            employeePassword = ((String) localHashMap2.get("employeePassword"));
        }
        this.voteItems = new ArrayList();
        this.votesTask = new LoadVotesTask();
        String str1 = this.baseUrl + "/DB/Include/API-V2/getVotesAPI.php";
        String str2 = new StringBuilder().append(getResources().getString(R.string.language)).append("&companyCode=").append(this.companyCode).append("&branchCode=").append(this.branchCode).append("&sharedKey=").append(this.sharedKey).append("&employeeCode=").append(this.employeeCode).append("&password=").append(this.employeePassword).append("&sourceChannel=").append(AppConstants.platform).append("&oldRec=1").append("&resultPerPage=5").append("&return=2").toString();
        this.votesTask.execute(new String[]{str1,
                str2});
    }

    public void onDestroy() {
        super.onDestroy();
        if (this.votesTask != null) {
            this.votesTask.cancel(true);
        }
    }

    public void onSaveInstanceState(Bundle paramBundle) {
        super.onSaveInstanceState(paramBundle);
        AppUtils.applyStoredLocale(this);
        if (this.voteItems != null) {
            paramBundle.putSerializable("requestItems", this.voteItems);
        }
        paramBundle.putInt("pageNum", this.pageNum);
    }

    public class LoadVotesTask extends AsyncTask<String, Void, String> {
        public LoadVotesTask() {
        }

        public String loadVotes(String... paramVarArgs) {
            Logger.info(OldVotesActivity.this.logTag, "Acme_2019 " + paramVarArgs[0]);
            try {
                JsonParser localJsonParser = new JsonParser();
                JSONObject localJSONObject1 = localJsonParser.fetchJson(paramVarArgs[0], paramVarArgs[1], OldVotesActivity.this);
                if (localJSONObject1 == null) {
                    return OldVotesActivity.this.getResources().getString(R.string.noVotes);
                }
                ArrayList localArrayList = new ArrayList();
                ArrayList localVotes = new ArrayList();
                Iterator localIterator = localJSONObject1.keys();
                while (localIterator.hasNext()) {
                    JSONItem localJSONItem = new JSONItem();
                    localJSONItem.setKey(String.valueOf(localIterator.next()));
                    localArrayList.add(localJSONItem);
                }
                for (int i = 0; i < localArrayList.size(); i++) {
                    VoteItem localVoteItem = new VoteItem();
                    localVoteItem.setKey(((JSONItem) localArrayList.get(i)).getKey());
                    JSONObject localJSONObject2 = localJSONObject1.getJSONObject(((JSONItem) localArrayList.get(i)).getKey());
                    localVoteItem.setStartDate(localJSONObject2.get("startDate").toString());
                    localVoteItem.setEndDate(localJSONObject2.get("endDate").toString());
                    String str = localJSONObject2.get("question").toString();
                    localVoteItem.setQuestion(str.replace("&nbsp;", " "));
                    localVoteItem.setVoteScale(localJSONObject2.get("voteScale").toString());
                    localVoteItem.setSelectedAnswer(localJSONObject2.get("selectedAnswer").toString());
                    localVoteItem.setVoteAnswered(localJSONObject2.get("voteAnswered").toString());
                    if (localJSONObject2.has("votes")) {
                        localVoteItem.setVotes(localJSONObject2.get("votes").toString());
                    } else {
                        localVoteItem.setVotes("0");
                    }
                    localVoteItem.setNumberOfRecords(localJSONObject2.getString("numberOfRecords"));
                    Logger.info(OldVotesActivity.this.logTag, "getting questions" + localJSONObject2.toString());
                    if (localJSONObject2.has("questions")) {
                        JSONObject localJSONObject3 = localJSONObject2.optJSONObject("questions");
                        Logger.debug(OldVotesActivity.this.logTag, "questionsJSONObject " + localJSONObject3.toString());
                        int j = Integer.parseInt(localVoteItem.getVoteScale());
                        ArrayList localArrayList2 = new ArrayList();
                        for (int k = 1; k <= j; k++) {
                            JSONObject localJSONObject4 = localJSONObject3.getJSONObject("option" + k);
                            QuestionItem localQuestionItem = new QuestionItem();
                            localQuestionItem.setOption(localJSONObject4.get("option").toString());
                            localQuestionItem.setValue(localJSONObject4.get("value").toString());
                            if (localJSONObject4.has("voteResult")) {
                                localQuestionItem.setVoteResult(localJSONObject4.get("voteResult").toString());
                            } else {
                                localQuestionItem.setVoteResult("0");
                            }
                            localArrayList2.add(localQuestionItem);
                        }
                        localVoteItem.setQuestionItems(localArrayList2);
                        localVotes.add(localVoteItem);
                    } else {
                        Logger.verbose(OldVotesActivity.this.logTag, "getting questions has no options at index" + i);
                        int i2 = Integer.parseInt(localVoteItem.getVoteScale());
                        ArrayList localArrayList3 = new ArrayList();
                        for (int i3 = 1; i3 <= i2; i3++) {
                            QuestionItem localQuestionItem = new QuestionItem();
                            localQuestionItem.setOption("");
                            localQuestionItem.setValue("");
                            localQuestionItem.setVoteResult("0");
                            localArrayList3.add(localQuestionItem);
                        }
                        localVoteItem.setQuestionItems(localArrayList3);
                        localVotes.add(localVoteItem);
                    }
                }
                OldVotesActivity.this.voteItems.addAll(localVotes);
                if (OldVotesActivity.this.voteItems.size() == 0) {
                    return "full";
                }
                Logger.info(OldVotesActivity.this.logTag, "NumberOfRecords = " + ((VoteItem) OldVotesActivity.this.voteItems.get(0)).getNumberOfRecords());
                OldVotesActivity.this.totalPages = ((int) Math.ceil(Double.parseDouble(((VoteItem) OldVotesActivity.this.voteItems.get(0)).getNumberOfRecords()) / 5.0D));
                return "full";
            } catch (Exception localException) {
                Logger.warning(OldVotesActivity.this.logTag, "eror parsing " + localException.getMessage());
                Logger.warning(OldVotesActivity.this.logTag, "eror parsing " + localException.getStackTrace().toString());
            }
            return OldVotesActivity.this.getResources().getString(R.string.unknownError);
        }

        public void showResult(String paramString) {
            super.onPostExecute(paramString);
            ImageView localImageView = (ImageView) OldVotesActivity.this.findViewById(R.id.loadingImageView);
            localImageView.setVisibility(View.GONE);
            if (!"full".equals(paramString)) {
                if (OldVotesActivity.this.pageNum == 1) {
                    new MessageDialog2(OldVotesActivity.this, paramString, 9).show();
                } else {
                    OldVotesActivity.this.pageNum = OldVotesActivity.this.pageNum - 1;
                    ((CustomListView) OldVotesActivity.this.findViewById(R.id.votesListView)).finishLoadMore();
                }
                return;
            }
            if (OldVotesActivity.this.voteItems.size() != 0) {
                if (OldVotesActivity.this.pageNum == 1) {
                    final CustomListView localCustomListView = (CustomListView) OldVotesActivity.this.findViewById(R.id.votesListView);
                    OldVotesActivity.this.votesAdapter = new VoteListAdapter(OldVotesActivity.this);
                    OldVotesActivity.this.votesAdapter.setItems(OldVotesActivity.this.voteItems);
                    OldVotesActivity.this.votesAdapter.notifyDataSetChanged();
                    localCustomListView.setOnLoadMoreListener(new CustomListView.OnLoadMoreListener() {
                        public void onLoadMore() {
                            if (OldVotesActivity.this.votesTask != null) {
                                OldVotesActivity.this.votesTask.cancel(true);
                                OldVotesActivity.this.votesTask = null;
                            }
                            Logger.info(OldVotesActivity.this.logTag, "totalNumberPages = " + OldVotesActivity.this.totalPages);
                            Logger.info(OldVotesActivity.this.logTag, "pageNum = " + OldVotesActivity.this.pageNum);
                            if (OldVotesActivity.this.totalPages == OldVotesActivity.this.pageNum) {
                                localCustomListView.finishLoadMore();
                                return;
                            }
                            if (OldVotesActivity.this.totalPages > OldVotesActivity.this.pageNum) {
                                OldVotesActivity.this.pageNum = (1 + OldVotesActivity.this.pageNum);
                            } else {
                                OldVotesActivity.this.pageNum = OldVotesActivity.this.totalPages;
                            }
                            Logger.info(OldVotesActivity.this.logTag, "pageNum AsyncTask with page num :" + OldVotesActivity.this.pageNum);
                            OldVotesActivity.this.votesTask = new LoadVotesTask();
                            String str1 = OldVotesActivity.this.baseUrl + "/DB/Include/API-V2/getVotesAPI.php";
                            String str2 = new StringBuilder().append(OldVotesActivity.this.getResources().getString(R.string.language)).append("&companyCode=").append(OldVotesActivity.this.companyCode).append("&branchCode=").append(OldVotesActivity.this.branchCode).append("&sharedKey=").append(OldVotesActivity.this.sharedKey).append("&employeeCode=").append(OldVotesActivity.this.employeeCode).append("&password=").append(OldVotesActivity.this.employeePassword).append("&oldRec=1").append("&pageNum=").append(OldVotesActivity.this.pageNum).append("&resultPerPage=5").append("&return=2").toString();
                            OldVotesActivity.this.votesTask.execute(new String[]{str1,
                                    str2});
                        }
                    });
                    localCustomListView.setAdapter(OldVotesActivity.this.votesAdapter);


                } else {
                    CustomListView localCustomListView = (CustomListView) OldVotesActivity.this.findViewById(R.id.votesListView);
                    OldVotesActivity.this.votesAdapter.setItems(OldVotesActivity.this.voteItems);
                    OldVotesActivity.this.votesAdapter.notifyDataSetChanged();
                    localCustomListView.finishLoadMore();
                }
            } else {
                new MessageDialog2(OldVotesActivity.this, R.string.noVotes, 9).show();
            }
        }

        protected void onCancelled() {
            super.onCancelled();
            ((CustomListView) OldVotesActivity.this.findViewById(R.id.votesListView)).finishLoadMore();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            if (OldVotesActivity.this.pageNum == 1) {
                ((ImageView) OldVotesActivity.this.findViewById(R.id.loadingImageView)).setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            return loadVotes(params);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }
    }
}
