/*
 * Backs an expandable list of workflow requests. Each group row shows one request's title, status
 * text and status icon, and its single child row shows the request's details as HTML plus action
 * and attachment controls. getGroupView and getChildView both read the RequestsItem at the group
 * position from the shared requests list, finding values by key in its ComplexJSONItem entries or
 * through AppUtils.getRequestValue. The withdraw, cancel and print buttons pass the request's
 * workflow identifiers to the host fragment, chosen by its runtime type, so the fragment given to
 * the constructor decides which actions appear and respond. Attachment values are decoded, split
 * into a path and file names, and opened through showAttachmentList or showAttachmentDialogFor,
 * whose dialogs download the chosen file from the server address in the stored settings.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.button.MaterialButton;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Attachments;
import com.fenrevan.android.mename.bean.ComplexJSONItem;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.custom.CustomImageButtonViewBasic;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import app.util2.AppUtils;
import app.util2.DownloadHelper;
import app.util2.LocalStore;
import app.util2.ObfuscatedCodec;
import app.dictionary.LanguageManager;
import app.dialog.ApprovalDialogs;
import app.claims.ClaimsFragment;
import app.expenses.BusinessTripFragment2;
import app.overtime.OvertimeRequestsFragment;
import app.pfwithdraw.PfWithdrawRequestsFragment;
import app.loanrequest.PfLoanRequestsFragment;
import app.vacation3.CompoundVacationFragment;
import app.resignation.ResignationFragment;
import app.resignation2.ResignationRequestsFragment;
import app.leave.LeaveRequestFragment;
import app.marriage.RequestListFragment;
import app.requests.RequestsFragment;
import loanrequest.LoanRequestsFragment;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Each request gives exactly one group with one child, so expanding a group reveals one detail
 * panel. The fields fileNameParts, displayNames and fileNames are shared scratch state. The latest
 * row build or dialog overwrites them, and the dialog click listeners read them back later.
 */
public class RequestsAdapter extends BaseExpandableListAdapter {

    /**
     * Raw list of RequestsItem objects: every access casts its elements, and its size is the group
     * count. setRequests only reassigns it, so the list redraws only when a refresh is triggered
     * separately.
     */
    public ArrayList requests;
    public LayoutInflater inflater;
    public Context context;
    /**
     * Null when the two-argument constructor is used. In that case the withdraw, cancel and print
     * layouts stay hidden and every click router below does nothing, because each one checks for a
     * non-null fragment of a known type.
     */
    public Fragment fragment;
    /**
     * Holds one array of file names per attachment category. It is rebuilt on each new-baby row
     * build and in showAttachmentDialogFor, and that dialog's tap handler reads only its entry at
     * index 0.
     */
    public List fileNameParts;
    /**
     * Holds the labels handed to an ArrayAdapter. The adapter keeps the list object it was given,
     * so assigning a new list to this field does not change an adapter built from the old one.
     */
    public List displayNames;
    /**
     * Holds the file names of the dialog last opened by showAttachmentList; its tap handler
     * indexes this array by the tapped row position.
     */
    public String[] fileNames;


/**
 * Fixes a ListView's height to the sum of its rows, so the list can sit inside the child row
 * without scrolling on its own. Each row is built afresh through the adapter and measured, and the
 * dividers add (count - 1) times the divider height. Example: three rows of 40 px with 1 px
 * dividers give 40*3 + 1*2 = 122 px.
 */
public static void setListViewHeightToContent(ListView listView) {
    Adapter adapter = listView.getAdapter();
    int totalHeight = 0;

    for (int i = 0; i < adapter.getCount(); i++) {
        View listItem = adapter.getView(i, null, listView);
        // Passing 0 for both specs means UNSPECIFIED, so each row reports its natural height
        // whatever the list's width.
        listItem.measure(0, 0);
        totalHeight += listItem.getMeasuredHeight();
    }

    ViewGroup.LayoutParams params = listView.getLayoutParams();
    params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
    listView.setLayoutParams(params);
}

    /**
     * Builds a String from the given bytes read as UTF-8. getGroupView uses it for titles when the
     * display language is not English, passing the bytes of the value's getBytes() call, which
     * uses the platform default charset.
     */
    public final String decodeUtf8(byte[] bytes) {
        Charset UTF8_CHARSET = Charset.forName("UTF-8");
        return new String(bytes, UTF8_CHARSET);
    }

    /**
     * Holds the last approvalcommittee value seen by any getChildView call. Each row captures a
     * local copy right after its own scan, and that copy is what its committee dialog receives.
     */
    public String approvalCommittee;

    /**
     * Builds an adapter with no host fragment, so the action layouts stay hidden.
     */
    public RequestsAdapter(ArrayList requests, Context ctx) {
        this.requests = requests;
        inflater = LayoutInflater.from(ctx);
        this.context = ctx;
    }

    /**
     * Builds an adapter whose host fragment receives the withdraw, cancel and print calls. Its
     * type also decides how notes and comments are decoded and which actions are offered.
     */
    public RequestsAdapter(ArrayList requests, Context ctx, Fragment fragment) {
        this.requests = requests;
        inflater = LayoutInflater.from(ctx);
        this.context = ctx;
        this.fragment=fragment;
    }

    /**
     * Swaps the backing list only; the group count follows the new list's size the next time the
     * list asks for it.
     */
    public void setRequests(ArrayList requests) {
        this.requests = requests;
    }

    /**
     * Every request has exactly one child, the detail panel built by getChildView.
     */
    @Override
    public int getChildrenCount(int nItemPos) {
        return 1;
    }

