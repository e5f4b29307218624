/*
 * Shows HR letters in a RecyclerView, each row with a date, a type, a description and a view
 * button, and reports button taps to a LetterLinkListener. onCreateViewHolder inflates a
 * HrLetterHolder, and onBindViewHolder forwards it to bindItem. The button's click goes through
 * notifyLink, which looks up that letter's link. The link is passed on only when a listener has
 * been set through setListener.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.HRlettersObject;
import com.fenrevan.android.mename.custom.CustomButtonView;
import com.fenrevan.android.mename.custom.DisabledTextView;

import java.util.List;

public class HrLettersAdapter extends RecyclerView.Adapter {

    private List items;
    private Context context;
    private LetterLinkListener listener;

    /**
     * Can be called at any time. Taps made before a listener is set, or after it is set to null,
     * are dropped by notifyLink.
     */
    public void setListener(LetterLinkListener listener) {

        this.listener = listener;
    }

    public class HrLetterHolder extends RecyclerView.ViewHolder {

        DisabledTextView date, type, description;
        CustomButtonView viewButton;
        View divider;

        public HrLetterHolder(View itemView) {
            super(itemView);
            date = (DisabledTextView) (itemView.findViewById(R.id.Date));
            type = (DisabledTextView) (itemView.findViewById(R.id.letter_type));
            description = (DisabledTextView) (itemView.findViewById(R.id.letter_description));
            viewButton = (CustomButtonView) (itemView.findViewById(R.id.viewButton));
            divider = (View) itemView.findViewById(com.huawei.hms.maps.R.id.divider);

        }
    }

    public HrLettersAdapter(List items, Context context) {

        this.items = items;
        this.context = context;
    }

    public void bindItem(HrLetterHolder holder, final int position) {

        //Setting text views values with all actual data.
        holder.date.setText(((HRlettersObject) items.get(position)).getLetter_date());
        holder.type.setText(((HRlettersObject) items.get(position)).getLetter_type());
        holder.description.setText(((HRlettersObject) items.get(position)).getDescription());

        // The listener captures the position given at bind time, so a tap resolves the letter at
        // that index in the list as it is then.
        holder.viewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                notifyLink(position, v);

            }
        });

        // Hides the divider on the final row only. With 4 letters, positions 0 to 2 show it.
        if (getItemCount() == 1 || (getItemCount() > 1 && position == getItemCount() - 1)) {
            holder.divider.setVisibility(View.GONE);

        } else {
            holder.divider.setVisibility(View.VISIBLE);

        }

    }

    /**
     * The view argument is not used. Only the letter's link string reaches the listener.
     */
    private void notifyLink(int position, View view) {

        if (listener != null) {
            listener.onLinkClick(((HRlettersObject) items.get(position)).getLink());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((HrLettersAdapter.HrLetterHolder) holder, position);
    }

    @Override
    public HrLetterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View customView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_hr_letters, parent, false);
        HrLetterHolder holder = new HrLetterHolder(customView);

        return holder;
    }

    /**
     * Receives the link of the letter whose button was tapped.
     */
    public interface LetterLinkListener {

        void onLinkClick(String url);
    }

}
