/*
 * Builds the player screen, wires its five buttons to the shared MusicPlayer and, the first time
 * the player is empty, loads every file under the sounds asset folder as a Sound and starts the
 * one named by the launch extra. The activity registers itself as the player's listener, so track
 * and play-state changes come back through onTrackChanged and onStateChanged to refresh the
 * labels. Button presses only call into the player, while the repeat and shuffle labels are
 * redrawn by showModes at creation and right after each mode change.
 */
package com.nornevio.superheroskinsminecraft.activities;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nornevio.superheroskinsminecraft.R;
import com.nornevio.superheroskinsminecraft.db.tables.items.Sound;
import com.nornevio.superheroskinsminecraft.mediaplayer.MusicPlayer;
import com.nornevio.superheroskinsminecraft.mediaplayer.MusicPlayerHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The player screen and the app's start: shows the shared player's track and drives it.
 */
public class MediaPlayerActivity extends Activity implements MusicPlayer.MusicPlayerListener, View.OnClickListener {
    /** The id of the sound to play; absent or unknown, the first sound plays. */
    public static final String EXTRA_SOUND_ID = "com.nornevio.superheroskinsminecraft.EXTRA_SOUND_ID";
    /**
     * Asset folder whose listing becomes the playlist; its name also prefixes each asset path.
     */
    private static final String SOUNDS_FOLDER = "sounds";
    /** Indexed by MusicPlayer's repeat modes. */
    private static final int[] REPEAT_WORDS = {R.string.repeat_off, R.string.repeat_one, R.string.repeat_all};
    /**
     * The helper's shared player, fetched in onCreate; every handler below assumes it is set.
     */
    private MusicPlayer musicPlayer;
    private TextView title;
    private TextView artist;
    private Button play;
    private Button repeat;
    private Button shuffle;

    /**
     * Gives the shared player the bundled sounds and starts it only while it has none, so reopening
     * the screen from the notification shows the playing player and does not restart it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_player);
        title = findViewById(R.id.title);
        artist = findViewById(R.id.artist);
        play = findViewById(R.id.play);
        repeat = findViewById(R.id.repeat);
        shuffle = findViewById(R.id.shuffle);
        for (int id : new int[]{R.id.back, R.id.play, R.id.next, R.id.repeat, R.id.shuffle}) {
            findViewById(id).setOnClickListener(this);
        }
        // Each initMusicPlayer call registers another button receiver.
        if (MusicPlayerHelper.getMusicPlayer() == null) {
            MusicPlayerHelper.initMusicPlayer(getApplicationContext());
        }
        musicPlayer = MusicPlayerHelper.getMusicPlayer();
        musicPlayer.setMusicPlayerListener(this);
        if (musicPlayer.isEmpty()) {
            try {
                List<Sound> sounds = new ArrayList<>();
                // Each file name is both the id matched against EXTRA_SOUND_ID and, with the
                // folder prefix, the path, so tone_b.wav gets id tone_b.wav and path
                // sounds/tone_b.wav; the order follows the asset listing.
                for (String file : getAssets().list(SOUNDS_FOLDER)) {
                    sounds.add(new Sound(file, SOUNDS_FOLDER + "/" + file));
                }
                musicPlayer.setSounds(sounds);
                musicPlayer.init(getIntent().getStringExtra(EXTRA_SOUND_ID));
            } catch (IOException e) {
                // If listing the assets fails, the player gets no sounds and startup carries on to
                // the label refreshes below.
                e.printStackTrace();
            }
        }
        // The views are refreshed here directly because a player reused from an earlier screen may
        // already be playing; the argument is the paused flag, so a playing player shows Pause.
        onTrackChanged();
        onStateChanged(!musicPlayer.isPlaying());
        showModes();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            musicPlayer.back();
        } else if (id == R.id.next) {
            musicPlayer.next();
        } else if (id == R.id.play) {
            if (musicPlayer.isPlaying()) {
                musicPlayer.stopPlay();
            } else {
                musicPlayer.startPlay();
            }
        } else if (id == R.id.repeat) {
            // Steps the mode through the word table: 0 to 1, 1 to 2, 2 back to 0, so three presses
            // return to the starting mode.
            musicPlayer.setRepeateMode((musicPlayer.getRepeateMode() + 1) % REPEAT_WORDS.length);
            showModes();
        } else if (id == R.id.shuffle) {
            musicPlayer.enableShuffleRepeate(!musicPlayer.isShuffleEnabled());
            showModes();
        }
    }

    private void showModes() {
        repeat.setText(REPEAT_WORDS[musicPlayer.getRepeateMode()]);
        shuffle.setText(musicPlayer.isShuffleEnabled() ? R.string.shuffle_on : R.string.shuffle_off);
    }

    /**
     * Takes the paused flag, not the playing one: true shows the Play label, false shows Pause.
     */
    @Override
    public void onStateChanged(boolean isPaused) {
        play.setText(isPaused ? R.string.play : R.string.pause);
    }

    /**
     * Reads title and artist from the current track's retriever; while there is none, the old text
     * stays.
     */
    @Override
    public void onTrackChanged() {
        MediaMetadataRetriever mmr = musicPlayer.getMediaMetadataRetriever();
        if (mmr != null) {
            title.setText(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            artist.setText(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
        }
    }
}
