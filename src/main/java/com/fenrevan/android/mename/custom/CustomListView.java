/*
 * Extends a list with endless loading: a footer row holding a progress indicator is added at
 * construction, and the list listens to its own scroll events. When a user scroll reaches the last
 * row, the indicator is shown, the loading flag is set and the OnLoadMoreListener is called. No
 * further call happens until finishLoadMore clears the flag. A listener passed to
 * setOnScrollListener is only stored and sent each event, because the list itself keeps the real
 * listener slot.
 */
package com.fenrevan.android.mename.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.fenrevan.android.mename.R;

import app.util2.Logger;

public class CustomListView extends ListView implements AbsListView.OnScrollListener
{

    public LayoutInflater inflater;
    public RelativeLayout footer;
    public CustomImageAnimatedView loadingIndicator;
    /**
     * Stays true from the start of a load until finishLoadMore, so the listener is not fired again
     * on every scroll frame.
     */
    public boolean loading = false;
    public OnLoadMoreListener loadMoreListener;
    public ListAdapter listAdapter;
    /**
     * Holds the last state from onScrollStateChanged. It starts at 0, which equals
     * SCROLL_STATE_IDLE, so nothing loads before the first scroll begins.
     */
    public int scrollState;
    public AbsListView.OnScrollListener scrollListener;

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFooter(context);
    }
    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooter(context);
    }
    public CustomListView(Context context) {
        super(context);
        initFooter(context);
    }

    public final void initFooter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footer = (RelativeLayout)inflater.inflate(R.layout.load_more_footer,this,false);
        loadingIndicator = (CustomImageAnimatedView)footer.findViewById(R.id.load_more_progressBar);
        // The footer is added here, before any adapter can be set.
        this.addFooterView(footer);
        super.setOnScrollListener(this);
    }


    public void loadMore(){
        Logger.info("CustomExpandableListView", "onLoadMore");
        if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();

        }
    }


    /**
     * The owner must call this after each load, whether it succeeds or fails, or no later load is
     * ever triggered.
     */
    public void finishLoadMore(){

        loading = false;
        loadingIndicator.setVisibility(View.GONE);

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (loadMoreListener != null) {
            //Cancel auto load because there are no more items to load
            if(visibleItemCount == totalItemCount){
                loadingIndicator.setVisibility(View.GONE);
                return;
            }

            // The footer counts as a row, so with first 10, visible 5 and total 15 the footer is
            // on screen and this is true.
            boolean loadMore =
                    firstVisibleItem + visibleItemCount >= totalItemCount;

            // Layout passes can also call onScroll while idle, so requiring a non-idle state
            // limits loads to real scrolling.
            if(!loading && loadMore && scrollState != SCROLL_STATE_IDLE) {
                loadingIndicator.setVisibility(View.VISIBLE);
                loading = true;
                loadMore();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        listAdapter = adapter;
    }

    /**
     * Does not call super, so the given listener never replaces this list as the real scroll
     * listener and only receives forwarded events.
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        scrollListener = l;
    }


    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public interface OnLoadMoreListener{
        void onLoadMore();
    }

}
