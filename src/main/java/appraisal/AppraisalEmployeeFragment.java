/*
 * Shows one team member's appraisal results in a grid, with a header for that member. onCreateView
 * reads company and login values from LocalStore and the member, survey id and date from the
 * arguments, then fills the header and starts the photo load. onActivityCreated either restores a
 * saved item list or calls fetchEmployeeStatistics, which builds a query string and hands it to
 * loadStatistics. loadStatistics encrypts that string with a fresh random key, sends it, and turns
 * the first object of the reply into an optional result line plus grid items sorted by their sort
 * value. onCreateView must run before any request, because the views and codes used there are set
 * in it.
 */
package appraisal;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import app.adapter.JsonItemAdapter;
import app.base.BaseListFragment;
import app.network2.ApiClient;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.bean.JSONItem;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.DisabledTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import app.util2.ImageLoadCallback;
import app.util2.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppraisalEmployeeFragment  extends BaseListFragment implements View.OnTouchListener {
	
	/**
	 * Set in onCreateView from the settings and login maps of LocalStore; they stay null when a
	 * map is null.
	 */
	public String companyCode,branchCode,urlSettings,sharedKey,employeeCode,employeePassword;
	public JsonItemAdapter menuAdapter;
	public GridView menuGrid;
	public LocalStore session;
	public String surveyId,surveyDate;
	/**
	 * Null until a reply is parsed or a saved list is restored; a non-null list stops
	 * onActivityCreated from fetching again.
	 */
	public ArrayList<JSONItem> appraisalList;
	public DisabledTextView nameText,positionText,idText,resultText;
	public ImageView userImage,loadingImage;
	public MessageDialog messageDialog;
	public EmployeeTeam employeeTeam;
	 
	/**
	 * A new random key is made for every call, and it travels with the request, passed through
	 * ParamEncoder, as the first two arguments.
	 */
	public final void loadStatistics(String loginInfo)
	{
		String encryptionKey = AppUtils.generateRandomAlphanumeric();
		String encodedLoginInfo=AppUtils.encryptAes(loginInfo, encryptionKey);
		HashMap<String, String> settingsMap=session.getSettingsValues();
		// The base URL is read from settings again here, not from urlSettings; it is both the
		// route base and the last request argument.
		final String url = settingsMap.get("urlSettings");
		
		// Each callback hides this again, unless the fragment is no longer attached by then.
		loadingImage.setVisibility(View.VISIBLE);
		Call<String> call=ApiClient.createRoutes(getContext(),url).getEmpAppraisalStatisticsAPI(ParamEncoder.encode(encryptionKey),
				ParamEncoder.encode(encryptionKey),encodedLoginInfo, companyCode, url);
		call.enqueue(new Callback<String>() {
				   @Override
				   public void onResponse(Call<String> call, Response<String> response) {
					   // The reply can arrive after the fragment has left its activity, so views
					   // are not touched then.
					   if (getActivity() == null) return;
					   // A reply without a body (the server failed) shows the error as a failure does.
					   if (response.body() == null) {
						   onFailure(call, new IOException("HTTP " + response.code()));
						   return;
					   }
					   loadingImage.setVisibility(View.GONE);
					   try {
						   JSONArray resultArray = new JSONArray(response.body());
						   // Only the first element is read; an empty array throws JSONException
						   // and ends in the no-data state below.
						   JSONObject jObject=resultArray.getJSONObject(0);
						   if (jObject.has("FinalResult")){
							   // A blank or "-" value hides the result line; otherwise it reads
							   // "text: value", e.g. text "Total" and value "85" give "Total: 85".
							   if (jObject.getJSONObject("FinalResult").getString("value").trim().equals("") ||
							   		jObject.getJSONObject("FinalResult").getString("value").trim().equals("-")){
								   resultText.setVisibility(View.GONE);
							   }
							   else{
								   resultText.setText(String.format("%s: %s",
										   jObject.getJSONObject("FinalResult").getString("text"),
										   jObject.getJSONObject("FinalResult").getString("value")));
							   }
							   // Removed so that parseJsonItemsSafe does not turn the final result
							   // into a grid item.
							   jObject.remove("FinalResult");
						   }
						   else{
							   resultText.setVisibility(View.GONE);
						   }
						   appraisalList=AppUtils.parseJsonItemsSafe(jObject);
						   Logger.debug("items",appraisalList.toString());
						   // Ascending by sort value; Collections.sort is stable, so equal values
						   // keep their parsed order.
						   Collections.sort(appraisalList, new Comparator<JSONItem>() {
								@Override
								public int compare(JSONItem lhs, JSONItem rhs) {
									if (lhs.getSort() < rhs.getSort()){
										return -1;
									}
									if (lhs.getSort() > rhs.getSort()){
										return 1;
									}
									return 0;
								}
							}); 
						   // With no items the grid keeps whatever adapter it had, and only the
						   // no-data text is shown.
						   if (appraisalList.size()>0){
								menuAdapter = new JsonItemAdapter(appraisalList,
										R.layout.custom_appersial_progress,
										getActivity());
							   menuGrid.setAdapter(menuAdapter);
							   ((CustomTextView)rootView.findViewById(R.id.noDataText))
									   .setVisibility(View.GONE);
						   }
						   else{
							   appraisalList=new ArrayList<>();
							   ((CustomTextView)rootView.findViewById(R.id.noDataText))
									   .setVisibility(View.VISIBLE);
						   }
					   }
					   catch (JSONException e){
						   // Any parse error leaves an empty list, so a later save and restore
						   // shows no data and sends no new request.
						   e.printStackTrace();
						   appraisalList=new ArrayList<>();
						   ((CustomTextView)rootView.findViewById(R.id.noDataText))
								   .setVisibility(View.VISIBLE);
					   }
				   }

				   @Override
				   public void onFailure(Call<String> call, Throwable t) {
					   if (getActivity() == null) return;
					   loadingImage.setVisibility(View.GONE);
					   t.printStackTrace();
					   // If showing the dialog throws, a long toast shows the same message.
					   try {
						   messageDialog = new MessageDialog(getActivity(),
								   getResources().getString(R.string.unknownError), 2);
						   messageDialog.show(getChildFragmentManager(), "pop");
					   }
					   catch (Exception e){
						   Toast.makeText(getActivity(),
								   "" + getResources().getString(R.string.unknownError),
								   Toast.LENGTH_LONG).show();
					   }
				   }
			   }
		);
	}
		
	/**
	 * The query begins with the language resource string, and every value is appended as it is; a
	 * null field appears as the text "null".
	 */
	public final void fetchEmployeeStatistics(){
		final String loginInfo = getResources().getString(R.string.language) +
				"&companyCode=" + companyCode +
				"&branchCode=" + branchCode +
				"&sharedKey=" + sharedKey +
				"&employeeCode=" + employeeCode +
				"&password=" + employeePassword +
				"&Subordinate=" + employeeTeam.getEmployeeID() +
				"&Servey=" + surveyId +
				"&AppraisalDate=" + surveyDate +
				"&sourceChannel=" + AppConstants.platform +
				"&requestOptions=1"+
				"&return=2";
		loadStatistics(loginInfo);
	}
			
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The saved list is used directly, and the empty-list case shows the no-data text.
        if (savedInstanceState != null && savedInstanceState.containsKey("AppraisalValuelist")) {
        	appraisalList=(ArrayList<JSONItem>) savedInstanceState.getSerializable("AppraisalValuelist");
            menuAdapter = new JsonItemAdapter(appraisalList,
					R.layout.custom_appersial_progress,
            		getActivity());
            menuGrid.setAdapter(menuAdapter);
            if (appraisalList.size() == 0)
            	((CustomTextView)rootView.findViewById(R.id.noDataText))
						.setVisibility(View.VISIBLE);
        }
        
        // Fetches on a fresh start, or when state was saved before any list existed.
        if (savedInstanceState == null || appraisalList == null)
        	fetchEmployeeStatistics();
        
        // onCreateView has already restored the member from the same bundle, so the fetch above
        // uses the saved member.
        if (savedInstanceState != null && savedInstanceState.containsKey("employeeTeam"))
	    	employeeTeam =(EmployeeTeam) savedInstanceState.getSerializable("employeeTeam");

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		// rootView is kept on the base class; the request callbacks use it to find the no-data
		// text.
		rootView =(ViewGroup) inflater.inflate(R.layout.appersial_employee, container, false);
		
		session=new LocalStore(getActivity());
		
		HashMap<String, String> settingsMap=session.getSettingsValues();
		
		if (settingsMap!=null){
			companyCode = settingsMap.get("companyCode");
			branchCode = settingsMap.get("branchCode");
			urlSettings = settingsMap.get("urlSettings");
			sharedKey=settingsMap.get("sharedKey"); 
		}
		
		// The arguments must carry the member; a saved member replaces it further down.
		employeeTeam=(EmployeeTeam) getArguments().getSerializable("employeeTeam");
		
		HashMap<String, String> loginMap=session.getLoginValues();
		
		if (loginMap!=null){
			employeeCode = loginMap.get("employeeCode");
			employeePassword = loginMap.get("employeePassword");
		}
		
		// Used as a text colour, so only the ID line takes the theme colour.
		int colorThemeResId = AppUtils.getThemeColor(getActivity(), true);
		nameText=rootView.findViewById(R.id.nametext);
		positionText=rootView.findViewById(R.id.positiontext);
		idText=rootView.findViewById(R.id.idtext);
		idText.setTextColor(colorThemeResId);
		resultText = rootView.findViewById(R.id.resulttxt);
		surveyId=getArguments().getString("surveyId");
		surveyDate=getArguments().getString("surveyDate");
		
		if (savedInstanceState != null && savedInstanceState.containsKey("employeeTeam"))
	    	employeeTeam =(EmployeeTeam) savedInstanceState.getSerializable("employeeTeam");
		
		Logger.debug("info",AppUtils.getUserLogin(getActivity()).toString());
		
		AppUtils.getUserLogin(getActivity());

		// Any exception while filling the header is swallowed, so the fields keep their layout
		// text.
		try {
			nameText.setText(employeeTeam.getEmployeeName());

			positionText.setText(employeeTeam.getPosition());

			idText.setText("ID# "+employeeTeam.getEmployeeID());
		} catch (Exception e) {}
		
        if (AppUtils.isEnglishLanguageWithContext(getActivity()))
        	nameText.setTypeface(Typeface.createFromAsset
        			(getActivity().getAssets(), "Proxima Nova Bold.ttf"));
        else
        	nameText.setTypeface(Typeface.createFromAsset
        			(getActivity().getAssets(), "BahijBadiya-Bold.ttf"));

		loadingImage=rootView.findViewById(R.id.loadingImageView);
		userImage=rootView.findViewById(R.id.userImage);

		// The photo URL is the settings base URL followed by the member's image path.
		String imagePath = session.getSettingsValues().get("urlSettings") +
				employeeTeam.getImage();
		ImageLoader.instance()
				.load(imagePath)
				.crop()
				.circle()
				.placeholder(employeeTeam.getSex().equals("1")
						? R.drawable.male : R.drawable.cardfe)
				.error(!employeeTeam.getSex().equals("1")
						? R.drawable.cardfe : R.drawable.male)
				.into(userImage,new ImageLoadCallback() {
					@Override
					public void onSuccess() {
						// Clears any colour filter once the real photo has loaded.
						userImage.setColorFilter(Color.TRANSPARENT);
					}

					@Override
					public void onError(Exception e) {
					}
				});

		menuGrid = rootView.findViewById(R.id.menu);
		
		menuGrid.setOnTouchListener(this);
		
		// onSetup comes from BaseListFragment and runs after all views here are bound.
		onSetup();
        
		return rootView;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		 // The list is stored only when non-null, so onActivityCreated fetches when none was
		 // saved.
		 if (appraisalList != null) 
			 savedInstanceState.putSerializable("AppraisalValuelist", appraisalList);
		 savedInstanceState.putSerializable("employeeTeam", employeeTeam);
	   }
	
	@Override
	public void onPause() {
		super.onPause();
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On each touch the parent is told not to intercept, so the grid keeps its own scrolling;
		// returning false lets the grid still handle the event.
		v.getParent().requestDisallowInterceptTouchEvent(true);
		return false;
	}

}
