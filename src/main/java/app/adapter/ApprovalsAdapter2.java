/*
 * Backs the approvals expandable list. Each group is one pending RequestsItem with approve and
 * reject buttons, and each group has exactly one child that renders the request's fields as HTML,
 * plus a comment box and optional panels for claims, attendance, consultation, delegation,
 * history, other details, attachments and upgrade details. The requests and comments lists run in
 * parallel and are indexed by group position. Approve and reject build a query string, encrypt it
 * in submitApproval and pass the reply to ActionCallback. A delegation from DelegateDialogFragment
 * comes back through onDelegate and is sent through submitRequest and CollapseCallback. Both paths
 * end with a collapse animation that removes the group.
 */
package app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.screens.ApprovalsFragment;
import app.screens.CommentsDialogFragment;
import app.screens.ConsultWithDialog;
import app.screens.ConsultationHistoryDialogFragment;
import app.screens.DelegateDialogFragment;
import app.screens.FinancialClaimDetailsDialog;
import app.screens.UpgradeDetailsDialog;
import app.network2.ApiClient;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DownloadHelper;
import app.util2.ImageLoader;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextCipher;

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
import com.fenrevan.android.mename.ui.BaseActivityHome;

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

/**
 * Implements the consult and delegate listener interfaces so the dialogs opened from child rows
 * can report back into onConsultSaved and onDelegate.
 */
public class ApprovalsAdapter2 extends BaseExpandableListAdapter implements View.OnClickListener, ConsultWithDialog.ConsultListener, DelegateDialogFragment.DelegateListener,DelegateDialogFragment.DelegateMarker {
    public Activity activity;
    /**
     * Holds the pending requests, one per group. CollapseListener or ActionCollapseListener
     * removes an entry once its row finishes collapsing.
     */
    public ArrayList requests;
    /**
     * Holds the comment text for each group, at the same indexes as requests. Entries start as
     * null and are filled by CommentWatcher.
     */
    public List comments;
    /**
     * Maps each comment EditText to its single CommentWatcher, so a recycled child view never gets
     * a second watcher.
     */
    public Map commentWatchers;
    public LayoutInflater inflater;
    public ViewGroup rootView;
    /**
     * These session and settings values are read once in the constructor and concatenated into
     * every request URL. If a store returns null, they stay null and appear in the URL as the text
     * "null".
     */
    public String companyCode, branchCode, sharedKey, employeeCode,
            employeePassword, urlSettings;
    public LocalStore sessionStore;
    public ApprovalsFragment listener;
    public JSONArray workflowDetails;
    public JSONObject delegateDetails;
    public ArrayList delegates;

    public ImageView loadingImageView;
    /**
     * Always refers to this adapter, as set in the constructor. The animations reach the group
     * count through it.
     */
    public BaseExpandableListAdapter adapter;
    /**
     * Holds the state of the latest submitApproval call. ActionCallback re-enables the approve
     * button through pendingApproveButton, so only the most recent submission's button is held
     * here.
     */
    public int pendingPosition;
    public View pendingRow;
    public View pendingApproveButton;
    public View pendingRejectButton;

    /**
     * Holds the app_serial of the request last approved. The approve click handler writes it
     * before building the URL.
     */
    public String appSerial="";

    /**
     * Parent of the approve button in the most recently bound group view. onDelegate collapses
     * this view only when the delegated group's row is not in view.
     */
    public View groupParent;
    /**
     * Set by the attendance and details click handlers just before they open their screens.
     */
    public String transactionDate;
    public String transactionDateDisplay;
    public String workflowEmployeeCode;
    public String workflowEmployeeName;
    /**
     * Holds the names shown by the last showAttachments dialog. Its item clicks index into this
     * array.
     */
    public String[] attachmentNames;

    public ApprovalsAdapter2(ArrayList requests, Activity activity,
                             ViewGroup rootView, ApprovalsFragment listener) {
        this.pendingPosition = 0;
        this.requests = requests;
        this.activity = activity;
        this.listener = listener;
        inflater = LayoutInflater.from(this.activity);
        this.rootView = rootView;
        comments = new ArrayList();
        commentWatchers = new HashMap();

        // Settings and login values are optional: each block runs only when its store returned a
        // map.
        sessionStore = new LocalStore(activity);
        if (sessionStore.getSettingsValues() != null) {

            HashMap<String, String> settingsValues = sessionStore
                    .getSettingsValues();
            companyCode = settingsValues.get("companyCode");
            branchCode = settingsValues.get("branchCode");
            urlSettings = settingsValues.get("urlSettings");
            sharedKey = settingsValues.get("sharedKey");
        }
        // rootView must contain loadingImageView, which the submit methods and both callbacks show
        // and hide.
        loadingImageView = rootView.findViewById(R.id.loadingImageView);

        if (sessionStore.getLoginValues() != null) {
            HashMap<String, String> loginValues = sessionStore.getLoginValues();
            employeeCode = loginValues.get("employeeCode");
            employeePassword = loginValues.get("employeePassword");

        }

        AppUtils.getThemeColor(activity, true);

        // Pads comments with one null per request, so comments.get and CommentWatcher's
        // comments.set work at every group position from the start. With 3 requests, comments
        // becomes [null, null, null].
        for (int i = 0; i < requests.size(); i++) {
            comments.add(null);
        }
        adapter = this;
    }

