/*
 * Shows a numbered list of delegation records in a RecyclerView, one inflated row per
 * OtherDetailsDelegate. onCreateViewHolder inflates the row layout, and the holder looks up its
 * views once. onBindViewHolder hands each row to bindItem, which fills the texts from the list
 * entry at that position and paints a filled circle in the theme color behind the 1-based row
 * number. A null list gives zero rows.
 */
package app.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.OtherDetailsDelegate;
import com.fenrevan.android.mename.custom.DisabledTextView;

import app.util2.AppUtils;

import java.util.ArrayList;

public class DelegateDetailsAdapter  extends RecyclerView.Adapter<DelegateDetailsAdapter.DelegateViewHolder> {

    private Context context;
    private ArrayList<OtherDetailsDelegate>delegates;
    /**
     * Theme color for the number circle, fetched again from AppUtils on every bind rather than
     * once in the constructor.
     */
    private int rowColor;

    public DelegateDetailsAdapter(Context context,ArrayList<OtherDetailsDelegate> delegates){
        this.context=context;
        this.delegates=delegates;
    }



    @NonNull
    @Override
    public DelegateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_delegate_otherdetails,parent,false);
        return new DelegateViewHolder(view);
    }
    /**
     * Reads the list entry at position for each text field, so position must be below
     * delegates.size(); getItemCount keeps that true for calls from the RecyclerView.
     */
    public void bindItem(DelegateViewHolder holder, int position) {

        if(delegates!=null){
            holder.employeeName.setText(delegates.get(position).getEmployee_name());
            // Collapses each run of whitespace, including tabs and line breaks, into one space, so
            // "a \n  b" shows as "a b" on one line; the action date on the next line is cleaned
            // the same way.
            holder.receivedDate.setText(delegates.get(position).getReceived_date_time().replaceAll("\\s+", " "));
            holder.actionDate.setText(delegates.get(position).getAction_date_time().replaceAll("\\s+", " "));
            holder.actionText.setText(delegates.get(position).getAction());
            holder.commentText.setText(delegates.get(position).getDelegater_note());


        }

        // Adapter positions start at 0, so the first row shows 1.
        holder.rowNumText.setText(String.valueOf(position+1));
        rowColor = AppUtils.getThemeColor(context,true);
        // A new drawable per bind gives each row its own background; the oval shape filled with
        // rowColor turns the number image into a solid circle.
        GradientDrawable numberBackground = new GradientDrawable();
        numberBackground.setShape(GradientDrawable.OVAL);
        numberBackground.setCornerRadii(new float[] { 0, 0, 0, 0, 0, 0, 0, 0});
        numberBackground.setColor(rowColor);
        holder.rowNumImage.setBackgroundDrawable(numberBackground);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    @Override
    public void onBindViewHolder(@NonNull DelegateDetailsAdapter.DelegateViewHolder holder, int position) {
        bindItem(holder,position);
    }

    @Override
    public int getItemCount() {

       // A null list counts as empty, so the RecyclerView never asks bindItem for a row when there
       // is no data.
       if(delegates!=null){
           return delegates.size();
       }else {
           return 0;
       }
    }

    /**
     * Caches the row's views when the row is created, so binding does not search the layout again.
     */
    public class DelegateViewHolder extends RecyclerView.ViewHolder {
        private DisabledTextView employeeName,receivedDate,actionDate,actionText,commentText;
        private TextView rowNumText;
        private ImageView rowNumImage;

        public DelegateViewHolder(@NonNull View itemView) {

            super(itemView);
            employeeName=itemView.findViewById(R.id.nametext);
            receivedDate=itemView.findViewById(R.id.recived_date);
            actionDate = itemView.findViewById(R.id.action_date);
            actionText = itemView.findViewById(R.id.actiontext);
            commentText = itemView.findViewById(R.id.commenttext);
            rowNumImage = itemView.findViewById(R.id.row_numimg);
            rowNumText = itemView.findViewById(R.id.txtrow_num);

        }
    }
}
