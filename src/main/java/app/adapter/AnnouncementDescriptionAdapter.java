/*
 * Fills list rows with an announcement's title and description. An attachment button appears only
 * when the support-document string decodes to something non-empty. The decoded string is split on
 * commas into a folder path, taken from the first entry, plus file names, and the button's click
 * opens showAttachments. There the names appear in a dialog; a tap dismisses it and downloads base
 * + path + "/" + name through DownloadHelper, with the base read from the "urlSettings" setting in
 * LocalStore. Each row keeps a holder in its view tag for reuse.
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
import android.widget.ListView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Announcement;
import com.fenrevan.android.mename.bean.Attachments;
import com.fenrevan.android.mename.custom.CustomImageButtonViewBasic;
import com.fenrevan.android.mename.custom.DisabledTextView;

import app.util2.DownloadHelper;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ObfuscatedCodec;
import app.text.TextFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AnnouncementDescriptionAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private int layoutResId;
    /**
     * The caller's list is kept by reference, and each element is cast to Announcement in getView.
     */
    private ArrayList items;
    private Context context;

    public AnnouncementDescriptionAdapter(ArrayList items, int layoutResourceId, Context context) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResourceId;
    }

    /**
     * Builds a dialog over attachments_listview whose rows show the file names in order. stockArr
     * is kept so the tapped position picks the same name the user saw.
     */
    private void showAttachments(final Attachments attachments) {
        final String[] stockArr = attachments.getFilesName().toArray(new String[attachments.getFilesName().size()]);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.mis_request_attachments_row, R.id.label, stockArr);
        final AlertDialog.Builder alert = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialog_view = inflater.inflate(R.layout.attachments_listview, null);
        alert.setView(dialog_view);
        alert.setTitle(context.getResources().getString(R.string.attachments));
        final ListView listView = (ListView) dialog_view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        final AlertDialog dialog = alert.create();
        dialog.show();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                LocalStore localStore = new LocalStore(context);
                Map<String, String> preferencesMap = localStore.getSettingsValues();
                // LocalStore is read on each tap, so a changed "urlSettings" value applies to the
                // next download. For base B, path "docs" and name "x.pdf" the link is B +
                // "docs/x.pdf".
                String downloadLink = preferencesMap.get("urlSettings") + attachments.getPath() + "/" + stockArr[position];
                DownloadHelper downloadHelper = new DownloadHelper(context, downloadLink);
                downloadHelper.startDownload();

            }
        });
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Holds the row's child views so a reused row needs no new lookups.
        class DescriptionHolder {
            DisabledTextView titleText;
            DisabledTextView descriptionText;
            CustomImageButtonViewBasic attachmentButton;
        }

        DescriptionHolder holder;
        // Only a fresh inflation creates a holder. Reused rows get theirs back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, null);
            holder = new DescriptionHolder();

            holder.titleText = (DisabledTextView) convertView.findViewById(R.id.Title);
            holder.descriptionText = (DisabledTextView) convertView.findViewById(R.id.Description);
            holder.attachmentButton = (CustomImageButtonViewBasic) convertView.findViewById(R.id.ic_attachment);
            convertView.setTag(holder);

        } else {
            holder = (DescriptionHolder) convertView.getTag();
        }
        // Formatting errors are printed and do not stop the attachment part of the row from
        // binding.
        try {
            String title = ((Announcement) items.get(position)).getTitle();
            String description = ((Announcement) items.get(position)).getDescription();

            holder.titleText.setText(TextFormatter.format(title));
            holder.descriptionText.setText(TextFormatter.format(description));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The button's visibility is reset on every bind because recycled rows carry the previous
        // announcement's state.
        String attachmentString = ObfuscatedCodec.decrypt(((Announcement) items.get(position)).getSupport_documents());

        if (attachmentString == null || attachmentString.isEmpty()) {
            holder.attachmentButton.setVisibility(View.GONE);
        } else {
            holder.attachmentButton.setVisibility(View.VISIBLE);
        }

        Logger.debug("Attachment", attachmentString);

        // Only a non-empty string gets parsed and gets a listener; otherwise the button stays
        // hidden.
        if (attachmentString.length() > 0) {
            final Attachments attachments = new Attachments();
            try {
                // The first entry carries the folder path; the rest are plain file names
                List<String> items = Arrays.asList(attachmentString.split("\\s*,\\s*"));
                // Spaces around commas are dropped by the split, e.g. "a/x.pdf, y.pdf" gives
                // "a/x.pdf" and "y.pdf".
                List<String> newItems = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    if (i == 0) {
                        attachments.setFilesName(items);
                        // The last slash is taken from the first entry. With no slash, the path
                        // is empty.
                        int lastIndexOfSlash = items.get(i).lastIndexOf("/");
                        // For "a/x.pdf" the last slash is at 1, giving the name "x.pdf" and the
                        // path "a". Later entries are added unchanged, so only the first entry can
                        // carry a folder.
                        String fileName = items.get(i).substring(lastIndexOfSlash + 1);
                        attachments.setPath(items.get(i).substring(0, Math.max(lastIndexOfSlash, 0)));
                        newItems.add(fileName);
                    } else {
                        newItems.add(items.get(i));
                    }
                }
                // Replaces the raw entries stored at i == 0 with the cleaned names.
                attachments.setFilesName(newItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.attachmentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAttachments(attachments);
                }
            });
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        if (items == null)
            return 0;
        else
            return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; getView reads items directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
