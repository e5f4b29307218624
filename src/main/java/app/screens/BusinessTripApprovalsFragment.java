/*
 * Shows business-trip resumption requests as an expandable list. It follows the same flow as the
 * approvals screen, but uses a different API route and parseComplexItems, and always uses pages of
 * 15. onCreateView reads company and login values from LocalStore, builds the page-1 query and
 * passes it to loadRequests. loadRequests encrypts and sends the query, then fills requestItems
 * from the reply. refreshView creates the adapter and listeners for page 1, and the load-more
 * listener builds the next page's query and calls loadRequests again. Each request remembers which
 * page it asked for, so a page-1 reply replaces the list and a failure rolls pageNum back. Only
 * the list and pageNum survive recreation.
 */
package app.screens;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.custom.CustomExpandableListView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.fcm.MyFirebaseMessagingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import app.adapter.ApprovalsAdapter3;
import app.base.BaseListFragment;
import app.network2.ApiClient;
import app.network2.JsonParser;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BusinessTripApprovalsFragment extends BaseListFragment

{
	String serverUrl;
	ArrayList requestItems;
	String companyCode;
	String branchCode;
	String sharedKey;
	String employeeCode;
	String employeePassword;

	int pageNum = 1;
	int pageCount = 1;
	CustomExpandableListView listView;
	ImageView loadingView;

	ApprovalsAdapter3 adapter;

	CustomTextView noDataText;
	BusinessTripApprovalsFragment fragment;
	/**
	 * Position, within the latest reply's keys, of the entry matching
	 * MyFirebaseMessagingService.workFlowSerial. It is -1 when nothing matches.
	 */
	int openRowIndex = -1;

	LocalStore session;
	private String logTag = "BusinessTripApprovalsFragment";



	/**
	 * The caller must pass a query that already embeds the current pageNum. Its reply either fills
	 * or appends to requestItems and then calls refreshView.
	 */
	public void loadRequests(String queryString) {

		// Captures the page at send time. The callbacks use this value rather than pageNum, which
		// can change before the reply arrives.
		final int requestedPage = pageNum;
		String businessTripPassKey = AppUtils.generateRandomAlphanumeric();
		String encryptedQuery = AppUtils.encryptAes(queryString, businessTripPassKey);
		HashMap<String, String> settings =session.getSettingsValues();
		// The base URL is read from settings on every call rather than taken from the serverUrl
		// field.
		String baseUrl = settings.get("urlSettings");
		loadingView.setVisibility(View.VISIBLE);
		ApiClient.createRoutes(getContext(),baseUrl).getBusinessTripResumptionAPI(ParamEncoder.encode(businessTripPassKey), ParamEncoder.encode(businessTripPassKey), encryptedQuery, companyCode, baseUrl).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, Throwable t) {
				loadingView.setVisibility(View.GONE);
				t.printStackTrace();
				if(isAdded()) {
					// Rolls back to the page before the failed one. For example, a failed page 3
					// leaves pageNum at 2, so the next scroll retries page 3.
					if(requestedPage > 1)
						pageNum = requestedPage - 1;
					Toast.makeText(getActivity(), ""+getResources().getString(R.string.unknownError),Toast.LENGTH_LONG).show();
					listView.finishLoadMore();
				}
			}

			@Override
			public void onResponse(Call call, Response response) {
				loadingView.setVisibility(View.GONE);
				String result = "";
				try{
					result = (String) response.body();
					// A body that is not a JSON object, such as [] or null, throws here and is
					// handled in the catch block below.
					JsonObject jo = new com.google.gson.JsonParser().parse(result).getAsJsonObject();
					Logger.debug(logTag, result);
					ArrayList<JSONItem> jsonArrayListTemp = new ArrayList<JSONItem>();
					Set<Map.Entry<String,JsonElement>> entries = jo.entrySet();
					//Loop through the entries
					for (Iterator<Map.Entry<String,JsonElement>> mapIndex = entries.iterator();mapIndex.hasNext();) {
						//Get the entry
						Map.Entry<String,JsonElement> jp = mapIndex.next();

						String key = jp.getKey();
						JSONItem jiItem = new JSONItem();
						jiItem.setKey(key);
						jsonArrayListTemp.add(jiItem);
					}
					// Reset before scanning, so a match from an earlier page does not expand a row
					// on this one.
					openRowIndex = -1;
					// A page-1 reply replaces the list instead of appending, so loading page 1
					// again does not duplicate rows.
					if(requestedPage == 1) {
						requestItems.clear();
						pageNum = 1;
					}
					for(int i=0; i<jsonArrayListTemp.size(); i++) {
						RequestsItem newRequestsItem = new RequestsItem();
						newRequestsItem.setKey(jsonArrayListTemp.get(i).getKey());

						String ser = jsonArrayListTemp.get(i).getKey();
						Logger.info("GCMIntentService", "jsonArrayListTemp.get(i).getKey() jsonArrayListTemp.get(i).getKey() :::: " + jsonArrayListTemp.get(i).getKey());
						if (MyFirebaseMessagingService.workFlowSerial.equals(ser)) {
							openRowIndex = i;
						}
						// Each key's value must be a JSON object, or the whole reply falls into
						// the catch block.
						newRequestsItem.setRequestItems(new JsonParser().parseComplexItems(jo.getAsJsonObject(newRequestsItem.getKey())));

						requestItems.add(newRequestsItem);
					}

					if(requestItems.size() == 0){
						pageCount = 0;
						// The noVotes text is neither "full" nor "nothing", so refreshView shows
						// the no-data label.
						refreshView(getActivity().getResources().getString(R.string.noVotes));
					} else {
						// Get the number of records
						double numberOfRecords = 0;
						// Searches every item's fields for numberOfRecords, and the last match
						// found wins.
						for(int i = 0; i<requestItems.size(); i++) {
							for(int j = 0; j<((RequestsItem) requestItems.get(i)).getRequestItems().size(); j++){
								if(((RequestsItem) requestItems.get(i)).getRequestItems().get(j).getKey().equals("numberOfRecords")){
									numberOfRecords = Double.parseDouble(((RequestsItem) requestItems.get(i)).getRequestItems().get(j).getValue());
								}
							}
						}
						// Pages are always 15 records. For example, 32 records gives ceil(2.13) =
						// 3 pages.
						pageCount =(int) Math.ceil(numberOfRecords/15);
						refreshView("full");
					}
				}
				catch(Exception e) {

					e.printStackTrace();
					if(isAdded() && getActivity() != null) {
						// A reply of exactly [] fails the object cast but is shown as an empty
						// result rather than as an error.
						if("[]".equals(result)) {
							refreshView(getResources().getString(R.string.noVotes));
						} else {
							listView.finishLoadMore();
							Toast.makeText(getActivity(), ""+getResources().getString(R.string.unknownError),Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		});
	}
	
			
	/**
	 * On a page-1 "full" result it creates the adapter and listeners, and on later pages it
	 * refreshes the existing adapter. Only the literal "nothing" just stops the footer. Any other
	 * text shows the no-data label.
	 */
	public void refreshView(String result){
		Logger.info(logTag, "result approval"+result);
		if(pageNum == 1) {
	    	loadingView.setVisibility(View.GONE);	
		}


		if(result.equals("full")) {
			noDataText.setVisibility(View.GONE);
			if(pageNum == 1) {
				final CustomExpandableListView expandableList = (CustomExpandableListView) rootView.findViewById(R.id.approvalsListView);

				adapter = new ApprovalsAdapter3(requestItems, getActivity(), rootView, fragment);
				expandableList.setAdapter(adapter);
				// Collapses every other group when one expands, so at most one request is open at
				// a time.
				expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

					@Override
					public void onGroupExpand(int groupPosition) {

						int count = adapter.getGroupCount();
						for (int i = 0; i < count; i++) {
							if(i != groupPosition) {
								expandableList.collapseGroup(i);
							}
						}

					}
				});

				expandableList.setOnLoadMoreListener(new CustomExpandableListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						// Stops the footer once the last known page is loaded. With pageCount 0
						// the list never asks for more.
						if(pageCount <= pageNum) {
							expandableList.finishLoadMore();
						} else {
							if(pageCount > pageNum){
								pageNum++;
							} else {
								pageNum=pageCount;
							}

							String queryString = "";

							String resultPerPageString = "";

							resultPerPageString = "&resultPerPage=15";

							// The query is built locally and passed as an argument, so no field
							// holds it between requests.
							queryString = getActivity().getResources().getString(R.string.language) + "&companyCode="+companyCode + "&branchCode="+branchCode + "&sharedKey="+sharedKey + "&employeeCode="+employeeCode
									+ "&password="+employeePassword + "&sourceChannel="+ AppConstants.platform + "&pageNum="+pageNum + "&resultPerPage=15" + "&encryptAttachments=1" +resultPerPageString + "&return=2";

							loadRequests(queryString);
						}
					}

				});
				Logger.debug("GCMIntentService", "openRow openRow openRow " + openRowIndex);
				// Opens the row named by the notification once. Clearing the serial stops later
				// pages from opening it again.
				if (openRowIndex >= 0) {
					expandableList.expandGroup(openRowIndex);
					MyFirebaseMessagingService.workFlowSerial = "";
				}
			} else {
		    	final CustomExpandableListView expandableList = (CustomExpandableListView) rootView.findViewById(R.id.approvalsListView);
		    	// The new items are already in requestItems, which the adapter holds, so notifying
		    	// is enough.
		    	adapter.notifyDataSetChanged();
		    	expandableList.finishLoadMore();

			}
		} else {

			if(result.equals("nothing")) {
				final CustomExpandableListView expandableList = (CustomExpandableListView) rootView.findViewById(R.id.approvalsListView);
				expandableList.finishLoadMore();

			} else {
				noDataText.setVisibility(View.VISIBLE);
			}
		}
	}


	//Save the state of the fragment
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// pageCount is not saved, so after recreation it falls back to its default of 1.
		if(requestItems != null)outState.putSerializable("requestItems", requestItems);
		outState.putInt("pageNum", pageNum);

	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);

		//Restore the list and the page after a configuration change.
		if(savedInstanceState != null) 
		{

			if(savedInstanceState.containsKey("requestItems"))
			{
				// Replaces the list that onCreateView just created and requested, because
				// onActivityCreated runs after onCreateView. Only the adapter is set here; the
				// expand and load-more listeners are attached only by refreshView.
				requestItems = (ArrayList) savedInstanceState.getSerializable("requestItems");
				CustomExpandableListView expandableList = (CustomExpandableListView) rootView.findViewById(R.id.approvalsListView);
				adapter = new ApprovalsAdapter3(requestItems, getActivity(), rootView, fragment);
				expandableList.setAdapter(adapter);
			}
			pageNum = savedInstanceState.getInt("pageNum", pageNum);
		}

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    Logger.info(logTag, "Acme_2017 onConfigurationChanged");
	    // Finishes the host activity and restarts it with its own intent and no animation, so the
	    // whole screen is rebuilt for the new configuration.
	    Intent intent = getActivity().getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		getActivity().finish();
		startActivity(intent);
	}


	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_business_trip_approvals_layout, container, false);
		fragment = this;
		noDataText = (CustomTextView)  rootView.findViewById(R.id.noDataText);
		//Loading image shown while requests run.
		loadingView = (ImageView) rootView.findViewById(R.id.loadingImageView);
		session = new LocalStore(getActivity());
		HashMap<String, String> settings =session.getSettingsValues();
		if(settings != null) {
			companyCode = settings.get("companyCode");
			branchCode = settings.get("branchCode");
			serverUrl = settings.get("urlSettings");
			sharedKey = settings.get("sharedKey");	
		}
		HashMap<String, String> values =session.getLoginValues();
		if(values != null) {
			employeeCode = values.get("employeeCode");
			employeePassword = values.get("employeePassword");	
		}

		// Unlike the approvals screen, a fresh list and a page-1 request are made on every
		// creation, even when saved state exists.
		requestItems = new ArrayList();
		pageNum = 1;

		String resultPerPageString = "";

		resultPerPageString = "&resultPerPage=15";

        String queryString = getActivity().getResources().getString(R.string.language) + "&companyCode="+companyCode + "&branchCode="+branchCode + "&sharedKey="+sharedKey + "&employeeCode="+employeeCode
		+ "&password="+employeePassword + "&sourceChannel="+ AppConstants.platform + "&pageNum="+pageNum + "&resultPerPage=15" + "&encryptAttachments=1" +resultPerPageString + "&return=2";
		// listView must be set before loadRequests, because both callbacks call finishLoadMore on
		// it.
		listView = (CustomExpandableListView) rootView.findViewById(R.id.approvalsListView);

		loadRequests(queryString);
		// onSetup from the base class runs after the first request has been queued, not after its
		// reply.
		onSetup();
          
          return rootView;
	 }

	@Override
	public void onPause(){
		super.onPause();
	}

}
