package app.task;

import com.draroro.sar.common.AppLogger;
import com.draroro.sar.common.TaskRegistry;
import com.draroro.sar.robot.RobotService;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class TimerItem extends TaskItem {
    public ThreadFactory threadFactory;
    public ScheduledExecutorService executor;
    public ScheduledFuture<?> future;
    public long intervalMs;
    /** The wait before the first run; intervalMs unless set otherwise. */
    public long delayMs;
    public boolean repeat;

    /**
     * A stack size of 0 selects the default-sized thread factory.
     */
    public TimerItem(String robotName, long intervalMs, boolean repeat) {
        this(robotName, intervalMs, repeat, 0);
    }

    public TimerItem(String robotName, long intervalMs, boolean repeat, long stackSize) {
        this.robotName = robotName;
        this.intervalMs = intervalMs;
        this.delayMs = intervalMs;
        this.repeat = repeat;
        // A positive stackSize requests that thread stack size; zero or negative uses the default.
        if (stackSize > 0) {
            threadFactory = (runnable) -> newSizedThread(stackSize, runnable);
        } else {
            threadFactory = TimerItem::newThread;
        }
        // each timer item has its own executor
        executor = Executors.newSingleThreadScheduledExecutor(threadFactory);
    }

    public static Thread newSizedThread(long stackSize, Runnable r) {
        return new Thread(null, r, "timerTask", stackSize);
    }

    public static Thread newThread(Runnable r) {
        return new Thread(null, r, "timerTask");
    }

    @Override
    public boolean start() {
        // One-shot runs once after delayMs. Periodic runs at delayMs and then every intervalMs,
        // so 500 ms with no other delay fires at 500, 1000, 1500.
        if (!repeat) {
            // one-shot
            future = executor.schedule(this::fireOnce, delayMs, TimeUnit.MILLISECONDS);

        } else {
            // periodic
            future = executor.scheduleAtFixedRate(this::firePeriodic, delayMs, intervalMs,
                    TimeUnit.MILLISECONDS);
        }
        return true;
    }

    @Override
    public void stop() {
        // cancel(true) interrupts a run in progress. The executor is shut down so that its thread
        // ends; a stopped item is not started again.
        if (future != null) {
            try {
                future.cancel(true);
                future = null;
            } catch (Exception ignore) {
            }
        }
        executor.shutdown();
    }

    private void fireOnce() {
        AppLogger.debug("NormalTimerItem", "timer coming:" + repeat);
        // A one-shot timer unregisters its label before running the robot function.
        if (!repeat) TaskRegistry.cancelTask(label);
        RobotService.runFunction(robotName, false, false, false);

    }


    private void firePeriodic() {
        AppLogger.debug("NormalTimerItem", "timer coming:" + repeat);
        if (!repeat) TaskRegistry.cancelTask(label);
        RobotService.runFunction(robotName, false, false, false);

    }


}
