/*
 * Lists attachment records in a BaseAdapter. Each row shows a date range, a type, a document
 * number, pending markers and a tap target that downloads the file. getView reuses rows through
 * the AttachmentHolder kept in the view tag and fills them from the AttachmentObject at that
 * position, hiding each part whose value is empty or "-". A tap on the attachment container opens
 * showAttachmentDialog with the record's attachment value. Picking the single entry there starts a
 * download from the base URL in the LocalStore settings, followed by a slash and that value.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.AttachmentObject;
import com.fenrevan.android.mename.custom.DisabledTextView;

import app.util2.AppUtils;
import app.util2.DownloadHelper;
import app.util2.LocalStore;

import java.util.ArrayList;
import java.util.HashMap;

public class AttachmentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Raw list whose entries are cast to AttachmentObject for each row. A null list reports a
     * count of zero.
     */
    private ArrayList items;
    private LayoutInflater inflater;
    /**
     * Layout supplied by the caller. It must contain the ids looked up in getView, because the
     * type and number colors are set outside the try block.
     */
    private int layoutRes;


    public AttachmentAdapter(ArrayList attachmentsList, int layout, Context context) {
        this.context = context;
        this.items = attachmentsList;
        this.inflater = LayoutInflater.from(this.context);
        this.layoutRes = layout;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns null, and getItemId returns 0, so callers get neither an item nor a stable id from
     * this adapter.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        AttachmentHolder holder;
        final int THEME_COLOR = AppUtils.getThemeColor(context, true);

        // A new row is inflated and its views are cached in the tag once. Recycled rows reuse that
        // holder and keep whatever the previous row set, unless a later step sets the view again.
        if (convertView == null) {
            convertView = inflater.inflate(layoutRes, null);
            holder = new AttachmentHolder();
            holder.date = (DisabledTextView) convertView.findViewById(R.id.Date);
            holder.attachmentType = (DisabledTextView) convertView.findViewById(R.id.AttachmentType);
            // The theme color is applied only when a row is created, not each time it is bound.
            holder.attachmentType.setTextColor(THEME_COLOR);
            holder.documentNumber = (DisabledTextView) convertView.findViewById(R.id.AttachmentNum);
            holder.documentNumber.setTextColor(THEME_COLOR);
            holder.profilePendingImage = (ImageView) convertView.findViewById(R.id.profile_pendingImage);
            holder.attachPendingImage = (ImageView) convertView.findViewById(R.id.attach_pendingImage);
            holder.attachImage = (ImageView) convertView.findViewById(R.id.attach);
            holder.attachmentContainer = (LinearLayout) convertView.findViewById(R.id.attachmentContainer);
            holder.dateContainer = (RelativeLayout) convertView.findViewById(R.id.DateImagecontainer);
            holder.divider = (View) convertView.findViewById(com.huawei.hms.maps.R.id.divider);

            convertView.setTag(holder);
        } else {
            holder = (AttachmentHolder) convertView.getTag();
        }


        try {

            // A null from-date makes the equals calls below throw. The handler at the end catches
            // it.
            String date = ((AttachmentObject) items.get(position)).getFromDate().getValue();

            //Set dates in required format

            String expDate = ((AttachmentObject) items.get(position)).getExpiryDate().getValue();

            // Merges the two dates. From "A" and expiry "B" give "A - B". An empty from-date gives
            // "B". An empty or "-" expiry leaves "A" unchanged. A null expiry skips the merge.
            if (expDate != null) {
                if (date.equals(""))
                    date += expDate;
                else if (!expDate.equals("") && !expDate.equals("-"))
                    date += (" - " + expDate);
            }

            // The date container is shown only when the merged text is non-empty.
            if (!date.equals("")) {
                holder.date.setText(date);
                holder.dateContainer.setVisibility(View.VISIBLE);
            } else holder.dateContainer.setVisibility(View.GONE);

            String attachType = ((AttachmentObject) items.get(position)).getAttachmentType().getValue();

            // A null type, like a null document number below, changes nothing, so the recycled row
            // keeps its earlier text and visibility.
            if (attachType != null) {
                if (attachType.equals("") || attachType.equals("-")) {
                    holder.attachmentType.setVisibility(View.GONE);
                } else {
                    holder.attachmentType.setText(attachType);
                    holder.attachmentType.setVisibility(View.VISIBLE);
                }
            }
            String documentNumber = ((AttachmentObject) items.get(position)).getDocumentNumber().getValue();

            if (documentNumber != null) {
                // The document number is also hidden when it is a single space. A shown value gets
                // a " - " prefix so it reads after the type.
                if (documentNumber.equals("") || documentNumber.equals("-") || documentNumber.equals(" ")) {
                    holder.documentNumber.setVisibility(View.GONE);
                } else {
                    holder.documentNumber.setText(" - " + documentNumber);
                    holder.documentNumber.setVisibility(View.VISIBLE);
                }
            }

            // Status 1 shows the profile pending image. It also shows the attachment pending
            // image, but only when the merged date is empty. Any other status hides both.
            int status = ((AttachmentObject) items.get(position)).getWorkflowStatus();
            if (status == 1) {

                holder.profilePendingImage.setVisibility(View.VISIBLE);
                if (date.equals("")) {
                    holder.attachPendingImage.setVisibility(View.VISIBLE);
                } else {
                    holder.attachPendingImage.setVisibility(View.GONE);
                }
            } else {
                holder.profilePendingImage.setVisibility(View.GONE);
                holder.attachPendingImage.setVisibility(View.GONE);
            }

            String attachment = ((AttachmentObject) items.get(position)).getAttachment().getValue();
            // A null attachment value throws here, and the handler below then hides the container.
            if (attachment.equals("") || attachment.equals("-")) {
                holder.attachmentContainer.setVisibility(View.GONE);
            } else {
                holder.attachmentContainer.setVisibility(View.VISIBLE);
                holder.attachmentContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The value is read again at tap time, using the captured position, so it
                        // reflects the list as it is at that moment.
                        String attachURL = ((AttachmentObject) items.get(position)).getAttachment().getValue();
                        showAttachmentDialog(attachURL);
                    }
                });

            }

            // Hides the divider for the last row only; the first test is the one-row case of the
            // same rule. With 3 rows, positions 0 and 1 show it and position 2 hides it.
            if (getCount() == 1 || (getCount() > 1 && position == getCount() - 1)) {
                holder.divider.setVisibility(View.GONE);

            } else {
                holder.divider.setVisibility(View.VISIBLE);

            }


        } catch (Exception e) {
            // Any failure above leaves the remaining views of this row as they were on the
            // recycled view, except the attachment container, which is hidden.
            holder.attachmentContainer.setVisibility(View.GONE);
            e.printStackTrace();
        }

        return convertView;
    }
    /**
     * Shows a dialog with a single entry. No separate path is kept here, so the stored value is
     * appended to the base URL after one slash.
     */
    private void showAttachmentDialog(String URLWithName) {
        final String[] fileNames = { URLWithName };

        ArrayAdapter adapter = new ArrayAdapter<>(context, R.layout.mis_request_attachments_row, R.id.label, fileNames);
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        //Inflate layout
        LayoutInflater inflater = LayoutInflater.from(context);
        View attachmentListView = inflater.inflate(R.layout.attachments_listview, null);
        builder.setView(attachmentListView);
        builder.setTitle(context.getResources().getString(R.string.attachments));
        ListView listView = (ListView) attachmentListView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        final AlertDialog attachmentDialog = builder.create();
        attachmentDialog.show();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                attachmentDialog.dismiss();
                LocalStore localStore = new LocalStore(context);
                HashMap<String, String> settings = localStore.getSettingsValues();
                // For the value "files/x.pdf" the URL is the urlSettings value followed by
                // "/files/x.pdf".
                String finalURL = settings.get("urlSettings") + "/" + fileNames[position];
                DownloadHelper downloadHelper = new DownloadHelper(context, finalURL);
                downloadHelper.startDownload();
            }
        });
    }
    /**
     * Caches the row's views in the convertView tag, so getView looks them up once per inflated
     * row.
     */
    static class AttachmentHolder {
        DisabledTextView date, attachmentType, documentNumber;
        ImageView profilePendingImage, attachPendingImage, attachImage;
        LinearLayout attachmentContainer;
        RelativeLayout dateContainer;
        View divider;
    }
}
