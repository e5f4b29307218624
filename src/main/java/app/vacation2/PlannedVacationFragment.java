/*
 * Shows a paged list of planned vacation requests inside a dialog window. onCreateView inflates
 * the layout and copies company, branch, key and login values from LocalStore into fields. Each
 * onResume calls reloadRequests, which resets the list to page 1 and calls loadRequests.
 * loadRequests encrypts the query, sends it through Retrofit and, in its callback, appends the
 * parsed items to the shared requests list, derives pageCount and calls showState. On page 1,
 * showState builds the adapter and a load-more listener; that listener raises pageNum and goes
 * back through startLoad, and later pages only refresh the existing adapter.
 */
package app.vacation2;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.melnykov.fab.FloatingActionButton;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.custom.CustomExpandableListView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;

import app.adapter.RequestsExpandableAdapter4;
import app.attendance.TimeManagementFragment;
import app.base.BaseFragment;
import app.dictionary.LanguageManager;
import app.leave.LeaveRequestFragment2;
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

/**
 * Fragment that lists planned vacation requests 15 per page, loads further pages on scroll, and
 * sizes the window obtained through requireDialog().
 */
public class PlannedVacationFragment extends BaseFragment implements View.OnClickListener
{
	/**
	 * Raw list of RequestsItem that keeps growing across pages and is emptied only by
	 * reloadRequests; the adapter is handed this same list.
	 */
	public ArrayList requests;
    public MessageDialog popupDialog;

    /**
     * pageCount is the number of pages derived from the server's record count, and pageNum is the
     * last page requested; the load-more listener compares the two.
     */
    public int pageCount = 1, pageNum = 1;
	public ViewGroup rootView;
	public ImageView loadingView;
	public RequestsExpandableAdapter4 requestsAdapter;
	public LocalStore userPrefs;
	
	public String urlSettings, companyCode, branchCode, sharedKey, employeeCode, employeePassword;
	
