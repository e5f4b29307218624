/*
 * Binds a list of disciplinary action records to RecyclerView rows, each showing the period, type,
 * amount and reason, plus optional link and attachment buttons. onCreateViewHolder inflates the
 * row and caches its views in a DisciplinaryViewHolder. onBindViewHolder forwards to bindItem,
 * which fills those views from the record at that position. Button taps go through openLink or
 * openAttachment to the listener registered with setListener, and they are dropped while no
 * listener is set.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.DisciplinaryActionsObject;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.CustomDisableTextView;
import com.fenrevan.android.mename.custom.CustomImageButtonViewBasic;
import com.fenrevan.android.mename.custom.DisabledTextView;

import java.util.List;

public class DisciplinaryActionsAdapter extends RecyclerView.Adapter
{
    /**
     * Raw list whose elements are cast to DisciplinaryActionsObject when read, so an element of
     * any other type fails with a ClassCastException at bind or tap time.
     */
    public List items;
    public Context context;
    public DisciplinaryActionListener listener;
    public DisciplinaryActionsAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
    }
    /**
     * Reads the record when the button is tapped, using the position captured in bindItem, and
     * passes its link string to the listener. The view argument is not used.
     */
    private void openLink(int position,View view)
    {
        if(listener!=null)
        {
            listener.onLinkClick(((DisciplinaryActionsObject)items.get(position)).getLink());
        }
    }
    private void openAttachment(int position,View view)
    {
        if(listener!=null)
        {
            listener.onAttachmentClick(((DisciplinaryActionsObject)items.get(position)).getAttachment());
        }
    }
    /**
     * The period line is the penalty date and the end date joined by a spaced dash, and each value
     * is read straight from the record.
     */
    public void bindItem(DisciplinaryViewHolder holder,final int position) {

        holder.dateText.setText(((DisciplinaryActionsObject)items.get(position)).getPenalty_date()+" - "+((DisciplinaryActionsObject)items.get(position)).getEnd_date());

        holder.typeText.setText(((DisciplinaryActionsObject)items.get(position)).getAction_Type());
        holder.amountText.setText(((DisciplinaryActionsObject)items.get(position)).getAction_Amount());
        holder.reasonText.setText(((DisciplinaryActionsObject)items.get(position)).getReason());
        // A link made only of whitespace counts as empty and hides the button. getLink must not
        // return null, because trim is called on it.
        if(((DisciplinaryActionsObject)items.get(position)).getLink().trim().isEmpty())
        {
            holder.viewButton.setVisibility(View.GONE);
        }
        else
        {
            holder.viewButton.setVisibility(View.VISIBLE);
        }
        // The listener is attached even when the button is hidden, since a GONE view receives no
        // taps. The position is fixed at bind time, so the adapter must be notified after the list
        // changes for taps to reach the matching record.
        holder.viewButton.setOnClickListener(view -> openLink(position,view));
        // The attachment button follows the same rule as the link button: an empty or
        // whitespace-only value hides it, and a null value would throw.
        if(((DisciplinaryActionsObject)items.get(position)).getAttachment().trim().isEmpty())
        {
            holder.attachmentButton.setVisibility(View.GONE);
        }
        else
        {
            holder.attachmentButton.setVisibility(View.VISIBLE);
        }
        holder.attachmentButton.setOnClickListener(view -> openAttachment(position,view));
        // The divider is hidden under the last row only. With 3 items, positions 0 and 1 show it
        // and position 2 hides it. A single item is also the last row, and the final branch covers
        // a count of 0, where no row is bound.
        if(getItemCount()==1)
            holder.divider.setVisibility(View.GONE);
        else if(getItemCount()>1)
        {
            if(position==getItemCount()-1)
                holder.divider.setVisibility(View.GONE);
            else
                holder.divider.setVisibility(View.VISIBLE);

        }
        else
            holder.divider.setVisibility(View.VISIBLE);
    }



    @Override
    public DisciplinaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        layout = R.layout.custom_disciplinary_actions;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new DisciplinaryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if (items != null) {
            return items.size();
        }
        return 0;
    }
    public void setListener(DisciplinaryActionListener listener) {
        this.listener = listener;
    }

    public class DisciplinaryViewHolder extends  RecyclerView.ViewHolder {
        public CustomDisableTextView dateText;
        public DisabledTextView typeText;
        public DisabledTextView amountText;
        public DisabledTextView reasonText;
        public CustomButtonView viewButton;
        public CustomImageButtonViewBasic attachmentButton;

        public View divider;

        public DisciplinaryViewHolder(View itemView) {
            super(itemView);

            dateText = itemView.findViewById(R.id.action_date);
            typeText = itemView.findViewById(R.id.action_type);
            amountText = itemView.findViewById(R.id.action_amount);
            reasonText = itemView.findViewById(R.id.action_reason);
            viewButton = itemView.findViewById(R.id.viewButton);
            attachmentButton = itemView.findViewById(R.id.attachmentButton);
            divider = itemView.findViewById(R.id.divider);
        }
    }
    /**
     * Receives the raw link or attachment string of the tapped record. The adapter opens nothing
     * itself.
     */
    public interface DisciplinaryActionListener {
        void onLinkClick(String link);
        void onAttachmentClick(String attachment);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((DisciplinaryViewHolder) holder, position);
    }

}
