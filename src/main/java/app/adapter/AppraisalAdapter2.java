/*
 * Shows appraisals as an expandable list in which each appraisal is one group with exactly one
 * child row. The group row shows the appraisal date and survey, picks a typeface by whether that
 * text contains Arabic, and tints its arrow and divider with the theme color while expanded. The
 * child row builds an HTML summary of the filled-in fields under translated labels. Its details
 * button opens the survey list for that appraisal on the hosting BaseActivityHome, so the context
 * passed in must be that activity. Both row kinds keep their looked-up views in a holder stored as
 * the view tag, so recycled rows skip inflation.
 */
package app.adapter;

import android.annotation.SuppressLint;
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
import com.fenrevan.android.mename.bean.EmployeeTeam;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import app.dictionary.LanguageManager;
import app.text.AppSettings;
import app.text.SettingsStore;
import app.util2.AppUtils;
import app.util2.DateFormatter;

import java.util.ArrayList;
import java.util.Calendar;

public class AppraisalAdapter2 extends BaseExpandableListAdapter {

    /**
     * Raw list whose elements are cast to Appraisal by position: group index i is read as
     * items.get(i), and the group count is its size.
     */
    public ArrayList items;


    public LayoutInflater inflater;
    public Context context;
    /**
     * Passed unchanged to showSurveyListFragment whenever a details button is clicked.
     */
    public EmployeeTeam team;
    /**
     * These label fields are rewritten with freshly translated text on every child bind, so they
     * hold the labels of the most recently bound row.
     */
    public String appraisalDateLabel;
    public String surveySurveyLabel;
    public String gradingLabel;
    public String resultLabel;
    public String notesLabel;

    /**
     * The inflater is built from the same context that is later used for resources, settings and
     * the activity cast in the click handler.
     */
    public AppraisalAdapter2( ArrayList items, Context context, EmployeeTeam team ) {
        this.items = items;
        inflater = LayoutInflater.from( context );
        this.team = team;
        this.context = context;
    }

    public static class AppraisalChildViewHolder {
        public TextView headerText;
        public CustomButtonView detailsButton;

    }

    public static class AppraisalGroupViewHolder {
        public TextView headerText;


        public ImageView arrowImage;
        public View divider;

    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount( int i ) {
        return 1;
    }

    @Override
    public Object getGroup( int i ) {
        return null;
    }

    @Override
    public Object getChild( int i, int i1 ) {
        return 1;
    }

    @Override
    public long getGroupId( int i ) {
        return 0;
    }

    @Override
    public long getChildId( int i, int i1 ) {
        return i1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getChildView( int i, int i1, boolean b, View view, ViewGroup viewGroup ) {

        AppraisalAdapter2.AppraisalChildViewHolder viewHolder;

        // Only a fresh view is inflated and given a new holder; a recycled view already carries
        // its holder in the tag.
        if( view == null ) {

            view = inflater.inflate( R.layout.custom_appersial_child, null );
            viewHolder = new AppraisalAdapter2.AppraisalChildViewHolder();
            viewHolder.headerText = (TextView) view.findViewById( R.id.headerTxt );
            viewHolder.detailsButton = (CustomButtonView) view.findViewById( R.id.DetailsButton );

            view.setTag( viewHolder );
        } else {

            viewHolder = (AppraisalAdapter2.AppraisalChildViewHolder) view.getTag();
        }

        // Fields are appended in the order date, survey, notes, grading, result, and only when the
        // trimmed value is neither empty nor "-". Example: notes "-" and grading "B" add nothing
        // for notes and "<b>Grading : </b>B<br/>" for grading, taking the label as "Grading".
        String type = "";
        final Appraisal appraisal = (Appraisal) items.get( i );

        // Each label is looked up by its dictionary key string, with the plain resource string
        // given as the second argument.
        appraisalDateLabel = LanguageManager.getInstance().translate( context.getResources().getString( R.string.dic_AppraisalDate ), context.getResources().getString( R.string.AppraisalDate ) );
        surveySurveyLabel = LanguageManager.getInstance().translate( context.getResources().getString( R.string.dic_AppraisalSurvey ), context.getResources().getString( R.string.AppraisalSurvey ) );
        gradingLabel = LanguageManager.getInstance().translate( context.getResources().getString( R.string.dic_Grading ), context.getResources().getString( R.string.Grading ) );
        notesLabel = LanguageManager.getInstance().translate( context.getResources().getString( R.string.dic_NoteReq ), context.getResources().getString( R.string.AppNOTES ) );
        resultLabel = LanguageManager.getInstance().translate( context.getResources().getString( R.string.dic_Result ), context.getResources().getString( R.string.Result ) );

        if( !appraisal.getAppraisalDate().trim().equals( "" ) && !appraisal.getAppraisalDate().trim().equals( "-" ) ) {
            type = type + "<b>" + appraisalDateLabel + " : </b>" + appraisal.getAppraisalDate() + "<br/>";
        }

        if( !appraisal.getAppraisalSurvey().trim().equals( "" ) && !appraisal.getAppraisalSurvey().trim().equals( "-" ) ) {
            type = type + "<b>" + surveySurveyLabel + " : </b>" + appraisal.getAppraisalSurvey() + "<br/>";
        }

        if( !appraisal.getNotes().trim().equals( "" ) && !appraisal.getNotes().trim().equals( "-" ) ) {
            type = type + "<b>" + notesLabel + " : </b>" + appraisal.getNotes() + "<br/>";
        }

        if( !appraisal.getGrading().trim().equals( "" ) && !appraisal.getGrading().trim().equals( "-" ) ) {
            type = type + "<b>" + gradingLabel + " : </b>" + appraisal.getGrading() + "<br/>";
        }

        if( !appraisal.getResult().trim().equals( "" ) && !appraisal.getResult().trim().equals( "-" ) ) {
            type = type + "<b>" + resultLabel + " : </b>" + appraisal.getResult() + "<br/>";
        }

        // Html.fromHtml renders the bold labels and line breaks; when every field is empty or "-",
        // the row shows empty text.
        viewHolder.headerText.setText( Html.fromHtml( type ) );

        // Settings are loaded on each bind; when isShared() is true the button stays visible but
        // disabled.
        AppSettings mySettings = SettingsStore.load( context, "510" );
        viewHolder.detailsButton.setVisibility( View.VISIBLE );

        if( mySettings.isShared() ) {
            viewHolder.detailsButton.setEnabled( false );
        } else {
            viewHolder.detailsButton.setEnabled( true );
        }


        // A new listener is set on each bind so that a recycled row opens the appraisal captured
        // for its current position.
        viewHolder.detailsButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {

                // The calendar is set to the parsed appraisal date straight away, and that date is
                // formatted by AppUtils.formatDate and then DateFormatter.format before it is
                // passed on.
                Calendar c = Calendar.getInstance();// default now

                c.setTime( AppUtils.parseDate( appraisal.getAppraisalDate().toString() ) );

                ( (BaseActivityHome) context ).showSurveyListFragment( appraisal.getAppraisalSurveyID(), DateFormatter.format( AppUtils.formatDate( c ) ), team );
            }
        } );

