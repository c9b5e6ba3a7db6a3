/*
 * Sends a connect or disconnect care request for one number through sendCareRequest with a 30000
 * timeout, then maps the response "code" to a result for the listener, used as an
 * AccountViewModel. The action is compared with "connect", and any other action string selects the
 * disconnect variant of each result code. A code of 200 goes to onResult as a success. Codes 409
 * and 421, any other code, and a null response are posted to statusLiveData as errors. Exceptions
 * are posted through the catches.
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

public final class SetConnectTask implements Runnable {
    public final ResultListener listener;
    public final String number;
    public final String action;
    public final String value;

    /**
     * The parameters map as msisdn to number, type to action and code to value.
     */
    public SetConnectTask(ResultListener resultListener, String msisdn, String type, String code) {
        listener = resultListener;
        number = msisdn;
        action = type;
        value = code;
    }

    @Override
    public final void run() {
        try {
            ((AccountViewModel) listener).showStarting();
            JSONObject response = ApiClient.getInstance().sendCareRequest(number, action, value, 30000);
            if (response != null) {
                // getInt("code") is read again for each branch. A response without "code" throws
                // JSONException, which ends as error_unknown rather than error_set_connect.
                if (response.getInt("code") == 200) {
                    ((AccountViewModel) listener).onResult(action.equals("connect") ? ResultCode.success_set_connect : ResultCode.success_set_disconnect);
                }
                else if (response.getInt("code") == 409) {
                    ((AccountViewModel) listener).statusLiveData.postValue(action.equals("connect") ? ResultCode.error_already_connect : ResultCode.error_already_disconnect);
                }
                else if (response.getInt("code") == 421) {
                    ((AccountViewModel) listener).statusLiveData.postValue(ResultCode.error_disconnect_own_number);
                }
                else {
                    ((AccountViewModel) listener).statusLiveData.postValue(action.equals("connect") ?
                            ResultCode.error_set_connect : ResultCode.error_set_disconnect);
                }
            }
            else {
                ((AccountViewModel) listener).statusLiveData.postValue(action.equals("connect") ?
                        ResultCode.error_set_connect : ResultCode.error_set_disconnect);
            }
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
            // A null action also lands here, because action.equals is called on it.
            e.printStackTrace();
            ((AccountViewModel) listener).statusLiveData.postValue(ResultCode.error_unknown);
        }
    }
}
