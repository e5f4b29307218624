/*
 * Backs an expandable list of pending workflow requests, where each group row shows the
 * requester's picture, name, type and description with approve and reject buttons, and each group
 * has exactly one child row with the request's fields, any attachments and a comment box. Typed
 * comments go into childValues, a list parallel to requests and indexed by group position, through
 * IndexedTextWatcher, and the button handlers read them back when they build the approval query.
 * The constructor loads company settings and login values, and the handlers put them into a
 * parameter string. sendApproval encrypts that string with a fresh random key and enqueues a
 * Retrofit call whose result goes to GroupApprovalCallback. Attachments open a dialog list, and
 * picking an entry downloads it from the settings URL plus the attachment path.
 */
package app.adapter;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.fenrevan.android.mename.R;
import app.network2.ApiClient;
import app.screens.RecommendationsFragment;
import app.util2.AppConstants;
import app.util2.AppUtils;
import app.util2.DownloadHelper;
import app.util2.ImageLoader;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ParamEncoder;
import app.util2.TextCipher;
import com.fenrevan.android.mename.bean.Attachments;
import com.fenrevan.android.mename.bean.ComplexJSONItem;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.custom.CustomImageButtonView;
import com.fenrevan.android.mename.custom.CustomImageButtonViewBasic;
import com.fenrevan.android.mename.custom.CustomTextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApprovalsAdapter4 extends BaseExpandableListAdapter implements View.OnClickListener {
    /**
     * Raw list of RequestsItem; getGroupCount returns its size and RemoveAnimationListener removes
     * entries from it once an action's row has animated away.
     */
    public ArrayList requests;
    public FragmentActivity activity;
    public LayoutInflater inflater;
    public LocalStore sessionStore;
    public String employeeCode, employeePassword, companyCode, branchCode, sharedKey, urlSettings;
    public RecommendationsFragment listener;
    /**
     * Set by sendApproval from the latest click and overwritten on every call, so they describe
     * only the most recent request sent.
     */
    public int position;
    public ViewGroup parent;
    public View groupView, approveButton, rejectButton, groupViewCache;
    /**
     * Set by showAttachments so the dialog's click handler indexes the same array that the list
     * displays.
     */
    public String[] fileNames;
    public ImageView loadingView;
    /**
     * Keyed by EditText so each recycled comment box keeps one watcher whose index is retargeted,
     * instead of gaining another listener on every bind.
     */
    public Map textWatchers = new HashMap();
    /**
     * One comment per request at the same index; null means nothing typed.
     */
    public List childValues = new ArrayList();

    public BaseExpandableListAdapter adapter = null;

    /**
     * removed is set to true by RemoveAnimationListener when the row's removal animation ends, and
     * getGroupView then inflates a new row instead of binding that one.
     */
    public static class GroupViewHolder {
        public CustomTextView nameText, approvalTypeText, timeText;
        public ImageView personImage, arrowImage;
        public CustomImageButtonViewBasic approveButton;
        public CustomImageButtonView rejectButton;
        public boolean removed;
    }


    public static class ChildViewHolder {
        public CustomTextView childText;
        public CustomImageButtonViewBasic attachmentButton;
        public LinearLayout attachmentHolder;
        public TextView attachmentsLabel;
        public EditText commentEdit;
    }


    /**
     * When a settings or login map is null, the matching string fields stay null.
     */
    public ApprovalsAdapter4(ArrayList requests, FragmentActivity activity, ViewGroup parent, RecommendationsFragment rFragment) {
        this.requests = requests;
        this.activity = activity;
        listener = rFragment;
        this.inflater = LayoutInflater.from(activity);
        this.parent = parent;
        sessionStore = new LocalStore(activity);

        HashMap<String, String> settings = sessionStore.getSettingsValues();
        if (settings != null) {
            companyCode = settings.get("companyCode");
            branchCode = settings.get("branchCode");
            urlSettings = settings.get("urlSettings");
            sharedKey = settings.get("sharedKey");
        }

        // The spinner is found in the parent passed in here, and sendApproval makes it visible
        // when a request is sent.
        loadingView = parent.findViewById(R.id.loadingImageView);
        HashMap<String, String> loginProfile = sessionStore.getLoginValues();
        if (loginProfile != null) {
            employeeCode = loginProfile.get("employeeCode");
            employeePassword = loginProfile.get("employeePassword");
        }

        // Pads childValues with one null per request so the indexed set and get calls in the
        // watcher, getChildView and the button handlers find an element.
        for (int i = 0; i < requests.size(); i++)
            childValues.add(null);
        adapter = this;
    }


    /**
     * Each group has one child, so childPosition is not used and everything is bound from the
     * request at groupPosition.
     */
    @Override
    public View getChildView(final int groupPosition, int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
        try {
            final ChildViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.approvals_child_list_item, null);
                holder = new ChildViewHolder();
                holder.childText = convertView.findViewById(R.id.childTxt);
                holder.attachmentButton = convertView.findViewById(R.id.attachmentButton);
                holder.attachmentHolder = convertView.findViewById(R.id.attachmentHolder);
                holder.attachmentsLabel = convertView.findViewById(R.id.mis_attachments_list_label);
                holder.commentEdit = convertView.findViewById(R.id.editTextComment);
                convertView.setTag(holder);
            } else
                holder = (ChildViewHolder) convertView.getTag();

            // Reusing the watcher tied to this EditText and pointing it at the current group makes
            // a recycled box write to the group it now shows.
            IndexedTextWatcher watcher = (IndexedTextWatcher) textWatchers.get(holder.commentEdit);
            if (watcher == null) {
                watcher = new IndexedTextWatcher(groupPosition, holder.commentEdit);
                textWatchers.put(holder.commentEdit, watcher);
            }
            // The index must be updated before the setText below, because setText fires
            // afterTextChanged, which would otherwise overwrite the previous group's slot with
            // this group's text.
            watcher.setIndex(groupPosition);

            String text = "";
            // If the index is out of range, the box is left empty.
            try {
                text = (String) childValues.get(groupPosition);
            } catch (Exception e) {
            }
            holder.commentEdit.setText(text);

            String displayText = "";
            ArrayList<ComplexJSONItem> itemArray = ((RequestsItem) requests.get(groupPosition)).getRequestItems();
            ArrayList<ComplexJSONItem> validItemArray = new ArrayList<>();

            // An item is kept only when its sub item is non-null and its value is not blank after
            // trimming; because the outer test already excludes null, the inner condition reduces
            // to the blank check.
            for (int i = 0; i < itemArray.size(); i++) {

                if (itemArray.get(i).getSubJSONItem() != null) {
                    if (itemArray.get(i).getSubJSONItem() == null || !(itemArray.get(i).getSubJSONItem() != null && itemArray.get(i).getSubJSONItem().getValue().trim().equals("")))
                        validItemArray.add(itemArray.get(i));
                }
            }

            // Entries become "<b>label : </b>value" separated by two breaks. The last entry gets
            // no break when the attachment value is two or more characters long, and one break
            // otherwise. For example, three items with attachment "a.pdf" give
            // item1<br/><br/>item2<br/><br/>item3.
            for (int index = 0; index < validItemArray.size(); index++) {
                ArrayList<ComplexJSONItem> itemArray2 = validItemArray;
                if (index == validItemArray.size() - 1) {
                    if (AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition), "attachment").length() != 0
                            && AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition), "attachment").length() != 1)
                        displayText += "<b>" + itemArray2.get(index).getSubJSONItem().getText() + " : </b>" + itemArray2.get(index).getSubJSONItem().getValue();
                    else
                        displayText += "<b>" + itemArray2.get(index).getSubJSONItem().getText() + " : </b>" + itemArray2.get(index).getSubJSONItem().getValue() + "<br/>";
                } else
                    displayText += "<b>" + itemArray2.get(index).getSubJSONItem().getText() + " : </b>" + itemArray2.get(index).getSubJSONItem().getValue() + "<br/><br/>";
            }

            holder.childText.setText(Html.fromHtml(displayText));
            // Hidden first so a recycled row never keeps the attachment area of the group it
            // showed before.
            holder.attachmentHolder.setVisibility(View.GONE);
            String encodedAttachment = AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition), "attachment");
            if (encodedAttachment.length() > 0) {
                final Attachments attachments = new Attachments();
                try {
                    // Splits on commas and any surrounding whitespace, so "docs/a.pdf , b.pdf"
                    // gives ["docs/a.pdf", "b.pdf"].
                    List<String> mList = Arrays.asList(encodedAttachment.split("\\s*,\\s*"));
                    ArrayList<String> attachmentsList = new ArrayList<String>();
                    for (int i = 0; i < mList.size(); i++) {
                        // For the first entry, the whole attachment string (not just that entry)
                        // is decrypted, and the raw string is used when decryption throws or
                        // returns empty. The text before the last "/" becomes the path and the
                        // rest becomes the first file name: "docs/2/a.pdf" gives path "docs/2" and
                        // name "a.pdf", and a string with no slash gives path "" and the whole
                        // string as name.
                        if (i == 0) {
                            attachments.setFilesName(mList);
                            String decryptedText;
                            try {
                                decryptedText = TextCipher.decrypt(encodedAttachment);
                                if (decryptedText.equals("")) {
                                    decryptedText = encodedAttachment;
                                }

                            } catch (final Exception e) {
                                decryptedText = encodedAttachment;
                            }

                            int index = decryptedText.lastIndexOf("/");
                            String fileName = decryptedText.substring(index + 1);
                            attachments.setPath(index >= 0 ? decryptedText.substring(0, index) : "");
                            attachmentsList.add(fileName);
                        } else {
                            attachmentsList.add(mList.get(i));
                        }
                    }
                    // Replaces the raw split list set above with the list whose first name has had
                    // its path stripped.
                    attachments.setFilesName(attachmentsList);
                    holder.attachmentsLabel.setText(activity.getResources().getString(R.string.attachments));
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                // Both click targets capture this row's Attachments object, so each row opens its
                // own files.
                holder.attachmentButton.setVisibility(View.VISIBLE);
                holder.attachmentHolder.setVisibility(View.VISIBLE);
                holder.attachmentButton.setButtonId(groupPosition);
                holder.attachmentButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showAttachments(attachments);
                    }
                });
                holder.attachmentHolder.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showAttachments(attachments);

                    }
                });
            } else {
                holder.attachmentHolder.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * The constructor registers the watcher on the EditText, so constructing it twice for one box
     * would attach two listeners; the textWatchers map ensures one per box.
     */
    public class IndexedTextWatcher implements TextWatcher {
        public int index;

        public IndexedTextWatcher(int index, EditText editText) {
            this.index = index;
            editText.addTextChangedListener(this);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Empty text is stored as null, which the button handlers send as empty notes.
         */
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                childValues.set(index, s.toString());
                Logger.error("ff", "setValue at index " + index);
            } else {
                childValues.set(index, null);
            }
        }

        public void setIndex(int val) {
            index = val;
        }
    }


    /**
     * Binds a group row three ways: it inflates when there is no view to recycle, inflates again
     * when the recycled row was marked removed, and otherwise reuses the view. In every case both
     * buttons are re-enabled because sendApproval disables them.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        View viewGroup;
        final GroupViewHolder holder;
        int color = AppUtils.getThemeColor(activity, true);
        // committeeType "4" hides the reject button and makes approve send action -3 instead of 2.
        final String committeeType = AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition), "committeeType");
        if (convertView == null) {

            viewGroup = inflater.inflate(R.layout.approvals_group_list_item, null);
            // Always holds the most recently inflated group row.
            groupViewCache = viewGroup;
            holder = new GroupViewHolder();
            holder.nameText = (CustomTextView) viewGroup.findViewById(R.id.nameTxt);
            holder.approvalTypeText = (CustomTextView) viewGroup.findViewById(R.id.approvalTypeTxt);
            holder.timeText = (CustomTextView) viewGroup.findViewById(R.id.timeTxt);
            holder.personImage = (ImageView) viewGroup.findViewById(R.id.personImageView);
            holder.approveButton = (CustomImageButtonViewBasic) viewGroup.findViewById(R.id.approveButton);
            holder.approveButton.setColorFilter(color);
            holder.rejectButton = (CustomImageButtonView) viewGroup.findViewById(R.id.rejectButton);
            holder.arrowImage = (ImageView) viewGroup.findViewById(R.id.arrawImageView);
            holder.removed = false;
            holder.approveButton.setEnabled(true);
            holder.rejectButton.setEnabled(true);
            viewGroup.setTag(holder);
        } else if (((GroupViewHolder) convertView.getTag()).removed) {
            // a row that was animated away cannot be reused, so a fresh one is inflated
            viewGroup = inflater.inflate(R.layout.approvals_group_list_item, null);
            groupViewCache = viewGroup;
            holder = new GroupViewHolder();
            holder.nameText = viewGroup.findViewById(R.id.nameTxt);
            holder.approvalTypeText = viewGroup.findViewById(R.id.approvalTypeTxt);
            holder.timeText = viewGroup.findViewById(R.id.timeTxt);
            holder.personImage = viewGroup.findViewById(R.id.personImageView);
            holder.approveButton = viewGroup.findViewById(R.id.approveButton);
            holder.approveButton.setColorFilter(color);
            holder.rejectButton = viewGroup.findViewById(R.id.rejectButton);
            holder.arrowImage = viewGroup.findViewById(R.id.arrawImageView);
            holder.removed = false;
            holder.approveButton.setEnabled(true);
            holder.rejectButton.setEnabled(true);
            viewGroup.setTag(holder);
        } else {
            // Reused row: the buttons are re-enabled because a previous sendApproval on this view
            // disabled them.
            holder = (GroupViewHolder) convertView.getTag();
            viewGroup = convertView;
            holder.approveButton.setEnabled(true);
            holder.rejectButton.setEnabled(true);
        }

        // Captured by both click handlers so the callback receives the row that was tapped.
        final View rowView = viewGroup;
        // Focusable buttons inside a list row would take focus from the row, so tapping the row
        // could no longer expand it.
        holder.approveButton.setFocusable(false);
        holder.rejectButton.setFocusable(false);

        if (committeeType.equals("4")) {
            holder.rejectButton.setVisibility(View.INVISIBLE);
        } else {
            holder.rejectButton.setVisibility(View.VISIBLE);
        }

        // The handler reads the request through this id, which is the group position at bind time.
        holder.approveButton.setButtonId(groupPosition);


        holder.approveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String appSerial;
                String workflowSerial, workflowBranchCode, notes;
                String urlData;
                CustomImageButtonViewBasic iCustomImageButtonViewBasic = (CustomImageButtonViewBasic) v;



                // Continues only when the no-internet check returns false; otherwise nothing is
                // sent and the button stays enabled.
                if (!AppUtils.showNoInternetDialog(activity)) {
                    try {
                        Logger.info("approvalAsyncTaskUrl", "Sparta Calling once");
                        // Disabled at once so a second tap cannot send the same approval twice
                        // while the request is in flight.
                        iCustomImageButtonViewBasic.setEnabled(false);
                        workflowSerial = ((RequestsItem) requests.get(iCustomImageButtonViewBasic.getButtonId())).getKey();
                        workflowBranchCode = AppUtils.getRequestValue((RequestsItem) requests.get(iCustomImageButtonViewBasic.getButtonId()), "workflowBranchCode");
                        appSerial = AppUtils.getRequestValue((RequestsItem) requests.get(iCustomImageButtonViewBasic.getButtonId()), "app_serial");
                        // The comment for this group is read from childValues, URL-encoded as
                        // UTF-8, and becomes empty when null.
                        String textComment = (String) childValues.get(groupPosition);
                        notes = textComment == null ? "" : URLEncoder.encode(textComment, "UTF-8");
                        String action = "2";
                        if (committeeType.equals("4")) {
                            action = "-3";
                        }
                        // The query starts with the language string resource and carries
                        // recommended=1, the chosen action (2, or -3 for committee type 4), the
                        // app serial and return=2.
                        urlData = activity.getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&workflowSerial=" + workflowSerial + "&workflowBranchCode=" + workflowBranchCode + "&approvalAction=" + action + "&sourceChannel=" + AppConstants.platform + "&app_serial=" + appSerial + "&recommended=1&notes=" + notes + "&return=2";
                        int pos = iCustomImageButtonViewBasic.getButtonId();
                        sendApproval(urlData, pos, rowView, holder.approveButton, holder.rejectButton);

                    } catch (Exception e) {
                        // If building the query throws, the button is re-enabled so the user can
                        // try again.
                        v.setEnabled(true);
                    }
                }
            }
        });

        // reject button ids are the group position offset by 100
        holder.rejectButton.setButtonId(groupPosition + 100);
        holder.rejectButton.setOnClickListener(new View.OnClickListener() {
            String urlData, workflowSerial, workflowBranchCode, notes;

            @Override
            public void onClick(View v) {
                CustomImageButtonView iCustomImageButtonView = (CustomImageButtonView) v;


                // For group 3 the button id is 103, so subtracting 100 gives back index 3; this
                // lookup happens before the connectivity check.
                workflowSerial = ((RequestsItem) requests.get(iCustomImageButtonView.getButtonId() - 100)).getKey();
                workflowBranchCode = AppUtils.getRequestValue((RequestsItem) requests.get(iCustomImageButtonView.getButtonId() - 100), "workflowBranchCode");

                if (!AppUtils.showNoInternetDialog(activity)) {
                    try {
                        v.setEnabled(false);


                        String textComment = (String) childValues.get(groupPosition);
                        notes = (textComment == null) ? "" : URLEncoder.encode(textComment, "UTF-8");
                        // Reject sends approvalAction=3 and recommended=0 and, unlike approve, no
                        // app_serial.
                        urlData = activity.getResources().getString(R.string.language) + "&companyCode=" + companyCode + "&branchCode=" + branchCode + "&sharedKey=" + sharedKey + "&employeeCode=" + employeeCode + "&password=" + employeePassword + "&workflowSerial=" + workflowSerial + "&workflowBranchCode=" + workflowBranchCode + "&approvalAction=3&sourceChannel=" + AppConstants.platform + "&notes=" + notes + "&recommended=0&return=2";
                        int pos = iCustomImageButtonView.getButtonId() - 100;
                        sendApproval(urlData, pos, rowView, holder.approveButton, holder.rejectButton);

                    } catch (Exception e) {
                        v.setEnabled(true);
                    }
                }
            }
        });

        // The up arrow is tinted with the theme colour when expanded, and the down arrow gets a
        // transparent filter when collapsed.
        if (isExpanded) {
            holder.arrowImage.setImageResource(R.drawable.up_arrow_approvals);
            holder.arrowImage.setColorFilter(color);
        } else {
            holder.arrowImage.setImageResource(R.drawable.down_arrow_approvals);
            holder.arrowImage.setColorFilter(Color.TRANSPARENT);
        }

        // Cleared so a recycled row does not show the previous requester's picture while the new
        // one loads.
        holder.personImage.setImageResource(0);
        holder.personImage.setImageBitmap(null);
        holder.personImage.setImageDrawable(null);
        String encryptedText;
        // As with attachments, the value is decrypted, and the raw value is used when decryption
        // throws or gives empty. A non-empty result is appended to urlSettings and loaded through
        // ImageLoader with 0 and the male drawable passed to its listener.
        String base64Text = AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition), "empPicture");
        try {
            encryptedText = TextCipher.decrypt(base64Text);
            if (encryptedText.equals("")) {
                encryptedText = AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition), "empPicture");
            }
        } catch (final Exception e) {
            encryptedText = AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition), "empPicture");
        }

        if (!encryptedText.equals("")) {
            String urlPicture = urlSettings + encryptedText;
            ImageLoader.getInstance().get(urlPicture, app.util2.ImageLoader.getImageListener(holder.personImage, 0, R.drawable.male));
        } else {
            // When there is no picture, Sex "0" shows the cardfe drawable and any other value
            // shows the male one.
            if (AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition), "Sex").equals("0"))
                holder.personImage.setImageResource(R.drawable.cardfe);
            else
                holder.personImage.setImageResource(R.drawable.male);
        }

        // An empty employee name is shown as a single space.
        if (AppUtils.getRequestSubValue((RequestsItem) requests.get(groupPosition), "workflowEmployeeName").equals(""))
            holder.nameText.setText(" ");
        else
            holder.nameText.setText(AppUtils.getRequestSubValue((RequestsItem) requests.get(groupPosition), "workflowEmployeeName"));
        holder.approvalTypeText.setText(AppUtils.getRequestSubValue((RequestsItem) requests.get(groupPosition), "workFlowType"));


        // A description of "-" or blank after trimming hides the text view, and any other value is
        // shown untrimmed.
        if (AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition), "recordDesc").trim().equals("-") || AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition), "recordDesc").trim().equals(""))
            holder.timeText.setVisibility(View.GONE);
        else {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition), "recordDesc"));
        }
        return viewGroup;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Always 0, since each group has a single child.
        return (long) childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Exactly one child per group, holding the details, attachments and comment box.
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
        // Ids are the hash of the request key, so a request keeps its id when others above it are
        // removed; hasStableIds below relies on this.
        return String.valueOf(((RequestsItem) requests.get(groupPosition)).getKey()).hashCode();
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
    public void onClick(View v) {
    }

    /**
     * The row, position and buttons of this click are stored in fields, and both buttons are
     * disabled until the callback acts. The query is AES-encrypted with a random alphanumeric key,
     * and that key is passed twice through ParamEncoder alongside the company code and a fresh
     * read of urlSettings. The spinner is shown before the call is enqueued, and the result goes
     * to GroupApprovalCallback with this adapter, the row and the position.
     */
    public final void sendApproval(String getURL, int position, View groupView, View approveButton, View rejectButton) {

        this.position = position;
        this.groupView = groupView;
        this.approveButton = approveButton;
        this.rejectButton = rejectButton;

        this.rejectButton.setEnabled(false);
        this.approveButton.setEnabled(false);
        String encryptionKey = AppUtils.generateRandomAlphanumeric();
        String encryptURL = AppUtils.encryptAes(getURL, encryptionKey);

        String urlSettings = (String) sessionStore.getSettingsValues().get("urlSettings");
        loadingView.setVisibility(View.VISIBLE);

        retrofit2.Call<String> call =
                ApiClient.createRoutes(activity,urlSettings).workflowApprovalAPI
                        (ParamEncoder.encode(encryptionKey),ParamEncoder.encode(encryptionKey),
                                encryptURL, companyCode,urlSettings);

        call.enqueue(new GroupApprovalCallback(this,groupView,position));

    }

    public final void showAttachments(final Attachments attachments) {
        String[] items;

        // When the first name still contains a comma, only that entry is split and the rest of the
        // list is ignored. Otherwise the list is copied to an array as it is.
        if (attachments.getFilesName().get(0).contains(",")) {
            items = (attachments.getFilesName().get(0)).split(",");
        } else {
            items = new String[attachments.getFilesName().size()];
            items = attachments.getFilesName().toArray(items);
        }

        fileNames = items;

        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.mis_request_attachments_row, R.id.label, items);
        AlertDialog.Builder attachmentsDialog = new AlertDialog.Builder(activity);
        LayoutInflater inflaterLocal = LayoutInflater.from(activity);
        View convertView = inflaterLocal.inflate(R.layout.attachments_listview, null);
        attachmentsDialog.setView(convertView);
        attachmentsDialog.setTitle(activity.getResources().getString(R.string.attachments));
        final ListView listview = (ListView) convertView.findViewById(R.id.listView);
        listview.setAdapter(adapter);
        final AlertDialog dialog = attachmentsDialog.create();
        dialog.show();

        // Tapping an entry closes the dialog and downloads urlSettings + path + "/" + name. For
        // example, path "docs/2" and name "a.pdf" give urlSettings followed by "docs/2/a.pdf".
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                LocalStore store = new LocalStore(activity);
                String path = (String) store.getSettingsValues().get("urlSettings");

                String url = path + attachments.getPath() + "/" + fileNames[position];

                DownloadHelper downloadHelper = new DownloadHelper(
                        activity, url);
                downloadHelper.startDownload();

            }
        });
    }
}
