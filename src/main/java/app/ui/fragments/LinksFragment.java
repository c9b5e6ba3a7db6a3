/*
 * Lists info links as image cards and opens the one that is tapped. onCreateView builds a vertical
 * RecyclerView with CardAdapter and gets LinksViewModel. It registers LinksObserver for the link
 * list and handleOperationResult for status, and onDestroy removes both. Taps that reach onResult
 * with an InfoItem go to AppUtils.openInfoItem together with the view model.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ResultCode;
import app.event.ActionType;
import app.listener.ActionListener;
import app.model.InfoItem;
import app.home.cards.CardAdapter;
import app.net.account.AccountViewModel;
import app.screens.LinksViewModel;

import com.brilerix.kossayinfo.R;

import base.util.AppUtils;

import java.util.List;

public class LinksFragment extends BaseFragment implements ActionListener {

    public LinksViewModel viewModel;
    public RecyclerView recyclerView;

    public Observer<ResultCode> stateObserver;
    public Observer<List<InfoItem>> listObserver;

    @Override
    public String getScreenName() {
        return "links_fragment";
    }

    @Override
    public AccountViewModel getPresenter() {
        return viewModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_links, container, false);

        // Observers are created before registration so that each view gets its own instances,
        // which onDestroy removes.
        listObserver = new LinksObserver(this);
        stateObserver = this::handleOperationResult;

        recyclerView = view.findViewById(R.id.links_list);
        // The size is not fixed and nested scrolling is off, so the list can change size with its
        // content and does not take part in nested scrolling.
        recyclerView.setHasFixedSize(false);
        recyclerView.setNestedScrollingEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        CardAdapter adapter = new CardAdapter(context, R.layout.item_image_link, R.drawable.splash_default);
        adapter.listener = this;
        recyclerView.setAdapter(adapter);

        // Scoped to the fragment, so it survives view recreation; init runs on every onCreateView.
        viewModel = new ViewModelProvider(this).get(LinksViewModel.class);
        viewModel.init();

        viewModel.getLinks().observe(getViewLifecycleOwner(), listObserver);
        viewModel.statusLiveData.observe(getViewLifecycleOwner(), stateObserver);

        return view;
    }

    @Override
    public void onDestroy() {

        if (viewModel != null) {
            viewModel.getLinks().removeObserver(listObserver);
            viewModel.statusLiveData.removeObserver(stateObserver);
        }

        super.onDestroy();
    }


    @Override
    public void onResult(Object source, Object data) {
        if (data instanceof InfoItem) {
            AppUtils.openInfoItem(context, viewModel, (InfoItem) data);
        }
    }

    /**
     * Row actions need no handling on this screen.
     */
    @Override
    public void onAction(int type, int position, ActionType action) {
    }

}
