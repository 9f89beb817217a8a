/*
 * Turns a cron text into an ExecutionTime and runs the job on one dedicated thread at each time it
 * names. It does this with a single delayed task that reschedules itself after every run. execute
 * must come before start. start and stop switch the chain on and off, and a non-null future marks
 * it as running. future and next are only touched under this object's lock, so a stop during a run
 * keeps the finished run from scheduling another.
 */
package app.runner;

import com.cronutils.model.CronType;
import com.cronutils.model.definition.CronDefinitionBuilder;
import com.cronutils.model.time.ExecutionTime;
import com.cronutils.parser.CronParser;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs a job at each time its cron text names, on a thread of its own, from start until stop.
 * The text has the 5 fields of crontab (minute hour day month weekday) or Quartz's 6 or 7
 * (second first, year last, '?' for the unused day field).
 */
public class TaskRunner {
    public static final CronParser UNIX = new CronParser(CronDefinitionBuilder.instanceDefinitionFor(CronType.UNIX));
    public static final CronParser QUARTZ = new CronParser(CronDefinitionBuilder.instanceDefinitionFor(CronType.QUARTZ));

    public final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(
            (runnable) -> new Thread(null, runnable, "cronTask"));
    public ExecutionTime executionTime;
    public Runnable job;
    public ScheduledFuture<?> future;
    /** The time the job is scheduled for. */
    public ZonedDateTime next;

    /**
     * Binds the job to the cron text; a text that is no cron throws IllegalArgumentException.
     */
    public void execute(String cron, Runnable job) {
        String text = cron.trim();
        CronParser parser = text.split("\\s+").length == 5 ? UNIX : QUARTZ;
        this.executionTime = ExecutionTime.forCron(parser.parse(text));
        this.job = job;
    }

    public synchronized void start() {
        if (future == null) {
            schedule(ZonedDateTime.now());
        }
    }

    /**
     * A run in progress ends as it would.
     */
    public synchronized void stop() {
        if (future != null) {
            future.cancel(false);
            future = null;
        }
    }

    /**
     * Schedules the job for the first time the text names after the given one (none: the runner
     * stops).
     */
    public synchronized void schedule(ZonedDateTime after) {
        Optional<ZonedDateTime> time = executionTime.nextExecution(after);
        // Cleared first, so a cron with no further times leaves the runner stopped and a later
        // start can begin again.
        future = null;
        if (time.isPresent()) {
            next = time.get();
            // A time already past, for example after a long run, gives a negative delay, which is
            // clamped so the job runs at once.
            long delay = Duration.between(ZonedDateTime.now(), next).toMillis();
            future = executor.schedule(this::fire, Math.max(delay, 0), TimeUnit.MILLISECONDS);
        }
    }

    public void fire() {
        try {
            job.run();
        } finally {
            synchronized (this) {
                // not stopped meanwhile: the next time after this one (or after now, when the run
                // took longer)
                if (future != null) {
                    ZonedDateTime now = ZonedDateTime.now();
                    // The executor may fire slightly early. If it fires at 11:59:59.998 for a next
                    // of 12:00:00, searching after next instead of now keeps 12:00:00 from being
                    // chosen again.
                    schedule(now.isAfter(next) ? now : next);
                }
            }
        }
    }
}
