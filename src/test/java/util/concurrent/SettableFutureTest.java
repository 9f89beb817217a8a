/*
 * Tests SettableFuture completed from a worker thread, failed, and cancelled, and a timed get on a
 * future that never finishes. One FutureCallback records each notification in calls. Every future
 * in a test shares that callback, so the list shows which notifications came and in what order.
 */
package util.concurrent;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import org.apache.hc.core5.concurrent.FutureCallback;
import org.junit.Test;

public class SettableFutureTest {
    final List<String> calls = new ArrayList<>();
    final FutureCallback<String> callback = new FutureCallback<String>() {
        @Override
        public void completed(String result) {
            calls.add("completed " + result);
        }

        @Override
        public void failed(Exception ex) {
            calls.add("failed " + ex.getMessage());
        }

        @Override
        public void cancelled() {
            calls.add("cancelled");
        }
    };

    @Test
    public void resultSetFromAnotherThreadReachesGetAndCallbackOnce() throws Exception {
        SettableFuture<String> future = new SettableFuture<>(callback);
        Thread thread = new NamedThreadFactory("worker", true).newThread(() -> future.trySetResult("ok"));
        assertEquals("worker-1", thread.getName());
        assertTrue(thread.isDaemon());
        thread.start();
        assertEquals("ok", future.get(5, TimeUnit.SECONDS));
        // Joining makes sure everything trySetResult did on the worker, the callback included, has
        // finished and is visible before calls is read.
        thread.join();
        // A finished future refuses both a second result and a cancel, so the callback fires only
        // once.
        assertFalse(future.trySetResult("late"));
        assertFalse(future.cancel());
        assertEquals(List.of("completed ok"), calls);
    }

    @Test
    public void failureAndCancelReachCallbackAndGet() throws Exception {
        SettableFuture<String> failed = new SettableFuture<>(callback);
        failed.trySetException(new IllegalStateException("boom"));
        try {
            failed.get();
            fail();
        } catch (ExecutionException e) {
            assertEquals("boom", e.getCause().getMessage());
        }
        SettableFuture<String> cancelled = new SettableFuture<>(callback);
        // Cancelling a pending future succeeds, and get then throws CancellationException rather
        // than ExecutionException.
        assertTrue(cancelled.cancel());
        try {
            cancelled.get();
            fail();
        } catch (CancellationException expected) {
        }
        assertEquals(List.of("failed boom", "cancelled"), calls);
    }

    @Test(expected = TimeoutException.class)
    public void unfinishedFutureTimesOut() throws Exception {
        // A null callback is accepted here. Nothing completes the future, so the 20 ms wait ends
        // in TimeoutException.
        new SettableFuture<String>(null).get(20, TimeUnit.MILLISECONDS);
    }
}