	/**
	 * Measures only the first group row with unspecified specs (0, 0), so the row takes its
	 * natural height; for example, a 60px row gives a 420px list.
	 */
	public static void adjustListHeight(RequestsExpandableAdapter4 listAdapter, CustomExpandableListView listView){
	    listAdapter.getGroupCount();
	    int totalHeight = 0;
	    View listItem = listAdapter.getGroupView(0, false, null, listView);
	    listItem.measure(0, 0);
	    totalHeight += listItem.getMeasuredHeight();
	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    // The list is always sized to seven group rows.
	    params.height = totalHeight * 7;
	    listView.setLayoutParams(params);
	}
	
	
	/**
	 * Sizes the dialog window at 75% of the screen width in landscape and 90% in portrait, with
	 * height left as wrap content; for example, 1080px in portrait gives 972px.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(requireDialog().getWindow().getAttributes());
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
		int dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
		int dialogHeight = params.height; // this will set height to wrap content
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			dialogWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
		
		requireDialog().getWindow().setLayout(dialogWidth, dialogHeight);
	}
	
	@Override
	public void onClick(View v)
	{
		// The host activity must be a BaseActivityHome, or the cast throws; after showing the
		// report fragment, this dialog is dismissed.
		if(v.getId() == R.id.fab)
		{
			((com.fenrevan.android.mename.ui.BaseActivityHome) getActivity()).showReportFragment(3); dismiss();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A window feature has to be requested before the content view is installed, which is why
		// this runs before the layout is returned.
		requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_business_trip2, container, false);
		loadingView = (ImageView) rootView.findViewById(R.id.loadingImageView);
		
		CustomExpandableListView mList = (CustomExpandableListView)rootView.findViewById(R.id.onlineRequestsListView);
		mList.finishLoadMore();
		FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
		// Links the button to the list so the button follows the list's scrolling.
		fab.attachToListView(mList);
		fab.setOnClickListener(this);
		
		DisabledTextView tvHeader = (DisabledTextView) rootView.findViewById(R.id.tvHeader);
		tvHeader.setText(LanguageManager.getInstance().translate(
				getResources().getString(R.string.dic_Planned_Vacation_Request),
				getResources().getString(R.string.Planned_Vacation_Request)));
		
		// Values are read only once, here; if a map is null the fields stay null, and they are
		// then joined into the query as the text "null".
		userPrefs = new LocalStore(getActivity());
		HashMap<String, String> settings = userPrefs.getSettingsValues();
		if(settings != null)
		{
			companyCode = settings.get("companyCode");
			branchCode = settings.get("branchCode");
			urlSettings = settings.get("urlSettings");
			sharedKey = settings.get("sharedKey");
		}
		
		HashMap<String, String> login = userPrefs.getLoginValues();
		if(login != null)
		{
			employeeCode = login.get("employeeCode");
			employeePassword = login.get("employeePassword");
		}
		
		// reloadRequests, called from onResume, clears this list, so it has to be created here
		// first.
		requests = new ArrayList();
		
		return rootView;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Looks up the time-management fragment by its class-name tag and resets its popup flag;
		// when that fragment is not attached, nothing happens.
		TimeManagementFragment timeManagement = (TimeManagementFragment) getActivity().getSupportFragmentManager().findFragmentByTag
				(TimeManagementFragment.class.getName());
		if (timeManagement != null)
			timeManagement.resetPopupFlag();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Every resume starts again from page 1 and drops the pages loaded before.
		reloadRequests();
	}
	
	public final void loadRequests(String params)
	{
		// A fresh random key encrypts each query; the key is encoded and passed as the first two
		// arguments alongside the encrypted text.
		String alphaNumeric = AppUtils.generateRandomAlphanumeric();
		String encodedParams = AppUtils.encryptAes(params, alphaNumeric);
		// Read from the store on every call; this local shadows the field of the same name.
		String urlSettings = (String) userPrefs.getSettingsValues().get("urlSettings");
		
		// Show loading.
		loadingView.setVisibility(View.VISIBLE);
		
		Call<String> call = ApiClient.createRoutes(getContext(), urlSettings).getPlannedVacationRequestsAPI
				(ParamEncoder.encode(alphaNumeric), ParamEncoder.encode(alphaNumeric), encodedParams, companyCode,
						urlSettings);
		
		// The callbacks run on the main thread, so they can change views directly.
		call.enqueue(new Callback<String>()
		{
			@Override
			public void onFailure(Call<String> call, Throwable t)
			{
				loadingView.setVisibility(View.GONE);
				t.printStackTrace();
				// A failed page is requested again on the next load-more.
				if (pageNum > 1) {
					pageNum -= 1;
				}
				((CustomExpandableListView) rootView.findViewById(R.id.onlineRequestsListView)).finishLoadMore();
			}
			
			@Override
			public void onResponse(Call<String> call, Response<String> response)
			{
				loadingView.setVisibility(View.GONE);
				
				try
				{
					Gson gson = new Gson();
					// A null body, as with a non-2xx response, makes Gson return null and the loop
					// is skipped. A body that is not a JSON array throws, and the generic catch
					// then shows the empty state.
					JsonArray ja = gson.fromJson(response.body(), JsonArray.class);
					int i = 0;
					
					if(ja != null)
					{
						for(i =0; i < ja.size(); i++)
						{
							RequestsItem ri = new RequestsItem();
							JsonParser jp = new JsonParser();
							// getAsJsonObject throws IllegalStateException for an element that is
							// not an object, which the first catch handles.
							ri.setRequestItems(jp.parseComplexItems(ja.get(i).getAsJsonObject()));
							
							requests.add(ri);
						}
					}
					
					// This checks the list built up over all pages, not only the page just
					// received.
					if (requests.size() == 0)
					{
						pageCount = 0;
						showState("empty");
					}
					else
					{
						// Every item carries the total record count; 15 records are shown per page.
						double numberOfRecords = 0.0;
						// Only the last item's count survives the loop. Double division keeps the
						// fraction, so 37 records give ceil(37 / 15) = 3 pages. A missing or
						// non-numeric count throws, and the catch shows the empty state.
						for (i = 0 ; i < requests.size() ; i++)
						{
							RequestsItem request = (RequestsItem) requests.get(i);
							String recordsCount = AppUtils.getRequestValue(request, "numberOfRecords");
							numberOfRecords = Double.parseDouble(recordsCount);
						}
						pageCount = (int) Math.ceil(numberOfRecords / 15);
						showState("full");
					}
				}
				catch (IllegalStateException ex)
				{
					ex.printStackTrace();
					showState("empty");
				}
				catch (Exception e)
				{
					showState("empty");
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * The list must be cleared and pageNum reset before the query is built, because the query
	 * embeds pageNum.
	 */
	public final void reloadRequests()
	{
		requests.clear();
		pageNum = 1;
		// Only the language code from resources precedes the first '&'.
		String urlPart = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode="
				+ branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" +
				employeeCode + "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform +
						"&pageNum=" + pageNum + "&resultPerPage=15&encryptAttachments=1&return=2";
		loadRequests(urlPart);
		
	}
	
