/*
 * Lazily built process-wide instance that forwards play and stop straight to SoundPlayer and keeps
 * no playback state of its own.
 */
package com.draroro.sar.robot.jsengine.var.object.audio;

import app.util.SoundPlayer;

public class Audio {

    private static volatile Audio sThis;
    public static Audio getInstance() {
        if (sThis == null) {
            synchronized (Audio.class) {
                // Rechecked under the lock so that two racing threads cannot each create an
                // instance.
                if (sThis == null) {
                    sThis = new Audio();
                }
            }
        }
        return sThis;
    }

    private Audio(){

    }


    public void play(String file){
        SoundPlayer.play(file);
    }

    public void stop(){
        SoundPlayer.stop();
    }
}
