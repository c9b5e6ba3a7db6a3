/*
 * Shows a vertical list of video items from a VideosViewModel scoped to this fragment.
 * onCreateView builds the list and its CardAdapter, creates the observers kept in fields,
 * initializes the view model and subscribes to the videos and the loading status on the view
 * lifecycle. onDestroy removes those same observer instances. A tapped item arrives in onResult
 * and is opened through AppUtils.openInfoItem, and action callbacks are ignored.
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
import app.home.cards.CardAdapter;
import app.listener.ActionListener;
import app.model.InfoItem;
import app.net.account.AccountViewModel;
import app.screens.VideosViewModel;

import com.brilerix.kossayinfo.R;

import base.util.AppUtils;

import java.util.List;

public class ReplayFragment extends BaseListFragment implements ActionListener {

    public VideosViewModel viewModel;

    public RecyclerView replayList;

    public Observer<ResultCode> loadingObserver;
    public Observer<List<InfoItem>> videosObserver;

    @Override
    public AccountViewModel getPresenter() {
        return viewModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_replay, container, false);

        // VideosObserver is given this fragment, and status changes go to the inherited
        // handleOperationResult.
        videosObserver = new VideosObserver(this);
        loadingObserver = this::handleOperationResult;

        replayList = view.findViewById(R.id.replay_list);
        replayList.setHasFixedSize(false);
        // Nested scrolling is turned off, so the list does not dispatch nested scroll events to a
        // scrolling parent.
        replayList.setNestedScrollingEnabled(false);
        replayList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Cards use the item_image_link layout, and the splash_default drawable is passed to the
        // adapter alongside it.
        final CardAdapter replayAdapter = new CardAdapter(context, R.layout.item_image_link, R.drawable.splash_default);
        replayAdapter.listener = this;

        replayList.setAdapter(replayAdapter);

        viewModel = new ViewModelProvider(this).get(VideosViewModel.class);

        viewModel.init();

        viewModel.getVideos().observe(getViewLifecycleOwner(), videosObserver);
        viewModel.statusLiveData.observe(getViewLifecycleOwner(), loadingObserver);

        return view;
    }

    @Override
    public void onDestroy() {
        if (viewModel != null) {
            viewModel.getVideos().removeObserver(videosObserver);
            viewModel.statusLiveData.removeObserver(loadingObserver);
        }

        super.onDestroy();
    }

    @Override
    public void onResult(Object source, Object data) {
        // Data that is not an InfoItem is ignored.
        if (data instanceof InfoItem) {
            AppUtils.openInfoItem(context, viewModel, (InfoItem) data);
        }
    }

    @Override
    public void onAction(int position, int childPosition, ActionType actionType) {}

    @Override
    public String getScreenName() {
        return "videos_fragment";
    }
}
