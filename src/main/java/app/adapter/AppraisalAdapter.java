/*
 * Shows appraisals in an expandable list: each appraisal is one group whose header reads "date -
 * survey", and each group has a single child with the full details and a details button. The child
 * builds an HTML block from the appraisal's fields, leaving out blank or "-" values, and the
 * button passes the survey ID and the formatted date to the hosting BaseActivityHome. Both views
 * reuse recycled rows through holders kept in view tags, and the group position is the index into
 * the appraisals list.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Appraisal;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import java.util.ArrayList;
import java.util.Calendar;

import app.dictionary.LanguageManager;
import app.text.AppSettings;
import app.text.SettingsStore;
import app.util2.AppUtils;
import app.util2.DateFormatter;

public class AppraisalAdapter extends BaseExpandableListAdapter {

    /**
     * Untyped list of Appraisal objects; both getChildView and getGroupView cast the element at
     * the group position.
     */
    private ArrayList appraisals;
    private LayoutInflater inflater;
    private Context context;
    /**
     * These label fields are overwritten on every child bind, so they hold whatever the last bind
     * produced.
     */
    private String appraisalDateLabel;
    private String surveyLabel;
    private String gradingLabel;
    private String notesLabel;

    private String resultLabel;

    // constructor
    public AppraisalAdapter(ArrayList appraisals, Context context) {
        this.appraisals = appraisals;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Placeholder value; getChildView reads its data from the appraisals list by group
        // position instead.
        return 1;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // define a viewHolder to hold your references.
        ChildViewHolder childViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_appersial_child, null);
            //init holder
            childViewHolder = new ChildViewHolder();

            childViewHolder.detailsText = (TextView) convertView.findViewById(R.id.headerTxt);
            childViewHolder.detailsButton = (CustomButtonView) convertView.findViewById(R.id.DetailsButton);
            convertView.setTag(childViewHolder);
        } else {
            // get holder back...much faster than inflate
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        // Only the group position selects the data, since getChildrenCount gives each group
        // exactly one child.
        final Appraisal appraisal = (Appraisal) appraisals.get(groupPosition);

        // Each label is looked up through LanguageManager from a pair of string resources, once
        // per bind.
        appraisalDateLabel = LanguageManager.getInstance().translate(context.getResources().getString(R.string.dic_AppraisalDate), context.getResources().getString(R.string.AppraisalDate));
        surveyLabel = LanguageManager.getInstance().translate(context.getResources().getString(R.string.dic_AppraisalSurvey), context.getResources().getString(R.string.AppraisalSurvey));
        gradingLabel = LanguageManager.getInstance().translate(context.getResources().getString(R.string.dic_Grading), context.getResources().getString(R.string.Grading));
        notesLabel = LanguageManager.getInstance().translate(context.getResources().getString(R.string.dic_NoteReq), context.getResources().getString(R.string.AppNOTES));
        resultLabel = LanguageManager.getInstance().translate(context.getResources().getString(R.string.dic_Result), context.getResources().getString(R.string.Result));
        String details = "";
        // A field is added only if, after trimming, it is neither blank nor "-". Example: a date
        // of "-" and a survey "S" give just "<b>SurveyLabel : </b>S<br/>". Fields are added in the
        // order date, survey, notes, grading, result.
        if (!(appraisal.getAppraisalDate().trim().equals("") || appraisal.getAppraisalDate().trim().equals("-"))) {
            String appraisalDateLabel = this.appraisalDateLabel;
            String appraisalDate = appraisal.getAppraisalDate();
            details = "" + "<b>" + appraisalDateLabel + " : </b>" + appraisalDate + "<br/>";
        }
        if (!(appraisal.getAppraisalSurvey().trim().equals("")||appraisal.getAppraisalSurvey().trim().equals("-"))) {
            String surveyLabel = this.surveyLabel;
            String appraisalSurvey = appraisal.getAppraisalSurvey();
            details = details + "<b>" + surveyLabel + " : </b>" + appraisalSurvey + "<br/>";
        }
        if (!(appraisal.getNotes().trim().equals("") || appraisal.getNotes().trim().equals("-"))) {
            String appraisalDate = notesLabel;
            String grading = appraisal.getNotes();
            details = details + "<b>" + appraisalDate + " : </b>" + grading + "<br/>";
        }
        if (!(appraisal.getGrading().trim().equals("") || appraisal.getGrading().trim().equals("-"))) {
            String appraisalDate = gradingLabel;
            String grading = appraisal.getGrading();
            details = details + "<b>" + appraisalDate + " : </b>" + grading + "<br/>";
        }

        if (!(appraisal.getResult().trim().equals("") || appraisal.getResult().trim().equals("-"))) {
            String appraisalDate = resultLabel;
            String grading = appraisal.getResult();
            details = details + "<b>" + appraisalDate + " : </b>" + grading + "<br/>";
        }
        // Html.fromHtml makes the labels bold and turns each <br/> into a line break; an appraisal
        // with no filled fields gets empty text.
        childViewHolder.detailsText.setText(Html.fromHtml(details));

        // Button state comes from the settings stored under "510": hidden unless isSeen, and when
        // shown, disabled if isShared.
        final AppSettings appSettings = SettingsStore.load(context, "510");
        if (appSettings.isSeen()) {
            childViewHolder.detailsButton.setVisibility(View.VISIBLE);
            if (appSettings.isShared()) {
                childViewHolder.detailsButton.setEnabled(false);
            } else {
                childViewHolder.detailsButton.setEnabled(true);
            }
        } else {
            childViewHolder.detailsButton.setVisibility(View.GONE);
        }

        // A new listener is set on every bind, replacing the one from the row's previous
        // appraisal, so a recycled button acts on the current item.
        childViewHolder.detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The date string is parsed into a Calendar and formatted again before it is sent;
                // the cast below requires the adapter's context to be a BaseActivityHome,
                // otherwise the click throws ClassCastException.
                Calendar c = Calendar.getInstance();
                c.setTime(AppUtils.parseDate(appraisal.getAppraisalDate().toString()));


                ((BaseActivityHome) context).showSurveyFragment(appraisal.getAppraisalSurveyID(), DateFormatter.format(AppUtils.formatDate(c)));
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every appraisal has exactly one child, the details block.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // getGroup returns null and every group id is 0, which matches hasStableIds returning
        // false.
        return null;
    }

    @Override
    public int getGroupCount() {
        return appraisals.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // Read on each bind so that expanded headers use the current theme color.
        int themeColor = AppUtils.getThemeColor(context, true);
        // define a viewHolder to hold your references.
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_appersial_parent, null);
            //init holder
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.headerText = (TextView) convertView.findViewById(R.id.headerTxt);
            groupViewHolder.arrowImage = (ImageView) convertView.findViewById(R.id.arrawImageView);
            groupViewHolder.divider = convertView.findViewById(com.huawei.hms.maps.R.id.divider);
            // Styling is applied only when the row is first inflated; recycled rows keep it.
            AppUtils.styleTextView(context, groupViewHolder.headerText);

            convertView.setTag(groupViewHolder);
        } else {
            // get holder back...much faster than inflate
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        try {
            Appraisal appraisal = (Appraisal) appraisals.get(groupPosition);

            if (appraisal != null) {
                // With date D and survey S the header reads "D - S".
                String headerText = appraisal.getAppraisalDate() + " - " + appraisal.getAppraisalSurvey();
                // The typeface follows the script: text containing Arabic gets one asset font, all
                // other text the other; the font is loaded from assets on every bind.
                if (!AppUtils.containsArabic(headerText)) {
                    groupViewHolder.headerText.setTypeface(Typeface.createFromAsset(context.getAssets(), "proximanovaregular.ttf"));
                } else {
                    groupViewHolder.headerText.setTypeface(Typeface.createFromAsset(context.getAssets(), "Bahij-Badiya-Regular.ttf"));
                }
                groupViewHolder.headerText.setText(headerText);
            }

            // show the arrow opened state
            if (isExpanded) {
                groupViewHolder.arrowImage.setImageResource(R.drawable.up_arrow_approvals);

                // Expanded headers tint the arrow and divider with the theme color; the collapsed
                // branch resets both, so a recycled header never keeps the other state.
                groupViewHolder.arrowImage.setColorFilter(themeColor);
                groupViewHolder.divider.setBackgroundColor(themeColor);
            } else {
                groupViewHolder.arrowImage.setImageResource(R.drawable.down_arrow_approvals);
                // A transparent filter leaves the down arrow in its own colors.
                groupViewHolder.arrowImage.setColorFilter(Color.TRANSPARENT);
                // getColor(int, Theme) exists from API 23 (M); older devices use the one-argument
                // form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    groupViewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.divider, null));
                else
                    groupViewHolder.divider.setBackgroundColor(context.getResources().getColor(R.color.divider));

            }
        } catch (Exception e) {
            // Errors are only logged; the header is still returned and may show the recycled row's
            // earlier text.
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

    private static class ChildViewHolder {
        TextView detailsText;
        CustomButtonView detailsButton;
    }

    private static class GroupViewHolder {
        TextView headerText;
        ImageView arrowImage;
        View divider;
    }

}
