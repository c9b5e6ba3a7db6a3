/*
 * Fetches the requested account sections in one getAccountInfo call and copies each returned
 * section into the SubscriptionManager, so callers pick what to refresh through the section names.
 * Loading and starting indicators are optional. notifyOnError and resultCode together decide how
 * the run ends: onResult, onFinished, an error posted on statusLiveData, or nothing.
 */
package app.remote.jobs;

import app.api.ApiClient;
import app.api.ResultCode;
import app.api.ResultListener;
import app.error.ApiException;
import app.error.DataException;
import app.model.UserData;
import app.net.account.AccountViewModel;

import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeoutException;

public final class SyncSubscriberTask implements Runnable {
    public final SubscriptionManager owner;
    public final boolean showLoading;
    public final ResultListener callback;
    public final boolean showStarting;
    /**
     * Names are matched with contains, so a name must equal one of the strings tested in run to be
     * copied. Other names are still passed to getAccountInfo but are ignored afterwards.
     */
    public final List sections;
    public final int timeout;
    public final boolean notifyOnError;
    public final ResultCode resultCode;

    @Override
    public final void run() {
        try {
            // Both indicators may be shown in the same run; each cast requires an AccountViewModel
            // listener.
            if (showLoading) {
                ((AccountViewModel)callback).showLoading();
            }
            if (showStarting) {
                ((AccountViewModel)callback).showStarting();
            }

            // The names go to getAccountInfo as an Object array, with the constructor's timeout.
            UserData response = ApiClient.getInstance().getAccountInfo(sections.toArray(), timeout);
            // onShakeAndWin runs before the null check, so it is called even when the response is
            // null.
            if (sections.contains("shake-products")) {
                owner.onShakeAndWin(response);
            }

            if (response == null) {
                throw new Exception("Null subscriber");
            }

            if (sections.contains("flexy-history")) {
                owner.setFlexyHistory(response.getFlexyHistory());
            }

            if (sections.contains("bill-info")) {
                owner.setInvoices(response.getInvoices());
            }

            // subscription-type-illegibility updates services here and also plan and products
            // below.
            if (sections.contains("subscription-type-illegibility")) {
                owner.setServices(response.getServices());
            }

            if (sections.contains("flash-products")) {
                owner.setFlashProducts(response.getFlashProducts());
            }

            if (sections.contains("subscription-history")) {
                owner.setSubscriptionHistory(response.getSubscriptionHistory());
            }

            if (sections.contains("connected-products")) {
                owner.setConnectedProducts(response.getConnectedProducts());
            }

            if (sections.contains("supplementary-informations")) {
                owner.setSupplementaryInfo(response.getRules());
            }

            // Example: ["surprise-products"] sets only subscriber info and products, while
            // ["bill-info", "subscription-type-illegibility"] sets invoices, services, subscriber
            // info and products.
            if (sections.contains("surprise-products") || sections.contains("subscription-type-illegibility")) {
                owner.setSubscriberInfo(response.getPlan());
                owner.setProducts(response.getProducts());
            }

            if (sections.contains("available-services")) {
                owner.setAvailableServices(response.getAvailableServices());
            }

            // On success with notifyOnError set, resultCode is also the success result.
            if (notifyOnError && resultCode != null) {
                callback.onResult(resultCode);
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
            // With notifyOnError false, every failure is silent apart from the printed stack
            // trace.
            if (notifyOnError) {
                ((AccountViewModel)callback).statusLiveData.postValue(ResultCode.error_network);
            }
        } catch (TimeoutException e) {
            e.printStackTrace();
            if (notifyOnError) {
                ((AccountViewModel)callback).statusLiveData.postValue(ResultCode.error_network);
            }
        } catch (DataException e) {
            e.printStackTrace();
            // DataException and ApiException both report error_unauthorized.
            if (notifyOnError) {
                ((AccountViewModel)callback).statusLiveData.postValue(ResultCode.error_unauthorized);
            }
        } catch (ApiException e) {
            e.printStackTrace();
            if (notifyOnError) {
                ((AccountViewModel)callback).statusLiveData.postValue(ResultCode.error_unauthorized);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (notifyOnError) {
                ((AccountViewModel)callback).statusLiveData.postValue(ResultCode.error_unknown);
            }
        }

        // Final callback: with resultCode null, onFinished always runs; with notifyOnError false
        // and a code set, onResult runs even after an error; with both set, the code was already
        // sent on success, so nothing more happens here.
        if (notifyOnError || resultCode == null) {
            if (resultCode == null) {
                callback.onFinished();
                return;
            }

            return;
        }

        // Example: with notifyOnError false and a code set, a timeout posts no status, yet
        // onResult still delivers that code.
        callback.onResult(resultCode);
    }

    public SyncSubscriberTask(SubscriptionManager subscriptionManager, boolean showLoading, ResultListener resultListener, boolean showStarting, List sections, int timeout, boolean notifyOnError, ResultCode resultCode) {
        this.owner = subscriptionManager;
        this.showLoading = showLoading;
        this.callback = resultListener;
        this.showStarting = showStarting;
        this.sections = sections;
        this.timeout = timeout;
        this.notifyOnError = notifyOnError;
        this.resultCode = resultCode;
    }
}
