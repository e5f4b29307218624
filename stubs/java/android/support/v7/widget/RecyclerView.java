package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Stand-in for the old support library's RecyclerView, which the floating action button library
 * (com.melnykov.fab) links against and which is not served here: only what that library refers to
 * (the scroll listener type and setOnScrollListener). The app itself uses androidx's RecyclerView.
 */
public class RecyclerView extends ViewGroup {
    private OnScrollListener scrollListener;

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /** Told of the list's scroll state and of each scroll. */
    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
