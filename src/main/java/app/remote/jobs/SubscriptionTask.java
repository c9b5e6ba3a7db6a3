/*
 * Activates one product through activateProduct with "/subscription-product" and POST, and sets
 * manager.busy to true while the request and its reporting run. The caller chooses the success
 * code. When that code is success_scratch, the response goes to manager.onScratchCardReceived
 * before onResult, so the manager already holds the card data when the listener reacts. A null
 * response, a missing status or a non-200 status becomes error_unknown.
 */
package app.remote.jobs;

import app.api.ApiClient;
import app.api.ResultCode;
import app.api.ResultListener;
import app.error.ApiException;
import app.net.account.AccountViewModel;

import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public final class SubscriptionTask implements Runnable {
    public final ResultListener listener;
    public final Map params;
    public final String product;
    public final ResultCode resultCode;
    public final SubscriptionManager manager;

    public SubscriptionTask(SubscriptionManager subscriptionManager, ResultListener resultListener, String productCode, Map productParams, ResultCode successCode) {
        manager = subscriptionManager;
        listener = resultListener;
        product = productCode;
        params = productParams;
        resultCode = successCode;
    }

    @Override
    public final void run() {
        // busy is set before showStarting and is cleared only after the result or error has been
        // posted.
        manager.busy = true;
        try {
            ((AccountViewModel) listener).showStarting();
            JSONObject jObject = ApiClient.getInstance().activateProduct(product, "/subscription-product", "POST", params);
            // The message "Error: -1" appears only in the printed stack trace. What gets posted is
            // error_unknown.
            if (jObject == null || !jObject.has("status") || jObject.getInt("status") != 200) throw new Exception("Error: -1");
            // The comparison starts from the constant, so a null resultCode skips the scratch step
            // instead of throwing here.
            if (ResultCode.success_scratch.equals(resultCode)) {
                manager.onScratchCardReceived(jObject);
            }
            ((AccountViewModel) listener).onResult(resultCode);
        }
        catch (ApiException e) {
            e.printStackTrace();
            ((AccountViewModel) listener).statusLiveData.postValue(e.error);
        }
        catch (UnknownHostException | TimeoutException e) {
            e.printStackTrace();
            ((AccountViewModel) listener).statusLiveData.postValue(ResultCode.error_network);
        }
        catch (Exception e) {
            e.printStackTrace();
            ((AccountViewModel) listener).statusLiveData.postValue(ResultCode.error_unknown);
        }
        // Each catch completes normally, so this reset runs after success as well as after any
        // caught exception.
        manager.busy = false;
    }
}
