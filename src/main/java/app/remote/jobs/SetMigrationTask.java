/*
 * Asks the server to migrate to the given subscription through migrateSubscription with a 30000
 * timeout, and reports to the listener, used as an AccountViewModel. Only a response code of 200
 * reaches onResult as success_set_migration. A null response or any other code is thrown as a
 * plain Exception and posted as error_set_migration.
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

public final class SetMigrationTask implements Runnable {
    public final ResultListener listener;
    public final String subscriptionId;

    /**
     * subscriptionType is stored as subscriptionId and passed straight to migrateSubscription.
     */
    public SetMigrationTask(ResultListener resultListener, String subscriptionType) {
        listener = resultListener;
        subscriptionId = subscriptionType;
    }

    @Override
    public final void run() {
        try {
            ((AccountViewModel) listener).showStarting();
            JSONObject response = ApiClient.getInstance().migrateSubscription(subscriptionId, 30000);
            // A response without "code" makes getInt throw JSONException, which also ends as
            // error_set_migration.
            if (response == null || response.getInt("code") != 200) throw new Exception();
            ((AccountViewModel) listener).onResult(ResultCode.success_set_migration);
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
            ((AccountViewModel) listener).statusLiveData.postValue(ResultCode.error_set_migration);
        }
    }
}
