/*
 * Drives an expandable list of pending approval requests. Each group row shows the requester's
 * picture, name, request type and description, with approve and reject buttons. Each group has
 * exactly one child row holding the request details as HTML, a comment box and an attachments
 * link. Text typed in a comment box is stored in items at the group's index by CommentWatcher. The
 * button handlers read that note, build a query string from the session settings and login values,
 * and pass it to sendApprovalRequest, which encrypts it and queues the network call for
 * ApprovalListCallback. Attachment names are parsed into an Attachments object and listed in a
 * dialog; picking one starts a download.
 */
package app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.android.mename.R;
import app.network2.ApiClient;
import app.screens.ApprovalsFragment3;
import com.fenrevan.android.mename.bean.Attachments;
import com.fenrevan.android.mename.bean.ComplexJSONItem;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.custom.CustomImageButtonView;
import com.fenrevan.android.mename.custom.CustomImageButtonViewBasic;
import com.fenrevan.android.mename.custom.CustomTextView;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DownloadHelper;
import app.util2.ImageLoader;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextCipher;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Also implements View.OnClickListener, but its onClick is empty; every click is handled by an
 * anonymous listener set on each button when the row is bound.
 */
public class ApprovalListAdapter extends BaseExpandableListAdapter implements
		View.OnClickListener {

	/**
	 * Holds one RequestsItem per group, indexed directly by group position; items uses the same
	 * index.
	 */
	public ArrayList requests;
	public Activity activity;
	public LayoutInflater inflater;
	public String companyCode, branchCode, sharedKey;
	/**
	 * Holds one note per group. The constructor prefills it with nulls so that CommentWatcher's
	 * set(pos, ...) has a slot to write to; a null note is sent as an empty string.
	 */
	public List items = new ArrayList();
	public String urlSettings;
	/**
	 * Keyed by the EditText instance, so a recycled comment field keeps a single watcher that is
	 * only re-pointed with setPosition.
	 */
	public Map commentWatchers = new HashMap();
	public ImageView loadingImage;
	public ApprovalsFragment3 eventListener;
	public ViewGroup listParent;
	public String attachmentNames[];
	public String employeeCode,employeePassword;
	/**
	 * Overwritten on every sendApprovalRequest call with the row and buttons of the most recent
	 * request.
	 */
	public View rowView, secondaryButton,triggerButton;
	public LocalStore sessionPrefs;
	/**
	 * Group index of the most recent approval request, set in sendApprovalRequest.
	 */
	public int selectedGroup = 0;
	public BaseExpandableListAdapter adapterSelf;
	
	public ApprovalListAdapter(ArrayList groupList, Activity mainActivity,
							   ViewGroup listParent, ApprovalsFragment3 eventListener) {
		super();
		this.requests = groupList;
		this.activity = mainActivity;
		this.eventListener = eventListener;
		this.inflater = LayoutInflater.from(mainActivity);
		this.listParent = listParent;
		sessionPrefs = new LocalStore(mainActivity);
		// When no settings are stored, these fields stay null and are concatenated into the query
		// string as the text "null".
		if (sessionPrefs.getSettingsValues()!=null) {
			HashMap<String, String> myHash = sessionPrefs.getSettingsValues();
			companyCode = myHash.get("companyCode");
			branchCode = myHash.get("branchCode");
			urlSettings = myHash.get("urlSettings");
			sharedKey = myHash.get("sharedKey");
		}

		if (sessionPrefs.getLoginValues()!=null) {
			HashMap<String, String> myHash = sessionPrefs.getLoginValues();
			employeeCode = myHash.get("employeeCode");
			employeePassword = myHash.get("employeePassword");
		}
		AppUtils.getThemeColor(mainActivity,true);
		// items gets the size groupList has at this moment; later additions to requests get no
		// matching slot here.
		for (int i=0;i<groupList.size();i++) {
			items.add(null);
		}
		// The loading indicator lives in the list's parent view and is made visible when a request
		// is sent.
		loadingImage = (ImageView) listParent
				.findViewById(R.id.loadingImageView);
		adapterSelf = this;
	}

	// This Function used to inflate parent rows view
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// When committeeType is "4", the reject button is hidden and approve sends action "-3"
		// instead of "2".
		final String committeeType = AppUtils.getRequestValue(
				(RequestsItem) requests.get(groupPosition),
				"committeeType");
		int themeColor = AppUtils.getThemeColor(activity,true);
		final GroupViewHolder holder;
		// There are three cases: a new view is inflated, a new view is inflated when the tag's
		// needsRebind is set, or the cached holder is reused.
		if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.approvals_group_list_item, null);
				holder = new GroupViewHolder();
				holder.nameText = (CustomTextView) convertView
						.findViewById(R.id.nameTxt);
				holder.typeText = (CustomTextView) convertView
						.findViewById(R.id.approvalTypeTxt);
				holder.timeText = (CustomTextView) convertView
						.findViewById(R.id.timeTxt);
				holder.personImage = (ImageView) convertView
						.findViewById(R.id.personImageView);
				holder.approveButton = (CustomImageButtonViewBasic) convertView
						.findViewById(R.id.approveButton);
				holder.approveButton.setColorFilter(themeColor);
				holder.rejectButton = (CustomImageButtonView) convertView
						.findViewById(R.id.rejectButton);
				holder.arrowImage = (ImageView)convertView.findViewById(R.id.arrawImageView);
				holder.needsRebind = false;
			convertView.setTag(holder);
		} else if (((GroupViewHolder) convertView.getTag()).needsRebind) {
			// a collapsed row is not reused
				convertView = inflater.inflate(
						R.layout.approvals_group_list_item, null);
				holder = new GroupViewHolder();
				holder.nameText = (CustomTextView) convertView
						.findViewById(R.id.nameTxt);
				holder.typeText = (CustomTextView) convertView
						.findViewById(R.id.approvalTypeTxt);
				holder.timeText = (CustomTextView) convertView
						.findViewById(R.id.timeTxt);
				holder.personImage = (ImageView) convertView
						.findViewById(R.id.personImageView);
				holder.approveButton = (CustomImageButtonViewBasic) convertView
						.findViewById(R.id.approveButton);
				holder.approveButton.setColorFilter(themeColor);
				holder.rejectButton = (CustomImageButtonView) convertView
						.findViewById(R.id.rejectButton);
				holder.arrowImage = (ImageView)convertView.findViewById(R.id.arrawImageView);
				holder.needsRebind = false;
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// Clears focus from whichever view holds it, such as a comment field, whenever a group row
		// is bound.
		View mView = null;
			mView = activity.getCurrentFocus();
		if (mView != null) {
			mView.clearFocus();
		}

		// The buttons are made non-focusable so the group row itself still receives the clicks
		// that expand and collapse it.
		holder.approveButton.setFocusable(false);
		holder.rejectButton.setFocusable(false);
		holder.approveButton.setEnabled(true);
		holder.rejectButton.setEnabled(true);
		if(committeeType.equals("4")){
			holder.rejectButton.setVisibility(View.INVISIBLE);
		} else {
			holder.rejectButton.setVisibility(View.VISIBLE);
		}
		// Approve uses the group position as its id. Reject uses position + 100 and subtracts 100
		// to read it back, so group 3 gets id 103, which maps to requests.get(3).
		holder.approveButton.setButtonId(groupPosition);
		holder.approveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View rowView = (View) v.getParent();
				CustomImageButtonViewBasic button = (CustomImageButtonViewBasic) v;
				// While offline, showNoInternetDialog returns true and the click does nothing
				// more.
				boolean showNoInternetDialog = AppUtils.showNoInternetDialog(activity);
				if(showNoInternetDialog) {
					return;
				}
				try {
						String approvalAction = "2";
						Logger.info("approvalAsyncTaskUrl","Sparta Calling once");
						String serial = ((RequestsItem) requests
								.get(button.getButtonId())).getKey();
						String workflowBranchCode = AppUtils
								.getRequestValue(
										(RequestsItem) requests.get(button.getButtonId()),
										"workflowBranchCode");
						String app_serial = AppUtils.getRequestValue(
								(RequestsItem) requests.get(button
										.getButtonId()),
								"app_serial");
						// The note is read with the groupPosition captured at bind time, while the
						// request fields are read through the button id; both come from the same
						// position.
						String notes = (String) items
								.get(groupPosition);
						if (notes == null)
							notes = "";
						if(committeeType.equals("4")){
							approvalAction = "-3";
						}
						// The query string starts with the language resource value followed by
						// key=value pairs. Only notes is URL-encoded. Approve sends recommended=1
						// and app_serial; reject sends recommended=0 and no app_serial.
						String sendString = activity.getResources()
								.getString(R.string.language)
								+ "&companyCode="
								+ companyCode
								+ "&branchCode="
								+ branchCode
								+ "&sharedKey="
								+ sharedKey
								+ "&employeeCode="
								+ employeeCode
								+ "&password="
								+ employeePassword
								+ "&workflowSerial="
								+ serial
								+ "&workflowBranchCode="
								+ workflowBranchCode
								+ "&approvalAction="
								+ approvalAction
								+"&recommended=1"
								+ "&sourceChannel=" + AppConstants.platform
								+ "&app_serial=" + app_serial + "&notes="
								+ URLEncoder.encode(notes, "UTF-8")+"&return=2";

						sendApprovalRequest(sendString, button.getButtonId(),
								rowView, holder.approveButton, holder.rejectButton);
				} catch (Exception e) {
					button.setEnabled(true);
				}
			}
		});
		holder.rejectButton.setButtonId(groupPosition + 100);
		holder.rejectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View rowView = (View) v.getParent();
				CustomImageButtonView button = (CustomImageButtonView) v;
				// Unlike the approve handler, serial and branch code are read before the
				// connectivity check and outside the try, so an exception here is not caught
				// below.
				String serial = ((RequestsItem) requests
						.get(button.getButtonId() - 100))
						.getKey();
				String workflowBranchCode = AppUtils
						.getRequestValue(
								(RequestsItem) requests.get(button.getButtonId() - 100),
								"workflowBranchCode");
				boolean showNoInternetDialog = AppUtils.showNoInternetDialog(activity);
				if(showNoInternetDialog) {
					return;
				}
				try {
					String approvalAction = "3";
					String notes = (String) items
							.get(groupPosition);
					if (notes == null)
						notes = "";
					String sendString = activity.getResources().getString(R.string.language)
							+ "&companyCode="
							+ companyCode + "&branchCode="
							+ branchCode + "&sharedKey="
							+ sharedKey + "&employeeCode="
							+ employeeCode + "&password="
							+ employeePassword
							+ "&workflowSerial="
							+ serial
							+ "&workflowBranchCode="
							+ workflowBranchCode
							+ "&approvalAction="
							+ approvalAction
							+ "&recommended=0"
							+ "&sourceChannel="
							+ AppConstants.platform
							+ "&notes=" + URLEncoder.encode(notes, "UTF-8")+ "&return=2";
					sendApprovalRequest(sendString, button.getButtonId()-100, rowView, holder.approveButton, holder.rejectButton);
				} catch (Exception e) {
					button.setEnabled(true);
				}

			}
		});

		// When expanded, the arrow points up and is tinted with the theme color; when collapsed,
		// it points down with a transparent filter.
		if(isExpanded){
			holder.arrowImage.setImageResource(R.drawable.up_arrow_approvals);
			holder.arrowImage.setColorFilter(themeColor);
		} else {holder.arrowImage.setImageResource(R.drawable.down_arrow_approvals);holder.arrowImage.setColorFilter(Color.TRANSPARENT);}

		// Clears the previous image so that a recycled row does not show another requester's
		// picture while the loader runs.
		holder.personImage.setImageResource(0);
		holder.personImage.setImageBitmap(null);
		holder.personImage.setImageDrawable(null);

		// empPicture is run through TextCipher.decrypt, and the raw value is used if that returns
		// empty or throws. The image URL is urlSettings + value. Sex "0" picks the cardfe
		// placeholder; anything else picks male.
		String image=AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition), "empPicture");
		try{
			image=TextCipher.decrypt(image);
			if(image.equals("")) image=AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition), "empPicture");
		} catch (Exception w){image=AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition), "empPicture");}
		 if(!image.equals("")) {ImageLoader.getLoader().loadImage(urlSettings+ image,app.util2.ImageLoader.getImageListener(holder.personImage,0, AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition),"Sex").equals("0")?R.drawable.cardfe:R.drawable.male));}
		else {
			if( AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition),"Sex").equals("0")) holder.personImage.setImageResource(R.drawable.cardfe);
			else  holder.personImage.setImageResource(R.drawable.male);
		}

		// Name and description show a single space when the value is blank or "-".
		if(AppUtils.getRequestSubValue(
				(RequestsItem) requests.get(groupPosition),
				"workflowEmployeeName").trim().equals("")||AppUtils.getRequestSubValue(
				(RequestsItem) requests.get(groupPosition),
				"workflowEmployeeName").trim().equals("-"))holder.nameText.setText(" ");
		else holder.nameText.setText(AppUtils.getRequestSubValue(
				(RequestsItem) requests.get(groupPosition),
				"workflowEmployeeName"));
		
		holder.typeText.setText(AppUtils.getRequestSubValue(
				(RequestsItem) requests.get(groupPosition), "workFlowType"));
		if(AppUtils.getRequestValue(
				(RequestsItem) requests.get(groupPosition),
				"recordDesc").trim().equals("-")||AppUtils.getRequestValue(
				(RequestsItem) requests.get(groupPosition),
				"recordDesc").trim().equals(""))holder.timeText.setText(" ");
		else	holder.timeText.setText( AppUtils.getRequestValue(
				(RequestsItem) requests.get(groupPosition),
				"recordDesc"));
		return convertView;
	}

	/**
	 * Caches the group row's views in the view tag; needsRebind set to true makes getGroupView
	 * inflate a new view instead of reusing this one.
	 */
	public static class GroupViewHolder {
		public ImageView personImage;
		public CustomTextView nameText,typeText,timeText;
		public CustomImageButtonViewBasic  approveButton;
		public CustomImageButtonView  rejectButton;
		public ImageView arrowImage;
		public boolean needsRebind;
	}

	/**
	 * Caches the child row's views so getChildView looks them up only on first inflation.
	 */
	public static class ChildViewHolder {
		public CustomTextView childText;
		public CustomImageButtonViewBasic attachmentButton;
		public LinearLayout attachmentHolder;
		public EditText commentField;
		public TextView attachmentLabel;
	}

	// This Function used to inflate child rows view
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, final ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.approvals_child_list_item, null);
				holder = new ChildViewHolder();
				holder.childText = (CustomTextView) convertView
						.findViewById(R.id.childTxt);
				holder.attachmentButton = (CustomImageButtonViewBasic) convertView
						.findViewById(R.id.attachmentButton);
			holder.attachmentHolder = (LinearLayout)convertView.findViewById(R.id.attachmentHolder);
				holder.attachmentLabel = (TextView) convertView
						.findViewById(R.id.mis_attachments_list_label);
				holder.commentField = (EditText) convertView
						.findViewById(R.id.editTextComment);
				convertView.setTag(holder);
			} else {
				holder = (ChildViewHolder) convertView.getTag();
			}

		// The first binding creates a watcher, which registers itself on the field; later bindings
		// only retarget it. Because pos is updated before setText below, the text change writes
		// back into this group's slot, not the previous one.
		CommentWatcher watcher = (CommentWatcher) commentWatchers
				.get(holder.commentField);
		if (watcher == null) {
			watcher = new CommentWatcher(groupPosition, holder.commentField);
			commentWatchers.put(holder.commentField, watcher);
		} else
			watcher.setPosition(groupPosition);
		String comment = "";
		try {
			comment = (String) items.get(groupPosition);
			
		} catch (Exception e) {
			comment = "";
		}
		holder.commentField.setText(comment);

		// Keeps only request items whose sub item is non-null and whose value is not blank.
		ArrayList<ComplexJSONItem> nList = ((RequestsItem) requests
				.get(groupPosition)).getRequestItems();
		ArrayList<ComplexJSONItem> nfList = new ArrayList<ComplexJSONItem>();
		for (int i = 0; i < nList.size(); i++) {
			// only items with a non-blank value are shown
  			if(nList.get(i).getSubJSONItem()!=null)if (nList.get(i).getSubJSONItem()==null||!nList.get(i).getSubJSONItem().getValue().trim().equals("")) nfList.add(nList.get(i));
		}
		// Each entry is rendered as "<b>label : </b>value", with two <br/> between entries. The
		// last entry gets one trailing <br/> only when the attachment value is 0 or 1 characters
		// long. For example, A=1 and B=2 with no attachment give "<b>A : </b>1<br/><br/><b>B :
		// </b>2<br/>".
		String text = "";
		for (int i = 0; i < nfList.size(); i++) {
			if (i == nfList.size() - 1){
				if (AppUtils.getRequestValue(
						(RequestsItem) requests.get(groupPosition),
						"attachment").length() != 0&&AppUtils.getRequestValue(
						(RequestsItem) requests.get(groupPosition),
						"attachment").length() != 1)text += "<b>"+ nfList.get(i).getSubJSONItem().getText()+ " : </b>"+ nfList.get(i).getSubJSONItem().getValue();
				else text += "<b>"+ nfList.get(i).getSubJSONItem().getText()+ " : </b>"+ nfList.get(i).getSubJSONItem().getValue() + "<br/>";
			}
			else {
				text += "<b>"+ nfList.get(i).getSubJSONItem().getText()
						+ " : </b>" + nfList.get(i).getSubJSONItem().getValue()
						+ "<br/><br/>";
			}
			
		}
		Spanned s = Html.fromHtml(text);
		holder.childText.setText(s);
		// The attachment area is hidden on every bind so that a recycled row does not keep a
		// previous request's attachments visible.
		holder.attachmentHolder.setVisibility(View.GONE);
		String attachments = AppUtils.getRequestValue(
				(RequestsItem) requests.get(groupPosition), "attachment");

		// The attachment string is split on commas with surrounding whitespace. The first name is
		// replaced with the part after the last "/" of the whole decrypted string, or the raw
		// string if decryption is empty or throws; the part before it becomes the path. Example:
		// raw "docs/a.pdf, b.pdf" gives path "docs" and names ["a.pdf, b.pdf", "b.pdf"].
		if (attachments.length() > 0) {
			String attachmentString = "";
			final Attachments a = new Attachments();
			try {	
			// This local items shadows the field holding the comment notes.
			List<String> items = Arrays
					.asList(attachments.split("\\s*,\\s*"));
			List<String> newItems = new ArrayList<>();
			for (int j = 0; j < items.size(); j++) {
				if (j == 0) {
					a.setFilesName(items);
					try{
						attachmentString =TextCipher.decrypt(attachments);
					if(attachmentString.equals("")) attachmentString=attachments;
					} catch ( Exception w ) { attachmentString=attachments;}

					String path = attachmentString;
					int index = path.lastIndexOf("/");
					String name = path.substring(index + 1);
					a.setPath(index >= 0 ? path.substring(0, index) : "");
					newItems.add(name);
				} else {
					newItems.add(items.get(j));
				}
			}
			a.setFilesName(newItems);
			holder.attachmentLabel.setText(activity.getResources().getString(R.string.attachments));
			} catch(Exception e) {e.printStackTrace();}
			// Parsing errors are only printed, and the attachment controls are still shown with
			// whatever a holds at that point.
			holder.attachmentButton.setVisibility(View.VISIBLE);
			holder.attachmentHolder.setVisibility(View.VISIBLE);
			holder.attachmentButton.setButtonId(groupPosition);
			// The button and the whole holder both open the dialog for this row's captured
			// Attachments.
			holder.attachmentButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showAttachmentDialog(a);
				}
			});
			holder.attachmentHolder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showAttachmentDialog(a);
				}
			});
		} else {
			holder.attachmentHolder.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public int getGroupCount() {
		return requests.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group has exactly one child, the details row.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns null; row data is read from requests by position instead.
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id is derived from the request key's hash, so ids follow the request rather
		// than its position; two different keys can still hash alike.
		return String.valueOf(((RequestsItem) requests.get(groupPosition)).getKey()).hashCode();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return (long) childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onClick(View arg0) {
	}

	/**
	 * After every edit, writes the field's full text into items at pos. pos changes when the field
	 * is reused for another group.
	 */
	public class CommentWatcher implements TextWatcher {

		private int pos;

		public CommentWatcher(int pos, EditText editText) {
			this.pos = pos;
			editText.addTextChangedListener(this);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Throws if pos is beyond the size items had at construction.
			items.set(pos, s.toString());
			Logger.error("ff", "setValue at index " + pos);
		}

		public void setPosition(int pos) {
			this.pos = pos;

		}
	}
	
	/**
	 * Records the row and buttons, then AES-encrypts the query string with a new random
	 * alphanumeric key. The encoded key is passed in two arguments alongside the encrypted body.
	 * ApprovalListCallback receives this adapter, the reject button, the group index and the row.
	 */
	public void sendApprovalRequest(String sendString, final int id, View rowView1, View secondaryButton1, View triggerButton1) {
		
		selectedGroup = id;
		rowView = rowView1;
		secondaryButton=secondaryButton1;
		triggerButton=triggerButton1;
		final String sSharedKey = AppUtils.generateRandomAlphanumeric();
		String ePostField=AppUtils.encryptAes(sendString, sSharedKey);
		// The base URL is reread from settings here with no null check, unlike in the constructor.
		String url=(String)sessionPrefs.getSettingsValues().get("urlSettings");
		loadingImage.setVisibility(View.VISIBLE);

		Call<String> responseBodyCall = ApiClient.createRoutes(activity,url).workflowApprovalAPI(ParamEncoder.encode(sSharedKey),ParamEncoder.encode(sSharedKey),ePostField,companyCode,url);

		responseBodyCall.enqueue(new ApprovalListCallback(this, triggerButton1, id, rowView1));
	}
	
	public void showAttachmentDialog(final Attachments a) {
		// If the first name contains commas, as the parse in getChildView can produce, only that
		// entry is split on ","; split names after the first keep their leading space. Otherwise
		// every stored name is listed.
		if(a.getFilesName().get(0).contains(",")) attachmentNames = a.getFilesName().get(0).split(",");
		else attachmentNames = a.getFilesName().toArray(
				new String[a.getFilesName().size()]);
		ArrayAdapter<String> attachmentsListAdapter = new ArrayAdapter<String>(activity,
				R.layout.mis_request_attachments_row, R.id.label,
				attachmentNames);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		View view = LayoutInflater.from(activity).inflate(R.layout.attachments_listview, null);
		builder.setView(view);
		builder.setTitle(activity.getResources().getString(R.string.attachments));
		ListView listView = (ListView) view.findViewById(R.id.listView);

		listView.setAdapter(attachmentsListAdapter);
		final AlertDialog dialog = builder.create();
		dialog.show();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
									final View view, int position, long id) {
				// The download URL is urlSettings + path + "/" + chosen name, for example the base
				// URL followed by "docs/a.pdf".
				dialog.dismiss();
				String url =(String)new LocalStore(activity).getSettingsValues().get("urlSettings")
						+ a.getPath() + "/" + attachmentNames[position];

				DownloadHelper downloadListener = new DownloadHelper(activity,
						url);
				downloadListener.startDownload();
			}
		});

	}

}
