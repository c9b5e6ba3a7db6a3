/*
 * Presents a tone from one number to another through ServiceClient.presentTone and reports to an
 * AccountViewModel listener. The constructor only stores its arguments. run shows the starting
 * state and sends the request. An integer status of 200 passes the preset resultCode to onResult;
 * any other response or failure posts an error code to statusLiveData.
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

public final class ServiceRequestTask implements Runnable {
    public final ResultListener listener;
    public final String         userId;
    public final String         fromNumber;
    public final String         toNumber;
    public final String         auditionKey;
    public final boolean        affirmed;
    public final ResultCode     resultCode;

    /**
     * resultCode is what the listener receives on success. affirmed is passed unchanged to
     * presentTone.
     */
    public ServiceRequestTask(final ResultListener listener, final String userId, final String fromNumber, final String toNumber, final String auditionKey, final boolean affirmed, final ResultCode resultCode) {
        this.listener = listener;
        this.userId = userId;
        this.fromNumber = fromNumber;
        this.toNumber = toNumber;
        this.auditionKey = auditionKey;
        this.affirmed = affirmed;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        ((AccountViewModel) listener).showStarting();
        // The showStarting cast happens before this try, so a listener that is not an
        // AccountViewModel fails with ClassCastException outside the error handling.
        try {
            JSONObject response = ServiceClient.getInstance().presentTone(userId, fromNumber, toNumber, auditionKey, affirmed, 30000);
            // A response without an integer status of 200 takes the generic catch path and posts
            // error_unknown.
            if (!(AppUtils.hasValueOfType(response, "status", Integer.class) && response.getInt("status") == 200)) {
                throw (new Exception("Error: -1"));
            }
            else {
                listener.onResult(resultCode);
            }
        }
        catch (final ApiException e) {
            // An ApiException carries its own ResultCode, which is posted as is.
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
