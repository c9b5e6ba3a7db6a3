/*
 * Works like ServicesFragment but is driven by SharingItemListViewModel and reuses the
 * fragment_services layout. Its items become tabs through TabFragment.updateTabs, and its status
 * codes reach handleOperationResult while the view exists.
 */
package app.ui.services;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.api.ResultCode;
import app.event.EventType;
import app.model.InfoItem;
import app.net.account.AccountViewModel;
import app.ui.items.SharingItemListViewModel;
import app.tabs.pager.TabPagerAdapter;

import com.brilerix.kossayinfo.R;

import java.util.List;

public class SharingFragment extends TabFragment {

    public static final int INITIAL_POSITION = 0;

    public SharingItemListViewModel viewModel;
    public Observer<ResultCode> statusObserver;
    public Observer<List<InfoItem>> itemsObserver;

    @Override
    public AccountViewModel getPresenter() {
        // SharingItemListViewModel is handed out as the AccountViewModel presenter.
        return viewModel;
    }

    @Override
    public String getLabel() {
        return "sharing_fragment";
    }

    /**
     * Activity results are ignored here: the body is empty and does not pass them on to the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_services, container, false);
        pager = root.findViewById(R.id.pager);
        tabLayout = root.findViewById(R.id.pager_tabs);
        tabLayout.setupWithViewPager(pager);
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // The adapter is attached before observing because updateTabs does nothing unless the
        // pager's adapter is a TabPagerAdapter.
        pager.setAdapter(pagerAdapter);
        statusObserver = this::handleOperationResult;
        itemsObserver = this::updateTabs;
        // A ViewModelProvider scoped to this fragment returns the same view model for as long as
        // the fragment lives, so init runs again for each new view.
        viewModel = new ViewModelProvider(this).get(SharingItemListViewModel.class);
        viewModel.init();
        viewModel.getItems().observe(getViewLifecycleOwner(), itemsObserver);
        viewModel.statusLiveData.observe(getViewLifecycleOwner(), statusObserver);
        return root;
    }

    @Override
    public void onDestroyView() {
        // This check covers the case where onCreateView never set the view model before the view
        // is torn down.
        if(viewModel != null) {
            viewModel.getItems().removeObserver(itemsObserver);
            viewModel.statusLiveData.removeObserver(statusObserver);
        }
        super.onDestroyView();
    }

    @Override
    public void onEvent(EventType eventType, String value) {
        super.onEvent(eventType, value);
    }

    @Override
    public void handleOperationResult(ResultCode status) {
        super.handleOperationResult(status);
    }
}
