/*
 * Wraps one ExoPlayer instance that streams a URL with the stored token in its Authorization
 * header. It turns player events into text states ("playing", "paused", "preparing", "stopped")
 * and position and duration values for a ValueListener. initPlayer creates the player and must run
 * before play. release saves the window, position and play intent, and the next initPlayer
 * restores them. An HTTP 401 starts a background token refresh, whose helper runnables either
 * replay url or report an error back into onPlayerError.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import app.listener.ValueListener;

import base.util.AppUtils;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import com.brilerix.kossayinfo.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerController implements Player.EventListener {

  /**
   * Last url passed to play; PlayUrlRunnable reads it to retry after a token refresh.
   */
  public String url;
  public SimpleExoPlayer player;
  public long position = 0L;
  public int windowIndex = 0;
  public final Context context;
  public final ValueListener listener;
  public final Handler handler;
  public final Runnable progressRunnable;
  public boolean playing = false;
  /**
   * Passed as the resetPosition argument of setMediaSource, not as a play flag; release and
   * TokenRefreshRunnable clear it so the next play keeps the restored position.
   */
  public boolean playWhenReady = true;
  /**
   * Play intent saved by release and applied by initPlayer; it is false at first, so initPlayer
   * does not start a new player.
   */
  public boolean resumeWhenStopped = false;

  public PlayerController(Context context, ValueListener listener) {
    this.handler = new Handler();
    this.progressRunnable = new ProgressPollRunnable(this);
    this.context = context;
    this.listener = listener;
  }

  public void initPlayer() {
    // The player is built only once; the steps after this block run on every call.
    if (this.player == null) {
      DefaultTrackSelector trackSelector = new DefaultTrackSelector(this.context);
      // Limits video to SD (1279x719).
      trackSelector.setParameters(trackSelector.buildUponParameters().setMaxVideoSizeSd());
      DefaultLoadControl loadControl =
          new DefaultLoadControl.Builder().setBufferDurationsMs(50000, 50000, 2500, 5000).build();
      this.player =
          new SimpleExoPlayer.Builder(this.context)
              .setTrackSelector(trackSelector)
              .setLoadControl(loadControl)
              .build();
    }

    this.player.addListener(this);
    this.player.setPlayWhenReady(this.resumeWhenStopped);
    this.player.seekTo(this.windowIndex, this.position);
    this.player.setSeekParameters(SeekParameters.NEXT_SYNC);
  }

  /**
   * Does nothing when no player exists. From the ended state it first seeks to position 0 of the
   * current window, so playback restarts from the beginning.
   */
  public void togglePlayPause() {
    if (this.player != null) {
      if (!this.player.isPlaying()) {
        if (this.player.getPlaybackState() == Player.STATE_ENDED) {
          this.player.seekTo(this.player.getCurrentWindowIndex(), 0L);
        }

        this.player.setPlayWhenReady(true);
      } else {
        this.player.setPlayWhenReady(false);
      }
    }
  }

  /**
   * Skips the text update while buffering, which onPlayerStateChanged reports instead;
   * progress polling starts
   * whenever playback begins.
   */
  @Override
  public void onIsPlayingChanged(boolean isPlaying) {
    if (this.listener != null && this.player.getPlaybackState() != Player.STATE_BUFFERING) {
      this.listener.onText(this, isPlaying ? "playing" : "paused");
    }

    this.playing = isPlaying;
    if (isPlaying) {
      // Starts progress polling; ProgressPollRunnable keeps reposting every 200 ms while playing
      // stays true.
      this.handler.post(this.progressRunnable);
    }
  }

  public void release() {
    if (this.player != null) {
      this.playWhenReady = false;
      this.position = this.player.getCurrentPosition();
      // Saved before the pause below, so it records the intended state, not the paused one.
      this.resumeWhenStopped = this.player.getPlayWhenReady();
      this.windowIndex = this.player.getCurrentWindowIndex();
      if (this.player.isPlaying()) {
        this.player.setPlayWhenReady(false);
      }

      this.player.removeListener(this);
      this.player.release();
      this.player = null;
    }
  }

  /**
   * When ended with playWhenReady set, playback is paused and rewound to window 0 at position 0
   * before "stopped" is sent.
   */
  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int state) {
    switch (state) {
      case Player.STATE_BUFFERING:
        if (this.listener != null) {
          this.listener.onText(this, playWhenReady ? "preparing" : "paused");
        }
        break;
      case Player.STATE_READY:
        if (this.listener != null) {
          // Duration is sent once on reaching ready; ProgressUpdateRunnable repeats it during
          // playback.
          this.listener.onTime(this, this.player.getDuration());
        }
        break;
      case Player.STATE_ENDED:
        if (this.player != null && playWhenReady) {
          this.player.setPlayWhenReady(false);
          this.player.seekTo(0, 0L);
          if (this.listener != null) {
            this.listener.onText(this, "stopped");
          }
        }
        break;
    }
  }

  /**
   * A null url calls stop(true) instead of loading a stream. Otherwise each stream request sends the
   * stored token as its Authorization header.
   */
  public void play(String url) {
    if (url != null) {
      this.url = url;
      Uri uri = Uri.parse(url);
      String accessToken = (String) AppUtils.getPreference(this.context, "access_token");
      String tokenType = (String) AppUtils.getPreference(this.context, "token_type");
      String userAgent =
          Util.getUserAgent(this.context, this.context.getResources().getString(R.string.app_name));
      HttpDataSource.BaseFactory dataSourceFactory = new DefaultHttpDataSourceFactory(userAgent);
      // Token preferences are read on every play; for example, type "Bearer" and token "abc" give
      // "Bearer abc".
      String authorization = String.format("%s %s", tokenType, accessToken);
      dataSourceFactory.getDefaultRequestProperties().set("Authorization", authorization);
      ProgressiveMediaSource mediaSource =
          new ProgressiveMediaSource.Factory(dataSourceFactory, new DefaultExtractorsFactory())
              .createMediaSource(MediaItem.fromUri(uri));
      // Position is reset only when playWhenReady is true; after release or a token refresh the
      // existing position is kept.
      this.player.setMediaSource(mediaSource, this.playWhenReady);
      this.player.prepare();
      // Later calls reset the position again unless release or a refresh clears this first.
      this.playWhenReady = true;
    } else {
      this.player.stop(true);
    }
  }

  @Override
  public void onPlayerError(ExoPlaybackException error) {
    // An expired token (HTTP 401) is refreshed in the background and playback retried
    if (error.getCause() instanceof HttpDataSource.InvalidResponseCodeException) {
      HttpDataSource.InvalidResponseCodeException cause =
          (HttpDataSource.InvalidResponseCodeException) error.getCause();
      if (cause != null && cause.responseCode == 401) {
        // On success PlayUrlRunnable replays url. Otherwise an error runnable calls back here with
        // a remote exception whose cause is not an HTTP error, so that call takes the stop path
        // instead of looping.
        new Thread(new TokenRefreshRunnable(this)).start();
        return;
      }
    }

    if (this.player != null) {
      this.player.setPlayWhenReady(false);
    }

    if (this.listener != null) {
      this.listener.onText(this, "stopped");
    }
  }
}
