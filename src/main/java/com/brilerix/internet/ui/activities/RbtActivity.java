package com.brilerix.internet.ui.activities;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.ResultCode;
import app.event.ActionType;
import app.event.EventType;
import app.listener.ActionListener;
import app.listener.SectionListener;
import app.listener.ValueListener;
import app.net.account.AccountViewModel;
import app.player.PlayerController;
import app.player.TaggedValue;
import app.remote.jobs.ServiceManager;
import app.service.tone.Tone;
import app.ui.base.BaseActivity;
import app.ui.dialog.ContactDialog;

import base.util.AppUtils;

import com.brilerix.kossayinfo.R;
import com.google.android.exoplayer2.Player;

import java.text.DecimalFormat;
import java.util.List;

/**
 * What the two ring-back tone screens share (RbtCategoriesActivity, RbtUserActivity): the tone list
 * with pull to refresh, the {@link PlayerController} that previews the selected tone, the buttons
 * of a tone row and the results of the orders they send.
 *
 * The player reports through {@link ValueListener}, and every report goes to the selected row as a
 * {@link TaggedValue} payload ("state", "progress", "duration") that TonePreviewHolder.updatePlayback
 * shows. The play button plays or pauses the selected tone; the other buttons buy or remove it
 * (after a confirmation) or offer it to another number.
 */
abstract class RbtActivity<S extends RbtActivity.ToneState> extends BaseActivity implements ValueListener, ActionListener, SwipeRefreshLayout.OnRefreshListener {

  public RecyclerView recyclerView;
  public SwipeRefreshLayout refreshLayout;
  public PlayerController player;
  public S viewModel;
  /**
   * Tone waiting for the answer of a confirmation or of the gift number picker.
   */
  public Tone pendingTone;
  public ContactDialog giftDialog;

  /**
   * State of a tone screen: it follows the tone sections ServiceManager reports while the screen
   * lives, and {@link #topicData} is the stream of the selected tone, played by the screen's player.
   */
  public abstract static class ToneState extends AccountViewModel {
    public boolean opened;
    public MutableLiveData<String> topicData = new MutableLiveData<>();

    public ToneState() {
      ServiceManager.getInstance().addListener(this);
    }

    /**
     * Loads the tones of the screen (pull to refresh).
     */
    public abstract void load();

    @Override
    public void onCleared() {
      List<SectionListener> listeners = ServiceManager.getInstance().listeners;
      if (listeners != null) {
        listeners.remove(this);
      }
    }
  }

  /**
   * Finds the list (R.id.rbt_list) and its refresh layout, and makes the player, so it exists
   * before any observer can hand it a stream.
   */
  public void setupListAndPlayer() {
    refreshLayout = findViewById(R.id.swiperefresh);
    refreshLayout.setOnRefreshListener(this);
    recyclerView = findViewById(R.id.rbt_list);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
    player = new PlayerController(this, this);
    player.initPlayer();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Back from the background: a new player resumes the stream where release left it.
    if (player != null && player.player == null) {
      player.initPlayer();
      if (player.url != null) {
        player.play(player.url);
      }
    }
  }

  @Override
  public void onStop() {
    if (player != null) {
      player.release();
      // The progress polling ends with the player.
      player.playing = false;
      player.handler.removeCallbacks(player.progressRunnable);
    }
    super.onStop();
  }

  @Override
  public void onRefresh() {
    if (refreshLayout != null) {
      refreshLayout.setRefreshing(true);
    }
    viewModel.load();
  }

  // player reports (ValueListener), shown on the selected row

  @Override
  public void onText(Object component, String value) {
    updateSelectedRow(new TaggedValue(value, "state"));
  }

  @Override
  public void onCount(Object component, long value) {
    updateSelectedRow(new TaggedValue(value, "progress"));
  }

  @Override
  public void onTime(Object component, long value) {
    updateSelectedRow(new TaggedValue(value, "duration"));
  }

  /**
   * Hands a player report to the selected row, when there is one.
   */
  public abstract void updateSelectedRow(TaggedValue payload);

  // row actions

