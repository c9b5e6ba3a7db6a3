package com.brilerix.internet.ui.activities;

import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.ResultCode;
import app.event.ActionType;
import app.event.EventType;
import app.event.ScreenType;
import app.listener.ActionListener;
import app.listener.SectionListener;
import app.listener.ValueListener;
import app.net.account.AccountViewModel;
import app.net.account.faq.RbtSelection;
import app.player.PlayerController;
import app.player.TaggedValue;
import app.remote.jobs.ServiceManager;
import app.remote.jobs.SubscriptionsLoadTask;
import app.service.tone.Tone;
import app.service.tone.ToneGroup;
import app.service.tone.ToneService;
import app.tones.adapter.ToneAdapter;
import app.ui.base.BaseActivity;
import app.ui.base.UserRbtListObserver;
import app.ui.base.UserSelectionObserver;
import app.ui.base.UserTopicObserver;
import app.ui.dialog.ContactDialog;

import base.util.AppUtils;

import com.brilerix.kossayinfo.R;
import com.google.android.exoplayer2.Player;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Objects;

/**
 * The user's ring-back tones (RanatiFragment: the settings button with "tone_index" = "", or one of
 * the user's tones with "tone_index" = its id). The list (ToneAdapter) starts with the service row,
 * whose switch turns the tone service on or off (SubscriptionsLoadTask, E5), then the tones the
 * user owns ("download") and the tones offered to the user ("presented").
 *
 * Tapping a tone selects it: its row opens on the player and the tone is loaded into the
 * {@link PlayerController}; the play button then plays or pauses it, and the player's reports
 * reach the selected row as {@link TaggedValue} payloads (TonePreviewHolder.updatePlayback). The
 * other buttons remove an owned tone (E4) or offer it to another number, and accept or decline an
 * offered tone (E3).
 */
public class RbtUserActivity extends BaseActivity implements ValueListener, ActionListener, SwipeRefreshLayout.OnRefreshListener {

  public RecyclerView recyclerView;
  public SwipeRefreshLayout refreshLayout;
  public PlayerController player;
  /**
   * Id of the selected tone; the list observer finds its row after each update.
   */
  public String selectedToneId;
  /**
   * List position of the selected row, -1 for none.
   */
  public RbtSelection selection = new RbtSelection();
  public UserState viewModel;
  public Observer<ResultCode> stateObserver;
  public Observer<List<ToneGroup>> listObserver;
  public UserRbtListObserver rbtListObserver;
  public Observer<ToneService> serviceObserver;
  public Observer<String> topicObserver;
  /**
   * Tone waiting for the answer of a confirmation or of the gift number picker.
   */
  public Tone pendingTone;
  public ContactDialog giftDialog;

  /**
   * State of the screen: the tone service (status row), its tone groups (list) and the stream of
   * the selected tone ({@link #topicData}, played by the activity's player). Follows the tone
   * service that ServiceManager loads (RANATI_SUBSCRIBER).
   */
  public static class UserState extends AccountViewModel {
    public String selectedToneId;
    public boolean opened;
    public MutableLiveData<List<ToneGroup>> listData = new MutableLiveData<>();
    public MutableLiveData<ToneService> serviceData = new MutableLiveData<>();
    public MutableLiveData<String> topicData = new MutableLiveData<>();

    public UserState() {
      ServiceManager.getInstance().addListener(this);
    }

    /**
     * Shows the loaded tone service with the given tone selected, or loads the service when there
     * is none yet. Runs once; a screen rebuilt after a configuration change keeps the state it had.
     */
    public void open(String toneId) {
      if (opened) {
        return;
      }
      opened = true;
      selectedToneId = toneId;
      if (ServiceManager.getInstance().cache.service != null) {
        publish();
      } else {
        load();
      }
    }

    public void load() {
      showLoading();
      ServiceManager.getInstance().loadData(this);
    }

    /**
     * Each load brings a new service with new tones: the selected tone is found again by its id
     * and keeps playing; when it is gone, the player is stopped.
     */
    public void publish() {
      ToneService service = ServiceManager.getInstance().cache.service;
      if (service == null) {
        return;
      }
      String url = null;
      List<ToneGroup> groups = service.groups;
      int groupCount = groups != null ? groups.size() : 0;
      int groupIndex = -1;
      int toneIndex = -1;
      if (selectedToneId != null && !selectedToneId.isEmpty()) {
        search:
        for (int i = 0; i < groupCount; i++) {
          List<Tone> tones = groups.get(i).getTones();
          for (int j = 0; j < tones.size(); j++) {
            if (selectedToneId.equals(tones.get(j).id)) {
              groupIndex = i;
              toneIndex = j;
              break search;
            }
          }
        }
      }
      // (-1, -1) clears every selection.
      url = service.selectToneAt(groupIndex, toneIndex);
      serviceData.postValue(service);
      listData.postValue(groups);
      if (!Objects.equals(url, topicData.getValue())) {
        topicData.postValue(url);
      }
    }

