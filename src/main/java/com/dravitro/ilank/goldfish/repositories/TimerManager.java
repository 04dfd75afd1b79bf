package com.dravitro.ilank.goldfish.repositories;

import android.os.Handler;
import android.os.Looper;

import com.dravitro.ilank.goldfish.interfaces.TimerManagerDelegate;

import java.lang.ref.WeakReference;

/**
 * Calls the delegate on the main thread while one is set: tick() every 250 ms (the delegate
 * advances its clock at most once a second, so a short interval keeps the label close to the
 * second) and syncTick() every 10 s to correct drift. The delegate is held weakly, so a model
 * that is gone stops the ticks.
 */
public class TimerManager {
    private static final long tickMills = 250;
    private static final long syncMills = 10000;

    private static TimerManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private WeakReference<TimerManagerDelegate> delegate = new WeakReference<>(null);
    private int ticks = 0;

    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            TimerManagerDelegate d = delegate.get();
            if (d == null) {
                return;
            }
            d.tick();
            ticks++;
            if (ticks % (syncMills / tickMills) == 0) {
                d.syncTick();
            }
            handler.postDelayed(this, tickMills);
        }
    };

    public static TimerManager factory() {
        if (instance == null) {
            instance = new TimerManager();
        }
        return instance;
    }

    // replaces the previous delegate; null stops the ticks
    public void setDelegate(TimerManagerDelegate timerManagerDelegate) {
        delegate = new WeakReference<>(timerManagerDelegate);
        handler.removeCallbacks(loop);
        if (timerManagerDelegate != null) {
            ticks = 0;
            handler.postDelayed(loop, tickMills);
        }
    }
}
