/*
 * Represents the script undefined value as one lazily created shared object that prints as
 * "undefined".
 */
package com.draroro.sar.robot.jsengine.var.object;

public class JsUndefined {
    public static volatile JsUndefined instance;

    public static JsUndefined getInstance() {
        if (instance == null) {
            synchronized (JsUndefined.class) {
                if (instance == null) {
                    instance = new JsUndefined();
                }
            }
        }

        return instance;
    }

    /**
     * equals is not overridden here, so two JsUndefined values are equal only when they are the
     * same object.
     */
    @Override
    public String toString() {
        return "undefined";
    }
}
