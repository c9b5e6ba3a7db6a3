/*
 * Requests the available plan migrations and parses each one into a Product on the
 * SubscriptionManager's migrations list. It reports through the AccountViewModel listener whether
 * any were found. A null response, a code other than 200 or a parse failure becomes
 * error_get_migration. ApiException and network failures post their own results.
 */
package app.remote.jobs;

import app.api.ApiClient;
import app.api.ResultCode;
import app.api.ResultListener;
import app.error.ApiException;
import app.model.Product;
import app.net.account.AccountViewModel;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runnable that loads the available plan migrations into the owner's migrations.
 */
public final class FetchMigrationsTask implements Runnable {
    public final SubscriptionManager owner;
    public final ResultListener callback;

    @Override
    public final void run() {
        // The cast and showStarting run outside the try block, so a listener that is not an
        // AccountViewModel throws out of run.
        AccountViewModel accountViewModel = (AccountViewModel) callback;
        accountViewModel.showStarting();
        try {
            JSONObject response = ApiClient.getInstance().getMigrations(30000);
            if (response == null) {
                throw new Exception();
            } else if (response.getInt("code") == 200) {
                // The list is replaced only after code 200, so a failed request keeps the earlier
                // migrations.
                owner.migrations = new ArrayList();
                JSONArray migrationArray = response.getJSONArray("migrations");
                int length = migrationArray.length();
                for (int i = 0; i < length; i++) {
                    // A malformed entry throws part way through, which leaves migrations partly
                    // filled and posts error_get_migration.
                    owner.migrations.add(Product.parse(migrationArray.getJSONObject(i)));
                }
                // An empty migrations array is still a successful call, but it reports
                // warning_no_migration instead of success_get_migration.
                if (owner.migrations.size() > 0) {
                    accountViewModel.onResult(ResultCode.success_get_migration);
                } else {
                    accountViewModel.onResult(ResultCode.warning_no_migration);
                }
            } else {
                // This throw and the null check above both reach the generic catch, which posts
                // error_get_migration.
                throw new Exception();
            }
        } catch (ApiException e) {
            e.printStackTrace();
            accountViewModel.statusLiveData.postValue(e.error);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            accountViewModel.statusLiveData.postValue(ResultCode.error_network);
        } catch (TimeoutException e) {
            e.printStackTrace();
            accountViewModel.statusLiveData.postValue(ResultCode.error_network);
        } catch (Exception e) {
            e.printStackTrace();
            accountViewModel.statusLiveData.postValue(ResultCode.error_get_migration);
        }
    }

    public FetchMigrationsTask(SubscriptionManager subscriptionManager, ResultListener resultListener) {
        this.owner = subscriptionManager;
        this.callback = resultListener;
    }
}
