/*
 * Feeds an expandable list with one collapsible row per PunchesMissing record in items, each row
 * having exactly one child that shows the record's details. Group rows show the status
 * description, a status icon from getStatusIcon and the transaction date, and switch arrow and
 * colors by expanded state. The child row renders the non-blank label/value pairs as HTML and may
 * offer a withdraw button. A click copies the record's workflow serial and branch code into the
 * shared wfSerial and workflowBranchCode fields, then calls the matching method on the host
 * fragment. setItems swaps the list but does not notify the view itself.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.claims.ClaimsFragment;
import app.expenses.BusinessTripFragment2;
import app.leave.LeaveRequestFragment;
import app.overtime.OvertimeRequestsFragment;
import app.requests.RequestsFragment;
import app.util2.AppUtils;
import app.vacation.OnlineRequestsFragment;
import loanrequest.LoanRequestsFragment;
import missingpunches.MissingPunchesFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.PunchesMissing;
import com.fenrevan.android.mename.custom.CustomImageButtonViewBasic;
import com.fenrevan.android.mename.custom.CustomTextView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

public class MissingPunchesAdapter extends BaseExpandableListAdapter {
	
	public LayoutInflater inflater;

	/**
	 * Raw list whose elements are cast to PunchesMissing wherever they are read; the group
	 * position indexes straight into it.
	 */
	public ArrayList items;

	public Context context;
	
	/**
	 * May be null; then the withdraw layout stays hidden and a click on the button does nothing.
	 */
	public Fragment fragment;


	public MissingPunchesAdapter(ArrayList items, Context context, Fragment fragment) {
		this.items = items;
		inflater = LayoutInflater.from(context);
		this.context=context;
		this.fragment=fragment;
	}

	public Object getChild(int groupPosition, int childPosition) {
		// Returns the constant 1 for every position; the child's content is read from items by
		// group position instead.
		return 1;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		
		ChildViewHolder holder;

		// View holder pattern: child views are looked up only when a row is first inflated, and a
		// recycled row reuses the holder stored in its tag.
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.mis_requests_child_list_item,
					null);

			holder = new ChildViewHolder();

			holder.childText = convertView
					.findViewById(R.id.childTxt);
			
			holder.attachmentButton = convertView.findViewById(R.id.attachmentButton);
			
			holder.attachmentHolder = convertView.findViewById(R.id.attachmentHolder);
			
			holder.attachmentsLabel = convertView.findViewById(R.id.mis_attachments_list_label);
			
			
			holder.withdrawLabel = convertView.findViewById(R.id.withdraw_label);
			
			holder.withdrawButton = convertView.findViewById(R.id.withdrawButton);
			
			holder.withdrawLayout = convertView.findViewById(R.id.withdrawLayout);
			
			
			
			
			convertView.setTag(holder);
		} else {

			holder = (ChildViewHolder) convertView.getTag();

		}
		
		
		// This cast sits outside the try block, so an element of another type throws here instead
		// of being caught.
		PunchesMissing info = (PunchesMissing) items
				.get(groupPosition);

		// Each non-blank field adds a bold label, a colon and its value. For example, with only
		// the attendance date and reason set, the result is "<b>label :
		// </b>value<br/><br/><b>label : </b>value<br/>".
		StringBuilder sb = new StringBuilder();

		try {

		// A null value makes trim() throw; the catch below then keeps the text built so far and
		// skips the remaining fields.
		if(!info.getTransactionDate().getValue().trim().equals(""))  
			sb.append("<b>" + info.getTransactionDate().getText() + " : " +  "</b>"
					+ info.getTransactionDate().getValue() +"<br/><br/>");
		
		if(!info.getAttendanceDate().getValue().trim().equals(""))  
			sb.append("<b>" + info.getAttendanceDate().getText() + " : " + "</b>"
					+ info.getAttendanceDate().getValue() +"<br/><br/>");
		
		if(!info.getFunctionType().getValue().trim().equals(""))  
			sb.append("<b>" + info.getFunctionType().getText() + " : " + "</b>"
					+ info.getFunctionType().getValue() +"<br/><br/>");
		

		if(!info.getEntryTimeUpdated().getValue().trim().equals(""))  
			sb.append("<b>" + info.getEntryTimeUpdated().getText() + " : " + "</b>"
					+ info.getEntryTimeUpdated().getValue() +"<br/><br/>");
		
		
		if(!info.getExitTimeUpdated().getValue().trim().equals(""))  
			sb.append("<b>" + info.getExitTimeUpdated().getText() + " : " + "</b>"
					+ info.getExitTimeUpdated().getValue() +"<br/><br/>");
		
		
		if(!info.getExitDate().getValue().trim().equals(""))  
			sb.append("<b>" + info.getExitDate().getText() + " : " + "</b>"
					+ info.getExitDate().getValue() +"<br/><br/>");
		
		
		if(!info.getShiftStartTime().getValue().trim().equals(""))  
			sb.append("<b>" + info.getShiftStartTime().getText() + " : " + "</b>"
					+ info.getShiftStartTime().getValue() +"<br/><br/>");
		
		
		if(!info.getShiftEndTime().getValue().trim().equals(""))  
			sb.append("<b>" + info.getShiftEndTime().getText() + " : " + "</b>"
					+ info.getShiftEndTime().getValue() +"<br/><br/>");
		
		// Reason is the only field checked for null first. It ends with a single line break
		// because it is the last entry.
		if(info.getReason().getValue()!=null&&!info.getReason().getValue().trim().equals(""))  
			sb.append("<b>" + info.getReason().getText() + " : "+ "</b>"
					+ info.getReason().getValue()+ "<br/>");

		


	}catch(Exception e){
		e.printStackTrace();
	}

		// From API 24 the mode-taking overload is used; older devices fall back to the
		// single-argument form.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){         
			holder.childText.setText(Html.fromHtml(sb.toString(),Html.FROM_HTML_MODE_LEGACY));
		} else {
			holder.childText.setText(Html.fromHtml(sb.toString()));
		}
		
		// Attachments are hidden on every bind, so the attachment views looked up above are never
		// shown.
		holder.attachmentHolder.setVisibility(View.GONE);
		
		// The withdraw row is shown only when a host fragment exists and the workflow status is 0
		// or 1. Both branches set visibility because a recycled row keeps whatever the previous
		// record left.
		if(fragment!=null && (((PunchesMissing) items.get(groupPosition)).getWorkflowStatus() == 0 || ((PunchesMissing) items.get(groupPosition)).getWorkflowStatus() == 1 )) {
			holder.withdrawLayout.setVisibility(View.VISIBLE);
			
		}else {
			holder.withdrawLayout.setVisibility(View.GONE);
		}
		
		// The listener is replaced on every bind, so a recycled button always acts on the
		// groupPosition of its current record.
		holder.withdrawButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both values are written into adapter-wide fields on each click, overwriting
				// those of the previous click.
				wfSerial = String.valueOf(((PunchesMissing) items.get(groupPosition)).getWF_serial());
				workflowBranchCode = String.valueOf(((PunchesMissing) items.get(groupPosition)).getWorkflowBranchCode());
				// Hand the withdraw action to whichever fragment hosts this list
				if(fragment!=null && fragment instanceof LeaveRequestFragment) {
					((LeaveRequestFragment)fragment).withdrawRequest(v,wfSerial,workflowBranchCode);
				}else if(fragment!=null && fragment instanceof OnlineRequestsFragment) {
					((OnlineRequestsFragment)fragment).withdrawRequest(v,wfSerial,workflowBranchCode);
				}else if(fragment!=null && fragment instanceof OvertimeRequestsFragment) {
					((OvertimeRequestsFragment)fragment).withdrawRequest(v,wfSerial,workflowBranchCode);
				}else if(fragment!=null && fragment instanceof RequestsFragment) {
					((RequestsFragment)fragment).withdrawRequest(v,wfSerial,workflowBranchCode);
				}else if(fragment!=null && fragment instanceof LoanRequestsFragment) {
					((LoanRequestsFragment)fragment).withdrawRequest(v,wfSerial,workflowBranchCode);
				}else if(fragment!=null && fragment instanceof ClaimsFragment) {
					((ClaimsFragment)fragment).withdrawRequest(v,wfSerial,workflowBranchCode);
				}else if(fragment!=null && fragment instanceof BusinessTripFragment2) {
					((BusinessTripFragment2)fragment).approveRequest(v,wfSerial,workflowBranchCode);
				}else if(fragment!=null && fragment instanceof app.training.OnlineRequestsFragment) {
					((app.training.OnlineRequestsFragment)fragment).withdrawRequest(v,wfSerial,workflowBranchCode);
				}else if(fragment!=null && fragment instanceof MissingPunchesFragment) {
					((MissingPunchesFragment)fragment).approveWorkflow(v,wfSerial,workflowBranchCode);
				}
				
			}
		});
		
		return convertView;
	}

	/**
	 * Each group has exactly one child, the detail row built in getChildView.
	 */
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	public Object getGroup(int groupPosition) {
		// Neither getGroup nor getGroupId identifies a group (null and 0 for every position),
		// which is consistent with hasStableIds returning false.
		return null;
	}

	public int getGroupCount() {
		return items.size();
	}

	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// Looked up on every bind and used to tint the status icon, arrow, title and divider.
		int themeColor=AppUtils.getThemeColor(context, true);
		GroupViewHolder holder;

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.mis_requests_group_list_item,
					null);

			holder = new GroupViewHolder();

			holder.requestText = convertView
					.findViewById(R.id.requestTxt);
			
			// Styling is applied only when the row is inflated; recycled rows keep it.
			AppUtils.styleTextView(context, holder.requestText);

			holder.statesText = convertView
					.findViewById(R.id.statesTxt);
			
			AppUtils.styleTextView(context, holder.statesText);

			holder.statesImage = convertView
					.findViewById(R.id.statesImg);
			holder.arrowImage = convertView
				    .findViewById(R.id.arrawImageView);
			holder.divider=convertView.findViewById(com.huawei.hms.maps.R.id.divider);
			convertView.setTag(holder);
		} else {

			holder = (GroupViewHolder) convertView.getTag();

		}
		try{

			if(items.get(groupPosition)!=null){


				// A null or empty description becomes a single space. Otherwise the description is
				// upper-cased using the default locale.
				if (((PunchesMissing) items.get(groupPosition)).getWorkflowStatusDescription().getValue() != null &&
						!((PunchesMissing) items.get(groupPosition)).getWorkflowStatusDescription().getValue().equals("")) {
					holder.statesText
							.setText(((PunchesMissing) items.get(groupPosition)).getWorkflowStatusDescription().getValue().toUpperCase());
				}else
					holder.statesText.setText(" ");

				holder.statesImage
						.setImageResource(getStatusIcon(((PunchesMissing) items.get(groupPosition)).getWorkflowStatus()));

				// Statuses 2 and 6, which both map to the approved icon, are tinted with the theme
				// color. Other statuses clear the filter so a recycled row loses any earlier tint.
				if (((PunchesMissing) items.get(groupPosition)).getWorkflowStatus() == 2 || ((PunchesMissing) items.get(groupPosition)).getWorkflowStatus() == 6) {
					holder.statesImage.setColorFilter(themeColor);
				} else {
					holder.statesImage.clearColorFilter();
				}

				if (((PunchesMissing) items.get(groupPosition)).getTransactionDate().getValue() != null && !((PunchesMissing) items.get(groupPosition)).getTransactionDate().getValue().equals("")) {
					// Compares the language name as shown in the current default locale, so only
					// an English default locale matches. Every other locale routes the text
					// through bytesToUtf8.
					if(Locale.getDefault().getDisplayLanguage().equals(("English"))) {
						holder.requestText.setText(((PunchesMissing) items.get(groupPosition)).getTransactionDate().getValue());
					}else {
						holder.requestText.setText(bytesToUtf8(((PunchesMissing) items.get(groupPosition)).getTransactionDate().getValue().getBytes()));
					}
				} else {
					holder.requestText.setText("");
				}

			}else{
				if(((PunchesMissing) items.get(groupPosition)).getTransactionDate().getKey().equals("workFlowType")){
					if(Locale.getDefault().getDisplayLanguage().equals(("English"))) {
						holder.requestText.setText(((PunchesMissing) items.get(groupPosition)).getTransactionDate().getValue());
					}else {
						holder.requestText.setText(bytesToUtf8(((PunchesMissing) items.get(groupPosition)).getTransactionDate().getValue().getBytes()));
					}
				}

			}
			// Expanded rows get the up arrow plus theme-colored text and divider. Both SDK
			// branches below do the same thing.
			if (isExpanded) {


				holder.arrowImage.setImageResource(R.drawable.up_arrow_approvals);

				holder.arrowImage.setColorFilter(themeColor);
				if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
					holder.requestText
							.setTextColor(themeColor);
					holder.divider.setBackgroundColor(themeColor);
				}
				else {
					holder.requestText
							.setTextColor(themeColor);
					holder.divider.setBackgroundColor(themeColor);
				}

			} else{


				holder.arrowImage.setImageResource(R.drawable.down_arrow_approvals);
				holder.arrowImage.setColorFilter(Color.TRANSPARENT);
				// Below API 23 the single-argument resource getters are used; from API 23 the
				// overloads taking a theme are called with null.
				if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					holder.requestText
							.setTextColor(context.getResources().getColorStateList(R.color.grayFont));
					holder.divider.setBackgroundColor(context.getResources().getColor(R.color.divider));
				}else {
					holder.requestText
							.setTextColor(context.getResources().getColorStateList(R.color.grayFont,null));
					holder.divider.setBackgroundColor(context.getResources().getColor(R.color.divider,null));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return convertView;
	}
	
	/**
	 * Encodes the text with the platform default charset and decodes the bytes as UTF-8. When the
	 * default charset is UTF-8, the text comes back unchanged.
	 */
	public final String bytesToUtf8(byte[] bytes){
		Charset utf8charset = Charset.forName("UTF-8");
		return new String(bytes, utf8charset);
	}
	
	/**
	 * Set only by the withdraw click listener and then passed to the fragment call.
	 */
	public String wfSerial;
	public String workflowBranchCode;

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Maps a workflow status to a drawable: 4 and 5 both give withdrawn, 2 and 6 both give
	 * approved. Any unlisted value, such as 0 or 7, returns 0, so the group icon gets no valid
	 * image resource.
	 */
	public final int getStatusIcon(int status) {

		switch (status) {
		case 1:
			return R.drawable.pending;
		case 2:
			return R.drawable.approved;
		case 3:
			return R.drawable.rejected;
		case 4:
			return R.drawable.withdrawn;
		case 5:
			return R.drawable.withdrawn;
		case 6:
			return R.drawable.approved;
		}

		return 0;
	}

	public static class GroupViewHolder {
		public TextView requestText;
		public TextView statesText;
		public ImageView statesImage;
		public ImageView arrowImage;
		public View divider;
	}

	public static class ChildViewHolder {
		public CustomTextView childText;
		public CustomImageButtonViewBasic attachmentButton;
		public LinearLayout attachmentHolder;
		public TextView attachmentsLabel;
		
		public TextView withdrawLabel;
		public ImageButton withdrawButton;
		public LinearLayout withdrawLayout;
		
		
	}

	/**
	 * Replaces the backing list only. The caller must call notifyDataSetChanged for the list view
	 * to re-read counts and rows.
	 */
	public void setItems(ArrayList items) {
		this.items = items;
	}

}