	/**
	 * "full" shows the list, "empty" shows the no-data text over the current list, and any other
	 * string is shown as a message in a MessageDialog. A null state passes the first test and
	 * throws at equals, which the catch here only prints.
	 */
	public void showState(String state)
    {
        try
        {
            if(state!=null && state.equals("full"))
            {
                // On page 1 the adapter and listeners are created and attached once; later pages
                // reuse that adapter.
                if(pageNum==1)
                {
                    final CustomExpandableListView listView = (CustomExpandableListView)rootView.findViewById(R.id.onlineRequestsListView);
                    Logger.debug("requestItemsTimeSheet", requests.toString());
                    
                    requestsAdapter = new RequestsExpandableAdapter4(requests, getActivity());
                    listView.setAdapter(requestsAdapter);
					adjustListHeight(requestsAdapter, listView);
	
					// Keep only one group expanded at a time.
					listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener()
					{
						@Override
						public void onGroupExpand(int groupPosition)
						{
							int requestsCount = getRequestsAdapter(PlannedVacationFragment.this).getGroupCount();
							for (int i = 0; i < requestsCount; i++)
							{
								if (i != groupPosition)
								{
									listView.collapseGroup(i);
								}
							}
						}
					});
                    
                    listView.setOnLoadMoreListener(new CustomExpandableListView.OnLoadMoreListener()
                    {
                        @Override
                        public void onLoadMore()
                        {
						     // For example, with pageCount 3, a pageNum of 3 ends the load, while
						     // a pageNum of 2 becomes 3 and page 3 is requested.
						     if(PlannedVacationFragment.this.pageCount<=PlannedVacationFragment.this.pageNum)
						     {
							     listView.finishLoadMore();
							     return;
						     }
						     else if (PlannedVacationFragment.this.pageCount>PlannedVacationFragment.this.pageNum) 
						     {
							     PlannedVacationFragment.this.pageNum++;
						     }
						     else
						     {
							     PlannedVacationFragment.this.pageNum= PlannedVacationFragment.this.pageCount;
						     }
						    
		                    // These are the field values filled in onCreateView.
		                    String urlSettings = getUrlSettings(PlannedVacationFragment.this);
		                    String companyCode = getCompanyCode(PlannedVacationFragment.this);
		                    String branchCode = getBranchCode(PlannedVacationFragment.this);
		                    String sharedKey  = getSharedKey(PlannedVacationFragment.this);
		                    String employeeCode = getEmployeeCode(PlannedVacationFragment.this);
		                    String employeePassword = getEmployeePassword(PlannedVacationFragment.this);
		                    String urlPart = getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" +
				                    branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode +
				                    "&password=" + employeePassword + "&sourceChannel=" + AppConstants.platform + "&pageNum=" +
				                    PlannedVacationFragment.this.pageNum + "&resultPerPage=15&encryptAttachments=1&return=2";
		                    
		                    // The reply appends to requests and calls showState("full") with
		                    // pageNum above 1, which takes the refresh branch below.
		                    startLoad(PlannedVacationFragment.this, urlPart);
                        }
                    });
                }
                else
                {
                    CustomExpandableListView listView = (CustomExpandableListView)rootView.findViewById(R.id.onlineRequestsListView);
                    // The adapter gets back the same list instance, now longer;
                    // notifyDataSetChanged redraws the rows, and finishLoadMore ends the list's
                    // loading state.
                    this.requestsAdapter.setRequests(requests);
                    this.requestsAdapter.notifyDataSetChanged();
                    listView.finishLoadMore();
                }
                loadingView.setVisibility(View.GONE);
                CustomTextView customTextView = (CustomTextView)rootView.findViewById(R.id.noDataText);
                if(requests == null || requests.size()<1)
                {
                	customTextView.setVisibility(View.VISIBLE);
                }
				else
                {
                	customTextView.setVisibility(View.INVISIBLE);
                }
            }
            else if(state.equals("empty"))
            {
                CustomTextView customTextView = (CustomTextView)rootView.findViewById(R.id.noDataText);
                customTextView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                final CustomExpandableListView listView = (CustomExpandableListView)rootView.findViewById(R.id.onlineRequestsListView);
                // The adapter is still rebuilt so that the list shows whatever the requests list
                // holds.
                requestsAdapter = new RequestsExpandableAdapter4(requests, getActivity());
                listView.setAdapter(requestsAdapter);
				adjustListHeight(requestsAdapter, listView);
            }
            else
            {
                final CustomExpandableListView listView = (CustomExpandableListView)rootView.findViewById(R.id.onlineRequestsListView);
                requestsAdapter = new RequestsExpandableAdapter4(requests, getActivity());
                listView.setAdapter(requestsAdapter);
				adjustListHeight(requestsAdapter, listView);
                // The state string itself is the message text shown in the dialog.
                popupDialog = new MessageDialog(getActivity(), state, 2);
                popupDialog.show(getChildFragmentManager(), "pop");
                loadingView.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
	
	
	
	
	
	// ---------------------------- START - GETTER METHODS --------------------------------
	
	/**
	 * A method to access the field {@link #requests}
	 *
	 * @param obj instance whose field {@link #requests} will be accessed.
	 */
	public static ArrayList getRequests(PlannedVacationFragment obj)
	{
		// These static getters give the anonymous listeners above access to the fragment's fields.
		return obj.requests;
	}
	
	/**
	 * A method to access the field {@link #requestsAdapter}
	 *
	 * @param obj instance whose field {@link #requestsAdapter} will be accessed.
	 */
	public static RequestsExpandableAdapter4 getRequestsAdapter(PlannedVacationFragment obj)
	{
		return obj.requestsAdapter;
	}
	
	/**
	 * A method to access the field {@link #urlSettings}
	 *
	 * @param obj instance whose field {@link #urlSettings} will be accessed.
	 */
	public static String getUrlSettings(PlannedVacationFragment obj)
	{
		return obj.urlSettings;
	}
	
	/**
	 * A method to access the field {@link #companyCode}
	 *
	 * @param obj instance whose field {@link #companyCode} will be accessed.
	 */
	public static String getCompanyCode(PlannedVacationFragment obj)
	{
		return obj.companyCode;
	}
	
	/**
	 * A method to access the field {@link #branchCode}
	 *
	 * @param obj instance whose field {@link #branchCode} will be accessed.
	 */
	public static String getBranchCode(PlannedVacationFragment obj)
	{
		return obj.branchCode;
	}
	
	/**
	 * A method to access the field {@link #sharedKey}
	 *
	 * @param obj instance whose field {@link #sharedKey} will be accessed.
	 */
	public static String getSharedKey(PlannedVacationFragment obj)
	{
		return obj.sharedKey;
	}
	
	/**
	 * A method to access the field {@link #employeeCode}
	 *
	 * @param obj instance whose field {@link #employeeCode} will be accessed.
	 */
	public static String getEmployeeCode(PlannedVacationFragment obj)
	{
		return obj.employeeCode;
	}
	
	/**
	 * A method to access the field {@link #employeePassword}
	 *
	 * @param obj instance whose field {@link #employeePassword} will be accessed.
	 */
	public static String getEmployeePassword(PlannedVacationFragment obj)
	{
		return obj.employeePassword;
	}
	
	
	
	// ---------------------------------------------------------------------------------------------
	// ------------------------------ START - ACCESSORS METHODS ------------------------------------
	
	/**
	 * An accessor method to access the method {@link #loadRequests(String)}
	 *
	 * @param obj instance whose method {@link #loadRequests(String)} will be accessed.
	 */
	public static void startLoad(PlannedVacationFragment obj, String params)
	{
		// Lets the load-more listener send later pages through the same request path as the first
		// page.
		obj.loadRequests(params);
	}
	
	// ------------------------------- END - ACCESSORS METHODS -------------------------------------
	// ---------------------------------------------------------------------------------------------
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// No fragment state is saved, so the list and page numbers come back only from the reload
		// in onResume.
		super.onSaveInstanceState(outState);
	}
	
	
}
