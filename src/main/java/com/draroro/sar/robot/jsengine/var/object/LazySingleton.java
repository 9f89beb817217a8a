/*
 * Holds one lazily created instance, built by double-checked locking on the class monitor.
 */
package com.draroro.sar.robot.jsengine.var.object;

/**
 * Double Check Code
 */
public class LazySingleton {
    public static volatile LazySingleton instance;

    public static LazySingleton getInstance() {
        // The unlocked check skips the lock once the field is set, and volatile makes the finished
        // object visible to other threads.
        if (instance == null) {
            synchronized (LazySingleton.class) {
                if (instance == null) {
                    instance = new LazySingleton();
                }
            }
        }
        return instance;
    }
}
