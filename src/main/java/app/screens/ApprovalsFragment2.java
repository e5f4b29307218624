/*
 * Shows pending workflow approvals as an expandable list, with one RequestsItem for each top-level
 * key of the server's JSON reply, and loads further pages as the user scrolls. onCreateView reads
 * company and login values from LocalStore and builds the query string. When an EmployeeTeam
 * argument is present, the query adds a subordinate filter and asks for 100 rows per page. It then
 * calls loadApprovals, which encrypts the query with a fresh random key, sends it and appends the
 * parsed items to the shared requestItems list. refreshView builds the adapter and list listeners
 * on page one and only notifies the adapter on later pages. pageNum, pageCount, pageSize and
 * queryString are shared between the request callback and the load-more listener, and saved state
 * restores the list after recreation.
 */
package app.screens;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.DataSetObserver;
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
import com.fenrevan.android.mename.bean.EmployeeTeam;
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

import app.adapter.ApprovalsAdapter;
import app.base.BaseListFragment;
import app.dictionary.LanguageManager;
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

public class ApprovalsFragment2 extends BaseListFragment implements DelegateDialogFragment.DelegateMarker

{
	String serverUrl;
	/**
	 * Raw list of RequestsItem that the adapter also holds. It is never cleared here, so each
	 * loaded page is appended after the earlier ones.
	 */
	ArrayList requestItems;
	String companyCode;
	String branchCode;
	String sharedKey;
	String employeeCode;
	String employeePassword;

	/**
	 * pageNum is the last page requested, starting at 1. pageCount is the total page count taken
	 * from numberOfRecords, and is 0 once a reply leaves the list empty.
	 */
	int pageNum = 1;
	int pageCount = 1;
	CustomExpandableListView listView;
	ImageView loadingView;
	ViewGroup rootView4;
	ApprovalsAdapter adapter;
	String queryString;
	String workflowsUrl;
	CustomTextView noDataText;
	ApprovalsFragment2 fragment;
	/**
	 * Position, within the latest reply's keys, of the entry matching the serial in
	 * MyFirebaseMessagingService.workFlowSerial. It is -1 when nothing matches.
	 */
	int openRowIndex = -1;

	LocalStore session;

	private ImageView searchButton;

	private TeamSearchDialog searchDialog;
	private EmployeeTeam employee;
	private String logTag = "ApprovalsFragment";
	/**
	 * Kept as a double so numberOfRecords/pageSize is not integer division. It is 15 by default
	 * and becomes 100 once a subordinate filter is in use.
	 */
	private double pageSize = 15;

