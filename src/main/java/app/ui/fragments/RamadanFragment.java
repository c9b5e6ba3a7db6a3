package app.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

import com.brilerix.internet.AppDelegate;
import com.brilerix.kossayinfo.R;

import java.util.List;
import java.util.Objects;

/**
 * Screen with a prayer/proverb list and a recipes list; refreshing runs FetchExtrasTask on a
 * background thread against the shared ViewModel.
 */
public class RamadanFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    public RamadanViewModel viewModel;

    public RecyclerView proverbsList;
    public RecyclerView prayersList;

    public ListDialog departmentPicker;

    public b.p.q<ResultCode> loadingObserver;
    public b.p.q<InfoItem> itemObserver;
    public b.p.q<List<InfoItem>> listObserver2;

    @Override
    public AccountViewModel getPresenter() {
        return viewModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_ramadan, container, false);

        refreshLayout = view.findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(this);

        // Tapping the department control opens a picker; its positive result comes back through
        // onEvent with the "list_fragment" code.
        view.findViewById(R.id.prayers_dept).setOnClickListener(new ShowListClickListener(this));

        proverbsList = view.findViewById(R.id.proverbs_list);
        proverbsList.setLayoutManager(new LinearLayoutManager(LinearLayoutManager.VERTICAL, false));
        // Both adapters start with no data; the observers registered below fill them once the
        // ViewModel publishes.
        final ParameterListAdapter proverbsAdapter = new ParameterListAdapter(context, null);
        proverbsAdapter.listener = this;
        proverbsList.setAdapter(proverbsAdapter);

        prayersList = view.findViewById(R.id.prayers_list);
        prayersList.setLayoutManager(new LinearLayoutManager(LinearLayoutManager.VERTICAL, false));
        final CardAdapter recipesAdapter = new CardAdapter(context, null, InfoItem.InfoCategory.prayer);
        prayersList.setAdapter(recipesAdapter);

        // Observers are kept in fields so Y() can remove exactly the same instances when the view
        // goes away.
        bannersObserver = this::onBannersLoaded;
        itemObserver = new PrayersObserver(this);
        loadingObserver = this::handleOperationResult;
        listObserver2 = new LinkListObserver(this);

        // The ViewModel is scoped to this fragment, so it and its loaded state outlive view
        // recreation.
        viewModel = new b.p.y(this).a(RamadanViewModel.class);

        viewModel.init();

        viewModel.getBanners().e(M(), bannersObserver);
        // The selected prayer is created and loaded on first access
        if (viewModel.selectedPrayer == null) {
            viewModel.selectedPrayer = new b.p.p<>();
            viewModel.loadSelectedPrayer();
        }
        // The selected prayer observer is registered only after the null check above, so it never
        // attaches to a missing holder.
        viewModel.selectedPrayer.e(M(), itemObserver);
        viewModel.statusLiveData.e(M(), loadingObserver);
        viewModel.getRecipes().e(M(), listObserver2);

        return view;
    }

    @Override
    public void Y() {
        if (viewModel != null) {
            viewModel.getBanners().h(bannersObserver);
            if (viewModel.selectedPrayer == null) {
                viewModel.selectedPrayer = new b.p.p<>();
                viewModel.loadSelectedPrayer();
            }
            viewModel.selectedPrayer.h(itemObserver);
            viewModel.statusLiveData.h(loadingObserver);
            viewModel.getRecipes().h(listObserver2);
        }

        // Set after detaching; the base class relies on this flag being set by every override.
        F = true;
    }

    @Override
    public void f0() {
        super.f0();

        // extraLoaded makes the automatic fetch run once per ViewModel; later fetches come only
        // from pull-to-refresh.
        if (viewModel != null && !viewModel.extraLoaded) {
            viewModel.extraLoaded = true;
            refreshLayout.setRefreshing(true);
            new Thread(new FetchExtrasTask(ServiceManager.getInstance(), viewModel)).start();
        }
    }

    @Override
    public void onRefresh() {
        if (refreshLayout != null && viewModel != null) {
            refreshLayout.setRefreshing(true);
            new Thread(new FetchExtrasTask(ServiceManager.getInstance(), viewModel)).start();
        }
    }

    @Override
    public void onResult(Object requestCode, Object result) {
        if (result instanceof InfoItem) {
            InfoItem item = (InfoItem) result;

            String title = item.title.forLanguage(b.n.a_2.K(context));
            String message = item.description.forLanguage(b.n.a_2.K(context));

            boolean isInfo = false;
            // A null category falls through to the shared handler rather than the dialog.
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
                b.n.c.r manager = y();
                GenericDialog dialog = new GenericDialog();
                dialog.title = title;
                dialog.showIcon = true;
                dialog.message = message;
                dialog.listener = this;
                dialog.iconRes = R.drawable.boukala_red;
                dialog.F0(manager, "generic_fragment");
            } else {
                b.n.a_2.h0(context, viewModel, item);
            }
        }
    }

    @Override
    public void onEvent(EventType type, String requestCode) {
        // Stores the chosen department index in preferences before reloading, so the reload reads
        // the new selection.
        if (type.equals(EventType.POSITIVE) && "list_fragment".equals(requestCode)) {
            if (departmentPicker != null) {
                int position = departmentPicker.selectedPosition;
                Objects.requireNonNull(ServiceManager.getInstance());
                b.n.a_2.C0(AppDelegate.instance.getApplicationContext(), "department_key", position);
                viewModel.loadSelectedPrayer();
                return;
            }
        }
        super.onEvent(type, requestCode);
    }

    @Override
    public void onAction(int requestCode, int result, ActionType actionType) {}

    @Override
    public String getScreenName() {
        return "ramadan_fragment";
    }
}
