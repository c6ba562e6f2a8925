/*
 * Repeats a callback on the main looper by reposting one Runnable after each run; the first run
 * comes one interval after construction.
 */
package com.brineria.xxywtbx.word;

import android.os.Handler;
import android.os.Looper;

/**
 * 创建后每隔 interval 毫秒在主线程执行一次回调，直到 stop()
 */
public class EasyTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long interval;
    private final CallBack callBack;
    private boolean running = true;

    public interface CallBack {
        void execute();
    }

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            callBack.execute();
            // Checked again so that a stop() made inside the callback ends the loop without one
            // more post.
            if (running) {
                handler.postDelayed(this, interval);
            }
        }
    };

    public EasyTimer(long interval, CallBack callBack) {
        this.interval = interval;
        this.callBack = callBack;
        handler.postDelayed(tick, interval);
    }

    public void stop() {
        running = false;
        // Also drops the pending post, so no further run is queued.
        handler.removeCallbacks(tick);
    }
}
