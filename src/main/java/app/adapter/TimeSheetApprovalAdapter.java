/*
 * Backs an expandable list of timesheet approvals. Each group is one subordinate's day, and each
 * child is one entry from that day's details. Approve and reject buttons on both levels send a
 * request to the server. The constructor caches company, branch, server URL, shared key and login
 * values from the local store, and the click listeners build a query string from them. The three
 * request methods encrypt that string under a fresh random key and send it through Retrofit. A
 * status of "1" triggers the ApprovalCallback so the owner can refresh. A group with no details
 * instead fetches a suggested transaction and opens one of three dialogs chosen by its code.
 */
package app.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.TimeSheetApproval;
import com.fenrevan.android.mename.bean.UpdateTimeSheetApproval;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomCircularImageBasic;
import com.fenrevan.android.mename.custom.CustomImageButtonView;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.custom.MessageDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.timesheet.ApprovalCallback;
import app.timesheet.TimeSheetApprovalDialog;
import app.timesheet.UpdateTimeSheetLeaveDialog;
import app.timesheet.UpdateTimeSheetOvertimeFragment;
import app.network2.ApiClient;
import com.fenrevan.android.mename.parser.Routes;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextCipher;

/**
 * Clicks are handled by anonymous listeners attached in getGroupView and getChildView, not by the
 * class-level onClick.
 */
