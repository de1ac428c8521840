/*
 * Runs a background music player that plays a queue of songs through one MediaPlayer and keeps a
 * shared view model, EventBus subscribers and a media notification in step with it. A playlist
 * arriving from the view model refills the queue and calls playSongEvent, which resets the player
 * and prepares the song asynchronously; onPrepared then calls play, which starts sound, goes
 * foreground and starts a one-second progress loop. Pause, next, previous, seek and stop reach the
 * same methods from view-model LiveData, sticky EventBus events, notification broadcasts and
 * audio-focus loss. All paths share mPlayer, mQue, mCurrentSong and the mShouldPlayAfterLoading
 * gate, and the service ends through enoughNow or onDestroy.
 */
package com.drareno.drareno.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.arch.lifecycle.LifecycleService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.drareno.drareno.Appli;
import com.drareno.drareno.R;
import com.drareno.drareno.activities.MainActivity;
import com.drareno.drareno.data.player.PlayerFactory;
import com.drareno.drareno.data.player.PlayerServiceModel;
import com.drareno.drareno.events.player.PlayNextSongEvent;
import com.drareno.drareno.events.player.PlayPrevSongEvent;
import com.drareno.drareno.events.player.PlaySongEvent;
import com.drareno.drareno.events.player.SeekSongEvent;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.utils.CollectionUtils;
import com.drareno.drareno.utils.StringUtils;
import com.drareno.drareno.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements the prepare, completion and audio-focus listener interfaces so this one instance
 * receives all player and focus callbacks.
 */