	@Override
	public void onCreate(Bundle savedInstanceState)

	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
	}



	public void loadApprovals() {

		// A new key is made for every request. The query is encrypted with it, and the key itself
		// goes, encoded, in the first two request arguments.
		String approvalPassKey = AppUtils.generateRandomAlphanumeric();
		String encryptedQuery = AppUtils.encryptAes(queryString, approvalPassKey);
		// The base URL is read from settings on every call rather than taken from the serverUrl
		// field.
		HashMap<String, String> settings =session.getSettingsValues();
		String baseUrl = settings.get("urlSettings");
		loadingView.setVisibility(View.VISIBLE);
		ApiClient.createRoutes(getContext(),baseUrl).getWorkflowsAPI(ParamEncoder.encode(approvalPassKey), ParamEncoder.encode(approvalPassKey), encryptedQuery, companyCode, baseUrl).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, Throwable t) {
				loadingView.setVisibility(View.GONE);
				t.printStackTrace();
				// The reply can arrive after the fragment has left its activity. getResources and
				// the Toast need an attached fragment, so the UI work is skipped then.
				if(isAdded() && getActivity() != null) {
					// Steps back the page that onLoadMore advanced, so the next scroll asks for
					// the same page again. For example, a failed page 3 leaves pageNum at 2, and
					// onLoadMore raises it back to 3.
					if(pageNum > 1)
						pageNum--;
					listView.finishLoadMore();
					Toast.makeText(getActivity(), ""+getResources().getString(R.string.unknownError),Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onResponse(Call call, Response response) {
				loadingView.setVisibility(View.GONE);
				String result = "";
				try {
					result = (String) response.body();
				// A body that is not a JSON object, such as [] or null, throws here and is handled
				// in the catch block below.
				JsonObject jo = new com.google.gson.JsonParser().parse(result).getAsJsonObject();
					Logger.debug(logTag, result);
				// Collects the reply's keys in the order Gson's JsonObject iterates them. That
				// order becomes the order of the new items.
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
				// Reset before scanning, so a match from an earlier page does not expand a row on
				// this one.
				openRowIndex = -1;
				for(int i=0; i<jsonArrayListTemp.size(); i++) {
					RequestsItem newRequestsItem = new RequestsItem();
					newRequestsItem.setKey(jsonArrayListTemp.get(i).getKey());

					String ser = jsonArrayListTemp.get(i).getKey();
					Logger.info("GCMIntentService", "jsonArrayListTemp.get(i).getKey() jsonArrayListTemp.get(i).getKey() :::: " + jsonArrayListTemp.get(i).getKey());
					if (MyFirebaseMessagingService.workFlowSerial.equals(ser)) {
						openRowIndex = i;
					}
					// Each key's value must itself be a JSON object. Any other value throws, and
					// the whole reply is treated as an error.
					newRequestsItem.setRequestItems(new JsonParser().parseWorkflowItems(jo.getAsJsonObject(newRequestsItem.getKey())));

					requestItems.add(newRequestsItem);
				}
				
				// The size counts all earlier pages too, so the no-votes path is taken only when
				// the whole list is still empty.
				if(requestItems.size() == 0){	
					pageCount = 0;
					refreshView(getActivity().getResources().getString(R.string.noVotes));
				} else {	
				 	// Get the number of records
				 	double numberOfRecords = 0;
					// Searches every item's fields for numberOfRecords, and the last match found
					// wins.
					for(int i = 0; i<requestItems.size(); i++) {
					    for(int j = 0; j<((RequestsItem) requestItems.get(i)).getRequestItems().size(); j++){
					        if(((RequestsItem) requestItems.get(i)).getRequestItems().get(j).getKey().equals("numberOfRecords")){
					            numberOfRecords = Double.parseDouble(((RequestsItem) requestItems.get(i)).getRequestItems().get(j).getValue());
					        }
					    }	
					}
					// For example, 32 records with pageSize 15 gives ceil(2.13) = 3 pages, and 32
					// records with pageSize 100 gives 1 page.
					pageCount =(int) Math.ceil(numberOfRecords/pageSize);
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
	 * result is "full" after a successful page or the noVotes string otherwise. On page 1 it
	 * creates the adapter and listeners. On later pages it only refreshes the existing adapter.
	 */
	public void refreshView(String result){
		Logger.info(logTag, "result approval result approval "+result);
		if(pageNum == 1) {
	    	loadingView.setVisibility(View.GONE);	
		}


		if(result.equals("full")) {
			noDataText.setVisibility(View.GONE);
			if(pageNum == 1) {
				final CustomExpandableListView expandableList = (CustomExpandableListView) rootView4.findViewById(R.id.approvalsListView);

				adapter = new ApprovalsAdapter(requestItems, getActivity(), rootView4, fragment);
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
				// When a new page is appended and the adapter is notified, every group is
				// collapsed.
				adapter.registerDataSetObserver(new DataSetObserver() {

					@Override
					public void onChanged() {
						// Collapse all groups whenever the data changes.
						int count = adapter.getGroupCount();
						for (int i = 0; i < count; i++) {
							expandableList.collapseGroup(i);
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

							String subPageString = "", resultPerPageString = "";
							if (employee != null) {
								subPageString = "&Subordinate=" + employee.getEmployeeID();
								// The query is rebuilt here because it embeds pageNum. queryString
								// must be assigned before loadApprovals, which reads the field
								// rather than taking an argument.
								pageSize = 100;
								resultPerPageString = "&resultPerPage=100";
							} else {
								resultPerPageString = "&resultPerPage=15";
							}

							workflowsUrl = serverUrl + "/DB/Include/API-V2/getWorkflowsAPI.php";
							queryString = getActivity().getResources().getString(R.string.language) + "&companyCode="+ companyCode + "&branchCode="+branchCode + "&sharedKey="+sharedKey + "&employeeCode="+ employeeCode
									+ "&password="+ employeePassword + "&sourceChannel="+AppConstants.platform + "&pageNum="+pageNum + subPageString + "&encryptAttachments=1" + resultPerPageString + "&return=2";

							loadApprovals();
				    		
				    		Logger.debug("Approvals", workflowsUrl);
						}
					}

				});
				Logger.debug("GCMIntentService", "openRow openRow openRow " + openRowIndex);
				// Opens the row named by the notification once. Clearing the serial stops later
				// pages or reloads from opening it again.
				if (openRowIndex >= 0) {
					expandableList.expandGroup(openRowIndex);
					MyFirebaseMessagingService.workFlowSerial = "";
				}
			} else {
		    	final CustomExpandableListView expandableList = (CustomExpandableListView) rootView4.findViewById(R.id.approvalsListView);
		    	// The new items are already in requestItems, which the adapter holds, so notifying
		    	// is enough.
		    	adapter.notifyDataSetChanged();
		    	expandableList.finishLoadMore();

			}
		} else {

			// For the noVotes text, only the footer is stopped unless the list is empty, in which
			// case the no-data label is shown as well.
			if(result.equals(getActivity().getResources().getString(R.string.noVotes))) {
				final CustomExpandableListView expandableList = (CustomExpandableListView) rootView4.findViewById(R.id.approvalsListView);
				expandableList.finishLoadMore();
				if(requestItems.size() == 0) {
					noDataText.setVisibility(View.VISIBLE);
				}

			}
		}
	}


	//Save the state of the fragment
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The list is saved as a Serializable, so its items must serialize too.
		if(requestItems != null)outState.putSerializable("requestItems", requestItems);
		if(employee != null) outState.putSerializable("employeeTeam", employee);
		outState.putInt("pageNum", pageNum);
		outState.putInt("pageCount", pageCount);

	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);

		//Restore the list, the employee and the page after a configuration change.
		if(savedInstanceState != null) 
		{

			if(savedInstanceState.containsKey("requestItems"))
			{
				// The adapter is rebuilt from the restored list. When the list has items,
				// refreshView replaces that adapter and attaches the listeners.
				requestItems = (ArrayList) savedInstanceState.getSerializable("requestItems");
				listView = (CustomExpandableListView) rootView4.findViewById(R.id.approvalsListView);
				adapter = new ApprovalsAdapter(requestItems, getActivity(), rootView4, fragment);
				listView.setAdapter(adapter);
				if(requestItems.size() > 0) {
					// Attaches the list listeners as on a first page; pageNum is restored below.
					pageNum = 1;
					refreshView("full");
				}
			}
			if(savedInstanceState.containsKey("employeeTeam"))
			{
				employee = (EmployeeTeam) savedInstanceState.getSerializable("employeeTeam");
			}
			// Restored after refreshView has run with page 1. Setting it earlier would send
			// refreshView down the later-page branch, and no listeners would be attached.
			pageNum = savedInstanceState.getInt("pageNum", pageNum);
			pageCount = savedInstanceState.getInt("pageCount", pageCount);
		}

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    Logger.info(logTag, "Acme_2013 onConfigurationChanged");
	    // Finishes the host activity and restarts it with its own intent and no animation, so the
	    // whole screen is rebuilt for the new configuration.
	    Intent intent = getActivity().getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		getActivity().finish();
		startActivity(intent);
	}


	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		rootView4 = (ViewGroup) inflater.inflate(R.layout.fragment_approvals_layout, container, false);
		// Kept so the adapter, created inside anonymous listeners, can be given this fragment.
		fragment = this;
		noDataText = (CustomTextView)  rootView4.findViewById(R.id.noDataText);	
		//Loading image shown while requests run.
		loadingView = (ImageView)rootView4.findViewById(R.id.loadingImageView);	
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
		// An Employee argument switches the screen to that subordinate's requests, with 100-row
		// pages.
		if (getArguments() != null) {
        	if (getArguments().containsKey("Employee")) {
				employee = (EmployeeTeam) getArguments().getSerializable("Employee");
            }
        }
		searchButton = (ImageView) rootView4.findViewById(R.id.searchEmployee);
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Search opens only when items exist. An empty list shows a translated message,
				// using the resource string as the fallback text.
				if(requestItems != null && requestItems.size() == 0)
				{
						String noEmployeesMessage = LanguageManager.getInstance().translate(getResources().getString(R.string.dic_no_empolyee),
							getResources().getString(R.string.no_empolyee));
						Toast toast = Toast.makeText(getActivity(), noEmployeesMessage,Toast.LENGTH_LONG);
						toast.show();
				}else {


					try {
						searchDialog = new TeamSearchDialog();
						Bundle bundle  = new Bundle();
						// The dialog gets the loaded list, and this fragment is set as its target.
						bundle.putSerializable("requestItems", requestItems);
						searchDialog.setArguments(bundle);
						searchDialog.setTargetFragment(ApprovalsFragment2.this, 0);
						searchDialog.show(getActivity().getSupportFragmentManager(), "pop");


					} catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});

		 // Only a first creation starts a request. A recreated fragment relies on
		 // onActivityCreated to restore the saved list.
		 if(savedInstanceState == null) {
			// First creation: build the query and load the first page.
			 requestItems = new ArrayList();
			 pageNum = 1;

			 String subPageString = "", resultPerPageString = "";
			 if(employee != null){
				 subPageString = "&Subordinate="+employee.getEmployeeID();
				 pageSize = 100;
				 resultPerPageString = "&resultPerPage=100";
			 } else {
				 resultPerPageString = "&resultPerPage=15";
			 }
			
			workflowsUrl = serverUrl+"/DB/Include/API-V2/getWorkflowsAPI.php";
	        queryString = getActivity().getResources().getString(R.string.language) + "&companyCode="+companyCode + "&branchCode="+branchCode + "&sharedKey="+sharedKey + "&employeeCode="+employeeCode
			+ "&password="+employeePassword + "&sourceChannel="+AppConstants.platform + "&pageNum="+pageNum + subPageString + "&encryptAttachments=1" +resultPerPageString + "&return=2";

			
			// listView must be set before loadApprovals, because both callbacks call
			// finishLoadMore on it.
			listView = (CustomExpandableListView) rootView4.findViewById(R.id.approvalsListView);

			loadApprovals();
 	    	
 	    	Logger.debug("Approvals", workflowsUrl);
		}      
          
          return rootView4;
	 }

}
