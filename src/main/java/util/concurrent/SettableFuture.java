/*
 * Future completed by hand: only the first of trySetResult, trySetException or cancel takes
 * effect, because each checks and sets done under the object's monitor and then wakes blocked get
 * callers with notifyAll. The winner then calls the matching FutureCallback method outside the
 * lock. get reads the outcome through reportResult.
 */
package util.concurrent;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.hc.core5.concurrent.FutureCallback;
import org.apache.hc.core5.util.Args;
import org.apache.hc.core5.util.TimeoutValueException;

public class SettableFuture<T> implements Future<T>, Cancellable {
    public final FutureCallback<T> callback;

    public volatile boolean done;

    public volatile boolean cancelled;

    public volatile T result;

    public volatile Exception exception;

    public boolean trySetResult(T result) {
        synchronized (this)  {
            // A later completion attempt returns false and neither changes the stored outcome nor
            // fires the callback.
            if (done) {
                return false;
            }
            done = true;
            this.result = result;
            notifyAll();
        }
        // The callback runs outside the lock, after the waiting threads are woken.
        if (callback != null) {
            callback.completed(result);
        }
        return true;
    }

    public boolean trySetException(Exception exception) {
        synchronized (this)  {
            if (done) {
                return false;
            }
            done = true;
            this.exception = exception;
            notifyAll();
        }
        if (callback != null) {
            callback.failed(exception);
        }
        return true;
    }

    public final T reportResult() throws ExecutionException {
        // A stored exception wins over cancellation, and a null result is returned as is.
        if (exception != null) {
            throw new ExecutionException(exception);
        }

        if (cancelled) {
            throw new CancellationException();
        }

        return result;
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        synchronized (this) {
            if (done) {
                return false;
            }

            done = true;
            cancelled = true;
            notifyAll();
        }
        if (callback != null) {
            callback.cancelled();
        }
        return true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @Override
    public synchronized T get() throws InterruptedException, ExecutionException {
        while (!done) {
            wait();
        }

        return reportResult();
    }

    @Override
    public synchronized T get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        Args.notNull(unit, "Time unit");

        long millis = unit.toMillis(timeout);
        // The clock is read only when a positive timeout will be waited on.
        long start = millis <= 0L ? 0L : System.currentTimeMillis();

        if (done) {
            return reportResult();
        }

        // An unfinished future with a non-positive timeout fails at once without waiting.
        if (millis <= 0L) {
            throw TimeoutValueException.fromMilliseconds(millis, Math.abs(millis) + millis);
        }

        long waitTime = millis;
        for (; ; ) {
            // wait may return early from a spurious wakeup or from notifyAll, so the remaining
            // time is recomputed from start; for example, 1000 ms with 400 ms elapsed waits 600 ms
            // more.
            wait(waitTime);

            if (done) {
                return reportResult();
            }

            waitTime = millis - (System.currentTimeMillis() - start);
            if (waitTime <= 0) {
                throw TimeoutValueException.fromMilliseconds(millis, Math.abs(waitTime) + millis);
            }
        }
    }

    @Override
    public boolean cancel() {
        // cancel(boolean) does not read the interrupt flag, so both forms behave the same.
        return cancel(true);
    }

    /**
     * A null callback is allowed; completion then only updates state and wakes waiters.
     */
    public SettableFuture(FutureCallback<T> callback) {
        this.callback = callback;
    }
}