public class TimeSheetApprovalAdapter extends BaseExpandableListAdapter
        implements View.OnClickListener {

    /**
     * Supplies resources, the support fragment manager for every dialog, and the context for the
     * network client.
     */
    public FragmentActivity activity;

    public BaseExpandableListAdapter self;
    /**
     * Public field the owner assigns. While it is null, tapping a details button does nothing.
     */
    public DetailsClickListener detailsListener;

    /**
     * Receives the Details entry of the child row whose details button was tapped.
     */
    public interface DetailsClickListener {
       void onDetailsClicked(TimeSheetApproval.Details item);
    }

    public LayoutInflater inflater;
    /**
     * Held by reference from the constructor, so every count and view call reads the owner's
     * current list. Group positions index into it directly.
     */
    public ArrayList<TimeSheetApproval> approvals;

    /**
     * Server base URL. It prefixes employee picture paths in getGroupView and stays null if the
     * store had no settings.
     */
    public String urlSettings;
    /**
     * Concatenated into every query string. If the store returned no map they stay null, and
     * string concatenation inserts the text "null".
     */
    public String companyCode, branchCode, sharedKey;
    public String employeeCode, employeePassword;

    /**
     * One loading indicator shared by all three request methods. Each shows it on send and hides
     * it on response or failure, so the first request to finish hides it even if another is still
     * pending.
     */
    public ImageView loadingImage;
    public LocalStore session;

    /**
     * Its onApprovalComplete runs after a request returns status "1". It is also handed to the
     * dialogs opened for suggested transactions.
     */
    public ApprovalCallback callback;

    public ViewGroup parentGroup;

    /**
     * Requires parentGroup to contain a view with id loadingImageView. Otherwise loadingImage is
     * null and the first request throws when it calls setVisibility.
     */
    public TimeSheetApprovalAdapter(ArrayList<TimeSheetApproval> array, FragmentActivity context, ViewGroup parentGroup, ApprovalCallback callback)
    {
        this.approvals =array;
        this.activity = context;
        this.callback = callback;
        this.inflater = LayoutInflater.from(context);
        this.parentGroup = parentGroup;

        session = new LocalStore(activity);

        // This local map shadows the urlSettings field. The field receives only the entry stored
        // under the key "urlSettings".
        HashMap<String, String> urlSettings = session.getSettingsValues();

        if(urlSettings!=null) {
            this.companyCode = urlSettings.get("companyCode");
            this.branchCode = urlSettings.get("branchCode");
            this.urlSettings = urlSettings.get("urlSettings");
            this.sharedKey = urlSettings.get("sharedKey");
        }


        loadingImage = parentGroup.findViewById(R.id.loadingImageView);

        // Employee code and password fill the employeeCode and password parameters of each
        // request. They stay null without stored login values.
        HashMap<String, String> user = session.getLoginValues();
        if(user!=null)
        {
            employeeCode = user.get("employeeCode");
            employeePassword = user.get("employeePassword");
        }

        self = this;
    }

    private String getUrlSettings() {
        return urlSettings;
    }

    /**
     * Caches a group row's views and is stored as the row's tag. requestGroupApproval and
     * requestSuggestedTransaction read it back from the view passed to them.
     */
    public static class GroupViewHolder {
        public CustomTextView nameText;
        public CustomTextView dateText;
        public CustomTextView employeeNameText;
        public ImageView arrowImage;
        public CustomImageButtonView groupApproveButton;
        public CustomImageButtonView groupRejectButton;
        public LinearLayout groupButtonContainer;
        public CustomCircularImageBasic personImage;
        public CustomButtonView updateButton;
        public CustomTextView approvedText ;
    }

    /**
     * Caches a child row's views. The instance itself is passed to requestChildApproval so its
     * callbacks can re-enable these buttons.
     */
    public static class ChildViewHolder {
        public CustomTextView dataText;
        public CustomTextView statusText;
        public View divider;
        public CustomImageButtonView approveButton;
        public CustomImageButtonView rejectButton;
        public LinearLayout buttonContainer;
        public CustomButtonView detailsButton;
    }

    @Override
    public int getGroupCount() {
        return approvals.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Null details count as zero children. This matches getGroupView, which shows the update
        // button instead of approve and reject in that case.
        if (approvals.get(groupPosition).getDayDetails() == null)
            return 0;
        return approvals.get(groupPosition).getDayDetails().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Rows read their data straight from approvals by position, so no group or child object is
        // returned here.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Builds or recycles a group row, binds its data and re-attaches listeners on every call.
        // Listeners capture groupPosition, so a recycled row always acts on the group it currently
        // shows.
        GroupViewHolder holder;

        // The theme tint is applied to the approve button only when a row is inflated. Recycled
        // rows keep the tint they already have.
        int themeColor = AppUtils.getThemeColor(activity, true);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.time_sheet_approvals_group_list, null);
            holder = new GroupViewHolder();

            holder.nameText = convertView.findViewById(R.id.nameTxt);
            holder.employeeNameText = convertView.findViewById(R.id.employee_name);
            holder.groupButtonContainer = convertView.findViewById(R.id.containerbuttons);
            holder.dateText = convertView.findViewById(R.id.timeTxt);
            holder.personImage = convertView.findViewById(R.id.personImageView);
            holder.personImage.setBorderBasic(activity);
            holder.groupApproveButton = convertView.findViewById(R.id.approveButton);
            holder.groupApproveButton.setColorFilter(themeColor);
            holder.groupRejectButton = convertView.findViewById(R.id.rejectButton);
            holder.arrowImage = convertView.findViewById(R.id.arrawImageView);
            holder.updateButton = convertView.findViewById(R.id.update);
            holder.approvedText = convertView.findViewById(R.id.approvedText);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        // Focusable buttons inside an expandable list row would take focus and stop the row from
        // receiving the group click that expands or collapses it.
        holder.groupApproveButton.setFocusable(false);
        holder.groupRejectButton.setFocusable(false);

        // The approve button's id is the group position. The reject button adds 100 and its
        // listener subtracts it again, so group 3 becomes id 103 and then 3. The value reaches
        // requestGroupApproval as buttonId.
        holder.groupApproveButton.setButtonId(groupPosition);
        holder.groupApproveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button's grandparent is expected to be the row root whose tag is the
                // GroupViewHolder. The response callbacks cast that tag, so the layout nesting
                // must stay button, container, root.
                View view = (View) v.getParent().getParent();

                final CustomImageButtonView b = (CustomImageButtonView) v;
                // When this returns true the click ends here, so no request is sent and the
                // buttons stay enabled.
                if(AppUtils.showNoInternetDialog(activity))
                    return;

                try {

                        Logger.info("approvalAsyncTaskUrl", "Sparta Calling once");
                        // Both buttons stay disabled until requestGroupApproval's callbacks
                        // re-enable them through the row tag. This blocks a second decision for
                        // the same day while one is in flight.
                        v.setEnabled(false);
                        holder.groupApproveButton.setEnabled(false);
                        holder.groupRejectButton.setEnabled(false);

                        String approveUrl = "";
                        getUrlSettings();
                        // Approve is Type=1. At group level WorkingHours is empty and no
                        // InternalSerial is sent, and TransactionDate is the group's date rather
                        // than an entry's date.
                        approveUrl = activity.getResources().getString(R.string.language)+"&companyCode="+companyCode+"&branchCode="+branchCode+"&sharedKey="+sharedKey+"&employeeCode="+employeeCode+"&password="+employeePassword+"&Type=1&WorkingHours=&Subordinate="+approvals.get(groupPosition).getEmployeeCode().getValue()+"&TransactionDate="+approvals.get(groupPosition).getDate().getValue()+"&sourceChannel="+ AppConstants.platform+"&return=2";
                        requestGroupApproval(approveUrl, b.getButtonId(), view);

                } catch (Exception exc) {
                    exc.printStackTrace();
                    v.setEnabled(true);
                }
            }
        });

        holder.groupRejectButton.setButtonId(groupPosition + 100);
        holder.groupRejectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                View view = (View) v.getParent().getParent();

                final CustomImageButtonView b = (CustomImageButtonView) v;
                if(AppUtils.showNoInternetDialog(activity))
                    return;

                try {

                        v.setEnabled(false);
                        holder.groupApproveButton.setEnabled(false);
                        holder.groupRejectButton.setEnabled(false);

                        String rejUrl = "";
                        getUrlSettings();
                        // Same query as the group approve, except Type=2 marks a rejection.
                        rejUrl = activity.getResources().getString(R.string.language)+"&companyCode="+companyCode+"&branchCode="+branchCode+"&sharedKey="+sharedKey+"&employeeCode="+employeeCode+"&password="+employeePassword+"&Type=2&WorkingHours=&Subordinate="+approvals.get(groupPosition).getEmployeeCode().getValue()+"&TransactionDate="+approvals.get(groupPosition).getDate().getValue()+"&sourceChannel="+ AppConstants.platform+"&return=2";
                        // Subtracting 100 restores the group position that was offset in
                        // setButtonId.
                        requestGroupApproval(rejUrl, b.getButtonId()-100, view);

                } catch (Exception exc) {
                    exc.printStackTrace();
                    v.setEnabled(true);
                }
            }
        });

        // A day without detail entries hides approve, reject and the arrow, and shows the approved
        // text and an update button. Tapping update asks the server for a suggested transaction.
        if(approvals.get(groupPosition).getDayDetails()==null || approvals.get(groupPosition).getDayDetails().size()==0){
            holder.groupButtonContainer.setVisibility(View.GONE);
            holder.arrowImage.setVisibility(View.GONE);
            holder.updateButton.setVisibility(View.VISIBLE);
            holder.approvedText.setVisibility(View.VISIBLE);
            holder.updateButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    View view = (View) v.getParent().getParent();
                    final CustomButtonView b = (CustomButtonView) v;
                    if(AppUtils.showNoInternetDialog(activity))
                        return;

                    try {

                        Logger.info("approvalAsyncTaskUrl", "Sparta Calling once");
                        String url = "";
                        getUrlSettings();
                        // This query carries no Type or WorkingHours parameter and is sent to a
                        // different route by requestSuggestedTransaction.
                        url = activity.getResources().getString(R.string.language)+"&companyCode="+companyCode+"&branchCode="+branchCode+"&sharedKey="+sharedKey+"&employeeCode="+employeeCode+"&password="+employeePassword+"&Subordinate="+approvals.get(groupPosition).getEmployeeCode().getValue()+"&TransactionDate="+approvals.get(groupPosition).getDate().getValue()+"&sourceChannel="+ AppConstants.platform+"&return=2";
                        requestSuggestedTransaction(url, b.getButtonId(), view);

                    } catch (Exception exc) {
                        v.setEnabled(true);
                    }
                }
            });
        }else {
            // While expanded, the group buttons hide so decisions are made per child row.
            // Collapsed, they show alongside the down arrow.
            if (isExpanded) {
                holder.groupButtonContainer.setVisibility(View.GONE);
                holder.arrowImage.setImageResource(R.drawable.up_arrow_approvals);
            } else {
                holder.groupButtonContainer.setVisibility(View.VISIBLE);
                holder.arrowImage.setVisibility(View.VISIBLE);
                holder.arrowImage.setImageResource(R.drawable.down_arrow_approvals);
            }
            holder.updateButton.setVisibility(View.GONE);
            holder.approvedText.setVisibility(View.GONE);
        }

        holder.dateText.setText(approvals.get(groupPosition).getDate().getValue());
        holder.nameText.setText(approvals.get(groupPosition).getEmployeeCode().getValue());
        if(approvals.get(groupPosition).getEmployeeName()!=null)
            holder.employeeNameText.setText(approvals.get(groupPosition).getEmployeeName().getValue());

        // All three image sources are cleared so a recycled row does not keep the previous
        // person's picture while the new one loads.
        holder.personImage.setImageResource(0);
        holder.personImage.setImageBitmap(null);
        holder.personImage.setImageDrawable(null);

        // The stored picture value goes through TextCipher.decrypt. If that yields an empty string
        // or throws, the raw stored value is used as the path instead.
        String imageUrl = approvals.get(groupPosition).getEmpPicture();
        try {
            imageUrl = TextCipher.decrypt(imageUrl);
            if (imageUrl.equals(""))
                imageUrl = approvals.get(groupPosition).getEmpPicture();
        } catch (Exception e) {
            imageUrl = approvals.get(groupPosition).getEmpPicture();
        }

        // A non-empty path is loaded from urlSettings plus the path. Sex "0" selects the cardfe
        // drawable and any other value the male drawable, both for the loader's listener and when
        // there is no path.
        if (!imageUrl.equals(""))
            app.util2.ImageLoader.getInstance().display(urlSettings + imageUrl, app.util2.ImageLoader.getImageListener(holder.personImage, 0, !approvals.get(groupPosition).getSex().equals("0") ? R.drawable.male : R.drawable.cardfe));
        else if (approvals.get(groupPosition).getSex().equals("0"))
            holder.personImage.setImageResource(R.drawable.cardfe);
        else
            holder.personImage.setImageResource(R.drawable.male);

        return convertView;
    }

    /**
     * Written by the request methods to record the most recent request's target.
     * requestChildApproval's onResponse re-enables buttons through pendingHolder, which is the
     * holder of the latest child request, while its onFailure uses the holder passed to that call.
     */
    public int pendingGroupPosition = 0, pendingChildPosition = 0;
    public int pendingButtonId = 0;
    public ChildViewHolder pendingHolder;
    public View pendingView;


    /**
     * Builds or recycles one detail row, binds its text and status, and attaches approve, reject
     * and details listeners that capture both positions.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder;

        int themeColor = AppUtils.getThemeColor(activity, true);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.approvals_sheet_child_list_item, null);

            viewHolder = new ChildViewHolder();
            viewHolder.dataText = convertView.findViewById(R.id.data);
            viewHolder.statusText = convertView.findViewById(R.id.status);
            viewHolder.divider = convertView.findViewById(com.huawei.hms.maps.R.id.divider);
            viewHolder.approveButton = convertView.findViewById(R.id.approveButton);
            viewHolder.approveButton.setColorFilter(themeColor);
            viewHolder.rejectButton = convertView.findViewById(R.id.rejectButton);
            viewHolder.buttonContainer = convertView.findViewById(R.id.containerbuttons);
            viewHolder.detailsButton = convertView.findViewById(R.id.showDetailsButton);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }

        // No null check is needed here. getChildrenCount returns 0 for null details, so this
        // method is not asked for children of such a group.
        final TimeSheetApproval.Details details = approvals.get(groupPosition).getDayDetails().get(childPosition);
        // Joins project, activity and job card with " - " and then the hours after two spaces, for
        // example "P1 - Design - J7  8".
        viewHolder.dataText.setText(details.getProject().getValue()+ " - "+details.getActivity().getValue()+" - "+details.getJobCard().getValue()+"  "+details.getWorkingHours().getValue()  );

        // Workflow status 0 shows the decision buttons. Status 1 or 2 hides them and shows the
        // entry's status description. Any other value leaves the visibility a recycled row already
        // had.
        if(approvals.get(groupPosition).getWorkflowStatus()==0 ) {
            viewHolder.buttonContainer.setVisibility(View.VISIBLE);
            viewHolder.statusText.setVisibility(View.GONE);
        } else if(approvals.get(groupPosition).getWorkflowStatus()==1 || approvals.get(groupPosition).getWorkflowStatus()==2 ) {
            viewHolder.buttonContainer.setVisibility(View.GONE);
            viewHolder.statusText.setVisibility(View.VISIBLE);
            viewHolder.statusText.setText(details.getWorkflowStatusDescription().getValue());
        }

        // As at group level, approve carries the group position and reject adds 100, which its
        // listener removes before calling requestChildApproval.
        viewHolder.approveButton.setButtonId(groupPosition);
        viewHolder.approveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                View view = (View) v.getParent().getParent();

                final CustomImageButtonView b = (CustomImageButtonView) v;
                if(AppUtils.showNoInternetDialog(activity))
                    return;

                try {

                        Logger.info("approvalAsyncTaskUrl", "Sparta Calling once");
                        v.setEnabled(false);

                        // Disabling both buttons of this row prevents a second decision until the
                        // request's callbacks re-enable them.
                        viewHolder.approveButton.setEnabled(false);
                        viewHolder.rejectButton.setEnabled(false);
                        String approveUrl = "";
                        getUrlSettings();
                        // Unlike the group request, this one sends the entry's own WorkingHours,
                        // its InternalSerial and its TransactionDate, so the server acts on a
                        // single entry.
                        approveUrl = activity.getResources().getString(R.string.language)+"&companyCode="+companyCode+"&branchCode="+branchCode+"&sharedKey="+sharedKey+"&employeeCode="+employeeCode+"&password="+employeePassword+"&Type=1&WorkingHours="+approvals.get(groupPosition).getDayDetails().get(childPosition).getWorkingHours().getValue()+"&Subordinate="+approvals.get(groupPosition).getEmployeeCode().getValue()+"&InternalSerial="+approvals.get(groupPosition).getDayDetails().get(childPosition).getInternalSerial()+"&TransactionDate="+approvals.get(groupPosition).getDayDetails().get(childPosition).getTransactionDate().getValue()+"&sourceChannel="+ AppConstants.platform+"&return=2";
                        // The row's holder is passed so the callbacks can re-enable exactly these
                        // buttons.
                        requestChildApproval(approveUrl, b.getButtonId(), childPosition, viewHolder);

                } catch (Exception exc) {
                    v.setEnabled(true);
                }


            }
        });

        viewHolder.rejectButton.setButtonId(groupPosition+100);
        viewHolder.rejectButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                View view = (View) v.getParent().getParent();

                final CustomImageButtonView b = (CustomImageButtonView) v;
                if(AppUtils.showNoInternetDialog(activity))
                    return;

                try {

                        v.setEnabled(false);
                        viewHolder.approveButton.setEnabled(false);
                        viewHolder.rejectButton.setEnabled(false);
                        String rejUrl = "";
                        getUrlSettings();
                        rejUrl = activity.getResources().getString(R.string.language)+"&companyCode="+companyCode+"&branchCode="+branchCode+"&sharedKey="+sharedKey+"&employeeCode="+employeeCode+"&password="+employeePassword+"&Type=2&WorkingHours="+approvals.get(groupPosition).getDayDetails().get(childPosition).getWorkingHours().getValue()+"&Subordinate="+approvals.get(groupPosition).getEmployeeCode().getValue()+"&InternalSerial="+approvals.get(groupPosition).getDayDetails().get(childPosition).getInternalSerial()+"&TransactionDate="+approvals.get(groupPosition).getDayDetails().get(childPosition).getTransactionDate().getValue()+"&sourceChannel="+ AppConstants.platform+"&return=2";
                        requestChildApproval(rejUrl, b.getButtonId()-100, childPosition, viewHolder);

                } catch (Exception exc) {
                    v.setEnabled(true);
                }
            }
        });

        // Rows whose entry has no notes never show the details button.
        if (details.getNotes() == null) {
            viewHolder.detailsButton.setVisibility(View.GONE);
        } else  {
            // Details button is only offered from version code 2009 on
            if (AppUtils.getStoredVersionCode(activity) >= 2009) {
                viewHolder.detailsButton.setVisibility(View.VISIBLE);
                viewHolder.detailsButton.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Hands the captured entry to the owner's listener. Nothing happens while
                        // detailsListener is unset.
                        if (detailsListener != null) detailsListener.onDetailsClicked(details);
                    }
                });
            } else {
                viewHolder.detailsButton.setVisibility(View.GONE);
            }
        }
        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows receive the list's child click events.
        return true;
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Sends a whole-day approve or reject and reports the result. The view must be the group row
     * root, because both callbacks read its GroupViewHolder tag to re-enable the buttons that the
     * listener disabled.
     */
    public final void requestGroupApproval(String url, int buttonId, View view) {

        pendingButtonId = buttonId;
        pendingView = view;

        // A new key is generated for every request. The query string is AES-encrypted under it,
        // and the ParamEncoder-encoded key fills the first two call arguments.
        final String randomKey = AppUtils.generateRandomAlphanumeric();

        String encryptedString = AppUtils.encryptAes(url, randomKey);

        // The base URL is read again from the local store at send time rather than taken from the
        // cached field.
        HashMap<String, String> urlSettings = session.getSettingsValues();
        String urlString = urlSettings.get("urlSettings");

        loadingImage.setVisibility(View.VISIBLE);

        Routes apiServices = ApiClient.createRoutes(activity, urlString);
        Call<String> call = apiServices.timeSheetApproval(ParamEncoder.encode(randomKey), ParamEncoder.encode(randomKey), encryptedString, companyCode, urlString);

        // Retrofit runs the call asynchronously and on Android delivers both callbacks on the main
        // thread, so they can touch views and show dialogs directly.
        call.enqueue(new Callback<String>() {

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure re-enables both group buttons and shows the unknownError
                // message with dialog code 2.
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                GroupViewHolder holder = (GroupViewHolder) view.getTag();
                holder.groupApproveButton.setEnabled(true);
                holder.groupRejectButton.setEnabled(true);
                final MessageDialog errorDialog = new MessageDialog(activity, activity.getString(R.string.unknownError), 2);
                errorDialog.show(activity.getSupportFragmentManager(), "pop");
            }


            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                loadingImage.setVisibility(View.GONE);
                try {

                    String data = response.body();

                    GroupViewHolder holder = (GroupViewHolder) view.getTag();
                    holder.groupApproveButton.setEnabled(true);
                    holder.groupRejectButton.setEnabled(true);
                    try {

                        // The body must be a JSON object with string fields "message" and
                        // "status". A null body or a missing field throws and lands in the catch
                        // below.
                        JSONObject object = new JSONObject(data);
                        String messageResponse = object.getString("message");
                        String status = object.getString("status");

                        // Status "1" refreshes through the callback and shows the server message
                        // with dialog code 12. Any other status shows the server message with code
                        // 2, the same code every failure path here uses.
                        if (status.equals("1")) {
                            callback.onApprovalComplete();
                            final MessageDialog errorDialog = new MessageDialog(activity, messageResponse, 12);
                            errorDialog.show(activity.getSupportFragmentManager(), "pop");

                        } else {
                            final MessageDialog errorDialog = new MessageDialog(activity, messageResponse, 2);
                            errorDialog.show(activity.getSupportFragmentManager(), "pop");

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        final MessageDialog errorDialog = new MessageDialog(activity, activity.getString(R.string.unknownError), 2);
                        errorDialog.show(activity.getSupportFragmentManager(), "pop");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    final MessageDialog errorDialog = new MessageDialog(activity, activity.getString(R.string.unknownError), 2);
                    errorDialog.show(activity.getSupportFragmentManager(), "pop");

                }
            }

        });
    }

    /**
     * Sends a single-entry decision, with the same encryption, route and response handling as
     * requestGroupApproval. Here groupPosition is the decoded button id, and the holder is used to
     * re-enable the row's buttons.
     */
    public final void requestChildApproval(String url, int groupPosition, int childPosition, ChildViewHolder holder) {

        pendingGroupPosition = groupPosition;
        pendingChildPosition = childPosition;
        pendingHolder = holder;

        final String randomKey = AppUtils.generateRandomAlphanumeric();

        String encryptedString = AppUtils.encryptAes(url, randomKey);

        HashMap<String, String> urlSettings = session.getSettingsValues();
        String urlString = urlSettings.get("urlSettings");

        loadingImage.setVisibility(View.VISIBLE);

        Routes apiServices = ApiClient.createRoutes(activity, urlString);
        Call<String> call = apiServices.timeSheetApproval(ParamEncoder.encode(randomKey), ParamEncoder.encode(randomKey), encryptedString, companyCode, urlString);

        call.enqueue(new Callback<String>() {

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Unlike the group request, a transport failure here shows no dialog. It only
                // hides the loading image and re-enables the row.
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
                holder.approveButton.setEnabled(true);
                holder.rejectButton.setEnabled(true);
            }


            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                loadingImage.setVisibility(View.GONE);
                try {
                    String data = response.body();

                    // This goes through the shared pendingHolder, which holds the holder of the
                    // most recent child request, not necessarily this one.
                    pendingHolder.approveButton.setEnabled(true);
                    pendingHolder.rejectButton.setEnabled(true);
                    try {

                        JSONObject object = new JSONObject(data);
                        String messageResponse = object.getString("message");
                        String status = object.getString("status");

                        // Status "1" runs the callback and shows dialog code 12. Every other
                        // outcome uses code 2, exactly as in requestGroupApproval.
                        if (status.equals("1")) {
                            callback.onApprovalComplete();
                            final MessageDialog errorDialog = new MessageDialog(activity, messageResponse, 12);
                            errorDialog.show(activity.getSupportFragmentManager(), "pop");

                        } else {
                            final MessageDialog errorDialog = new MessageDialog(activity, messageResponse, 2);
                            errorDialog.show(activity.getSupportFragmentManager(), "pop");

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        final MessageDialog errorDialog = new MessageDialog(activity, activity.getString(R.string.unknownError), 2);
                        errorDialog.show(activity.getSupportFragmentManager(), "pop");

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    final MessageDialog errorDialog = new MessageDialog(activity, activity.getString(R.string.unknownError), 2);
                    errorDialog.show(activity.getSupportFragmentManager(), "pop");

                }
            }

        });
    }

    /**
     * Asks the server what transaction it suggests for a day without details and opens the
     * matching dialog. It uses its own route, getUpdateTimeSheetAPIApprovals, and expects a JSON
     * array.
     */
    public final void requestSuggestedTransaction(String url, int buttonId, View view) {

        pendingButtonId = buttonId;
        pendingView = view;

        final String randomKey = AppUtils.generateRandomAlphanumeric();

        String encryptedString = AppUtils.encryptAes(url, randomKey);

        HashMap<String, String> urlSettings = session.getSettingsValues();
        String urlString = urlSettings.get("urlSettings");

        loadingImage.setVisibility(View.VISIBLE);

        Routes apiServices = ApiClient.createRoutes(activity, urlString);
        Call<String> call = apiServices.getUpdateTimeSheetAPIApprovals(ParamEncoder.encode(randomKey), ParamEncoder.encode(randomKey), encryptedString, companyCode, urlString);

        call.enqueue(new Callback<String>() {



            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Only the loading image is reset on failure. No dialog appears, and the update
                // button was never disabled.
                loadingImage.setVisibility(View.GONE);
                t.printStackTrace();
            }


            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                loadingImage.setVisibility(View.GONE);

                // The row tag must be a GroupViewHolder. This cast runs outside the try block, so
                // a different tag throws from the callback.
                GroupViewHolder holder = (GroupViewHolder) view.getTag();
                holder.groupApproveButton.setEnabled(true);
                holder.groupRejectButton.setEnabled(true);
                try {

                    // Only the first array element is used. It is read both as a JSONObject, to
                    // check the code, and through Gson into UpdateTimeSheetApproval, which each
                    // dialog receives as the Serializable argument "data".
                    JSONArray jsonArray = new JSONArray(response.body());

                    if(jsonArray.length() > 0){

                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        UpdateTimeSheetApproval obj = new Gson().fromJson(jsonObject.toString(), UpdateTimeSheetApproval.class);
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();

                        // Code "1" opens UpdateTimeSheetLeaveDialog, "2" opens
                        // UpdateTimeSheetOvertimeFragment and "-1" opens TimeSheetApprovalDialog.
                        // Any other code, or no SuggestedTransaction, opens nothing. If
                        // SuggestedTransaction or its Code is not the expected type, the catch
                        // shows noVotes.
                        if(jsonObject.has("SuggestedTransaction") && jsonObject.getJSONObject("SuggestedTransaction").getString("Code").equals("1")) {
                            UpdateTimeSheetLeaveDialog updateTimeSheetLeaveDialog = new UpdateTimeSheetLeaveDialog(callback);
                            Bundle args = new Bundle();
                            args.putSerializable("data", obj);
                            updateTimeSheetLeaveDialog.setArguments(args);  // Sets what you will pass for the argument
                            updateTimeSheetLeaveDialog.show(fragmentManager, "pop");
                        }

                        if(jsonObject.has("SuggestedTransaction") && jsonObject.getJSONObject("SuggestedTransaction").getString("Code").equals("2")) {
                            UpdateTimeSheetOvertimeFragment updateTimeSheetOvertimeDialog = new UpdateTimeSheetOvertimeFragment(callback);
                            Bundle args = new Bundle();
                            args.putSerializable("data", obj);
                            updateTimeSheetOvertimeDialog.setArguments(args);  // Sets what you will pass for the argument
                            updateTimeSheetOvertimeDialog.show(fragmentManager, "pop");
                        }

                        if (jsonObject.has("SuggestedTransaction") && jsonObject.getJSONObject("SuggestedTransaction").getString("Code").equals("-1")) {
                            TimeSheetApprovalDialog updateTimeSheetApprovalDialog = new TimeSheetApprovalDialog(callback);
                            Bundle args = new Bundle();
                            args.putSerializable("data", obj);
                            updateTimeSheetApprovalDialog.setArguments(args);  // Sets what you will pass for the argument
                            updateTimeSheetApprovalDialog.show(fragmentManager, "pop");
                        }
                    }else {
                        final MessageDialog errorDialog = new MessageDialog(activity,activity.getString(R.string.unknownError), 2);
                        errorDialog.show(activity.getSupportFragmentManager(), "pop");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    final MessageDialog errorDialog = new MessageDialog(activity,activity.getString(R.string.noVotes), 2);
                    errorDialog.show(activity.getSupportFragmentManager(), "pop");

                }
            }

        });
    }
}