  /**
   * The buttons every tone row has: play, buy, remove and offer.
   */
  public void onToneAction(Tone tone, ActionType action) {
    if (ActionType.PLAY.equals(action)) {
      togglePlayback();
    } else if (ActionType.DOWNLOAD.equals(action)) {
      DecimalFormat df = new DecimalFormat("#.##");
      String price = String.format(getString(R.string.double_dinar_unit_space), df.format(tone.price));
      confirm(tone, getString(R.string.rbt_confirm_download, tone.name, price), "rbt_download", R.drawable.ic_rbt_download);
    } else if (ActionType.DELETE.equals(action)) {
      confirm(tone, getString(R.string.rbt_confirm_delete, tone.name), "rbt_delete", R.drawable.ic_rbt_delete);
    } else if (ActionType.GIFT.equals(action)) {
      pendingTone = tone;
      giftDialog = new ContactDialog();
      giftDialog.resultTag = "rbt_gift";
      giftDialog.navigator = this;
      giftDialog.setTitleRes(R.string.rbt_gift_destination);
      giftDialog.show(getSupportFragmentManager(), "rbt_gift");
    }
  }

  /**
   * Asks to confirm an order on the tone; the answer comes back to onEvent with the tag.
   */
  public void confirm(Tone tone, String message, String tag, int iconRes) {
    pendingTone = tone;
    AppUtils.showConfirm(getSupportFragmentManager(), this, getString(R.string.action_cancel), getString(R.string.action_confirm),
        getString(R.string.alert_title_confirmation), message, tag, iconRes);
  }

  /**
   * Play button of the selected row. After an error the player is idle, and the tone is loaded
   * again before it plays.
   */
  public void togglePlayback() {
    if (player.player != null && player.player.getPlaybackState() == Player.STATE_IDLE && player.url != null) {
      player.play(player.url);
    }
    player.togglePlayPause();
  }

  // answers of the dialogs

  @Override
  public void onEvent(EventType type, String tag) {
    if ("rbt_download".equals(tag) || "rbt_delete".equals(tag) || "rbt_gift".equals(tag)) {
      Tone tone = pendingTone;
      if (EventType.POSITIVE.equals(type) && tone != null) {
        if ("rbt_download".equals(tag)) {
          ServiceManager.getInstance().sendAction(tone.id, "POST", ResultCode.success_download, viewModel);
        } else if ("rbt_delete".equals(tag)) {
          ServiceManager.getInstance().sendAction(tone.id, "DELETE", ResultCode.success_delete, viewModel);
        } else if (giftDialog != null && giftDialog.getSelectedNumber() != null) {
          String from = (String) AppUtils.getPreference(this, "mobileNumber");
          ServiceManager.getInstance().sendOrder(tone.id, from, giftDialog.getSelectedNumber(), null, false, ResultCode.success_gift, viewModel);
        }
      }
      pendingTone = null;
      return;
    }
    super.onEvent(type, tag);
  }

  // results

  /**
   * loading shows the refresh spinner and starting the progress dialog. A successful order is
   * announced and the user's tones are loaded again, so the rows show the new state.
   */
  public void onStateChanged(ResultCode state) {
    if (ResultCode.loading.equals(state)) {
      if (refreshLayout != null) {
        refreshLayout.setRefreshing(true);
      }
      return;
    }
    if (refreshLayout != null && !ResultCode.starting.equals(state)) {
      refreshLayout.setRefreshing(false);
    }
    int message = getSuccessMessage(state);
    if (message != 0) {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      AppUtils.showAlert(getSupportFragmentManager(), this, true, R.string.alert_title_congrats, message, R.drawable.success_activation);
      viewModel.showLoading();
      ServiceManager.getInstance().loadData(viewModel);
    } else {
      super.onOperationResult(state);
    }
  }

  public static int getSuccessMessage(ResultCode state) {
    if (ResultCode.success_download.equals(state)) {
      return R.string.rbt_success_download;
    } else if (ResultCode.success_delete.equals(state)) {
      return R.string.rbt_success_delete;
    } else if (ResultCode.success_gift.equals(state)) {
      return R.string.rbt_success_gift;
    } else if (ResultCode.success_accept_gift.equals(state)) {
      return R.string.rbt_success_accept_gift;
    } else if (ResultCode.success_decline_gift.equals(state)) {
      return R.string.rbt_success_decline_gift;
    } else if (ResultCode.success_activate.equals(state)) {
      return R.string.rbt_success_activate;
    } else if (ResultCode.success_deactivate.equals(state)) {
      return R.string.rbt_success_deactivate;
    }
    return 0;
  }
}
