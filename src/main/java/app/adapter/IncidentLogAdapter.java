/*
 * Feeds a RecyclerView with incident log rows: each row shows the category and the note as one
 * HTML line, then the formatted date and a name. onCreateViewHolder inflates the row and caches
 * its three text views in ViewHolder, and onBindViewHolder fills them from the incident at that
 * position.
 */
package app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.IncidentLog;
import com.fenrevan.android.mename.custom.CustomDisableTextViewBasic;
import com.fenrevan.android.mename.custom.DisabledTextView;

import java.util.ArrayList;

public class IncidentLogAdapter extends RecyclerView.Adapter {
    /**
     * Color text placed in the category's font tag as given, e.g. "#FF0000".
     */
    private String categoryColor;
    private Context context;
    private ArrayList incidents;

    public IncidentLogAdapter(Context context, ArrayList incidents, String color) {
        this.context = context;
        this.incidents = incidents;
        this.categoryColor = color;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates this class's ViewHolder.
        bindIncident((ViewHolder) holder, position);
    }

    private void bindIncident(ViewHolder holder, int i) {
        // Example: category "Late" in color "#FF0000" with note "N" gives <font
        // color=#FF0000>Late</font>:<font color=#000000>N</font>, so the note is always black.
        String coloredCategory = colorize(((IncidentLog) this.incidents.get(i)).getCategory(), this.categoryColor);
        String coloredNote = colorize(((IncidentLog) this.incidents.get(i)).getNote(), "#000000");
        holder.noteText.setText(Html.fromHtml(coloredCategory + ":" + coloredNote));
        holder.dateText.setText(((IncidentLog) this.incidents.get(i)).getIncidentDateFormatted());
        holder.managerNameText.setText(((IncidentLog) this.incidents.get(i)).getName());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params without adding it; RecyclerView attaches it itself.
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_get_incident_log, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        ArrayList arrayList = this.incidents;
        if (arrayList != null) {
            return arrayList.size();
        }
        return 0;
    }

    private String colorize(String text, String color) {
        return "<font color=" + color + ">" + text + "</font>";
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        CustomDisableTextViewBasic noteText;
        DisabledTextView dateText, managerNameText;

        ViewHolder(View view) {
            super(view);
            noteText = (CustomDisableTextViewBasic) view.findViewById(R.id.note);
            dateText = (DisabledTextView) view.findViewById(R.id.date);
            managerNameText = (DisabledTextView) view.findViewById(R.id.mangername);
        }
    }
}
