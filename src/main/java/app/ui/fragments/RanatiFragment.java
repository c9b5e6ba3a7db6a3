/*
 * Drives a tones screen: a vertical list of tone categories, a horizontal list of downloaded tones
 * and a settings button, fed by a RanatiViewModel scoped to this fragment. onCreateView wires the
 * adapters with this fragment as their callback, creates the observers held in fields, initializes
 * the view model and subscribes. The downloads and the category list are created and loaded on
 * first access, and onDestroy removes the same observer instances. Loading goes through the
 * ServiceManager singleton: on resume while its firstLoad flag is set, and on every
 * pull-to-refresh. Taps open RbtUserActivity or RbtCategoriesActivity with a "tone_index" extra,
 * plus "category_index" for category details.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.ResultCode;
import app.event.ActionType;
import app.listener.ActionListener;
import app.model.InfoItem;
import app.net.account.AccountViewModel;
import app.remote.jobs.ServiceManager;
import app.screens.RanatiViewModel;
import app.service.tone.Tone;
import app.service.tone.ToneGroup;
import app.tones.adapter.ToneCategoryAdapter;
import app.tones.adapter.ToneListAdapter;
import app.ui.base.BaseActivity;

import base.util.AppUtils;

import com.brilerix.internet.ui.activities.RbtCategoriesActivity;
import com.brilerix.internet.ui.activities.RbtUserActivity;
import com.brilerix.kossayinfo.R;

import java.util.HashMap;
import java.util.List;

public class RanatiFragment extends BannerFragment implements ActionListener, SwipeRefreshLayout.OnRefreshListener {

    public RanatiViewModel viewModel;

    public RecyclerView categoriesList;
    public RecyclerView tonesList;

    public Observer<ResultCode> loadingObserver;
    public Observer<List<Tone>> tonesObserver;
    public Observer<List<ToneGroup>> categoriesObserver;
    public Observer<List<InfoItem>> bannersObserver;

    @Override
    public AccountViewModel getPresenter() {
        return viewModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ranati, container, false);

        // Clicks on the settings button are handled in onClick below.
        view.findViewById(R.id.rbt_settings_btn).setOnClickListener(this);

        refreshLayout = view.findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(this);

        categoriesList = view.findViewById(R.id.categories_list);
        categoriesList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        final ToneCategoryAdapter categoriesAdapter = new ToneCategoryAdapter(context, null);
        // This fragment receives the category adapter's callbacks.
        categoriesAdapter.callback = this;
        categoriesList.setAdapter(categoriesAdapter);

        tonesList = view.findViewById(R.id.tones_list);
        tonesList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        final ToneListAdapter tonesAdapter = new ToneListAdapter(context, null);
        // Events from the tone list go to this fragment.
        tonesAdapter.listener = this;
        tonesList.setAdapter(tonesAdapter);

        bannersObserver = this::onBannersLoaded;
        tonesObserver = new ToneListObserver(this);
        loadingObserver = this::handleOperationResult;
        categoriesObserver = new ToneCategoriesObserver(this);

        // ViewModelProvider(this) returns the same instance while this fragment's ViewModelStore
        // lives, so the downloads and the category list are built only once across view rebuilds.
        viewModel = new ViewModelProvider(this).get(RanatiViewModel.class);

        viewModel.init();

        viewModel.getBanners().observe(getViewLifecycleOwner(), bannersObserver);
        // The downloads are created and loaded on first access
        if (viewModel.downloads == null) {
            viewModel.downloads = new MutableLiveData<>();
            viewModel.loadDownloads();
        }
        viewModel.downloads.observe(getViewLifecycleOwner(), tonesObserver);
        viewModel.statusLiveData.observe(getViewLifecycleOwner(), loadingObserver);
        // The Ranati list is created and loaded on first access
        if (viewModel.ranatiList == null) {
            viewModel.ranatiList = new MutableLiveData<>();
            viewModel.loadRanatiServices();
        }
        viewModel.ranatiList.observe(getViewLifecycleOwner(), categoriesObserver);

        return view;
    }

    /**
     * Shows the banners of this screen in the inherited banner pager.
     */
    public void onBannersLoaded(List<InfoItem> banners) {
        setBannerItems(banners);
    }

    @Override
    public void onDestroy() {
        if (viewModel != null) {
            viewModel.getBanners().removeObserver(bannersObserver);
            // Each LiveData must exist before removeObserver is called on it, so the lazy creation
            // from onCreateView is repeated here.
            if (viewModel.downloads == null) {
                viewModel.downloads = new MutableLiveData<>();
                viewModel.loadDownloads();
            }
            viewModel.downloads.removeObserver(tonesObserver);
            viewModel.statusLiveData.removeObserver(loadingObserver);
            if (viewModel.ranatiList == null) {
                viewModel.ranatiList = new MutableLiveData<>();
                viewModel.loadRanatiServices();
            }
            viewModel.ranatiList.removeObserver(categoriesObserver);
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loading on resume depends on the shared ServiceManager.firstLoad flag. This class never
        // clears that flag, so every resume reloads for as long as it stays true.
        if (viewModel != null && ServiceManager.getInstance().firstLoad) {
            ServiceManager.getInstance().loadData(viewModel);
            // refreshLayout is set only in onCreateView.
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }
        }
    }

    @Override
    public void onRefresh() {
        if (viewModel != null) {
            ServiceManager.getInstance().loadData(viewModel);
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(true);
            }
        }
    }

    @Override
    public void onResult(Object source, Object data) {
        if (data instanceof Tone) {
            HashMap<String, Object> keys = new HashMap<>();
            // The tapped tone's id is passed to RbtUserActivity as "tone_index"; any other data is
            // handled by the base class.
            keys.put("tone_index", ((Tone) data).id);
            ((BaseActivity) context).navigateWithExtras(RbtUserActivity.class, false, keys);
        } else {
            super.onResult(source, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rbt_settings_btn:
                // The settings button sends an empty "tone_index" instead of a tone id.
                HashMap keys = AppUtils.mapOf("tone_index", "");
                ((BaseActivity) context).navigateWithExtras(RbtUserActivity.class, false, keys);
                break;
        }
    }

    @Override
    public void onAction(int categoryIndex, int toneIndex, ActionType actionType) {
        // Only DETAIL actions with a real category index navigate; an index of -1 and any other
        // action type are ignored.
        if (categoryIndex != -1 && ActionType.DETAIL.equals(actionType)) {
            HashMap<String, Object> keys = new HashMap<>();
            keys.put("category_index", categoryIndex);

            // Get the list of tones related to this category
            ToneGroup category = ServiceManager.getInstance().cache.getGroup(categoryIndex);
            // Verify that this list isn't null
            if (category != null && category.getTones() != null) {
                // Verify that the position is valid
                if (toneIndex >= 0 && toneIndex < category.getTones().size()) {
                    // Get the real tone at the correct position in the list
                    keys.put("tone_index", ((Tone) category.getTones().get(toneIndex)).id);
                } else {
                    // For example, a category with 3 tones and a toneIndex of 3 fails the bounds
                    // check and sends an empty "tone_index", while a toneIndex of 2 sends the id
                    // of the last tone.
                    keys.put("tone_index", "");
                }
            } else {
                // A missing cached group or tone list also falls back to an empty "tone_index", so
                // RbtCategoriesActivity always receives both extras.
                keys.put("tone_index", "");
            }

            ((BaseActivity) context).navigateWithExtras(RbtCategoriesActivity.class, false, keys);
        }
    }

    @Override
    public String getScreenName() {
        return "ranati_fragment";
    }
}