    @Override
    public void onSection(ScreenType screenType) {
      if (screenType == ScreenType.RANATI_SUBSCRIBER) {
        if (opened) {
          publish();
        }
      } else {
        super.onSection(screenType);
      }
    }

    @Override
    public void onCleared() {
      List<SectionListener> listeners = ServiceManager.getInstance().listeners;
      if (listeners != null) {
        listeners.remove(this);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_rbt_user);
    setupToolbar(true);
    setTitle(R.string.rbt_user_title);
    refreshLayout = findViewById(R.id.swiperefresh);
    refreshLayout.setOnRefreshListener(this);
    recyclerView = findViewById(R.id.rbt_list);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

    ToneAdapter adapter = new ToneAdapter(this, null);
    adapter.callback = this;
    recyclerView.setAdapter(adapter);

    // The player exists before any observer can hand it a stream.
    player = new PlayerController(this, this);
    player.initPlayer();

    stateObserver = this::onStateChanged;
    rbtListObserver = new UserRbtListObserver(this);
    // Rows move when the tones change, so the selected row is looked up again by its tone id.
    listObserver = groups -> {
      selection.position = -1;
      rbtListObserver.onChanged(groups);
    };
    serviceObserver = new UserSelectionObserver(this);
    topicObserver = new UserTopicObserver(this);

    viewModel = (new ViewModelProvider(this)).get(UserState.class);
    if (viewModel.statusLiveData == null) {
      viewModel.init();
    }
    viewModel.open(getIntent().getStringExtra("tone_index"));
    selectedToneId = viewModel.selectedToneId;
    viewModel.statusLiveData.observe(this, stateObserver);
    viewModel.serviceData.observe(this, serviceObserver);
    viewModel.listData.observe(this, listObserver);
    viewModel.topicData.observe(this, topicObserver);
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
  public void onDestroy() {
    if (viewModel != null) {
      viewModel.statusLiveData.removeObserver(stateObserver);
      viewModel.serviceData.removeObserver(serviceObserver);
      viewModel.listData.removeObserver(listObserver);
      viewModel.topicData.removeObserver(topicObserver);
    }
    super.onDestroy();
  }

  @Override
  public String getScreenName() {
    return "rbt_user_activity";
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

  public void updateSelectedRow(TaggedValue payload) {
    int position = selection.position;
    if (recyclerView == null || !(recyclerView.getAdapter() instanceof ToneAdapter)) {
      return;
    }
    // Position 0 is the service row, which takes no payload.
    if (position > 0 && position < recyclerView.getAdapter().getItemCount()) {
      recyclerView.getAdapter().notifyItemChanged(position, payload);
    }
  }

  // row actions (ActionListener)

  @Override
  public void onResult(Object result, Object optional) {
  }

  /**
   * Tone rows report their group and their list position; the service row reports (-1, -1).
   */
  @Override
  public void onAction(int groupIndex, int position, ActionType action) {
    if (!(recyclerView.getAdapter() instanceof ToneAdapter)) {
      return;
    }
    ToneAdapter adapter = (ToneAdapter) recyclerView.getAdapter();
    if (ActionType.ACTIVATE.equals(action) || ActionType.DEACTIVATE.equals(action)) {
      switchService(adapter.tone, ActionType.ACTIVATE.equals(action));
      return;
    }
    List<ToneGroup> groups = adapter.items;
    if (groups == null || groupIndex < 0 || groupIndex >= groups.size()) {
      return;
    }
    int toneIndex = adapter.getChildIndex(position);
    List<Tone> tones = groups.get(groupIndex).getTones();
    if (toneIndex < 0 || toneIndex >= tones.size()) {
      return;
    }
    Tone tone = tones.get(toneIndex);
    if (ActionType.DETAIL.equals(action)) {
      selectTone(adapter, groupIndex, toneIndex, position, tone);
    } else if (ActionType.PLAY.equals(action)) {
      togglePlayback();
    } else if (ActionType.DOWNLOAD.equals(action)) {
      pendingTone = tone;
      DecimalFormat df = new DecimalFormat("#.##");
      String price = String.format(getString(R.string.double_dinar_unit_space), df.format(tone.price));
      AppUtils.showConfirm(getSupportFragmentManager(), this, getString(R.string.action_cancel), getString(R.string.action_confirm),
          getString(R.string.alert_title_confirmation), getString(R.string.rbt_confirm_download, tone.name, price),
          "rbt_download", R.drawable.ic_rbt_download);
    } else if (ActionType.DELETE.equals(action)) {
      pendingTone = tone;
      AppUtils.showConfirm(getSupportFragmentManager(), this, getString(R.string.action_cancel), getString(R.string.action_confirm),
          getString(R.string.alert_title_confirmation), getString(R.string.rbt_confirm_delete, tone.name),
          "rbt_delete", R.drawable.ic_rbt_delete);
    } else if (ActionType.GIFT.equals(action)) {
      pendingTone = tone;
      giftDialog = new ContactDialog();
      giftDialog.resultTag = "rbt_gift";
      giftDialog.navigator = this;
      giftDialog.setTitleRes(R.string.rbt_gift_destination);
      giftDialog.show(getSupportFragmentManager(), "rbt_gift");
    } else if (ActionType.VALIDATE.equals(action)) {
      // accepting an offered tone
      ServiceManager.getInstance().sendOrder(tone.id, tone.fromNumber, tone.toNumber, tone.auditionKey, true, ResultCode.success_accept_gift, viewModel);
    } else if (ActionType.DECLINE.equals(action)) {
      pendingTone = tone;
      AppUtils.showConfirm(getSupportFragmentManager(), this, getString(R.string.action_cancel), getString(R.string.action_confirm),
          getString(R.string.alert_title_confirmation), getString(R.string.rbt_confirm_decline, tone.name),
          "rbt_decline", R.drawable.ic_rbt_delete);
    }
  }

  /**
   * The switch also reports when a bind sets it to the service status; only a change the status
   * allows is sent: on from "uncreated" or "deleted", off from "created".
   */
  public void switchService(ToneService service, boolean activate) {
    if (service == null) {
      return;
    }
    if (activate && ("uncreated".equals(service.status) || "deleted".equals(service.status))) {
      new Thread(new SubscriptionsLoadTask(viewModel, "POST", ResultCode.success_activate)).start();
    } else if (!activate && "created".equals(service.status)) {
      new Thread(new SubscriptionsLoadTask(viewModel, "DELETE", ResultCode.success_deactivate)).start();
    }
  }

  /**
   * Opens the row at position on the player and loads its tone; the row opened before closes.
   */
  public void selectTone(ToneAdapter adapter, int groupIndex, int toneIndex, int position, Tone tone) {
    int previous = selection.position;
    if (position == previous || adapter.tone == null) {
      return;
    }
    String url = adapter.tone.selectToneAt(groupIndex, toneIndex);
    selection.position = position;
    selectedToneId = tone.id;
    viewModel.selectedToneId = tone.id;
    if (previous > 0 && previous < adapter.getItemCount()) {
      adapter.notifyItemChanged(previous, new TaggedValue("reset", "state"));
    }
    adapter.notifyItemChanged(position, new TaggedValue("collapse", "state"));
    viewModel.topicData.setValue(url);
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
    if ("rbt_download".equals(tag) || "rbt_delete".equals(tag) || "rbt_decline".equals(tag) || "rbt_gift".equals(tag)) {
      Tone tone = pendingTone;
      if (EventType.POSITIVE.equals(type) && tone != null) {
        if ("rbt_download".equals(tag)) {
          ServiceManager.getInstance().sendAction(tone.id, "POST", ResultCode.success_download, viewModel);
        } else if ("rbt_delete".equals(tag)) {
          ServiceManager.getInstance().sendAction(tone.id, "DELETE", ResultCode.success_delete, viewModel);
        } else if ("rbt_decline".equals(tag)) {
          ServiceManager.getInstance().sendOrder(tone.id, tone.fromNumber, tone.toNumber, tone.auditionKey, false, ResultCode.success_decline_gift, viewModel);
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
   * loading shows the refresh spinner and starting the progress dialog. A successful action is
   * announced and the tones are loaded again. After a failure the service row is bound again, so
   * its switch returns to the service status.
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
    int message = RbtCategoriesActivity.getSuccessMessage(state);
    if (message != 0) {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      AppUtils.showAlert(getSupportFragmentManager(), this, true, R.string.alert_title_congrats, message, R.drawable.success_activation);
      viewModel.load();
    } else {
      super.onOperationResult(state);
      if (state != null && state.name().startsWith("error") && recyclerView.getAdapter() != null) {
        recyclerView.getAdapter().notifyItemChanged(0);
      }
    }
  }
}
