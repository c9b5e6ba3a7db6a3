/*
 * Sends a create, change or delete request for a family usage share to the "/family-share-usages"
 * path, and reports the outcome through the AccountViewModel held as its listener. run builds a
 * parameter map whose keys depend on the HTTP method. It calls ApiClient.activateProduct with the
 * share's id and treats only status 200 or 202 as success, posting the caller's successCode.
 * Failures are turned into ResultCode values on statusLiveData according to the exception type.
 */
package app.remote.jobs;

import app.api.ApiClient;
import app.api.ResultCode;
import app.api.ResultListener;
import app.error.ApiException;
import app.model.Transaction;
import app.model.subscription.ServiceGroup;
import app.net.account.AccountViewModel;
import base.util.AppUtils;

import com.brilerix.internet.AppDelegate;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public final class FamilyShareUsageTask implements Runnable {
    public final ResultListener callback;
    public final String method;
    public final boolean confirmed;
    public final ServiceGroup shareRequest;
    public final ResultCode successCode;

    @Override
    public final void run() {
        // The listener must be an AccountViewModel; this cast is outside the try block, so any
        // other listener type throws out of run with no status posted.
        AccountViewModel accountViewModel = (AccountViewModel)callback;

        try {
            accountViewModel.showStarting();
            Map<String, Object> requestParams = new HashMap();
            // is-confirmed is sent only with POST, and usage-thresholds with every method except
            // DELETE, so a DELETE carries just id, b-number and a-number.
            if ("POST".equals(method)) {
                requestParams.put("is-confirmed", confirmed);
            }

            if (!"DELETE".equals(method)) {
                requestParams.put("usage-thresholds", shareRequest.toJson(confirmed));
            }

            requestParams.put("id", Transaction.TransactionKind.toLabel(Transaction.TransactionKind.family));
            // A null name is sent as an empty b-number rather than a null value.
            String bNumber = AppUtils.nullToEmpty(shareRequest.name);
            requestParams.put("b-number", bNumber);
            String number = AppUtils.nullToEmpty(shareRequest.description);
            // fall back to the number stored for this device
            if (number.isEmpty()) {
                number = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "mobileNumber");
            }

            requestParams.put("a-number", number);
            JSONObject resp = ApiClient.getInstance().activateProduct(shareRequest.id, "/family-share-usages", method, requestParams);
            // Example: status 202 passes; status 500, or a response without a status key, throws
            // here and the generic catch posts error_unknown.
            if (resp == null || !resp.has("status") || resp.getInt("status") != 200 && resp.getInt("status") != 202) {
                throw new Exception("Error:-1");
            }

            // The success code comes from the constructor, so each caller chooses which result a
            // success reports.
            accountViewModel.onResult(successCode);
        } catch (ApiException e) {
            e.printStackTrace();
            // ApiException carries its own ResultCode, which is posted unchanged.
            accountViewModel.statusLiveData.postValue(e.error);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // Host lookup failures and timeouts both report error_network.
            accountViewModel.statusLiveData.postValue(ResultCode.error_network);
        } catch (TimeoutException e) {
            e.printStackTrace();
            accountViewModel.statusLiveData.postValue(ResultCode.error_network);
        } catch (Exception e) {
            e.printStackTrace();
            accountViewModel.statusLiveData.postValue(ResultCode.error_unknown);
        }
    }

    public FamilyShareUsageTask(ResultListener resultListener, String method, boolean confirmed, ServiceGroup shareRequest, ResultCode resultCode) {
        this.callback = resultListener;
        this.method = method;
        this.confirmed = confirmed;
        this.shareRequest = shareRequest;
        this.successCode = resultCode;
    }
}
