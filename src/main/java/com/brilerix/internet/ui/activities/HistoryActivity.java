package com.brilerix.internet.ui.activities;

import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.ResultCode;
import app.event.ActionType;
import app.event.ScreenType;
import app.listener.ActionListener;
import app.model.Offer;
import app.model.ProductGroup;
import app.model.Subscription;
import app.model.UserData;
import app.net.account.AccountViewModel;
import app.remote.jobs.SubscriptionManager;
import app.ui.activation.ActivationAdapter;
import app.ui.base.BaseActivity;
import app.ui.base.HistoryListObserver;
import app.ui.dialog.OfferDialogFragment;

import com.brilerix.kossayinfo.R;

import java.util.List;

/**
 * Full subscription history (the dashboard shows its first three rows). The re-activation icon of a
 * row opens the offer sheet of the matching product; confirming it goes through
 * BaseActivity.onEvent with this screen's view model as the offer controller.
 */
public class HistoryActivity extends BaseActivity implements ActionListener, SwipeRefreshLayout.OnRefreshListener {

  public HistoryViewModel viewModel;
  public RecyclerView recyclerView;
  public SwipeRefreshLayout refreshLayout;
  public Observer<ResultCode> stateObserver;
  public Observer<List<Subscription>> historyObserver;

  /**
   * The subscription history of the shared account data, following its SUBSCRIPTION_HISTORY
   * updates.
   */
  public static class HistoryViewModel extends SectionViewModel<List<Subscription>> {
    public HistoryViewModel() {
      super(ScreenType.SUBSCRIPTION_HISTORY, UserData::getSubscriptionHistory);
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_history);
    setupToolbar(true);
    setTitle(R.string.activity_history_title);
    refreshLayout = findViewById(R.id.swiperefresh);
    refreshLayout.setOnRefreshListener(this);
    recyclerView = findViewById(R.id.history_list);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

    // A limit of -1 lists every subscription.
    ActivationAdapter adapter = new ActivationAdapter(this, null, -1);
    adapter.listener = this;
    recyclerView.setAdapter(adapter);

    stateObserver = this::onStateChanged;
    historyObserver = new HistoryListObserver(this);

    viewModel = (new ViewModelProvider(this)).get(HistoryViewModel.class);
    viewModel.init();
    viewModel.statusLiveData.observe(this, stateObserver);
    viewModel.getSectionData().observe(this, historyObserver);
  }

  @Override public void onDestroy() {
    if (viewModel != null) {
      viewModel.statusLiveData.removeObserver(stateObserver);
      viewModel.getSectionData().removeObserver(historyObserver);
    }
    super.onDestroy();
  }

  @Override public AccountViewModel getOfferController() {
    return viewModel;
  }

  /**
   * Re-activation icon of a row: the subscription is resolved to its product by reference, as on
   * the dashboard; without a product nothing opens.
   */
  @Override public void onResult(Object result, Object optional) {
    if (!(optional instanceof Subscription)) {
      return;
    }
    Offer product = SubscriptionManager.getInstance().getData().findProductByCode(((Subscription) optional).reference);
    if (product == null) {
      return;
    }
    viewModel.data = product;
    OfferDialogFragment dialogFragment = new OfferDialogFragment();
    dialogFragment.navigator = this;
    dialogFragment.offer = product;
    dialogFragment.show(getSupportFragmentManager(), "offer_confirmation_fragment");
  }

  @Override public void onAction(int groupIndex, int itemIndex, ActionType action) {
  }

  @Override public void onRefresh() {
    if (refreshLayout != null) {
      refreshLayout.setRefreshing(true);
    }
    // The account sections the dashboard reloads; they include the subscription history.
    viewModel.loadProducts(ProductGroup.Category.none);
  }

  @Override public String getScreenName() {
    return "history_activity";
  }

  public void onStateChanged(ResultCode state) {
    if (refreshLayout != null && !ResultCode.loading.equals(state)) {
      refreshLayout.setRefreshing(false);
    }
    super.onOperationResult(state);
  }
}
