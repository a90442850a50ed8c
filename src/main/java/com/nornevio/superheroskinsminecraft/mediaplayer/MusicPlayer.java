/*
 * Plays a list of asset-backed sounds through a MediaPlayer subclass and mirrors the current track
 * in an ongoing notification. init or loadTrack opens the asset at currentSound, reads title,
 * artist and cover through MediaMetadataRetriever, prepares the player and fills one shared
 * RemoteViews; start then posts the notification. onCompletion, next and back move currentSound,
 * reload and tell the MusicPlayerListener. Notification buttons send broadcasts that
 * SwitchButtonListener routes, through a static listener, to the most recently constructed
 * instance, using the static started flag to choose between play and pause. setSounds must supply
 * a non-empty list before init, next or back, since each of them indexes into it.
 */
package com.nornevio.superheroskinsminecraft.mediaplayer;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.nornevio.superheroskinsminecraft.R;
import com.nornevio.superheroskinsminecraft.activities.MediaPlayerActivity;
import com.nornevio.superheroskinsminecraft.db.tables.items.Sound;
import com.nornevio.superheroskinsminecraft.interfaces.OnButtonsClickListener;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MusicPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener, OnButtonsClickListener {
    /**
     * Static, so it is shared with SwitchButtonListener and every instance; it is true after start
     * or startPlay and false after stop, pause, stopPlay or reaching the end of the list in
     * NO_REPEATE mode. loadTrack reads it to decide whether a newly loaded track starts playing.
     */
    private static boolean started;
    /**
     * Index into sounds of the loaded track; getSound, onCompletion, next and back move it, and
     * sequential moves wrap around at both ends.
     */
    private int currentSound = 0;
    /**
     * Holds one of the three constants below; setRepeateMode turns SINGLE_TRACK_REPEATE into
     * MediaPlayer looping and any other value into no looping.
     */
    private int repeateMode = NO_REPEATE;
    public static final int NO_REPEATE = 0;
    public static final int SINGLE_TRACK_REPEATE = 1;
    public static final int REPEATE_ALL = 2;
    /**
     * When true, next, back and onCompletion pick a uniformly random index, which can be the same
     * track again; random.nextInt needs a positive bound, so the list must not be empty.
     */
    public boolean shuffleEnabled = false;
    private Random random = new Random();
    private List<Sound> sounds;
    private MusicPlayerListener musicPlayerListener;
    private NotificationManager mNotificationManager;
    private Notification musicNotification;
    private PendingIntent resultPendingIntent;
    private final Context context;
    /**
     * Kept after each load so getMediaMetadataRetriever can expose the current track's metadata;
     * loadTrack releases the previous one before replacing it.
     */
    private MediaMetadataRetriever mmr;
    private String artist;
    private String track;
    private String name;
    /**
     * One RemoteViews reused for every notification; loading and play-state methods change its
     * cover, texts and play icon in place, and later notify calls repost it.
     */
    private RemoteViews view;
    /**
     * Broadcast actions for the four notification buttons; addNotification16 attaches them and
     * SwitchButtonListener matches them.
     */
    public static final String
            WIDGET_BUTTON = "com.nornevio.superheroskinsminecraft.WIDGET_BUTTON";
    public static final String
            WIDGET_BUTTON_NEXT = "com.nornevio.superheroskinsminecraft.WIDGET_BUTTON_NEXT";
    public static final String
            WIDGET_BUTTON_CLOSE = "com.nornevio.superheroskinsminecraft.WIDGET_BUTTON_CLOSE";
    public static final String
            WIDGET_BUTTON_BACK = "com.nornevio.superheroskinsminecraft.WIDGET_BUTTON_BACK";

    public MusicPlayer(Context context) {
        super();
        this.context=context;
        mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        sounds = new ArrayList<>();
        setLooping(false);
        setOnCompletionListener(this);
        // Makes this the instance that notification broadcasts reach, replacing any earlier one,
        // since the receiver's listener field is static.
        SwitchButtonListener.setListener(this);
        context.registerReceiver(new SwitchButtonListener(), new IntentFilter());
        // The back stack built here gives MediaPlayerActivity its declared parent activities when
        // the notification is tapped; FLAG_UPDATE_CURRENT keeps a single PendingIntent for request
        // code 0 and updates its extras.
        Intent resultIntent = new Intent(context, MediaPlayerActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MediaPlayerActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        resultPendingIntent =stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        view = new RemoteViews(context.getPackageName(), R.layout.player_notification);
    }

    /**
     * Runs when a track ends and picks the next index from shuffle and repeat mode. The listener
     * call sits inside each try, so a track that fails to load is not reported.
     */
    @Override public void onCompletion(MediaPlayer mp) {
        // With SINGLE_TRACK_REPEATE the player loops on its own, so nothing is done here.
        if (repeateMode!=SINGLE_TRACK_REPEATE) {
            if (shuffleEnabled) {
                currentSound = random.nextInt(sounds.size());
                try {
                    loadTrack();
                    musicPlayerListener.onTrackChanged();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // With shuffle off, a mode value other than the three constants leaves playback
                // stopped at the end of the track.
                switch (repeateMode) {
                    case NO_REPEATE:
                        if (currentSound < sounds.size() - 1) {
                            currentSound++;
                            try {
                                loadTrack();
                                musicPlayerListener.onTrackChanged();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            currentSound = 0;
                            started=false;
                            try {
                                loadTrack();
                                musicPlayerListener.onTrackChanged();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    case REPEATE_ALL:
                        if (currentSound < sounds.size() - 1) {
                            currentSound++;
                            try {
                                loadTrack();
                                musicPlayerListener.onTrackChanged();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            currentSound = 0;
                            try {
                                loadTrack();
                                musicPlayerListener.onTrackChanged();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * The list reference is stored as given and currentSound is left unchanged, so the index must
     * still fit the new list before the next load.
     */
    public void setSounds(List<Sound> sounds) {
        this.sounds = sounds;
    }

    public boolean isEmpty() {
        return sounds.size() == 0;
    }

    /**
     * Sets currentSound to the first entry whose sound id equals id; when nothing matches,
     * currentSound keeps its previous value.
     */
    private void getSound(String id){
        for(int i=0; i<sounds.size();i++){
            if(sounds.get(i).getSoundId().equals(id)){
                currentSound=i;
                break;
            }
        }
    }

    /**
     * Switches the player to sounds[currentSound] and refreshes the notification view, resuming
     * playback only if the previous track was playing.
     */
    private void loadTrack() throws IOException {
        AssetFileDescriptor afd = context.getAssets().openFd(sounds.get(currentSound).getValue());
        if (mmr != null) {
            mmr.release();
        }
        mmr = new MediaMetadataRetriever();
        mmr.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        track=mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        artist=mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        // reset returns the player to the idle state so a new data source can be set; it must come
        // before setDataSource and prepare.
        reset();
        // reset() also clears looping, so the repeat mode is applied again for the new track.
        setRepeateMode(repeateMode);
        setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        // The descriptor is closed once the player holds its data source; prepare blocks until the
        // track can play.
        afd.close();
        prepare();
        // setName runs before the texts are copied into the view, so a file without tags shows the
        // "Unknown artist" and "Unknown track" placeholders.
        setName();
        // Embedded cover art is decoded into the notification; without it the default disk image
        // is shown.
        byte[] artBytes = mmr.getEmbeddedPicture();
        if (artBytes != null) {
            InputStream is = new ByteArrayInputStream(artBytes);
            Bitmap bm = BitmapFactory.decodeStream(is);
            view.setImageViewBitmap(R.id.notificationCover, bm);
        } else {
            view.setImageViewResource(R.id.notificationCover, R.drawable.music_disk);
        }
        view.setTextViewText(R.id.notificationTitle, track);
        view.setTextViewText(R.id.notificationArtist, artist);
        // Skipping while paused therefore stays paused.
        if(started){
            start();
        }
    }

    /**
     * Loads the track with the given sound id, or the current index when id is null or empty, and
     * always starts playing. Unlike loadTrack it does not call reset, so it expects the player in
     * its idle state, as right after construction.
     */
    public void init(String id) throws IOException{

        if (!TextUtils.isEmpty(id))
        getSound(id);
        AssetFileDescriptor afd = context.getAssets().openFd(sounds.get(currentSound).getValue());
        mmr = new MediaMetadataRetriever();
        mmr.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
        track=mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        artist=mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        byte[] artBytes = mmr.getEmbeddedPicture();
        if (artBytes != null) {
            InputStream is = new ByteArrayInputStream(artBytes);
            Bitmap bm = BitmapFactory.decodeStream(is);
            view.setImageViewBitmap(R.id.notificationCover, bm);
        } else {
            view.setImageViewResource(R.id.notificationCover, R.drawable.music_disk);
        }
        view.setTextViewText(R.id.notificationTitle, track);
        view.setTextViewText(R.id.notificationArtist, artist);
        setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        afd.close();
        prepare();
        // Full volume on both the left and right channels.
        setVolume(1, 1);
        setName();
        start();
    }

    /**
     * Returns the retriever for the loaded track, or null before any load.
     */
    public MediaMetadataRetriever getMediaMetadataRetriever(){
        return mmr;
    }

    public void setMusicPlayerListener(MusicPlayerListener musicPlayerListener){
    this.musicPlayerListener=musicPlayerListener;
    }

    /**
     * Builds the "artist - track" line used as the notification text and ticker; null or empty
     * tags are first overwritten with placeholders, which also changes the artist and track
     * fields.
     */
    public void setName() {
        if(TextUtils.isEmpty(artist)){
            artist="Unknown artist";
        }
        if(TextUtils.isEmpty(track)){
            track="Unknown track";
        }
        name=artist+" - "+track;
    }

    /**
     * The mode is stored unvalidated; loadTrack calls this again after reset.
     */
    public void setRepeateMode(int mode){
        this.repeateMode=mode;
        switch (mode){
            case SINGLE_TRACK_REPEATE:
                setLooping(true);
                break;
            default:
                setLooping(false);
        }
    }

    public void enableShuffleRepeate(boolean state){
        shuffleEnabled=state;
    }

    public boolean isShuffleEnabled(){
        return  shuffleEnabled;
    }

    public int getRepeateMode(){return repeateMode;}

    /**
     * Besides starting playback, posts a notification: text only below API 16, and with cover,
     * texts and buttons from API 16 up.
     */
    @Override public void start() {
        super.start();
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            addNotification();
        }else{
            addNotification16();
        }
        started = true;
    }

    /**
     * The four broadcast PendingIntents share request code 0 but differ in action, so Android
     * keeps them distinct. Notification id 0 makes each call replace the previous one; view
     * becomes the expanded layout, with the play button showing the pause icon while playing.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void addNotification16() {
        Intent intentPlay = new Intent(WIDGET_BUTTON);
        PendingIntent pendingPlay = PendingIntent
                .getBroadcast(context, 0, intentPlay,0);
        view.setOnClickPendingIntent(R.id.notificationPlay, pendingPlay);
        Intent intentPlayNex = new Intent(WIDGET_BUTTON_NEXT);
        pendingPlay = PendingIntent
                .getBroadcast(context, 0, intentPlayNex,0);
        view.setOnClickPendingIntent(R.id.notificationNext, pendingPlay);
        Intent intentPlayStop = new Intent(WIDGET_BUTTON_CLOSE);
        pendingPlay = PendingIntent
                .getBroadcast(context, 0, intentPlayStop,0);
        view.setOnClickPendingIntent(R.id.notificationClose, pendingPlay);
        Intent intentPlayBack = new Intent(WIDGET_BUTTON_BACK);
        pendingPlay = PendingIntent
                .getBroadcast(context, 0, intentPlayBack,0);
        view.setOnClickPendingIntent(R.id.notificationBack, pendingPlay);
        musicNotification = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.player)
                .setContentTitle("Now playing:")
                .setTicker(name)
                .setContentText(name)
                .setContentIntent(resultPendingIntent)
                .setOngoing(true)
                .build();
                view.setImageViewResource(R.id.notificationPlay, R.drawable.pause_button_bg);
                musicNotification.bigContentView = view;
                mNotificationManager.notify(0, musicNotification);
    }

    /**
     * Variant for devices below API 16: title and name only, no buttons, with the same id 0 and
     * tap target.
     */
    private void addNotification() {
        mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.player)
                        .setContentTitle("Now playing:")
                        .setContentText(name)
                        .setOngoing(true);
        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager.notify(0, mBuilder.build());
    }

    /**
     * cancelAll removes every notification of the app, not just id 0. After stop the player must
     * be prepared again before it can start; loadTrack and init both prepare.
     */
    @Override public void stop() {
        mNotificationManager.cancelAll();
        super.stop();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            view.setImageViewResource(R.id.notificationPlay,R.drawable.play_button_bg);
        }
        started = false;
    }

    /**
     * Run by the notification's close button: unlike stopPlay it removes the notification, then
     * reports paused to the listener.
     */
    @Override public void pause() {
        mNotificationManager.cancelAll();
        super.pause();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            view.setImageViewResource(R.id.notificationPlay,R.drawable.play_button_bg);
        }
        musicPlayerListener.onStateChanged(true);
        started = false;
    }

    /**
     * Example with three sounds: from index 2 it wraps to 0. The listener is told even when
     * loading threw, unlike in onCompletion.
     */
    public void next() {
        if(shuffleEnabled){
            currentSound = random.nextInt(sounds.size());
        }else {
            if (currentSound < sounds.size() - 1) {
                currentSound++;
            } else {
                currentSound = 0;
            }
        }
        try {
            loadTrack();
        } catch (IOException e) {
            e.printStackTrace();
        }
        musicPlayerListener.onTrackChanged();
    }

    /**
     * Example with three sounds: from index 0 it wraps to index 2.
     */
    public void back() {
        if(shuffleEnabled){
            currentSound = random.nextInt(sounds.size());
        }else {
            if (currentSound > 0) {
                currentSound--;
            } else {
                currentSound = sounds.size() - 1;
            }
        }
        try {
            loadTrack();
        } catch (IOException e) {
            e.printStackTrace();
        }
        musicPlayerListener.onTrackChanged();
    }

    /**
     * Calls MediaPlayer's start directly and bypasses this class's start, so the existing
     * notification is reposted with a pause icon instead of being rebuilt; below API 16 nothing is
     * reposted.
     */
    public void startPlay() {
        super.start();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            view.setImageViewResource(R.id.notificationPlay,R.drawable.pause_button_bg);
            mNotificationManager.notify(0, musicNotification);
        }
        musicPlayerListener.onStateChanged(false);
        started = true;
    }

    /**
     * Pauses but keeps the notification, switching its button to the play icon, whereas pause
     * removes it.
     */
    public void stopPlay() {
        super.pause();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            view.setImageViewResource(R.id.notificationPlay,R.drawable.play_button_bg);
            mNotificationManager.notify(0, musicNotification);
        }
        musicPlayerListener.onStateChanged(true);
        started = false;
    }

    /**
     * Receiver that routes notification button actions to the static clickListener; the play
     * button toggles by reading the outer class's static started flag.
     */
    public static class SwitchButtonListener extends BroadcastReceiver {
        private static OnButtonsClickListener clickListener;

        private static void setListener(OnButtonsClickListener listener){
            clickListener=listener;
        }

        @Override public void onReceive(Context context, Intent intent) {
            // Each branch does nothing while no listener is set; an unmatched action is only
            // logged.
            if(intent.getAction().equals(WIDGET_BUTTON)){
                if (started) {
                    if(clickListener!=null){
                        clickListener.stopPlay();
                    }
                } else {
                    if(clickListener!=null){
                        clickListener.startPlay();
                    }
                }
            }else if(intent.getAction().equals(WIDGET_BUTTON_NEXT)){
                if(clickListener!=null){
                    clickListener.next();
                }
            }else if(intent.getAction().equals(WIDGET_BUTTON_BACK)){
                if(clickListener!=null){
                    clickListener.back();
                }
            }else if(intent.getAction().equals(WIDGET_BUTTON_CLOSE)){
                if(clickListener!=null){
                    clickListener.pause();
                }
            }
            Log.d("BUTTON_INTENT", intent.getAction());
        }
    }

    /**
     * onStateChanged receives true from pause and stopPlay and false from startPlay;
     * onTrackChanged follows each track move from next, back or completion. It must be set before
     * any of those calls runs.
     */
    public interface MusicPlayerListener {

        void onStateChanged(boolean isPaused);

        void onTrackChanged();
    }
}
