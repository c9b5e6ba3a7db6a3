package com.brilerix.internet.services.radio;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.api.HttpHandler;
import app.listener.RadioStatusListener;
import app.radio.RadioStartTask;
import app.service.program.Program;
import app.service.program.ProgramParser;
import app.service.program.RadioChannel;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;

import com.brilerix.kossayinfo.R;

import java.util.Calendar;

/**
 * Plays the radio channel chosen in RadioFragment. The fragment sets {@link #currentPosition} and
 * {@link #currentChannel} and then starts this service with the action "play" or "pause" (extra
 * "from" names the sender). The channel's stream_url (kept in RadioChannel.streamUrl) is streamed with
 * ExoPlayer; the playing channel becomes {@link #currentStation}, whose current programme is fetched
 * (RadioStartTask, FetchTask) when playback starts and again when that programme ends.
 *
 * The playback state is static so that the channel grid (radio.list) reads it while the fragment
 * and this service come and go; every change is reported to {@link #listener} (the RadioFragment)
 * as "preparing", "playing", "paused" or, once a programme was fetched, "updated".
 */
public class RadioService extends Service implements Player.EventListener {

    public static final String ACTION_PLAY = "play";
    public static final String ACTION_PAUSE = "pause";
    public static final String EXTRA_FROM = "from";
    /**
     * Preferences file and key of the playing flag that RadioFragment and RadioChannelAdapter read.
     */
    public static final String PREFS_PLAYING = "isPlayingRadio";
    public static final String KEY_PLAYING = "isPlaying";
    /**
     * Retry delay of the programme refresh when the end of the current programme is unknown or past.
     */
    public static final long REFRESH_RETRY = 60 * 1000L;

    /**
     * Grid row of the selected channel; -1 until a channel was chosen, so the first tap on any row
     * selects it.
     */
    public static int currentPosition = -1;
    /**
     * Channel selected in RadioFragment, played by the next "play".
     */
    public static RadioChannel currentChannel;
    /**
     * Channel the player was last given; its programme is the one refreshed.
     */
    public static RadioChannel currentStation;
    /**
     * True from a "play" until the stream is ready (or fails); PlayClickListener ignores taps meanwhile.
     */
    public static boolean isLoading;
    /**
     * True between onCreate and onDestroy.
     */
    public static boolean isRunning;
    public static RadioStatusListener listener;

    public SimpleExoPlayer player;
    public Handler handler;
    public RadioStartTask refreshTask;
    /**
     * Sender of the last command (the "from" extra).
     */
    public String from;

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        handler = new Handler(Looper.getMainLooper());
        refreshTask = new RadioStartTask(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (intent != null) {
            from = intent.getStringExtra(EXTRA_FROM);
        }
        if (ACTION_PLAY.equals(action)) {
            play();
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
            // Nothing plays any more: the service ends unless a newer command arrived meanwhile.
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(refreshTask);
        releasePlayer();
        isLoading = false;
        isRunning = false;
        super.onDestroy();
    }

    /**
     * Streams the selected channel. The stream is only (re)loaded when the channel changed or the
     * player is idle; a "play" for the channel already loaded just resumes it.
     */
    public void play() {
        RadioChannel channel = currentChannel;
        if (channel == null || channel.streamUrl == null) {
            return;
        }
        if (player == null) {
            player = new SimpleExoPlayer.Builder(this).build();
            player.addListener(this);
        }
        if (channel != currentStation || player.getPlaybackState() == Player.STATE_IDLE) {
            currentStation = channel;
            isLoading = true;
            String userAgent = Util.getUserAgent(this, getString(R.string.app_name));
            DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory().setUserAgent(userAgent);
            ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(Uri.parse(channel.streamUrl)));
            player.setMediaSource(mediaSource);
            player.prepare();
            notifyStatus("preparing");
        }
        player.setPlayWhenReady(true);
        // The programme shown for the station is refreshed now, then when it ends.
        handler.removeCallbacks(refreshTask);
        handler.post(refreshTask);
    }

    /**
     * A live stream is not resumed where it stopped: pausing stops loading, and the next "play"
     * prepares the stream again.
     */
    public void pause() {
        handler.removeCallbacks(refreshTask);
        if (player != null) {
            player.setPlayWhenReady(false);
            player.stop();
        }
        isLoading = false;
        notifyStatus("paused");
    }

    public void releasePlayer() {
        if (player != null) {
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    /**
     * Reports a status to the registered screen with the station it is about.
     */
    public void notifyStatus(String status) {
        if (listener != null) {
            listener.onRadioStatus(currentStation, status);
        }
    }

    public void setPlayingState(boolean playing) {
        getSharedPreferences(PREFS_PLAYING, Context.MODE_PRIVATE).edit().putBoolean(KEY_PLAYING, playing).apply();
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        if (state == Player.STATE_BUFFERING) {
            notifyStatus("preparing");
        } else if (state == Player.STATE_READY) {
            isLoading = false;
            notifyStatus(player != null && player.getPlayWhenReady() ? "playing" : "paused");
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // A stream that cannot be played leaves the channel stopped; a new "play" tries again.
        isLoading = false;
        handler.removeCallbacks(refreshTask);
        setPlayingState(false);
        notifyStatus("paused");
    }

    /**
     * Time left until the given programme ends today ("HH:mm:ss" or "HH:mm"), or
     * {@link #REFRESH_RETRY} when it is unknown or already past.
     */
    public static long getRefreshDelay(Program program) {
        if (program == null || program.endTime == null) {
            return REFRESH_RETRY;
        }
        String[] parts = program.endTime.split(":");
        Calendar now = Calendar.getInstance();
        Calendar end = (Calendar) now.clone();
        try {
            end.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
            end.set(Calendar.MINUTE, parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
            end.set(Calendar.SECOND, parts.length > 2 ? Integer.parseInt(parts[2].trim()) : 0);
            end.set(Calendar.MILLISECOND, 0);
        } catch (NumberFormatException e) {
            return REFRESH_RETRY;
        }
        long delay = end.getTimeInMillis() - now.getTimeInMillis();
        return delay > 0 ? delay : REFRESH_RETRY;
    }

    /**
     * Fetches the current programme of a station (params[0]: the station id) and stores
     * it on the station that was current when the task started. The callback is not used.
     */
    public class FetchTask extends AsyncTask<String, Void, Object> {
        public final Object callback;
        public RadioChannel station;

        public FetchTask(Object callback) {
            this.callback = callback;
        }

        @Override
        public void onPreExecute() {
            station = currentStation;
        }

        @Override
        public Object doInBackground(String... params) {
            // Null when the request fails; the parser returns null for a missing programme.
            String json = new HttpHandler().get(String.format("https://tv-backend.example/api/channels/%s", params[0]));
            if (json != null) {
                return new ProgramParser().parseCurrentProgram(json);
            }
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            Program program = result instanceof Program ? (Program) result : null;
            if (program != null && station != null) {
                station.program = program;
                notifyStatus("updated");
            }
            // Next refresh when this programme ends, while the same station still plays.
            if (isRunning && station != null && station == currentStation && player != null && player.getPlayWhenReady()) {
                handler.removeCallbacks(refreshTask);
                handler.postDelayed(refreshTask, getRefreshDelay(program));
            }
        }
    }
}
