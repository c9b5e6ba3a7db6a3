/*
 * Builds a pull-to-refresh screen with a proverbs list, a prayers list and a department chooser,
 * fed by a RamadanViewModel scoped to this fragment. onCreateView wires the adapters, creates the
 * observer instances, initializes the view model and subscribes to banners, the selected prayer,
 * the loading status and recipes; onDestroy unsubscribes those same instances. Extra content is
 * fetched on a background thread by FetchExtrasTask, once on the first resume and again on every
 * pull-to-refresh. Item taps arrive in onResult, and a confirmed department choice arrives in
 * onEvent, which saves it and reloads the selected prayer.
 */
package app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.ResultCode;
import app.event.ActionType;
import app.event.EventType;
import app.home.cards.CardAdapter;
import app.home.cards.ParameterListAdapter;
import app.model.InfoItem;
import app.net.account.AccountViewModel;
import app.remote.jobs.FetchExtrasTask;
import app.remote.jobs.ServiceManager;
import app.screens.RamadanViewModel;
import app.ui.dialog.GenericDialog;
import app.ui.dialog.ListDialog;

import base.util.AppUtils;

import com.brilerix.internet.AppDelegate;
import com.brilerix.kossayinfo.R;

import java.util.List;
import java.util.Objects;

public class RamadanFragment extends BannerFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Assigned in onCreateView and null before that, which is why onDestroy and onResume check it.
     */
    public RamadanViewModel viewModel;

    public RecyclerView proverbsList;
    public RecyclerView prayersList;

    /**
     * Assigned outside this class; onEvent reads its selectedPosition only when it is non-null.
     */
    public ListDialog departmentPicker;

    public Observer<ResultCode> loadingObserver;
    public Observer<InfoItem> itemObserver;
    public Observer<List<InfoItem>> recipesObserver;
    public Observer<List<InfoItem>> bannersObserver;

    @Override
    public AccountViewModel getPresenter() {
        return viewModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ramadan, container, false);

        refreshLayout = view.findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(this);

        // The department chooser button is handled by a ShowListClickListener built with this
        // fragment.
        view.findViewById(R.id.prayers_dept).setOnClickListener(new ShowListClickListener(this));

        proverbsList = view.findViewById(R.id.proverbs_list);
        proverbsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        final ParameterListAdapter proverbsAdapter = new ParameterListAdapter(context, null);
        // Taps on proverbs come back to this fragment; the adapter starts with no data.
        proverbsAdapter.listener = this;
        proverbsList.setAdapter(proverbsAdapter);

        prayersList = view.findViewById(R.id.prayers_list);
        prayersList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // The prayers adapter gets no listener here, so its taps are not routed to this fragment.
        final CardAdapter prayersAdapter = new CardAdapter(context, null, InfoItem.InfoCategory.prayer);
        prayersList.setAdapter(prayersAdapter);

        // Observers are kept in fields so onDestroy() can remove exactly the same instances when the view
        // goes away.
        bannersObserver = this::onBannersLoaded;
        itemObserver = new PrayersObserver(this);
        loadingObserver = this::handleOperationResult;
        recipesObserver = new RecipesObserver(this);

        // ViewModelProvider(this) returns the same instance for as long as this fragment's
        // ViewModelStore lives, so flags such as extraLoaded and the lazily created selectedPrayer
        // survive a rebuild of the view.
        viewModel = new ViewModelProvider(this).get(RamadanViewModel.class);

        viewModel.init();

        // Observers are bound to the view lifecycle, so they stop receiving updates once the view
        // is destroyed.
        viewModel.getBanners().observe(getViewLifecycleOwner(), bannersObserver);
        // The selected prayer is created and loaded on first access
        if (viewModel.selectedPrayer == null) {
            viewModel.selectedPrayer = new MutableLiveData<>();
            viewModel.loadSelectedPrayer();
        }
        viewModel.selectedPrayer.observe(getViewLifecycleOwner(), itemObserver);
        viewModel.statusLiveData.observe(getViewLifecycleOwner(), loadingObserver);
        viewModel.getRecipes().observe(getViewLifecycleOwner(), recipesObserver);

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
            // selectedPrayer must exist before removeObserver can be called on it, so the same
            // lazy creation as in onCreateView is repeated here.
            if (viewModel.selectedPrayer == null) {
                viewModel.selectedPrayer = new MutableLiveData<>();
                viewModel.loadSelectedPrayer();
            }
            viewModel.selectedPrayer.removeObserver(itemObserver);
            viewModel.statusLiveData.removeObserver(loadingObserver);
            viewModel.getRecipes().removeObserver(recipesObserver);
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // extraLoaded is set before the thread starts, so the fetch runs once per view model and
        // later resumes skip it. onRefresh is the path that fetches again.
        if (viewModel != null && !viewModel.extraLoaded) {
            viewModel.extraLoaded = true;
            // The spinner is switched on here; no code in this class switches it off.
            refreshLayout.setRefreshing(true);
            new Thread(new FetchExtrasTask(ServiceManager.getInstance(), viewModel)).start();
        }
    }

    @Override
    public void onRefresh() {
        // refreshLayout and viewModel are only set in onCreateView, so a refresh before that does
        // nothing.
        if (refreshLayout != null && viewModel != null) {
            refreshLayout.setRefreshing(true);
            new Thread(new FetchExtrasTask(ServiceManager.getInstance(), viewModel)).start();
        }
    }

    @Override
    public void onResult(Object source, Object data) {
        if (data instanceof InfoItem) {
            InfoItem item = (InfoItem) data;

            // The name and description are picked in the current app language.
            String title = item.name.getText(AppUtils.getLanguage(context));
            String message = item.description.getText(AppUtils.getLanguage(context));

            // Items in the scoop, boukalat, recipe, joke, quote or prayer categories are shown
            // inline in a GenericDialog. Any other category, including a null one, goes to
            // AppUtils.openInfoItem; for example, a joke item opens the dialog, while an item with
            // no category is opened through AppUtils.
            boolean isInfo = false;
            if (item.category != null) {
                switch (item.category) {
                    case scoop:
                    case boukalat:
                    case recipe:
                    case joke:
                    case quote:
                    case prayer:
                        isInfo = true;
                        break;
                }
            }

            if (isInfo) {
                FragmentManager manager = getChildFragmentManager();
                GenericDialog dialog = new GenericDialog();
                dialog.titleText = title;
                dialog.showIcon = true;
                dialog.messageText = message;
                dialog.listener = this;
                dialog.imageRes = R.drawable.boukala_red;
                dialog.show(manager, "generic_fragment");
            } else {
                AppUtils.openInfoItem(context, viewModel, item);
            }
        }
    }

    @Override
    public void onEvent(EventType type, String tag) {
        // Only a positive answer from the dialog tagged "list_fragment" is handled here. Any other
        // event, or this one while departmentPicker is null, falls through to super.onEvent.
        if (type.equals(EventType.POSITIVE) && "list_fragment".equals(tag)) {
            if (departmentPicker != null) {
                int position = departmentPicker.selectedPosition;
                Objects.requireNonNull(ServiceManager.getInstance());
                // The picked index is saved under "department_key" in application-wide
                // preferences, so it outlives this fragment, and the selected prayer is reloaded
                // right after.
                AppUtils.savePreference(AppDelegate.instance.getApplicationContext(), "department_key", position);
                viewModel.loadSelectedPrayer();
                // Returning here means the base class never sees this confirmation.
                return;
            }
        }
        super.onEvent(type, tag);
    }

    @Override
    public void onAction(int position, int childPosition, ActionType actionType) {}

    @Override
    public String getScreenName() {
        return "ramadan_fragment";
    }
}
