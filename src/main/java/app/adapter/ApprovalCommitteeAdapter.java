/*
 * Binds approval committee entries into RecyclerView rows that show the name, the notes and a
 * status line in the theme color, and turns an encoded attachments string into a clickable list of
 * files. onCreateViewHolder inflates each row into an ApprovalCommitteeHolder, and
 * onBindViewHolder hands it to bindItem. bindItem builds an Attachments value, and the row's click
 * handlers pass it to showAttachments. showAttachments stores the names in the fileNames field and
 * shows them in a dialog. A tap on a name downloads that file from the base URL in the LocalStore
 * settings, joined with the stored path.
 */
package app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.ApprovalComitteeModel;
import com.fenrevan.android.mename.bean.Attachments;
import com.fenrevan.android.mename.custom.CustomImageButtonViewBasic;

import app.util2.AppUtils;
import app.util2.DownloadHelper;
import app.util2.LocalStore;
import app.util2.ObfuscatedCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ApprovalCommitteeAdapter extends RecyclerView.Adapter {

    /**
     * Raw list whose entries are cast to ApprovalComitteeModel in bindItem, so an element of any
     * other type throws ClassCastException there.
     */
    private List items;
    private Context context;
    /**
     * Written by showAttachments and read by the dialog's item click when the tap happens, so a
     * tap indexes whichever list was opened last.
     */
    private String[] fileNames;

    public class ApprovalCommitteeHolder extends RecyclerView.ViewHolder {

        TextView committeeName, committeeDesc, committeeNotes;
        LinearLayout attachmentHolder;
        TextView attachmentsLabel;
        CustomImageButtonViewBasic attachmentButton;

        public ApprovalCommitteeHolder(View itemView) {
            super(itemView);

            committeeName = (TextView) (itemView.findViewById(R.id.committee_name));
            committeeDesc = (TextView) (itemView.findViewById(R.id.committee_desc));
            committeeNotes = (TextView) (itemView.findViewById(R.id.committee_note));
            attachmentHolder = (LinearLayout) (itemView.findViewById(R.id.attachmentHolder));
            attachmentsLabel = (TextView) (itemView.findViewById(R.id.approv_attachments_list_label));
            attachmentButton = (CustomImageButtonViewBasic) (itemView.findViewById(R.id.attachmentButton));
        }
    }

    public ApprovalCommitteeAdapter(List items, Context context) {

        this.items = items;
        this.context = context;
    }

    public void bindItem(ApprovalCommitteeHolder holder, int position) {
        final ApprovalComitteeModel model = (ApprovalComitteeModel) items.get(position);
        holder.committeeName.setText(model.getCommittee_name());
        holder.committeeNotes.setText(model.getCommittee_notes());
        holder.committeeDesc.setText(model.getStatus_desc());
        final int THEME_COLOR = AppUtils.getThemeColor(context, true);
        holder.committeeDesc.setTextColor(THEME_COLOR);

        // A null or empty attachments string hides the holder. Only a non-empty string goes on to
        // be decoded.
        if (model.getCommittee_attachments() == null || model.getCommittee_attachments().isEmpty()) {
            holder.attachmentHolder.setVisibility(View.GONE);
        } else {
            holder.attachmentHolder.setVisibility(View.VISIBLE);
            // The decoded text is expected to hold comma-separated entries, the first of which
            // carries the folder path.
            String decryptedString = ObfuscatedCodec.decrypt(model.getCommittee_attachments());
            if (decryptedString.length() > 0) {
                final Attachments attachments = new Attachments();
                try {

                    // Splits on commas and trims the spaces around them: "docs/a/x.pdf , y.pdf"
                    // gives ["docs/a/x.pdf", "y.pdf"].
                    List element = Arrays.asList(decryptedString.split("\\s*,\\s*"));

                    List<String> files = new ArrayList<>();
                    for (int i = 0; i < element.size(); i++) {
                        if (i == 0) {
                            attachments.setFilesName(element);
                            // The index of the last slash in the whole decoded string is applied
                            // to the first entry. In the example it is 6, so the name becomes
                            // "x.pdf" and the shared path "docs/a". The remaining entries are kept
                            // as bare names.
                            int pathEnd = decryptedString.lastIndexOf("/");
                            String fileName = ((String) element.get(i)).substring(pathEnd + 1);
                            attachments.setPath(((String) element.get(i)).substring(0, pathEnd));
                            files.add(fileName);

                        } else {
                            files.add((String) element.get(i));
                        }
                    }

                    // Replaces the raw list set in the first pass with the list whose first entry
                    // has had its path removed.
                    attachments.setFilesName(files);
                    holder.attachmentsLabel.setText(context.getResources().getString(R.string.attachments));
                } catch (Exception e) {
                    // With no slash the index is -1 and substring(0, -1) throws. The catch only
                    // logs it, so attachments keeps the unsplit list set in the first pass and has
                    // no path, and the click handlers below are still attached.
                    e.printStackTrace();
                }

                holder.attachmentButton.setVisibility(View.VISIBLE);
                //show attachment holder as row not button
                holder.attachmentHolder.setVisibility(View.VISIBLE);
                holder.attachmentButton.setButtonId(position);
                // The button and the whole holder open the same dialog, with this row's
                // Attachments captured in the listener.
                holder.attachmentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAttachments(attachments);
                    }
                });

                holder.attachmentHolder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showAttachments(attachments);
                    }
                });
            }
        }

    }

    /**
     * Turns the stored names into the array that both the dialog adapter and the tap handler use.
     * A first entry that still holds a comma is split again; otherwise the list is copied as it
     * is.
     */
    private void showAttachments(final Attachments attachments) {
        if (attachments.getFilesName().get(0).contains(",")) {
            fileNames = attachments.getFilesName().get(0).split(",");
        } else {
            fileNames = attachments.getFilesName().toArray(new String[attachments.getFilesName().size()]);
        }

        ArrayAdapter adapter = new ArrayAdapter<>(context, R.layout.mis_request_attachments_row, R.id.label, fileNames);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.attachments_listview, null);
        builder.setView(view);
        builder.setTitle(context.getResources().getString(R.string.attachments));
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        final AlertDialog dialog = builder.create();
        dialog.show();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                LocalStore localStore = new LocalStore(context);
                HashMap<String, String> settings = localStore.getSettingsValues();
                // Joins the settings base URL, the shared path, a slash and the tapped name, for
                // example base + "docs/a" + "/" + "y.pdf". A missing urlSettings key puts the text
                // "null" in front.
                String finalURL = settings.get("urlSettings") + attachments.getPath() + "/" + fileNames[position];
                DownloadHelper downloadHelper = new DownloadHelper(context, finalURL);
                downloadHelper.startDownload();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ApprovalCommitteeHolder.
        bindItem((ApprovalCommitteeAdapter.ApprovalCommitteeHolder) holder, position);
    }

    @Override
    public ApprovalCommitteeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, because RecyclerView adds the rows
        // itself.
        View customView = LayoutInflater.from(parent.getContext()).inflate(R.layout.approval_committee_item, parent, false);
        ApprovalCommitteeHolder holder = new ApprovalCommitteeHolder(customView);

        return holder;
    }
}
