/*
 * Represents the script null value as one lazily created shared object that prints as "null" and
 * equals every JsNull.
 */
package com.draroro.sar.robot.jsengine.var.object;

public class JsNull {
    public static volatile JsNull instance;

    public static JsNull getInstance() {
        if (instance == null) {
            synchronized (JsNull.class) {
                if (instance == null) {
                    instance = new JsNull();
                }
            }
        }

        return instance;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the type, so separately built JsNull objects also compare
        // equal.
        return (obj instanceof JsNull);
    }

    @Override
    public String toString() {
        return "null";
    }
}
