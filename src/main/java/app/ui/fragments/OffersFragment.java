/*
 * Shows product offers in a three-column grid, filtered by category tabs, with swipe refresh.
 * onCreateView wires refresh, tab selection and the grid, then gets ProductsViewModel. It observes
 * status, the selected filter through CategoryFilterObserver and the product groups through
 * TabsObserver. Selecting a tab maps its position into categories and calls selectFilter, and
 * tapping an offer opens OfferDialogFragment for it. onDestroy removes the three observers and the
 * tab listener.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.ResultCode;
import app.event.ActionType;
import app.listener.ActionListener;
import app.model.Offer;
import app.model.ProductGroup;
import app.ui.offer.OffersAdapter;
import app.ui.dialog.OfferDialogFragment;
import app.net.account.AccountViewModel;
import app.screens.ProductsViewModel;

import com.brilerix.kossayinfo.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class OffersFragment extends BaseFragment implements TabLayout.OnTabSelectedListener, ActionListener, SwipeRefreshLayout.OnRefreshListener {


    public RecyclerView recyclerView;
    public TabLayout tabLayout;

    public ProductsViewModel viewModel;
    public Observer<List<ProductGroup>> offersObserver;
    public Observer<ProductGroup.Category> categoryObserver;
    public Observer<ResultCode> stateObserver;

    /**
     * Category for each tab position, read by onTabSelected. It is created empty on every
     * onCreateView, so any tab index past its size does nothing.
     */
    public ArrayList<ProductGroup.Category> categories;

    @Override
    public String getScreenName() {
        return "offers_fragment";
    }

    @Override
    public AccountViewModel getPresenter() {
        return viewModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offers, container, false);
        categories = new ArrayList<>();

        refreshLayout = view.findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(this);

        tabLayout = view.findViewById(R.id.pager_tabs);
        // register once as tab selection listener
        tabLayout.addOnTabSelectedListener(this);

        recyclerView = view.findViewById(R.id.offers_list);
        recyclerView.setHasFixedSize(true);

        // Created with no groups and the none category; the callback is this fragment, whose
        // onResult handles offer taps.
        OffersAdapter adapter = new OffersAdapter(context, null, ProductGroup.Category.none);
        adapter.callback = this;
        adapter.showPlaceholder = true;
        recyclerView.setAdapter(adapter);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        // view types 10001 and 10002 take the whole row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return recyclerView.getAdapter() != null && !(recyclerView.getAdapter().getItemViewType(position) == 10002) && !(recyclerView.getAdapter().getItemViewType(position) == 10001) ? 1 : 3;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        stateObserver = this::handleOperationResult;
        categoryObserver = new CategoryFilterObserver(this);
        offersObserver = new TabsObserver(this);

        viewModel = new ViewModelProvider(this).get(ProductsViewModel.class);
        viewModel.init();

        viewModel.statusLiveData.observe(getViewLifecycleOwner(), stateObserver);
        viewModel.selectedFilter.observe(getViewLifecycleOwner(), categoryObserver);
        viewModel.getProducts().observe(getViewLifecycleOwner(), offersObserver);

        return view;
    }

    @Override
    public void onDestroy() {
        if (viewModel != null) {
            viewModel.statusLiveData.removeObserver(stateObserver);
            viewModel.selectedFilter.removeObserver(categoryObserver);
            viewModel.getProducts().removeObserver(offersObserver);

        }
        if (tabLayout != null) {
            // Removing the listener here pairs with the add in onCreateView and stops tabs from calling into
            // a destroyed view.
            tabLayout.removeOnTabSelectedListener(this);
        }
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        // Shows the spinner and reloads products; the new groups arrive through offersObserver.
        if (refreshLayout != null) refreshLayout.setRefreshing(true);
        viewModel.loadProducts();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // The index is checked before categories.get. With 2 categories, tab position 2 returns
        // early, as does any adapter that is not an OffersAdapter.
        if (tab.getPosition() >= categories.size() || !(recyclerView.getAdapter() instanceof OffersAdapter))
            return;
        viewModel.selectFilter(categories.get(tab.getPosition()));
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onAction(int type, int position, ActionType action) {

    }

    @Override
    public void onResult(Object source, Object data) {
        if (data instanceof Offer) {
            // selectedItem is declared in a superclass. The dialog receives the same offer and
            // reports back to this fragment as its navigator.
            selectedItem = (Offer) data;
            OfferDialogFragment dialog = new OfferDialogFragment();
            dialog.navigator = this;
            dialog.offer = selectedItem;
            dialog.show(getChildFragmentManager(), "offer_confirmation_fragment");
        }
    }
}
