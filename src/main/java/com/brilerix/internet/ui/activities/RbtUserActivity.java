package com.brilerix.internet.ui.activities;

import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.api.ResultCode;
import app.event.ActionType;
import app.event.EventType;
import app.event.ScreenType;
import app.net.account.faq.RbtSelection;
import app.player.TaggedValue;
import app.remote.jobs.ServiceManager;
import app.remote.jobs.SubscriptionsLoadTask;
import app.service.tone.Tone;
import app.service.tone.ToneGroup;
import app.service.tone.ToneService;
import app.tones.adapter.ToneAdapter;
import app.ui.base.UserRbtListObserver;
import app.ui.base.UserSelectionObserver;
import app.ui.base.UserTopicObserver;

import com.brilerix.kossayinfo.R;

import java.util.List;
import java.util.Objects;

/**
 * The user's ring-back tones (RanatiFragment: the settings button with "tone_index" = "", or one of
 * the user's tones with "tone_index" = its id). The list (ToneAdapter) starts with the service row,
 * whose switch turns the tone service on or off (SubscriptionsLoadTask), then the tones the
 * user owns ("download") and the tones offered to the user ("presented").
 *
 * Tapping a tone selects it: its row opens on the player and the tone is loaded into the player.
 * Besides the buttons of {@link RbtActivity}, an offered tone is accepted or declined.
 */
public class RbtUserActivity extends RbtActivity<RbtUserActivity.UserState> {

  /**
   * Id of the selected tone; the list observer finds its row after each update.
   */
  public String selectedToneId;
  /**
   * List position of the selected row, -1 for none.
   */
  public RbtSelection selection = new RbtSelection();
  public Observer<ResultCode> stateObserver;
  public Observer<List<ToneGroup>> listObserver;
  public UserRbtListObserver rbtListObserver;
  public Observer<ToneService> serviceObserver;
  public Observer<String> topicObserver;

  /**
   * State of the screen: the tone service (status row) and its tone groups (list). Follows the tone
   * service that ServiceManager loads (RANATI_SUBSCRIBER).
   */
  public static class UserState extends ToneState {
    public String selectedToneId;
    public MutableLiveData<List<ToneGroup>> listData = new MutableLiveData<>();
    public MutableLiveData<ToneService> serviceData = new MutableLiveData<>();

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

    @Override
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
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_rbt_user);
    setupToolbar(true);
    setTitle(R.string.rbt_user_title);
    setupListAndPlayer();

    ToneAdapter adapter = new ToneAdapter(this, null);
    adapter.callback = this;
    recyclerView.setAdapter(adapter);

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
      switchService(adapter.service, ActionType.ACTIVATE.equals(action));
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
    } else if (ActionType.VALIDATE.equals(action)) {
      // accepting an offered tone
      ServiceManager.getInstance().sendOrder(tone.id, tone.fromNumber, tone.toNumber, tone.auditionKey, true, ResultCode.success_accept_gift, viewModel);
    } else if (ActionType.DECLINE.equals(action)) {
      confirm(tone, getString(R.string.rbt_confirm_decline, tone.name), "rbt_decline", R.drawable.ic_rbt_delete);
    } else {
      onToneAction(tone, action);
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
    if (position == previous || adapter.service == null) {
      return;
    }
    String url = adapter.service.selectToneAt(groupIndex, toneIndex);
    selection.position = position;
    selectedToneId = tone.id;
    viewModel.selectedToneId = tone.id;
    if (previous > 0 && previous < adapter.getItemCount()) {
      adapter.notifyItemChanged(previous, new TaggedValue("reset", "state"));
    }
    adapter.notifyItemChanged(position, new TaggedValue("collapse", "state"));
    viewModel.topicData.setValue(url);
  }

  // answers of the dialogs

  /**
   * Declining an offered tone; the other answers are those of {@link RbtActivity}.
   */
  @Override
  public void onEvent(EventType type, String tag) {
    if (!"rbt_decline".equals(tag)) {
      super.onEvent(type, tag);
      return;
    }
    Tone tone = pendingTone;
    if (EventType.POSITIVE.equals(type) && tone != null) {
      ServiceManager.getInstance().sendOrder(tone.id, tone.fromNumber, tone.toNumber, tone.auditionKey, false, ResultCode.success_decline_gift, viewModel);
    }
    pendingTone = null;
  }

  // results

  /**
   * After a failure the service row is bound again, so its switch returns to the service status.
   */
  @Override
  public void onStateChanged(ResultCode state) {
    super.onStateChanged(state);
    if (state != null && state.name().startsWith("error") && recyclerView.getAdapter() != null) {
      recyclerView.getAdapter().notifyItemChanged(0);
    }
  }
}
