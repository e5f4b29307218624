/*
 * A RecyclerView adapter over a `JSONArray` of objects. Each row shows the "trip_expense_text"
 * value as the type and the "expense_amount" value as the amount.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.custom.DisabledTextView;

import org.json.JSONArray;

public class ExpenseAdapter2 extends RecyclerView.Adapter {
    public JSONArray items;
    public LayoutInflater inflater;
    public Context context;
    public class ExpenseViewHolder extends RecyclerView.ViewHolder {
        public DisabledTextView typeText;
        public DisabledTextView amountText;

        public ExpenseViewHolder(View v) {
            super(v);
            typeText = (DisabledTextView) v.findViewById(R.id.expenseType);
            amountText = (DisabledTextView) v.findViewById(R.id.perDay);
        }
    }

    public ExpenseAdapter2(JSONArray items, Context context) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    /**
     * `getString` throws when a key is missing or the index is out of range. The catch only prints
     * it, so a recycled row keeps its earlier text.
     */
    public void bindExpense(ExpenseViewHolder v, int position) {
        try {
            v.typeText.setText(items.getJSONObject(position).getString("trip_expense_text"));
            v.amountText.setText(items.getJSONObject(position).getString("expense_amount"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ExpenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated from the parent's context, with `false` so RecyclerView attaches it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_sub_expenses, parent, false);
        ExpenseViewHolder vh = new ExpenseViewHolder(v);
        return vh;
    }

    @Override
    public int getItemCount() {
        // A null array yields zero rows. Otherwise the count is the array length.
        return items == null ? 0 : items.length();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpenseViewHolder vh = (ExpenseViewHolder) holder;
        bindExpense(vh, position);
    }

}
