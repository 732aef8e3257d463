/*
 * Runs a listener's onTick repeatedly on one java.util.Timer thread; each schedule call stores
 * only its newest task, and after cancelAll this instance cannot schedule again.
 */
package app.render;

import java.util.Timer;
import java.util.TimerTask;

public class PeriodicTimer {
    public Timer timer;
    public TimerTask task;
    public ScheduleListener scheduleListener;
    public PeriodicTimer() {
        timer = new Timer();
    }
    public void cancelAll() {
        if (timer != null) timer.cancel();
        if (task != null) task.cancel();
    }
    public void schedule(long delay, long period) {
        task = new TimerTask() {
            @Override
            public void run() {
                // The listener is read on every tick, so it can be set after scheduling; when it
                // is null, the tick does nothing.
                if (scheduleListener != null )
                    scheduleListener.onTick();
            }
        };
        timer.schedule(task, delay, period);
    }

    public void setOnScheduleListener(ScheduleListener listener) {
        scheduleListener = listener;
    }

    public interface ScheduleListener {
        void onTick();
    }
}
