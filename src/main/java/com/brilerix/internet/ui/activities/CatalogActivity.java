/*
 * Shows internet offers grouped by category, with one tab per category above a vertical list of
 * offer groups. onCreate points the adapter, swipe-to-refresh and tab callbacks back at this
 * activity, attaches observers to the view model's offer and status LiveData, and only then builds
 * the tabs. Picking a tab or pulling to refresh asks the ServiceManager singleton to fetch the
 * view model's selected category in the background. Status changes then drive the spinner, and an
 * item's detail action flips that product's child flag and redraws its row.
 */
package com.brilerix.internet.ui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.ResultCode;
import app.event.ActionType;
import app.listener.ActionListener;
import app.model.ProductGroup;
import app.remote.jobs.ServiceManager;
import app.offers.list.OfferListAdapter;
import app.ui.base.BaseActivity;
import app.ui.base.CatalogListObserver;
import app.client.core.viewmodel.screens.CatalogViewModel;

import com.brilerix.kossayinfo.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class CatalogActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, ActionListener, SwipeRefreshLayout.OnRefreshListener {

  public static final int DEFAULT_INDEX = 0;
  public CatalogViewModel viewModel;
  public TabLayout tabLayout;
  public RecyclerView recyclerView;
  public SwipeRefreshLayout refreshLayout;
  public Observer<ResultCode> stateObserver;
  public Observer<List<ProductGroup>> groupObserver;
  /**
   * Categories in tab order, so a tab's position indexes straight into this list.
   */
  public List<ProductGroup.Category> categories;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_offers);
    refreshLayout = findViewById(R.id.swiperefresh);
    refreshLayout.setOnRefreshListener(this);
    tabLayout = findViewById(R.id.pager_tabs);
    tabLayout.addOnTabSelectedListener(this);
    recyclerView = findViewById(R.id.offers_list);

    // Layout Managers:
    LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(true);

    // Allocating Adapters:
    OfferListAdapter listAdapter = new OfferListAdapter(this, null);
    listAdapter.listener = this;
    recyclerView.setAdapter(listAdapter);

    // Create observer:
    stateObserver = this::onStateChanged;
    groupObserver = new CatalogListObserver(this);

    // The view model is set up before any tab is added because TabLayout selects the first tab
    // added to an empty layout, which fires onTabSelected, and that reads viewModel.
    viewModel = (new ViewModelProvider(this)).get(CatalogViewModel.class);
    viewModel.init();
    viewModel.getOfferLiveData().observe(this, groupObserver);
    viewModel.getStatusLiveData().observe(this, stateObserver);
    categories = new ArrayList<>();
    tabLayout.removeAllTabs();
    addCategoryTab(ProductGroup.Category.mixed);
    addCategoryTab(ProductGroup.Category.family);
    addCategoryTab(ProductGroup.Category.data);
    addCategoryTab(ProductGroup.Category.postpaid);
  }

  @SuppressLint("InflateParams")
  public final void addCategoryTab(ProductGroup.Category category) {
    // Stored before addTab so the selection callback fired by the first tab already finds index 0
    // in categories.
    categories.add(category);
    TextView tabTextView = (TextView) LayoutInflater.from(this).inflate(R.layout.item_tablelayout, null);
    TabLayout.Tab tab = tabLayout.newTab().setCustomView(tabTextView).setText(ProductGroup.Category.getDisplayName(this, category));
    tabLayout.addTab(tab);
  }

  @Override public void onDestroy() {
    if (viewModel != null) {
      viewModel.getStatusLiveData().removeObserver(stateObserver);
      viewModel.getOfferLiveData().removeObserver(groupObserver);
    }
    if (tabLayout != null) {
      tabLayout.removeOnTabSelectedListener(this);
    }
    super.onDestroy();
  }

  @Override public void onResult(Object result, Object optional) {
  }

  @Override public void onTabUnselected(TabLayout.Tab tab) {
  }

  @Override public void onTabReselected(TabLayout.Tab tab) {
  }

  // Tab selection: switches the category and fetches its offers.
  @Override public void onTabSelected(TabLayout.Tab tab) {
    int index = tab.getPosition();
    // Positions past the end of categories are ignored, and nothing is fetched until the offer
    // adapter is installed.
    if (index < categories.size() && recyclerView.getAdapter() instanceof OfferListAdapter) {
      viewModel.setSelectedCategory(categories.get(index));
      ServiceManager.getInstance().backgroundFetchInternetOffers(viewModel, viewModel.getSelectedCategory());
    }
  }

  @Override public void onAction(int groupIndex, int itemIndex, ActionType action) {
    if (ActionType.DETAIL.equals(action)) {
      // expand is read before the toggle, so it equals the flag's new value and is passed to the
      // adapter as the change payload.
      boolean expand = !viewModel.getOfferLiveData().getValue().get(groupIndex).getProducts().get(itemIndex).isChild();
      viewModel.getOfferLiveData().getValue().get(groupIndex).getProducts().get(itemIndex)
        .setChild(!viewModel.getOfferLiveData().getValue().get(groupIndex).getProducts().get(itemIndex).isChild());

      if (recyclerView.getAdapter() instanceof OfferListAdapter) {
        OfferListAdapter rootAdapter = (OfferListAdapter) recyclerView.getAdapter();
        // The position is rebuilt by counting one header row per group plus its products: with
        // groups of 3 and 2 products, groupIndex 1 and itemIndex 0 give 3 + 1 from group 0 plus 1,
        // so position 5.
        int groupCount = rootAdapter.offerGroups == null ? 0 : rootAdapter.offerGroups.size();
        int elementPosition = 0;
        for (int gi = 0; gi < groupCount; gi++) {
          if (gi == groupIndex) {
            elementPosition += (itemIndex + 1);
            break;
          } else {
            elementPosition += (rootAdapter.offerGroups.get(gi).getProducts().size() + 1);
          }
        }
        recyclerView.getAdapter().notifyItemChanged(elementPosition, expand);
        recyclerView.smoothScrollToPosition(elementPosition);
      }
    }
  }

  @Override public void onRefresh() {
    if (refreshLayout != null) {
      // The spinner shows at once; onStateChanged hides it when any status other than starting
      // arrives.
      refreshLayout.setRefreshing(true);
    }
    ServiceManager.getInstance().backgroundFetchInternetOffers(viewModel, viewModel.getSelectedCategory());
  }

  @Override public String getScreenName() {
    return "catalog_activity";
  }

  /**
   * starting shows the spinner; every other code hides it and goes to the base class's
   * onOperationResult.
   */
  public void onStateChanged(ResultCode state) {
    if (ResultCode.starting.equals(state)) {
      if (refreshLayout != null) {
        refreshLayout.setRefreshing(true);
      }
    } else {
      if (refreshLayout != null) {
        refreshLayout.setRefreshing(false);
      }
      super.onOperationResult(state);
    }
  }
}
