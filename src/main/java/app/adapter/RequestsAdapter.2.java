/*
 * Displays requests as an expandable list with one group row and one child row per request. The
 * group row scans the request's key/value items for the workflow status text, the numeric workflow
 * status that picks an icon, and the request type used as the title. The child row turns the
 * non-empty items into an HTML summary and shows approval-committee views when a committee item is
 * present. When the request has an attachment value, the child row also lists the files in a
 * dialog whose selection starts a download. approvalCommitteeId is shared state that child binding
 * writes and then copies into each row's click listeners. The context must be a BaseActivityHome
 * for the committee dialog.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Attachments;
import com.fenrevan.android.mename.bean.ComplexJSONItem;
import com.fenrevan.android.mename.bean.RequestsItem;
import com.fenrevan.android.mename.custom.CustomImageButtonViewBasic;
import com.fenrevan.android.mename.custom.CustomTextView;
import com.fenrevan.android.mename.ui.BaseActivityHome;

import app.dialog.ApprovalDialogs;
import app.dictionary.LanguageManager;
import app.util2.AppUtils;
import app.util2.DownloadHelper;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ObfuscatedCodec;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class RequestsAdapter extends BaseExpandableListAdapter {

    /**
     * Written during child binding whenever a non-empty approvalcommittee item is found, and not
     * reset between rows; each bind copies the current value into its listeners.
     */
    public String approvalCommitteeId;
    public Context context;
    public Fragment fragment;
    /**
     * Raw list of RequestsItem indexed by group position; setRequests replaces it.
     */
    public ArrayList requests;
    public LayoutInflater inflater;

    public RequestsAdapter( ArrayList requests, Context ctx,Fragment fragment ) {
        this.requests = requests;
        inflater = LayoutInflater.from( ctx );
        this.context = ctx;
        this.fragment = fragment;
    }

    @Override
    public int getGroupCount() {
        return requests.size();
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

    @SuppressLint("NewApi")
    @Override
    public View getChildView( int i, final int i1, boolean b, View view, ViewGroup viewGroup ) {

        RequestViewHolder requestViewHolder;

        if( view == null ) {

            view = inflater.inflate( R.layout.requests_child_list_item, null );
            requestViewHolder = new RequestViewHolder();
            requestViewHolder.childText = (CustomTextView) view.findViewById( R.id.childTxt );
            requestViewHolder.approvalImage = (ImageView) view.findViewById( R.id.img_approval_committee );
            requestViewHolder.approvalText = (TextView) view.findViewById( R.id.txv_approval_comittee );

            requestViewHolder.attachmentButton = (CustomImageButtonViewBasic) view.findViewById( R.id.attachmentButton );
            requestViewHolder.attachmentHolder = (LinearLayout) view.findViewById( R.id.attachmentHolder );
            requestViewHolder.attachmentsLabel = (TextView) view.findViewById( R.id.mis_attachments_list_label );

            // The withdraw label is translated only once, when the row is inflated.
            requestViewHolder.withdrawLabel = (TextView) view.findViewById( R.id.withdraw_label );
            requestViewHolder.withdrawLabel.setText( LanguageManager.getInstance().translate( context.getResources().getString( R.string.dic_withdraw ), context.getResources().getString( R.string.withdraw ) ) );
            requestViewHolder.withdrawButton = (ImageButton) view.findViewById( R.id.withdrawButton );
            requestViewHolder.withdrawLayout = (LinearLayout) view.findViewById( R.id.withdrawLayout );


            view.setTag( requestViewHolder );
        } else {

            requestViewHolder = (RequestViewHolder) view.getTag();

        }

        // Raw list of ComplexJSONItem entries for this request; each one may carry a sub item
        // holding a display text and a value.
        ArrayList headerProps = ( (RequestsItem) requests.get( i ) ).getRequestItems();
        ArrayList<ComplexJSONItem> requestsHeaderProps = new ArrayList<>();
        String text = "";

        for( int count = 0; count < headerProps.size(); count++ ) {
            // The condition is true when the sub item is missing or its trimmed value is empty,
            // and such entries are skipped. Example: a value of "  " is skipped, while "5" is
            // collected.
            if( ( (ComplexJSONItem) headerProps.get( count ) ).getSubJSONItem() == null || ! ( ( (ComplexJSONItem) headerProps.get( count ) ).getSubJSONItem() == null ) && ( ( ( (ComplexJSONItem) headerProps.get( count ) ).getSubJSONItem() ).getValue().trim().equals( "" ) ) ) {
            } else {
                requestsHeaderProps.add( ( (ComplexJSONItem) headerProps.get( count ) ) );
            }
        }

        // Both committee views are hidden first, so they appear only if an item of this row turns
        // them on.
        requestViewHolder.approvalImage.setVisibility( View.GONE );
        requestViewHolder.approvalText.setVisibility( View.GONE );

        // The last item ends its line with a single <br/>, while earlier items end with
        // <br/><br/>. Example: items with texts A and B and values x and y give "<b>A :
        // </b>x<br/><br/><b>B : </b>y<br/>".
        for( int count = 0; count < headerProps.size(); count++ ) {

            // Items without a sub item add nothing at any position.
            if( ( (ComplexJSONItem) headerProps.get( count ) ).getSubJSONItem() == null ) {
            } else if( count == headerProps.size() - 1 ) {
                if( ( ( (ComplexJSONItem) headerProps.get( count ) ).getSubJSONItem() == null ) ) {
                } else if( ( ( ( ( (ComplexJSONItem) headerProps.get( count ) ).getSubJSONItem() ).getValue().trim().equals( "" ) ) ) ) {
                } else {

                    // handle last key:value
                    if( ( (ComplexJSONItem) headerProps.get( count ) ).getKey().equals( "approvalcommittee" ) ) {
                        // approval committee entries show the committee views instead of a text line
                        requestViewHolder.approvalImage.setVisibility( View.VISIBLE );
                        requestViewHolder.approvalText.setVisibility( View.VISIBLE );
                        // The committee id is the sub item's value, kept as a string for the
                        // dialog factory.
                        approvalCommitteeId = String.valueOf( ( (ComplexJSONItem) headerProps.get( count ) ).getSubJSONItem().getValue() );
                    } else {
                        // The committee views are hidden before the loop, and hidden again here
                        // when the last entry is a non-empty, non-committee item.
                        requestViewHolder.approvalImage.setVisibility( View.GONE );
                        requestViewHolder.approvalText.setVisibility( View.GONE );

                        // The label is the sub item's text and the value is shown as received.
                        text = text + "<b>" + ( (ComplexJSONItem) headerProps.get( count ) ).getSubJSONItem().getText() + " : </b>" + ( (ComplexJSONItem) headerProps.get( count ) ).getSubJSONItem().getValue() + "<br/>";
                    }

                }
            } else {
                // Earlier items with a blank value are skipped. Non-blank ones go to
                // handleApprovalCommittee first, and a committee item records its id there instead
                // of adding a text line.
                if( ( (ComplexJSONItem) headerProps.get( count ) ).getSubJSONItem().getValue().trim().equals( "" ) ) {
                    // do nothing
                } else {
                    if( handleApprovalCommittee( requestViewHolder, headerProps, count ) ) {

                    } else {
                        // handle others besides approvalcommittee
                        text = text + "<b>" + ( (ComplexJSONItem) headerProps.get( count ) ).getSubJSONItem().getText() + " : </b>" + ( (ComplexJSONItem) headerProps.get( count ) ).getSubJSONItem().getValue() + "<br/><br/>";
                    }
                }
            }

        }

        // Html.fromHtml renders the bold labels and breaks; with no usable items the text is
        // empty.
        requestViewHolder.childText.setText( Html.fromHtml( text ) );
        // The attachment holder starts hidden and is shown below only when the attachment value is
        // non-empty.
        requestViewHolder.attachmentHolder.setVisibility( View.GONE );

        // The click uses the committee id captured when this row was bound.
        final String committeeId = approvalCommitteeId;
        // Both committee views open the same dialog under the same fragment tag, using the id
        // copied for this row.
        requestViewHolder.approvalImage.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {

                FragmentManager fm = ( (BaseActivityHome) context ).getSupportFragmentManager();
                ApprovalDialogs approvalDialogs = ApprovalDialogs.createCommitteeDialog( committeeId );
                approvalDialogs.show( fm, "ApprovalCommitteeDialog" );
            }
        } );

        requestViewHolder.approvalText.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {

                FragmentManager fm = ( (BaseActivityHome) context ).getSupportFragmentManager();
                ApprovalDialogs approvalDialogs = ApprovalDialogs.createCommitteeDialog( committeeId );
                approvalDialogs.show( fm, "ApprovalCommitteeDialog" );
            }
        } );

        // The "attachment" value of the request is passed through decrypt; only a non-empty result
        // turns on the attachment controls.
        String value = AppUtils.getRequestValue( ( (RequestsItem) requests.get( i ) ), "attachment" );

        value = ObfuscatedCodec.decrypt( value );

        if( value.length() > 0 ) {

            final Attachments attachments = new Attachments();
            try {

                // Splits on commas, dropping the whitespace around them: "a.pdf , b.pdf" gives
                // ["a.pdf", "b.pdf"].
                List<String> filesName = Arrays.asList( value.split( "\\s*,\\s*" ) );

                List<String> reloadedList = new ArrayList<>();

                for( int index = 0; index < filesName.size(); index++ ) {
                    if( index == 0 ) // first item only

                    {
                        // the first item carries the folder path; keep only its file name in the list
                        attachments.setFilesName( filesName );
                        // The slash index is taken from the first entry. Example:
                        // "docs/a.pdf, b.pdf" gives lastChar 4, path "docs", first name "a.pdf".
                        // With no '/', the path is empty and the name is kept whole.
                        String url = value;
                        int lastChar = filesName.get( index ).lastIndexOf( "/" );
                        String fileName = filesName.get( index ).substring( lastChar + 1 );
                        String url2 = lastChar >= 0 ? filesName.get( index ).substring( 0, lastChar ) : "";
                        attachments.setPath( url2 );
                        reloadedList.add( fileName );
                    } else
                        reloadedList.add( filesName.get( index ) );

                }

                // The final file list holds the bare name of the first entry followed by the later
                // entries exactly as split. The path comes only from the first entry.
                attachments.setFilesName( reloadedList );
                // The label uses the plain resource string, not a LanguageManager translation.
                requestViewHolder.attachmentsLabel.setText( context.getResources().getString( R.string.attachments ) );
            } catch( Exception e ) {
                e.printStackTrace();
            }

            requestViewHolder.attachmentButton.setVisibility( View.VISIBLE );
            requestViewHolder.attachmentHolder.setVisibility( View.VISIBLE );

            // Tags the button with the group position of this request.
            requestViewHolder.attachmentButton.setButtonId( i );
            // Both listeners capture this bind's Attachments object, so a recycled row opens its
            // current files. If parsing threw part way, the object holds whatever was set before
            // the exception.
            requestViewHolder.attachmentButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {

                    showAttachmentsDialog( attachments );
                }
            } );

            requestViewHolder.attachmentHolder.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View view ) {
                    showAttachmentsDialog( attachments );
                }
            } );

        }

        return view;

    }

    /**
     * Returns true for an approvalcommittee item after showing both committee views and storing
     * its value as approvalCommitteeId; the caller then adds no text line. The sub item must be
     * present, which the caller checks before calling.
     */
    public final boolean handleApprovalCommittee( RequestViewHolder requestViewHolder, ArrayList headerProps, int pos ) {

        // approval committee entries show the committee views instead of a text line
        if( ( (ComplexJSONItem) headerProps.get( pos ) ).getKey().equals( "approvalcommittee" ) ) {

            requestViewHolder.approvalImage.setVisibility( View.VISIBLE );
            requestViewHolder.approvalText.setVisibility( View.VISIBLE );
            approvalCommitteeId = String.valueOf( ( (ComplexJSONItem) headerProps.get( pos ) ).getSubJSONItem().getValue() );


            return true;
        }


        return false;

    }

    /**
     * Decodes the given bytes as UTF-8 into a new String.
     */
    public final String toUtf8( byte[] bytes ) {
        Charset UTF8_CHARSET = Charset.forName( "UTF-8" );
        return new String( bytes, UTF8_CHARSET );
    }

    /**
     * Lists the attachment file names in an AlertDialog. Tapping one dismisses the dialog and
     * downloads base + path + "/" + name, where base is the stored "urlSettings" value. Example:
     * base "B", path "docs" and name "a.pdf" give "Bdocs/a.pdf"; an empty path gives "B/a.pdf".
     */
    public final void showAttachmentsDialog( final Attachments attachments ) {

        // The names are copied into an array so that the clicked position can be mapped back to a
        // file name.
        final String[] values = attachments.getFilesName().toArray( new String[attachments.getFilesName().size()] );
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>( context, R.layout.mis_request_attachments_row, R.id.label, values );
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder( context );
        LayoutInflater inflater = LayoutInflater.from( context );
        View dialogView = inflater.inflate( R.layout.attachments_listview, null );
        alertDialog.setView( dialogView );
        alertDialog.setTitle( context.getResources().getString( R.string.attachments ) );
        final ListView lv = (ListView) dialogView.findViewById( R.id.listView );
        lv.setAdapter( adapter );

        final AlertDialog dialog = alertDialog.create();
        dialog.show();


        lv.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> adapterView, View view, int i, long l ) {
                dialog.dismiss();
                LocalStore store = new LocalStore( context );
                String url = (String) store.getSettingsValues().get( "urlSettings" ) + attachments.getPath() + "/" + values[i];

                new DownloadHelper( context, url ).startDownload();

            }

        } );

    }

    @SuppressLint("NewApi")
    @Override
    public View getGroupView( int i, boolean isExpanded, View view, ViewGroup viewGroup ) {

        RequestGroupViewHolder groupViewHolder;

        int toolbarBackgroundColor = AppUtils.getThemeColor( context, true );

        if( view == null ) {

            view = inflater.inflate( R.layout.requests_group_list_item, null );
            groupViewHolder = new RequestGroupViewHolder();
            groupViewHolder.requestText = (TextView) view.findViewById( R.id.requestTxt );
            AppUtils.styleTextView( context, groupViewHolder.requestText );
            groupViewHolder.statesText = (TextView) view.findViewById( R.id.statesTxt );
            AppUtils.styleTextView( context, groupViewHolder.statesText );
            // The layout's status text size, in pixels, is saved on inflation so it can be
            // restored after the 11sp override used for partial approval.
            groupViewHolder.statesTextSize = groupViewHolder.statesText.getTextSize();

            groupViewHolder.divider = ( view ).findViewById( com.huawei.hms.maps.R.id.divider );
            groupViewHolder.statesImage = (ImageView) view.findViewById( R.id.statesImg );
            groupViewHolder.arrowImage = (ImageView) view.findViewById( R.id.arrawImageView );
            view.setTag( groupViewHolder );

        } else {

            groupViewHolder = (RequestGroupViewHolder) view.getTag();

        }

        // Any exception ends the scan early and leaves the rest of the row as the recycled view
        // had it.
        try {

            // Every item is checked against each key on its own, so when a key appears more than
            // once, the last matching item wins. The arrow and divider styling is reapplied for
            // each non-null item; if there are none, the arrow is left as it was.
            for( int count = 0; count < ( (RequestsItem) requests.get( i ) ).getRequestItems().size(); count++ ) {

                if( ( (RequestsItem) requests.get( i ) ).getRequestItems().get( count ) == null ) {
                    continue;
                } else {
                    ComplexJSONItem complexJSONItem = (ComplexJSONItem) ( (RequestsItem) requests.get( i ) ).getRequestItems().get( count );

                    // "Approved - Non Deducted" is shortened to "Approved", a second fixed status
                    // text is shortened in the same way, and the result is shown in upper case.
                    if( complexJSONItem.getKey().equals( "workflowStatusDescription" ) ) {
                        String valueStr = complexJSONItem.getSubJSONItem().getValue().trim();
                        if( valueStr.equals( "Approved - Non Deducted" ) )
                            valueStr = "Approved";

                        if( valueStr.equals( "تم الموافقة عليه - غير مقتطع" ) )
                            valueStr = "تم الموافقة عليه";

                        //workflowStatusDescription
                        groupViewHolder.statesText.setText( valueStr.toUpperCase() );

                        // A partial approval (the English text, or a value containing the fixed
                        // substring) gets 11sp text and the code 8 icon. Any other status gets the
                        // saved size back. A later workflowStatus item can still replace this
                        // icon.
                        if( ( valueStr.equals( "Partially Approved" ) ) || ( valueStr.trim().contains( "موافق جز" ) ) ) {
                            groupViewHolder.statesText.setTextSize( 11 );

                            groupViewHolder.statesImage.setImageResource( getStatusIcon( 8 ) );
                        } else {
                            groupViewHolder.statesText.setTextSize( TypedValue.COMPLEX_UNIT_PX, groupViewHolder.statesTextSize );
                        }


                        Logger.info( "", "valueStr valueStr ::: " + valueStr );
                    }

                    if( complexJSONItem.getKey().equals( "workflowStatus" ) ) {

                        // An empty or non-numeric value is shown with the pending icon.
                        int status;
                        try {
                            // The code is read from the item's own value, not its sub item.
                            // Example: "6" selects the approved icon and, below, the theme tint.
                            status = Integer.parseInt( complexJSONItem.getValue() );
                        } catch( NumberFormatException e ) {
                            status = -1;
                        }
                        groupViewHolder.statesImage.setImageResource( getStatusIcon( status ) );

                        // Only codes 2 and 6 get the theme tint; other codes clear the filter.
                        if( ( complexJSONItem.getValue().equals( "2" ) ) || ( complexJSONItem.getValue().equals( "6" ) ) ) {
                            groupViewHolder.statesImage.setColorFilter( toolbarBackgroundColor );
                        } else {
                            groupViewHolder.statesImage.clearColorFilter();
                        }

                    }

                    AppUtils.getUserLogin( context );

                    // The title is set from a non-blank trainingRequestType value, or from any
                    // workFlowType value. If both keys are present, the later item wins.
                    if( complexJSONItem.getKey().equals( "trainingRequestType" ) ) {
                        if( ( complexJSONItem.getSubJSONItem().getValue().equals( "" ) ) || ( complexJSONItem.getSubJSONItem().getValue().equals( null ) ) || ( complexJSONItem.getSubJSONItem().getValue().equals( " " ) ) ) {

                        } else {
                            // Compares the default locale's display language name with "English".
                            // For any other language the value goes through getBytes and toUtf8
                            // before display.
                            if( Locale.getDefault().getDisplayLanguage().equals( "English" ) ) {

                                groupViewHolder.requestText.setText( complexJSONItem.getSubJSONItem().getValue() );
                            } else {
                                byte[] utf8Jsontring = complexJSONItem.getSubJSONItem().getValue().getBytes();
                                groupViewHolder.requestText.setText( toUtf8( utf8Jsontring ) );
                            }
                        }
                    } else if( complexJSONItem.getKey().equals( "workFlowType" ) ) {
                        groupViewHolder.requestText.setText( complexJSONItem.getSubJSONItem().getValue() );
                    }

                    // Expanded groups show the title, arrow and divider in the theme color; both
                    // sides of the version check apply the same colors.
                    if( isExpanded ) {
                        groupViewHolder.arrowImage.setImageResource( R.drawable.up_arrow_approvals );
                        groupViewHolder.arrowImage.setColorFilter( toolbarBackgroundColor );
                        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {

                            groupViewHolder.requestText.setTextColor( toolbarBackgroundColor );
                            ( groupViewHolder.divider ).setBackgroundColor( toolbarBackgroundColor );

                        } else {

                            groupViewHolder.requestText.setTextColor( toolbarBackgroundColor );
                            ( groupViewHolder.divider ).setBackgroundColor( toolbarBackgroundColor );
                        }
                    } else {
                        // Collapsed groups use the grayFont color state list for the title and the
                        // divider resource color, with the two-argument resource getters on API 23
                        // and later.
                        groupViewHolder.arrowImage.setImageResource( R.drawable.down_arrow_approvals );

                        groupViewHolder.arrowImage.setColorFilter( Color.TRANSPARENT );

                        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {

                            groupViewHolder.requestText.setTextColor( context.getResources().getColorStateList( R.color.grayFont, null ) );

                            ( groupViewHolder.divider ).setBackgroundColor( context.getResources().getColor( R.color.divider, null ) );

                        } else {
                            groupViewHolder.requestText.setTextColor( context.getResources().getColorStateList( R.color.grayFont ) );

                            ( groupViewHolder.divider ).setBackgroundColor( context.getResources().getColor( R.color.divider ) );
                        }
                    }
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

    /**
     * Replaces the list that is used for the group count and for binding.
     */
    public void setRequests( ArrayList requests ) {
        this.requests = requests;
    }

    /**
     * Maps a workflow code to an icon: 2 and 6 give approved, 8 partially approved, 3 rejected,
     * and 4 or 5 withdrawn. Any other code, including the -1 used for unparsable values, gives
     * pending.
     */
    public final int getStatusIcon( int status ) {

        Logger.verbose( "status", "status" + status );

        switch( status ) {
            case 2:
                return R.drawable.approved;
            case 8:
                return R.drawable.partially_approved;
            case 3:
                return R.drawable.rejected;
            case 4:
            case 5:
                return R.drawable.withdrawn;
            case 6:
                return R.drawable.approved;
            default:
                return R.drawable.pending;
        }
    }

    public static class RequestGroupViewHolder {

        public TextView requestText;
        public TextView statesText;
        public ImageView statesImage;
        public ImageView arrowImage;
        public View divider;
        /**
         * Text size in pixels, read from the inflated layout.
         */
        public float statesTextSize;

    }

    public static class RequestViewHolder {

        public CustomTextView childText;
        public ImageView approvalImage;
        public TextView approvalText;
        public CustomImageButtonViewBasic attachmentButton;
        public LinearLayout attachmentHolder;
        public TextView attachmentsLabel;
        public ImageButton withdrawButton;
        public LinearLayout withdrawLayout;
        public TextView withdrawLabel;
    }


}
