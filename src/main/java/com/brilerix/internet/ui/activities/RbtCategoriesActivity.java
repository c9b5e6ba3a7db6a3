package com.brilerix.internet.ui.activities;

import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ResultCode;
import app.event.ActionType;
import app.event.ScreenType;
import app.model.LocalizedText;
import app.player.TaggedValue;
import app.remote.jobs.CategoryLoadTask;
import app.remote.jobs.ServiceManager;
import app.service.tone.Tone;
import app.service.tone.ToneGroup;
import app.tones.adapter.ToneListAdapter;
import app.ui.base.CategoriesListObserver;
import app.ui.base.CategoriesTitleObserver;
import app.ui.base.CategoriesTopicObserver;

import com.brilerix.kossayinfo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Ring-back tones of one catalogue category (RanatiFragment: a tone of a category row, extras
 * "category_index" = the row and "tone_index" = the tapped tone's id, or "" from "see more").
 *
 * The whole category is loaded once (CategoryLoadTask). Tapping a tone selects it: its row
 * opens on the player and the tone is loaded into the player; the row's buttons are those of
 * {@link RbtActivity}.
 */
public class RbtCategoriesActivity extends RbtActivity<RbtCategoriesActivity.CategoriesState> {

  /**
   * ToneListAdapter's view type of the preview rows (item_tone_preview).
   */
  public static final int ITEM_TYPE_PREVIEW = 20002;

  public Observer<ResultCode> stateObserver;
  public Observer<List<Tone>> listObserver;
  public Observer<LocalizedText> titleObserver;
  public Observer<String> topicObserver;

  /**
   * State of the screen: the category, its tones and the selected tone ({@link #selectedPosition},
   * -1 for none).
   */
  public static class CategoriesState extends ToneState {
    public int selectedPosition = -1;
    public int categoryIndex = -1;
    public ToneGroup group;
    public MutableLiveData<List<Tone>> listData = new MutableLiveData<>();
    public MutableLiveData<LocalizedText> titleData = new MutableLiveData<>();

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
    @Override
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
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_rbt_categories);
    setupToolbar(true);
    setupListAndPlayer();

    int categoryIndex = getIntent().getIntExtra("category_index", -1);
    String toneId = getIntent().getStringExtra("tone_index");

    // Rows report the category as their group, like the category rows of RanatiFragment.
    ToneListAdapter adapter = new ToneListAdapter(this, null, ITEM_TYPE_PREVIEW);
    adapter.listener = this;
    adapter.selectedPosition = categoryIndex;
    recyclerView.setAdapter(adapter);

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
  public void updateSelectedRow(TaggedValue payload) {
    int position = viewModel.selectedPosition;
    if (recyclerView == null || !(recyclerView.getAdapter() instanceof ToneListAdapter)) {
      return;
    }
    // Payloads only go to preview rows; the placeholder row of an empty list takes none.
    List<Tone> tones = ((ToneListAdapter) recyclerView.getAdapter()).tones;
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
    if (ActionType.DETAIL.equals(action)) {
      selectTone(position);
    } else {
      onToneAction(tones.get(position), action);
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
}
