/*
 * Binds greeting cards into a RecyclerView. onCreateViewHolder inflates the greetings_item layout,
 * and GreetingViewHolder looks up its title, body and image views once. onBindViewHolder then
 * passes each holder to bindItem, which fills those views from the Greetings at that index. The
 * list given to the constructor is read directly, so changes to it appear after the adapter is
 * notified.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.TextCipher;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Greetings;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GreetingsAdapter extends RecyclerView.Adapter {

    public  List items;

    public  Context   context;

    public GreetingsAdapter(List items, Context context) {
        this.items   = items;
        this.context = context;

    }

    public void bindItem(GreetingViewHolder holder, int i) {
        holder.titleView.setText(((Greetings)items.get(i)).getHeader_text());
        holder.bodyView.setText(((Greetings)items.get(i)).getEmail_body());
        // The image is shown only when the stored value is non-null, non-empty and not a single
        // space, and the value is passed through TextCipher.decrypt before Picasso loads it.
        if (((Greetings)items.get(i)).getImg() != null && !((Greetings)items.get(i)).getImg().isEmpty() && !((Greetings)items.get(i)).getImg().equals(" ")){
            holder.imageView.setVisibility(View.VISIBLE);
            Picasso.get().load(TextCipher.decrypt((((Greetings)items.get(i)).getImg()))).into(holder.imageView);
        }else {
            // Setting GONE matters for recycled holders, which may still show the image of an
            // earlier item.
            holder.imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public GreetingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.greetings_item, viewGroup, false);
        return new GreetingViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((GreetingViewHolder)holder, position);
    }

    @Override
    public int getItemCount() {
        return this.items != null? this.items.size(): 0;
    }

    public class GreetingViewHolder extends RecyclerView.ViewHolder{
        public TextView titleView;
        public TextView bodyView;
        public ImageView imageView;

        public GreetingViewHolder(View itemView) {
            super(itemView);

            this.titleView = (TextView) itemView.findViewById(R.id.txv_greeting_title);
            this.bodyView  = (TextView) itemView.findViewById(R.id.txv_greetings_desc);
            this.imageView  = (ImageView) itemView.findViewById(R.id.img_greetings_image);
        }
    }
}
