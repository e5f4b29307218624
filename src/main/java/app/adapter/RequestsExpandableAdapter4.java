/*
 * Displays request records in an expandable list where each request is one group with a single
 * child. The group row pulls the workflow status, its description and the Year and FromDate values
 * out of the request's key/value items, and tints its arrow, title and divider with the theme
 * color when expanded. The child row renders every item with a non-blank value as a bold label and
 * value in HTML. When the request has an attachment value, the child row decodes it and splits it
 * into a path and file names. Tapping the attachment area opens showAttachmentsDialog, which lists
 * the names and downloads the picked one through DownloadHelper.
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

import app.util2.AppUtils;
import app.util2.DownloadHelper;
import app.util2.LocalStore;
import app.util2.ObfuscatedCodec;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Attachments;
import com.fenrevan.android.mename.bean.ComplexJSONItem;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.custom.CustomImageButtonViewBasic;
import com.fenrevan.android.mename.custom.CustomTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class RequestsExpandableAdapter4 extends BaseExpandableListAdapter
{
    /**
     * Raw list of RequestsItem objects indexed by group position; setRequests swaps it.
     */
    public ArrayList requests;
    public LayoutInflater inflater;
    public Context context;
    /**
     * Names shown by the last attachments dialog; the item listener indexes into this field, so it
     * must still match the list the dialog displays.
     */
    public String[] fileNames;


    public RequestsExpandableAdapter4(ArrayList requests, Context context)
    {
        this.requests = requests;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public final void showAttachmentsDialog(Attachments attachments) {

        // A first entry containing commas is treated as the whole comma-joined list, e.g. one
        // entry "a.pdf,b.pdf" gives two names; otherwise the list is used as is. The list must
        // hold at least one entry.
        if(attachments.getFilesName().get(0).contains(",")){

            fileNames = attachments.getFilesName().get(0).split(",");

        }
        else {

            fileNames = attachments.getFilesName().toArray(new String[attachments.getFilesName().size()]);

        }

        ArrayAdapter attachmentsAdapter = new ArrayAdapter(context,
                R.layout.mis_request_attachments_row,
                R.id.label, fileNames);

        AlertDialog.Builder builder =new AlertDialog.Builder(context);

        View viewInflated = LayoutInflater.from(context).inflate(R.layout.attachments_listview, null);
        builder.setView(viewInflated);
        builder.setTitle(context.getResources().getString(R.string.attachments));
        ListView listView = (ListView) viewInflated.findViewById(R.id.listView);
        listView.setAdapter(attachmentsAdapter);
        // Final so the item listener can dismiss the dialog before starting the download.
        final AlertDialog dialog = builder.create();
        dialog.show();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                dialog.dismiss();

                // The URI is urlSettings plus the attachment path, a slash and the picked name,
                // e.g. path "a/b" and name "x.pdf" give base followed by "a/b/x.pdf".
                String appCode = (String)new LocalStore(context).getSettingsValues().get("urlSettings");
                String parseUri =appCode+attachments.getPath()+"/"+fileNames[i];

                DownloadHelper download = new DownloadHelper(context,  parseUri);
                download.startDownload();


            }
        });
    }

    @Override
    public int getGroupCount()
    {
        return requests.size();
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Each request has exactly one child, the detail row built in getChildView.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        // Group and child objects are not used by the views, which read requests by position.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {

        final GroupViewHolder groupView;

        // Theme color used for the expanded state and for the tint on approved status icons.
        int color = AppUtils.getThemeColor(context,true);

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.mis_requests_group_list_item, null);

            groupView = new GroupViewHolder();

            groupView.requestText = (TextView) convertView.findViewById(R.id.requestTxt);
            // styleTextView runs only for freshly inflated rows; recycled rows keep that styling.
            AppUtils.styleTextView(context,groupView.requestText);

            groupView.statesText = (TextView) convertView.findViewById(R.id.statesTxt);
            AppUtils.styleTextView(context,groupView.statesText);

            groupView.statesIcon = (ImageView) convertView.findViewById(R.id.statesImg);
            groupView.arrowIcon = (ImageView) convertView.findViewById(R.id.arrawImageView);
            convertView.setTag(groupView);
            groupView.groupDivider = convertView.findViewById(com.huawei.hms.maps.R.id.divider);
        }
        else
        {
            groupView = (GroupViewHolder) convertView.getTag();
        }
        //setting item values
        try
        {
            ArrayList<ComplexJSONItem> ritems = ((RequestsItem) requests.get(groupPosition)).getRequestItems();
            ArrayList<ComplexJSONItem> formatedItemList =new ArrayList<ComplexJSONItem>();

            for (int i = 0; i < ritems.size(); i++){

                if(ritems.get(i).getSubJSONItem() != null){

                    if(ritems.get(i).getSubJSONItem().getValue().length()!=0 && ritems.get(i).getSubJSONItem().getValue().length()!=1 && !ritems.get(i).getSubJSONItem().getText().equals("1") && !ritems.get(i).getSubJSONItem().getValue().equals("1")){

                        formatedItemList.add(ritems.get(i));

                    }
                }
            }

            String mainOption = "";

            if(Locale.getDefault().getDisplayLanguage().equals("English")){

                mainOption = "Requested Item";

            }else {

                mainOption = "الطلب";

            }

            for (int i = 0; i < formatedItemList.size(); i++){

                if(formatedItemList.get(i).getSubJSONItem().getText() != null &&
                        formatedItemList.get(i).getSubJSONItem().getText().equalsIgnoreCase(mainOption)){
                    String value = ritems.get(i).getSubJSONItem().getValue();

                }

            }

            // Both stay empty unless a matching item has a non-empty value, so a missing Year with
            // FromDate "F" gives the title " - F".
            String fromDate = "";
            String year = "";

            for (int i = 0; i < ((RequestsItem) requests.get(groupPosition)).getRequestItems().size(); i++)
            {
                if (((RequestsItem) requests.get(groupPosition)).getRequestItems().get(i) != null)
                {
                    ComplexJSONItem requestItem = ((RequestsItem) requests.get(groupPosition)).getRequestItems().get(i);


                    // A blank description is replaced by a single space, which still overwrites
                    // text left from a recycled row.
                    if (requestItem.getKey().equals("workflowStatusDescription"))
                    {
                        if(!requestItem.getSubJSONItem().getValue().equals(null) && !requestItem.getSubJSONItem().getValue().equals("")){

                            groupView.statesText.setText(requestItem.getSubJSONItem().getValue().toUpperCase());

                        }else {

                            groupView.statesText.setText(" ");

                        }


                    }
                    if (requestItem.getKey().equals("workflowStatus"))
                    {

                        // The value is parsed as an int for getStatusIcon; a non-numeric value
                        // throws, and the catch below skips the rest of this row's binding.
                        // Statuses "2" and "6" also get the theme color tint.
                        groupView.statesIcon.setImageResource(getStatusIcon(Integer.parseInt(requestItem.getValue())));
                        if(requestItem.getValue().equals("2") || requestItem.getValue().equals("6")){
                            groupView.statesIcon.setColorFilter(color);
                        }


                    }

                    if (requestItem.getKey().equals("FromDate"))
                    {
                        if(!requestItem.getSubJSONItem().getValue().equals("") && !requestItem.getSubJSONItem().getValue().equals(null)){
                            fromDate =requestItem.getSubJSONItem().getValue();
                        }

                    }

                    if (requestItem.getKey().equals("Year"))
                    {
                        if(!requestItem.getSubJSONItem().getValue().equals("") && !requestItem.getSubJSONItem().getValue().equals(null)){
                            year =requestItem.getSubJSONItem().getValue();
                        }

                    }
                }
            }

            // e.g. Year "Y" and FromDate "F" give the title "Y - F".
            String dateText = year + " - " + fromDate;

            groupView.requestText.setText(dateText);

            // Expanded groups show the up arrow tinted, with title and divider in the theme color;
            // collapsed ones go back to the down arrow, a transparent filter and the gray font and
            // divider colors, which recycled rows need.
            if(isExpanded){

                groupView.arrowIcon.setImageResource(R.drawable.up_arrow_approvals);

                groupView.arrowIcon.setColorFilter(color);

                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){

                    groupView.requestText.setTextColor(color);
                    groupView.groupDivider.setBackgroundColor(color);

                }else{

                    groupView.requestText.setTextColor(color);
                    groupView.groupDivider.setBackgroundColor(color);

                }

            }
            else{

                groupView.arrowIcon.setImageResource(R.drawable.down_arrow_approvals);
                groupView.arrowIcon.setColorFilter(Color.TRANSPARENT);

                // The getColor and getColorStateList overloads that take a theme need API 23, so
                // older devices use the one-argument forms.
                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){

                    groupView.requestText.setTextColor(context.getResources().getColorStateList(R.color.grayFont,null));
                    groupView.groupDivider.setBackgroundColor(context.getResources().getColor(R.color.divider,null));

                }else{

                    groupView.requestText.setTextColor(context.getResources().getColorStateList(R.color.grayFont));
                    groupView.groupDivider.setBackgroundColor(context.getResources().getColor(R.color.divider));

                }

            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent)
    {

        final ChildViewHolder childView;

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.mis_requests_child_list_item, null);

            childView = new ChildViewHolder();

            childView.childText = (CustomTextView) convertView.findViewById(R.id.childTxt);
            childView.attachmentButton = (CustomImageButtonViewBasic)convertView.findViewById(R.id.attachmentButton);
            childView.attachmentHolder = (LinearLayout)convertView.findViewById(R.id.attachmentHolder);
            childView.attachmentLabel = (TextView)convertView.findViewById(R.id.mis_attachments_list_label);

            convertView.setTag(childView);

        }
        else
        {
            childView = (ChildViewHolder) convertView.getTag();

        }

        // Only items with a sub-item whose trimmed value is non-blank are listed in the details.
        ArrayList<ComplexJSONItem> ritems = ((RequestsItem) requests.get(groupPosition)).getRequestItems();
        ArrayList<ComplexJSONItem> formatedItemList =new ArrayList<ComplexJSONItem>();

        for (int i = 0; i < ritems.size(); i++){

            if(ritems.get(i).getSubJSONItem() != null){

                if(!ritems.get(i).getSubJSONItem().getValue().trim().equals("") || ritems.get(i).getSubJSONItem() == null){

                    formatedItemList.add(ritems.get(i));

                }
            }
        }


        String text = "";

        // Entries are joined as a bold label, " : " and the value, with two line breaks between
        // entries; the last entry gets one trailing break only when the raw attachment value is at
        // most one character long.
        for (int i = 0; i < formatedItemList.size(); i++)
        {

            if (i == (formatedItemList.size() -1)){

                String attachment = AppUtils.getRequestValue(((RequestsItem) requests.get(groupPosition)),"attachment");

                if(attachment.length() > 1){

                    text = text+"<b>"+formatedItemList.get(i).getSubJSONItem().getText() + " : </b>" + formatedItemList.get(i).getSubJSONItem().getValue();

                }else{

                    text =text+ "<b>"+formatedItemList.get(i).getSubJSONItem().getText() + " : </b>" + formatedItemList.get(i).getSubJSONItem().getValue()+"<br/>";

                }

            }
            else
            {
                text = text+"<b>"+formatedItemList.get(i).getSubJSONItem().getText() + " : </b>" + formatedItemList.get(i).getSubJSONItem().getValue()+"<br/><br/>";

            }
        }


        childView.childText.setText(Html.fromHtml(text));

        // Hidden first on every bind because the row may be recycled from a request that had
        // attachments.
        childView.attachmentHolder.setVisibility(View.GONE);

        // The raw attachment value is passed through decrypt before being treated as a
        // comma-separated list of file paths.
        String attachments = ObfuscatedCodec.decrypt(AppUtils.getRequestValue(((RequestsItem) requests.get(groupPosition)),"attachment"));

        if(attachments.length()>0){

            final Attachments attachment = new Attachments();

            try {

                // The split also trims spaces around commas. The slash index comes from the whole
                // decoded string and is applied to the first entry, e.g. "a/b/x.pdf, y.pdf" gives
                // index 3, path "a/b" and names "x.pdf" and "y.pdf".
                List item = Arrays.asList(attachments.split("\\s*,\\s*"));

                List<String> data = new ArrayList<String>();

                for(int i=0;i<item.size();i++){

                    if(i==0){

                        // This first setFilesName is replaced by the names list after the loop.
                        attachment.setFilesName(item);
                        int indexpath = attachments.lastIndexOf("/");
                        String name = ((String)item.get(i)).substring(indexpath+1);
                        String path = ((String)item.get(i)).substring(0,indexpath);
                        attachment.setPath(path);
                        data.add(name);

                    }else {

                        data.add(((String)item.get(i)));
                    }

                }

                attachment.setFilesName(data);
                childView.attachmentLabel.setText(context.getResources().getString(R.string.attachments));

            }catch (Exception e){

                e.printStackTrace();

            }


            childView.attachmentButton.setVisibility(View.VISIBLE);
            childView.attachmentHolder.setVisibility(View.VISIBLE);

            // The button gets the group position as its id through setButtonId.
            childView.attachmentButton.setButtonId(groupPosition);

            // Both the button and the whole holder open the same dialog with this request's
            // Attachments.
            childView.attachmentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    showAttachmentsDialog(attachment);

                }
            });

            childView.attachmentHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    showAttachmentsDialog(attachment);

                }
            });

        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        return true;
    }

    /**
     * Maps a workflow status code to a drawable: 1 pending, 2 and 6 approved, 3 rejected, 4 and 5
     * withdrawn; any other code returns 0.
     */
    public final int getStatusIcon(int status)
    {

        switch (status)
        {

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

            default:

                return 0;

        }

    }

    /**
     * Replaces the backing list without notifying observers, so the caller has to call
     * notifyDataSetChanged for the list to redraw.
     */
    public void setRequests(ArrayList requests)
    {
        this.requests = requests;
    }

    /**
     * Views of one group row, cached in the row's tag.
     */
    public static class GroupViewHolder
    {
        public TextView requestText;
        public TextView statesText;
        public ImageView statesIcon;
        public ImageView arrowIcon;
        public View groupDivider;

    }

    /**
     * Views of the single detail row, cached in the row's tag.
     */
    public static class ChildViewHolder
    {

        public LinearLayout attachmentHolder;
        public TextView attachmentLabel;
        public CustomTextView childText;
        public CustomImageButtonViewBasic attachmentButton;

    }
}
