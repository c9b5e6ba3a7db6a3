/*
 * Shows gaming banner items supplied by GamingViewModel through BannerFragment's setBannerItems.
 * onCreateView creates the view model and points listObserver at setBannerItems and the status
 * observer at handleOperationResult. It registers both against the view lifecycle, and onDestroy
 * removes them again.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.api.ResultCode;
import app.listener.ActionListener;
import app.net.account.AccountViewModel;
import app.screens.GamingViewModel;

import com.brilerix.kossayinfo.R;

public class GamingFragment extends BannerFragment implements ActionListener {


    public GamingViewModel viewModel;
    public Observer<ResultCode> stateObserver;

    @Override
    public String getScreenName() {
        return "gaming_fragment";
    }

    @Override
    public AccountViewModel getPresenter() {
        return viewModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gaming, container, false);

        // listObserver is declared in a superclass and is assigned here before it is registered.
        listObserver = this::setBannerItems;
        stateObserver = this::handleOperationResult;

        // The view model is scoped to the fragment, and init runs on every view creation.
        viewModel = new ViewModelProvider(this).get(GamingViewModel.class);
        viewModel.init();

        viewModel.getGamingItems().observe(getViewLifecycleOwner(), listObserver);
        viewModel.statusLiveData.observe(getViewLifecycleOwner(), stateObserver);

        return view;
    }

    @Override
    public void onDestroy() {
        if (viewModel != null) {
            viewModel.getGamingItems().removeObserver(listObserver);
            viewModel.statusLiveData.removeObserver(stateObserver);
        }
        super.onDestroy();
    }
}
