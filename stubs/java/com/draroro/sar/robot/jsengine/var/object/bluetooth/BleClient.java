/*
 * Ignores the ScriptContext; config and name only feed toString.
 */
package com.draroro.sar.robot.jsengine.var.object.bluetooth;

import app.context.ScriptContext;

/**
 * Stand-in for the script Bluetooth LE client, which needs a Bluetooth device this host doesn't
 * have. It keeps the config and device name the script gave it and offers nothing more.
 */
public class BleClient {
    private final String config;
    private final String name;

    public BleClient(ScriptContext context, String config, String name) {
        this.config = config;
        this.name = name;
    }

    @Override
    public String toString() {
        return "BleClient " + name + " config:" + config;
    }
}
