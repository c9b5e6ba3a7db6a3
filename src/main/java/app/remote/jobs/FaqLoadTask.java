/*
 * Loads one page of FAQs matching query and stores them in manager.faqs. The listener must be an
 * AccountViewModel: success and warnings go through onResult, while errors are posted to its
 * statusLiveData. An ApiException posts its own error, an unknown host or timeout posts
 * error_network, and anything else posts error_get_questions.
 */
package app.remote.jobs;

import app.api.ResultCode;
import app.api.ResultListener;
import app.api.ServiceClient;
import app.error.ApiException;
import app.model.InfoItem;
import app.net.account.AccountViewModel;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FaqLoadTask implements Runnable {
    public final ServiceManager   manager;
    public final int              page;
    public final ResultListener   listener;
    public final String           query;

    public FaqLoadTask(final ServiceManager manager, final int page, final ResultListener listener, final String query) {
        this.manager = manager;
        this.page = page;
        this.listener = listener;
        this.query = query;
    }

    @Override
    public final void run() {
        // only the first page shows the loading state
        if (page == 1) {
            ((AccountViewModel) listener).showStarting();
        }
        try {
            JSONObject respObj = ServiceClient.getInstance().getFaqs(query, page, 30000);
            // A null response is turned into an exception so that the generic catch posts
            // error_get_questions.
            if (respObj == null) {
                throw new Exception();
            }
            // Non-200 reports an error once.
            if (respObj.getInt("code") != 200) {
                ((AccountViewModel) listener).statusLiveData.postValue(ResultCode.error_get_questions);
                // Returning here leaves manager.faqs as the previous load left it.
                return;
            }
            // FAQs are replaced, not appended, even for pages after the first.
            manager.faqs = new ArrayList<>();
            JSONArray data = respObj.getJSONArray("faq");
            // Only the first faq element is parsed; an empty array means there are no questions.
            if (data != null && data.length() > 0) {
                // Null items from parsing are skipped. Success is still reported when the parsed
                // list is non-empty, even if every item in it was null.
                List<InfoItem> list = InfoItem.parseAll(data.getJSONObject(0));
                if (list.size() > 0) {
                    for (InfoItem item : list) {
                        if (item != null) {
                            manager.faqs.add(item);
                        }
                    }
                    listener.onResult(ResultCode.success_get_questions);
                } else {
                    listener.onResult(ResultCode.warning_no_questions);
                }
            } else {
                listener.onResult(ResultCode.warning_no_questions);
            }
        }
        catch (final ApiException e) {
            e.printStackTrace();
            ((AccountViewModel) listener).statusLiveData.postValue(e.error);
        }
        catch (final UnknownHostException | TimeoutException ex) {
            // UnknownHostException and TimeoutException are caught before Exception, which would
            // otherwise take them and post the wrong code.
            ex.printStackTrace();
            ((AccountViewModel) listener).statusLiveData.postValue(ResultCode.error_network);
        }
        catch (final Exception ex) {
            ex.printStackTrace();
            ((AccountViewModel) listener).statusLiveData.postValue(ResultCode.error_get_questions);
        }
    }
}
