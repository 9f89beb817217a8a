package com.draroro.sar.robot.jsengine.var.object.audio;

import com.draroro.sar.robot.jsengine.var.object.Adb;

import app.util.SoundPlayer;

public class Audio {

    private static volatile Audio sThis;
    public static Audio getInstance() {
        if (sThis == null) {
            synchronized (Adb.class) {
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
