package com.brilerix.internet.ui.activities;

import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ResultCode;
import app.event.ActionType;
import app.home.cards.CardAdapter;
import app.listener.ActionListener;
import app.model.InfoItem;
import app.net.account.AccountViewModel;
import app.remote.jobs.SubscriptionManager;
import app.ui.base.BaseActivity;
import app.ui.base.ParametersListObserver;

import base.util.AppUtils;

import com.brilerix.kossayinfo.R;

import java.util.List;

/**
 * Cards of one supplementary information entry, opened from the menu: the emergency numbers
 * (category contact, type emergency) or an education level's portals (category image, type
 * url_service). The extras name the entry: requested_code, requested_type and requested_category
 * select the info items of the subscriber data, page_title is the screen title and nb_columns the
 * number of card columns (2 when absent). A tapped card is opened by its type.
 */
public class SupParametersActivity extends BaseActivity implements ActionListener {

  public static final int DEFAULT_COLUMNS = 2;
  public ParametersViewModel viewModel;
  public RecyclerView recyclerView;
  public Observer<ResultCode> stateObserver;
  public Observer<List<InfoItem>> parametersObserver;

  /**
   * Keeps the info items of the stored subscriber data with the requested category, type and code.
   */
  public static class ParametersViewModel extends AccountViewModel {
    public MutableLiveData<List<InfoItem>> parameters;

    public void load(InfoItem.InfoCategory category, InfoItem.InfoType type, String code) {
      getParameters();
      parameters.setValue(SubscriptionManager.getInstance().getData().getSortedRulesByName(category, type, code));
    }

    public LiveData<List<InfoItem>> getParameters() {
      if (parameters == null) {
        parameters = new MutableLiveData<>();
      }
      return parameters;
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sup_parameters);
    setupToolbar(true);
    String title = getIntent().getStringExtra("page_title");
    if (title != null) {
      setTitle(title);
    }
    String code = getIntent().getStringExtra("requested_code");
    // Unknown names give no type or category, and getSortedRulesByName then returns no items.
    InfoItem.InfoType type = null;
    InfoItem.InfoCategory category = InfoItem.InfoCategory.none;
    try {
      type = InfoItem.InfoType.valueOf(getIntent().getStringExtra("requested_type"));
    } catch (Exception ignored) {
    }
    if (InfoItem.InfoCategory.isCategory(getIntent().getStringExtra("requested_category"))) {
      category = InfoItem.InfoCategory.valueOf(getIntent().getStringExtra("requested_category"));
    }
    int columns = getIntent().getIntExtra("nb_columns", DEFAULT_COLUMNS);

    recyclerView = findViewById(R.id.parameters_list);
    recyclerView.setLayoutManager(new GridLayoutManager(this, columns, RecyclerView.VERTICAL, false));
    // The card layout follows the category: contact cards for the numbers, image cards otherwise.
    CardAdapter adapter = new CardAdapter(this, null, category);
    adapter.listener = this;
    recyclerView.setAdapter(adapter);

    stateObserver = this::onStateChanged;
    parametersObserver = new ParametersListObserver(this);

    viewModel = (new ViewModelProvider(this)).get(ParametersViewModel.class);
    viewModel.init();
    viewModel.statusLiveData.observe(this, stateObserver);
    viewModel.getParameters().observe(this, parametersObserver);
    viewModel.load(category, type, code);
  }

  @Override public void onDestroy() {
    if (viewModel != null) {
      viewModel.statusLiveData.removeObserver(stateObserver);
      viewModel.getParameters().removeObserver(parametersObserver);
    }
    super.onDestroy();
  }

  /**
   * A tapped card (CardViewHolder sends the event and the card) is opened by its type, e.g. an
   * education portal (url_service) in the browser.
   */
  @Override public void onResult(Object result, Object optional) {
    if (optional instanceof InfoItem) {
      AppUtils.openInfoItem(this, viewModel, (InfoItem) optional);
    }
  }

  @Override public void onAction(int groupIndex, int itemIndex, ActionType action) {
  }

  @Override public AccountViewModel getOfferController() {
    return viewModel;
  }

  @Override public String getScreenName() {
    return "sup_parameters_activity";
  }

  /**
   * The server settings of a url_local_setting card open the web view; other states go to the base
   * handling.
   */
  public void onStateChanged(ResultCode state) {
    if (ResultCode.success_url_settings.equals(state)) {
      if (progressDialog != null) {
        progressDialog.dismiss();
      }
      AppUtils.openWebView(this, viewModel.selectedItem, viewModel.response, WebViewActivity.class);
    } else {
      super.onOperationResult(state);
    }
  }
}
