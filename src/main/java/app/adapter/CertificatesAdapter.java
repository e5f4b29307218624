/*
 * Binds a list of certificate beans to rows of a BaseAdapter-backed list, reusing inflated rows
 * through a holder kept in each view's tag. getView reads the certificate at the given position
 * for every field and fills in a date range, an optional name, an attachment link, a pending icon
 * and a divider. Tapping an attachment row opens showAttachmentDialog, which shows the file's last
 * path segment. A click on its download button joins the stored urlSettings value with the
 * attachment path and hands that URI to DownloadHelper.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util2.AppUtils;
import app.util2.DownloadHelper;
import app.util2.LocalStore;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Certificate;
import com.fenrevan.android.mename.custom.DisabledTextView;

import java.util.ArrayList;

public class CertificatesAdapter extends BaseAdapter
{
    /**
     * Raw list of Certificate objects; getView casts each element, and getCount treats a null list
     * as empty.
     */
    public ArrayList certificates;

    public Context context;
    public LayoutInflater inflater;
    public int rowLayout;
    /**
     * Holds the last dialog built by showAttachmentDialog so that the download listener can
     * dismiss it; each call replaces it.
     */
    public AlertDialog dialog;


    public CertificatesAdapter(ArrayList certificates, int rowLayout, Context context)
    {
        this.context=context;
        this.certificates = certificates;
        this.inflater = LayoutInflater.from(context);
        this.rowLayout = rowLayout;
    }

    public final void showAttachmentDialog(String attachment){

        // The label shows only the text after the final slash, e.g. "docs/2/scan.pdf" gives
        // "scan.pdf"; a value with no slash is shown whole.
        String [] parts = attachment.split("/");
        String filename = parts[parts.length-1];

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View viewInflated = LayoutInflater.from(context).inflate(R.layout.mis_request_attachments_row, null);
        builder.setView(viewInflated);
        builder.setTitle(context.getResources().getString(R.string.attachments));

        LinearLayout downloadBtn = (LinearLayout)viewInflated.findViewById(R.id.download);
        TextView label = (TextView)viewInflated.findViewById(R.id.label);
        label.setText(filename);

        downloadBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                // The URI is a plain concatenation with no separator added, so the urlSettings
                // value and the attachment path must already join correctly, e.g. base "B/" plus
                // "files/a.pdf" gives "B/files/a.pdf".
                String appCode = (String)new LocalStore(context).getSettingsValues().get("urlSettings");
                String parseUri =appCode+attachment;

                DownloadHelper download = new DownloadHelper(context,  parseUri);
                download.startDownload();

                dialog.dismiss();

            }});


        // The field is assigned before the dialog is shown, and the listener reads it only on
        // click, so dismiss acts on this dialog.
        dialog = builder.create();
        dialog.show();
    }


    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    /**
     * No item or id is exposed; rows read certificates directly by position.
     */
    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public int getCount()
    {
        return certificates == null ? 0 : certificates.size();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {

        final CertificateViewHolder viewHolder;
        int color = AppUtils.getThemeColor(context,true);

        if (convertView == null) {
            // A row is inflated only when no recycled view is given; the name text gets the theme
            // color once here, and recycled rows keep it.
            convertView = inflater.inflate(rowLayout, null);

            viewHolder = new CertificateViewHolder();
            viewHolder.dateText = (DisabledTextView) convertView.findViewById(R.id.Date);
            viewHolder.nameText = (DisabledTextView) convertView.findViewById(R.id.CertificateName);
            viewHolder.nameText.setTextColor(color);
            viewHolder.attachIcon = (ImageView) convertView.findViewById(R.id.attach);
            viewHolder.pendingIcon = (ImageView) convertView.findViewById(R.id.profile_pendingImage);
            viewHolder.divider = convertView.findViewById(com.huawei.hms.maps.R.id.divider);
            viewHolder.attachmentContainer = (LinearLayout) convertView.findViewById(R.id.attachmentContainer);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (CertificateViewHolder) convertView.getTag();
        }

        try
        {
            // Any exception while binding, such as from a getter returning null, is caught below
            // and skips the remaining steps for this row.
            String dateText =((Certificate)certificates.get(position)).getFromDate().getValue();

            // The end date is appended only when present and non-empty, e.g. from "X" and to "Y"
            // give "X - Y", while an empty to-date leaves just "X".
            if(((Certificate)certificates.get(position)).getToDate().getValue()!=null && !((Certificate)certificates.get(position)).getToDate().getValue().equals("")){
                dateText = dateText +" - "+((Certificate)certificates.get(position)).getToDate().getValue();
            }

            viewHolder.dateText.setText(dateText);

            if(((Certificate)certificates.get(position)).getCertificateName().getValue()!=null && !((Certificate)certificates.get(position)).getCertificateName().getValue().trim().equals("")){

                viewHolder.nameText.setVisibility(View.VISIBLE);
                viewHolder.nameText.setText(((Certificate)certificates.get(position)).getCertificateName().getValue());

            }else{

                viewHolder.nameText.setVisibility(View.GONE);

            }


            // A trimmed attachment that is empty or a single dash counts as none and hides the
            // container; the listener reads the untrimmed value when tapped.
            String attachment = ((Certificate)certificates.get(position)).getAttachment().getValue().trim();

            if(!attachment.equals("") && !attachment.equals("-")){

                viewHolder.attachmentContainer.setVisibility(View.VISIBLE);

                viewHolder.attachmentContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        showAttachmentDialog(((Certificate)certificates.get(position)).getAttachment().getValue());

                    }
                });

            }else{

                viewHolder.attachmentContainer.setVisibility(View.GONE);

            }

            // The pending icon needs both workflow status 1 and a non-null description.
            if(((Certificate)certificates.get(position)).getWorkflowStatus() == 1 &&
                    ((Certificate)certificates.get(position)).getWorkflowStatusDescription() != null){

                viewHolder.pendingIcon.setVisibility(View.VISIBLE);

            }else{

                viewHolder.pendingIcon.setVisibility(View.GONE);

            }

            // This hides the divider exactly on the last row: with 3 items, positions 0 and 1 show
            // it and position 2 does not, and a single item is its own last row.
            if(getCount() == 1 || (getCount()>1 && position == (getCount()-1))){

                viewHolder.divider.setVisibility(View.GONE);

            }else{

                viewHolder.divider.setVisibility(View.VISIBLE);

            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return convertView;
    }


    public static class CertificateViewHolder
    {
        public DisabledTextView dateText;
        public DisabledTextView nameText;
        public LinearLayout attachmentContainer;
        public ImageView attachIcon;
        public ImageView pendingIcon;
        public View divider;

    }

}
