package app.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import app.listener.ValueListener;

import b.n.a_2;

import c.d.a.b.b1;
import c.d.a.b.c1;
import c.d.a.b.g0;
import c.d.a.b.g2.y;
import c.d.a.b.k1;
import c.d.a.b.k2.f0;
import c.d.a.b.k2.j_2;
import c.d.a.b.l0;
import c.d.a.b.l1;
import c.d.a.b.m1;
import c.d.a.b.m2.l;
import c.d.a.b.m2.n;
import c.d.a.b.n2.o;
import c.d.a.b.n2.t;
import c.d.a.b.n2.u;
import c.d.a.b.n2.w;
import c.d.a.b.o0;
import c.d.a.b.o2.d0;
import c.d.a.b.r0;
import c.d.a.b.t0;
import c.d.a.b.w1;
import c.d.a.b.x1;
import c.d.a.b.z1;

import com.brilerix.kossayinfo.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Wraps one player instance with a listener for text, time and position updates; release saves the
 * position so initPlayer can resume it.
 */
public class PlayerController implements l1.c_2 {

  public String url;
  public x1 player;
  public long position = 0L;
  public int windowIndex = 0;
  public final Context context;
  public final ValueListener listener;
  public final Handler handler;
  public final Runnable progressRunnable;
  public boolean playing = false;
  /**
   * Consumed by the next play call and then reset to true, so only one load uses false.
   */
  public boolean playWhenReady = true;
  /**
   * Holds the play-when-ready state saved by release and reapplied in initPlayer.
   */
  public boolean resumeWhenStopped = false;

  public PlayerController(Context context, ValueListener listener) {
    this.handler = new Handler();
    this.progressRunnable = new ProgressPollRunnable(this);
    this.context = context;
    this.listener = listener;
  }

