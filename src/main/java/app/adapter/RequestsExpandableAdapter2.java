/*
 * Shows requests in an expandable list: each group header shows the request's transaction type and
 * date, and its single child shows the request's other filled fields as HTML, plus an attachments
 * area. The data comes from each RequestsItem's ComplexJSONItem entries; a "Details" entry holds
 * JSON that is opened key by key, with the bank-related keys held back and added at the end. The
 * request's attachment value is decrypted into a comma-separated file list, and tapping the button
 * or its area opens a dialog that downloads the picked file. Rows are reused through holders kept
 * in view tags.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Attachments;
import com.fenrevan.android.mename.bean.ComplexJSONItem;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.custom.CustomImageButtonViewBasic;
import com.fenrevan.android.mename.custom.CustomTextView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.AppUtils;
import app.util2.DownloadHelper;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ObfuscatedCodec;

public class RequestsExpandableAdapter2 extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Untyped list of RequestsItem objects; the group position is the index into it.
     */
    private ArrayList requests;

    // constructor
    public RequestsExpandableAdapter2(ArrayList requests, Context context) {
        this.requests = requests;
        inflater = LayoutInflater.from(context);
        this.context=context;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Placeholder value; getChildView reads its data from requests by group position.
        return 1;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    private String decodeUtf8(byte[] bytes) {
        // Decodes the bytes as UTF-8; used for date text when the display language is not English.
        Charset UTF8_CHARSET = Charset.forName("UTF-8");
        return new String(bytes, UTF8_CHARSET);
    }

    private void showAttachmentsDialog(final Attachments attachments) {

        // The dialog rows show the bare file names in the same order as filesArray, so a clicked
        // position maps to exactly one name.
        final String[] filesArray = attachments.getFilesName().toArray(new String[attachments.getFilesName().size()]);

        // Each row inflates mis_request_attachments_row and shows one name in its label view.
        ArrayAdapter adapter = new ArrayAdapter<>(context, R.layout.mis_request_attachments_row, R.id.label, filesArray);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View alertView = LayoutInflater.from(context).inflate(R.layout.attachments_listview, null);
        builder.setView(alertView);
        String title = context.getResources().getString(R.string.attachments);
        builder.setTitle(title);
        final ListView listView = (ListView) alertView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // The dialog is shown before the click listener is attached; the listener keeps dialog and
        // filesArray so it can close the dialog and build the URL.
        final AlertDialog dialog = builder.create();
        dialog.show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long l) {
                // Picking a file closes the dialog and starts a DownloadHelper on the urlSettings
                // value + path + "/" + name; with path "docs" and name "a.pdf" the URL ends in
                // "docs/a.pdf".
                dialog.dismiss();
                LocalStore localStore = new LocalStore(context);
                final String attachmentURL = (String) localStore.getSettingsValues().get("urlSettings") + attachments.getPath() + "/" + filesArray[position];
                new DownloadHelper(context, attachmentURL).startDownload();
            }
        });
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        // define a viewHolder to hold your references.
        ChildViewHolder childViewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mis_requests_child_list_item, null);
            //init holder
            childViewHolder = new ChildViewHolder();
            childViewHolder.childText = (CustomTextView) convertView.findViewById(R.id.childTxt);
            childViewHolder.attachmentButton = (CustomImageButtonViewBasic) convertView.findViewById(R.id.attachmentButton);
            childViewHolder.attachmentHolder = (LinearLayout) convertView.findViewById(R.id.attachmentHolder);
            childViewHolder.attachmentLabel = (TextView) convertView.findViewById(R.id.mis_attachments_list_label);


            convertView.setTag(childViewHolder);

        } else {
            // get holder back...much faster than inflate
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        try {
            // Items are copied into a new list and walked in order; an entry whose sub item is
            // null adds nothing.
            ArrayList<ComplexJSONItem> selectedItem = ((RequestsItem) this.requests.get(groupPosition)).getRequestItems();
            ArrayList<ComplexJSONItem> modRequestItems = new ArrayList<>();
            for (int i = 0; i < selectedItem.size(); i++) {
                modRequestItems.add(selectedItem.get(i));
            }
            String ctnTxt = "";
            for (int i = 0; i < modRequestItems.size(); i++) {
                JSONObject objectData;
                if (modRequestItems.get(i).getSubJSONItem() != null) {
                    ComplexJSONItem json;
                    if (!modRequestItems.get(i).getKey().equals("Details")) {
                        // A plain entry with a non-blank value becomes "<b>text : </b>value" plus
                        // two breaks, except the last entry, which gets no breaks so the block
                        // does not end in blank lines.
                        if (i != modRequestItems.size() - 1) {

                            if (!modRequestItems.get(i).getSubJSONItem().getValue().trim().equals("")) {
                                json = modRequestItems.get(i);
                                ctnTxt = ctnTxt + "<b>" + json.getSubJSONItem().getText() + " : </b>" + json.getSubJSONItem().getValue() + "<br/><br/>";
                            }
                        } else if (!modRequestItems.get(i).getSubJSONItem().getValue().trim().equals("")) {
                            json = modRequestItems.get(i);
                            ctnTxt = ctnTxt + "<b>" + json.getSubJSONItem().getText() + " : </b>" + json.getSubJSONItem().getValue();
                        }
                    } else {
                        // A "Details" value is a JSON object whose values are objects with "text"
                        // and "value"; e.g. {"Note":{"text":"Note","value":"x"}} adds "<b> Note:
                        // </b>x" plus two breaks.
                        objectData = new JSONObject(modRequestItems.get(i).getSubJSONItem().getValue());
                        Iterator<String> bankTxt = objectData.keys();
                        String curdesValue = "";
                        String PaymentMethodValue = "";
                        String BankBranchValue = "";
                        while (true) {
                            if (!bankTxt.hasNext()) {
                                break;
                            }
                            String curKey = bankTxt.next();

                            // Each key has its own catch, so a value that is not an object, or one
                            // that lacks "text" or "value", skips only that key.
                            try {
                                String curValue = objectData.get(curKey).toString();

                                try {

                                    JSONObject jsonObject = new JSONObject(curValue);

                                    try {

                                        // Bank, PaymentMethod and BankBranch go into separate
                                        // strings and are later joined as Bank, BankBranch,
                                        // PaymentMethod, whatever their order in the JSON.
                                        if (curKey.equals("Bank")) {
                                            curdesValue = "<b> " + jsonObject.getString("text") + ": </b>" + jsonObject.getString("value") + "<br/><br/>";
                                        } else if (curKey.equals("PaymentMethod")) {
                                            PaymentMethodValue = "<b> " + jsonObject.getString("text") + ": </b>" + jsonObject.getString("value") + "<br/><br/>";
                                        } else if (curKey.equals("BankBranch")) {
                                            BankBranchValue = "<b> " + jsonObject.getString("text") + ": </b>" + jsonObject.getString("value") + "<br/><br/>";
                                        } else if (curKey.equals("Bank") || curKey.equals("PaymentMethod") || curKey.equals("BankBranch") || jsonObject.getString("value").trim().equals("") || jsonObject.getString("value").trim().equals(null)) {

                                        } else {
                                            // Keys whose value is blank after trimming fall into
                                            // the empty branch above and are left out; all others
                                            // are appended here.
                                            ctnTxt = ctnTxt + "<b> " + jsonObject.getString("text") + ": </b>" + jsonObject.getString("value") + "<br/><br/>";
                                        }
                                    } catch (JSONException jSONException) {

                                    }
                                } catch (JSONException e) {

                                }
                            } catch (JSONException jSONException2) {

                            }
                        }
                        // bank details are appended after the other entries
                        ctnTxt = ctnTxt + curdesValue + BankBranchValue + PaymentMethodValue;
                    }

                }
            }
            // From API 24 (N) the flag-taking fromHtml is used in legacy mode; older devices use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                childViewHolder.childText.setText(Html.fromHtml(ctnTxt, Html.FROM_HTML_MODE_LEGACY));
            } else {
                childViewHolder.childText.setText(Html.fromHtml(ctnTxt));
            }

            // The area is hidden first and shown only when the decrypted list is non-empty, so a
            // recycled child never keeps the previous request's attachments.
            childViewHolder.attachmentHolder.setVisibility(View.GONE);
            final String aesBase64Encoded = AppUtils.getRequestValue((RequestsItem) requests.get(groupPosition), "attachment");
            // The request's "attachment" value is decrypted into a comma-separated list of files,
            // and the result is logged.
            String attachmentStr = ObfuscatedCodec.decrypt(aesBase64Encoded);
            Logger.debug("Attachment", attachmentStr);

            if (attachmentStr.length()>0){
                final Attachments attachments = new Attachments();

                try {
                    // Entries are split on commas with any whitespace around them. Only the first
                    // entry loses its directory: for "docs/a.pdf, b.pdf" the last slash in the
                    // whole string is at index 4, so the path is "docs" and the names are
                    // ["a.pdf", "b.pdf"]; with no slash the index is -1, the first name stays
                    // whole and the path is empty.
                    List<String> items = Arrays.asList(attachmentStr.split("\\s*,\\s*"));
                    List<String> newItems = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        if (i == 0){
                            // The raw list is set first and replaced by newItems after the loop.
                            attachments.setFilesName(items);
                            int index = attachmentStr.lastIndexOf("/");
                            String fileName = items.get(i).substring(index + 1);
                            attachments.setPath(index >= 0 ? items.get(i).substring(0,index) : "");
                            newItems.add(fileName);
                        }else{
                            newItems.add(items.get(i));
                        }

                    }
                    attachments.setFilesName(newItems);
                    childViewHolder.attachmentLabel.setText(context.getResources().getString(R.string.attachments));
                }catch (Exception e){
                    e.printStackTrace();
                }

                childViewHolder.attachmentHolder.setVisibility(View.VISIBLE);

                childViewHolder.attachmentButton.setVisibility(View.VISIBLE);
                // The button id is the group position; both listeners are set again on each bind
                // so the button and the whole area open this request's attachments.
                childViewHolder.attachmentButton.setButtonId(groupPosition);
                childViewHolder.attachmentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAttachmentsDialog(attachments);
                    }
                });

                childViewHolder.attachmentHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAttachmentsDialog(attachments);
                    }
                });

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each request has exactly one child: its details and attachments.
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
        // Every group id is 0, which matches hasStableIds returning false.
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        int themeColor = AppUtils.getThemeColor(context, true);
        // define a viewHolder to hold your references.
        GroupViewHolder groupViewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.transaction_group_list_item, null);
            //init holder
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.descriptionText = (TextView) convertView.findViewById(R.id.transactionDes);
            AppUtils.styleTextView(context, groupViewHolder.descriptionText);
            groupViewHolder.dateText = (TextView) convertView.findViewById(R.id.transactionDate);
            groupViewHolder.arrowImage = (ImageView) convertView.findViewById(R.id.arrawImageView);
            groupViewHolder.divider = convertView.findViewById(com.huawei.hms.maps.R.id.divider);


            convertView.setTag(groupViewHolder);
        } else {
            // get holder back...much faster than inflate
            groupViewHolder = (GroupViewHolder) convertView.getTag();

        }
        try {

            // The texts are cleared first, so a recycled header shows nothing when a key is missing
            // or the date is blank.
            groupViewHolder.descriptionText.setText("");
            groupViewHolder.dateText.setText("");
            // Every entry of the request is scanned and null entries are skipped; only the
            // TransactionType and TransactionDate keys feed the header.
            for (int index = 0; index < ((RequestsItem) this.requests.get(groupPosition)).getRequestItems().size(); index++) {
                if (((RequestsItem) this.requests.get(groupPosition)).getRequestItems().get(index) != null) {
                    ComplexJSONItem subItem = ((RequestsItem) this.requests.get(groupPosition)).getRequestItems().get(index);
                    // If a key appears more than once the last one wins; an empty type shows a
                    // single space.
                    if (subItem.getKey().equals("TransactionType")) {
                        if (subItem.getSubJSONItem().getValue().equals(null) || subItem.getSubJSONItem().getValue().equals("")) {
                            groupViewHolder.descriptionText.setText(" ");
                        } else {
                            groupViewHolder.descriptionText.setText(subItem.getSubJSONItem().getValue());
                        }

                    }
                    if (subItem.getKey().equals("TransactionDate")) {
                        if (!(subItem.getSubJSONItem().getValue().equals("") || subItem.getSubJSONItem().getValue().equals(null))) {
                            // When the default locale's display language is not "English", the
                            // date is encoded with the platform charset and decoded as UTF-8,
                            // which gives the same text when that charset is UTF-8.
                            if (Locale.getDefault().getDisplayLanguage().equals("English")) {
                                groupViewHolder.dateText.setText(subItem.getSubJSONItem().getValue());
                            } else
                                groupViewHolder.dateText.setText(decodeUtf8(subItem.getSubJSONItem().getValue().getBytes()));

                        }
                    }
                }
                // Arrow and divider are set on each pass of the loop: expanded rows get the
                // theme-colored up arrow and divider, collapsed rows get the plain down arrow and
                // the divider color resource.
                if (isExpanded) {
                    groupViewHolder.arrowImage.setImageResource(R.drawable.up_arrow_approvals);

                    groupViewHolder.arrowImage.setColorFilter(themeColor);
                    groupViewHolder.divider.setBackgroundColor(themeColor);
                } else {
                    groupViewHolder.arrowImage.setImageResource(R.drawable.down_arrow_approvals);
                    groupViewHolder.arrowImage.setColorFilter(Color.TRANSPARENT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        groupViewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.divider, null));
                    else
                        groupViewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.divider));

                }
            }

        } catch (Exception e) {
            // Failures are only logged; the header is returned with whatever text was set before
            // the error.
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Kept in the view's tag so that recycled rows skip findViewById.
     */
    private static class ChildViewHolder {
        CustomTextView childText;
        LinearLayout attachmentHolder;
        CustomImageButtonViewBasic attachmentButton;
        TextView attachmentLabel;
    }

    private static class GroupViewHolder {
        TextView descriptionText;
        TextView dateText;
        ImageView arrowImage;

        View divider;

    }

}
