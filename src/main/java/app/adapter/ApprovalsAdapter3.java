/*
 * Backs an expandable list of pending approval requests: each group row shows the requester's
 * picture, name, type and date with approve and reject buttons, and its single child shows the
 * request's fields, a comment box and any attachments. Settings and login values read once in the
 * constructor feed the query string built on each button click, which sendApprovalRequest encrypts
 * and queues with an ApprovalCallback. The comments list, indexed by group position, is written by
 * CommentWatcher as the user types and read when a button is clicked. sendApprovalRequest also
 * stores the row and buttons in fields that the callback later reads.
 */
package app.adapter;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.util2.ImageLoader;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Attachments;
import com.fenrevan.android.mename.bean.ComplexJSONItem;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.custom.CustomImageButtonView;
import com.fenrevan.android.mename.custom.CustomImageButtonViewBasic;
import com.fenrevan.android.mename.custom.CustomTextView;

import app.screens.BusinessTripApprovalsFragment;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DownloadHelper;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextCipher;
import app.network2.ApiClient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApprovalsAdapter3 extends BaseExpandableListAdapter implements OnClickListener {

	/**
	 * Cached views of one group row; stale marks a row that getGroupView must inflate anew instead
	 * of rebinding.
	 */
	public static class GroupViewHolder {
		public boolean stale;
		public ImageView personImage;
		public CustomTextView nameText;
		public CustomTextView approvalTypeText;
		public CustomTextView timeText;
		public CustomImageButtonViewBasic approveButton;
		public CustomImageButtonView rejectButton;
		public ImageView arrowImage;
	}

	public static class ChildViewHolder {
		public CustomTextView text;
		public CustomImageButtonViewBasic attachmentButton;
		public LinearLayout attachmentHolder;
		public EditText commentInput;
		public TextView attachmentsLabel;
	}
	/**
	 * Copies an EditText's text into comments at position after every edit, storing "" when the
	 * box is empty; it adds itself as listener on construction, so each EditText should get only
	 * one watcher.
	 */
	public class CommentWatcher implements TextWatcher {

		public int position;

		public CommentWatcher(int position, EditText editText) {
			this.position = position;
			editText.addTextChangedListener(this);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start,
				int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 0){
				comments.set(position, s.toString());
				Logger.error("ff", "setValue at index "+position);
			}
			else{
				comments.set(position, "");
			}
		}

		/**
		 * Called on each rebind so that a recycled EditText writes into the slot of the group it
		 * now shows.
		 */
		public void setPosition(int position) {
			this.position = position;
		}
	}

	public ArrayList<RequestsItem> requests;
	public String[] attachmentNames;
	/**
	 * Index of the group most recently sent by sendApprovalRequest; starts at 0.
	 */
	public int groupPosition = 0;
	public FragmentActivity activity;
	public BusinessTripApprovalsFragment listener; 
	public LayoutInflater inflater;
	public String companyCode,branchCode,urlSettings,sharedKey,employeeCode,employeePassword;
	public ViewGroup parent;
	public LocalStore session;
	public ImageView loadingView;
	/**
	 * Keyed by EditText, holding the one CommentWatcher attached to each recycled comment box.
	 */
	public Map commentWatchers = new HashMap<>();
	/**
	 * One entry per request, by group position: null until that group's comment box is first
	 * bound, then the typed text or "".
	 */
	public List<String> comments = new ArrayList<>();
	/**
	 * Set by sendApprovalRequest to the row and buttons of the latest request; ApprovalCallback
	 * reads approveButtonView back from here.
	 */
	public View pendingRow,approveButtonView,rejectButtonView;
	public BaseExpandableListAdapter adapterSelf;


	@SuppressWarnings("unchecked")
	public ApprovalsAdapter3(

			ArrayList<RequestsItem> requests, FragmentActivity activity,ViewGroup parent,BusinessTripApprovalsFragment listener) {

		this.requests = requests;
		this.activity = activity;
		this.listener = listener;

		inflater = LayoutInflater.from(activity);
		this.parent = parent;
		// If the settings or login map is null, the matching string fields stay null and appear as
		// "null" in the query strings built on click.
		session = new LocalStore(activity);
		HashMap<String, String> user2 = session.getSettingsValues();
		if(user2 != null){
			companyCode = user2.get("companyCode");
			branchCode = user2.get("branchCode");
			urlSettings = user2.get("urlSettings");
			sharedKey = user2.get("sharedKey");
		}

		AppUtils.getThemeColor(activity, true);

		HashMap<String, String> user = session.getLoginValues();
		if(user != null){
			employeeCode = user.get("employeeCode");
			employeePassword = user.get("employeePassword");
		}
		// The loading image is looked up in the parent passed to the constructor, not in inflated
		// rows, so one view serves the whole list.
		loadingView = (ImageView) parent.findViewById(R.id.loadingImageView);
		// one comment slot per request, filled in by the comment watchers
		for(int index=0;index<requests.size();index++){
			comments.add(null);
		}

		adapterSelf = this;

	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;

	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final ChildViewHolder viewHolder;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.approvals_child_list_item, null);
			viewHolder = new ChildViewHolder();
			viewHolder.text = (CustomTextView) convertView.findViewById(R.id.childTxt);
			viewHolder.attachmentButton = (CustomImageButtonViewBasic) convertView.findViewById(R.id.attachmentButton);
			viewHolder.attachmentHolder = (LinearLayout) convertView.findViewById(R.id.attachmentHolder);
			viewHolder.attachmentsLabel= (TextView) convertView.findViewById(R.id.mis_attachments_list_label);
			viewHolder.commentInput = (EditText) convertView.findViewById(R.id.editTextComment);
			convertView.setTag(viewHolder);
		}
		else{
			viewHolder = (ChildViewHolder) convertView.getTag();
		}
		// Watchers are reused per EditText rather than created per bind, since each new one would
		// add another listener to the same box.
		CommentWatcher commentWatcher = (CommentWatcher) commentWatchers.get(viewHolder.commentInput);
		if(commentWatcher == null){
			commentWatcher = new CommentWatcher(groupPosition,viewHolder.commentInput);
			commentWatchers.put(viewHolder.commentInput, commentWatcher);
		}
		// This must run before setText below: setText fires afterTextChanged, and a watcher still
		// holding an old position would copy this group's comment into another group's slot.
		commentWatcher.setPosition(groupPosition);

		String comment="";

		// An index outside comments leaves the box empty; a null slot also shows as empty and is
		// then stored back as "" by the watcher.
		try {
			comment = comments.get(groupPosition);
		} catch (Exception e) {
		}
		viewHolder.commentInput.setText(comment);

		ArrayList<ComplexJSONItem> j = requests.get(groupPosition).getRequestItems();
		ArrayList<ComplexJSONItem> y = new ArrayList<ComplexJSONItem>();


		// Keeps only request items that have a sub item whose value is not blank after trimming.
		for (int i = 0; i < j.size(); i++) {
			if (j.get(i).getSubJSONItem() != null) {
				if (j.get(i).getSubJSONItem() == null || !(j.get(i).getSubJSONItem().getValue().trim().equals(""))) {
					y.add(j.get(i));

				}
			}
		}

		String result = "";
		// Builds HTML with each label in bold and two breaks between items; the last item gets one
		// break only when the attachment value has fewer than two characters. For example, A=x and
		// B=y with no attachment give <b>A : </b>x<br/><br/><b>B : </b>y<br/>.
		for (int i = 0; i < y.size(); i++) {
			if (i == y.size() - 1) {
				if (AppUtils.getRequestValue(requests.get(groupPosition), "attachment").length() != 0 && AppUtils.getRequestValue(requests.get(groupPosition), "attachment").length() != 1) {
					result += "<b>" + y.get(i).getSubJSONItem().getText() + " : " + "</b>"
							+ y.get(i).getSubJSONItem().getValue();
				} else {
					result += "<b>" + y.get(i).getSubJSONItem().getText() + " : " + "</b>"
							+ y.get(i).getSubJSONItem().getValue() + "<br/>";
				}
			} else {
				result += "<b>" + y.get(i).getSubJSONItem().getText() + " : " + "</b>"
						+ y.get(i).getSubJSONItem().getValue() + "<br/>" + "<br/>";
			}

		}

		viewHolder.text.setText(Html.fromHtml(result));
		final String attachmentsString = AppUtils.getRequestValue(requests.get(groupPosition), "attachment");
		if(attachmentsString.length() > 0){
			final Attachments files = new Attachments();

			try{

				// Splits on commas along with any whitespace around them; the first entry is
				// decoded below, and later entries are kept as they are.
				List<String> fileArray = Arrays.asList(attachmentsString.split("\\s*,\\s*"));
				ArrayList<String> areaList = new ArrayList<String>();
				for (int i = 0; i < fileArray.size(); i++) {
					if(i==0){
						files.setFilesName(fileArray);
						String attachments;
						try {
							// The whole attachment string is decrypted, falling back to the raw
							// text when decryption throws or yields "". Path and first name are
							// then cut at the last slash, so "docs/a.pdf" gives path "docs" and
							// name "a.pdf", and a string with no slash gives an empty path.
							attachments = TextCipher.decrypt(attachmentsString);
							if (attachments.equals("")) {
								attachments = attachmentsString;
							}
						} catch (Exception e) {
							attachments = attachmentsString;
						}

						// the first entry carries the folder path, the others are plain file names
						final String fileName = attachments.substring(attachments.lastIndexOf("/") + 1);
						files.setPath(attachments.contains("/") ? attachments.substring(0, attachments.lastIndexOf("/")) : "");
						areaList.add(fileName);
					}
					else{

						areaList.add(fileArray.get(i));
					}
				}
				// Replaces the raw split list set for the first entry with the list of extracted
				// names.
				files.setFilesName(areaList);

				viewHolder.attachmentsLabel.setText(activity.getResources().getString(R.string.attachments));
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			// These steps run even if parsing threw, in which case the holder is shown with
			// whatever files holds by then.
			viewHolder.attachmentButton.setVisibility(View.VISIBLE);
			viewHolder.attachmentHolder.setVisibility(View.VISIBLE);
			viewHolder.attachmentButton.setButtonId(groupPosition);
			viewHolder.attachmentButton.setFocusable(false);
			viewHolder.attachmentHolder.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showAttachmentsDialog(files);

				}
			});
		}
		else{
			viewHolder.attachmentHolder.setVisibility(View.GONE);
		}
		return convertView;
	}

	public final void showAttachmentsDialog(final Attachments files) {
		// A first name that still contains commas is split into the dialog's list; otherwise every
		// stored name is listed. The result goes into the shared attachmentNames field, which the
		// click handler below reads when an item is picked.
		if(files.getFilesName().get(0).contains(",")){
			attachmentNames = files.getFilesName().get(0).split(",");
		}
		else{
			attachmentNames = files.getFilesName().toArray(new String[files.getFilesName().size()]);
		}
		ListAdapter adapter = new ArrayAdapter<String>(activity,R.layout.mis_request_attachments_row,R.id.label, attachmentNames);
		Builder builder = new AlertDialog.Builder(activity);
		AlertDialog dialog;
		final View mainView = LayoutInflater.from(activity).inflate(R.layout.attachments_listview, null);
		builder.setView(mainView);
		builder.setTitle(activity.getResources().getString(R.string.attachments)); 
		ListView bookList = (ListView) mainView.findViewById(R.id.listView);
		bookList.setAdapter(adapter); 
		dialog = builder.create();
		dialog.show();
		bookList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> view, View v,
					int position, long id) {
				// The download URL is urlSettings, then the stored path, a slash and the picked
				// name, e.g. base + "docs" + "/" + "a.pdf"; settings are read again on each click.
				dialog.dismiss();
				LocalStore session = new LocalStore(activity);
				HashMap<String, String> user = session.getSettingsValues();
				String urlSettings = user.get("urlSettings");

				String url = urlSettings + files.getPath() + "/" + attachmentNames[position];
				new DownloadHelper(activity, url).startDownload();

			}
		});
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		// Each request has exactly one child: the detail view built by getChildView.
		return 1;

	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;

	}

	@Override
	public int getGroupCount() {
		return requests.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The id is the hash of the request key; together with hasStableIds returning true, this
		// lets the list identify a group by its request rather than its position.
		return String.valueOf(requests.get(groupPosition).getKey()).hashCode();
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {

		final int themeColor = AppUtils.getThemeColor(activity, true);
		final GroupViewHolder groupViewHolder;
		// allowedActions "1" means only approval is offered: reject is hidden, and approve sends
		// status 1 instead of 2.
		final String allowedActions = AppUtils.getRequestValue(requests.get(groupPosition),"allowedActions");

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.approvals_group_list_item, null);
			groupViewHolder = new GroupViewHolder();
			groupViewHolder.nameText = (CustomTextView) convertView.findViewById(R.id.nameTxt);
			groupViewHolder.approvalTypeText = (CustomTextView) convertView.findViewById(R.id.approvalTypeTxt);
			groupViewHolder.timeText = (CustomTextView) convertView.findViewById(R.id.timeTxt);
			groupViewHolder.personImage = (ImageView) convertView.findViewById(R.id.personImageView);
			groupViewHolder.approveButton = (CustomImageButtonViewBasic) convertView.findViewById(R.id.approveButton);
			groupViewHolder.approveButton.setColorFilter(themeColor);
			groupViewHolder.rejectButton = (CustomImageButtonView) convertView.findViewById(R.id.rejectButton);
			groupViewHolder.arrowImage = (ImageView) convertView.findViewById(R.id.arrawImageView);
			groupViewHolder.stale = false;
			convertView.setTag(groupViewHolder);
		}
		// a row that was collapsed after approval must not be reused
		else if(((GroupViewHolder) convertView.getTag()).stale){
			convertView = inflater.inflate(R.layout.approvals_group_list_item, null);
			groupViewHolder = new GroupViewHolder();
			groupViewHolder.nameText = (CustomTextView) convertView.findViewById(R.id.nameTxt);
			groupViewHolder.approvalTypeText = (CustomTextView) convertView.findViewById(R.id.approvalTypeTxt);
			groupViewHolder.timeText = (CustomTextView) convertView.findViewById(R.id.timeTxt);
			groupViewHolder.personImage = (ImageView) convertView.findViewById(R.id.personImageView);
			groupViewHolder.approveButton = (CustomImageButtonViewBasic) convertView.findViewById(R.id.approveButton);
			groupViewHolder.approveButton.setColorFilter(themeColor);
			groupViewHolder.rejectButton = (CustomImageButtonView) convertView.findViewById(R.id.rejectButton);
			groupViewHolder.arrowImage = (ImageView) convertView.findViewById(R.id.arrawImageView);
			groupViewHolder.stale = false;
			convertView.setTag(groupViewHolder);
		}
		else{
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		// Buttons are made non-focusable so the row itself can still take the click that expands
		// it. They are re-enabled because a recycled row may still be disabled from an earlier
		// request.
		groupViewHolder.approveButton.setFocusable(false);
		groupViewHolder.rejectButton.setFocusable(false);
		groupViewHolder.approveButton.setEnabled(true);
		groupViewHolder.rejectButton.setEnabled(true);

		if(allowedActions.equals("1")){
			// INVISIBLE keeps the reject button's space, so the layout does not shift between
			// rows.
			groupViewHolder.rejectButton.setVisibility(View.INVISIBLE);
		}
		else{
			groupViewHolder.rejectButton.setVisibility(View.VISIBLE);
		}

		groupViewHolder.approveButton.setButtonId(groupPosition);
		groupViewHolder.approveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// The button's direct parent is passed on as the row that the callback animates
				// after a successful reply.
				View pendingRow = (View) view.getParent();
				CustomImageButtonViewBasic v = (CustomImageButtonViewBasic) view;
				// With no connection a dialog is shown, and nothing is disabled or sent.
				if(AppUtils.showNoInternetDialog(activity)){
					return;
				}

				try{
					Logger.info("approvalAsyncTaskUrl", "Sparta Calling once");
					view.setEnabled(false);
					// The request key comes from the button id, which equals groupPosition as set
					// at bind time.
					final String wfSerial = requests.get(v.getButtonId()).getKey();
					final String internalSerial = AppUtils.getRequestValue(requests.get(groupPosition),"internal_serial");

					groupViewHolder.approveButton.setEnabled(false);
					groupViewHolder.rejectButton.setEnabled(false);

					String comment = comments.get(groupPosition);

					if(comment == null){
						comment = "";
					}
					String status = "2";

					if(allowedActions.equals("1")){
						status = "1";
					}

					// The query string starts with the language resource value and carries the
					// stored credentials and the request's serials. The comment is URL-encoded as
					// UTF-8, and an exception here re-enables only the clicked button.
					String urlData = activity.getResources().getString(R.string.language) + "&companyCode=" + companyCode
							+ "&branchCode=" + branchCode
							+ "&sharedKey=" + sharedKey
							+ "&employeeCode=" + employeeCode
							+ "&password=" + employeePassword
							+ "&wf_serial=" + wfSerial
							+ "&update=1"
							+"&internal_serial="+internalSerial
							+ "&status="+status
							+ "&sourceChannel=" + AppConstants.platform
							+ "&notes="+URLEncoder.encode(comment, "UTF-8")
							+"&encryptAttachments=1&return=2";

					sendApprovalRequest(urlData, v.getButtonId(), pendingRow, groupViewHolder.approveButton, groupViewHolder.rejectButton);
				}catch (Exception ex){
					view.setEnabled(true);
				}
			}
		});
		// reject button ids are offset by 100 from the group position
		groupViewHolder.rejectButton.setButtonId(groupPosition + 100);
		groupViewHolder.rejectButton.setOnClickListener(new OnClickListener() {


			@Override
			public void onClick(View view) {
				View pendingRow = (View) view.getParent();
				CustomImageButtonView v = (CustomImageButtonView) view;
				// Subtracting the 100 offset recovers the group index, e.g. id 103 maps to request
				// 3.
				final String wfSerial = requests.get(v.getButtonId()-100).getKey();
				final String internalSerial = AppUtils.getRequestValue(requests.get(groupPosition),"internal_serial");

				if(AppUtils.showNoInternetDialog(activity)){
					return;
				}

				try {
					view.setEnabled(false);
					groupViewHolder.approveButton.setEnabled(false);
					groupViewHolder.rejectButton.setEnabled(false);

					String comment = comments.get(groupPosition);
					if(comment == null){
						comment = "";
					}

					// Same query as for approve, except that status is always 3.
					String urlData = activity.getResources().getString(R.string.language) + "&companyCode=" + companyCode
							+ "&branchCode=" + branchCode
							+ "&sharedKey=" + sharedKey
							+ "&employeeCode=" + employeeCode
							+ "&password=" + employeePassword
							+ "&wf_serial=" + wfSerial
							+ "&update=1"
							+"&internal_serial="+internalSerial
							+ "&status=3"
							+ "&sourceChannel=" + AppConstants.platform
							+ "&notes="+URLEncoder.encode(comment, "UTF-8")
							+"&encryptAttachments=1&return=2";
					sendApprovalRequest(urlData,v.getButtonId()-100, pendingRow, groupViewHolder.approveButton, groupViewHolder.rejectButton);
				}
				catch (Exception ex){
					view.setEnabled(true);
				}
			}
		});

		// Expanded groups show the up arrow tinted with the theme colour; collapsed ones show the
		// down arrow with a transparent filter.
		if (isExpanded) {
			groupViewHolder.arrowImage
			.setImageResource(R.drawable.up_arrow_approvals);
			groupViewHolder.arrowImage.setColorFilter(themeColor);
		} else {
			groupViewHolder.arrowImage
			.setImageResource(R.drawable.down_arrow_approvals);
			groupViewHolder.arrowImage.setColorFilter(Color.TRANSPARENT);

		}

		// All three image sources are cleared so that a recycled row shows no picture from its
		// previous group while the new one loads.
		groupViewHolder.personImage.setImageResource(0);
		groupViewHolder.personImage.setImageBitmap(null);
		groupViewHolder.personImage.setImageDrawable(null);

		String picture = AppUtils.getRequestValue(requests.get(groupPosition), "empPicture");
		try{
			// The picture path may be encrypted; a decrypt that throws or yields "" falls back to
			// the raw value.
			picture = TextCipher.decrypt(picture);
			if(picture.equals("")){
				picture = AppUtils.getRequestValue(requests.get(groupPosition), "empPicture");
			}
		}
		catch (Exception ex){
			picture = AppUtils.getRequestValue(requests.get(groupPosition), "empPicture");
		}

		// A non-empty path is loaded from urlSettings plus the path, with the drawable chosen by
		// Sex: "0" picks cardfe and anything else picks male. An empty path sets that drawable
		// directly.
		if(!picture.equals("")){
			if(!AppUtils.getRequestValue(requests.get(groupPosition), "Sex").equals("0")){
				ImageLoader.getInstance().get(urlSettings + picture, ImageLoader.getImageListener(groupViewHolder.personImage, 0, R.drawable.male));	
			}
			else{
				ImageLoader.getInstance().get(urlSettings + picture, ImageLoader.getImageListener(groupViewHolder.personImage, 0, R.drawable.cardfe));	
			}


		}else{
			if(AppUtils.getRequestValue(requests.get(groupPosition), "Sex").equals("0")){
				groupViewHolder.personImage.setImageResource(R.drawable.cardfe);
			}
			else{
				groupViewHolder.personImage.setImageResource(R.drawable.male);
			}
		}
		groupViewHolder.nameText.setText(AppUtils.getRequestSubValue(requests.get(groupPosition),"employeeName"));

		groupViewHolder.approvalTypeText.setText(AppUtils.getRequestSubValue(requests.get(groupPosition),"transactionType"));
		groupViewHolder.timeText.setText(AppUtils.getRequestSubValue(requests.get(groupPosition),"transactionDate"));
		return convertView;
	}

	/**
	 * Records the row and buttons in adapter fields for ApprovalCallback, disables both buttons,
	 * shows the loading view and queues the request. The callback receives rejectButton as its
	 * button and this group index as the comment slot to drop on success.
	 */
	public final void sendApprovalRequest(String url,int groupPosition,View pendingRow,View approveButton,View rejectButton) {
		this.groupPosition = groupPosition;
		this.pendingRow = pendingRow;
		this.approveButtonView = approveButton;
		this.rejectButtonView = rejectButton;

		rejectButton.setEnabled(false);
		approveButtonView.setEnabled(false);

		// the request data is encrypted with a fresh key that is sent along encoded
		String key = AppUtils.generateRandomAlphanumeric();
		url = AppUtils.encryptAes(url, key);
		// urlSettings is read from settings again here rather than taken from the constructor's
		// field; the encoded key fills both of the first two API parameters.
		final HashMap<String, String> user = session.getSettingsValues();
		String urlSettings = user.get("urlSettings");
		// The loading view stays visible until ApprovalCallback hides it in onResponse or
		// onFailure.
		loadingView.setVisibility(View.VISIBLE);
		ApiClient.createRoutes(activity, urlSettings).getBusinessTripResumptionAPI(ParamEncoder.encode(key), ParamEncoder.encode(key), url, companyCode, urlSettings)
				.enqueue(new ApprovalCallback(this, rejectButton, groupPosition, pendingRow));


	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}


	@Override
	public void onClick(View v) {

	}
}
