/*
 * Drives MediaPlayerActivity end to end against the shared MusicPlayer: launching with or without
 * a sound id, pressing its buttons, and letting shadow tracks run out under each repeat and
 * shuffle mode. Track ends are reached by idling for exactly a sound's length from PlayerTestCase.
 * A custom shadow supplies the reset behaviour that the single-track repeat test relies on.
 */
package com.nornevio.superheroskinsminecraft.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.media.MediaPlayer;
import android.widget.Button;
import android.widget.TextView;

import com.nornevio.superheroskinsminecraft.PlayerTestCase;
import com.nornevio.superheroskinsminecraft.R;
import com.nornevio.superheroskinsminecraft.mediaplayer.MusicPlayer;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

public class MediaPlayerActivityTest extends PlayerTestCase {

    @Test
    public void launchPlaysTheNamedSoundAndPostsTheNotification() {
        // Sound 1 is chosen by id, so title 1 and artist 1 must appear on screen and in the
        // notification text, with the artist first.
        MediaPlayerActivity activity = launch(SOUNDS[1]);

        assertTrue(player().isPlaying());
        assertEquals(title(1), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Pause", ((Button) activity.findViewById(R.id.play)).getText().toString());
        Notification notification = notification();
        assertEquals("Now playing:", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Artist 1 - " + title(1), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notification.bigContentView);
    }

    @Test
    public void launchWithAnUnknownSoundPlaysTheFirst() {
        launch("missing.wav");

        assertTrue(player().isPlaying());
        assertEquals(title(0), playingTitle());
    }

    @Test
    public void nextAndBackWrapAround() {
        MediaPlayerActivity activity = launch(null);

        // From sound 0, back wraps to the last sound, 2, and next from 2 wraps to 0.
        activity.findViewById(R.id.back).performClick();
        assertEquals(title(2), playingTitle());
        assertEquals(title(2), ((TextView) activity.findViewById(R.id.title)).getText().toString());
        activity.findViewById(R.id.next).performClick();
        assertEquals(title(0), playingTitle());
        assertTrue(player().isPlaying());
    }

    @Test
    public void playPausesThenResumes() {
        MediaPlayerActivity activity = launch(null);
        Button play = activity.findViewById(R.id.play);

        // Each press flips both the play state and the label, because the click handler asks the
        // player whether it is playing before choosing what to call.
        play.performClick();
        assertFalse(player().isPlaying());
        assertEquals("Play", play.getText().toString());
        play.performClick();
        assertTrue(player().isPlaying());
        assertEquals("Pause", play.getText().toString());
    }

    @Test
    public void repeatAndShuffleButtonsSetTheModes() {
        MediaPlayerActivity activity = launch(null);
        Button repeat = activity.findViewById(R.id.repeat);
        Button shuffle = activity.findViewById(R.id.shuffle);

        // From NO_REPEATE the presses step through single-track, all, then back to none;
        // single-track also sets the underlying player to loop.
        repeat.performClick();
        assertEquals(MusicPlayer.SINGLE_TRACK_REPEATE, player().getRepeateMode());
        assertTrue(player().isLooping());
        repeat.performClick();
        assertEquals(MusicPlayer.REPEATE_ALL, player().getRepeateMode());
        assertEquals("Repeat: all", repeat.getText().toString());
        repeat.performClick();
        assertEquals(MusicPlayer.NO_REPEATE, player().getRepeateMode());
        shuffle.performClick();
        assertTrue(player().isShuffleEnabled());
        assertEquals("Shuffle: on", shuffle.getText().toString());
    }

    @Test
    public void trackEndsFollowTheRepeatMode() {
        launch(SOUNDS[1]);

        // Sound 1 ends after 300 ms and playback moves on to 2. Sound 2 ends after 400 ms more,
        // and with no repeat the list returns to 0 but stays stopped.
        idle(Duration.ofMillis(lengthMillis(1)));
        assertEquals(title(2), playingTitle());
        assertTrue(player().isPlaying());
        idle(Duration.ofMillis(lengthMillis(2)));
        assertEquals("NO_REPEATE stops on the first track", title(0), playingTitle());
        assertFalse(player().isPlaying());
    }

    @Test
    public void repeatAllWrapsAndKeepsPlaying() {
        launch(SOUNDS[2]);
        player().setRepeateMode(MusicPlayer.REPEATE_ALL);

        // Sound 2, the last, ends after 400 ms; under REPEATE_ALL the next track is 0 and it keeps
        // playing.
        idle(Duration.ofMillis(lengthMillis(2)));
        assertEquals(title(0), playingTitle());
        assertTrue(player().isPlaying());
    }

    /** Clears looping on reset, as a device's player does and ShadowMediaPlayer does not. */
    @Implements(MediaPlayer.class)
    public static class ShadowResettingMediaPlayer extends ShadowMediaPlayer {
        @Implementation
        @Override
        protected void _reset() {
            super._reset();
            // Looping is cleared after the real reset, so a track loops only if the player sets
            // looping again after each reset.
            setLooping(false);
        }
    }

    @Test
    @Config(shadows = ShadowResettingMediaPlayer.class)
    public void singleTrackRepeatLoopsTheTrack() {
        launch(SOUNDS[0]);
        player().setRepeateMode(MusicPlayer.SINGLE_TRACK_REPEATE);

        // 600 ms is three lengths of sound 0, so without looping it would have moved on; after
        // next, 900 ms covers three lengths of sound 1.
        idle(Duration.ofMillis(lengthMillis(0) * 3));
        assertEquals(title(0), playingTitle());
        assertTrue(player().isPlaying());
        player().next();
        idle(Duration.ofMillis(lengthMillis(1) * 3));
        assertEquals("a skipped-to track loops too", title(1), playingTitle());
        assertTrue(player().isPlaying());
    }

    @Test
    public void shuffleKeepsPlayingPastTheLastTrack() {
        launch(SOUNDS[2]);
        player().enableShuffleRepeate(true);

        // Sound 2 is last and ends after 400 ms; with shuffle on, playback goes on instead of
        // stopping as it does under NO_REPEATE.
        idle(Duration.ofMillis(lengthMillis(2)));
        assertTrue(player().isPlaying());
    }
}
