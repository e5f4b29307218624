/*
 * Binds vacation balance records into RecyclerView rows, with one text view per balance field.
 * onCreateViewHolder inflates the row, and VacationHolder finds its eight views once.
 * onBindViewHolder casts the holder and calls bindItem, which copies the Vacation fields at that
 * position into the views.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Vacation;
import com.fenrevan.android.mename.custom.DisabledTextView;

import java.util.ArrayList;

public class VacationAdapter extends RecyclerView.Adapter {

    /**
     * Raw list whose entries are cast to Vacation on each bind. A null list counts as zero items.
     */
    private ArrayList items;
    private Context context;

    public VacationAdapter(ArrayList items, Context context) {
        this.context = context;
        this.items = items;
    }

    public void bindItem(VacationHolder holder, int position) {

        // Any exception, such as an element of the wrong type, is logged and stops the copy. The
        // views not yet filled keep the recycled row's text.
        try {
            Vacation item = (Vacation) items.get(position);

            holder.vacationType.setText(item.getVacationType());
            holder.year.setText(item.getYear());
            holder.previousYearBalance.setText(item.getPrevousYearBalance());
            holder.newYearBalance.setText(item.getNewYearBalance());
            holder.netBalanceCurrent.setText(item.getNetBalanceCurrent());
            holder.netBalance.setText(item.getNetBalance());
            holder.previousRemainingBalance.setText(item.getPreviousRemainingBalance());
            holder.vacationDays.setText(item.getVacday());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public VacationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, because RecyclerView adds the rows
        // itself.
        View customView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_vacation, parent, false);

        VacationHolder holder = new VacationHolder(customView);

        return holder;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only ever creates VacationHolder.
        bindItem((VacationAdapter.VacationHolder) holder, position);
    }

    /**
     * Static, so it holds no reference to the adapter. It looks each view up once, when the row is
     * created.
     */
    static class VacationHolder extends RecyclerView.ViewHolder {
        DisabledTextView vacationType, year, previousYearBalance,
                newYearBalance, netBalanceCurrent, netBalance, previousRemainingBalance, vacationDays;

        public VacationHolder(View customView) {

            super(customView);

            vacationType = (DisabledTextView) (customView.findViewById(R.id.VacationType));
            year = (DisabledTextView) (customView.findViewById(R.id.Year));
            previousYearBalance = (DisabledTextView) (customView.findViewById(R.id.PrevousYearBalance));
            newYearBalance = (DisabledTextView) (customView.findViewById(R.id.NewYearBalance));
            netBalanceCurrent = (DisabledTextView) (customView.findViewById(R.id.NetBalanceCurrent));
            netBalance = (DisabledTextView) (customView.findViewById(R.id.NetBalance));
            previousRemainingBalance = (DisabledTextView) (customView.findViewById(R.id.PreviousRemainingBalance));
            vacationDays = (DisabledTextView) (customView.findViewById(R.id.VacationDays));
        }
    }
}
