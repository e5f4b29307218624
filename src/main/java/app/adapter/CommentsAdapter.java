/*
 * Feeds a list of Comments beans to a RecyclerView, inflating custom_comment rows and filling each
 * holder's sender and message text on bind. The sender's typeface is picked on each bind from an
 * asset font, chosen by whether AppUtils reports English.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.AppUtils;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Comments;
import com.fenrevan.android.mename.custom.DisabledTextView;

import java.util.List;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.CommentViewHolder> {

    public List comments;
    public Context context;

    public CommentsAdapter(List comments, Context context) {

        this.comments = comments;
        this.context = context;
    }

    /**
     * Holds the two text views looked up once per inflated row, so binds avoid repeated
     * findViewById calls.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public DisabledTextView fromText, messageText;

        public CommentViewHolder(View view) {
            super(view);
            fromText = (DisabledTextView) view.findViewById(R.id.from);
            messageText = (DisabledTextView) view.findViewById(R.id.Message);
        }
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.custom_comment, parent, false);

        return new CommentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
       bindComment(holder,position);

    }

    public void bindComment(CommentViewHolder holder, int position){
        Comments comment = (Comments) comments.get(position);

        holder.fromText.setText(comment.getFrom());

        // The typeface is set on every bind because recycled holders keep whatever font an earlier
        // bind gave them; a font file is loaded from assets each time.
        if (AppUtils.isEnglishLanguage()) {

            holder.fromText.setTypeface(Typeface.createFromAsset(context.getAssets(), "Proxima Nova Bold.ttf"));

        } else {

            holder.fromText.setTypeface(Typeface.createFromAsset(context.getAssets(), "BahijBadiya-Bold.ttf"));

        }

        holder.messageText.setText(comment.getMessage());
    }

    @Override
    public int getItemCount() {
        // The list must not be null; the count is read straight from it.
        return comments.size();
    }
}
