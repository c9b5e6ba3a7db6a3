/*
 * Loads the offers for one product category and replaces the ServiceManager's offers with the
 * parsed ProductGroup list. It then notifies OFFER_CATALOG listeners and ends the AccountViewModel
 * listener with onFinished. Errors go to statusLiveData instead; a null response, a non-200 code
 * or a parse failure gives error_get_offers.
 */
package app.remote.jobs;

import app.api.ResultCode;
import app.api.ResultListener;
import app.api.ServiceClient;
import app.error.ApiException;
import app.event.ScreenType;
import app.model.ProductGroup;
import app.net.account.AccountViewModel;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FetchOffersTask implements Runnable {
    public final ServiceManager owner;
    public final ResultListener callback;
    public final ProductGroup.Category category;

    @Override
    public final void run() {
        AccountViewModel accountViewModel = (AccountViewModel) callback;
        accountViewModel.showStarting();
        try {
            // The category's enum constant name is the value passed to getOffers.
            JSONObject response = ServiceClient.getInstance().getOffers(category.name(), 30000);
            if (response == null) {
                throw new Exception();
            } else if (response.getInt("code") == 200) {
                // offers is replaced only on code 200; on any earlier failure the previous list
                // remains.
                owner.offers = new ArrayList();
                JSONArray offerArray = response.getJSONArray("offers");
                int length = offerArray.length();
                for (int i = 0; i < length; i++) {
                    // A malformed entry throws part way through, leaving offers partly filled with
                    // no OFFER_CATALOG notification.
                    owner.offers.add(ProductGroup.fromJson(offerArray.getJSONObject(i)));
                }
                // Listeners are notified before onFinished. The return ends run on success, and
                // onFinished is never called on an error path.
                owner.notifyListeners(ScreenType.OFFER_CATALOG);
                accountViewModel.onFinished();
                return;
            } else {
                throw new Exception();
            }
        } catch (ApiException e) {
            e.printStackTrace();
            accountViewModel.statusLiveData.postValue(e.error);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            accountViewModel.statusLiveData.postValue(ResultCode.error_network);
        } catch (TimeoutException e) {
            e.printStackTrace();
            accountViewModel.statusLiveData.postValue(ResultCode.error_network);
        } catch (Exception e) {
            e.printStackTrace();
            accountViewModel.statusLiveData.postValue(ResultCode.error_get_offers);
        }
    }

    public FetchOffersTask(ServiceManager serviceManager, ResultListener resultListener, ProductGroup.Category category) {
        this.owner = serviceManager;
        this.callback = resultListener;
        this.category = category;
    }
}
