package app.scheduler;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

import zh.r_2;

public final class HandlerScheduler extends r_2 {
  public final Handler handler;
  public final boolean async;

  public HandlerScheduler(Handler handler, boolean async) {
    this.handler = handler;
    this.async = async;
  }

  @Override
  public ci.b_2 d(Runnable run, long delay, TimeUnit unit) {
    if (run == null) throw new NullPointerException("run == null");
    if (unit == null) throw new NullPointerException("unit == null");

    run = vi.a_2.s(run);
    ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);
    // A message with a callback runs the Runnable instead of handleMessage.
    Message message = Message.obtain(handler, scheduled);
    if (async) {
      message.setAsynchronous(true);
    }

    // A negative delay is treated by Handler as zero.
    handler.sendMessageDelayed(message, unit.toMillis(delay));
    return scheduled;
  }

  @Override public b_2 b() {
    return new HandlerWorker(handler, async);
  }

  public static final class HandlerWorker extends b_2 {
    public final Handler handler;
    public final boolean async;

    public volatile boolean disposed;

    public HandlerWorker(Handler handler, boolean async) {
      this.handler = handler;
      this.async = async;
    }

    @Override public ci.b_2 c(Runnable run, long delay, TimeUnit unit) {
      if (run == null) throw new NullPointerException("run == null");
      if (unit == null) throw new NullPointerException("unit == null");

      // After e(), nothing is posted and the value from ci.c_2.a() is returned.
      if (disposed) {
        return ci.c_2.a();
      }

      run = vi.a_2.s(run);
      ScheduledRunnable scheduled = new ScheduledRunnable(handler, run);

      Message message = Message.obtain(handler, scheduled);
      // Tags every message with this worker so e() can drop them all with one token-based removal.
      message.obj = this;
      if (async) {
        message.setAsynchronous(true);
      }

      handler.sendMessageDelayed(message, unit.toMillis(delay));

      // Re-check disposed state for removing in case we were racing a call to dispose().
      if (disposed) {
        handler.removeCallbacks(scheduled);
        return ci.c_2.a();
      }

      return scheduled;
    }

    /**
     * Set the flag before removing so that a racing c() sees it and withdraws its own message.
     */
    @Override public void e() {
      disposed = true;
      handler.removeCallbacksAndMessages(this /* token */);
    }

    @Override public boolean f() {
      return disposed;
    }
  }

  public static final class ScheduledRunnable implements Runnable, ci.b_2 {
    public final Handler handler;
    public final Runnable delegate;

    public volatile boolean disposed; // Tracked solely for f().

    public ScheduledRunnable(Handler handler, Runnable delegate) {
      this.handler = handler;
      this.delegate = delegate;
    }

    @Override public void run() {
      try {
        // Throwables are caught and passed to vi.a_2.q, so they do not propagate out of the
        // Handler's dispatch.
        delegate.run();
      } catch (Throwable t) {
        vi.a_2.q(t);
      }
    }

    @Override public void e() {
      // Does not stop a run already in progress. It only removes a pending one.
      handler.removeCallbacks(this);
      disposed = true;
    }

    @Override public boolean f() {
      return disposed;
    }
  }
}
