/*
 * Gives each timer or scheduled task a unique label, starts it, and keeps it in a concurrent map
 * so that a later cancelTask from any thread can find and stop it. startRangeTask and
 * startUploadTask build the item, and startTask labels, starts and registers it.
 */
package com.draroro.sar.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import app.task.RobotTask;
import app.task.TaskItem;
import app.task.TimerItem;

/**
 * The timers (setInterval) and scheduled tasks (setCronTask) that scripts start, kept by the
 * label the script gets back to clear them with.
 */
public class TaskRegistry {

    public static final Map<String, TaskItem> tasks = new ConcurrentHashMap<String, TaskItem>();
    /**
     * Counter for labels: incrementAndGet makes the first label task1, and no label repeats while
     * the process runs.
     */
    public static final AtomicLong lastId = new AtomicLong();

    /**
     * Runs the script function every intervalMs, the first time after initDelayMs.
     */
    public static Object startRangeTask(String function, long intervalMs, long initDelayMs) {
        TimerItem item = new TimerItem(function, intervalMs, true);
        item.delayMs = initDelayMs;
        return startTask(item);
    }

    /**
     * Runs the script function at each time the cron text names; the flags say whether the screen
     * is woken and unlocked before it and locked (screen, keyguard) after it.
     */
    public static Object startUploadTask(String function, String cron, boolean unlockScreen, boolean lockScreen,
                                         boolean lockKeyboard) {
        return startTask(new RobotTask(function, cron, unlockScreen, lockScreen, lockKeyboard));
    }

    public static String startTask(TaskItem item) {
        // The label is set before start, so the item carries its label from the moment it runs.
        String label = "task" + lastId.incrementAndGet();
        item.setLabel(label);
        item.start();
        tasks.put(label, item);
        return label;
    }

    /**
     * Stops the task of that label and forgets it; an unknown label does nothing.
     */
    public static void cancelTask(String label) {
        // Only one remove can return the item, so it is stopped at most once even when two threads
        // cancel the same label.
        TaskItem item = tasks.remove(label);
        if (item != null) {
            item.stop();
        }
    }
}
