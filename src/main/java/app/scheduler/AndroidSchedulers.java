/*
 * Supplies an RxJava Scheduler that runs work on the Android main thread through a Handler on the
 * main Looper, with RxAndroidPlugins able to replace it both at setup and on each mainThread()
 * call.
 */
package app.scheduler;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import io.reactivex.Scheduler;
import io.reactivex.android.plugins.RxAndroidPlugins;

public abstract class AndroidSchedulers {
	
    public static final Scheduler mainThreadScheduler = RxAndroidPlugins.initMainThreadScheduler(new Callable<Scheduler>() {
        @Override public Scheduler call() throws Exception {
return MainThreadHolder.scheduler;
        }
    });

    public static Scheduler mainThread() {
        return RxAndroidPlugins.onMainThreadScheduler(mainThreadScheduler);
    }

    /**
     * Holder class: the Handler-backed scheduler is built only when this field is first read.
     */
    public static abstract class MainThreadHolder {
        public static final Scheduler scheduler =
                new HandlerScheduler(new Handler(Looper.getMainLooper()), false);
    }

}