public class PlayerService extends LifecycleService implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * Uses the application context from Appli so callers need no Context; calling it while the
     * service runs delivers another onStartCommand to the same instance.
     */
    public static void start() {
        Context ctx = Appli.getInstance();
        ctx.startService(new Intent(ctx, PlayerService.class));
    }

    /**
     * startForeground, notify and cancel all use this id, so each call replaces the one player
     * notification.
     */
    private static final int PLAYER_NOTIFICATION_ID = 10;

    /**
     * These strings are both registered in the receiver's IntentFilter and set on the
     * notification's PendingIntents, so the two must match.
     */
    private final static String ACTION_PAUSE_CURRENT = "action.pause.current";
    private final static String ACTION_PLAY_CURRENT = "action.play.current";
    private final static String ACTION_PLAY_PREV = "action.play.prev";
    private final static String ACTION_PLAY_NEXT = "action.play.next";
    private final static String ACTION_ENOUGH = "action.enough";

    /**
     * Indices from the playlist and from next/previous are resolved against this list.
     */
    private final List<Song> mQue = new ArrayList<>();
    @Nullable
    private MediaPlayer mPlayer;
    @Nullable
    private PlayerServiceModel mServiceModel;
    @Nullable
    private Song mCurrentSong;
    /**
     * Checked by play(): playSongEvent and the Play action set it true, while pause() clears it
     * when nothing is playing, so a pause during asynchronous preparation stops onPrepared from
     * starting the song.
     */
    private boolean mShouldPlayAfterLoading = true;
    @Nullable
    private ExecutorService mProgressUpdater;
    @Nullable
    private AudioManager mAudioManager;

    /**
     * Values sent to updatePlayPauseLoading: -1 only here, 0 from playSongEvent, 1 from pause and
     * playForPosition, 2 from play. The sticky PlaySongEvent(null) tells later subscribers there
     * is no song, and nulling mPlayer lets onDestroy skip the released player. An exception at any
     * step prints a trace and skips the remaining steps.
     */
    private void enoughNow() {
        try {
            if (mServiceModel != null) {
                mServiceModel.updatePlayPauseLoading((byte) -1);
            }
            EventBus.getDefault().postSticky(new PlaySongEvent(null));
            getPlayer().stop();
            getPlayer().release();
            mPlayer = null;
            stopForeground(true);
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    /**
     * Observers are bound to this service as LifecycleOwner, so LiveData removes them when the
     * service is destroyed.
     */
    private void init() {
        getPlayer();
        mServiceModel = PlayerFactory.getViewModel(this);
        mServiceModel.getPlayList().observe(this, que -> {
            if (que == null) {
                return;
            }
            // The queue is refilled before indexing, so que.getIndex() is resolved against the new
            // songs.
            CollectionUtils.safelyRemoveAndAddAll(mQue, que.getSongs());
            playSongEvent(que.getIndex());
        });
        mServiceModel.getPlayPause().observe(this, b -> {
            // A null value counts as pause.
            mShouldPlayAfterLoading = b != null && b;
            if (mShouldPlayAfterLoading) {
                play();
            } else {
                pause();
            }
        });
        registerEvents();
    }

    /**
     * Steps run in order inside one try, so an exception stops every later registration, including
     * the audio-focus request.
     */
    private void registerEvents() {
        try {
            EventBus.getDefault().register(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_PAUSE_CURRENT);
            filter.addAction(ACTION_PLAY_CURRENT);
            filter.addAction(ACTION_PLAY_PREV);
            filter.addAction(ACTION_PLAY_NEXT);
            filter.addAction(ACTION_ENOUGH);
            registerReceiver(mPlayerEventReceiver, filter);
            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (mAudioManager != null) {
                mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    /**
     * An index outside the queue throws before mCurrentSong changes, so the current song stays.
     * reset() returns the player to the idle state, where setDataSource is accepted; prepareAsync
     * returns at once and onPrepared later calls play(). Setting the gate true means choosing a
     * song plays it even after a pause.
     */
    public void playSongEvent(int index) {
        try {
            mCurrentSong = mQue.get(index);
            mShouldPlayAfterLoading = true;
            reset();
            getPlayer().setDataSource(mCurrentSong.getPlayableFileAddress());
            getPlayer().prepareAsync();
            if (mServiceModel != null) {
                mServiceModel.updateCurrentSong(mCurrentSong);
                mServiceModel.updatePlayPauseLoading((byte) 0);
            }
            preparePlayerControlIntents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sticky, so an event posted before this service registered is delivered on register.
     */
    @Subscribe(sticky = true)
    public void playNextSongEvent(@Nullable PlayNextSongEvent event) {
        Utils.removeSticky(event);
        // With a queue of three and the current song at index 2 this asks for 3 and
        // playForPosition ignores it; a current song missing from the queue gives indexOf -1 and
        // so index 0.
        playForPosition(mQue.indexOf(mCurrentSong) + 1);
    }

    @Subscribe(sticky = true)
    public void playPrevSongEvent(@Nullable PlayPrevSongEvent event) {
        Utils.removeSticky(event);
        // At index 0 this asks for -1, and a missing current song gives -2; playForPosition
        // ignores both.
        playForPosition(mQue.indexOf(mCurrentSong) - 1);
    }

    @Subscribe
    public void seekSong(@NonNull SeekSongEvent event) {
        try {
            // MediaPlayer.seekTo takes milliseconds, the same unit the progress loop sends through
            // updateSeek.
            getPlayer().seekTo(event.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void reset() {
        try {
            getPlayer().reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void play() {
        // False after a pause during loading, so a late onPrepared leaves the prepared song
        // silent.
        if (!mShouldPlayAfterLoading) {
            return;
        }
        try {
            getPlayer().start();
            EventBus.getDefault().postSticky(new PlaySongEvent(mCurrentSong));
            if (mServiceModel != null) {
                mServiceModel.updatePlayPauseLoading((byte) 2);
            }
            startForeground(PLAYER_NOTIFICATION_ID, getPlayerNotification());
            startUpdatingProgress();
            // Album art arrives later and only then replaces the notification built just above.
            updateAlbumArt();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pause() {
        try {
            // While the song is still preparing there is nothing to pause, so clearing the gate is
            // what keeps it from starting.
            if (isNotPlaying()) {
                mShouldPlayAfterLoading = false;
            } else {
                getPlayer().pause();
            }
            // Rebuilt after the state change, so the notification now shows the Play action.
            startForeground(PLAYER_NOTIFICATION_ID, getPlayerNotification());
            if (mServiceModel != null) {
                mServiceModel.updatePlayPauseLoading((byte) 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any previous executor is shut down and interrupted, which ends its loop, so one loop polls
     * at a time.
     */
    private void startUpdatingProgress() {
        try {
            if (mProgressUpdater != null) {
                mProgressUpdater.shutdownNow();
            }
            mProgressUpdater = Executors.newFixedThreadPool(1);
            // Duration is read once per loop; the loop then sends the position in milliseconds
            // each second, for example 61500 for 1:01.5, plus a "player.wave" broadcast carrying
            // the audio session id.
            mProgressUpdater.submit(() -> {
                if (mServiceModel != null) {
                    mServiceModel.updateTotalDuration(StringUtils.milliSecondsToTimer(getPlayer().getDuration()));
                    mServiceModel.updateMaxProgress(getPlayer().getDuration());
                }
                while (isPlaying()) {
                    if (mServiceModel != null) {
                        sendBroadcast(new Intent("player.wave")
                                .putExtra("media_player_session_id", getPlayer().getAudioSessionId()));
                        mServiceModel.updateSeek(getPlayer().getCurrentPosition());
                        mServiceModel.updateCurrentDuration(StringUtils.milliSecondsToTimer(getPlayer().getCurrentPosition()));
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // Returning here skips the notification block below, so a loop replaced by
                        // shutdownNow leaves the new loop's notification alone.
                        return;
                    }
                }
                // Reached when playback stopped by pause or completion: leaving foreground makes
                // the notification removable, and reposting keeps it visible so dismissing it
                // fires the delete intent.
                if (isNotPlaying()) {
                    try {
                        stopForeground(true);
                        NotificationManagerCompat.from(this).notify(PLAYER_NOTIFICATION_ID, getPlayerNotification());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private MediaPlayer getPlayer() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);
            mPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
        }
        return mPlayer;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        play();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Advances only when the position reached the duration; at the last song playForPosition
        // ignores the next index and playback ends.
        if (mediaPlayer.getCurrentPosition() >= mediaPlayer.getDuration()) {
            playNextSongEvent(new PlayNextSongEvent());
        }
    }

    private void playForPosition(int position) {
        // Out-of-range positions do nothing; a valid one sends state 1 before playSongEvent sends
        // 0.
        if (position < mQue.size() && position >= 0) {
            if (mServiceModel != null) {
                mServiceModel.updatePlayPauseLoading((byte) 1);
            }
            playSongEvent(position);
        }
    }

    @Nullable
    private Notification getPlayerNotification() {
        return getPlayerNotification(null);
    }

    @Nullable
    private Notification getPlayerNotification(@Nullable final Bitmap img) {
        if (mCurrentSong == null) {
            return null;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "hd-service");
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setSmallIcon(R.mipmap.ic_launcher_foreground);
        if (img != null) {
            builder.setLargeIcon(img);
        }
        builder.addAction(R.drawable.ic_skip_previous_black_24dp,
                "Previous",
                PendingIntent.getBroadcast(this, 0, new Intent().setAction(ACTION_PLAY_PREV), PendingIntent.FLAG_UPDATE_CURRENT));
        // The middle button follows the current state, which is why pause(), play() and the
        // progress loop rebuild the notification after a change.
        if (isPlaying()) {
            builder.addAction(R.drawable.ic_pause_black_24dp, "Pause",
                    PendingIntent.getBroadcast(this, 1, new Intent().setAction(ACTION_PAUSE_CURRENT), PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            builder.addAction(R.drawable.ic_play_arrow_black_24dp, "Play",
                    PendingIntent.getBroadcast(this, 2, new Intent().setAction(ACTION_PLAY_CURRENT), PendingIntent.FLAG_UPDATE_CURRENT));
        }
        builder.addAction(R.drawable.ic_skip_next_black_24dp, "Next",
                PendingIntent.getBroadcast(this, 3, new Intent().setAction(ACTION_PLAY_NEXT), PendingIntent.FLAG_UPDATE_CURRENT));
        // Indices 0, 1 and 2 are the three actions in the order added: previous, play or pause,
        // next.
        builder.setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                .setShowActionsInCompactView(0, 1, 2));
        builder.setContentInfo(mCurrentSong.getArtistName());
        builder.setContentTitle(mCurrentSong.getSongTitle());
        builder.setContentIntent(PendingIntent.getActivity(this, 5,
                new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));
        // Dismissing the notification broadcasts ACTION_ENOUGH, which stops the service through
        // enoughNow.
        builder.setDeleteIntent(PendingIntent.getBroadcast(this, 6,
                new Intent().setAction(ACTION_ENOUGH), PendingIntent.FLAG_UPDATE_CURRENT));
        return builder.build();
    }

    private void preparePlayerControlIntents() {
    }

    /**
     * Both this and isNotPlaying treat a missing player as not playing; each is the exact negation
     * of the other.
     */
    private boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    private boolean isNotPlaying() {
        return mPlayer == null || !mPlayer.isPlaying();
    }

    private void updateAlbumArt() {
        if (mCurrentSong == null) {
            return;
        }
        // override(128) asks Glide for a 128 by 128 bitmap; the callback runs later and updates
        // the notification only if playback is still on, so a pause in between keeps the Play
        // notification.
        Glide.with(this).asBitmap().load(mCurrentSong.getAlbumArt())
                .apply(new RequestOptions().override(128))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (isPlaying()) {
                            startForeground(PLAYER_NOTIFICATION_ID, getPlayerNotification(resource));
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered outside the try, so a failure in the steps below cannot leave the
        // subscriber registered.
        EventBus.getDefault().unregister(this);
        try {
            unregisterReceiver(mPlayerEventReceiver);
            if (mProgressUpdater != null) {
                mProgressUpdater.shutdownNow();
            }
            // enoughNow may have released the player already.
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
            }
            NotificationManagerCompat.from(this).cancel(PLAYER_NOTIFICATION_ID);
            if (mAudioManager != null) {
                mAudioManager.abandonAudioFocus(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final BroadcastReceiver mPlayerEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                case ACTION_PAUSE_CURRENT: {
                    pause();
                    break;
                }
                case ACTION_PLAY_CURRENT: {
                    // The gate is set first because play() returns at once while it is false, as
                    // it is after a pause during loading.
                    mShouldPlayAfterLoading = true;
                    play();
                    break;
                }
                case ACTION_PLAY_NEXT: {
                    playNextSongEvent(new PlayNextSongEvent());
                    break;
                }
                case ACTION_PLAY_PREV: {
                    playPrevSongEvent(new PlayPrevSongEvent());
                    break;
                }
                case ACTION_ENOUGH: {
                    enoughNow();
                    break;
                }
            }
        }
    };

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Android's focus-loss constants, including transient and ducking loss, are negative and
        // the gains positive, so every loss pauses; regaining focus does not resume.
        if (focusChange <= 0) {
            //LOSS -> PAUSE
            pause();
        }
    }


    int rate;

    /**
     * Attaches a Visualizer to the player's audio session using the largest capture size the
     * device supports.
     */
    private void createVisualizer() { /* Get the maximum capture rate possible on this device */
        int maxRate = Visualizer.getMaxCaptureRate(); /* Create the visualizer on the player's audio session */
        audioOutput = new Visualizer(getPlayer().getAudioSessionId());
        audioOutput.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);

        // Requests waveform capture only, at half the maximum rate, which Visualizer gives in
        // millihertz.
        audioOutput.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] samples,
                                              int samplingRate) {
                // The latest capture is kept in a static field, so it can be read without this
                // instance; this broadcast carries no session id, unlike the progress loop's.
                waveformData =  samples;
                sendBroadcast(new Intent("player.wave"));
                double sum = 0;
                for (int i = 0; i < samples.length / 2; i++) {
                    // Each pair of bytes is taken as the low and high byte of one value, then
                    // scaled by 32768 to about -1 to 1.
                    double y = samples[2 * i + 1] << 8 | samples[i * 2];
                    y /= 1 << 15;
                    sum += Math.abs(y);
                }
                // The sum is divided by the byte count and halved: 1024 bytes give 512 pairs, and
                // if each value is 0.5 the sum is 256, divided by 1024 is 0.25, halved is 0.125.
                intensity = sum / samples.length;
                intensity /= 2;
                Log.d("vis", String.valueOf(intensity));
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fft,
                                         int samplingRate) {
            }
        }, maxRate / 2, true, false); /* Log the maximum capture rate */
        Log.d("rate", String.valueOf(Visualizer.getMaxCaptureRate()));/* Enable the visualizer */
        audioOutput.setEnabled(true);
    }

    private Visualizer audioOutput = null;
    public double intensity = 0; public static byte[] waveformData;

}