    /**
     * One group per request in the backing list.
     */
    @Override
    public int getGroupCount() {
        return requests.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * All groups share id 0 and hasStableIds is false, so the list cannot track groups by id
     * across data changes.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    /**
     * Builds the detail panel for one request in five steps. It renders the filtered key/value
     * entries as HTML, wires the approval-committee links, shows or hides the withdraw, print and
     * cancel actions from the workflow fields, sets up the generic attachment button, and lists
     * the four new-baby attachment categories. Views are recycled through ChildViewHolder, so this
     * call resets the visibility of the recycled views it uses.
     */
    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        // Inflation and view lookups happen only for a fresh view; on reuse, the holder stored as
        // the tag skips them.
        if (convertView == null) {
            // Inflated with a null parent, so the list does not supply layout params at inflation.
            convertView = inflater.inflate(R.layout.mis_requests_child_list_item, null);
            holder = new ChildViewHolder();
            holder.childText = (CustomTextView) convertView.findViewById(R.id.childTxt);
            holder.approvalCommitteeImage = (ImageView) convertView.findViewById(R.id.img_approval_committee);
            holder.approvalCommitteeText = (TextView) convertView.findViewById(R.id.txv_approval_comittee);
            holder.attachmentButton = (CustomImageButtonViewBasic) convertView.findViewById(R.id.attachmentButton);
            holder.attachmentHolder = convertView.findViewById(R.id.attachmentHolder);
             //new baby attachments
            holder.certificateAttachmentHolder = convertView.findViewById(R.id.certificate_attachmentHolder);
            holder.childAttachmentHolder = convertView.findViewById(R.id.child_attachmentHolder);
            holder.additionalAttachmentHolder = convertView.findViewById(R.id.additional_attachmentHolder);
            holder.certificateAttachmentButton = convertView.findViewById(R.id.certificate_attachmentButton);
            holder.additionalAttachmentButton = convertView.findViewById(R.id.additional_attachmentButton);
            holder.childAttachmentButton = convertView.findViewById(R.id.child_attachmentButton);
            // The three per-category holders are hidden only here, on first inflation; the
            // attachments list view below is what shows these categories.
            holder.certificateAttachmentHolder.setVisibility(View.GONE);
            holder.childAttachmentHolder.setVisibility(View.GONE);
            holder.additionalAttachmentHolder.setVisibility(View.GONE);
            // For a non-English UI the attachment holder's content is pushed left. This is set
            // only on inflation, so a recycled view keeps the gravity it was given then.
            if (!AppUtils.isEnglishLanguage())
                holder.attachmentHolder.setGravity(Gravity.LEFT);
            holder.attachmentsLabel = (TextView) convertView.findViewById(R.id.mis_attachments_list_label);
            holder.withdrawLabel = (TextView) convertView.findViewById(R.id.withdraw_label);
            holder.withdrawButton = (ImageButton) convertView.findViewById(R.id.withdrawButton);
            holder.withdrawLayout = (LinearLayout) convertView.findViewById(R.id.withdrawLayout);
            holder.cancelRequestButton=(MaterialButton)convertView.findViewById(R.id.request_to_cancel_Button);
            holder.cancelRequestLayout=(LinearLayout)convertView.findViewById(R.id.request_to_cancel_layout);
            holder.printFormButton=(MaterialButton)convertView.findViewById(R.id.print_form_Button);
            holder.printFormLayout=(LinearLayout)convertView.findViewById(R.id.print_form_layout);
            holder.attachmentsListView = convertView.findViewById(R.id.newbabyattachmenslistView);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // Takes the entries of the request at this group position; they drive the detail text and
        // the committee flag below.
        ArrayList<ComplexJSONItem> list = ((RequestsItem) requests.get(groupPosition)).getRequestItems();
        ArrayList<ComplexJSONItem> listOfProperties1 = new ArrayList<>();

        // Keeps only entries whose nested item exists and whose value is not blank after trimming.
        // Example: a value of "  " is dropped and "5" is kept. Entry order is preserved, and it
        // sets the order of lines in the detail text.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSubJSONItem() == null) {

            } else if (list.get(i).getSubJSONItem() != null) {
                if (list.get(i).getSubJSONItem() == null) {

                    listOfProperties1.add(list.get(i));

                } else if (!list.get(i).getSubJSONItem().getValue().trim().equals("")) {

                    listOfProperties1.add(list.get(i));
                }

            }


        }

        // Each entry is appended as "<b>label : </b>value<br/><br/>", and the trim below cuts the
        // last five characters, which leaves one break at the end. With no entry appended, the
        // empty string is shown as it is.
        holder.approvalCommitteeImage.setVisibility(View.GONE);
        // Both committee views start hidden on every call, so a recycled row shows them only when
        // this request has an approvalcommittee entry.
        holder.approvalCommitteeText.setVisibility(View.GONE);
        String displayedText = "";
        // Each kept entry falls into one of three cases. Notes, for the two fragment types named
        // here, is Base64-decoded. Any other key except comments, and except manager_comments for
        // three fragment types, is printed as plain text. The remaining cases (comments always,
        // manager_comments for those three types) are Base64-decoded like notes.
        for (int i = 0; i < listOfProperties1.size(); i++) {
            if (listOfProperties1.get(i).getKey().equals("Notes") && (fragment instanceof app.newbaby.RequestsFragment || fragment instanceof RequestListFragment)) {


                // The notes value is Base64 text of UTF-8 bytes; for instance "SGk=" decodes to
                // "Hi". A blank decoded note adds nothing. An invalid Base64 value throws
                // IllegalArgumentException, which is logged, and also adds nothing.
                try {
                    String convertedNotes = listOfProperties1.get(i).getSubJSONItem().getValue();
                    byte[] bytes = Base64.getDecoder().decode(convertedNotes);
                    String note = new String(bytes, StandardCharsets.UTF_8);
                    if (note.trim().equals("")) {

                        continue;

                    }

                    displayedText = displayedText + "<b>" + listOfProperties1.get(i).getSubJSONItem().getText() + " : </b>" + note + "<br/><br/>";


                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!(listOfProperties1.get(i).getKey().equals("comments") || (listOfProperties1.get(i).getKey().equals("manager_comments") && (fragment instanceof app.dependents.LeaveRequestFragment || fragment instanceof app.reference.ResignationFragment || fragment instanceof RequestListFragment)))) {
                if (listOfProperties1.get(i).getSubJSONItem() != null) {
                    // The approvalcommittee entry is not printed. Its value is kept for the
                    // committee dialog, and it reveals the icon and text that open that dialog.
                    if (listOfProperties1.get(i).getKey().equals("approvalcommittee")) {
                        holder.approvalCommitteeImage.setVisibility(View.VISIBLE);
                        holder.approvalCommitteeText.setVisibility(View.VISIBLE);
                        this.approvalCommittee = String.valueOf(listOfProperties1.get(i).getSubJSONItem().getValue());
                    } else if (i == listOfProperties1.size()) {

                        if (listOfProperties1.get(i).getSubJSONItem().getValue().trim().equals("")) {

                        } else
                            displayedText = displayedText + "<b>" + listOfProperties1.get(i).getSubJSONItem().getText() + " : </b>" + listOfProperties1.get(i).getSubJSONItem().getValue();

                    } else if (listOfProperties1.get(i).getSubJSONItem().getValue().trim().equals("")) {
                        continue;
                    } else
                        displayedText = displayedText + "<b>" + listOfProperties1.get(i).getSubJSONItem().getText() + " : </b>" + listOfProperties1.get(i).getSubJSONItem().getValue() + "<br/><br/>";

                }
            } else {
                // comments are sent Base64 encoded
                try {
                    // Uses the same decoding, blank skip and logged failure as the notes case
                    // above; the label is the nested item's text in bold.
                    String convertedNotes = listOfProperties1.get(i).getSubJSONItem().getValue();
                    byte[] bytes = Base64.getDecoder().decode(convertedNotes);
                    String note = new String(bytes, StandardCharsets.UTF_8);
                    if (note.trim().equals("")) {

                        continue;

                    }

                    displayedText = displayedText + "<b>" + listOfProperties1.get(i).getSubJSONItem().getText() + " : </b>" + note + "<br/><br/>";


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        }

        // drop the trailing "<br/>"
        holder.childText.setText(Html.fromHtml(displayedText.isEmpty() ? displayedText : displayedText.substring(0, displayedText.length() - 5)));

        // Final copies let the click handlers below reach this row's holder and committee value.
        // The committee value is captured now, so a later row changing the shared field does not
        // change what this row's dialog receives.
        final   ChildViewHolder holder2 =holder;
        final String committee = approvalCommittee;
        // The generic attachment holder starts hidden and is shown below only when the request has
        // a non-empty decoded attachment value.
        holder.attachmentHolder.setVisibility(View.GONE);
        // The committee icon and the committee text open the same dialog through the host
        // activity's fragment manager. context must be a BaseActivityHome, or the cast throws when
        // either is tapped.
        holder.approvalCommitteeImage.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                FragmentManager fm = ((BaseActivityHome)context).getSupportFragmentManager();
                ApprovalDialogs approvalDialogs = ApprovalDialogs.newInstance(committee);
                approvalDialogs.show(fm, "ApprovalCommitteeDialog");
            }
        });
        holder.approvalCommitteeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = ((BaseActivityHome) context).getSupportFragmentManager();
                ApprovalDialogs approvalDialogs = ApprovalDialogs.newInstance(committee);
                approvalDialogs.show(fm, "ApprovalCommitteeDialog");
            }
        });

