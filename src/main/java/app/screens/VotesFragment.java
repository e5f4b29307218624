/*
 * Lists the employee's votes in a ListView, loading them from the server on first creation and
 * rebuilding the list from saved state afterwards. onCreateView reads the stored settings and
 * login values and wires the button that opens OldVotesActivity. Only when there is no saved state
 * does it build the query and call loadVotes. The asynchronous reply either fills the list through
 * VotesAdapter or shows the no-data text. onSaveInstanceState keeps the loaded list so
 * onActivityCreated can put it back without a new request.
 */
package app.screens;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenrevan.android.mename.OldVotesActivity;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.VoteItem;
import com.fenrevan.android.mename.custom.CustomButtonViewCircle;
import com.fenrevan.android.mename.custom.CustomTextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.VotesAdapter;
import app.base.BaseListFragment;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VotesFragment extends BaseListFragment{

    public String tag        = VotesFragment.class.getSimpleName();
    public ImageView loadingImageView;
    public LocalStore userPrefs;
    public String companyCode,branchCode,sharedKey,employeeCode,serverUrl, employeePassword;
    /**
     * Raw list filled by VoteItem.objectFormJSON or restored from the saved bundle. It must be
     * Serializable to be saved under the voteItems key.
     */
    public ArrayList voteItems;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey("voteItems")) {
            // Restore last state of the items list.
            voteItems = (ArrayList) savedInstanceState.getSerializable("voteItems");
            ListView listView       = (ListView) rootView.findViewById(R.id.votesListView);
            VotesAdapter todoAdapter  = new VotesAdapter(getActivity(), voteItems,rootView);
            listView.setAdapter(todoAdapter);

        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        Logger.info("","Fenrevan_2017 onConfigurationChanged");

        Intent intent = getActivity().getIntent(); //getting the current intent of this activity
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); // disabling activity transition animations

        //finish current activity
        getActivity().finish();

        // call the activity again without any animation
        startActivity(intent);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_votes_layout, container, false);
        loadingImageView = (ImageView) rootView.findViewById(R.id.loadingImageView);
        userPrefs        = new LocalStore(getActivity());
        HashMap<String,String> settingsHashMap = userPrefs.getSettingsValues();
        if(settingsHashMap!= null){
            companyCode      = settingsHashMap.get("companyCode");
            branchCode       = settingsHashMap.get("branchCode");
            serverUrl        = settingsHashMap.get("urlSettings");
            sharedKey        = settingsHashMap.get("sharedKey");
        }
        HashMap<String,String> loginHashMap     = userPrefs.getLoginValues();
        if(loginHashMap!= null){
            employeeCode      = loginHashMap.get("employeeCode");
            employeePassword  = loginHashMap.get("employeePassword");
        }
        CustomButtonViewCircle oldVotesButton =  (CustomButtonViewCircle) rootView.findViewById(R.id.oldVotesButton);
        oldVotesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent startAppIntent = new Intent(getActivity(), OldVotesActivity.class);
                startActivity(startAppIntent);
            }
        });
        // A saved state means onActivityCreated restores the list, so the request is skipped.
        if(savedInstanceState== null){
            String language     = getActivity().getResources().getString(R.string.language);
            // Ends with return=2. Any value missing from the stored maps is written as the text
            // null.
            String queryParams = language + "&companyCode=" + companyCode+ "&branchCode=" + branchCode+ "&sharedKey=" + sharedKey+ "&employeeCode=" + employeeCode+"&sourceChannel="+AppConstants.platform+ "&password="+employeePassword+"&return=2";
            loadVotes(queryParams);
        }
        onSetup();
        return rootView;

    }

    /**
     * Generates a new random key on each call and passes it with the query to AppUtils.encryptAes.
     * The key, run through ParamEncoder.encode, is sent as the first two route arguments. The
     * stored URL picks the client and is passed again as the last argument, so the settings map
     * must not be null here.
     */
    public void loadVotes(String queryParams){


        String aesKey           = AppUtils.generateRandomAlphanumeric();
        String query            = AppUtils.encryptAes(queryParams, aesKey);

        HashMap<String,String> map = userPrefs.getSettingsValues();
        String url      = map.get("urlSettings");



        loadingImageView.setVisibility(View.VISIBLE);

        ApiClient.createRoutes(getContext(),url)
                .getVotesAPI(ParamEncoder.encode(aesKey),ParamEncoder.encode(aesKey),query,companyCode,url)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // A failed call is shown the same way as an empty result.
                        loadingImageView.setVisibility(View.GONE);
                        t.printStackTrace();
                        showNoDataText();

                    }

                    @Override
                    public void onResponse(Call call, Response response) {

                        loadingImageView.setVisibility(View.GONE);
                        String result         = (String)response.body();
                        try{
                            if(result!=null){
                                // After trimming, a body of three characters or fewer counts as no
                                // votes. For example, [] has two characters and ends here, while
                                // [{}] has four and goes on to parsing.
                                result = result.trim();

                                Logger.info(tag, "Result:" + result);

                                // an empty list or a too short answer means there are no votes
                                if (result.equals(" []") || result.length() <= 3) {

                                        Logger.warning(tag, "ERROR ERROR ERROR ERROR ERROR");
                                        showNoDataText();
                                } else {
                                    // A null list from the parser, or any exception thrown while
                                    // parsing or building the adapter, ends in the no-data text;
                                    // the exception gets there through the catch below.
                                    voteItems = VoteItem.objectFormJSON(result);
                                    if (voteItems != null) {
                                        ListView listView       = (ListView) rootView.findViewById(R.id.votesListView);
                                        // A new adapter is set on each load rather than updating
                                        // the old one.
                                        VotesAdapter todoAdapter  = new VotesAdapter(getActivity(), voteItems,rootView);
                                        listView.setAdapter(todoAdapter);
                                        todoAdapter.notifyDataSetChanged();
                                    } else {
                                        showNoDataText();
                                    }
                                }

                            }else{
                                showNoDataText();
                            }
                        }catch (Exception ex){
                            showNoDataText();
                        }




                    }
                });


    }
    public final void showNoDataText(){
        // Looks up the text in rootView on each call and makes it visible.
        CustomTextView noDataText = (CustomTextView) rootView.findViewById(R.id.noDataText);
        noDataText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the list only when a load produced one. The key matches the one read back in
        // onActivityCreated.
        super.onSaveInstanceState(outState);
        // Save the current items in case of screen changes.
        if (voteItems != null) {
            outState.putSerializable("voteItems", voteItems);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
