/*
 * Base for the player tests: before each case it registers fake media data for each bundled sound
 * with Robolectric's media shadows, so the real MusicPlayer can open, time and describe them, and
 * it clears MusicPlayerHelper's shared player. Subclasses then launch MediaPlayerActivity, which
 * builds a new player, read its state through player, playingTitle and notification, and move time
 * with idle so that track ends fire.
 */
package com.nornevio.superheroskinsminecraft;

import static android.media.MediaMetadataRetriever.METADATA_KEY_ARTIST;
import static android.media.MediaMetadataRetriever.METADATA_KEY_TITLE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.widget.FrameLayout;

import com.nornevio.superheroskinsminecraft.activities.MediaPlayerActivity;
import com.nornevio.superheroskinsminecraft.mediaplayer.MusicPlayer;
import com.nornevio.superheroskinsminecraft.mediaplayer.MusicPlayerHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Gives the bundled sounds (in their asset order) a length, a title and an artist under
 * Robolectric, and starts each case without a shared player, as a fresh process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PlayerTestCase {
    /**
     * Index i here is the playlist position the tests expect, so this array must follow the order
     * in which the sounds asset folder lists its files.
     */
    protected static final String[] SOUNDS = {"tone_a.wav", "tone_b.wav", "tone_c.wav"};
    protected Application app;

    @Before
    public void setUpPlayer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each sound starts at its own offset in the resource apk: that tells them apart.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        for (int i = 0; i < SOUNDS.length; i++) {
            AssetFileDescriptor afd = app.getAssets().openFd("sounds/" + SOUNDS[i]);
            DataSource source = DataSource.toDataSource(
                    afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // Duration comes from lengthMillis with no preparation delay: sound 0 lasts 200 ms,
            // sound 1 300 ms and sound 2 400 ms.
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(lengthMillis(i), 0));
            ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_TITLE, title(i));
            ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_ARTIST, "Artist " + i);
        }
        // Nulls the helper's private static player by reflection, so onCreate takes the
        // initMusicPlayer branch and no player state carries over between cases.
        Field shared = MusicPlayerHelper.class.getDeclaredField("musicPlayer");
        shared.setAccessible(true);
        shared.set(null, null);
    }

    protected static int lengthMillis(int sound) {
        return 200 + 100 * sound;
    }

    protected static String title(int sound) {
        return "Title " + sound;
    }

    protected MediaPlayerActivity launch(String soundId) {
        Intent intent = new Intent(app, MediaPlayerActivity.class);
        if (soundId != null) {
            intent.putExtra(MediaPlayerActivity.EXTRA_SOUND_ID, soundId);
        }
        // setup drives the activity from creation through resume, so onCreate has loaded and
        // started the sound before this returns.
        return Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
    }

    protected MusicPlayer player() {
        return MusicPlayerHelper.getMusicPlayer();
    }

    protected String playingTitle() {
        return player().getMediaMetadataRetriever().extractMetadata(METADATA_KEY_TITLE);
    }

    protected Notification notification() {
        // The notification posted under id 0, or null once it has been cancelled.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    /** Presses a button of the posted notification's expanded view, as a user would. */
    protected void pressNotification(int buttonId) {
        // Inflating into a throwaway parent gives real views whose clicks fire the notification's
        // intents; the idle then runs the work those clicks queued.
        notification().bigContentView.apply(app, new FrameLayout(app)).findViewById(buttonId).performClick();
        idle(Duration.ZERO);
    }

    protected void idle(Duration duration) {
        // Advances the main looper's clock and runs the tasks due within that span, such as the
        // shadow player's completion at a track's end.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }
}
