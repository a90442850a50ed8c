/*
 * Presses the posted notification's buttons, taps its content intent and stops the shared player,
 * checking after each step the player state and whether the notification is still posted.
 */
package com.nornevio.superheroskinsminecraft.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.nornevio.superheroskinsminecraft.PlayerTestCase;
import com.nornevio.superheroskinsminecraft.R;
import com.nornevio.superheroskinsminecraft.activities.MediaPlayerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MusicPlayerNotificationTest extends PlayerTestCase {

    @Test
    public void playButtonPausesThenResumes() {
        launch(null);

        // The same button toggles, so the state flips on each press.
        pressNotification(R.id.notificationPlay);
        assertFalse(player().isPlaying());
        assertNotNull("pausing keeps the notification", notification());
        pressNotification(R.id.notificationPlay);
        assertTrue(player().isPlaying());
    }

    @Test
    public void nextAndBackButtonsChangeTheTrack() {
        launch(null);

        pressNotification(R.id.notificationNext);
        assertEquals(title(1), playingTitle());
        // From sound 1, two backs go to 0 and then wrap to 2.
        pressNotification(R.id.notificationBack);
        pressNotification(R.id.notificationBack);
        assertEquals(title(2), playingTitle());
    }

    @Test
    public void closeButtonPausesAndRemovesTheNotification() {
        launch(null);

        pressNotification(R.id.notificationClose);
        assertFalse(player().isPlaying());
        assertNull(notification());
    }

    @Test
    public void tappingTheNotificationReopensThePlayingScreen() throws Exception {
        launch(SOUNDS[1]);

        // Firing the content intent records a started activity. Building that activity runs
        // onCreate again, which finds the player already loaded, so the screen shows title 1 and
        // playback continues without a restart.
        notification().contentIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaPlayerActivity.class.getName(), started.getComponent().getClassName());
        MediaPlayerActivity reopened = Robolectric.buildActivity(MediaPlayerActivity.class, started).setup().get();
        assertEquals(title(1), ((TextView) reopened.findViewById(R.id.title)).getText().toString());
        assertTrue(player().isPlaying());
    }

    @Test
    public void stoppingTheSharedPlayerRemovesTheNotification() {
        launch(null);

        // After stopping, the helper still returns a player, now not playing, and notification id
        // 0 is gone.
        MusicPlayerHelper.stopMusicPlayer();
        assertFalse(player().isPlaying());
        assertNull(notification());
    }
}
