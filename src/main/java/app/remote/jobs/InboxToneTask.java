/*
 * Sends one update, given by method, for an inbox tone through the subscription service and
 * reports the outcome to an AccountViewModel listener. showStarting runs first. An integer status
 * of 200 passes the caller's resultCode to onResult, and any other response ends as error_unknown
 * on statusLiveData.
 */
package app.remote.jobs;

import app.api.ResultCode;
import app.api.ResultListener;
import app.api.ServiceClient;
import app.error.ApiException;
import app.net.account.AccountViewModel;

import base.util.AppUtils;

import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public final class InboxToneTask implements Runnable {
    public final ResultListener listener;
    public final String         method;
    public final String         toneId;
    public final ResultCode     resultCode;

    public InboxToneTask(final ResultListener listener, final String method, final String toneId, final ResultCode resultCode) {
        this.listener = listener;
        this.method = method;
        this.toneId = toneId;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        ((AccountViewModel) listener).showStarting();
        // The cast above sits outside the try, so a listener that is not an AccountViewModel
        // throws ClassCastException out of run before the request is sent.
        try {
            JSONObject respStatus = ServiceClient.getInstance()
                    .updateSubscription(method, "/subscription-service", toneId, "rbt-inbox-tone", 30000);
            // A missing or non-integer status counts as failure, like any status other than 200,
            // and the thrown exception ends in the generic catch.
            if (!(AppUtils.hasValueOfType(respStatus, "status", Integer.class) && respStatus.getInt("status") == 200)) {
                throw (new Exception("Error: -1"));
            }
            else {
                listener.onResult(resultCode);
            }
        }
        catch (final ApiException e) {
            e.printStackTrace();
            ((AccountViewModel) listener).statusLiveData.postValue(e.error);
        }
        catch (final UnknownHostException | TimeoutException ex) {
            // Network failures are posted as error_network before the generic catch can claim
            // them.
            ex.printStackTrace();
            ((AccountViewModel) listener).statusLiveData.postValue(ResultCode.error_network);
        }
        catch (final Exception ex) {
            ex.printStackTrace();
            ((AccountViewModel) listener).statusLiveData.postValue(ResultCode.error_unknown);
        }
    }
}
