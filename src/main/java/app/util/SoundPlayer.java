/*
 * Plays one sound at a time through a single shared MediaPlayer. play creates the player on first
 * use or resets it for reuse, loads a file path or an "asset:" name, then prepares synchronously
 * and starts. stop stops and releases the player only while it is playing, so the next play builds
 * a new one.
 */
package app.util;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.draroro.sar.common.AppInfoUtils;

import java.io.IOException;

public class SoundPlayer {
    public static volatile MediaPlayer player;

    public static boolean play(String soundFilePath){
        if(null==player){
            player = new MediaPlayer();
        }else{
            // reset returns the player to the idle state, which setDataSource requires.
            player.reset();
        }
        try {
            if(soundFilePath.startsWith("asset:")){
                String assetFileName = soundFilePath.substring(6);
                AssetFileDescriptor asset = AppInfoUtils.getAppContext().getResources().getAssets().openFd(assetFileName);
                player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(),asset.getLength());
                asset.close();
            }else {
                player.setDataSource(soundFilePath);
            }
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException, for example from a missing file, is only printed, and the method still
        // returns true.
        return true;
    }

    public static void stop(){
        if(null!=player) {
            if (player.isPlaying()) {
                player.stop();
                player.release();
                player = null;
            }
        }
    }
}