  /**
   * Builds the player only once per release cycle; the listener, saved position and parameters are
   * applied on every call.
   */
  public void initPlayer() {
    if (this.player == null) {
      c.d.a.b.m2.f_2 trackSelector = new c.d.a.b.m2.f_2(this.context);
      c.d.a.b.m2.f_2.c_2 parametersCopy = trackSelector.d.get();
      SparseArray overrides = parametersCopy.L;
      // Overrides are copied map by map so the new parameters share no mutable state with the old
      // ones.
      SparseArray overridesCopy = new SparseArray<>();
      for (int index = 0; index < overrides.size(); index++) {
        overridesCopy.put(overrides.keyAt(index), new HashMap<>((Map) overrides.valueAt(index)));
      }
      SparseBooleanArray flagsCopy = parametersCopy.M.clone();
      // The first two arguments, 1279 and 719, replace the first two fields; every other field is
      // copied unchanged.
      c.d.a.b.m2.f_2.c_2 parameters =
          new c.d.a.b.m2.f_2.c_2(
              1279,
              719,
              parametersCopy.m,
              parametersCopy.n,
              parametersCopy.o,
              parametersCopy.p,
              parametersCopy.q,
              parametersCopy.r_2,
              parametersCopy.s,
              parametersCopy.t,
              parametersCopy.u,
              parametersCopy.v,
              parametersCopy.w,
              parametersCopy.x,
              parametersCopy.y,
              parametersCopy.d,
              parametersCopy.e,
              parametersCopy.z,
              parametersCopy.A,
              parametersCopy.B,
              parametersCopy.C,
              parametersCopy.D,
              parametersCopy.E,
              parametersCopy.F,
              parametersCopy.f,
              parametersCopy.g,
              parametersCopy.h,
              parametersCopy.i,
              parametersCopy.G,
              parametersCopy.H,
              parametersCopy.I,
              parametersCopy.J,
              parametersCopy.K,
              overridesCopy,
              flagsCopy);
      // Listeners are told to re-select tracks only when the stored parameters actually changed.
      if (!trackSelector.d.getAndSet(parameters).equals(parameters)) {
        n.a_2 invalidationListener = trackSelector.a;
        if (invalidationListener != null) {
          ((d0) ((t0) invalidationListener).j).e(10);
        }
      }

      a_2.k(true);
      // These checks require each buffer value to be at least its lower bound; they match the
      // values passed to l0 below.
      l0.a(2500, 0, "bufferForPlaybackMs", "0");
      l0.a(5000, 0, "bufferForPlaybackAfterRebufferMs", "0");
      l0.a(50000, 2500, "minBufferMs", "bufferForPlaybackMs");
      l0.a(50000, 5000, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
      l0.a(50000, 50000, "maxBufferMs", "minBufferMs");
      a_2.k(true);
      // The allocator uses 65536-byte segments.
      o allocator = new o(true, 65536);
      l0 loadControl = new l0(allocator, 50000, 50000, 2500, 5000, -1, false, 0, false);
      x1.b_2 builder = new x1.b_2(this.context);
      // Each builder setter is allowed only before builder.q is set; setting it to true marks the
      // builder as used.
      a_2.k(!builder.q);
      builder.d = trackSelector;
      a_2.k(!builder.q);
      builder.f = loadControl;
      a_2.k(!builder.q);
      builder.q = true;
      this.player = new x1(builder);
    }

    x1 exoPlayer = this.player;
    Objects.requireNonNull(exoPlayer);
    // Registers this controller for the player events handled below.
    exoPlayer.e.n(this);
    this.player.x(this.resumeWhenStopped);
    // Restores the window and position saved by release, which are 0 and 0 on first use.
    this.player.v(this.windowIndex, this.position);
    x1 current = this.player;
    w1 playerParameters = w1.d;
    current.B();
    r0 internalPlayer = current.e;
    Objects.requireNonNull(internalPlayer);
    // A null parameter value falls back to w1.e before it is compared with the player's current
    // value.
    if (playerParameters == null) {
      playerParameters = w1.e;
    }

    // A message goes to the internal player only when the parameters differ from those already
    // set.
    if (!internalPlayer.x.equals(playerParameters)) {
      internalPlayer.x = playerParameters;
      d0.b_2 message =
          (d0.b_2)
              ((d0) internalPlayer.h.j)
                  .c(
                      5,
                      playerParameters);
      message.b();
    }
  }

  /**
   * Does nothing when no player exists. Starting from state 4 first seeks to position 0 of the
   * current window, so playback restarts from the beginning.
   */
  public void togglePlayPause() {
    g0 exoPlayer = this.player;
    if (exoPlayer != null) {
      if (!exoPlayer.m()) {
        if (this.player.d() == 4) {
          x1 current = this.player;
          current.v(current.k(), 0L);
        }

        this.player.x(true);
      } else {
        this.player.x(false);
      }
    }
  }

  /**
   * Skips the text update while in state 2, which g reports instead; progress polling starts
   * whenever playback begins.
   */
  @Override
  public void c0(boolean isPlaying) {
    if (this.listener != null && this.player.d() != 2) {
      this.listener.onText(this, isPlaying ? "playing" : "paused");
    }

    this.playing = isPlaying;
    if (isPlaying) {
      this.handler.post(this.progressRunnable);
    }
  }

  /**
   * Saves position, window and play state so a later initPlayer resumes there, then detaches this
   * listener and releases the player. Does nothing if there is no player.
   */
  public void release() {
    x1 exoPlayer = this.player;
    if (exoPlayer != null) {
      // Makes the next play call load the stream without starting it.
      this.playWhenReady = false;
      this.position = exoPlayer.l();
      this.resumeWhenStopped = this.player.e();
      this.windowIndex = this.player.k();
      if (this.player.m()) {
        this.player.x(false);
      }

      this.player.u(this);
      this.player.t();
      this.player = null;
    }
  }

  /**
   * In state 4 with playWhenReady set, playback is paused and rewound to window 0 at position 0
   * before "stopped" is sent.
   */
  @Override
  public void g(boolean ready, int state) {
    switch (state) {
      case 2:
        if (this.listener != null) {
          this.listener.onText(this, ready ? "preparing" : "paused");
        }
        break;
      case 3:
        if (this.listener != null) {
          this.listener.onTime(this, this.player.q());
        }
        break;
      case 4:
        if (this.player != null && ready) {
          this.player.x(false);
          this.player.v(0, 0L);
          if (this.listener != null) {
            this.listener.onText(this, "stopped");
          }
        }
        break;
    }
  }

  /**
   * A null url calls z(true) instead of loading a stream. Otherwise each stream request sends the
   * stored token as its Authorization header.
   */
  public void play(String url) {
    if (url != null) {
      this.url = url;
      Uri uri = Uri.parse(url);
      String accessToken = (String) a_2.B(this.context, "access_token");
      String tokenType = (String) a_2.B(this.context, "token_type");
      Context appContext = this.context;
      String userAgent =
          c.d.a.b.o2.g0.u(appContext, appContext.getResources().getString(R.string.app_name));
      w.a_2 dataSourceFactory = new t(userAgent);
      w.g_2 requestProperties = dataSourceFactory.a;
      String authorization = String.format("%s %s", tokenType, accessToken);
      synchronized (requestProperties) {
        // b is cleared whenever a request property is put.
        requestProperties.b = null;
        requestProperties.a.put("Authorization", authorization);
      }

      c.d.a.b.h2.f_2 extractorsFactory = new c.d.a.b.h2.f_2();
      j_2 progressiveFactory = new j_2(extractorsFactory);
      c.d.a.b.g2.t drmProvider = new c.d.a.b.g2.t();
      u loadPolicy = new u();
      b1.c_2 itemBuilder = new b1.c_2();
      itemBuilder.b_4 = uri;
      b1 mediaItem = itemBuilder.a();
      Objects.requireNonNull(mediaItem.b_4);
      b1.g_2 properties = mediaItem.b_4;
      Object mediaTag = properties.h;
      Objects.requireNonNull(properties);
      b1.e_2 drmConfiguration = mediaItem.b_4.c_4;
      y drmManager;
      // Without a DRM configuration, or when g0.a is below 18, the default y.a manager is used.
      if (drmConfiguration == null) {
        drmManager = y.a;
      } else if (c.d.a.b.o2.g0.a >= 18) {
        synchronized (drmProvider.a) {
          // The manager is rebuilt only when the configuration differs from the cached one.
          if (!c.d.a.b.o2.g0.a(drmConfiguration, drmProvider.b_4)) {
            drmProvider.b_4 = drmConfiguration;
            drmProvider.c_4 = drmProvider.a(drmConfiguration);
          }

          drmManager = drmProvider.c_4;
          Objects.requireNonNull(drmManager);
        }
      } else {
        drmManager = y.a;
      }

      f0 mediaSource =
          new f0(mediaItem, dataSourceFactory, progressiveFactory, drmManager, loadPolicy, 1048576, null);
      // Requires initPlayer to have run first; a null player throws here.
      this.player.s(mediaSource, this.playWhenReady);
      this.playWhenReady = true;
    } else {
      this.player.z(true);
    }
  }

  @Override
  public void q(o0 error) {
    // An expired token (HTTP 401) is refreshed in the background and playback retried
    if (error.getCause() instanceof w.f_2) {
      w.f_2 cause = (w.f_2) error.getCause();
      if (cause != null && cause.e == 401) {
        new Thread(new TokenRefreshRunnable(this)).start();
        return;
      }
    }

    // Any other error pauses playback and reports "stopped".
    if (this.player != null) {
      this.player.x(false);
    }

    if (this.listener != null) {
      this.listener.onText(this, "stopped");
    }
  }

  @Override
  public void C(z1 timeline, int reason) {
    m1.n(this, timeline, reason);
  }

  @Override
  public void I(int reason) {
    m1.g(this, reason);
  }

  @Override
  public void J(boolean playWhenReady, int reason) {
    m1.e(this, playWhenReady, reason);
  }

  @Override
  public void L(c.d.a.b.k2.o0 trackGroups, l selections) {
    m1.o(this, trackGroups, selections);
  }

  @Override
  public void N(c1 metadata) {
    m1.d(this, metadata);
  }

  @Override
  public void R(k1 playbackParameters) {
    m1.f(this, playbackParameters);
  }

  @Override
  public void b() {
    m1.l(this);
  }

  @Override
  public void e(l1.e_2 oldPosition, l1.e_2 newPosition, int reason) {
    m1.k(this, oldPosition, newPosition, reason);
  }

  @Override
  public void f(int state) {
    m1.h(this, state);
  }

  @Override
  public void n(List metadataList) {
    m1.m(this, metadataList);
  }

  @Override
  public void t(boolean isLoading) {
    m1.a(this, isLoading);
  }

  @Override
  public void u(b1 mediaItem, int reason) {
    m1.c(this, mediaItem, reason);
  }
}
