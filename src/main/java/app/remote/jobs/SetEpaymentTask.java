/*
 * Submits one payment Summary through submitPayment with a 30000 timeout and shares the returned
 * form URL through the SubscriptionManager. paymentUrl is cleared first. A response counts as
 * valid only when it has "order-id". "form-url" is optional: without it, paymentUrl stays cleared
 * and success_set_epayment is still reported through onResult.
 */
package app.remote.jobs;

import app.api.ApiClient;
import app.api.ResultCode;
import app.api.ResultListener;
import app.error.ApiException;
import app.model.Summary;
import app.net.account.AccountViewModel;

import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public final class SetEpaymentTask implements Runnable {
    public final Summary summary;
    public final ResultListener listener;
    public final SubscriptionManager manager;

    public SetEpaymentTask(SubscriptionManager subscriptionManager, ResultListener resultListener, Summary payment) {
        manager = subscriptionManager;
        listener = resultListener;
        summary = payment;
    }

    @Override
    public final void run() {
        try {
            // The URL is cleared before any work, so a URL from an earlier payment can't be read
            // after this one fails.
            manager.paymentUrl = "";
            ((AccountViewModel) listener).showStarting();
            JSONObject response = ApiClient.getInstance().submitPayment(summary, 30000);
            // A response that has "form-url" but no "order-id" is still a failure and is posted as
            // error_unknown.
            if (response == null || !response.has("order-id")) throw new Exception();
            // Stored before the result is posted: the screen opens the page it reads from here.
            if (response.has("form-url")) manager.paymentUrl = response.getString("form-url");
            ((AccountViewModel) listener).onResult(ResultCode.success_set_epayment);
        }
        catch (ApiException e) {
            // The ApiException carries its own result code in e.error.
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
    }
}
