package app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.ResultCode;
import app.event.ActionType;
import app.listener.ActionListener;
import app.model.Product2;
import app.model.ProductGroup;
import app.ui.offer.OffersAdapter;
import app.ui.dialog.OfferDialogFragment;
import app.net.account.AccountViewModel;
import app.screens.ProductsViewModel;

import com.brilerix.kossayinfo.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Offer grid with category tabs; the selected tab drives the view model's filter.
 */
public class OffersFragment extends BaseFragment implements TabLayout.d_2, ActionListener, SwipeRefreshLayout.h_2 {


    public RecyclerView recyclerView;
    public TabLayout tabLayout;

    public ProductsViewModel viewModel;
    public b.p.q<List<ProductGroup>> offersObserver;
    public b.p.q<ProductGroup.Category> categoryObserver;
    public b.p.q<ResultCode> stateObserver;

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
    public View X(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_offers, container, false);
        // categories maps tab positions to filters, so index i must match tab i.
        categories = new ArrayList<>();

        refreshLayout = view.findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(this);

        tabLayout = view.findViewById(R.id.pager_tabs);
        // register once as tab selection listener
        if (!tabLayout.J.contains(this)) {
            tabLayout.J.add(this);
        }

        recyclerView = view.findViewById(R.id.offers_list);
        recyclerView.setHasFixedSize(true);

        OffersAdapter adapter = new OffersAdapter(context, null, ProductGroup.Category.none);
        adapter.callback = this;
        adapter.showPlaceholder = true;
        recyclerView.setAdapter(adapter);

        GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        // view types 10001 and 10002 take the whole row
        layoutManager.M = new GridLayoutManager.c_2() {
            @Override
            public int c(int position) {
                // Spans use a 3-column grid: normal items take 1 column, header types 10001 and
                // 10002 take all 3.
                return recyclerView.getAdapter() != null && !(recyclerView.getAdapter().c(position) == 10002) && !(recyclerView.getAdapter().c(position) == 10001) ? 1 : 3;
            }
        };
        recyclerView.setLayoutManager(layoutManager);

        stateObserver = this::handleOperationResult;
        categoryObserver = new StatusObserver(this);
        offersObserver = new TabsObserver(this);

        viewModel = new b.p.y(this).a(ProductsViewModel.class);
        viewModel.init();

        viewModel.statusLiveData.e(M(), stateObserver);
        viewModel.getSelectedFilter().e(M(), categoryObserver);
        viewModel.getProducts().e(M(), offersObserver);

        return view;
    }

    @Override
    public void Y() {
        if (viewModel != null) {
            viewModel.statusLiveData.h(stateObserver);
            viewModel.getSelectedFilter().h(categoryObserver);
            viewModel.getProducts().h(offersObserver);

        }
        if (tabLayout != null) {
            // Removing the listener here pairs with the add in X and stops tabs from calling into
            // a destroyed view.
            tabLayout.J.remove(this);
        }
        F = true;
    }

    @Override
    public void h() {
        if (refreshLayout != null) refreshLayout.setRefreshing(true);
        viewModel.loadProducts();
    }

    @Override
    public void r(TabLayout.g_2 tab) {
        // A tab with no matching category, or a different adapter, is ignored so get() cannot go
        // out of range.
        if (tab.e >= categories.size() || !(recyclerView.getAdapter() instanceof OffersAdapter))
            return;
        viewModel.selectFilter(categories.get(tab.e));
    }

    @Override
    public void o(TabLayout.g_2 tab) {

    }

    @Override
    public void i(TabLayout.g_2 tab) {

    }

    @Override
    public void onAction(int type, int position, ActionType action) {

    }

    @Override
    public void onResult(Object cxt, Object data) {
        if (data instanceof Product2) {
            // The chosen offer is kept on the fragment before the confirmation dialog opens.
            selectedItem = (Product2) data;
            OfferDialogFragment dialog = new OfferDialogFragment();
            dialog.navigator = this;
            dialog.offer = selectedItem;
            dialog.F0(y(), "offer_confirmation_fragment");
        }
    }
}