        return view;
    }


    @SuppressLint("NewApi")
    @Override
    public View getGroupView( int i, boolean isExpanded, View view, ViewGroup viewGroup ) {

        AppraisalAdapter2.AppraisalGroupViewHolder viewHolder;
        // The theme color is read on each bind and used for the arrow tint and divider color of an
        // expanded group.
        int toolbarBackgroundColor = AppUtils.getThemeColor( context,true);

        if( view == null ) {

            view = inflater.inflate( R.layout.custom_appersial_parent, null );
            viewHolder = new AppraisalAdapter2.AppraisalGroupViewHolder();
            viewHolder.headerText = (TextView) view.findViewById( R.id.headerTxt );
            viewHolder.arrowImage = (ImageView) view.findViewById( R.id.arrawImageView );
            // The divider id is taken from the maps library's R class rather than the app's own.
            viewHolder.divider = ( view ).findViewById( com.huawei.hms.maps.R.id.divider );
            // Styling is applied only when the view is inflated; recycled views keep the styling
            // they already have.
            AppUtils.styleTextView( context, viewHolder.headerText );

            view.setTag( viewHolder );

        } else {

            viewHolder = (AppraisalAdapter2.AppraisalGroupViewHolder) view.getTag();

        }

        // An exception while binding is printed and the view is returned as it stands, possibly
        // still showing the content of the row it was recycled from.
        try {
            Appraisal appraisal = (Appraisal) items.get( i );

            if( appraisal != null ) // have to handle null pointers
            {

                // The header reads "date - survey". Its typeface is loaded from the app assets on
                // each bind: one font when the text contains Arabic, another when it does not.
                String type = appraisal.getAppraisalDate() + " - " + appraisal.getAppraisalSurvey();

                if( !AppUtils.containsArabic( type ) ) {

                    Typeface tf = Typeface.createFromAsset( context.getAssets(), "proximanovaregular.ttf" );
                    viewHolder.headerText.setTypeface( tf );

                } else {

                    Typeface tf = Typeface.createFromAsset( context.getAssets(), "Bahij-Badiya-Regular.ttf" );
                    viewHolder.headerText.setTypeface( tf );

                }

                viewHolder.headerText.setText( type );

            }

            // Expanded groups get the up arrow and divider in the theme color. Collapsed groups
            // get the down arrow with a transparent filter and the divider resource color, using
            // the two-argument getColor on API 23 and later.
            if( isExpanded ) {
                viewHolder.arrowImage.setImageResource( R.drawable.up_arrow_approvals );

                viewHolder.arrowImage.setColorFilter( toolbarBackgroundColor );

                viewHolder.divider.setBackgroundColor( toolbarBackgroundColor );

            } else {
                viewHolder.arrowImage.setImageResource( R.drawable.down_arrow_approvals );
                viewHolder.arrowImage.setColorFilter( Color.TRANSPARENT );

                if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {

                    viewHolder.divider.setBackgroundColor( context.getResources().getColor( R.color.divider, null ) );

                } else {

                    viewHolder.divider.setBackgroundColor( context.getResources().getColor( R.color.divider ) );
                }
            }
        } catch( Exception e ) {
            e.printStackTrace();

        }

        return view;
    }

    @Override
    public boolean isChildSelectable( int i, int i1 ) {
        return true;
    }

}
