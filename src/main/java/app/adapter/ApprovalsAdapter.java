/*
 * Shows pending workflow requests as an expandable list. Each group row shows the requester, with
 * approve and reject buttons, and has one child row with details, a comment box, attachments and
 * links to consult, delegate and history dialogs. The constructor reads settings and login values
 * from LocalStore, and approve and reject put them into a query string. submitRequest encrypts
 * that string with a fresh random key and posts it through ApiClient. On success it animates the
 * row closed, then removes the request and notifies the list. The comments list matches
 * requestItems index by index, and CommentWatcher keeps it updated. Consult and delegate dialogs
 * report back through the listener methods, and a delegation collapses the row through
 * collapseRow.
 */
package app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.util2.ImageLoader;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Attachments;
import com.fenrevan.android.mename.bean.ComplexJSONItem;
import com.fenrevan.android.mename.bean.ConsultWith;
import com.fenrevan.android.mename.bean.DelegateWith;
import com.fenrevan.android.mename.bean.OtherDetailsDelegate;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDisableTextView;
import com.fenrevan.android.mename.custom.CustomImageButtonView;
import com.fenrevan.android.mename.custom.CustomImageButtonViewBasic;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.MessageDialog2;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import app.network2.ApiClient;
import app.screens.ApprovalsFragment2;
import app.screens.CommentsDialogFragment;
import app.screens.ConsultWithDialog;
import app.screens.ConsultationHistoryDialogFragment;
import app.screens.DelegateDialogFragment;
import app.screens.FinancialClaimDetailsDialog;
import app.screens.UpgradeDetailsDialog;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DownloadHelper;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextCipher;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApprovalsAdapter extends BaseExpandableListAdapter
		implements OnClickListener, ConsultWithDialog.ConsultListener, DelegateDialogFragment.DelegateListener, DelegateDialogFragment.DelegateMarker {

	/**
	 * Names shown by the most recent attachment dialog; an item click uses its position as an
	 * index into this array to build the download URL.
	 */
	public String[] attachmentNames;
	public Activity activity;
	public ViewGroup rootView;
	public ApprovalsFragment2 listener;
	/**
	 * Holds one RequestsItem per group, indexed by group position; entries are removed after a
	 * successful action or delegation, so later indices shift down.
	 */
	public ArrayList requestItems;
	public LayoutInflater inflater;
	/**
	 * Refers to this adapter so the anonymous animation classes can call getGroupCount and
	 * notifyDataSetChanged on it.
	 */
	public BaseExpandableListAdapter self;
	/**
	 * Reset on every group bind to the approve button's parent, so it refers to the row bound most
	 * recently; findGroupRow returns it when it cannot find the real row.
	 */
	public View approvalButtonParent;
	/**
	 * Filled from the request when the details or check-in button is clicked and passed straight
	 * on to the dialog or attendance screen.
	 */
	public String workflowEmployeeCode;
	public String workflowEmployeeName;
	public String transactionDate;
	public String transactionDateCopy;
	/**
	 * Maps each comment EditText instance to its single watcher, so a recycled EditText is never
	 * given a second listener.
	 */
	public Map commentWatchers = new HashMap();
	public int groupCount = 0;
	/**
	 * Records the index of the last submitted request.
	 */
	public int selectedPosition = 0;
	/**
	 * The delegate row clicked last; findGroupRow climbs up from this view to find the
	 * ExpandableListView after a delegation.
	 */
	public LinearLayout expandedHolder;
	/**
	 * Rebuilt on every child bind from a WorkflowD value that parses as an object, so each click
	 * handler captures its own copy instead of reading this field.
	 */
	public JSONObject otherDetailsJson;
	/**
	 * Rebuilt on each click of the other-details row and handed to the comments dialog.
	 */
	public ArrayList delegateList;
	/**
	 * Set when a WorkflowD value parses as an array; reset to empty on each child bind.
	 */
	public JSONArray workflowDetailsArray;

	/**
	 * Set by submitRequest so the request callbacks can animate the row and re-enable the buttons.
	 */
	public View actionRow;
	public View approveButton;
	public View rejectButton;
	public ImageView loadingImage;

	/**
	 * Read in the constructor and again in submitRequest, so a URL setting changed after
	 * construction is still used for the request itself.
	 */
	public LocalStore sessionPrefs;

	// Session values
	public String companyCode;
	public String branchCode;
	public String urlSettings;
	public String sharedKey;
	public String employeeCode;
	public String employeePassword;

	/**
	 * Holds one slot per request, in the same order as requestItems; null means nothing has been
	 * typed for that request.
	 */
	public List comments = new ArrayList();

	/**
	 * Copies session values into fields once. If the settings or login map is null, the matching
	 * fields stay null and are concatenated as the text "null" in request parameters.
	 */
	public ApprovalsAdapter(

			ArrayList requests, Activity activity, ViewGroup rootView,

			ApprovalsFragment2 listener ){

		this.requestItems = requests;
		this.activity = activity;
		this.listener = listener;
		this.inflater = LayoutInflater.from( activity );
		this.rootView = rootView;

		sessionPrefs = new LocalStore(activity);
		if(sessionPrefs.getSettingsValues() != null){
			HashMap settingsValues = sessionPrefs.getSettingsValues();
			companyCode = (String) settingsValues.get("companyCode");
			branchCode = (String) settingsValues.get("branchCode");
			urlSettings = (String) settingsValues.get("urlSettings");
			sharedKey = (String) settingsValues.get("sharedKey");
		}


		// rootView must contain this id, because submitRequest shows and hides this view around
		// every request.
		loadingImage = (ImageView) rootView.findViewById(R.id.loadingImageView);

		if(sessionPrefs.getLoginValues() != null){
			HashMap loginValues = sessionPrefs.getLoginValues();
			employeeCode = (String) loginValues.get("employeeCode");
			employeePassword = (String) loginValues.get("employeePassword");
		}

		int themeColor = AppUtils.getThemeColor(activity,true);


		// Seeds one null per request so every index exists before CommentWatcher calls set, which
		// throws for an index that has not been added.
		for ( int i = 0; i < requests.size(); i++ ){
			comments.add(null);
		}

		self = ApprovalsAdapter.this;

	}

	/**
	 * Child views read requestItems directly, so no child object is exposed.
	 */
	@Override
	public Object getChild( int groupPosition, int childPosition ){

		return null;

	}

	/**
	 * Each group has exactly one child, so this id is always 0 for valid calls.
	 */
	@Override
	public long getChildId( int groupPosition, int childPosition ){

		return childPosition;

	}

	/**
	 * Builds the single detail row for a request. It sorts the request's items into history
	 * arrays, workflow details and plain fields, renders the plain fields as HTML, switches the
	 * optional sections on or off by request values, and wires each section to its dialog. Click
	 * handlers capture groupPosition from this bind, so a recycled row always acts on the request
	 * it currently shows.
	 */
	@Override
	public View getChildView( final int groupPosition, int childPosition, boolean isLastChild,

			View convertView, ViewGroup parent ){

		View rowView;
		ChildViewHolder childViewHolder;

		// A new row caches all view lookups in a ChildViewHolder stored as the row's tag; recycled
		// rows read them back below.
		if( convertView == null ){

			// inflate new row
			rowView = inflater.inflate( R.layout.approvals_child_list_item, null );

			// save view references in the view holder
			childViewHolder = new ChildViewHolder();
			childViewHolder.messageText = ( CustomTextView )rowView.findViewById( R.id.childTxt );
			childViewHolder.claimDetailsContainer = (LinearLayout) rowView.findViewById(R.id.claimDetailsContainer);
			childViewHolder.attachmentButton = ( CustomImageButtonViewBasic )rowView
					.findViewById( R.id.attachmentButton );
			childViewHolder.attachmentHolder = ( LinearLayout )rowView
					.findViewById( R.id.attachmentHolder );
			childViewHolder.detailsButtonHolder = (LinearLayout) rowView.findViewById(R.id.detialsButtonHolder);
			childViewHolder.attachmentsLabel = ( TextView )rowView
					.findViewById( R.id.mis_attachments_list_label );
			childViewHolder.commentEdit = ( EditText )rowView.findViewById( R.id.editTextComment );
			childViewHolder.checkInButton = (CustomButtonView) rowView.findViewById(R.id.ralsaVelButton);
			childViewHolder.detailsButton = (CustomButtonView) rowView.findViewById(R.id.details_button);

			childViewHolder.managerComment = (CustomDisableTextView) rowView.findViewById(R.id.managerComment);
			childViewHolder.consultWith = (CustomDisableTextView) rowView.findViewById(R.id.consultwith);
			childViewHolder.consultationManager = (CustomDisableTextView) rowView.findViewById(R.id.consultationManager);

			childViewHolder.managerHolder = (LinearLayout) rowView.findViewById(R.id.ll1);
			childViewHolder.consultationHolder = (LinearLayout) rowView.findViewById(R.id.ll2);
			childViewHolder.consultWithHolder = (LinearLayout) rowView.findViewById(R.id.ll3);

			childViewHolder.delegateHolder = (LinearLayout) rowView.findViewById(R.id.ll4);
			childViewHolder.otherDetailsHolder = (LinearLayout) rowView.findViewById(R.id.ll5);
			rowView.setTag( childViewHolder );

		}else{

			// reuse existing row
			rowView = convertView;

			// get view references from the holder
			childViewHolder = (ChildViewHolder)rowView.getTag();

		}

		// Looks the watcher up by the EditText instance because that instance moves between groups
		// as rows are recycled.
		CommentWatcher commentWatcher = (CommentWatcher)commentWatchers.get(childViewHolder.commentEdit);

		if ( commentWatcher == null ) {
			commentWatcher = new CommentWatcher(groupPosition, childViewHolder.commentEdit);
			commentWatchers.put(childViewHolder.commentEdit, commentWatcher);
		}

		// The position must be updated before setText below, because setText fires
		// afterTextChanged. Otherwise the restored text would be written into the slot of the
		// group this EditText showed before.
		commentWatcher.setPosition(groupPosition);

        String value;

		// An index past the end of comments, for example after a removal, makes get throw; the box
		// is then shown empty.
		try {
            value = (String) comments.get(groupPosition);
		} catch (Exception e) {
			value = "";
		}

		// Because the watcher already points at groupPosition, this writes the same value back to
		// its own slot; empty text stores null.
		childViewHolder.commentEdit.setText(value);

		ArrayList<ComplexJSONItem> subItems = ( (RequestsItem)requestItems.get( groupPosition ) ).getRequestItems();
		JSONArray managerCommentsJson = new JSONArray();
		JSONArray consultantCommentsJson = new JSONArray();

		ArrayList<ComplexJSONItem> subItems2 = new ArrayList<>();

		// Both are reset here so a request without a WorkflowD item does not show the previous
		// row's workflow data.
		workflowDetailsArray = new JSONArray();
		otherDetailsJson = new JSONObject();

		// Only items with a sub item and a non-blank value are used. ConsultationHistory and
		// ManagerComments go to their own arrays, WorkflowD goes to the workflow details, and
		// every other key is shown as a plain field. A value that fails to parse leaves the
		// matching array or object empty.
		for ( int i = 0; i < subItems.size(); i++ ) {
			if ( subItems.get( i ).getSubJSONItem() != null
					&& ( subItems.get( i ).getSubJSONItem() == null
							|| !subItems.get( i ).getSubJSONItem().getValue().trim().equals( "" ) ) ) {
				if(subItems.get(i).getSubJSONItem() != null && subItems.get(i).getKey().equals("ConsultationHistory")) {
					try {
						consultantCommentsJson = new JSONArray(String.valueOf(subItems.get(i).getSubJSONItem().getValue()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if(subItems.get(i).getSubJSONItem() != null && subItems.get(i).getKey().equals("ManagerComments")) {
					try {
						managerCommentsJson = new JSONArray(String.valueOf(subItems.get(i).getSubJSONItem().getValue()));
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {

					if(subItems.get(i).getSubJSONItem() != null && subItems.get(i).getKey().equals("WorkflowD")) {
						try {
							workflowDetailsArray = new JSONArray(String.valueOf(subItems.get(i).getSubJSONItem().getValue()));
						} catch (JSONException e) {
							e.printStackTrace();
							// Not an array, so read the workflow details as an object
							try {
								if ( subItems.get( i )
										.getSubJSONItem() == null || (  subItems.get( i )
										.getSubJSONItem() != null
										&&  !subItems.get( i ).getSubJSONItem().getValue().trim().equals( "" ) ) ) {
									if(subItems.get(i).getSubJSONItem() != null && subItems.get(i).getKey().equals("WorkflowD")) {

										otherDetailsJson = new JSONObject(String.valueOf(subItems.get(i).getSubJSONItem().getValue()));
									}
								}
							} catch (JSONException jsonException) {
								jsonException.printStackTrace();
							}

						}
					}  else {

						if(!subItems.get(i).getKey().equals("WorkflowD")) {
							subItems2.add( subItems.get( i ) );
						}
					}
				}
			}
		}

		// Each field becomes "<b>label : </b>value", with the value HTML-escaped and followed by a
		// blank line. For example, fields A=x and B=y with no attachment give "<b>A :
		// </b>x<br/><br/><b>B : </b>y<br/>". The last field has no break when the attachment value
		// has two or more characters, and one break otherwise.
		String message = "";
		for ( int i = 0; i < subItems2.size(); i++ ){

			// The attendance_time handling below runs only for entries that are not last; a last
			// attendance_time field is printed raw.
			if(i == subItems2.size()-1) {
				if (AppUtils.getRequestValue((RequestsItem) requestItems.get(groupPosition), "attachment").length() != 0 && AppUtils.getRequestValue((RequestsItem) requestItems.get(groupPosition), "attachment").length() != 1) {
					message = message + "<b>" + subItems2.get(i).getSubJSONItem().getText() + " : </b>"
							+ TextUtils.htmlEncode(subItems2.get(i).getSubJSONItem().getValue());
				} else {
					message = message + "<b>" + subItems2.get(i).getSubJSONItem().getText() + " : </b>"
							+ TextUtils.htmlEncode(subItems2.get(i).getSubJSONItem().getValue()) + "<br/>";
				}
			} else {
				// The value carries both languages. For example, "{eng:8 AM,ar:X}" loses its
				// braces and prefixes, becomes "8 AM,X", and splits on the comma to give index 0
				// for English and index 1 otherwise.
				if(subItems2.get(i).getKey().equals("attendance_time")) {
					String timeFormat = subItems2.get(i).getSubJSONItem().getValue();
					String timeFormUpdated = timeFormat.replace("{", "")
							.replace("}", "")
							.replace("eng:", "")
							.replace("ar:", "");
					String[] array = timeFormUpdated.split(",");
					if (AppUtils.isEnglishLanguage()) {
						message = message + "<b>" + subItems2.get(i).getSubJSONItem().getText() + " : </b>"
								+ TextUtils.htmlEncode(array[0].replace("eng:", "")) + "<br/><br/>";
					} else {
						message = message + "<b>" + subItems2.get(i).getSubJSONItem().getText() + " : </b>"
								+ TextUtils.htmlEncode(array[1].replace("ar:", "")) + "<br/><br/>";
					}

				} else {
					message = message + "<b>" + subItems2.get(i).getSubJSONItem().getText() + " : </b>"
							+ TextUtils.htmlEncode(subItems2.get(i).getSubJSONItem().getValue()) + "<br/><br/>";
				}
			}
		}

		// The check-in row is visible only for transaction code "42".
		if (AppUtils.getRequestValue((RequestsItem) requestItems.get(groupPosition), "transactionCode").equals("42")) {
			((ViewGroup) childViewHolder.checkInButton.getParent()).setVisibility(View.VISIBLE);
		} else {
			((ViewGroup) childViewHolder.checkInButton.getParent()).setVisibility(View.GONE);
		}

		// A patch value of 0 passes either check. For example, stored code 2100 with patch 5 fails
		// both clauses (patch below 12, code below 2208), so the claim row stays hidden even for
		// code "57".
		if ((AppUtils.getStoredVersionCode(activity) >= 2009
				&& (AppUtils.getPatchVersion(activity) >= 12 || AppUtils.getPatchVersion(activity) == 0))
				||
				(AppUtils.getStoredVersionCode(activity) >= 2208
						&& (AppUtils.getPatchVersion(activity) >= 2 || AppUtils.getPatchVersion(activity) == 0))) {
			if (AppUtils.getRequestValue((RequestsItem) requestItems.get(groupPosition), "transactionCode").equals("57")) {
				childViewHolder.claimDetailsContainer.setVisibility(View.VISIBLE);
			} else {
				childViewHolder.claimDetailsContainer.setVisibility(View.GONE);
			}
		} else {
			childViewHolder.claimDetailsContainer.setVisibility(View.GONE);
		}

		// Opens the claim dialog with the RequestsItem of the group captured at bind time.
		childViewHolder.claimDetailsContainer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				FragmentManager fragmentManager = ((BaseActivityHome)activity).getSupportFragmentManager();

				RequestsItem requestsItem = (RequestsItem) requestItems.get(groupPosition);

				FinancialClaimDetailsDialog dialog = new FinancialClaimDetailsDialog(requestsItem);
				dialog.show(fragmentManager, "claimDetails");
			}
		});

		// The details row is visible only for transaction codes "62" and "15".
		if (AppUtils.getRequestValue((RequestsItem) requestItems.get(groupPosition), "transactionCode").equals("62") ||
				AppUtils.getRequestValue((RequestsItem) requestItems.get(groupPosition), "transactionCode").equals("15") ){

			((ViewGroup) childViewHolder.detailsButtonHolder.getParent()).setVisibility(View.VISIBLE);
		} else {
			((ViewGroup) childViewHolder.detailsButtonHolder.getParent()).setVisibility(View.GONE);
		}

		// Passes WF_serial, the workflow employee code and the transaction code to
		// UpgradeDetailsDialog; the employee code is also kept in the shared field.
		childViewHolder.detailsButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentManager manager;
				UpgradeDetailsDialog newFragment;

				manager = ((BaseActivityHome) activity).getSupportFragmentManager();

				workflowEmployeeCode = AppUtils.getRequestSubValue((RequestsItem)requestItems.get(groupPosition), "workflowEmployeeCode");

				newFragment =  new UpgradeDetailsDialog(AppUtils.getRequestValue((RequestsItem) requestItems.get(groupPosition), "WF_serial")
					, workflowEmployeeCode , AppUtils.getRequestValue((RequestsItem)requestItems.get(groupPosition), "transactionCode"));

				newFragment.show(manager, "DetailsDialog");

			}
		});

		// transactionDate is read twice into two fields, and both are passed on to the attendance
		// screen.
		childViewHolder.checkInButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				transactionDate = AppUtils.getRequestSubValue(
						(RequestsItem)requestItems.get(groupPosition), "transactionDate");
				transactionDateCopy = AppUtils.getRequestSubValue((RequestsItem)requestItems.get(groupPosition), "transactionDate");
				workflowEmployeeCode = AppUtils.getRequestSubValue( (RequestsItem)requestItems.get(groupPosition), "workflowEmployeeCode");
				workflowEmployeeName = AppUtils.getRequestSubValue( (RequestsItem)requestItems.get(groupPosition), "workflowEmployeeName");

				((BaseActivityHome)activity).showAttendanceRecord(workflowEmployeeName , workflowEmployeeCode , transactionDate, transactionDateCopy);



			}
		});

		// These final copies let the history click handlers capture the arrays parsed in this
		// bind.
		JSONArray finalManagerCommentsJson = managerCommentsJson;
		if(managerCommentsJson.length() == 0) {
			childViewHolder.managerHolder.setVisibility(View.GONE);
		} else {
			childViewHolder.managerHolder.setVisibility(View.VISIBLE);
		}

		JSONArray finalConsultantCommentsJson = consultantCommentsJson;
		if(consultantCommentsJson.length() == 0) {
			childViewHolder.consultationHolder.setVisibility(View.GONE);
		} else {
			childViewHolder.consultationHolder.setVisibility(View.VISIBLE);
		}

		// A value that contains the key name hides the consult row, and so does any value other
		// than "1".
		if(AppUtils.getRequestValue( (RequestsItem)requestItems.get(groupPosition), "show_consult_with").contains("show_consult_with")){
			childViewHolder.consultWithHolder.setVisibility(View.GONE);
		} else if(AppUtils.getRequestValue( (RequestsItem)requestItems.get(groupPosition), "show_consult_with").equals("1")) {
			childViewHolder.consultWithHolder.setVisibility(View.VISIBLE);
		} else {
			childViewHolder.consultWithHolder.setVisibility(View.GONE);
		}


		// The tag holds the group position; the click handler parses it back with Integer.parseInt
		// to pick the request.
		childViewHolder.consultWithHolder.setTag(groupPosition);
		childViewHolder.consultWithHolder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				Logger.debug("consultationManager", "consultationManager");
				FragmentManager fm = ((BaseActivityHome) activity).getSupportFragmentManager();

				String workFlowSerial = ( (RequestsItem)requestItems.get(Integer.parseInt(view.getTag().toString())) ).getKey();
				String workFlowBranch = AppUtils.getRequestValue((RequestsItem) requestItems.get(Integer.parseInt(view.getTag().toString())), "workflowBranchCode");
				String WFSerial = AppUtils.getRequestValue((RequestsItem) requestItems.get(Integer.parseInt(view.getTag().toString())), "WF_serial");

				// A non-empty WF_serial replaces the request key as the workflow serial sent to
				// the dialog.
				if ( WFSerial != null && !WFSerial.equals( "" ) ) {
					workFlowSerial = WFSerial;
				}


				ConsultWithDialog dialog = new ConsultWithDialog(
						workFlowSerial,
						workFlowBranch,
						AppUtils.getRequestSubValue( (RequestsItem)requestItems.get(groupPosition), "workflowEmployeeCode"),
						AppUtils.getRequestValue((RequestsItem) requestItems.get(groupPosition), "consult_committee_name"),
						AppUtils.getRequestValue((RequestsItem) requestItems.get(groupPosition), "consult_notes1"),
						AppUtils.getRequestValue((RequestsItem) requestItems.get(groupPosition), "consult_notes"),
						activity,
				    groupPosition,
					AppUtils.getRequestValue((RequestsItem)requestItems.get(groupPosition), "consult_committee_code")
      );
		    // Registering the adapter means a saved consultation comes back through onConsultSaved
		    // with this group's position.
		    dialog.listener = ApprovalsAdapter.this;
				dialog.show(fm, "CommentsManagerDialog");
			}
		});

		// Same visibility rule as consult: a value that contains the key name hides the row, and
		// only "1" shows it.
		if(AppUtils.getRequestValue( (RequestsItem)requestItems.get(groupPosition), "show_delegate").contains("show_delegate")){
			childViewHolder.delegateHolder.setVisibility(View.GONE);
		} else if(AppUtils.getRequestValue( (RequestsItem)requestItems.get(groupPosition), "show_delegate").equals("1")) {
			childViewHolder.delegateHolder.setVisibility(View.VISIBLE);
		} else {
			childViewHolder.delegateHolder.setVisibility(View.GONE);
		}

		childViewHolder.delegateHolder.setTag(groupPosition);
		childViewHolder.delegateHolder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Remembered so onDelegate can find this row's list through findGroupRow once the
				// dialog reports back.
				expandedHolder  = (LinearLayout) view;
				Logger.debug("consultationManager", "consultationManager");
				FragmentManager fm = ((BaseActivityHome) activity).getSupportFragmentManager();

				String workFlowSerial = ( (RequestsItem)requestItems.get(Integer.parseInt(view.getTag().toString())) ).getKey();
				String workFlowBranch = AppUtils.getRequestValue((RequestsItem) requestItems.get(Integer.parseInt(view.getTag().toString())), "workflowBranchCode");
				String WFSerial = AppUtils.getRequestValue((RequestsItem) requestItems.get(Integer.parseInt(view.getTag().toString())), "WF_serial");

				if ( WFSerial != null && !WFSerial.equals( "" ) ) {
					workFlowSerial = WFSerial;
				}


				DelegateDialogFragment dialog = new DelegateDialogFragment(
						workFlowSerial,
						workFlowBranch,
						activity,
						groupPosition,
						AppUtils.getRequestValue((RequestsItem)requestItems.get(groupPosition), "app_serial"));
				// The adapter is both listener and marker, so a completed delegation calls
				// onDelegate, which collapses and removes this row.
				dialog.listener = ApprovalsAdapter.this;
				dialog.marker = ApprovalsAdapter.this;
				dialog.show(fm, "CommentsManagerDialog");
			}
		});

		if(otherDetailsJson.length() == 0) {
				childViewHolder.otherDetailsHolder.setVisibility(View.GONE);
			} else {
				childViewHolder.otherDetailsHolder.setVisibility(View.VISIBLE);
			}

		childViewHolder.otherDetailsHolder.setTag(groupPosition);
		// The otherDetailsJson field is overwritten by every later bind, so the handler keeps this
		// bind's object in a final local.
		final JSONObject boundOtherDetailsJson = otherDetailsJson;
		childViewHolder.otherDetailsHolder.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View view) {
				JSONObject otherDetailsJson = boundOtherDetailsJson;
				// Each key must map to an object with all five string fields. If getString throws
				// for a missing field, the list keeps the entries read so far and the dialog still
				// opens with them.
				if(otherDetailsJson.length() > 0) {
					try {
						delegateList = new ArrayList();
						JSONObject secundObject = new JSONObject(String.valueOf(otherDetailsJson));
						Iterator<String> keys = secundObject.keys();

						while (keys.hasNext()) {
							String key = keys.next();
							JSONObject value = secundObject.getJSONObject(key);

							OtherDetailsDelegate otherDetailsDelegate = new OtherDetailsDelegate();
							otherDetailsDelegate.setEmployee_name(otherDetailsJson.getJSONObject(key).getString("employee_name"));
							otherDetailsDelegate.setReceived_date_time(otherDetailsJson.getJSONObject(key).getString("received_date_time"));
							otherDetailsDelegate.setAction_date_time(otherDetailsJson.getJSONObject(key).getString("action_date_time"));
							otherDetailsDelegate.setAction(otherDetailsJson.getJSONObject(key).getString("Action"));
							otherDetailsDelegate.setDelegater_note(otherDetailsJson.getJSONObject(key).getString("delegater_note"));
							delegateList.add(otherDetailsDelegate);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					((BaseActivityHome) activity).showCommentsDialog(activity, delegateList);
				}
			}
		});

		childViewHolder.managerHolder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				Logger.debug("consultationManager", "consultationManager");
				FragmentManager fm = ((BaseActivityHome) activity).getSupportFragmentManager();
				CommentsDialogFragment dialog = CommentsDialogFragment.newInstance(finalManagerCommentsJson.toString());
				dialog.show(fm, "CommentsManagerDialog");
			}
		});

		childViewHolder.consultationHolder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View view) {
				Logger.debug("consultationManager", "consultationManager");
				FragmentManager fm = ((BaseActivityHome) activity).getSupportFragmentManager();
				ConsultationHistoryDialogFragment dialog = ConsultationHistoryDialogFragment.newInstance(finalConsultantCommentsJson.toString());
				dialog.show(fm, "CommentsManagerDialog");
			}
		});

		// The message is built as HTML so labels render in bold; values were escaped above so
		// their own markup is shown as text.
		childViewHolder.messageText.setText( Html.fromHtml( message ) );
		childViewHolder.attachmentHolder.setVisibility( View.GONE );
        String str;

		// The attachment value is a comma-separated list of names. The whole string is decrypted
		// when possible; the part before the last "/" becomes the path, and the rest replaces the
		// first name. For example, "files/x.pdf" gives path "files" and name "x.pdf". Without a
		// slash, the path is empty.
		if ( (str = AppUtils.getRequestValue((RequestsItem) requestItems.get(groupPosition), "attachment")).length() > 0) {


			final Attachments a = new Attachments();

			try {

				// Get all files names added to the attachment
                List<String> tmpPathsList = Arrays
                        .asList( str.split( "\\s*,\\s*" ) );

                List<String> decodedPaths = new ArrayList<>();

				for ( int i = 0; i < tmpPathsList.size(); i++ ) {

					if ( i == 0 ) {
						a.setFilesName( tmpPathsList );

						String filesPath = "";

						try {
							// An empty result or an exception from decrypt falls back to the raw
							// string, so plain values still work.
							filesPath = TextCipher.decrypt( str );

							if ( filesPath.equals( "" ) ) {
								filesPath = str;
							}
						} catch ( Exception e ) {
							filesPath = str;
						}

						int index = filesPath.lastIndexOf( "/" );
						String filesName = filesPath.substring( index + 1 );
						String path = index >= 0 ? filesPath.substring( 0, index ) : "";
						a.setPath( path );

						decodedPaths.add( filesName );
					} else {
						decodedPaths.add( tmpPathsList.get( i ) );
					}

				}

				a.setFilesName( decodedPaths );
                String attachmentText = activity.getResources().getString(R.string.attachments);

				childViewHolder.attachmentsLabel.setText( attachmentText );
			} catch ( Exception e ) {

				e.printStackTrace();

			}

			// show the attachment button
			childViewHolder.attachmentButton.setVisibility( View.VISIBLE  );
			childViewHolder.attachmentHolder.setVisibility( View.VISIBLE );
			// Gives the button the group index, using the same id convention as the approve
			// button.
			childViewHolder.attachmentButton.setButtonId( groupPosition );
			// The button and the holder both open the dialog for the Attachments object built in
			// this bind.
			childViewHolder.attachmentButton.setOnClickListener( new OnClickListener() {

				@Override
				public void onClick( View v ){

					showAttachmentDialog( a );

				}

			} );

			childViewHolder.attachmentHolder.setOnClickListener( new OnClickListener() {

				@Override
				public void onClick( View v ){

					// Show the list of attachments.

					showAttachmentDialog( a );

				}

			} );

		}else{
			childViewHolder.attachmentHolder.setVisibility( View.GONE );
		}

		return rowView;

	}



	/**
	 * Each request has exactly one detail child.
	 */
	@Override
	public int getChildrenCount( int groupPosition ){

		return 1;

	}

	@Override
	public Object getGroup( int groupPosition ){

		return null;

	}

	@Override
	public int getGroupCount(){

		return requestItems.size();

	}

	/**
	 * The id comes from the request key rather than the position, so with hasStableIds true a
	 * request keeps its id when earlier rows are removed.
	 */
	@Override
	public long getGroupId( int groupPosition ){

		return String.valueOf( ( (RequestsItem)requestItems.get( groupPosition ) ).getKey() ).hashCode();

	}

	/**
	 * Binds a request's header row: picture, name, type and time, plus approve and reject handlers
	 * that build the parameter string and call submitRequest. A committee type of "4" hides reject
	 * and changes the approve action code.
	 */
	@Override
	public View getGroupView( final int groupPosition, boolean isExpanded, View convertView,

			ViewGroup parent ){

		View rowView;
		GroupViewHolder g;
		final String committeeTypeCode = AppUtils
				.getRequestValue( (RequestsItem)requestItems.get(groupPosition), "committeeType" );


        int themeColor = AppUtils.getThemeColor(activity,true);

		// A new row caches its views in a GroupViewHolder tag; the button tint is applied only
		// when the row is inflated.
		if( convertView == null ){

			// Inflate a new row
			rowView = inflater.inflate( R.layout.approvals_group_list_item, null );

			// Save view references in the GroupViewHolder class
			g = new GroupViewHolder();
			g.nameText = ( CustomTextView )rowView.findViewById( R.id.nameTxt );
			g.approvalTypeText = ( CustomTextView )rowView.findViewById( R.id.approvalTypeTxt );
			g.timeText = ( CustomTextView )rowView.findViewById( R.id.timeTxt );

			g.personImage = ( ImageView )rowView.findViewById( R.id.personImageView );

			g.approveButton = ( CustomImageButtonViewBasic )rowView
					.findViewById( R.id.approveButton );

			// Set theme color
			g.approveButton.setColorFilter(themeColor);


			g.rejectButton = ( CustomImageButtonView )rowView.findViewById( R.id.rejectButton );
			g.arrowImage = ( ImageView )rowView.findViewById( R.id.arrawImageView );
			g.removed = false;

			rowView.setTag( g );

		}else if( ( ( GroupViewHolder )convertView.getTag() ).removed ){

			// The recycled row was collapsed after an action, so inflate a fresh one
			rowView = inflater.inflate( R.layout.approvals_group_list_item, null );
			g = new GroupViewHolder();
			g.nameText = ( CustomTextView )rowView.findViewById( R.id.nameTxt );
			g.approvalTypeText = ( CustomTextView )rowView.findViewById( R.id.approvalTypeTxt );
			g.timeText = ( CustomTextView )rowView.findViewById( R.id.timeTxt );
			g.personImage = ( ImageView )rowView.findViewById( R.id.personImageView );
			g.approveButton = ( CustomImageButtonViewBasic )rowView
					.findViewById( R.id.approveButton );
			g.approveButton.setColorFilter(themeColor);


			g.rejectButton = ( CustomImageButtonView )rowView.findViewById( R.id.rejectButton );
			g.arrowImage = ( ImageView )rowView.findViewById( R.id.arrawImageView );
			g.removed = false;

			rowView.setTag( g );
		}else{

			// Reuse existing row
			rowView = convertView;

			// Get view references from the holder
			g = ( GroupViewHolder )rowView.getTag();

		}

		View currentFocus = this.activity.getCurrentFocus();

		if ( currentFocus != null ) {
			currentFocus.clearFocus();
		}

		// Updated on every bind, so after scrolling it refers to the most recently bound row, not
		// necessarily the clicked one.
		approvalButtonParent = ( View )g.approveButton.getParent();

		// Disable next focus
		g.approveButton.setFocusable( false );
		g.rejectButton.setFocusable( false );

		// A recycled row can still have buttons disabled by an earlier submission, so both are
		// enabled again here.
		g.approveButton.setEnabled( true );
		g.rejectButton.setEnabled( true );

		if ( committeeTypeCode.equals( "4" ) ) {
			g.rejectButton.setVisibility( View.INVISIBLE );
		} else {
			g.rejectButton.setVisibility( View.VISIBLE );
		}

		// Approve button submission
		g.approveButton.setButtonId( groupPosition );
		// A final alias lets the click handlers pass this row's buttons to submitRequest.
		final GroupViewHolder holder = g;
		g.approveButton.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick( View v ){

				// submitRequest later casts this parent's tag to GroupViewHolder, so the approve
				// button's direct parent must be the row view that carries that tag.
				final View actionRow = ( View )v.getParent();
				CustomImageButtonViewBasic button = ( CustomImageButtonViewBasic )v;

				if ( AppUtils.isConnected( activity ) ) {



					return;

				}

				try {

					Logger.info("approvalAsyncTaskUrl", "Sparta Calling once");
					// Get workflow and application serial

					String workFlowSerial = ( (RequestsItem)requestItems.get(button.getButtonId()) ).getKey();
					String workflowBranchCode = AppUtils
							.getRequestValue( (RequestsItem)requestItems.get(button.getButtonId()), "workflowBranchCode" );
					String appSerial = AppUtils.getRequestValue( (RequestsItem)requestItems.get(button.getButtonId()),
							"app_serial" );
                    // A missing comment is sent as an empty note.
                    String comment = (String) comments.get(groupPosition);
					if(comment == null) {
						comment = "";
					}

					String approvalAction = "";

					// Committee type "4" sends action "-3", and every other type sends "2"; reject
					// sends "3".
					if ( committeeTypeCode.equals( "4" ) ) {

						approvalAction = "-3";

					} else {

						approvalAction = "2";

					}

					// A non-empty WF_serial replaces the request key as the workflow serial.
					String workflowSerial = AppUtils
							.getRequestValue( (RequestsItem)requestItems.get(button.getButtonId()), "WF_serial" );

					if ( workflowSerial == null || workflowSerial.equals( "" ) ) {
						workFlowSerial = ( (RequestsItem)requestItems.get(button.getButtonId()) ).getKey();
					} else {
						workFlowSerial = workflowSerial;

					}

					// Build the request parameters

					String params;
					String urlSettings = ApprovalsAdapter.this.urlSettings;

					// The string starts with the language resource and joins the other pairs with
					// "&". Only notes is URL-encoded, so a comment "ok & fine" is sent as
					// "ok+%26+fine".
					params = activity.getResources().getString( R.string.language ) + "&companyCode="
							+ companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey
							+ "&employeeCode=" + employeeCode + "&password=" + employeePassword
							+ "&workflowSerial=" + workFlowSerial + "&workflowBranchCode=" + workflowBranchCode
							+ "&approvalAction=" + approvalAction + "&sourceChannel=" + AppConstants.platform
							+ "&app_serial=" + appSerial + "&notes=" + URLEncoder.encode( comment, "UTF-8" ) + "&return=2";

					submitRequest( params, button.getButtonId(), actionRow, holder.approveButton, holder.rejectButton );

				} catch ( Exception e ) {

					// Enable approve button, in case of an exception
					v.setEnabled( true );

				}

			}

		} );

		// Reject button submission; its id is the group position offset by 100
		g.rejectButton.setButtonId( groupPosition + 100 );
		g.rejectButton.setOnClickListener( new OnClickListener() {

			@Override
			public void onClick( View v ){

				final View actionRow = ( View )v.getParent();
				CustomImageButtonView button = ( CustomImageButtonView )v;

				// Get the workflow serial and branch

				String workFlowSerial = ( (RequestsItem)requestItems.get(button.getButtonId() - 100) )
						.getKey();
				String workFlowBranch = AppUtils.getRequestValue(
						(RequestsItem)requestItems.get(button.getButtonId() - 100), "workflowBranchCode" );
				String workflowSerial = AppUtils.getRequestValue( (RequestsItem)requestItems.get(button.getButtonId() - 100),
						"WF_serial" );

				// A non-empty WF_serial replaces the request key, as on approve.
				if ( workflowSerial != null && !workflowSerial.equals( "" ) ) {

					workFlowSerial = workflowSerial;

				}

				if ( AppUtils.isConnected( activity ) ) {

					return;

				}

				try {

                    String comment = (String) comments.get(groupPosition);
					if( comment == null) {
						comment = "";
					}

					// Build the request parameters

					String params;
					String urlSettings = ApprovalsAdapter.this.urlSettings;
					// Unlike approve, these parameters carry no app_serial, and the action is
					// fixed at "3".
					params = activity.getResources().getString( R.string.language ) + "&companyCode="
							+ companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey
							+ "&employeeCode=" + employeeCode + "&password=" + employeePassword
							+ "&workflowSerial=" + workFlowSerial + "&workflowBranchCode=" + workFlowBranch
							+ "&approvalAction=" + "3" + "&sourceChannel=" + AppConstants.platform + "&notes=" + URLEncoder.encode( comment, "UTF-8" )
							+ "&return=2";

					submitRequest( params, button.getButtonId() - 100, actionRow, holder.approveButton,
							holder.rejectButton );

				} catch ( Exception e ) {

					// Enable reject button, in case of an exception
					v.setEnabled( true );

				}

			}

		} );

		// The expanded arrow is tinted with the theme color; the collapsed arrow's filter is
		// transparent.
		if(isExpanded) {
			holder.arrowImage.setImageResource(R.drawable.up_arrow_approvals);
			holder.arrowImage.setColorFilter(themeColor);
		} else {
			holder.arrowImage.setImageResource(R.drawable.down_arrow_approvals);
			holder.arrowImage.setColorFilter(Color.TRANSPARENT);
		}

		// Set the personImage
		holder.personImage.setImageResource( 0 );
		holder.personImage.setImageBitmap( null );
		holder.personImage.setImageDrawable( null );

		String employeePictureURL;
        String employeePictureURL2 = AppUtils.getRequestValue(
				(RequestsItem) requestItems.get(groupPosition), "empPicture" );

		try {

			// The picture path may be encrypted; an empty result or an exception falls back to the
			// raw value.
			employeePictureURL = TextCipher.decrypt( employeePictureURL2 );

			if ( employeePictureURL.equals( "" ) ) {

				employeePictureURL = AppUtils.getRequestValue(
						(RequestsItem) requestItems.get(groupPosition), "empPicture" );

			}

		} catch ( Exception e ) {

			employeePictureURL = AppUtils.getRequestValue(
					(RequestsItem) requestItems.get(groupPosition), "empPicture" );

		}

		// The full URL is the server base plus the path. The placeholder is resource 0, and the
		// error image is the female card when Sex is "0" and the male image otherwise.
		if ( !employeePictureURL.equals( "" ) ) {

			String URLImg = urlSettings + employeePictureURL;

			ImageLoader.getInstance().get( URLImg,

					( ImageLoader.getImageListener( holder.personImage, 0,
							!AppUtils.getRequestValue( (RequestsItem)requestItems.get(groupPosition),
									"Sex" ).equals( "0" ) ? R.drawable.male
									: R.drawable.cardfe ) ) );

		}else{

			// With no picture path, the default image is chosen by the same Sex rule.
			if( AppUtils.getRequestValue( (RequestsItem)requestItems.get(groupPosition),
					"Sex" ).equals( "0" ) ) {

				// Set a default female image
				holder.personImage.setImageResource( R.drawable.cardfe );

			}else{

				// Set a default male image
				holder.personImage.setImageResource( R.drawable.male );

			}

		}

		// Set name
		if ( !AppUtils.getRequestSubValue( (RequestsItem)requestItems.get(groupPosition), "workflowEmployeeName" ).trim()
				.equals( "" )
				&& !AppUtils.getRequestSubValue( (RequestsItem)requestItems.get(groupPosition), "workflowEmployeeName" )
						.trim().equals( "-" ) ) {

			holder.nameText.setText( AppUtils.getRequestSubValue(
					(RequestsItem)requestItems.get(groupPosition), "workflowEmployeeName" ) );

		} else {

			holder.nameText.setText( " " );

		}

		// Set approval type text
		holder.approvalTypeText
				.setText( AppUtils.getRequestSubValue( (RequestsItem)requestItems.get(groupPosition), "workFlowType" ) );

		// Set approval time

		if ( !AppUtils.getRequestValue( (RequestsItem)requestItems.get(groupPosition), "recordDesc" ).trim().equals( "-" )
				&& !AppUtils.getRequestValue( (RequestsItem)requestItems.get(groupPosition), "recordDesc" ).trim()
						.equals( "" ) ) {

			holder.timeText.setText( AppUtils.getRequestValue( (RequestsItem)requestItems.get(groupPosition), "recordDesc" ) );

		} else {

			holder.timeText.setText( " " );

		}

		return rowView;

	}

	@Override
	public boolean hasStableIds(){

		// Ids come from request keys in getGroupId, which is what this declaration promises.
		return true;

	}

	@Override
	public boolean isChildSelectable( int groupPosition, int childPosition ){

		return true;

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Sends one approve or reject action. It disables both buttons, encrypts params with a fresh
	 * random key, and shows the loading image. The callback re-enables the buttons on any outcome.
	 * On status "1" it removes the comment slot at once, shrinks the row over 300 ms, then removes
	 * the request and refreshes. Any other status shows a message dialog.
	 */
	public final void submitRequest( final String params, final int position, final View actionRow,
			final View approveButton, final View rejectButton ){

		selectedPosition = position;

		// Set actionRow, approveButton and rejectButton global variables
		this.actionRow = actionRow;
		this.approveButton = approveButton;
		this.rejectButton = rejectButton;

		// Both buttons stay disabled until a response or failure arrives, which blocks a second
		// submission for the same row.
		rejectButton.setEnabled( false );
		this.approveButton.setEnabled( false );

		// The key travels in two encoded parameters next to the AES-encrypted data.
		String encryptionKey = AppUtils.generateRandomAlphanumeric();
		String encryptedData = AppUtils.encryptAes( params, encryptionKey );

		String urlSettings = (String)sessionPrefs.getSettingsValues().get("urlSettings");

		loadingImage.setVisibility(View.VISIBLE);
		final Call<String> workflowAction = ApiClient.createRoutes(activity, urlSettings)
				.workflowApprovalAPI(ParamEncoder.encode(encryptionKey),
				ParamEncoder.encode(encryptionKey),
				encryptedData,
				companyCode,
				urlSettings);

		// The call runs asynchronously; Retrofit delivers these callbacks on the Android main
		// thread, where the views are updated.
		workflowAction.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				loadingImage.setVisibility(View.GONE);
				try {

					rejectButton.setEnabled( true );
					approveButton.setEnabled( true );

					// A body that is not a JSON object with a status field falls into a catch
					// block and shows the unknown-error dialog.
					JSONObject json = new JSONObject( response.body() );
					final String responseMessage = json.getString( "status" );
					if ( responseMessage.equals( "1" ) ) {

						// Remove old comments
						comments.remove(position);

						// Each frame sets the height to initial minus initial times progress. For
						// example, 200 px at progress 0.25 gives 150 px. At progress 1, the row is
						// hidden instead.
						final int initialHeight = actionRow.getMeasuredHeight();

						Animation a = new Animation() {

							@Override
							protected void applyTransformation( float interpolatedTime, Transformation t ){

								if ( interpolatedTime == 1 ) {

									actionRow.setVisibility( View.GONE );

                                    // When the last request is done, the fragment is popped from
                                    // the back stack.
                                    if (self.getGroupCount() == 1) {

										FragmentManager fm = ( (BaseActivityHome)activity )
												.getSupportFragmentManager();
										fm.popBackStack();

									}

								}else{

									actionRow.getLayoutParams().height = initialHeight
											- ( (int)( initialHeight * interpolatedTime ) );

									actionRow.requestLayout();

								}

							}

							@Override
							public boolean willChangeBounds(){

								return true;

							}

						};

						a.setAnimationListener( new AnimationListener() {

							// Marking the holder removed makes getGroupView inflate a fresh row
							// instead of reusing this shrunk one. The removal error is ignored
							// when the index no longer exists.
							@Override
							public void onAnimationEnd( Animation animation ){

								( (GroupViewHolder)actionRow.getTag() ).removed = true;

								try {

									requestItems.remove( position );

								} catch ( Exception e ) {

								}

								notifyDataSetChanged();

							}

							@Override
							public void onAnimationRepeat( Animation animation ){

							}

							@Override
							public void onAnimationStart( Animation animation ){

							}
						});

						a.setDuration( 300 );
						actionRow.startAnimation( a );

					} else if ( responseMessage.equals( "" ) ) {
                        MessageDialog2 dialog = new MessageDialog2( activity, R.string.unknownError, 2 );
						dialog.show();
					} else {

						MessageDialog2 dialog = new MessageDialog2( activity, responseMessage, 2 );
						dialog.show();

					}

				} catch ( JSONException e ) {

					e.printStackTrace();

					MessageDialog2 dialog = new MessageDialog2( activity, R.string.unknownError, 2 );
					dialog.show();

				} catch ( Exception e ) {

					e.printStackTrace();

					MessageDialog2 dialog = new MessageDialog2( activity, R.string.unknownError, 2 );
					dialog.show();

				}
			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {
				loadingImage.setVisibility(View.GONE);
				t.printStackTrace();
				rejectButton.setEnabled( true );
				approveButton.setEnabled( true );

				MessageDialog2 dialog = new MessageDialog2( activity, R.string.unknownError, 2 );
				dialog.show();
			}
		});

	}

	/**
	 * Shrinks and removes a row after a delegation, with the same height animation as
	 * submitRequest. Here the request and its comment slot are removed together when the animation
	 * ends. row must carry a GroupViewHolder tag for the cast in onAnimationEnd to succeed.
	 */
	public final void collapseRow(int groupCount, final View row, final int position){

		((ImageView) rootView.findViewById(R.id.loadingImageView)).setVisibility(View.GONE);

		final int initialHeight = row.getMeasuredHeight();

		Animation a = new Animation() {

			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {

				if (interpolatedTime == 1) {

					row.setVisibility(View.GONE);
					// The count is read before the removal at animation end, so a value of 1 means
					// this was the last request.
					ApprovalsAdapter.this.groupCount = self.getGroupCount();

					if (ApprovalsAdapter.this.groupCount == 1) {

						FragmentManager fm = ((BaseActivityHome) activity).getSupportFragmentManager();
						fm.popBackStack();

					}

				} else {

					row.getLayoutParams().height = initialHeight
							- ((int) (initialHeight * interpolatedTime));

					row.requestLayout();

				}

			}

			@Override
			public boolean willChangeBounds() {

				return true;

			}

		};

		a.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {

				( (GroupViewHolder)row.getTag() ).removed = true;

				try {

					requestItems.remove(position);
					comments.remove(position);

				} catch (Exception e) {

				}

				// The refresh runs after both removals, so groups rebind with shifted indices and
				// matching comment slots.
				self.notifyDataSetChanged();

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});

		a.setDuration(300);
		row.startAnimation(a);

	}

	/**
	 * Lists the attachment names and downloads the one the user picks. When the first name still
	 * contains commas, it is split again. The attachments must have at least one name, because
	 * get(0) is read first.
	 */
	public final void showAttachmentDialog( final Attachments attachments ){

		if ( attachments.getFilesName().get( 0 ).contains( "," ) ) {

			attachmentNames = attachments.getFilesName().get( 0 ).split( "," );

		}else{

			attachmentNames = attachments.getFilesName().toArray(

					new String[attachments.getFilesName().size()] );

		}

		ArrayAdapter<CharSequence> attachmentsAdapter = new ArrayAdapter<CharSequence>( activity,
				R.layout.mis_request_attachments_row, R.id.label, attachmentNames );

		// show attachment on dialog
		AlertDialog.Builder a = new AlertDialog.Builder( activity );
		View attachmentView = LayoutInflater.from( activity ).inflate( R.layout.attachments_listview, null );
		a.setView( attachmentView );

		String attachmentText = activity.getResources().getString( R.string.attachments );

		a.setTitle( attachmentText );

		ListView attachmentList = ( ListView )attachmentView.findViewById( R.id.listView );
		attachmentList.setAdapter( attachmentsAdapter );

		final AlertDialog dialog = a.create();
		dialog.show();

		// check which item is selected and download the attachment

		attachmentList.setOnItemClickListener( new OnItemClickListener() {

			@Override
			public void onItemClick( AdapterView<?> parent, View view, int position, long id ){

				// Dismiss the attachments dialog
				dialog.dismiss();

				// The server base is read from the stored settings at click time.
				LocalStore sessionPrefs = new LocalStore(activity);
				HashMap settingsValues = sessionPrefs.getSettingsValues();
				String urlSettings = (String) settingsValues.get("urlSettings");

				// For example, path "files" and name "x.pdf" give the server base followed by
				// "files/x.pdf".
				String fileUrl = urlSettings + attachments.getPath()
						+ "/" + attachmentNames[position];

				new DownloadHelper(activity, fileUrl).startDownload();

			}

		} );

	}

	/**
	 * Holds the header row views, cached in the row tag.
	 */
	public static class GroupViewHolder {

		public ImageView personImage;
		public CustomTextView nameText;
		public CustomTextView approvalTypeText;
		public CustomTextView timeText;
		public CustomImageButtonViewBasic approveButton;
		public CustomImageButtonView rejectButton;
		public ImageView arrowImage;
		/**
		 * Set when a collapse animation ends; getGroupView then discards this row instead of
		 * reusing it.
		 */
		public boolean removed;

	}

	/**
	 * Holds the detail row views, cached in the row tag so each bind skips the lookups.
	 */
	public static class ChildViewHolder {
		public CustomTextView messageText;

		public LinearLayout claimDetailsContainer;

		public EditText commentEdit;

		public CustomImageButtonViewBasic attachmentButton;

		public LinearLayout attachmentHolder;
		public LinearLayout detailsButtonHolder;

		public TextView attachmentsLabel;

		public CustomButtonView checkInButton;
		public CustomButtonView detailsButton;

	    public CustomDisableTextView managerComment;
		public CustomDisableTextView consultationManager;

		public CustomDisableTextView consultWith;

		public LinearLayout managerHolder;
		public LinearLayout consultationHolder;
		public LinearLayout consultWithHolder;
		public LinearLayout delegateHolder;
		public LinearLayout otherDetailsHolder;

	}

	/**
	 * Copies typed text into the comments slot for position. One instance is tied to each
	 * EditText, and getChildView moves its position whenever the EditText is bound to another
	 * group.
	 */
	public class CommentWatcher implements TextWatcher {

		public int position;

		public CommentWatcher(int position, EditText editText) {

			this.position = position;

			// The watcher registers itself, so constructing it is enough to start tracking the
			// box.
			editText.addTextChangedListener(this);

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}

		@Override
		public void afterTextChanged(Editable s) {

			// Empty text stores null, which approve and reject then send as an empty note.
			if (s.length() > 0) {
				comments.set(position, s.toString());

				Logger.error("ff", "setValue at index " + position);

			} else {
				comments.set(position, null);
			}

		}

		public void setPosition(int position) {

			this.position = position;

		}

	}

	/**
	 * Writes the saved consultation into the request's matching items in place. The committee code
	 * key takes the consultation's workflow employee code.
	 */
	@Override
	public void onConsultSaved(ConsultWith consultWith, int position) {
		ArrayList<ComplexJSONItem> requestItems2 = ( (RequestsItem)requestItems.get(position) ) .getRequestItems();

		for ( int i = 0; i < requestItems2.size(); i++ ) {

			ComplexJSONItem complexItem = requestItems2.get( i );
			String key = complexItem.getKey();

			if(key.equals("consult_notes")) {
				complexItem.setValue(consultWith.getConsult_notes());

			}

			if(key.equals("consult_committee_name")) {
				complexItem.setValue(consultWith.getConsult_committee_name());

			}
			if(key.equals("consult_committee_code")) {
				complexItem.setValue(consultWith.getWorkflowEmployeeCode());

			}

			if(key.equals("consult_notes1")) {
				complexItem.setValue(consultWith.getConsult_notes1());
			}
		}
	}

	/**
	 * Writes the delegate code and comment into the request's items, then collapses and removes
	 * that request's row.
	 */
	@Override
	public void onDelegate(DelegateWith delegateWith, int position) {

		ArrayList<ComplexJSONItem> requestItems2 = ( (RequestsItem)requestItems.get(position) ) .getRequestItems();
		for ( int i = 0; i < requestItems2.size(); i++ ) {

			ComplexJSONItem complexItem = requestItems2.get( i );
			String key = complexItem.getKey();

			if(key.equals("delegatCode")) {
				complexItem.setValue(delegateWith.getDelegatCode());

			}

			if(key.equals("delegateComment")) {
				complexItem.setValue(delegateWith.getDelegateComment());

			}

			String platformNum = activity.getResources().getString( R.string.language );
			String platform = AppConstants.platform;

		}

		// collapseRow receives the row that findGroupRow locates from the last clicked delegate
		// row.
		collapseRow(self.getGroupCount(), findGroupRow(position), position);
	}

	/**
	 * Climbs the parents of the last clicked delegate row to reach the ExpandableListView. It then
	 * maps the group to a flat position and subtracts the first visible position. For example,
	 * flat 7 with first visible 4 gives child 3. When the list or the row cannot be found, it
	 * returns approvalButtonParent.
	 */
	private View findGroupRow(int position) {
		View view = expandedHolder;
		while (view != null && !(view instanceof ExpandableListView)) {
			view = view.getParent() instanceof View ? (View) view.getParent() : null;
		}
		if (view == null) {
			return approvalButtonParent;
		}
		ExpandableListView list = (ExpandableListView) view;
		int flatPosition = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(position));
		View row = list.getChildAt(flatPosition - list.getFirstVisiblePosition());
		return row != null ? row : approvalButtonParent;
	}
}
