package app.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.InternalRequestionDetails;
import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.TrainingDetails;
import com.fenrevan.android.mename.bean.Announcement;
import com.fenrevan.android.mename.bean.Attachments;
import com.fenrevan.android.mename.custom.CustomImageButtonViewBasic;
import com.fenrevan.android.mename.custom.DisabledTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.text.TextFormatter;
import app.util2.DownloadHelper;
import app.util2.LocalStore;
import app.util2.Logger;
import app.util2.ObfuscatedCodec;

public class AnnouncementsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Raw list whose elements are cast to Announcement at bind time; a null list shows zero rows.
     */
    public ArrayList announcements;
    public LayoutInflater inflater;
    public int displayMode;

    public AnnouncementsAdapter(ArrayList announcements, int displayMode, Context context) {
        this.context = context;
        this.announcements = announcements;
        this.inflater = LayoutInflater.from(context);
        this.displayMode = displayMode;
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return announcements == null ? 0 : announcements.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates AnnouncementViewHolder
        // instances.
        AnnouncementViewHolder viewHolder = (AnnouncementViewHolder) holder;
        bindAnnouncement(viewHolder, position);

    }

    public void bindAnnouncement(AnnouncementViewHolder holder, int position) {
        String title =   ((Announcement) announcements.get(position)).getTitle();
        String description =  ((Announcement) announcements.get(position)).getDescription();
        try {
            // The description may be Base64 encoded
            if (isBase64(description)) {
                // Decodes the item's raw description, the same value that passed isBase64. Any
                // decoding failure is caught below and the raw text is kept, so a plain sentence
                // such as one with spaces is never altered.
                byte[] data = Base64.decode(((Announcement) announcements.get(position)).getDescription(), Base64.DEFAULT);
                // new String(byte[]) uses the platform default charset to turn the decoded bytes
                // into text.
                description = new String(data);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        holder.titleText.setText(TextFormatter.format(title));
        holder.titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first URL in the title is opened; a title with no match makes the tap
                // do nothing.
                List<String> urls = extractUrls(title);
                if (urls.size() > 0) {
                    // toWebUri adds an http scheme when the match has none, so ACTION_VIEW
                    // receives a URI a browser can resolve.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, toWebUri(urls.get(0)));
                    context.startActivity(browserIntent);
                }
            }
        });
        // The anonymous listener can only capture an effectively final variable, and description
        // is reassigned above, so it is copied here.
        String finalDescription = description;
        holder.descriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> urls = extractUrls(finalDescription);
                if (urls.size() > 0) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, toWebUri(urls.get(0)));
                    context.startActivity(browserIntent);
                }
            }
        });
        // No reference to the binder is kept, so whatever it does to the holder happens during
        // construction.
        new HtmlTextBinder(context, holder, description);

        String attachment = ObfuscatedCodec.decrypt(((Announcement) announcements.get(position)).getSupport_documents());

        // An empty result hides the attachment button; any other value shows it.
        if (attachment == null || attachment.isEmpty()) {
            holder.attachmentButton.setVisibility(View.GONE);
        } else {
            holder.attachmentButton.setVisibility(View.VISIBLE);
        }

        Logger.debug("Attachment",attachment);

        if (attachment.length() > 0) {
            final Attachments attachments = new Attachments();
            try {
                // Splits on commas and trims whitespace around each one, so "docs/a.pdf, b.pdf"
                // gives ["docs/a.pdf", "b.pdf"].
                List<String> images = Arrays.asList(attachment.split("\\s*,\\s*"));
                List<String> filesName = new ArrayList<>();

                for (int i = 0; i < images.size(); i++) {
                    // The first entry carries the folder: for "docs/a.pdf" the path becomes "docs"
                    // and the name "a.pdf". Later entries are stored as given and later joined to
                    // that same path. With no slash, lastIndexOf returns -1, the name is the whole
                    // entry, and Math.max makes the path the empty string.
                    if (i == 0) {
                        attachments.setFilesName(images);
                        int index = images.get(i).lastIndexOf("/");
                        String fileName = images.get(i).substring(index + 1);
                        attachments.setPath(images.get(i).substring(0, Math.max(index, 0)));
                        filesName.add(fileName);

                    } else {
                        filesName.add(images.get(i));
                    }
                }
                // Replaces the raw list set on the first pass with the bare file names, so the
                // dialog lists ["a.pdf", "b.pdf"].
                attachments.setFilesName(filesName);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

            holder.attachmentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                        openAttachments(AnnouncementsAdapter.this, attachments);
                }
            });
        }
        // The training flag is checked first, so an item with both flags equal to "1" (any case)
        // opens TrainingDetails. Errors while reading the item are caught and the tap does
        // nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if(null != ((Announcement) announcements.get(position)).getIsTraining() &&
                            ((Announcement) announcements.get(position)).getIsTraining().equalsIgnoreCase("1")) {
                        Intent loginIntent = new Intent(context, TrainingDetails.class);
                        loginIntent.putExtra("trainingSerial", ((Announcement) announcements.get(position)).getInternalSerial());
                        context.startActivity(loginIntent);
                    }
                    else if(null != ((Announcement) announcements.get(position)).getIs_Requisition() &&
                            ((Announcement) announcements.get(position)).getIs_Requisition().equalsIgnoreCase("1")) {
                        Intent loginIntent = new Intent(context, InternalRequestionDetails.class);
                        loginIntent.putExtra("requisitionSerial", ((Announcement) announcements.get(position)).getRequisitionـnum());
                        loginIntent.putExtra("ReqBranch", ((Announcement) announcements.get(position)).getReqBranch());
                        context.startActivity(loginIntent);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public AnnouncementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_announcement, parent, false);
        return new AnnouncementViewHolder(view);
    }

    /**
     * Returns every Patterns.WEB_URL match in order of appearance, logging each one; callers only
     * use the first.
     */
    public static  List<String> extractUrls(String input)
    {
        List<String> result = new ArrayList<String>();
        Matcher m = Patterns.WEB_URL.matcher(input);
        while(m.find())
        {
            String urlStr = m.group();
            Logger.info("TAG", "URL extracted: " + urlStr);
            result.add(urlStr);
        }

        return result;
    }

    /**
     * The ^ and $ anchors force the whole string to match. Its length must be a multiple of four
     * and padding may appear only at the end. The empty string fails because the final group needs
     * four characters, and text containing line breaks or spaces fails too.
     */
    public boolean isBase64(String str) {
        String regex = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        if(m.find()){
            return true;
        }
        return false;
    }

    private static Uri toWebUri(String url) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null) {
            uri = Uri.parse("http://" + url);
        }
        return uri;
    }

    public static Context getContext(AnnouncementsAdapter adapter) {
        return adapter.context;
    }

    public static void openAttachments(AnnouncementsAdapter adapter, Attachments attachments) {
        adapter.showAttachments(attachments);
    }

    public static ArrayList getAnnouncements(AnnouncementsAdapter adapter) {
        return adapter.announcements;
    }

    /**
     * Builds the dialog from attachments_listview and lists the file names through
     * mis_request_attachments_row. It requires getFilesName to be non-null.
     */
    public final void showAttachments(final Attachments attachments) {
        // The same array feeds the list and the click handler, so a row position maps directly to
        // its file name.
        String[] fileNames = (attachments.getFilesName()).toArray(new String[attachments.getFilesName().size()]);
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(context, R.layout.mis_request_attachments_row, R.id.label, fileNames);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);


        LayoutInflater inflater = LayoutInflater.from(context);
        View convertView = inflater.inflate(R.layout.attachments_listview, null);
        builder.setView(convertView);

        builder.setTitle(context.getResources().getString(R.string.attachments));
        ListView lv = (ListView) convertView.findViewById(R.id.listView);
        lv.setAdapter(listAdapter);

        final AlertDialog dialog = builder.create();

        dialog.show();
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                dialog.dismiss();

                // The URL is the urlSettings value, then the attachment path, a slash and the
                // name. Path "docs" and name "b.pdf" give base + "docs/b.pdf", and an empty path
                // gives base + "/b.pdf".
                String url = (String) new LocalStore(context).getSettingsValues().get("urlSettings") + attachments.getPath() + "/" + fileNames[position];
                new DownloadHelper(context, url).startDownload();

            }
        });
    }

    /**
     * Holds the three row views so they are looked up once per inflated row, not on every bind.
     */
    public static class AnnouncementViewHolder extends RecyclerView.ViewHolder {
        public DisabledTextView titleText;
        public DisabledTextView descriptionText;
        public CustomImageButtonViewBasic attachmentButton;

        public AnnouncementViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.Title);
            descriptionText = itemView.findViewById(R.id.Description);
            attachmentButton = itemView.findViewById(R.id.ic_attachment);

        }
    }
}
