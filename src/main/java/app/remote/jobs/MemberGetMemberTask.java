/*
 * Sends a member-get-member invitation for one number and reports the result to the listener, used
 * as an AccountViewModel. It builds a parameter map with "b-number" and "id", then calls
 * activateProduct with product "MGM-BONUS", path "/member-get-member" and POST. The response's
 * "body" string is parsed again as JSON, and its "code" picks the outcome. Only 200 reaches
 * onResult. The codes 409 and 429, and any other non-200 code, are thrown as ApiException, so the
 * first catch posts their specific result codes.
 */
package app.remote.jobs;

import app.api.ApiClient;
import app.api.ResultCode;
import app.api.ResultListener;
import app.error.ApiException;
import app.net.account.AccountViewModel;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public final class MemberGetMemberTask implements Runnable {
    public final ResultListener listener;
    public final String number;

    public MemberGetMemberTask(ResultListener resultListener, String bNumber) {
        listener = resultListener;
        number = bNumber;
    }

    @Override
    public final void run() {
        try {
            ((AccountViewModel) listener).showStarting();
            Map<String, Object> params = new HashMap<>();
            params.put("b-number", number);
            params.put("id", "MemberGetMember");
            JSONObject jObject = ApiClient.getInstance().activateProduct("MGM-BONUS", "/member-get-member", "POST", params);
            // The body is a JSON document stored as a string, so it needs a second parse. A null
            // jObject or a missing or malformed body throws, and the last catch reports that as
            // error_unknown.
            JSONObject body = new JSONObject(jObject.getString("body"));
            int errorCode = body.getInt("code");
            // For example, a code of 429 skips the 409 test, throws
            // ApiException(error_mgm_max_reached), and the first catch posts that value.
            if (errorCode == 409) throw new ApiException(ResultCode.error_mgm_already_invited);
            if (errorCode == 429) throw new ApiException(ResultCode.error_mgm_max_reached);
            if (errorCode != 200) throw new ApiException(ResultCode.error_unknown);
            ((AccountViewModel) listener).onResult(ResultCode.success_mgm_invitation);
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
    }
}
