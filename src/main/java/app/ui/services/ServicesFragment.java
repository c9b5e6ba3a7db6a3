/*
 * Shows the services tabs: TabFragment.updateTabs turns the view model's item list into pager
 * tabs, and the view model's status codes go to handleOperationResult. Both observers are bound to
 * the view lifecycle and removed again in onDestroyView.
 */
package app.ui.services;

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
import app.ui.items.ServicesItemListViewModel;
import app.tabs.pager.TabPagerAdapter;

import com.brilerix.kossayinfo.R;

import java.util.List;

public class ServicesFragment extends TabFragment {

    public static final int INITIAL_POSITION = 0;

    public ServicesItemListViewModel viewModel;
    public Observer<ResultCode> statusObserver;
    public Observer<List<InfoItem>> itemsObserver;

    @Override
    public AccountViewModel getPresenter() {
        // ServicesItemListViewModel is handed out as the AccountViewModel presenter.
        return viewModel;
    }

    @Override
    public String getLabel() {
        return "service_fragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_services, container, false);
        pager = root.findViewById(R.id.pager);
        tabLayout = root.findViewById(R.id.pager_tabs);
        tabLayout.setupWithViewPager(pager);
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        // The adapter is attached before items are observed because updateTabs returns early
        // unless the pager holds a TabPagerAdapter.
        pager.setAdapter(pagerAdapter);
        // The method references are kept in fields so that onDestroyView removes the very same
        // observer instances.
        statusObserver = this::handleOperationResult;
        itemsObserver = this::updateTabs;
        viewModel = new ViewModelProvider(this).get(ServicesItemListViewModel.class);
        // init creates statusLiveData, so it has to run before the status observer is attached.
        viewModel.init();
        viewModel.getItems().observe(getViewLifecycleOwner(), itemsObserver);
        viewModel.statusLiveData.observe(getViewLifecycleOwner(), statusObserver);
        return root;
    }

    @Override
    public void onDestroyView() {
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
