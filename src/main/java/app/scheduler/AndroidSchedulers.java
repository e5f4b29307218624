package app.scheduler;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

import zh.r_2;

public abstract class AndroidSchedulers {
	
    public static final r_2 mainThreadScheduler = ai.a_2.d(new Callable<r_2>() {
        @Override public r_2 call() throws Exception {
return MainThreadHolder.scheduler;
        }
    });

    public static r_2 mainThread() {
        return ai.a_2.e(mainThreadScheduler);
    }

    /**
     * The holder defers creating the main-looper Handler until the scheduler is first read.
     */
    public static abstract class MainThreadHolder {
        /**
         * false keeps messages synchronous, so they wait behind sync barriers.
         */
        public static final r_2 scheduler =
                new HandlerScheduler(new Handler(Looper.getMainLooper()), false);
    }

}
