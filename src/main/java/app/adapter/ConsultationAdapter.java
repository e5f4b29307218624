/*
 * Shows a list of Consultation items in a RecyclerView, each row pairing a "from" side and a "to"
 * side with a name, message and date. onCreateViewHolder inflates the row layout and wraps it in a
 * ConsultationViewHolder, which looks up the six text views once. onBindViewHolder hands each
 * position to bindConsultation, which fills those views from the item and picks a bold typeface
 * based on the app language. The adapter reads the list it was given directly, so item count and
 * contents come from that list at bind time.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.AppUtils;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Consultation;
import com.fenrevan.android.mename.custom.DisabledTextView;

import java.util.List;

public class ConsultationAdapter extends RecyclerView.Adapter<ConsultationAdapter.ConsultationViewHolder>{

    /**
     * The constructor stores the caller's list reference without copying it, so later changes to
     * that list are what getItemCount and binding read.
     */
    public List<Consultation> consultations;
    public Context context;

    public ConsultationAdapter(List<Consultation> consultations, Context context) {
        this.consultations = consultations;
        this.context = context;
    }

    /**
     * Fills a holder from the item at position; the position must lie between 0 and size minus 1,
     * or List.get throws.
     */
    public void bindConsultation(ConsultationViewHolder viewHolder, int position) {

        /**
         * Get the data at the specified position in the list
         */
        Consultation consultation = consultations.get(position);

        /**
         * ضع كل عنصر في الواجهة
         */
        viewHolder.from.setText(consultation.getFrom());
        viewHolder.fromMessage.setText(consultation.getFromMessage());
        viewHolder.fromDate.setText(consultation.getFromDate());

        /**
         * to
         */
        viewHolder.to.setText(consultation.getTo());
        viewHolder.toMessage.setText(consultation.getToMessage());
        viewHolder.toDate.setText(consultation.getToDate());;

        // Holders are recycled, so the typeface is set again on every bind; this keeps each row in
        // the font that matches the current language check.
        if (AppUtils.isEnglishLanguage())
            viewHolder.from.setTypeface(Typeface.createFromAsset(context.getAssets(), "Proxima Nova Bold.ttf"));
        else
            viewHolder.from.setTypeface(Typeface.createFromAsset(context.getAssets(), "BahijBadiya-Bold.ttf"));

        if (AppUtils.isEnglishLanguage())
            viewHolder.to.setTypeface(Typeface.createFromAsset(context.getAssets(), "Proxima Nova Bold.ttf"));
        else
            viewHolder.to.setTypeface(Typeface.createFromAsset(context.getAssets(), "BahijBadiya-Bold.ttf"));

    }

    /**
     * Method that returns your custom view holder
     */
    @Override
    public ConsultationAdapter.ConsultationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /**
         * Create new view
         */
        android.view.View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_consulation, parent, false);

        ConsultationAdapter.ConsultationViewHolder vh = new ConsultationAdapter.ConsultationViewHolder(v);
        return vh;
    }

    /**
     * ضع عدد العناصر
     */
    @Override
    public int getItemCount() {
        // Reads the size live, so a null list here would throw when the RecyclerView asks for the
        // count.
        return consultations.size();
    }

    @Override
    public void onBindViewHolder(ConsultationAdapter.ConsultationViewHolder holder, int position) {
        bindConsultation(holder, position);
    }

    public class ConsultationViewHolder extends RecyclerView.ViewHolder {

        public DisabledTextView to;
        public DisabledTextView from;
        public DisabledTextView fromMessage;
        public DisabledTextView toMessage;
        public DisabledTextView fromDate;
        public DisabledTextView toDate;

        /**
         * Each view is found once per holder so binding does no lookups; the casts require those
         * ids to be DisabledTextView in the row layout.
         */
        public ConsultationViewHolder(android.view.View itemView) {
            super(itemView);
            from = (DisabledTextView) itemView.findViewById(R.id.from);
            fromMessage = (DisabledTextView) itemView.findViewById(R.id.fromMessage);
            to = (DisabledTextView) itemView.findViewById(R.id.to);
            toMessage = (DisabledTextView) itemView.findViewById(R.id.toMessage);
            fromDate = (DisabledTextView) itemView.findViewById(R.id.fromDate);
            toDate = (DisabledTextView) itemView.findViewById(R.id.toDate);

        }
    }
}
