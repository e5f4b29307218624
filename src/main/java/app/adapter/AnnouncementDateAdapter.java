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
import android.widget.ListView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Announcement;
import com.fenrevan.android.mename.bean.Attachments;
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

public class AnnouncementDateAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private int layoutResId;
    /**
     * Kept by reference from the caller; getView casts each element to Announcement.
     */
    private ArrayList items;
    private Context context;

    public AnnouncementDateAdapter(ArrayList items, int layoutResourceId, Context context) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResourceId;

    }

    /**
     * Shows the parsed file names in a dialog and starts a download for the tapped one. stockArr
     * is captured by the click listener, so the tapped position maps to the name shown on that
     * row.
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
                // The address is the "urlSettings" base, then the folder path, a slash and the
                // name. For base B, path "docs/hr" and name "a.pdf" it is B + "docs/hr/a.pdf";
                // nothing is inserted between the base and the path.
                String downloadLink = preferencesMap.get("urlSettings") + attachments.getPath() + "/" + stockArr[position];
                DownloadHelper downloadHelper = new DownloadHelper(context, downloadLink);
                downloadHelper.startDownload();

            }
        });
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Caches the row's child views so a recycled row skips the findViewById lookups.
        class DateHolder {
            DisabledTextView titleText;
            DisabledTextView dateText;
            ImageView attachmentIcon;
            View divider;

        }

        DateHolder holder;
        // A null convertView means there is no row to reuse, so one is inflated and its holder is
        // stored as the tag. Otherwise the tag is read back.
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, null);
            holder = new DateHolder();

            holder.titleText = (DisabledTextView) convertView.findViewById(R.id.announcement_title_textview);
            holder.dateText = (DisabledTextView) convertView.findViewById(R.id.announcement_date_textview);
            holder.attachmentIcon = (ImageView) convertView.findViewById(R.id.ic_attachment);
            holder.divider = (View) convertView.findViewById(com.huawei.hms.maps.R.id.divider);
            convertView.setTag(holder);

        } else {
            holder = (DateHolder) convertView.getTag();
        }
        // Errors while reading or formatting the title and date are printed and swallowed, so the
        // rest of the row still binds.
        try {
            String title = ((Announcement) items.get(position)).getTitle();
            String date = ((Announcement) items.get(position)).getFromDate();
            holder.titleText.setText(TextFormatter.format(title));
            holder.dateText.setText(TextFormatter.format(date));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The divider is hidden only under the last row. With 3 rows, positions 0 and 1 show it
        // and position 2 does not. A single row is also the last row, so the count == 1 test gives
        // the same result.
        if (getCount() == 1 || (getCount() > 1 && position == getCount() - 1)) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Visibility is set in both branches because a recycled row keeps the icon state of the
        // announcement it showed before.
        String attachmentString = ObfuscatedCodec.decrypt(((Announcement) items.get(position)).getSupport_documents());

        if (attachmentString == null || attachmentString.isEmpty()) {
            holder.attachmentIcon.setVisibility(View.GONE);
        } else {
            holder.attachmentIcon.setVisibility(View.VISIBLE);
        }

        Logger.debug("Attachment", attachmentString);

        // The click listener is attached only when there are attachments. Without them the icon is
        // GONE and cannot be tapped.
        if (attachmentString.length() > 0) {
            final Attachments attachments = new Attachments();
            try {
                // The first entry carries the folder path; the rest are plain file names
                List<String> items = Arrays.asList(attachmentString.split("\\s*,\\s*"));
                // The split pattern trims blanks around each comma, so "docs/hr/a.pdf , b.pdf"
                // yields "docs/hr/a.pdf" and "b.pdf".
                List<String> newItems = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    if (i == 0) {
                        attachments.setFilesName(items);
                        // The last slash is taken from the first entry. With no slash, the path
                        // is empty.
                        int lastIndexOfSlash = items.get(i).lastIndexOf("/");
                        // With "docs/hr/a.pdf" the last slash is at index 7, so the name is
                        // "a.pdf" and the path, cut just before that slash, is "docs/hr".
                        String fileName = items.get(i).substring(lastIndexOfSlash + 1);
                        attachments.setPath(items.get(i).substring(0, Math.max(lastIndexOfSlash, 0)));
                        newItems.add(fileName);
                    } else {
                        newItems.add(items.get(i));
                    }
                }
                // The cleaned list replaces the raw entries stored at i == 0, so the dialog shows
                // bare names only.
                attachments.setFilesName(newItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.attachmentIcon.setOnClickListener(new View.OnClickListener() {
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
        // A null list counts as empty, so no rows are shown.
        if (items == null)
            return 0;
        else
            return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position; rows are bound straight from items in getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
