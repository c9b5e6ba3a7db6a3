/*
 * Runs one gift request on a background thread and reports the outcome to the listener, which it
 * uses as an AccountViewModel. It calls showStarting first, then sends the payload through
 * subscribeProduct with a 30000 timeout. A status of 200 goes to onResult as success_gift_scan,
 * and 403 is posted as error_gift_scan. A null response, a missing status or any other status is
 * thrown as a plain Exception, which the last catch posts as error_gift_gaming.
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

public final class GiftScanTask implements Runnable {
    public final ResultListener listener;
    public final JSONObject payload;

    public GiftScanTask(ResultListener resultListener, JSONObject request) {
        listener = resultListener;
        payload = request;
    }

    @Override
    public final void run() {
        try {
            ((AccountViewModel) listener).showStarting();
            JSONObject response = ApiClient.getInstance().subscribeProduct(payload, 30000);
            // A null response becomes a plain Exception, so it falls through to the last catch and
            // posts error_gift_gaming.
            if (response == null) throw new Exception();
            // The has("status") check short-circuits before getInt, so an absent status ends as a
            // generic failure instead of a JSONException from getInt.
            if (!response.has("status") || response.getInt("status") != 200) {
                // 403 means the gift was refused; any other status is an unexpected failure
                if (!response.has("status") || response.getInt("status") != 403) throw new Exception();
                ((AccountViewModel) listener).statusLiveData.postValue(ResultCode.error_gift_scan);
            }
            else {
                ((AccountViewModel) listener).onResult(ResultCode.success_gift_scan);
            }
        }
        catch (ApiException e) {
            // ApiException carries its own ResultCode in e.error, which is posted unchanged.
            e.printStackTrace();
            ((AccountViewModel) listener).statusLiveData.postValue(e.error);
        }
        catch (UnknownHostException | TimeoutException e) {
            e.printStackTrace();
            ((AccountViewModel) listener).statusLiveData.postValue(ResultCode.error_network);
        }
        catch (Exception e) {
            // Anything else, including a JSONException from parsing, is reported as
            // error_gift_gaming.
            e.printStackTrace();
            ((AccountViewModel) listener).statusLiveData.postValue(ResultCode.error_gift_gaming);
        }
    }
}
