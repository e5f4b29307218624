package app.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * The request histories' name for RequestsAdapter: same groups, details panel and actions (the
 * fragment passed in receives withdraw, cancel and print clicks).
 */
public class RequestsExpandableAdapter3 extends RequestsAdapter {

    public RequestsExpandableAdapter3(ArrayList requests, Context ctx) {
        super(requests, ctx);
    }

    public RequestsExpandableAdapter3(ArrayList requests, Context ctx, Fragment fragment) {
        super(requests, ctx, fragment);
    }

    /**
     * Same as setRequests: only replaces the list; the caller notifies the adapter.
     */
    public void setItems(ArrayList requests) {
        setRequests(requests);
    }
}
