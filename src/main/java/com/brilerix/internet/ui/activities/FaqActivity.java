/*
 * Shows FAQ questions for one of four sections chosen by tab, in a list that loads more pages as
 * the user scrolls. Selecting a tab writes the section key into the view model's section filter,
 * while a FaqUrlObserver watches the section data. Scrolling, pulling to refresh and the status
 * handler share the view model's loading flag and page counter plus hasReachedEnd. Each successful
 * load is read from the ServiceManager singleton's faqs list: page 1 replaces the adapter's items
 * and later pages are appended.
 */
package com.brilerix.internet.ui.activities;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.ResultCode;
import app.event.ActionType;
import app.listener.ActionListener;
import app.model.InfoItem;
import app.remote.jobs.ServiceManager;
import app.ui.faq.FaqAdapter;
import app.ui.base.BaseActivity;
import app.ui.base.FaqUrlObserver;
import app.client.core.viewmodel.screens.FaqViewModel;

import com.brilerix.kossayinfo.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class FaqActivity extends BaseActivity implements TabLayout.OnTabSelectedListener, ActionListener, SwipeRefreshLayout.OnRefreshListener {

  public static final int DEFAULT_INDEX = 0;
  public FaqViewModel viewModel;
  public TabLayout tabLayout;
  public RecyclerView faqList;
  public SwipeRefreshLayout refreshLayout;
  /**
   * Set when a load returns a partial page or no questions; while true the scroll listener
   * requests nothing, and in this class only onRefresh clears it.
   */
  public boolean hasReachedEnd = false;
  public Observer<ResultCode> stateObserver;
  public Observer<String> sectionObserver;
  /**
   * Section keys in tab order, so a tab position indexes this list.
   */
  public List<String> sections;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_faq);
    refreshLayout = findViewById(R.id.swiperefresh);
    refreshLayout.setOnRefreshListener(this);
    tabLayout = findViewById(R.id.pager_tabs);
    tabLayout.addOnTabSelectedListener(this);
    faqList = findViewById(R.id.faq_list);

    // Layout Managers:
    LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
    faqList.setLayoutManager(layoutManager);
    faqList.setHasFixedSize(true);

    // Loads the next page once the end of the list is reached.
    faqList.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        if (!hasReachedEnd) {
          // A page is requested only when no load is running, the last item is visible, something
          // is visible (position -1 means none) and at least 20 items are loaded. With 20 items,
          // first visible 12 and 8 visible, 12 + 8 = 20 reaches the end and the next page is asked
          // for.
          if (!viewModel.isLoading() && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount &&
              firstVisibleItemPosition >= 0 && totalItemCount >= 20) {
            // Set before the request so further scroll events during the same load do not request
            // the page again.
            viewModel.setLoading(true);
            viewModel.setPage(viewModel.getPage() + 1);
            viewModel.loadQuestions(viewModel.getSectionData().getValue(), viewModel.getPage());
          }
        }
      }
    });

    // Allocating Adapters:
    FaqAdapter listAdapter = new FaqAdapter(this, null);
    listAdapter.listener = this;
    faqList.setAdapter(listAdapter);

    // Create observer:
    stateObserver = this::onStateChanged;
    sectionObserver = new FaqUrlObserver(this);

    // Must exist before the tabs are added, since adding the first tab selects it and
    // onTabSelected writes to the view model.
    viewModel = (new ViewModelProvider(this)).get(FaqViewModel.class);
    viewModel.init();
    viewModel.getStatusLiveData().observe(this, stateObserver);
    viewModel.getSectionData().observe(this, sectionObserver);
    sections = new ArrayList<>();
    tabLayout.removeAllTabs();
    addSectionTab("line", R.drawable.ic_line);
    addSectionTab("service", R.drawable.ic_services);
    addSectionTab("internet", R.drawable.ic_internet);
    addSectionTab("contact", R.drawable.ic_numbers);
  }

  public final void addSectionTab(String section, int resId) {
    String sectionString = "";
    sections.add(section);
    TabLayout.Tab sectionTab = tabLayout.newTab();
    Resources res = getResources();
    // Unlisted keys fall back to the display_faq_none text; the icon comes from resId whatever the
    // key.
    switch (section) {
      case "line":
        sectionString = res.getString(R.string.display_faq_line);
        break;
      case "internet":
        sectionString = res.getString(R.string.display_faq_internet);
        break;
      case "contact":
        sectionString = res.getString(R.string.display_faq_numbers);
        break;
      case "service":
        sectionString = res.getString(R.string.display_faq_services);
        break;
      default:
        sectionString = res.getString(R.string.display_faq_none);
    }
    sectionTab.setText(sectionString);
    sectionTab.setIcon(resId);
    tabLayout.addTab(sectionTab);
  }

  @Override public void onDestroy() {
    if (viewModel != null) {
      viewModel.getStatusLiveData().removeObserver(stateObserver);
      viewModel.getSectionData().removeObserver(sectionObserver);
    }
    if (tabLayout != null) {
      tabLayout.removeOnTabSelectedListener(this);
    }
    super.onDestroy();
  }

  @Override public void onResult(Object result, Object optional) {
  }

  // Tab deselection: greys out the tab icon.
  @SuppressLint("ResourceType") @Override public void onTabUnselected(TabLayout.Tab tab) {
    if (tab.getIcon() != null) {
      tab.getIcon().setTint(getResources().getColor(R.color.colorGrayMedium));
    }
  }

  @Override public void onTabReselected(TabLayout.Tab tab) {
  }

  // Tab selection: switches the section and highlights the tab icon.
  @Override public void onTabSelected(TabLayout.Tab tab) {
    int index = tab.getPosition();

    if (index < sections.size() && faqList.getAdapter() instanceof FaqAdapter) {
      viewModel.getSectionFilter().setValue(sections.get(index));
    }
    if (tab.getIcon() != null) {
      tab.getIcon().setTint(getResources().getColor(R.color.colorRed));
    }
  }

  @Override public void onAction(int groupIndex, int itemIndex, ActionType action) {
    if (ActionType.DETAIL.equals(action)) {
      if (faqList.getAdapter() instanceof FaqAdapter) {
        FaqAdapter adapter = (FaqAdapter) faqList.getAdapter();
        // itemIndex serves as both the expanded index and the scroll target, which treats the list
        // as one row per question.
        adapter.switchExpanded(itemIndex);
        faqList.smoothScrollToPosition(itemIndex);
      }
    }
  }

  @Override public void onRefresh() {
    if (refreshLayout != null) {
      refreshLayout.setRefreshing(true);
    }
    // Resets paging entirely: the loading flag and end marker are cleared and page 1 is reloaded
    // for the current section, which onStateChanged then treats as a replacement.
    viewModel.setLoading(false);
    hasReachedEnd = false;
    viewModel.setPage(1);
    viewModel.loadQuestions(viewModel.getSectionData().getValue(), viewModel.getPage());
  }

  @Override public String getScreenName() {
    return "faq_activity";
  }

  public void onStateChanged(ResultCode state) {
    if (ResultCode.starting.equals(state)) {
      // Marks loading here too, so a load not started by the scroll listener still blocks paging.
      viewModel.setLoading(true);
      if (refreshLayout != null) {
        refreshLayout.setRefreshing(true);
      }
    } else {
      if (refreshLayout != null) {
        refreshLayout.setRefreshing(false);
      }
      if (ResultCode.success_get_questions.equals(state)) {
        viewModel.setLoading(false);
        List<InfoItem> filteredQuestions = ServiceManager.getInstance().faqs;
        // A missing list maps to -1 and ends handling here, after the spinner is hidden and
        // loading cleared.
        int countFetched = filteredQuestions == null ? -1 : filteredQuestions.size();
        if (countFetched < 0) {
          return;
        }
        // A partial page means there is nothing more to load.
        if ((countFetched % 20) > 0) {
          // For example 13 fetched gives 13 % 20 = 13 and marks the end, while 20 or 40 give 0 and
          // leave paging open.
          hasReachedEnd = true;
        }
        if (faqList.getAdapter() instanceof FaqAdapter) {
          // Page 1 replaces the items and resets expandedPosition to -1 so no previously expanded
          // row stays open; later pages go through addItems.
          if (viewModel.getPage() == 1) {
            FaqAdapter adapter = (FaqAdapter) faqList.getAdapter();
            adapter.expandedPosition = -1;
            adapter.items = filteredQuestions;
          } else {
            ((FaqAdapter) faqList.getAdapter()).addItems(filteredQuestions);
          }
          faqList.getAdapter().notifyDataSetChanged();
        }
      } else if (ResultCode.warning_no_questions.equals(state)) {
        viewModel.setLoading(false);
        hasReachedEnd = true;
      } else if (ResultCode.error_get_questions.equals(state)) {
        // On error the loading flag is cleared and a next page's counter steps back, so a later
        // scroll retries the same page.
        viewModel.setLoading(false);
        // Only steps back above page 1, so the counter never drops below 1.
        if (viewModel.getPage() > 1) {
          viewModel.setPage(viewModel.getPage() - 1);
        }
      } else {
        super.onOperationResult(state);
      }
    }
  }
}
