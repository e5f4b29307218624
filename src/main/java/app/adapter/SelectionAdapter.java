/*
 * Feeds an expandable list in which each `Selection` is a group with exactly one child. The group
 * header shows "date - applicant". Its arrow and divider take the theme color when expanded and a
 * neutral color when collapsed. The child shows up to five labeled fields rendered from HTML. Both
 * view kinds are reused through holders stored in the view tags.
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
import android.widget.TextView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Selection;
import com.fenrevan.android.mename.custom.CustomTextView;

import app.util2.AppUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

public class SelectionAdapter extends BaseExpandableListAdapter {
    // =========================
    // Data Members
    // =========================
    public ArrayList items;
    public LayoutInflater inflater;
    public Context context;

    public SelectionAdapter(ArrayList items, Context context){
        this.items=items;
        inflater=LayoutInflater.from(context);
        this.context=context;
    }

    /**
     * Builds a string from the bytes using the UTF-8 charset.
     */
    public final String decodeUtf8(byte[] bytes){
        Charset utf8Charset=Charset.forName("UTF-8");
        return new String(bytes, utf8Charset);
    }

    public static class GroupViewHolder{
        public TextView headerText;
        public ImageView arrowImage;
        public View divider;
    };

    public static class ChildViewHolder{
        public CustomTextView text;
    };

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }
    @Override
    public boolean hasStableIds() {
        // Stable ids are not claimed, matching `getGroupId` returning 0 for every group.
        return false;
    }
    @Override
    public View getChildView(final int position, int internalPosition, boolean arg2, View v, ViewGroup parent) {
        final ChildViewHolder viewHolder;

        if (v == null) {
            v = inflater.inflate(R.layout.custom_selection_child, null);
            viewHolder = new ChildViewHolder();
            viewHolder.text = (CustomTextView) v.findViewById(R.id.childTxt);
            v.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) v.getTag();
        }

        Selection item = (Selection) items.get(position);
        String text = "";
        try {
            // Each field is appended only when its value is not blank. For example, label "Date"
            // with value "X" adds "<b>Date : </b>X<br/><br/>". The last field ends with a single
            // break.
            if (!item.getTransactionDate().getValue().trim().equals("")) {
                text += "<b>" + item.getTransactionDate().getText() + " : </b>" + item.getTransactionDate().getValue()+"<br/><br/>";
            }
            if (!item.getApplicantName().getValue().trim().equals("")) {
                text += "<b>" + item.getApplicantName().getText() + " : </b>" + item.getApplicantName().getValue()+"<br/><br/>";
            }
            if (!item.getPosition().getValue().trim().equals("")) {
                text += "<b>" + item.getPosition().getText() + " : </b>" + item.getPosition().getValue()+"<br/><br/>";
            }
            if (!item.getInterViewTemplate().getValue().trim().equals("")) {
                text += "<b>" + item.getInterViewTemplate().getText() + " : </b>" + item.getInterViewTemplate().getValue()+"<br/><br/>";
            }
            if (!item.getWorkflowStatusDescription().getValue().trim().equals("")) {
                text += "<b>" + item.getWorkflowStatusDescription().getText() + " : </b>" + item.getWorkflowStatusDescription().getValue()+"<br/>";
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // On API 24 and later the mode-taking `fromHtml` is used. Older versions use the
        // single-argument form.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            viewHolder.text.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
        } else {
            viewHolder.text.setText(Html.fromHtml(text));
        }

        return v;
    }

    @Override
    public int getChildrenCount(int arg0) {
        // Every group reports exactly one child.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int arg0) {
        return 0;
    }

    @Override
    public View getGroupView(int position, boolean expand, View v, ViewGroup arg3) {
        // The theme color is read on every call. It tints the arrow and divider when the group is
        // expanded.
        final int color= AppUtils.getThemeColor(context,true);
        final GroupViewHolder viewHolder;

        if (v == null) {
            v = inflater.inflate(R.layout.custom_selection_parent, null);
            viewHolder = new GroupViewHolder();
            viewHolder.headerText = (TextView) v.findViewById(R.id.headerTxt);
            viewHolder.arrowImage = (ImageView) v.findViewById(R.id.arrawImageView);
            viewHolder.divider = (View) v.findViewById(com.huawei.hms.maps.R.id.divider);
            // Styling is applied only when the view is inflated. Recycled views keep the style
            // they already have.
            AppUtils.styleTextView(context,viewHolder.headerText);
            v.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) v.getTag();
        }

        try {
            if (items.get(position) != null) {
                // `getDisplayLanguage()` names the language in the default locale's own language,
                // so this equals "English" only under an English locale.
                String languageToLoad = Locale.getDefault().getDisplayLanguage();
                if(languageToLoad.equals("English")) {
                    viewHolder.headerText.setText(((Selection)items.get(position)).getTransactionDate().getValue() + " - " + ((Selection)items.get(position)).getApplicantName().getValue());
                }
                else
                {
                    // The text is encoded with the platform default charset and decoded as UTF-8.
                    // Where the default is UTF-8, as on Android, the text comes back unchanged.
                    viewHolder.headerText.setText(decodeUtf8((((Selection)items.get(position)).getTransactionDate().getValue() + " - " + ((Selection)items.get(position)).getApplicantName().getValue()).getBytes()));
                }
            }

            // An expanded group shows the up arrow, and both the arrow and the divider take the
            // theme color. A collapsed group shows the down arrow with its filter cleared and the
            // divider resource color.
            if (expand) {
                viewHolder.arrowImage.setImageResource(R.drawable.up_arrow_approvals);
                viewHolder.arrowImage.setColorFilter(color);
                viewHolder.divider.setBackgroundColor(color);
            }
            else
            {
                viewHolder.arrowImage.setImageResource(R.drawable.down_arrow_approvals);
                viewHolder.arrowImage.setColorFilter(Color.TRANSPARENT);
                // From API 23 the theme-aware `getColor` overload is used. Earlier versions use
                // the deprecated single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    viewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.divider, null));
                }
                else
                {
                    viewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.divider));
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return v;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return 1;

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Because each group has one child, this id is always 0.
        return childPosition;
    }


}
