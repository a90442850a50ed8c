/*
 * Five playback actions that MusicPlayer implements and its notification broadcast receiver
 * invokes.
 */
package com.nornevio.superheroskinsminecraft.interfaces;

public interface OnButtonsClickListener {
    void stopPlay();
    void back();
    void next();
    void pause();
    void startPlay();
}
