/*
 * Sends one gift request through subscribeProduct with a 30000 timeout and reports the result to
 * the listener, used as an AccountViewModel. Unlike the scan flow, there is no separate refused
 * case. Only status 200 counts as success and reaches onResult as success_gift_walk. A null
 * response, a missing status or any other status value all end in the last catch as
 * error_gift_gaming.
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

public final class GiftWalkTask implements Runnable {
    public final ResultListener listener;
    public final JSONObject payload;

    public GiftWalkTask(ResultListener resultListener, JSONObject request) {
        listener = resultListener;
        payload = request;
    }

    @Override
    public final void run() {
        try {
            ((AccountViewModel) listener).showStarting();
            JSONObject response = ApiClient.getInstance().subscribeProduct(payload, 30000);
            if (response == null) throw new Exception();
            // Because of the short-circuit, getInt runs only when "status" exists. For example, a
            // status of 403 is thrown here and posted as error_gift_gaming.
            if (!response.has("status") || response.getInt("status") != 200) throw new Exception();
            ((AccountViewModel) listener).onResult(ResultCode.success_gift_walk);
        }
        catch (ApiException e) {
            // The ApiException supplies its own result code through e.error.
            e.printStackTrace();
            ((AccountViewModel) listener).statusLiveData.postValue(e.error);
        }
        catch (UnknownHostException | TimeoutException e) {
            e.printStackTrace();
            ((AccountViewModel) listener).statusLiveData.postValue(ResultCode.error_network);
        }
        catch (Exception e) {
            e.printStackTrace();
            ((AccountViewModel) listener).statusLiveData.postValue(ResultCode.error_gift_gaming);
        }
    }
}