// Withdraw is offered only with a host fragment and a workflowStatus of "0" or "1"; for example,
// status "2" hides it.
if (fragment!=null&&(AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition),"workflowStatus").equals("0")||AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition),"workflowStatus").equals("1"))) {
    holder.withdrawLayout.setVisibility(View.VISIBLE);
}else
    holder.withdrawLayout.setVisibility(View.GONE);

        // Print is offered only inside RequestsFragment, for workflowStatus "2", when
        // related_letter is neither "0" nor "-1". Example: related_letter "7" with status "2"
        // shows the print layout; "-1" hides it.
        if ((fragment != null&&fragment instanceof RequestsFragment)&& !((AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition), "related_letter").equals("0")) || (AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition), "related_letter").equals("-1"))) && (AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition), "workflowStatus").equals("2")) ) {

            holder.printFormLayout.setVisibility(View.VISIBLE);
        } else
            holder.printFormLayout.setVisibility(View.GONE);
        // Cancel is offered with a host fragment, workflowStatus "2", is_cancel not "1", and a
        // fragment of none of the six excluded types. The button is re-enabled and re-shown here
        // because a tap on a recycled view may have disabled and hidden it.
        if (fragment!=null&&(AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition),"workflowStatus").equals("2")||AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition),"workflowStatus").equals("2"))&&!(fragment instanceof RequestListFragment)&&!(fragment instanceof app.dependents.LeaveRequestFragment)&&!(fragment instanceof app.reference.ResignationFragment)&&!(fragment instanceof app.newbaby.RequestsFragment)&&!(fragment instanceof app.note.add.OnlineRequestsFragment) && !(fragment instanceof ResignationRequestsFragment)&&!(AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition),"is_cancel").equals("1"))) {
            holder.cancelRequestLayout.setVisibility(View.VISIBLE);
            holder.cancelRequestButton.setClickable(true);
            holder.cancelRequestButton.setEnabled(true);
            holder.cancelRequestButton.setVisibility(View.VISIBLE);

        } else
            holder.cancelRequestLayout.setVisibility(View.GONE);
        // The withdraw tap reads the identifiers at tap time and routes them to the host fragment
        // by type. Twelve types get WF_serial and workflowBranchCode; six others get
        // workflowBranchCode, internalSerial and transactionType. The first matching type wins,
        // and a fragment of any other type makes the tap do nothing.
        holder.withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read from the current list at tap time, so they reflect whatever RequestsItem
                // sits at this position then.
                final String WFSerial = AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition),"WF_serial");
                final String WFBranchCode = AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition),"workflowBranchCode");
                final String internalSerial = AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition),"internalSerial");
                final String transactionType = AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition),"transactionType");



                if (fragment != null&&fragment  instanceof LeaveRequestFragment) {
                    ((LeaveRequestFragment)fragment).withdrawRequest(v, WFSerial, WFBranchCode);
                } else if (fragment != null&&fragment instanceof app.vacation.OnlineRequestsFragment) {
                    ((app.vacation.OnlineRequestsFragment) fragment).withdrawRequest(v, WFSerial, WFBranchCode);
                } else if (fragment != null&&fragment instanceof OvertimeRequestsFragment) {
                    ((OvertimeRequestsFragment) fragment).withdrawRequest(v, WFSerial, WFBranchCode);
                } else if (fragment != null&&fragment instanceof RequestsFragment) {
                    ((RequestsFragment) fragment).withdrawRequest(v, WFSerial, WFBranchCode);
                } else if (fragment != null&&fragment instanceof LoanRequestsFragment) {
                    ((LoanRequestsFragment) fragment).withdrawRequest(v, WFSerial, WFBranchCode);
                } else if (fragment != null&&fragment instanceof ClaimsFragment) {
                    ((ClaimsFragment) fragment).withdrawRequest(v, WFSerial, WFBranchCode);
                } else if (fragment != null&&fragment instanceof BusinessTripFragment2) {
                    ((BusinessTripFragment2) fragment).withdrawRequest(v, WFSerial, WFBranchCode);
                } else if (fragment != null&&fragment instanceof app.training.OnlineRequestsFragment) {
                    ((app.training.OnlineRequestsFragment) fragment).withdrawRequest(v, WFSerial, WFBranchCode);
                } else if (fragment != null&&fragment instanceof PfWithdrawRequestsFragment) {
                    ((PfWithdrawRequestsFragment) fragment).withdrawRequest(v, WFSerial, WFBranchCode);
                } else if (fragment != null&&fragment instanceof PfLoanRequestsFragment) {
                    ((PfLoanRequestsFragment)fragment).withdrawRequest(v, WFSerial, WFBranchCode);
                } else if (fragment != null&&fragment instanceof CompoundVacationFragment) {
                    ((CompoundVacationFragment) fragment).withdrawRequest(v, WFSerial, WFBranchCode);
                } else if (fragment != null&&fragment instanceof ResignationFragment) {
                    ((ResignationFragment) fragment).withdrawRequest(v, WFSerial, WFBranchCode);
                }
                else if (fragment != null&&fragment instanceof app.note.add.OnlineRequestsFragment) {
                    ((app.note.add.OnlineRequestsFragment) fragment).withdrawRequest(v, WFBranchCode,  internalSerial, transactionType);
                }else if (fragment != null&&fragment instanceof ResignationRequestsFragment) {
                    ((ResignationRequestsFragment)fragment).withdrawRequest(v, WFBranchCode,  internalSerial, transactionType);
                }else if (fragment != null&&fragment instanceof app.newbaby.RequestsFragment) {
                    ((app.newbaby.RequestsFragment)fragment).withdrawRequest(v, WFBranchCode,  internalSerial, transactionType);}
                else if (fragment != null&&fragment instanceof app.reference.ResignationFragment) {
                    ((app.reference.ResignationFragment)fragment).withdrawRequest(v, WFBranchCode,  internalSerial, transactionType);
                }else if (fragment != null&&fragment instanceof app.dependents.LeaveRequestFragment) {
                    ((app.dependents.LeaveRequestFragment)fragment).withdrawRequest(v, WFBranchCode,  internalSerial, transactionType);
                }else if (fragment != null&&fragment instanceof RequestListFragment) {
                    ((RequestListFragment)fragment).withdrawRequest(v, WFBranchCode,  internalSerial, transactionType);
                }
            }
        });
        
         // The cancel button is disabled and hidden before the fragment call, so a further tap on
         // this view cannot repeat it. Only the same twelve types as withdraw's first group are
         // routed, and each receives WF_serial, workflowBranchCode and transactionType.
         holder.cancelRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                   holder2.cancelRequestButton.setClickable(false);
                   holder2.cancelRequestButton.setEnabled(false);
                   holder2.cancelRequestButton.setVisibility(View.GONE);
                final String WFSerial = AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition),"WF_serial");
                final String WFBranchCode = AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition),"workflowBranchCode");
                final String transactionType = AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition),"transactionType");
                if (fragment != null&&fragment instanceof LeaveRequestFragment) {
                    ((LeaveRequestFragment)fragment).requestCancellation(v, WFSerial, WFBranchCode,transactionType);
                } else if (fragment != null&&fragment instanceof app.vacation.OnlineRequestsFragment) {
                    ((app.vacation.OnlineRequestsFragment) fragment).requestCancellation(v, WFSerial, WFBranchCode,transactionType);
                } else if (fragment != null&&fragment instanceof OvertimeRequestsFragment) {
                    ((OvertimeRequestsFragment) fragment).requestCancellation(v, WFSerial, WFBranchCode,transactionType);
                } else if (fragment != null&&fragment instanceof RequestsFragment) {
                    ((RequestsFragment) fragment).requestCancellation(v, WFSerial, WFBranchCode,transactionType);
                } else if (fragment != null&&fragment instanceof LoanRequestsFragment) {
                    ((LoanRequestsFragment) fragment).requestCancellation(v, WFSerial, WFBranchCode,transactionType);
                } else if (fragment != null&&fragment instanceof ClaimsFragment) {
                    ((ClaimsFragment) fragment).requestCancellation(v, WFSerial, WFBranchCode,transactionType);
                } else if (fragment != null&&fragment instanceof BusinessTripFragment2) {
                    ((BusinessTripFragment2) fragment).requestCancellation(v, WFSerial, WFBranchCode,transactionType);
                } else if (fragment != null&&fragment instanceof app.training.OnlineRequestsFragment) {
                    ((app.training.OnlineRequestsFragment) fragment).requestCancellation(v, WFSerial, WFBranchCode,transactionType);
                } else if (fragment != null&&fragment instanceof PfWithdrawRequestsFragment) {
                    ((PfWithdrawRequestsFragment) fragment).requestCancellation(v, WFSerial, WFBranchCode,transactionType);
                } else if (fragment != null&&fragment instanceof PfLoanRequestsFragment) {
                    ((PfLoanRequestsFragment)fragment).requestCancellation(v, WFSerial, WFBranchCode,transactionType);
                } else if (fragment != null&&fragment instanceof CompoundVacationFragment) {
                    ((CompoundVacationFragment) fragment).requestCancellation(v, WFSerial, WFBranchCode,transactionType);
                } else if (fragment != null&&fragment instanceof ResignationFragment) {
                    ((ResignationFragment) fragment).requestCancellation(v, WFSerial, WFBranchCode,transactionType);
                }


            }
        });
        // The print tap reads employeeCode from the stored login values at tap time; empcode stays
        // null when no login values are stored. Only RequestsFragment receives the call, in line
        // with the visibility rule above.
        holder.printFormButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // first get employee code
                LocalStore localStore = new LocalStore(context.getApplicationContext());
                HashMap<String, String> userInfo = localStore.getLoginValues();
                String empcode = null;
                if (userInfo != null) {
                    empcode = userInfo.get("employeeCode");
                }

                final String WFSerial = AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition), "WF_serial");
                final String relatedLetter = AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition), "related_letter");

                if (fragment != null && fragment instanceof RequestsFragment) {
                    ((RequestsFragment) fragment).printForm(v, WFSerial, empcode,relatedLetter);
                }


            }
        });
        // The value is a comma list, with optional spaces around each comma, whose first entry
        // carries the server directory. The split point is the last "/" in the first entry.
        // Example: "docs/a.pdf, b.pdf" has its last "/" at
        // index 4, giving path "docs" and names ["a.pdf", "b.pdf"]. An empty value shows no
        // attachment buttons. A failing decrypt or lookup lands in the outer catch and also leaves
        // them hidden.
        try {
            String fileNames = ObfuscatedCodec.decrypt(AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition),"attachment"));
            // An empty decoded value skips this whole block, leaving the holder hidden from the
            // earlier reset.
            boolean mbAttachmentsAvailable = (fileNames.length() > 0);
            if (mbAttachmentsAvailable) {
                Attachments attachments = new Attachments();
                try {
                // The first entry's directory becomes the path for all entries, and later entries
                // are stored as given. Example: for "docs/a.pdf, x/b.pdf" the second name stays
                // "x/b.pdf" and downloads from the path "docs" plus "/x/b.pdf".
                List<String> fileNamesList = Arrays.asList(fileNames.split("\\s*,\\s*"));
                List<String> mFilesNamesList1 = new ArrayList<String>();
                for (int i = 0; i < fileNamesList.size(); i++) {


                    if (i == 0) {
                        // The raw split list is stored first and replaced with the stripped names
                        // after the loop. If the loop throws, the raw list is what the dialog
                        // shows.
                        attachments.setFilesName(fileNamesList);
                        int lastIndex = fileNamesList.get(i).lastIndexOf("/");
                        String mFileName = fileNamesList.get(i).substring(lastIndex + 1);
                        // With no "/", the path is empty and the name is kept whole.
                        attachments.setPath(lastIndex >= 0 ? fileNamesList.get(i).substring(0, lastIndex) : "");
                        mFilesNamesList1.add(mFileName);

                    } else
                        mFilesNamesList1.add(fileNamesList.get(i));
                }
                attachments.setFilesName(mFilesNamesList1);
                holder.attachmentsLabel.setText(context.getResources().getString(R.string.attachments));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The buttons are shown even if parsing threw; the dialog then uses whatever names
                // and path were set before the failure.
                holder.attachmentButton.setVisibility(View.VISIBLE);
                holder.attachmentHolder.setVisibility(View.VISIBLE);
                holder.attachmentButton.setButtonId(groupPosition);
                // Both the button and its holder open the same dialog for this row's Attachments
                // object.
                holder.attachmentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAttachmentList(attachments);
                    }
                });
                holder.attachmentHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAttachmentList(attachments);
                    }
                });
            }
        } catch (Exception e) {
            // the row is shown without the attachment buttons
        }
        // finish attachments.

        try {
            // Four new-baby fields are each parsed like the generic attachment above, the path
            // taken from the first entry. Each list is labelled through
            // LanguageManager.translate, with the local string as its second argument. The order
            // here (birth certificate, marriage contract, additional, photo) fixes the row order
            // of the list view. A block that throws is left out of attachmentsLists.
            List<Attachments> attachmentsLists=new ArrayList<Attachments>();
            // All four values are decoded before any is parsed. A failure while decoding any of
            // them jumps to the outer catch and skips the whole section, including the list view's
            // visibility reset.
            String chidPhotoAttachments = ObfuscatedCodec.decrypt(AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition), "photo"));
            String additionalAttachments = ObfuscatedCodec.decrypt(AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition), "additionalAttachment"));
            String birthCertificates = ObfuscatedCodec.decrypt(AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition), "birthCertificate"));
            String marrigeCertificates = ObfuscatedCodec.decrypt(AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition), "MarriageContract"));

            //new baby birth certificate
            if (birthCertificates.length() > 0) {
                try {
                Attachments attachments = new Attachments();
                String mParentIDNORMALFileName = "";
                String mImagesFiles = birthCertificates;
                // split them by comma for multiple files
                List<String> fileNamesList = Arrays.asList(mImagesFiles.split("\\s*,\\s*"));
                List<String> mFilesNamesList = new ArrayList<String>();
                for (int i = 0; i < fileNamesList.size(); i++) {
                    if (i == 0) {
                        attachments.setFilesName(fileNamesList);
                        int lastIndex = fileNamesList.get(i).lastIndexOf("/");
                        mParentIDNORMALFileName = LanguageManager
                                .getInstance()
                                .translate(context.getResources().getString(R.string.dic_birth_certificate),
                                        context.getResources().getString(R.string.birth_certificate));
                        String mFileName = fileNamesList.get(i).substring(lastIndex + 1);
                        attachments.setPath(lastIndex >= 0 ? fileNamesList.get(i).substring(0, lastIndex) : "");

                        mFilesNamesList.add(mFileName);


                    } else
                        mFilesNamesList.add(fileNamesList.get(i));

                }
                attachments.setNormalFileName(mParentIDNORMALFileName);
                attachments.setFilesName(mFilesNamesList);
                attachmentsLists.add(attachments);
                holder.attachmentsLabel.setText(context.getResources().getString(R.string.attachments));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

//new baby marriage certificate
            if (marrigeCertificates.length() > 0) {
                try {
                Attachments attachments = new Attachments();
                String mParentIDNORMALFileName = "";
                String mImagesFiles = marrigeCertificates;
                // split them by comma for multiple files
                List<String> fileNamesList = Arrays.asList(mImagesFiles.split("\\s*,\\s*"));
                List<String> mFilesNamesList = new ArrayList<String>();
                for (int i = 0; i < fileNamesList.size(); i++) {
                    if (i == 0) {
                        attachments.setFilesName(fileNamesList);
                        int lastIndex = fileNamesList.get(i).lastIndexOf("/");
                        mParentIDNORMALFileName = LanguageManager
                                .getInstance()
                                .translate(context.getResources().getString(R.string.dic_marriage_contract),
                                        context.getResources().getString(R.string.marriage_contract));
                        String mFileName = fileNamesList.get(i).substring(lastIndex + 1);
                        attachments.setPath(lastIndex >= 0 ? fileNamesList.get(i).substring(0, lastIndex) : "");

                        mFilesNamesList.add(mFileName);


                    } else
                        mFilesNamesList.add(fileNamesList.get(i));

                }
                attachments.setNormalFileName(mParentIDNORMALFileName);
                attachments.setFilesName(mFilesNamesList);
                attachmentsLists.add(attachments);
                holder.attachmentsLabel.setText(context.getResources().getString(R.string.attachments));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

//new baby additional attachment certificate
            if (additionalAttachments.length() > 0) {
                try {
                Attachments attachments = new Attachments();
                String mParentIDNORMALFileName = "";
                String mImagesFiles = additionalAttachments;
                // split them by comma for multiple files
                List<String> fileNamesList = Arrays.asList(mImagesFiles.split("\\s*,\\s*"));
                List<String> mFilesNamesList = new ArrayList<String>();
                for (int i = 0; i < fileNamesList.size(); i++) {
                    if (i == 0) {
                        attachments.setFilesName(fileNamesList);
                        int lastIndex = fileNamesList.get(i).lastIndexOf("/");
                        mParentIDNORMALFileName = LanguageManager
                                .getInstance()
                                .translate(context.getResources().getString(R.string.dic_additional_attachment),
                                        context.getResources().getString(R.string.additional_attachment));
                        String mFileName = fileNamesList.get(i).substring(lastIndex + 1);
                        attachments.setPath(lastIndex >= 0 ? fileNamesList.get(i).substring(0, lastIndex) : "");

                        mFilesNamesList.add(mFileName);


                    } else
                        mFilesNamesList.add(fileNamesList.get(i));

                }
                attachments.setNormalFileName(mParentIDNORMALFileName);
                attachments.setFilesName(mFilesNamesList);
                attachmentsLists.add(attachments);
                holder.attachmentsLabel.setText(context.getResources().getString(R.string.attachments));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

//new baby child photo
            if (chidPhotoAttachments.length() > 0) {
                try {
                Attachments attachments = new Attachments();
                String mParentIDNORMALFileName = "";
                String mImagesFiles = chidPhotoAttachments;
                // split them by comma for multiple files
                List<String> fileNamesList = Arrays.asList(mImagesFiles.split("\\s*,\\s*"));
                List<String> mFilesNamesList = new ArrayList<String>();
                for (int i = 0; i < fileNamesList.size(); i++) {
                    if (i == 0) {
                        attachments.setFilesName(fileNamesList);
                        int lastIndex = fileNamesList.get(i).lastIndexOf("/");
                        mParentIDNORMALFileName = LanguageManager
                                .getInstance()
                                .translate(context.getResources().getString(R.string.dic_child_pic),
                                        context.getResources().getString(R.string.child_pic));
                        if(fragment instanceof RequestListFragment)
                            mParentIDNORMALFileName = LanguageManager
                                    .getInstance()
                                    .translate(context.getResources().getString(R.string.dic_spouses_picture),
                                            context.getResources().getString(R.string.spouses_picture));

                        String mFileName = fileNamesList.get(i).substring(lastIndex + 1);
                        attachments.setPath(lastIndex >= 0 ? fileNamesList.get(i).substring(0, lastIndex) : "");

                        mFilesNamesList.add(mFileName);


                    } else
                        mFilesNamesList.add(fileNamesList.get(i));

                }
                attachments.setNormalFileName(mParentIDNORMALFileName);
                attachments.setFilesName(mFilesNamesList);
                attachmentsLists.add(attachments);
                holder.attachmentsLabel.setText(context.getResources().getString(R.string.attachments));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        //display attachments selected for new baby transaction

            if(!chidPhotoAttachments.isEmpty()||!marrigeCertificates.isEmpty()||!additionalAttachments.isEmpty()||!birthCertificates.isEmpty()) {
                holder.attachmentsListView.setVisibility(View.VISIBLE);
                displayNames = new ArrayList<>();
                fileNameParts = new ArrayList<>();

                // displayNames and fileNameParts are rebuilt in attachmentsLists order, one entry
                // per category.
                for (int i = 0; i < attachmentsLists.size(); i++) {

                    displayNames.add(attachmentsLists.get(i).getNormalFileName());

                    // List.contains tests for an element equal to a lone comma, not for a comma
                    // inside a name. Names from the comma split contain none, so the array branch
                    // fills fileNameParts.
                    if( attachmentsLists.get(0).getFilesName().contains(","))
                        fileNameParts.add(attachmentsLists.get(i).getFilesName().get(0).split(","));
                    else
                        fileNameParts.add(attachmentsLists.get(i).getFilesName().toArray(new String[attachmentsLists.get(i).getFilesName().size()]));

                }


                // Each row uses the new-baby row layout, with the label placed in its view with id
                // label.
                ArrayAdapter<String> displayItemsAdapter = new ArrayAdapter<String>(context
                    , R.layout.new_baby_request_attachments_row, R.id.label, displayNames);

                holder.attachmentsListView.setAdapter(displayItemsAdapter);

                 // The height is fixed after the adapter is set, because the helper measures rows
                 // through the adapter.
                 setListViewHeightToContent(holder.attachmentsListView);
        // Tapping row n opens the dialog for attachmentsLists entry n. These match because
        // displayNames was filled from the same list in the same order.
        holder.attachmentsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                showAttachmentDialogFor(attachmentsLists.get(position));

            }


        });
 	// For requests with new-baby attachments, empty listeners replace the generic attachment
 	// handlers set above, so taps on the generic button and holder do nothing.
 	holder.attachmentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        holder.attachmentHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

             }

        else{
            // Without new-baby values the list view is hidden, and any generic attachment handlers
            // set above stay in place.
            holder.attachmentsListView.setVisibility(View.GONE);
        }
   }catch (Exception e) {
    // the row is returned as built so far
  }

        // The recycled or fresh view, filled as far as the steps above got.
        return convertView;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        // This theme color is used for the expanded state and as the tint of status icons 2 and 6.
        int colorMy = AppUtils.getThemeColor(context, true);

        // Inflation, styling and lookups happen only for a fresh view; on reuse, the holder stored
        // as the tag skips them.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.mis_requests_group_list_item, null);
            holder = new GroupViewHolder();

            holder.requestText = (TextView) convertView.findViewById(R.id.requestTxt);
            AppUtils.styleTextView(context, holder.requestText);

            holder.statusText = (TextView) convertView.findViewById(R.id.statesTxt);
            AppUtils.styleTextView(context, holder.statusText);
            holder.divider = convertView.findViewById(com.huawei.hms.maps.R.id.divider);

            holder.statusImage = (ImageView) convertView.findViewById(R.id.statesImg);
            holder.arrowImage = (ImageView) convertView.findViewById(R.id.arrawImageView);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        try {
            ArrayList<ComplexJSONItem> list = ((RequestsItem) requests.get(groupPosition)).getRequestItems();
            ArrayList<ComplexJSONItem> listOfProperties = new ArrayList<>();
            // Keeps entries whose nested value is at least two characters long and whose text and
            // value are not "1". Example: value "ab" is kept and "7" is dropped.
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getSubJSONItem() != null)
                    if (list.get(i).getSubJSONItem().getValue().length() == 0 || list.get(i).getSubJSONItem().getValue().length() == 1 || list.get(i).getSubJSONItem().getText().equals("1") || list.get(i).getSubJSONItem().getValue().equals("1")) {
                    } else {
                        listOfProperties.add(list.get(i));
                    }
            }


            String RequestedItem = "\u00c3\u0192\u00cb\u0153\u00c3\u201a\u00c2\u00a7\u00c3\u0192\u00e2\u201e\u00a2\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00be\u00c3\u0192\u00cb\u0153\u00c3\u201a\u00c2\u00b7\u00c3\u0192\u00e2\u201e\u00a2\u00c3\u00a2\u00e2\u201a\u00ac\u00c5\u00be\u00c3\u0192\u00cb\u0153\u00c3\u201a\u00c2\u00a8";
            // English is detected by comparing the default locale's display language name with
            // "English". An English locale yields that string; other locales yield their own
            // names.
            if (Locale.getDefault().getDisplayLanguage().equals("English"))
                RequestedItem = "Requested Item";
            for (int i = 0; i < listOfProperties.size(); i++) {
                if (listOfProperties.get(i).getSubJSONItem().getText() != null) {
                    if (listOfProperties.get(i).getSubJSONItem().getText().equalsIgnoreCase(RequestedItem)) {
                        String value = list.get(i).getSubJSONItem().getValue();
                    }
                }
            }

            // Scans every entry, including those filtered out above. Keys are matched
            // independently, so for each key the last matching entry wins.
            String requestStatus = "";
            for (int i = 0; i < ((RequestsItem) requests.get(groupPosition)).getRequestItems().size(); i++)
                if (((RequestsItem) requests.get(groupPosition)).getRequestItems().get(i) != null) {
                    ComplexJSONItem complexJSONItem = ((RequestsItem) requests.get(groupPosition)).getRequestItems().get(i);


                    // A non-empty description is shown upper-cased in the default locale. An empty
                    // one sets a single space, so a recycled view does not keep another request's
                    // status.
                    if (complexJSONItem.getKey().equals("workflowStatusDescription")) {
                        if (!complexJSONItem.getSubJSONItem().getValue().equals(null) && !complexJSONItem.getSubJSONItem().getValue().equals("")) {
                            requestStatus = complexJSONItem.getSubJSONItem().getValue();
                            holder.statusText.setText(requestStatus.toUpperCase());
                        } else if (complexJSONItem.getSubJSONItem().getValue().equals(null) || complexJSONItem.getSubJSONItem().getValue().equals("")) {
                            requestStatus = " ";
                            holder.statusText.setText(requestStatus);
                        }

                    }

                    if (complexJSONItem.getKey().equals("workflowStatus")) {
                        // An empty or non-numeric workflowStatus is taken as an unknown status.
                        int i1;
                        try {
                            i1 = Integer.parseInt(complexJSONItem.getValue());
                        } catch (NumberFormatException e) {
                            i1 = -1;
                        }
                        // Status 2 and 6 icons take the theme tint, and all others have the tint
                        // cleared, so a recycled icon does not keep a previous tint. An unknown
                        // status maps to resource 0, which leaves the icon empty.
                        holder.statusImage.setImageResource(getStatusIcon(i1));
                        if (complexJSONItem.getValue().equals("2") || complexJSONItem.getValue().equals("6"))
                            holder.statusImage.setColorFilter(colorMy);
                        else
                            holder.statusImage.clearColorFilter();
                    }

                    // transactionDescription (when non-empty), workFlowType and conditionType
                    // (when non-empty) each overwrite the title, so the last one in entry order is
                    // shown. For a non-English display language the value goes through getBytes
                    // and decodeUtf8.
                    if (complexJSONItem.getKey().equals("transactionDescription")) {
                        if (!complexJSONItem.getSubJSONItem().getValue().equals("") && !complexJSONItem.getSubJSONItem().getValue().equals(null)) {
                            if(Locale.getDefault().getDisplayLanguage().equals("English")){
                                holder.requestText.setText(complexJSONItem.getSubJSONItem().getValue());
                            }else{
                                holder.requestText.setText(decodeUtf8(complexJSONItem.getSubJSONItem().getValue().getBytes()));
                            }
                        }
                    }
                    else if(complexJSONItem.getKey().equals("workFlowType")) {
                        if(Locale.getDefault().getDisplayLanguage().equals("English")){
                            holder.requestText.setText(complexJSONItem.getSubJSONItem().getValue());
                        }else{
                            holder.requestText.setText(decodeUtf8(complexJSONItem.getSubJSONItem().getValue().getBytes()));
                        }
                    }
                    if (complexJSONItem.getKey().equals("conditionType")) {
                        if (!complexJSONItem.getSubJSONItem().getValue().equals("") && !complexJSONItem.getSubJSONItem().getValue().equals(null)) {
                            if(Locale.getDefault().getDisplayLanguage().equals("English")){
                                holder.requestText.setText(complexJSONItem.getSubJSONItem().getValue());
                            }else{
                                holder.requestText.setText(decodeUtf8(complexJSONItem.getSubJSONItem().getValue().getBytes()));
                            }
                        }
                    }
                    else if(complexJSONItem.getKey().equals("workFlowType")) {
                        if(Locale.getDefault().getDisplayLanguage().equals("English")){
                            holder.requestText.setText(complexJSONItem.getSubJSONItem().getValue());
                        }else{
                            holder.requestText.setText(decodeUtf8(complexJSONItem.getSubJSONItem().getValue().getBytes()));
                        }
                    }
                }

            // Expanded headers use the theme color on the arrow, title and divider. Collapsed
            // headers go back to the gray font and divider colors, using the theme-aware resource
            // getters from API 23 (M) onward.
            if (isExpanded) {
                holder.arrowImage.setImageResource(R.drawable.up_arrow_approvals);
                holder.arrowImage.setColorFilter(colorMy);
                holder.requestText.setTextColor(colorMy);
                holder.divider.setBackgroundColor(colorMy);
                holder.arrowImage.setColorFilter(colorMy);
            } else {
                holder.arrowImage.setImageResource(R.drawable.down_arrow_approvals);
                holder.arrowImage.setColorFilter(Color.TRANSPARENT);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.requestText.setTextColor(context.getResources().getColorStateList(R.color.grayFont, null));
                    holder.divider.setBackgroundColor(context.getResources().getColor(R.color.divider, null));}
                else {
                    holder.requestText.setTextColor(context.getResources().getColorStateList(R.color.grayFont));
                    holder.divider.setBackgroundColor(context.getResources().getColor(R.color.divider));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Children are selectable, so taps on the detail panel reach the list's child click handling.
     */
    @Override
    public boolean isChildSelectable(int groupPos, int childPos) {
        return true;
    }

    /**
     * Maps a workflowStatus number to its drawable. 2 and 6 share the approved icon and 4 and 5
     * share the withdrawn icon. Anything else, including the -1 used for unparsable input, returns
     * 0.
     */
    public final int getStatusIcon(int status) {
        switch (status) {
            case 1://pending
                return R.drawable.pending;
            case 2://approved
                return R.drawable.approved;
            case 3:
                //rejected
                return R.drawable.rejected;
            case 5:
                return R.drawable.withdrawn;
            case 6:
                return R.drawable.approved;
            case 4:
                return R.drawable.withdrawn;
            default:
                return 0;

        }
    }


    /**
     * Caches the child row's views in the row's tag, so recycled rows skip findViewById.
     */
    public static class ChildViewHolder {
        public CustomTextView childText;
        public ImageView approvalCommitteeImage;
        public TextView approvalCommitteeText;
        public TextView attachmentsLabel;
        public TextView withdrawLabel;
        public CustomImageButtonViewBasic attachmentButton;
        public CustomImageButtonViewBasic childAttachmentButton;
        public CustomImageButtonViewBasic additionalAttachmentButton;
        public CustomImageButtonViewBasic certificateAttachmentButton;

        public LinearLayout attachmentHolder;

        public ImageButton withdrawButton;
        public LinearLayout withdrawLayout;

        public MaterialButton cancelRequestButton;
        public LinearLayout cancelRequestLayout;
        public MaterialButton printFormButton;
        public LinearLayout printFormLayout;
        public LinearLayout certificateAttachmentHolder;
        public LinearLayout childAttachmentHolder;
        public LinearLayout additionalAttachmentHolder;
        public ListView attachmentsListView;

    }

    /**
     * Caches the group row's views in the row's tag, so recycled headers skip findViewById.
     */
    public static class GroupViewHolder {
        public TextView statusText;
        public ImageView statusImage;
        public ImageView arrowImage;
        public TextView requestText;
        public View divider;
    }

 //new baby preview attachments

    public final void showAttachmentDialogFor(final Attachments attachments) {
        // Opens a dialog listing one category's file names; a tap dismisses it and downloads that
        // file. fileNameParts is reset to hold only this category's array, which the tap handler
        // reads at index 0.
        displayNames = new ArrayList<>();
        fileNameParts = new ArrayList<>();
        displayNames.addAll(attachments.getFilesName());

        // As in getChildView, this looks for an element equal to a lone comma. For names from the
        // comma split, the array branch copies the whole list.
        if (attachments.getFilesName().contains(","))
            fileNameParts.add(attachments.getFilesName().get(0).split(","));
        else
            fileNameParts.add(attachments.getFilesName().toArray(new String[attachments.getFilesName().size()]));
        ArrayAdapter<String> displayItemsAdapter = new ArrayAdapter<String>(context
                , R.layout.mis_request_attachments_row, R.id.label, displayNames);


        AlertDialog.Builder dialog;
        // The dialog is built on the adapter's context, which must be able to host a window.
        dialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.attachments_listview, null);
        dialog.setView(dialogView);

        // Set the title
        dialog.setTitle(context.getResources().getString(R.string.attachments));
        ListView list = (ListView) dialogView.findViewById(R.id.listView);
        // Set the adapter
        list.setAdapter(displayItemsAdapter);
        // The listener is attached right after show on the same thread, before any tap can be
        // delivered.
        final AlertDialog alert = dialog.create();
        alert.show();


        // implement listener
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                alert.dismiss();

                String serverAddress = (String) new LocalStore(context).getSettingsValues().get("urlSettings");
                // The row position indexes the category's file names. The
                // server setting is joined to the path with no separator, so either it must end in
                // "/" or the path must start with one. Example: "S/" + "docs" + "/" + "a.pdf"
                // gives "S/docs/a.pdf".
                String imageUrl = serverAddress + attachments.getPath() + "/" + ((String[]) fileNameParts.get(0))[position];

                // DownloadHelper receives the context and the full URL, and the download starts at
                // once.
                new DownloadHelper(context, imageUrl).startDownload();

            }
        });
    }
    //handling saved attachments 

    public final void showAttachmentList(final Attachments attachments) {

        // Opens the dialog for the generic attachment field. If the first name contains a comma it
        // is split on commas; otherwise the whole list is copied. Example: names ["a.pdf",
        // "b.pdf"] give a two-row dialog. Unlike the check in showAttachmentDialogFor, this one
        // looks for a comma inside the first name string.
        if (attachments.getFilesName().get(0).contains(","))
            fileNames = attachments.getFilesName().get(0).split(",");
        else
            fileNames = attachments.getFilesName().toArray(new String[attachments.getFilesName().size()]);


        // The adapter is built over the fileNames array as it stands when the dialog opens.
        ArrayAdapter<String> displayItemsAdapter = new ArrayAdapter<String>(context
                , R.layout.mis_request_attachments_row, R.id.label, fileNames);


        final AlertDialog.Builder dialog;
        dialog = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.attachments_listview, null);
        dialog.setView(dialogView);

        // Set the title
        dialog.setTitle(context.getResources().getString(R.string.attachments));
        ListView list = (ListView) dialogView.findViewById(R.id.listView);
        // Set the adapter
        list.setAdapter(displayItemsAdapter);
        final AlertDialog alert = dialog.create();
        alert.show();


        // implement listener
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A tap closes the dialog first, then builds the URL from the settings address,
                // the stored path and the tapped name. Example: address "S/", path "docs" and row
                // 1 of ["a.pdf", "b.pdf"] give "S/docs/b.pdf". fileNames is read at tap time, so
                // it reflects the most recent showAttachmentList call.
                alert.dismiss();

                String serverAddress = (String) new LocalStore(context).getSettingsValues().get("urlSettings");
                String imageUrl = serverAddress + attachments.getPath() + "/" + fileNames[position]
                        ;

        new DownloadHelper(context, imageUrl).startDownload();
            }
        });

    }


}
