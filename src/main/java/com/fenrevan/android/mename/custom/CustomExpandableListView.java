/*
 * Expandable list that shows a footer spinner and asks a listener for more data when scrolled to
 * the end. init adds the footer and registers the view itself as its scroll listener.
 * setOnScrollListener is overridden to store the caller's listener, and onScroll and
 * onScrollStateChanged forward events to it. After onLoadMore fires, loading stays true and no
 * further load is requested until the caller calls finishLoadMore.
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.fenrevan.android.mename.R;

public class CustomExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {
    public OnScrollListener scrollListener;
    public OnLoadMoreListener loadMoreListener;
    public RelativeLayout loadMoreFooter;
    public CustomImageAnimatedView progressBar;
    public LayoutInflater inflater;
    /**
     * Blocks a second load request while one is pending; only finishLoadMore clears it.
     */
    public boolean loading = false;
    public ExpandableListAdapter adapter;
    /**
     * Last state passed to onScrollStateChanged; it starts at 0, which is SCROLL_STATE_IDLE.
     */
    public int scrollState;


    public CustomExpandableListView(Context context) {
        super(context);
        init(context);
    }

    public final void init(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false so it can be added as a list footer below.
        loadMoreFooter = (RelativeLayout) inflater.inflate(R.layout.load_more_footer, this, false);
        progressBar = loadMoreFooter.findViewById(R.id.load_more_progressBar);

        addFooterView(loadMoreFooter);

        // Calls the base method because the override below only stores a listener and would not
        // register this view.
        super.setOnScrollListener(this);
    }

    /**
     * Sets up the footer and the scroll handling when the constructor has not; once set up, a
     * further call changes nothing.
     */
    public void initialize() {
        if (loadMoreFooter == null) {
            init(getContext());
        }
    }

    /**
     * Same as initialize.
     */
    public void init() {
        initialize();
    }

    /**
     * Triggers the Listener method if it isn't null
     */
    public void triggerLoadMore(){
        if (loadMoreListener!=null){
            loadMoreListener.onLoadMore();
        }
    }

    public void finishLoadMore(){
        loading = false;
        progressBar.setVisibility(GONE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener!=null){
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }

        if (loadMoreListener!=null){
            // Everything fits on screen, e.g. 6 visible of 6 total, so there is nothing more to
            // scroll to and no load is requested.
            if (visibleItemCount==totalItemCount){
                progressBar.setVisibility(GONE);
                return;
            }

            // e.g. first 10, visible 5 and total 15 give 15 >= 15, so the end is in view.
            boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;

            // A load starts only during an active scroll or fling; callbacks that arrive while the
            // state is idle do not start one.
            if (!loading && loadMore && this.scrollState!=SCROLL_STATE_IDLE){
                progressBar.setVisibility(VISIBLE);
                loading = true;
                triggerLoadMore();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        this.scrollState = scrollState;

        if (scrollListener!=null){
            scrollListener.onScrollStateChanged(view,scrollState);
        }
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter;

    }

    public CustomExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    public CustomExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener){
        this.loadMoreListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener){
        this.scrollListener = listener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }


}
