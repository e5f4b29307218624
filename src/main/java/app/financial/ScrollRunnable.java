/*
 * Scrolls the outer view to half the layout's height; a 600-pixel layout gives 300.
 */
package app.financial;

public class ScrollRunnable implements Runnable {

		public final ScrollListener listener;

		public ScrollRunnable(ScrollListener listener) {
			this.listener = listener;
		}

		@Override
		public void run() {
			listener.scrollView.scrollTo(0, listener.layout.getHeight() / 2);
		}

	}
