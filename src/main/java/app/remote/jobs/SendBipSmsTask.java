/*
 * Fills a Message from the subscriber's plan and from the message's own tab and number, sends it
 * through ApiClient.sendBipSms, and reports the outcome to the AccountViewModel listener. Code 200
 * is success and 429 gives warning_no_bip_sms. Any other code, a null response or an unexpected
 * exception gives error_send_bip_sms, while ApiException and network failures have their own
 * results.
 */
package app.remote.jobs;

import app.api.ApiClient;
import app.api.ResultCode;
import app.api.ResultListener;
import app.error.ApiException;
import app.model.Message;
import app.model.UserData;
import app.net.account.AccountViewModel;

import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public final class SendBipSmsTask implements Runnable {
    public final SubscriptionManager owner;
    public final Message message;
    public final ResultListener callback;

    @Override
    public final void run() {
        try {
            // The message is filled before showStarting, inside the try block, so a failure here
            // still posts error_send_bip_sms but no starting state is shown first.
            UserData data = owner.getData();
            // body is overwritten with the plan's subscription type code, replacing anything the
            // caller set.
            message.body = data.getPlan().subscriptionType.code;
            // Every send uses priority 2.
            message.priority = 2;
            // ApiClient.sendBipSms sends code as the option id and link as the bNumber: they come
            // from the selected tab (1 = call me, 2 = flexy me) and the recipient number.
            message.code = message.tab;
            message.link = message.msisdn;

            AccountViewModel accountViewModel = (AccountViewModel) callback;
            accountViewModel.showStarting();
            JSONObject resp = ApiClient.getInstance().sendBipSms(message, 30000);
            if (resp == null) {
                throw new Exception();
            }
            if (resp.getInt("code") == 200) {
                accountViewModel.onResult(ResultCode.success_send_bip_sms);
                return;
            }
            // Example: code 429 falls through to warning_no_bip_sms, while code 500 throws and
            // becomes error_send_bip_sms.
            if (resp.getInt("code") != 429) {
                throw new Exception();
            }
            accountViewModel.onResult(ResultCode.warning_no_bip_sms);
        } catch (ApiException ex) {
            ex.printStackTrace();
            // The listener is cast again in each catch because the earlier local exists only
            // inside the try block.
            AccountViewModel accountViewModel = (AccountViewModel) callback;
            accountViewModel.statusLiveData.postValue(ex.error);
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
            AccountViewModel accountViewModel = (AccountViewModel) callback;
            accountViewModel.statusLiveData.postValue(ResultCode.error_network);
        } catch (TimeoutException ex) {
            ex.printStackTrace();
            AccountViewModel accountViewModel = (AccountViewModel) callback;
            accountViewModel.statusLiveData.postValue(ResultCode.error_network);
        } catch (Exception ex) {
            ex.printStackTrace();
            AccountViewModel accountViewModel = (AccountViewModel) callback;
            accountViewModel.statusLiveData.postValue(ResultCode.error_send_bip_sms);
        }
    }

    public SendBipSmsTask(SubscriptionManager subscriptionManager, Message message, ResultListener resultListener) {
        this.owner = subscriptionManager;
        this.message = message;
        this.callback = resultListener;
    }
}
