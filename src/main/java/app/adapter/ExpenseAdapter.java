/*
 * Shows one card per Destination with its from/to dates and "country/city" endpoints, and under it
 * a nested list of expense lines with a total. Three caller lists are read at the same position.
 * destinations drives the row count, nestedItems supplies a JSONArray for ExpenseAdapter2, and
 * totals supplies the total text. Whether the nested list and total appear depends on nestedItems
 * having any entry at all, not on the particular row.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Destination;
import com.fenrevan.android.mename.custom.DisabledTextView;

import java.util.ArrayList;

import org.json.JSONArray;

public class ExpenseAdapter extends RecyclerView.Adapter<ExpenseAdapter.ExpenseHolder> {

    private LayoutInflater inflater;
    /**
     * One JSONArray per destination, in the same order as destinations. An empty list hides every
     * card's expense section.
     */
    private ArrayList nestedItems;
    private ArrayList destinations;
    private Context context;
    /**
     * One total per destination, turned into text by string concatenation, so any element type
     * prints through its toString.
     */
    private ArrayList totals;

    public ExpenseAdapter(ArrayList nestedItems, ArrayList items, ArrayList totals, Context context) {
        this.context = context;
        this.nestedItems = nestedItems;
        this.destinations = items;
        this.totals = totals;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public ExpenseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflating with the parent and false gives the card the parent's layout params without
        // attaching it; RecyclerView attaches it itself.
        View view = inflater.inflate(
                R.layout.custom_expenses,
                parent,
                false);
        return new ExpenseHolder(view);
    }

    @Override
    public int getItemCount() {
        // The row count comes from destinations only. When nestedItems is non-empty, nestedItems
        // and totals need at least as many entries.
        return destinations == null ? 0 : destinations.size();
    }

    @Override
    public void onBindViewHolder(ExpenseHolder holder, int position) {
        bindItem(holder, position);
    }

    public class ExpenseHolder extends RecyclerView.ViewHolder {
        DisabledTextView fromDateText;
        DisabledTextView toDateText;
        DisabledTextView fromText;
        DisabledTextView toText;
        RecyclerView nestedRecycler;
        DisabledTextView totalText;
        LinearLayout totalContainer;

        public ExpenseHolder(View itemView) {
            super(itemView);

            fromDateText = (DisabledTextView) itemView.findViewById(R.id.fromDate);
            toDateText = (DisabledTextView) itemView.findViewById(R.id.toDate);
            fromText = (DisabledTextView) itemView.findViewById(R.id.from);
            toText = (DisabledTextView) itemView.findViewById(R.id.to);
            nestedRecycler = (RecyclerView) itemView.findViewById(R.id.listView);
            totalText = (DisabledTextView) itemView.findViewById(R.id.total);
            totalContainer = (LinearLayout) itemView.findViewById(R.id.totalContainer);

        }
    }

    public void bindItem(ExpenseHolder holder, int position) {
        try {
            // Any failure here, such as a bad cast or an index past the end of nestedItems or
            // totals, is printed and leaves the rest of this card as it was.
            Destination destination = (Destination) destinations.get(position);

            holder.fromDateText.setText(destination.getFromDate());
            holder.toDateText.setText(destination.getToDate());
            // Endpoints print as country/city, e.g. "A/B" for country A and city B.
            holder.fromText.setText(destination.getFromCountryText1() + "/" + destination.getFromCityText1());
            holder.toText.setText(destination.getToCountryText1() + "/" + destination.getToCityText1());

            if (nestedItems.size() > 0) {
                // A new nested adapter and layout manager are created on every bind, replacing
                // whatever a recycled card showed before.
                ExpenseAdapter2 adapter = new ExpenseAdapter2((JSONArray) nestedItems.get(position), context);
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                holder.nestedRecycler.setAdapter(adapter);
                holder.nestedRecycler.setLayoutManager(layoutManager);
                holder.totalText.setText(totals.get(position) + "");
                holder.nestedRecycler.setVisibility(View.VISIBLE);
                holder.totalText.setVisibility(View.VISIBLE);
                holder.totalContainer.setVisibility(View.VISIBLE);
            } else {
                holder.totalText.setVisibility(View.GONE);
                holder.nestedRecycler.setVisibility(View.GONE);
                holder.totalContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