    @Override
    public void onDelegate(DelegateWith delegateWithInstance,int position) {
        // Writes the chosen delegate code and comment into this request's items, matching the keys
        // "delegatCode" and "delegateComment" exactly. Items with any other key are left alone.
        ArrayList<ComplexJSONItem> requestInternalItems = ((RequestsItem)requests.get(position)).getRequestItems();
        for (int j = 0; j < requestInternalItems.size(); j++) {
            ComplexJSONItem item = requestInternalItems.get(j);

            String key = item.getKey();
            if (key.equals("delegatCode"))
                item.setValue(delegateWithInstance.getDelegatCode());
            if (key.equals("delegateComment"))
                item.setValue(delegateWithInstance.getDelegateComment());
        }
        String companyCode = this.companyCode;
        String branchCode = this.branchCode;
        String sharedKey = this.sharedKey;
        String employeeCode = this.employeeCode;
        String employeePassword = this.employeePassword;
        // Unlike the approve and reject URLs, the serial, branch code, action, app serial and
        // notes are empty here. The delegate code and comment are not part of this string at all;
        // they are only written into the request items above.
        String workflowSerial = "";
        String workflowBranchCode="";
        String approvalAction="";
        String version = AppConstants.platform;
        String app_serial = "";
        String notes="";
        int sourceChannel = 2;
        String url = activity.getResources().getString(R.string.language) +
                "&companyCode=" + companyCode + "&branchCode=" + branchCode +
                "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode +
                "&password=" + employeePassword + "&workflowSerial=" + workflowSerial +
                "&workflowBranchCode=" + workflowBranchCode +
                "&approvalAction=" + approvalAction + "&sourceChannel=" + version +
                "&app_serial=" + app_serial + "&notes=" + notes + "&return=" + sourceChannel;

        // The position argument here is the group count. The delegated group's position travels as
        // childPosition, which CollapseCallback uses as the index to remove, and the row collapsed
        // is that group's row in the list (groupParent only when the row is scrolled out of view).
        ExpandableListView list = rootView.findViewById(R.id.approvalsListView);
        // getFlatListPosition also counts expanded children, while getChildAt takes an index among
        // the visible children, so the first visible position is subtracted. For example, with
        // groups 0 and 1 expanded, group 2 has flat position 4; if the first visible position is
        // 2, the row is child 2. An index outside the visible range makes getChildAt return null.
        View row = list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(position)) - list.getFirstVisiblePosition());
        submitRequest(url,adapter.getGroupCount(),row != null ? row : groupParent,position);



    }

    @Override
    public void onConsultSaved(ConsultWith consultWithInstance,int position) {


        // Only updates the stored request items from the consult dialog. Nothing is sent to the
        // server and the list is not refreshed here. The committee code item takes the instance's
        // workflowEmployeeCode value.
        ArrayList<ComplexJSONItem> requestInternalItems = ((RequestsItem)requests.get(position)).getRequestItems();
        for (int j = 0; j < requestInternalItems.size(); j++) {
            ComplexJSONItem item = requestInternalItems.get(j);

            String key = item.getKey();
            if (key.equals("consult_notes"))
                item.setValue(consultWithInstance.getConsult_notes());
            if (key.equals("consult_committee_name"))
                item.setValue(consultWithInstance.getConsult_committee_name());
            if (key.equals("consult_committee_code"))
                item.setValue(consultWithInstance.getWorkflowEmployeeCode());
            if (key.equals("consult_notes1"))
                item.setValue(consultWithInstance.getConsult_notes1());
        }

    }

    @Override
    public Object getChild(final int groupPosition, int childPosiotion) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Each group has a single child (see getChildrenCount), so the child id is just its
        // position, 0.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             final boolean isLastChild, View convertView, ViewGroup arg4) {
        ChildViewHolder holder;
        // Inflates and caches the child views once. A recycled convertView reuses the holder
        // stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.approvals_child_list_item,
                    null);
            holder = new ChildViewHolder();

            holder.childText = convertView.findViewById(R.id.childTxt);

            holder.claimContainer = convertView.findViewById(R.id.claimDetailsContainer);
            holder.attachmentButton = convertView.findViewById(R.id.attachmentButton);
            holder.attachmentHolder = convertView.findViewById(R.id.attachmentHolder);
            holder.detailsHolder = convertView.findViewById(R.id.detialsButtonHolder);
            holder.attachmentsLabel = convertView.findViewById(R.id.mis_attachments_list_label);

            holder.commentEdit = (EditText) convertView
                    .findViewById(R.id.editTextComment);

            holder.checkInButton = convertView.findViewById(R.id.ralsaVelButton);
            holder.detailsButton = convertView.findViewById(R.id.details_button);
            holder.managerCommentText = convertView.findViewById(R.id.managerComment);
            holder.consultWithText = convertView.findViewById(R.id.consultwith);
            holder.consultationManagerText = convertView.findViewById(R.id.consultationManager);
            holder.managerCommentsHolder = convertView.findViewById(R.id.ll1);
            holder.consultationHistoryHolder = convertView.findViewById(R.id.ll2);
            holder.consultWithHolder = convertView.findViewById(R.id.ll3);
            holder.delegateHolder = convertView.findViewById(R.id.ll4);
            holder.otherDetailsHolder = convertView.findViewById(R.id.ll5);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // One watcher per comment field, re-pointed at the current group
        CommentWatcher watcher = (CommentWatcher) commentWatchers
                .get(holder.commentEdit);
        if (watcher == null) {
            watcher = new CommentWatcher(groupPosition, holder.commentEdit);
            commentWatchers.put(holder.commentEdit, watcher);
        }
        // The position must be updated before the setText call below. setText fires
        // afterTextChanged, which stores the text at the watcher's position, so a stale position
        // left from the view's previous group would overwrite that group's comment.
        watcher.setPosition(groupPosition);

        String commentString = "";

        // A null entry is shown as empty text. If the lookup throws, the empty default is shown.
        try {
            commentString = (String) comments.get(groupPosition);
        } catch (Exception e) {
        }

        // This triggers the watcher, which stores the shown text back under this group, so the
        // saved comment is kept.
        holder.commentEdit.setText(commentString);
        // Sorts this request's items. JSON-valued ones feed the history, manager comment and
        // workflow panels, and the rest are collected in requestInternalItems2 for the HTML text.
        ArrayList<ComplexJSONItem> requestInternalItems = ((RequestsItem) requests.get(groupPosition)).getRequestItems();
        ArrayList<ComplexJSONItem> requestInternalItems2 = new ArrayList();

        JSONArray managerComments=new JSONArray();
        JSONArray consultationHistory=new JSONArray();

        // These fields are replaced on every child bind. The other-details click handler uses
        // the delegateDetails of its own bind, so it sees this group's data.
        workflowDetails=new JSONArray();
        delegateDetails=new JSONObject();

        for (int j = 0; j < requestInternalItems.size(); j++) {
            // Taken together, the condition keeps only items whose sub item exists and whose value
            // is not blank after trimming. Every other item is dropped, both from the panels and
            // from the text.
            if ( requestInternalItems.get(j).getSubJSONItem()!= null
                    && (requestInternalItems.get(j).getSubJSONItem() == null
                    || !requestInternalItems.get(j).getSubJSONItem().getValue().trim().equals("")) ) {


                if (requestInternalItems.get(j).getSubJSONItem() != null
                        && requestInternalItems.get(j).getKey().equals("ConsultationHistory")) {

                    try {
                        // If the value is not a JSON array, the stack trace is printed and the
                        // empty array created above stays, which hides the panel.
                        consultationHistory = new JSONArray(requestInternalItems.get(j).getSubJSONItem().getValue() + "");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }else if (requestInternalItems.get(j).getSubJSONItem() != null
                        && requestInternalItems.get(j).getKey().equals("ManagerComments")) {

                    try {
                        managerComments = new JSONArray(requestInternalItems.get(j).getSubJSONItem().getValue() + "");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                }else if (requestInternalItems.get(j).getSubJSONItem() != null
                        && requestInternalItems.get(j).getKey().equals("WorkflowD")) {
                    try {
                        // A JSON array here becomes workflowDetails. Only when that parse fails is
                        // the same value tried as an object for delegateDetails.
                        workflowDetails = new JSONArray(requestInternalItems.get(j).getSubJSONItem().getValue() + "");

                    } catch (JSONException e1) {
                        e1.printStackTrace();

                        // Not an array: the delegation details come as an object
                        try {
                            if (requestInternalItems.get(j).getSubJSONItem() != null
                                    && (requestInternalItems.get(j).getSubJSONItem() == null
                                    || !requestInternalItems.get(j).getSubJSONItem().getValue().trim().equals("")) )
                            { if (requestInternalItems.get(j).getSubJSONItem() != null
                                    && requestInternalItems.get(j).getKey().equals("WorkflowD")) {

                                delegateDetails = new JSONObject(requestInternalItems.get(j).getSubJSONItem().getValue()+"");

                            }
                        }
                    } catch (JSONException e111) {
                        e111.printStackTrace();
                    }

                    }

                } else if (!requestInternalItems.get(j).getKey().equals("WorkflowD"))
                    requestInternalItems2.add(requestInternalItems.get(j));
            }

        }
        // Builds "<b>label : </b>value" for each item, with two line breaks after every item
        // except the last. For example, items A=1 and B=2 with no attachment give "<b>A :
        // </b>1<br/><br/><b>B : </b>2<br/>".
        String str = "";
        for (int j = 0; j < requestInternalItems2.size(); j++) {
            if (j == requestInternalItems2.size() - 1) {
                // The last item gets one trailing break only when the attachment value has length
                // 0 or 1. A longer attachment value leaves no break after the last item.
                if(AppUtils.getRequestValue(((RequestsItem) requests.get(groupPosition)),"attachment").length()!=0 && AppUtils.getRequestValue(((RequestsItem) requests.get(groupPosition)),"attachment").length() !=1) {
                    str += "<b>"
                            + requestInternalItems2.get(j).getSubJSONItem().getText()
                            + " : </b>"
                            + requestInternalItems2.get(j).getSubJSONItem().getValue();
                }
                else{
                    str += "<b>"
                            + requestInternalItems2.get(j).getSubJSONItem().getText()
                            + " : </b>"
                            + requestInternalItems2.get(j).getSubJSONItem().getValue()+"<br/>";
                }
            }

            else {
                // A non-last item labelled "Time" holds a JSON object, and its "eng" value is
                // shown. If parsing fails or "eng" is missing, the item is left out of the text.
                if ( requestInternalItems2.get(j).getSubJSONItem().getText().equals("Time") ){
                    String dateOrTime=requestInternalItems2.get(j).getSubJSONItem().getValue();

                    try {
                        JSONObject jsonObj = new JSONObject(dateOrTime.toString());
                        String arTime = String.valueOf(jsonObj.get("eng"));

                        str += "<b>"
                                + requestInternalItems2.get(j).getSubJSONItem().getText()
                                + " : </b>"
                                + arTime+"<br/><br/>";

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }




                }else{

                    str += "<b>"
                            + requestInternalItems2.get(j).getSubJSONItem().getText()
                            + " : </b>"
                            + requestInternalItems2.get(j).getSubJSONItem().getValue()+"<br/><br/>";

                }

            }
        }
        // && binds tighter than ||, so this reads as (version >= 2009 and patch >= 12 or 0) or
        // (version >= 2208 and patch >= 2 or 0). For example, version 2100 with patch 5 fails both
        // clauses, and the claim panel stays hidden.
        if (AppUtils.getStoredVersionCode(activity) >= 2009 && (AppUtils.getPatchVersion(activity)>=12 || AppUtils.getPatchVersion(activity)==0) ||
                AppUtils.getStoredVersionCode(activity) >= 2208 && (AppUtils.getPatchVersion(activity)>=2 || AppUtils.getPatchVersion(activity)==0)){


            // Within the allowed versions, only transactionCode "57" shows the claim panel.
            if (AppUtils.getRequestValue(
                    (RequestsItem) requests.get(groupPosition), "transactionCode").equals("57")) {
                holder.claimContainer.setVisibility(View.VISIBLE);
            } else {
                holder.claimContainer.setVisibility(View.GONE);
            }

        }else{
            holder.claimContainer.setVisibility(View.GONE);
        }


        // Each bind replaces the click listener, so the captured groupPosition always matches the
        // request this view currently shows.
        holder.claimContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentManager fm = ((BaseActivityHome) activity).getSupportFragmentManager();
                RequestsItem item = (RequestsItem) requests.get(groupPosition);
                FinancialClaimDetailsDialog detailsDialog = new FinancialClaimDetailsDialog(item);
                detailsDialog.show(fm, "claimDetails");

            }
        });

        // The attendance button's parent layout is shown only for transactionCode "42".
        if (AppUtils.getRequestValue(
                (RequestsItem) requests.get(groupPosition), "transactionCode").equals("42")) {
            ((ViewGroup)holder.checkInButton.getParent()).setVisibility(View.VISIBLE);

        } else {
            ((ViewGroup)holder.checkInButton.getParent()).setVisibility(View.GONE);
        }

        holder.checkInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both the date and its display form are read from the same "transactionDate" sub
                // value. They are stored in adapter fields before the attendance screen opens.
                transactionDate = AppUtils.getRequestSubValue((RequestsItem) requests.get(
                        groupPosition), "transactionDate");
                transactionDateDisplay = AppUtils.getRequestSubValue((RequestsItem) requests.get(
                        groupPosition), "transactionDate");
                workflowEmployeeCode = AppUtils.getRequestSubValue((RequestsItem) requests.get(
                        groupPosition), "workflowEmployeeCode");
                workflowEmployeeName =AppUtils.getRequestSubValue((RequestsItem) requests.get(
                        groupPosition), "workflowEmployeeName");

                BaseActivityHome activity2 = (BaseActivityHome) activity;
                activity2.showAttendanceRecord(workflowEmployeeName,
                        workflowEmployeeCode,
                        transactionDate,transactionDateDisplay);


            }
        });

        // Empty arrays, including ones left empty by a failed parse, hide these panels.
        if(managerComments.length()==0)
       holder.managerCommentsHolder.setVisibility(View.GONE);
        else holder.managerCommentsHolder.setVisibility(View.VISIBLE);

        if(consultationHistory.length()==0)
            holder.consultationHistoryHolder.setVisibility(View.GONE);
        else holder.consultationHistoryHolder.setVisibility(View.VISIBLE);

        // A value containing the key name itself hides the panel, "1" shows it and anything else
        // hides it. So the panel appears only when the value is exactly "1".
        if (AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition), "show_consult_with").contains("show_consult_with")) {

            holder.consultWithHolder.setVisibility(View.GONE);

        } else if (AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition),
                "show_consult_with").equals("1")) {

            holder.consultWithHolder.setVisibility(View.VISIBLE);
        } else {

            holder.consultWithHolder.setVisibility(View.GONE);
        }

        holder.consultWithHolder.setTag(groupPosition);
        holder.consultWithHolder.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v)
            {
                Logger.debug("consultationManager","consultationManager");
                FragmentManager fm = ((BaseActivityHome) activity).getSupportFragmentManager();
                // The group position travels in the view's tag as an Integer and is parsed back
                // here from its string form.
                String approvalSerial = ((RequestsItem) requests.get(Integer.parseInt(v.getTag().toString()))).getKey();

                String WorkflowBranchCode = AppUtils.getRequestValue(((RequestsItem) requests.get(Integer.parseInt(v.getTag().toString()))), "workflowBranchCode");


                String WF_serial = AppUtils.getRequestValue(((RequestsItem) requests.get(Integer.parseInt(v.getTag().toString()))), "WF_serial");

                // A non-empty WF_serial replaces the request key as the serial given to the
                // dialog. An empty or null one keeps the key.
                if (WF_serial!=null && !WF_serial.equals("")) {

                    approvalSerial = WF_serial;
                }



                ConsultWithDialog consultationWithDialog = new ConsultWithDialog (approvalSerial,
                        WorkflowBranchCode,
                        AppUtils.getRequestSubValue((RequestsItem) requests.get(groupPosition), "workflowEmployeeCode"),
                        AppUtils.getRequestValue((RequestsItem) requests.get(
                        groupPosition), "consult_committee_name"),
                        AppUtils.getRequestValue((RequestsItem) requests.get(
                                groupPosition), "consult_notes1"),
                        AppUtils.getRequestValue((RequestsItem) requests.get(
                                groupPosition), "consult_notes"),activity,groupPosition,
                        AppUtils.getRequestValue((RequestsItem) requests.get(
                                groupPosition), "consult_committee_code"));
                // Registering this adapter as the listener routes the dialog's saved result to
                // onConsultSaved.
                consultationWithDialog.listener=ApprovalsAdapter2.this;

                consultationWithDialog.show(fm,"CommentsManagerDialog");
            }
        });


        // Uses the same visibility rule as the consult panel: shown only when show_delegate is
        // exactly "1".
        if (AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition), "show_delegate").contains("show_delegate")) {

            holder.delegateHolder.setVisibility(View.GONE);

        } else if (AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition),
                "show_delegate").equals("1")) {

            holder.delegateHolder.setVisibility(View.VISIBLE);
        } else {

            holder.delegateHolder.setVisibility(View.GONE);
        }

        holder.delegateHolder.setTag(groupPosition);
        holder.delegateHolder.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Logger.debug("consultationManager","consultationManager");
                FragmentManager fm = ((BaseActivityHome) activity).getSupportFragmentManager();
                String approvalSerial = ((RequestsItem) requests.get(Integer.parseInt(v.getTag().toString()))).getKey();
                String WorkflowBranchCode = AppUtils.getRequestValue(((RequestsItem) requests.get(Integer.parseInt(v.getTag().toString()))), "workflowBranchCode");

                String WF_serial = AppUtils.getRequestValue(((RequestsItem) requests.get(Integer.parseInt(v.getTag().toString()))), "WF_serial");

                if (WF_serial!=null && !WF_serial.equals("")) {

                    approvalSerial = WF_serial;
                }

                String app_serial = AppUtils.getRequestValue(((RequestsItem) requests.get(groupPosition)), "app_serial");

                DelegateDialogFragment consultationWithDialog = new DelegateDialogFragment(approvalSerial, WorkflowBranchCode,activity,groupPosition, app_serial);
                // This adapter is both listener and marker of the dialog, so a completed
                // delegation arrives in onDelegate with this groupPosition.
                consultationWithDialog.listener=ApprovalsAdapter2.this;
                consultationWithDialog.marker=ApprovalsAdapter2.this;
                consultationWithDialog.show(fm,"CommentsManagerDialog");
            }


        });


        // Shown only when the WorkflowD value parsed as a non-empty object in the loop above.
        if(delegateDetails.length()==0)
            holder.otherDetailsHolder.setVisibility(View.GONE);
        else holder.otherDetailsHolder.setVisibility(View.VISIBLE);

        holder.otherDetailsHolder.setTag(groupPosition);
        // Captures this bind's object, because the delegateDetails field is replaced when the next
        // child is bound.
        final JSONObject delegateDetailsFinal = delegateDetails;
        holder.otherDetailsHolder.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                JSONObject delegateDetails = delegateDetailsFinal;
                // Builds a fresh delegates list from each key's object, reading five string fields
                // from it. A value that is not an object, or lacks one of the fields, throws and
                // ends the loop. The dialog still opens with the entries added so far.
                if(delegateDetails.length() > 0) {

                    try {

                        delegates=new ArrayList();

                        JSONObject jo = new JSONObject(delegateDetails+"");
                        Iterator<String> keys = jo.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            jo.getJSONObject(key);
                            OtherDetailsDelegate d=new OtherDetailsDelegate();
                            d.setEmployee_name(delegateDetails.getJSONObject(key).getString("employee_name"));
                            d.setReceived_date_time(delegateDetails.getJSONObject(key).getString("received_date_time"));
                            d.setAction_date_time(delegateDetails.getJSONObject(key).getString("action_date_time"));
                            d.setAction(delegateDetails.getJSONObject(key).getString("Action"));
                            d.setDelegater_note(delegateDetails.getJSONObject(key).getString("delegater_note"));
                            delegates.add(d);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BaseActivityHome activity2 = (BaseActivityHome) activity;
                activity2.showCommentsDialog(activity,delegates);


            }

}
        });

        // The captured arrays are passed to the dialogs as JSON text, so each dialog shows the
        // data of the bind that set its listener.
        final JSONArray managerCommentsFinal = managerComments;
        holder.managerCommentsHolder.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Logger.debug("consultationManager","consultationManager");
                FragmentManager fm = ((BaseActivityHome) activity).getSupportFragmentManager();

                CommentsDialogFragment consultationWithDialog =
                        CommentsDialogFragment.newInstance(managerCommentsFinal.toString());
                consultationWithDialog.show(fm,"CommentsManagerDialog");
            }

        });

        final JSONArray consultationHistoryFinal = consultationHistory;
        holder.consultationHistoryHolder.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Logger.debug("consultationManager","consultationManager");
                FragmentManager fm = ((BaseActivityHome) activity).getSupportFragmentManager();
                ConsultationHistoryDialogFragment consultationHistoryDialog = ConsultationHistoryDialogFragment.newInstance(consultationHistoryFinal.toString());
                consultationHistoryDialog.show(fm, "CommentsManagerDialog");
            }
        });

        holder.childText.setText(Html.fromHtml(str));

        // The attachment row starts hidden and is shown only for a non-empty attachment value.
        holder.attachmentHolder.setVisibility(View.GONE);
        String attachmentsTemp = AppUtils.getRequestValue(
                (RequestsItem) requests.get(groupPosition), "attachment");

        if(attachmentsTemp.length()>0) {

            Attachments attachments = new Attachments();


            try {
                // Splits on commas with any surrounding spaces, so "a.pdf , b.pdf" gives ["a.pdf",
                // "b.pdf"].
                String[] attachmentsNamesArray = attachmentsTemp.split("\\s*,\\s*");

                List attachmentsNamesL = Arrays.asList(attachmentsNamesArray);
                List<String> attachmentsNames = new ArrayList<String>();
                String test = attachmentsTemp;
                for (int i = 0; i < attachmentsNamesL.size(); i++) {
                    // Only the first entry is handled specially: the whole attachment value,
                    // decrypted when possible, is split at its last "/" into a directory path and
                    // the name after it. Later entries are kept as split.
                    if (i == 0) {

                        attachments.setFilesName(attachmentsNamesL);
                        // The attachment value may be encrypted; fall back to the raw value
                        try {
                            final String decryptedMessage = TextCipher.decrypt(attachmentsTemp);
                            if (decryptedMessage.equals(""))
                                test = attachmentsTemp;
                            else
                                test = decryptedMessage;
                        } catch (Exception e) {
                            test = attachmentsTemp;
                        }
                        String delims = "/";
                        int index = test.lastIndexOf(delims);

                        // The name taken here is the text after the last "/" of the whole value,
                        // not just of the first entry. For example, "docs/a.pdf, b.pdf" left
                        // undecrypted gives path "docs" and names ["a.pdf, b.pdf", "b.pdf"], and
                        // showAttachments then splits that first name.
                        String localTest = test.substring(index + 1);

                        // Without a "/", index is -1, so the path is empty and the whole value
                        // becomes the first name.
                        String path = index >= 0 ? test.substring(0, index) : "";
                        attachments.setPath(path);
                        attachmentsNames.add(localTest);
                    } else {
                        String localTest = (String) attachmentsNamesL.get(i);
                        attachmentsNames.add(localTest);
                    }
                }

                // This final list replaces the raw split list that was set on the first pass.
                attachments.setFilesName(attachmentsNames);
                holder.attachmentsLabel.setText(activity.getResources().getString(R.string.attachments));
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.attachmentButton.setVisibility(View.VISIBLE);
            holder.attachmentHolder.setVisibility(View.VISIBLE);
            holder.attachmentButton.setButtonId(groupPosition);
            holder.attachmentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showAttachments(attachments);

                }
            });
            holder.attachmentHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showAttachments(attachments);

                }
            });
        }

        else holder.attachmentHolder.setVisibility(View.GONE);

        // The details row is shown only for transactionCode "62" or "15".
        if(AppUtils.getRequestValue(
                (RequestsItem) requests.get(groupPosition), "transactionCode").equals("62") ||
                AppUtils.getRequestValue(
                        (RequestsItem) requests.get(groupPosition), "transactionCode").equals("15")) {

            ((ViewGroup)holder.detailsHolder.getParent()).setVisibility(View.VISIBLE);


        }else ((ViewGroup)holder.detailsHolder.getParent()).setVisibility(View.GONE);


        holder.detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentManager fm = ((BaseActivityHome) activity).getSupportFragmentManager();

                workflowEmployeeCode = AppUtils.getRequestSubValue((RequestsItem) requests.get(
                        groupPosition), "workflowEmployeeCode");

                // Unlike the approve path, WF_serial is passed as it is, with no fallback to the
                // request key.
                UpgradeDetailsDialog upgradeDetailsDialog = new UpgradeDetailsDialog(AppUtils.getRequestValue((RequestsItem) requests.get(
                        groupPosition), "WF_serial")
                        ,workflowEmployeeCode,AppUtils.getRequestValue((RequestsItem) requests.get(
                        groupPosition), "transactionCode"));
                upgradeDetailsDialog.show(fm, "DetailsDialog");
            }
        });

        return convertView;
    }


    @Override
    public int getChildrenCount(int arg0) {
        // Every request has exactly one child: the details view built in getChildView.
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
        // Ids follow the RequestsItem object rather than its index. After a request is removed,
        // the groups below keep their ids even though their positions shift down by one, and
        // hasStableIds reports this.
        return System.identityHashCode(requests.get(groupPosition));
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup arg3) {
        GroupViewHolder holder;
        // committeeType "4" hides the reject button and changes the approve action that the
        // approve button sends.
        String committeeType = AppUtils.getRequestValue((RequestsItem)requests.get(
                groupPosition), "committeeType");

        int integer = AppUtils.getThemeColor(activity, true);


            // A fresh row is inflated when there is no convertView. The approve button is tinted
            // with the theme color once, at inflation.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.approvals_group_list_item, null);
                holder = new GroupViewHolder();

                holder.nameText = convertView.findViewById(R.id.nameTxt);
                holder.approvalTypeText = convertView.findViewById(R.id.approvalTypeTxt);
                holder.timeText = convertView.findViewById(R.id.timeTxt);
                holder.personImage = convertView.findViewById(R.id.personImageView);
                holder.approveButton = convertView.findViewById(R.id.approveButton);
                holder.approveButton.setColorFilter(integer);
                holder.rejectButton = convertView.findViewById(R.id.rejectButton);
                holder.arrowImage = convertView.findViewById(R.id.arrawImageView);
                holder.collapsed = false;
                convertView.setTag(holder);
            }else{
                GroupViewHolder  viewHolder = (GroupViewHolder ) convertView.getTag();

                // A row collapsed by the remove animation cannot be reused
                if(viewHolder.collapsed){
                    convertView = inflater.inflate(R.layout.approvals_group_list_item, null);
                    holder = new GroupViewHolder();

                    holder.nameText = convertView.findViewById(R.id.nameTxt);
                    holder.approvalTypeText = convertView.findViewById(R.id.approvalTypeTxt);
                    holder.timeText = convertView.findViewById(R.id.timeTxt);
                    holder.personImage = convertView.findViewById(R.id.personImageView);
                    holder.approveButton = convertView.findViewById(R.id.approveButton);
                    holder.approveButton.setColorFilter(integer);
                    holder.rejectButton = convertView.findViewById(R.id.rejectButton);
                    holder.arrowImage = convertView.findViewById(R.id.arrawImageView);
                    holder.collapsed = false;
                    convertView.setTag(holder);
                }else {
                    holder = (GroupViewHolder) convertView.getTag();
                }
            }


        // Any view holding focus loses it on each group bind.
        View view = activity.getCurrentFocus();
        if (view != null) view.clearFocus();


        // Focusable buttons inside a list row take clicks away from the row. Keeping these
        // unfocusable means tapping the row still expands or collapses the group.
        holder.approveButton.setFocusable(false);
        holder.rejectButton.setFocusable(false);
        final GroupViewHolder holderCopy = holder;
        groupParent=(View) holder.approveButton.getParent();

        // A recycled row may still have buttons disabled by an earlier submitApproval, so they are
        // re-enabled for the request now shown.
        holder.approveButton.setEnabled(true);
        holder.rejectButton.setEnabled(true);
        if(committeeType.equals("4")){
            // INVISIBLE, unlike GONE, keeps the button's space in the layout.
            holder.rejectButton.setVisibility(View.INVISIBLE);
        }else holder.rejectButton.setVisibility(View.VISIBLE);
        // The button id carries the group position that the click handler uses to look up the
        // request.
        holder.approveButton.setButtonId(groupPosition);
        holder.approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The button's parent is passed on as the row to collapse after a successful
                // reply.
                final View rowView = (View) v.getParent();
                final CustomImageButtonViewBasic customimageButtonBasic = (CustomImageButtonViewBasic) v;
                // A true result from showNoInternetDialog ends the click without sending anything.
                if(AppUtils.showNoInternetDialog(activity)){
                    return;
                }

                try{
                    Logger.info("approvalAsyncTaskUrl", "Sparta Calling once");

                    String approvalSerial = ((RequestsItem) requests
                            .get(customimageButtonBasic.getButtonId())).getKey();
                    String WorkflowBranchCode = AppUtils.getRequestValue(((RequestsItem) requests
                            .get(customimageButtonBasic.getButtonId())), "workflowBranchCode");



                    String WF_serial = AppUtils.getRequestValue(((RequestsItem) requests
                            .get(customimageButtonBasic.getButtonId())), "WF_serial");

                    if (WF_serial!=null && !WF_serial.equals("")) {

                        approvalSerial = WF_serial;
                    }



                    appSerial = AppUtils.getRequestValue(((RequestsItem) requests
                            .get(customimageButtonBasic.getButtonId())), "app_serial");


                    String notes = "";
                    notes = (String) comments.get(groupPosition);
                    if (notes == null) {
                        notes = "";
                    }
                    // Notes are URL-encoded as UTF-8 before going into the query string, so "ok
                    // then" becomes "ok+then". A comment that was never typed (null) is sent as
                    // empty.
                    notes = URLEncoder.encode(notes, "UTF-8");
                    String str="";

                    // The approval action is "2" normally and "-3" for committeeType "4".
                    if(committeeType.equals("4")){
                        str = "-3";

                    }
                    else{
                        str="2";
                    }

                    String urlSettings2 = urlSettings;


                    String companyCode = ApprovalsAdapter2.this.companyCode;
                    String branchCode = ApprovalsAdapter2.this.branchCode;
                    String sharedKey = ApprovalsAdapter2.this.sharedKey;
                    String employeeCode = ApprovalsAdapter2.this.employeeCode;
                    String employeePassword = ApprovalsAdapter2.this.employeePassword;
                    String workflowSerial = approvalSerial;
                    String workflowBranchCode=WorkflowBranchCode;
                    String approvalAction=str;
                    String version = AppConstants.platform;
                    String app_serial = appSerial;
                    int sourceChannel = 2;
                    // The query string starts with the language string resource and joins the
                    // session values, serial, action and notes. sourceChannel carries
                    // AppConstants.platform and return carries 2. submitApproval encrypts the
                    // string before sending it.
                    String url = activity.getResources().getString(R.string.language) +
                            "&companyCode=" + companyCode + "&branchCode=" + branchCode +
                            "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode +
                            "&password=" + employeePassword + "&workflowSerial=" + workflowSerial +
                            "&workflowBranchCode=" + workflowBranchCode +
                            "&approvalAction=" + approvalAction + "&sourceChannel=" + version +
                            "&app_serial=" + app_serial + "&notes=" + notes + "&return=" + sourceChannel;



                    submitApproval(url, customimageButtonBasic.getButtonId(),
                            rowView,holderCopy.approveButton,holderCopy.rejectButton);

                }catch (Exception e){
                    // Any exception while building or submitting, including one from URLEncoder,
                    // re-enables the tapped button.
                    v.setEnabled(true);
                }
            }
        });
        // Reject buttons carry the group position offset by 100
        holder.rejectButton.setButtonId(groupPosition + 100);
        holder.rejectButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final View rowView = (View) v.getParent();
                        CustomImageButtonView customimageButton = (CustomImageButtonView) v;

                        String approvalSerial = ((RequestsItem) requests
                                .get(customimageButton.getButtonId()-100)).getKey();
                        String WorkflowBranchCode = AppUtils.getRequestValue(((RequestsItem) requests
                                .get(customimageButton.getButtonId()-100)), "workflowBranchCode");

                        String WF_serial = AppUtils.getRequestValue(((RequestsItem) requests
                                .get(customimageButton.getButtonId()-100)), "WF_serial");

                        if (WF_serial!=null && !WF_serial.equals("")) {

                            approvalSerial = WF_serial;
                        }

                        // Unlike approve, the connection check here runs after the serial lookup.
                        // A true result ends the click without sending anything.
                        if(AppUtils.showNoInternetDialog(activity)){
                            return;
                        }
                        try {
                            String notes = "";
                            notes = (String) comments.get(groupPosition);
                            if (notes == null) {
                                notes = "";
                            }
                            notes = URLEncoder.encode(notes, "UTF-8");

                            String urlSettings2 = urlSettings;


                            String companyCode = ApprovalsAdapter2.this.companyCode;
                            String branchCode = ApprovalsAdapter2.this.branchCode;
                            String sharedKey = ApprovalsAdapter2.this.sharedKey;
                            String employeeCode = ApprovalsAdapter2.this.employeeCode;
                            String employeePassword = ApprovalsAdapter2.this.employeePassword;
                            String workflowSerial = approvalSerial;
                            String workflowBranchCode=WorkflowBranchCode;
                            // Reject always sends action "3", and its query string has no
                            // app_serial parameter.
                            String approvalAction="3";
                            String version = AppConstants.platform;
                            int sourceChannel = 2;
                            String url = activity.getResources().getString(R.string.language) +
                                    "&companyCode=" + companyCode + "&branchCode=" + branchCode +
                                    "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode +
                                    "&password=" + employeePassword + "&workflowSerial=" + workflowSerial +
                                    "&workflowBranchCode=" + workflowBranchCode+
                                    "&approvalAction=" + approvalAction + "&sourceChannel=" + version +
                                    "&notes=" + notes + "&return=" + sourceChannel;

                            submitApproval(url, customimageButton.getButtonId() - 100,
                                    rowView,holderCopy.approveButton,holderCopy.rejectButton);

                        }catch (Exception e){
                            v.setEnabled(true);
                        }



                    }
                });


        // Expanded groups show the up arrow in the theme color. Collapsed groups show the down
        // arrow with a transparent filter.
        if (isExpanded) {
            holder.arrowImage
                    .setImageResource(R.drawable.up_arrow_approvals);
            holder.arrowImage.setColorFilter(integer);
        } else {
            holder.arrowImage
                    .setImageResource(R.drawable.down_arrow_approvals);

            holder.arrowImage.setColorFilter(Color.TRANSPARENT);
        }

        // Clears any picture left from the row's previous group before the new one is chosen or
        // loaded.
        holder.personImage.setImageResource(0);
        holder.personImage.setImageBitmap(null);
        holder.personImage.setImageDrawable(null);


        String employeeImage = AppUtils.getRequestValue(
                (RequestsItem) requests.get(groupPosition), "empPicture");

        try{
            // The picture path may be encrypted. An empty result or a decryption error falls back
            // to the raw value.
            final String decryptedMessage = TextCipher.decrypt(employeeImage);
            if (decryptedMessage.equals("")) employeeImage = AppUtils.getRequestValue(
                    (RequestsItem) requests.get(groupPosition), "empPicture");
            else employeeImage = decryptedMessage;
        } catch (Exception e) {
            employeeImage = AppUtils.getRequestValue(
                    (RequestsItem) requests.get(groupPosition), "empPicture");
        }


        // With no picture, Sex "0" selects the cardfe drawable and any other value selects the
        // male one. The same choice is passed to the image listener for a remote load.
        if (employeeImage.equals("")) {
            if(AppUtils.getRequestValue(
                    (RequestsItem) requests.get(groupPosition), "Sex").equals("0")) {
                holder.personImage.setImageResource(R.drawable.cardfe);
            } else {
                holder.personImage.setImageResource(R.drawable.male);
            }
        } else {
            // Remote pictures are loaded from urlSettings followed directly by the path, with no
            // separator added between them.
            ImageLoader.getInstance().load(urlSettings + employeeImage,
                    app.util2.ImageLoader.getImageListener(holder.personImage, 0,
                            !AppUtils.getRequestValue(
                            (RequestsItem) requests.get(groupPosition), "Sex").equals("0") ?
                            R.drawable.male : R.drawable.cardfe));
        }
        // A blank or "-" name is shown as a single space. recordDesc below gets the same treatment
        // in timeText.
        if (AppUtils.getRequestSubValue((RequestsItem) requests.get(
                groupPosition), "workflowEmployeeName").trim().equals("") ||
                AppUtils.getRequestSubValue((RequestsItem) requests.get(
                        groupPosition), "workflowEmployeeName").trim().equals("-")) {
            holder.nameText.setText(" ");
        } else {

            holder.nameText.setText(AppUtils.getRequestSubValue((RequestsItem) requests.get(
                    groupPosition), "workflowEmployeeName"));
        }

        holder.approvalTypeText.setText(AppUtils.getRequestSubValue(
                (RequestsItem) requests.get(groupPosition), "workFlowType"));

        if (AppUtils.getRequestValue(
                (RequestsItem) requests.get(groupPosition), "recordDesc").trim().equals("-") ||
                AppUtils.getRequestValue(
                (RequestsItem) requests.get(groupPosition), "recordDesc").trim().equals("")) {
            holder.timeText.setText(" ");
        } else {

            holder.timeText.setText(AppUtils.getRequestValue(
                    (RequestsItem) requests.get(groupPosition), "recordDesc"));
        }

        return convertView;
    }

    public final void submitApproval(String url, final int position,
                                final View rowView,final View approveButton,final View rejectButton) {

        // Records this submission in the pending fields. ActionCallback re-enables the approve
        // button through pendingApproveButton, so that field points at the latest submission's
        // button.
        pendingPosition = position;
        pendingRow = rowView;
        pendingApproveButton=approveButton;
        pendingRejectButton=rejectButton;


        // Both buttons stay disabled until ActionCallback gets a response or a failure, so this
        // row cannot send the same request again in the meantime.
        rejectButton.setEnabled(false);
        pendingApproveButton.setEnabled(false);

        // The whole query string is AES-encrypted with a fresh random IV. The encoded IV is sent
        // twice alongside it, together with the company code and the base URL.
        String iv=AppUtils.generateRandomAlphanumeric();
        String encodeData=AppUtils.encryptAes(url,iv);
        // The base URL is read again from the settings store at send time, not taken from the
        // urlSettings field.
        String urlSettingsX = (String) sessionStore.getSettingsValues().get("urlSettings");
        loadingImageView.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(activity,urlSettingsX).workflowApprovalAPI(
                ParamEncoder.encode(iv),
                ParamEncoder.encode(iv),
                encodeData,
                companyCode,
                urlSettingsX)
                .enqueue(new ActionCallback(this,rejectButton,position,rowView));
    }

    /**
     * Sends the delegation request the same way as submitApproval but touches no buttons or
     * pending fields. CollapseCallback removes the group at childPosition when a response arrives.
     */
    public final void submitRequest(String url, final int position,
                                final View rowView,final int childPosition) {


        String iv=AppUtils.generateRandomAlphanumeric();
        String encodeData=AppUtils.encryptAes(url,iv);
        String urlSettingsX = (String) sessionStore.getSettingsValues().get("urlSettings");
        loadingImageView.setVisibility(View.VISIBLE);
        ApiClient.createRoutes(activity,urlSettingsX).workflowApprovalAPI(
                ParamEncoder.encode(iv),
                ParamEncoder.encode(iv),
                encodeData,
                companyCode,
                urlSettingsX)
                .enqueue(new CollapseCallback(this,rowView,childPosition));

    }

    /**
     * Copies the text of one comment field into comments at the group the field currently shows.
     * Empty text is stored too, so clearing a field clears the saved comment.
     */
    public class CommentWatcher implements TextWatcher {
        /**
         * The group index whose comments entry this watcher writes. getChildView resets it on
         * every bind.
         */
        public int position;

        public CommentWatcher(int position, EditText commentEdit) {
            this.position = position;
            commentEdit.addTextChangedListener(this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // set needs the index to exist already, which the null padding in the constructor
            // provides.
            comments.set(position, s.toString());
            if (s.length() > 0) {

                Logger.error("ff", "setValue at index " + position);
            }
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    public static class ChildViewHolder {
        public CustomTextView childText;
        public LinearLayout claimContainer;
        public LinearLayout attachmentHolder;
        public LinearLayout detailsHolder;
        public CustomImageButtonViewBasic attachmentButton;
        public EditText commentEdit;
        public CustomDisableTextView consultWithText;
        public LinearLayout consultWithHolder;
        public CustomDisableTextView managerCommentText;
        public CustomDisableTextView consultationManagerText;
        public LinearLayout managerCommentsHolder;
        public LinearLayout consultationHistoryHolder;
        public CustomButtonView checkInButton;
        public LinearLayout delegateHolder;
        public LinearLayout otherDetailsHolder;
        public TextView attachmentsLabel;


        public CustomButtonView detailsButton;
    }
    public static class GroupViewHolder {
        public CustomTextView nameText, approvalTypeText, timeText;
        public CustomImageButtonViewBasic approveButton;
        public CustomImageButtonView rejectButton;
        public ImageView personImage, arrowImage;
        /**
         * Set by the collapse listeners once a row has shrunk to zero and been hidden.
         * getGroupView then inflates a new row instead of reusing this one.
         */
        public boolean collapsed;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Clicks are handled by the listeners set in the bind methods, so this one does nothing.
     */
    @Override
    public void onClick(View v) {
    }

    public final void showAttachments(final Attachments attachments) {

        // If the first name contains commas, it is split on bare commas and the other names are
        // ignored; otherwise the list is used as it is. For example, a first name of "a.pdf,
        // b.pdf" gives ["a.pdf", " b.pdf"].
        if (attachments.getFilesName().get(0).contains(","))
            attachmentNames = attachments.getFilesName().get(0).split(",");
        else attachmentNames = attachments.getFilesName().toArray(new String[attachments.getFilesName().size()]);

        // Each name fills the label view of one mis_request_attachments_row item.
        ArrayAdapter<String> attachmentAdapter = new  ArrayAdapter<String>(activity,R.layout.mis_request_attachments_row,R.id.label,attachmentNames);

        AlertDialog.Builder ab = new AlertDialog.Builder(activity);
        LayoutInflater li = LayoutInflater.from(activity);
        final View view = li.inflate(R.layout.attachments_listview, null);
        ab.setView(view);

        ab.setTitle(activity.getResources().getString(R.string.attachments));
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(attachmentAdapter);

        final AlertDialog d = ab.create();
        d.show();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a name closes the dialog and downloads that file.
                d.dismiss();

                LocalStore deviceStore = new LocalStore(activity);
                HashMap<String, String> deviceSettings = deviceStore.getSettingsValues();
                String baseUrlSettings = deviceSettings.get("urlSettings");


                String attachmentPath, filePath, filesNames;
                attachmentPath = attachments.getPath();
                filesNames = attachmentNames[position];
                // The download URL is base URL + path + "/" + name. For example, base "B", path
                // "docs" and name "a.pdf" give "Bdocs/a.pdf".
                filePath = baseUrlSettings + attachmentPath + "/" + filesNames;

                DownloadHelper downloadHelper =new DownloadHelper(
                        activity,filePath);

                downloadHelper.startDownload();

            }
        });


    }
}
