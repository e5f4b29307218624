package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrevan.android.mename.R;
import com.fenrevan.android.mename.bean.Comments;

import java.util.ArrayList;

import app.adapter.CommentsAdapter;
import app.dialog.ListDialog;

/**
 * Lists the managers' comments on a request. The comments come as a JSON array of objects with
 * "from" and "message".
 */
public class CommentsDialogFragment extends ListDialog {

    public CommentsAdapter adapter;
    public ArrayList comments = new ArrayList();

    public static CommentsDialogFragment newInstance(String commentsJson) {
        return withArgument(new CommentsDialogFragment(), "comments", commentsJson);
    }

    /**
     * A missing or unreadable array gives an empty list.
     */
    public static ArrayList parseComments(String commentsJson) {
        return parseArray(commentsJson, item -> {
            Comments comment = new Comments();
            comment.setFrom(item.optString("from"));
            comment.setMessage(item.optString("message"));
            return comment;
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            comments = parseComments(getArguments().getString("comments"));
        }
        adapter = new CommentsAdapter(comments, getActivity());
        return listView(inflater, container, R.layout.comments_history_dialog, R.id.recycler_comments_history, adapter);
    }
}
