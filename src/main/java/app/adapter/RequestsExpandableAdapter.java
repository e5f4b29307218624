/*
 * Shows time-sheet requests as an expandable list in which each RequestsItem is one group with
 * exactly one child. The group header scans the item's ComplexJSONItem entries by key to fill the
 * date, hours, title, status text and status icon, and colours the title, date, divider and arrow
 * by expanded state. The child renders the filtered entries as bold-label HTML lines. When the
 * stored app version passes a threshold, it also shows submit and cancel buttons for requests with
 * status "0" whose project code is not "-1". Those buttons call back through
 * RequestActionListener.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.timesheet2.TimeSheetFragment;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.ComplexJSONItem;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomTextView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

import app.util2.AppUtils;
import app.util2.Logger;

public class RequestsExpandableAdapter extends BaseExpandableListAdapter {
    public LayoutInflater inflater;
    /**
     * Raw list of RequestsItem. setRequests only swaps the reference and triggers no redraw by
     * itself.
     */
    public ArrayList requests;
    public Context context;
    /**
     * The constructor assigns a TimeSheetFragment here, so that fragment type implements this
     * interface. The listener stays null only if null is passed, and the click handlers check for
     * that.
     */
    public RequestActionListener listener;

    public RequestsExpandableAdapter(ArrayList requests, Context context, TimeSheetFragment listener) {
        this.requests = requests;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        // One group per request. The list must be non-null because its size is read directly.
        return requests.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has exactly one child, the details panel built in getChildView.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Both views read requests directly by position, so these placeholder values are never
        // used for binding.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group reports id 0, which is consistent with hasStableIds returning false.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupHolder;
        // The theme colour is fetched on every call and is used only when the group is expanded.
        int employeeColor = AppUtils.getThemeColor(context, true);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.time_sheet_group_list_item, null);
            groupHolder = new GroupViewHolder();
            groupHolder.dateText = convertView.findViewById(R.id.dateTxt);
            // Styling is applied only when a row is first inflated, and recycled rows keep it.
            AppUtils.styleTextView(context, groupHolder.dateText);
            groupHolder.statusText = convertView.findViewById(R.id.statesTxt);
            AppUtils.styleTextView(context, groupHolder.statusText);
            groupHolder.titleText = convertView.findViewById(R.id.titleTxt);
            AppUtils.styleTextView(context, groupHolder.titleText);
            groupHolder.hourText = convertView.findViewById(R.id.hourTxt);
            AppUtils.styleTextView(context, groupHolder.hourText);
            groupHolder.statusImage = convertView.findViewById(R.id.statesImg);
            groupHolder.divider = (View) convertView.findViewById(R.id.divider);
            groupHolder.arrowImage = (ImageView) convertView.findViewById(R.id.arrawImageView);
            convertView.setTag(groupHolder);

        } else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }
        ArrayList<ComplexJSONItem> itemsFilterdBeforeDisplay;
        // Any failure while binding is caught and logged, and the remaining header fields stay
        // cleared. Failures include a missing key, a null sub item or a non-numeric status.
        groupHolder.dateText.setText("");
        groupHolder.hourText.setText("");
        groupHolder.titleText.setText("");
        groupHolder.statusText.setText(" ");
        // Together with the lines above, this resets every header field, so a recycled row never
        // shows another group's values when a key is missing.
        groupHolder.statusImage.setImageDrawable(null);
        try {
            itemsFilterdBeforeDisplay = ((RequestsItem) requests.get(groupPosition)).getRequestItems();
            ArrayList<ComplexJSONItem> filteredItems = new ArrayList<>();
            for (int i = 0; i < itemsFilterdBeforeDisplay.size(); i++) {
                if (itemsFilterdBeforeDisplay.get(i).getSubJSONItem() != null) {
                    if (itemsFilterdBeforeDisplay.get(i).getSubJSONItem().getValue().length() != 0 &&
                            itemsFilterdBeforeDisplay.get(i).getSubJSONItem().getValue().length() != 1 &&
                            !itemsFilterdBeforeDisplay.get(i).getSubJSONItem().getText().equals("1") &&
                            !itemsFilterdBeforeDisplay.get(i).getSubJSONItem().getValue().equals("1")) {
                        filteredItems.add(itemsFilterdBeforeDisplay.get(i));
                    }
                }
            }
            // getDisplayLanguage names the language in the default locale itself, so this is true
            // only when the device language is English.
            boolean isEn = Locale.getDefault().getDisplayLanguage().equals("English");
            // Later entries overwrite earlier ones. If both Project and workFlowType are present,
            // whichever comes later in the list sets the title.
            for (int i = 0; i < ((RequestsItem) requests.get(groupPosition)).getRequestItems().size(); i++) {
                if (((RequestsItem) requests.get(groupPosition)).getRequestItems().get(i) != null) {
                    ComplexJSONItem item = ((RequestsItem) requests.get(groupPosition)).getRequestItems().get(i);
                    if (item.getKey().equals("workflowStatusDescription")) {
                        // The description is shown in upper case. An empty or null value leaves a
                        // single space, the same value the field was reset to.
                        if (item.getSubJSONItem().getValue() != null && !item.getSubJSONItem().getValue().equals("")) {
                            groupHolder.statusText.setText(item.getSubJSONItem().getValue().toUpperCase());
                        } else {
                            groupHolder.statusText.setText(" ");
                        }
                    } else if (item.getKey().equals("workflowStatus")) {
                        // The value must parse as an int. Otherwise NumberFormatException jumps to
                        // the catch below, so later items are not applied.
                        groupHolder.statusImage.setImageResource(this.getWorkflowStatusIcon(Integer.parseInt(item.getValue())));
                    } else if (item.getKey().equals("WorkingHours")) {
                        // Appends the localized hours word, so the value "8" is shown as "8 "
                        // followed by that word.
                        groupHolder.hourText.setText(String.format("%s %s", item.getSubJSONItem().getValue(), context.getString(R.string.hours)));
                    } else if (item.getKey().equals("TransactionDate")) {
                        groupHolder.dateText.setText(item.getSubJSONItem().getValue());
                    } else if (item.getKey().equals("Project")) {
                        if (!item.getSubJSONItem().getValue().equals("") && item.getSubJSONItem().getValue() != null) {
                            if (isEn) {
                                groupHolder.titleText.setText(item.getSubJSONItem().getValue());
                            } else {
                                // getBytes uses the default charset, and toUtf8String decodes the
                                // bytes as UTF-8. When the default charset is UTF-8, the text
                                // comes back unchanged.
                                groupHolder.titleText.setText(toUtf8String(item.getSubJSONItem().getValue().getBytes()));
                            }
                        }
                    } else if (item.getKey().equals("workFlowType")) {
                        if (isEn) {
                            groupHolder.titleText.setText(item.getSubJSONItem().getValue());
                        } else {
                            groupHolder.titleText.setText(toUtf8String(item.getSubJSONItem().getValue().getBytes()));
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Expanded groups get an up arrow and the theme colour on the arrow, title, date and
            // divider. Collapsed groups get a down arrow with a transparent filter and gray text.
            if (isExpanded) {
                groupHolder.arrowImage.setImageResource(R.drawable.up_arrow_approvals);
                groupHolder.arrowImage.setColorFilter(employeeColor);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    groupHolder.titleText.setTextColor(employeeColor);
                    groupHolder.divider.setBackgroundColor(employeeColor);
                    groupHolder.dateText.setTextColor(employeeColor);
                } else {
                    groupHolder.titleText.setTextColor(employeeColor);
                    groupHolder.divider.setBackgroundColor(employeeColor);
                    groupHolder.dateText.setTextColor(employeeColor);
                }

            } else {
                groupHolder.arrowImage.setImageResource(R.drawable.down_arrow_approvals);
                groupHolder.arrowImage.setColorFilter(Color.TRANSPARENT);
                // API 23 and above use the overloads that take a theme, here passed as null; older
                // versions use the single-argument forms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    groupHolder.titleText.setTextColor(context.getResources().getColorStateList(R.color.grayFont, null));
                    groupHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.divider, null));
                    groupHolder.dateText.setTextColor(context.getResources().getColorStateList(R.color.grayFont, null));
                } else {
                    groupHolder.titleText.setTextColor(context.getResources().getColorStateList(R.color.grayFont));
                    groupHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.divider));
                    groupHolder.dateText.setTextColor(context.getResources().getColorStateList(R.color.grayFont));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return convertView;
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.time_sheet_requests_child_list_item, null);
            childHolder = new ChildViewHolder();
            childHolder.childText = convertView.findViewById(R.id.childTxt);
            childHolder.actionContainer = convertView.findViewById(R.id.actionContainer);
            childHolder.submitButton = convertView.findViewById(R.id.submit);
            childHolder.cancelButton = convertView.findViewById(R.id.cancel);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildViewHolder) convertView.getTag();
        }
        ArrayList<ComplexJSONItem> itemsFilterdBeforeDisplay = ((RequestsItem) requests.get(groupPosition)).getRequestItems();
        ComplexJSONItem workFlowStatus = null;
        ComplexJSONItem project = null;

        // The actions can appear only when the stored version passes this gate. Version 2100 with
        // patch 0 passes the first clause. Version 2009 with patch 5 fails both clauses, since it
        // is below 2208. Version 2208 with patch 1 fails the first clause but passes the second.
        if ((AppUtils.getStoredVersionCode(context) >= 2009 &&
                (AppUtils.getPatchVersion(context) >= 11 || AppUtils.getPatchVersion(context) == 0)) ||
                (AppUtils.getStoredVersionCode(context) >= 2208 &&
                        (AppUtils.getPatchVersion(context) >= 1 || AppUtils.getPatchVersion(context) == 0))) {
            // If a key appears more than once, the last matching entry is the one kept.
            for (int i = 0; i < ((RequestsItem) requests.get(groupPosition)).getRequestItems().size(); i++) {
                if (((RequestsItem) requests.get(groupPosition)).getRequestItems().get(i) != null) {
                    ComplexJSONItem item = ((RequestsItem) requests.get(groupPosition)).getRequestItems().get(i);
                    if (item.getKey().equals("workflowStatus")) {
                        workFlowStatus = item;
                    } else if (item.getKey().equals("Project")) {
                        project = item;
                    }

                }
            }

            if (workFlowStatus != null) {
                Logger.debug("workflowStatus", workFlowStatus.getValue());
            }
            // actions are shown only for status "0" with a project code other than "-1"
            if (workFlowStatus != null && project != null && "0".equals(workFlowStatus.getValue()) && !project.getSubJSONItem().getCode().equals("-1")) {
                childHolder.actionContainer.setVisibility(View.VISIBLE);
            } else {
                childHolder.actionContainer.setVisibility(View.GONE);
            }
        } else {
            childHolder.actionContainer.setVisibility(View.GONE);
        }
        // Listeners are reset on every bind and capture the current groupPosition, so a recycled
        // child view acts on the group it now shows.
        childHolder.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSubmit((RequestsItem) requests.get(groupPosition));
                }
            }
        });
        childHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel((RequestsItem) requests.get(groupPosition));
                }
            }
        });

        // Keeps entries with a sub item whose value has at least two characters and whose text and
        // value are not "1". A value "7" is dropped, while "12" and "OK" are kept.
        ArrayList<ComplexJSONItem> filteredItems = new ArrayList<>();
        for (int i = 0; i < itemsFilterdBeforeDisplay.size(); i++) {
            if (itemsFilterdBeforeDisplay.get(i).getSubJSONItem() != null) {
                if (itemsFilterdBeforeDisplay.get(i).getSubJSONItem().getValue().length() != 0 &&
                        itemsFilterdBeforeDisplay.get(i).getSubJSONItem().getValue().length() != 1 &&
                        !itemsFilterdBeforeDisplay.get(i).getSubJSONItem().getText().equals("1") &&
                        !itemsFilterdBeforeDisplay.get(i).getSubJSONItem().getValue().equals("1")) {
                    filteredItems.add(itemsFilterdBeforeDisplay.get(i));
                }
            }
        }

        // Each entry becomes "<b>label : </b>value". Entries are separated by two breaks and the
        // last one is followed by one. Two entries give "<b>A : </b>x<br/><br/><b>B : </b>y<br/>".
        String htmlText = "";
        for (int i = 0; i < filteredItems.size(); i++) {
            htmlText += "<b>" + filteredItems.get(i).getSubJSONItem().getText() + " : </b>" + filteredItems.get(i).getSubJSONItem().getValue();
            if (i == filteredItems.size() - 1) {
                htmlText += "<br/>";
            } else {
                htmlText += "<br/>" + "<br/>";
            }

        }

        // The single-argument Html.fromHtml parses the markup built above into styled text.
        childHolder.childText.setText(Html.fromHtml(htmlText));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public static class ChildViewHolder {
        public CustomTextView childText;
        public LinearLayout actionContainer;
        public CustomButtonView submitButton;
        public CustomButtonView cancelButton;
    }

    public static class GroupViewHolder {
        public TextView dateText;
        public TextView hourText;
        public ImageView statusImage;
        public TextView statusText;
        public TextView titleText;
        public View divider;
        public ImageView arrowImage;
    }

    /**
     * Maps a workflow status code to an icon. Codes 2 and 6 give approved, 3 gives rejected, and 4
     * or 5 give withdrawn. Any other code, including 0 and 1, falls through to pending.
     */
    public final int getWorkflowStatusIcon(int statusCode) {
        switch (statusCode) {
            case 2:
                return R.drawable.approved;
            case 3:
                return R.drawable.rejected;
            case 4:
            case 5:
                return R.drawable.withdrawn;
            case 6:
                return R.drawable.approved;
        }
        return R.drawable.pending;
    }

    /**
     * @param arr raw binary data
     * @return utf-8 string
     */
    public final String toUtf8String(final byte[] arr) {
        // The String constructor replaces byte sequences that are not valid UTF-8 with the
        // replacement character and does not throw.
        Charset utf8 = Charset.forName("UTF-8");
        return new String(arr, utf8);
    }

    /**
     * Implemented by the host so the submit and cancel buttons in a child row can act on that
     * row's RequestsItem.
     */
    public interface RequestActionListener {
        void onSubmit(RequestsItem requestsItem);

        void onCancel(RequestsItem requestsItem);
    }

    public static ArrayList getRequests(RequestsExpandableAdapter adapter) {
        return adapter.requests;
    }

    public void setRequests(ArrayList requests) {
        this.requests = requests;
    }
}
