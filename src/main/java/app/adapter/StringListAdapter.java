/*
 * Lists plain strings as clickable text rows in a RecyclerView. A tapped string is reported to an
 * ItemClickListener together with the fixed itemTag given at construction. onBindViewHolder hands
 * each row to bindItem, which sets the text and attaches the click handler.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.R;

import java.util.List;

public class StringListAdapter extends RecyclerView.Adapter<StringListAdapter.ItemViewHolder> {

    /**
     * Raw list; each element must be a String, or the casts in bindItem throw ClassCastException.
     * It must also be non-null, since getItemCount calls size() on it.
     */
    private List items;

    public interface ItemClickListener {
        void onItemClick(String item_name, int item_id);
    }

    private Context context;
    /**
     * The same value is returned with every click, so one listener can tell which list a click
     * came from.
     */
    private int itemTag;
    private ItemClickListener listener;

    public StringListAdapter(Context context, List items, int itemTag, ItemClickListener listener) {
        this.items = items;
        this.context = context;
        this.itemTag = itemTag;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customfield_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(ItemViewHolder holder, int position) {
        holder.itemText.setText((String) items.get(position));

        // The handler looks up the string at the position captured when the row was bound.
        // listener must be non-null when a row is tapped, or the tap throws NullPointerException.
        holder.itemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick((String) items.get(position), itemTag);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Static holder that finds the single text view once per row.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView itemText;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            itemText = itemView.findViewById(R.id.item_name);
        }
    }
}
