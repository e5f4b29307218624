/*
 * Renders a fixed four-section accordion in which each row shows a title header. Tapping a header
 * expands that row's content and collapses whichever row was open. expandedPosition is shared by
 * all holders and records the single open row, or -1 for none; bind reapplies it without animation
 * when rows are rebound. Row 3 shows its description through a nested CompetenciesAdapter list
 * laid out left-to-right or right-to-left by language. The other rows show the description as HTML
 * reduced to plain text. The ExpansionListener hears true when an open row collapses and false
 * when a row opens.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.R;

import app.util2.AppUtils;
import app.util2.Logger;

import java.util.ArrayList;
import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class JobDescriptionAdapter extends RecyclerView.Adapter<JobDescriptionAdapter.JobDescriptionHolder> {

    /**
     * -1 means nothing is expanded; any other value is the adapter position of the one open row.
     */
    private int expandedPosition = -1;
    private ExpansionListener listener;
    private Context context;
    private List titles = new ArrayList();
    private List descriptions;
    private RecyclerView recyclerView;
    private CompetenciesAdapter contentAdapter;
    private List<String> newContent = new ArrayList<>();
    /**
     * Theme color shared by all holders. Every holder constructor overwrites it with the current
     * value, and onClick paints the open header and border with it.
     */
    private Integer color;

    public JobDescriptionAdapter(RecyclerView recyclerView, Context context, JobDescriptionAdapter.ExpansionListener listener, List titles, List descriptions) {
        this.recyclerView = recyclerView;
        this.context = context;
        this.listener = listener;
        this.titles = titles;
        this.descriptions = descriptions;
    }

    @Override
    public JobDescriptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(
                R.layout.job_description_recycler_item,
                parent,
                false);
        return new JobDescriptionHolder(view);
    }

    @Override
    public void onBindViewHolder(JobDescriptionHolder holder, int position) {
        holder.bind();
    }

    @Override
    public int getItemCount() {
        // Always four rows, so titles and descriptions each need at least four entries, and entry
        // 3 of descriptions is cast to String for CompetenciesAdapter.
        return 4;
    }

    public class JobDescriptionHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ExpandableLayout.OnExpansionUpdateListener {
        ExpandableLayout expandableLayout;
        public TextView contentText;
        public RecyclerView contentRecycler;
        TextView headerText;
        ImageView arrowImage;
        LinearLayout headerLayout;
        View border;

        public JobDescriptionHolder(View itemView) {
            super(itemView);

            context.getSharedPreferences("Colors", Context.MODE_PRIVATE);
            color = AppUtils.getThemeColor(context, true);

            expandableLayout = (ExpandableLayout) itemView.findViewById(R.id.expandable_layout);
            expandableLayout.setOnExpansionUpdateListener(this);
            contentText = (TextView) itemView.findViewById(R.id.content_expandable);
            contentRecycler = (RecyclerView) itemView.findViewById(R.id.content_expandable_recycler);

            headerText = (TextView) itemView.findViewById(R.id.expand_button_header);
            headerLayout = (LinearLayout) itemView.findViewById(R.id.header_layout);
            border = itemView.findViewById(R.id.border);
            arrowImage = (ImageView) itemView.findViewById(R.id.img_arrow);
            headerText.setOnClickListener(this);
            headerLayout.setOnClickListener(this);
        }

        @Override
        public void onExpansionUpdate(float progress, int state) {
            Logger.info("ExpandableLayout", "State: " + state);
            // 2 = expanding
            if (state == 2) {
                // Scrolls while the row opens so its growing content moves into view.
                getRecyclerView().smoothScrollToPosition(getAdapterPosition());
            }
        }

        public void bind() {
            // The holder reads its own position, which is why onBindViewHolder passes nothing.
            int position = this.getAdapterPosition();
            boolean isExpanded = position == getExpandedPosition();

            headerText.setText((CharSequence) titles.get(position));
            if (position == 3){
                contentRecycler = (RecyclerView) itemView.findViewById(R.id.content_expandable_recycler);
                // A new CompetenciesAdapter is built from descriptions.get(3) on every bind of
                // that row.
                contentAdapter = new CompetenciesAdapter((String) descriptions.get(position));
                LinearLayoutManager layoutManagerContent = new LinearLayoutManager(context);
                contentRecycler.setLayoutManager(layoutManagerContent);
                updateLayoutDirection();
                contentRecycler.setAdapter(contentAdapter);
            }else {
                // FROM_HTML_MODE_LEGACY parses the markup and toString drops the spans, so only
                // the text remains, e.g. "<b>Lead</b> team" shows as "Lead team".
                contentText.setText(androidx.core.text.HtmlCompat.fromHtml((String) descriptions.get(position),androidx.core.text.HtmlCompat.FROM_HTML_MODE_LEGACY).toString());
                contentText.setTextSize(16);
                contentText.setTextColor(Color.BLACK);
            }

            headerText.setSelected(isExpanded);
            // Passing false skips the animation, so a rebound or recycled row snaps straight to
            // the stored state.
            expandableLayout.setExpanded(isExpanded, false);
        }

        private void updateLayoutDirection(){
            // English gets left-to-right; every other language gets right-to-left.
            int status = AppUtils.isEnglishLanguage()? View.LAYOUT_DIRECTION_LTR : View.LAYOUT_DIRECTION_RTL;
            contentRecycler.setLayoutDirection(status);
        }

        @Override
        public void onClick(View view) {
            // Looks up the holder of the currently open row. It is null when that row is not on
            // screen, and then only expandedPosition is updated below.
            JobDescriptionHolder holder = (JobDescriptionHolder) getRecyclerView().findViewHolderForAdapterPosition(getExpandedPosition());
            if (holder != null) {
                holder.headerText.setSelected(false);
                holder.headerLayout.setSelected(false);
                holder.expandableLayout.collapse();
                holder.arrowImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_expandable_down));
                holder.headerText.setTextColor(context.getResources().getColor(R.color.black));
                holder.border.setVisibility(View.GONE);
                // Fires true for each collapse, so switching from one row to another reports true
                // and then false.
                listener.onExpansionChanged(true);
            }

            int position = getAdapterPosition();
            // Tapping the open row only clears the marker, since the block above has already
            // collapsed it.
            if (position == getExpandedPosition()) {

                expandedPosition = -1;
            } else {

                headerText.setSelected(true);
                headerLayout.setSelected(true);
                expandableLayout.expand();
                expandedPosition = position;
                arrowImage.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_arrow_expandable_up));
                // Uses the shared theme color captured when the holders were created.
                headerText.setTextColor(color);
                border.setVisibility(View.VISIBLE);
                border.setBackgroundColor(color);
                listener.onExpansionChanged(false);
            }
        }
    }

    public int getExpandedPosition() {
        return expandedPosition;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public interface ExpansionListener {
        /**
         * hide is true after a collapse and false after an expansion.
         */
        void onExpansionChanged(boolean hide);
    }
}
