/*
 * Wraps one ReentrantLock per object. lock blocks until the lock is free, and the holding thread
 * may take it again but must unlock once for each lock.
 */
package com.draroro.sar.robot.jsengine.var.object.thread;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Script Lock: a mutex that script threads share. The thread that locks it unlocks it.
 */
public class LockImpl {
    private final ReentrantLock lock = new ReentrantLock();

    public void lock() {
        lock.lock();
    }

    public void unlock() {
        lock.unlock();
    }
}
