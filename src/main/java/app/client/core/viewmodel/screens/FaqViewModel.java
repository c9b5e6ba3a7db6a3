package app.client.core.viewmodel.screens;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import app.api.ResultCode;
import app.net.account.AccountViewModel;
import app.remote.jobs.FaqLoadTask;
import app.remote.jobs.ServiceManager;

/**
 * FAQ screen state. The selected tab's section (sectionFilter) is forwarded to sectionData, whose
 * observer (FaqUrlObserver) restarts the list at page 1. Each load runs FaqLoadTask, which leaves the
 * questions in ServiceManager.faqs and reports through statusLiveData.
 */
public class FaqViewModel extends AccountViewModel {
    public int page = 1;
    public boolean loading;
    public MutableLiveData<String> sectionFilter;
    public MediatorLiveData<String> sectionData;

    @Override
    public void init() {
        super.init();
        sectionFilter = new MutableLiveData<>();
        sectionData = new MediatorLiveData<>();
        sectionData.addSource(sectionFilter, sectionData::setValue);
    }

    public MutableLiveData<ResultCode> getStatusLiveData() {
        return statusLiveData;
    }

    public MutableLiveData<String> getSectionData() {
        return sectionData;
    }

    public MutableLiveData<String> getSectionFilter() {
        return sectionFilter;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getFilter() {
        return sectionFilter.getValue();
    }

    /**
     * Loads one page (20 questions) of the section.
     */
    public void loadQuestions(String section, int page) {
        new Thread(new FaqLoadTask(ServiceManager.getInstance(), page, this, section)).start();
    }

    /**
     * Loads the current page for a new query. FaqLoadTask sends the query as the FAQ category; here
     * it is the selected section, the same value as filter.
     */
    public void search(String query, String filter) {
        loadQuestions(query, page);
    }
}
