/*
 * Creates threads named from a fixed prefix plus a shared counter, all in one optional thread
 * group and with one daemon setting. The counter is atomic, so concurrent calls still get distinct
 * numbers starting at 1; for example, prefix io yields io-1, then io-2.
 */
package util.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public class NamedThreadFactory implements ThreadFactory {
    public final String namePrefix;
    public final ThreadGroup threadGroup;
    public final boolean daemon;
    public final AtomicLong counter;

    public NamedThreadFactory(String namePrefix, boolean daemon) {
        this(namePrefix, null, daemon);
    }

    public NamedThreadFactory(String namePrefix, ThreadGroup threadGroup, boolean daemon) {
        this.namePrefix = namePrefix;
        this.threadGroup = threadGroup;
        this.daemon = daemon;
        this.counter = new AtomicLong();
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(threadGroup, r, namePrefix + "-" + counter.incrementAndGet());
        thread.setDaemon(daemon);
        return thread;
    }

}
