/*
 * Requests the PUK for a number and identity value, stores it on the SubscriptionManager and
 * reports the outcome through the AccountViewModel listener. Code 200 with a PUK field succeeds.
 * Code 404 maps to error_msisdn_get_puk, other codes or a missing PUK map to error_get_puk, and a
 * null response maps to error_unknown_get_puk.
 */
package app.remote.jobs;

import app.api.ApiClient;
import app.api.ResultCode;
import app.api.ResultListener;
import app.error.ApiException;
import app.net.account.AccountViewModel;

import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public final class GetPukTask implements Runnable {
    public final SubscriptionManager owner;
    public final ResultListener callback;
    public final String msisdn;
    public final String identity;

    @Override
    public final void run() {
        // The cast is outside the try block, so a listener of another type throws out of run with
        // no status posted.
        AccountViewModel accountViewModel = (AccountViewModel) callback;
        try {
            accountViewModel.showStarting();
            JSONObject response = ApiClient.getInstance().getPuk(msisdn, identity, 30000);
            if (response != null) {
                // A response without a numeric code key throws JSONException, which the generic
                // catch reports as error_unknown.
                if (response.getInt("code") == 200) {
                    if (response.has("PUK")) {
                        response.getString("PUK");
                        // The PUK is kept in the puk field; readers of that field get
                        // this string.
                        owner.puk = response.getString("PUK");
                        accountViewModel.onResult(ResultCode.success_get_puk);
                    } else {
                        // Code 200 without a PUK posts the same error as an unexpected code, and
                        // owner.puk keeps its earlier value.
                        accountViewModel.statusLiveData.postValue(ResultCode.error_get_puk);
                    }
                } else if (response.getInt("code") == 404) {
                    // A 404 gets its own result, separate from other failing codes.
                    accountViewModel.statusLiveData.postValue(ResultCode.error_msisdn_get_puk);
                } else {
                    accountViewModel.statusLiveData.postValue(ResultCode.error_get_puk);
                }
            } else {
                // A null response posts error_unknown_get_puk, while an unexpected exception posts
                // the plain error_unknown.
                accountViewModel.statusLiveData.postValue(ResultCode.error_unknown_get_puk);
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
            accountViewModel.statusLiveData.postValue(ResultCode.error_unknown);
        }
    }

    public GetPukTask(SubscriptionManager subscriptionManager, ResultListener resultListener, String msisdn, String identity) {
        this.owner = subscriptionManager;
        this.callback = resultListener;
        this.msisdn = msisdn;
        this.identity = identity;
    }
}
