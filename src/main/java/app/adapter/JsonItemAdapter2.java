/*
 * Lists JSONItem entries as clickable text rows in a RecyclerView. A tapped entry is reported to a
 * JsonItemClickListener together with the fixed itemTag given at construction. onBindViewHolder
 * delegates to bindItem, which sets the row text and attaches the click handler to the row's text
 * view.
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
import com.fenrevan.android.mename.bean.JSONItem;

import java.util.List;

public class JsonItemAdapter2 extends RecyclerView.Adapter<JsonItemAdapter2.ItemViewHolder> {

    /**
     * Raw list; every element must be a JSONItem, or the casts in bindItem throw
     * ClassCastException.
     */
    private List items;

    public interface JsonItemClickListener {
        void onItemClick(JSONItem item, int item_id);
    }

    private Context context;
    /**
     * Passed back unchanged with every click, so one listener can tell apart the lists it serves.
     */
    private int itemTag;
    private JsonItemClickListener listener;

    public JsonItemAdapter2(Context context, List items, int itemTag, JsonItemClickListener listener) {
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
        holder.itemText.setText(((JSONItem) items.get(position)).getText());

        // The handler reads the item at the position captured when the row was bound. listener
        // must be non-null, or a tap throws NullPointerException.
        holder.itemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick((JSONItem) items.get(position), itemTag);
            }
        });

    }

    @Override
    public int getItemCount() {
        // items must be non-null; an empty list shows no rows.
        return items.size();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView itemText;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            itemText = itemView.findViewById(R.id.item_name);
        }
    }
}
