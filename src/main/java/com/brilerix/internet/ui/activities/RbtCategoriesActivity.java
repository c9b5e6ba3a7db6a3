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
import app.listener.ActionListener;
import app.listener.SectionListener;
import app.listener.ValueListener;
import app.event.ScreenType;
import app.model.LocalizedText;
import app.net.account.AccountViewModel;
import app.player.PlayerController;
import app.player.TaggedValue;
import app.remote.jobs.CategoryLoadTask;
import app.remote.jobs.ServiceManager;
import app.service.tone.Tone;
import app.service.tone.ToneGroup;
import app.tones.adapter.ToneAdapter2;
import app.ui.base.BaseActivity;
import app.ui.base.CategoriesListObserver;
import app.ui.base.CategoriesTitleObserver;
import app.ui.base.CategoriesTopicObserver;
import app.ui.dialog.ContactDialog;

import base.util.AppUtils;

import com.brilerix.kossayinfo.R;
import com.google.android.exoplayer2.Player;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Ring-back tones of one catalogue category (RanatiFragment: a tone of a category row, extras
 * "category_index" = the row and "tone_index" = the tapped tone's id, or "" from "see more").
 *
 * The whole category is loaded once (CategoryLoadTask, E2). Tapping a tone selects it: its row
 * opens on the player and the tone is loaded into the {@link PlayerController}; the play button
 * then plays or pauses it. The player reports through {@link ValueListener}, and every report goes
 * to the selected row as a {@link TaggedValue} payload ("state", "progress", "duration") that
 * TonePreviewHolder.updatePlayback shows. The other buttons of the selected row buy or remove the
 * tone (after a confirmation, E4) or offer it to another number (E3).
 */
public class RbtCategoriesActivity extends BaseActivity implements ValueListener, ActionListener, SwipeRefreshLayout.OnRefreshListener {

  /**
   * ToneAdapter2's view type of the preview rows (item_tone_preview).
   */
  public static final int ITEM_TYPE_PREVIEW = 20002;

  public RecyclerView recyclerView;
  public SwipeRefreshLayout refreshLayout;
  public PlayerController player;
  public CategoriesState viewModel;
  public Observer<ResultCode> stateObserver;
  public Observer<List<Tone>> listObserver;
  public Observer<LocalizedText> titleObserver;
  public Observer<String> topicObserver;
  /**
   * Tone waiting for the answer of a confirmation or of the gift number picker.
   */
  public Tone pendingTone;
  public ContactDialog giftDialog;

  /**
   * State of the screen: the category, its tones, the selected tone ({@link #selectedPosition},
   * -1 for none) and the stream of the selected tone ({@link #topicData}, played by the activity's
   * player).
   */
  public static class CategoriesState extends AccountViewModel {
    public int selectedPosition = -1;
    public int categoryIndex = -1;
    public boolean opened;
    public ToneGroup group;
    public MutableLiveData<List<Tone>> listData = new MutableLiveData<>();
    public MutableLiveData<LocalizedText> titleData = new MutableLiveData<>();
    public MutableLiveData<String> topicData = new MutableLiveData<>();

    public CategoriesState() {
      ServiceManager.getInstance().addListener(this);
    }

    /**
     * Takes the category from the tone cache and selects the tone with the given id. Runs once; a
     * screen rebuilt after a configuration change keeps the state it had.
     */
    public void open(int categoryIndex, String toneId) {
      if (opened) {
        return;
      }
      opened = true;
      this.categoryIndex = categoryIndex;
      group = categoryIndex >= 0 ? ServiceManager.getInstance().cache.getGroup(categoryIndex) : null;
      if (group == null) {
        titleData.setValue(null);
        listData.setValue(null);
        return;
      }
      titleData.setValue(group.nameInfo);
      // An index of -1 (no tone asked for) clears a selection left from an earlier visit.
      int index = toneId != null && !toneId.isEmpty() ? group.indexOfTone(toneId) : -1;
      String url = group.selectTone(index);
      selectedPosition = index;
      listData.setValue(new ArrayList<>(group.getTones()));
      if (url != null) {
        topicData.setValue(url);
      }
      if (!group.loaded) {
        load();
      }
    }

    /**
     * Loads the whole category; the merged tones come back through onSection(RANATI_CATEGORY).
     */
    public void load() {
      if (group == null) {
        onFinished();
        return;
      }
      showLoading();
      new Thread(new CategoryLoadTask(ServiceManager.getInstance(), group, this)).start();
    }

    /**
     * The list gets a copy: the load task adds tones to the group on its own thread, while the
     * adapter reads its list on the main thread. New tones are appended, so positions stay valid.
     */
    @Override
    public void onSection(ScreenType screenType) {
      if ((screenType == ScreenType.RANATI_CATEGORY || screenType == ScreenType.RANATI_SUBSCRIBER) && group != null) {
        listData.postValue(new ArrayList<>(group.getTones()));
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
    setContentView(R.layout.activity_rbt_categories);
    setupToolbar(true);
    refreshLayout = findViewById(R.id.swiperefresh);
    refreshLayout.setOnRefreshListener(this);
    recyclerView = findViewById(R.id.rbt_list);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

    int categoryIndex = getIntent().getIntExtra("category_index", -1);
    String toneId = getIntent().getStringExtra("tone_index");

    // Rows report the category as their group, like the category rows of RanatiFragment.
    ToneAdapter2 adapter = new ToneAdapter2(this, null, ITEM_TYPE_PREVIEW);
    adapter.listener = this;
    adapter.selectedPosition = categoryIndex;
    recyclerView.setAdapter(adapter);

    // The player exists before any observer can hand it a stream.
    player = new PlayerController(this, this);
    player.initPlayer();

    stateObserver = this::onStateChanged;
    listObserver = new CategoriesListObserver(this);
    titleObserver = new CategoriesTitleObserver(this);
    topicObserver = new CategoriesTopicObserver(this);

    viewModel = (new ViewModelProvider(this)).get(CategoriesState.class);
    if (viewModel.statusLiveData == null) {
      viewModel.init();
    }
    viewModel.statusLiveData.observe(this, stateObserver);
    viewModel.listData.observe(this, listObserver);
    viewModel.titleData.observe(this, titleObserver);
    viewModel.topicData.observe(this, topicObserver);
    viewModel.open(categoryIndex, toneId);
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
      viewModel.listData.removeObserver(listObserver);
      viewModel.titleData.removeObserver(titleObserver);
      viewModel.topicData.removeObserver(topicObserver);
    }
    super.onDestroy();
  }

  @Override
  public String getScreenName() {
    return "rbt_categories_activity";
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
    int position = viewModel.selectedPosition;
    if (recyclerView == null || !(recyclerView.getAdapter() instanceof ToneAdapter2)) {
      return;
    }
    // Payloads only go to preview rows; the placeholder row of an empty list takes none.
    List<Tone> tones = ((ToneAdapter2) recyclerView.getAdapter()).tones;
    if (position >= 0 && tones != null && position < tones.size()) {
      recyclerView.getAdapter().notifyItemChanged(position, payload);
    }
  }

  // row actions (ActionListener)

  /**
   * A row tapped while the adapter has no group (-1) comes back with its tone.
   */
  @Override
  public void onResult(Object result, Object optional) {
    if (optional instanceof Tone && viewModel.listData.getValue() != null) {
      int position = viewModel.listData.getValue().indexOf(optional);
      if (position >= 0) {
        onAction(viewModel.categoryIndex, position, ActionType.DETAIL);
      }
    }
  }

  @Override
  public void onAction(int groupIndex, int position, ActionType action) {
    List<Tone> tones = viewModel.listData.getValue();
    if (tones == null || position < 0 || position >= tones.size()) {
      return;
    }
    Tone tone = tones.get(position);
    if (ActionType.DETAIL.equals(action)) {
      selectTone(position);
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
    }
  }

  /**
   * Opens the row at position on the player and loads its tone; the row opened before closes.
   */
  public void selectTone(int position) {
    int previous = viewModel.selectedPosition;
    if (position == previous || viewModel.group == null) {
      return;
    }
    String url = viewModel.group.selectTone(position);
    viewModel.selectedPosition = position;
    RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
    if (adapter != null) {
      if (previous >= 0 && previous < adapter.getItemCount()) {
        adapter.notifyItemChanged(previous, new TaggedValue("reset", "state"));
      }
      adapter.notifyItemChanged(position, new TaggedValue("collapse", "state"));
    }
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
   * loading shows the refresh spinner and starting the progress dialog. A successful action is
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
