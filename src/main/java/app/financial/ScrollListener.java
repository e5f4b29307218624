/*
 * Scroll listener for the transactions list that, whenever the first row is at the very top, posts
 * a ScrollRunnable that moves the outer scroll view.
 */
package app.financial;

import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class ScrollListener implements AbsListView.OnScrollListener {

		public final FinancialTransactionsFragment fragment;

		public final ScrollView scrollView;

		public final LinearLayout layout;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			// Both checks are needed: firstVisibleItem can be 0 while that row is partly scrolled
			// off, which isListAtTop rejects.
			if (firstVisibleItem == 0 && fragment.isListAtTop()) {
				scrollView.post(new ScrollRunnable(this));
			}
		}

		public ScrollListener(FinancialTransactionsFragment fragment, ScrollView scrollView,
				LinearLayout layout) {
			this.fragment = fragment;
			this.scrollView = scrollView;
			this.layout = layout;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

	}
