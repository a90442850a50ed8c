/*
 * Holds one process-wide MusicPlayer in a static field; each initMusicPlayer call creates a new
 * one, and stopMusicPlayer needs initMusicPlayer to have run first.
 */
package com.nornevio.superheroskinsminecraft.mediaplayer;

import android.content.Context;

public class MusicPlayerHelper {

    private static MusicPlayer musicPlayer;

    public static void initMusicPlayer(Context context) {
        musicPlayer = new MusicPlayer(context);
    }

    public static MusicPlayer getMusicPlayer(){
        return musicPlayer;
    }

    public static void stopMusicPlayer(){
        musicPlayer.stop();
    }

}
