/*
 * The ScriptContext is ignored, and the other arguments serve only toString.
 */
package com.draroro.sar.robot.jsengine.var.object.bigmodel;

import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

import app.context.ScriptContext;

/**
 * Stand-in for the script BigModel, an on-device language model session that runs on a native
 * engine this host doesn't have. It keeps what the script gave it and offers nothing more.
 */
public class BigModel {
    private final int nBuffer;
    private final String file;
    private final String config;
    private final JSObject opts;

    public BigModel(ScriptContext context, int nBuffer, String file, String config, JSObject opts) {
        this.nBuffer = nBuffer;
        this.file = file;
        this.config = config;
        this.opts = opts;
    }

    @Override
    public String toString() {
        return "BigModel file:" + file + " config:" + config + " buffer:" + nBuffer + " opts:" + opts;
    }
}
