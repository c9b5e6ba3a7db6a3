/*
 * Applies method to the rbt-subscriptions resource via updateSubscription, with an empty path and
 * no tone id. The AccountViewModel listener then gets the preset resultCode on an integer status
 * of 200, or an error code on statusLiveData otherwise.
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

public final class SubscriptionsLoadTask implements Runnable {
    public final ResultListener listener;
    public final String         method;
    public final ResultCode     resultCode;

    public SubscriptionsLoadTask(final ResultListener listener, final String method, final ResultCode resultCode) {
        this.listener = listener;
        this.method = method;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        ((AccountViewModel) listener).showStarting();
        // The cast above sits outside the try, so a listener that is not an AccountViewModel
        // throws ClassCastException out of run before the request is sent.
        try {
            JSONObject response = ServiceClient.getInstance()
                    .updateSubscription(method, "", null, "rbt-subscriptions", 30000);
            // A missing, non-integer or non-200 status throws into the generic catch, which posts
            // error_unknown.
            if (!(AppUtils.hasValueOfType(response, "status", Integer.class) && response.getInt("status") == 200)) {
                throw (new Exception("Error: -1"));
            }
            else {
                listener.onResult(resultCode);
            }
        }
        catch (final ApiException e) {
            // An API error keeps its own code instead of the generic error_unknown.
            e.printStackTrace();
            ((AccountViewModel) listener).statusLiveData.postValue(e.error);
        }
        catch (final UnknownHostException | TimeoutException ex) {
            ex.printStackTrace();
            ((AccountViewModel) listener).statusLiveData.postValue(ResultCode.error_network);
        }
        catch (final Exception ex) {
            ex.printStackTrace();
            ((AccountViewModel) listener).statusLiveData.postValue(ResultCode.error_unknown);
        }
    }
}
