/*
 * Holds account-screen state for the UI and relays results from SubscriptionManager calls into
 * statusLiveData, which fragments observe. The load and submit methods pass this object as the
 * callback, so onResult, onFinished and onSection arrive back here and either post status codes or
 * copy the scratch-card amount into balance. init must run before any method that posts, because
 * statusLiveData stays null until then. Notification token work runs on a new thread through
 * NotificationTokenTask, which reports back through showStarting and onResult.
 */
package app.net.account;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.api.ResultCode;
import app.api.ResultListener;
import app.event.ScreenType;
import app.listener.SectionListener;
import app.model.InfoItem;
import app.model.Offer;
import app.model.ProductGroup;
import app.model.Transaction.TransactionKind;
import app.remote.jobs.SubscriptionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AccountViewModel extends ViewModel implements ResultListener, SectionListener {
    /**
     * Callbacks update this with postValue, so changes made on worker threads reach observers on
     * the main thread; if several posts land before that runs, observers see only the last one.
     */
    public MutableLiveData<ResultCode> statusLiveData;

    /**
     * UrlSettingsTask fills this just before it posts success_url_settings, so an observer
     * reacting to that code can read the new value.
     */
    public JSONObject response;
    public Offer data;
    public InfoItem selectedItem;
    public double balance;

    public InfoItem findItem(String key) {
        ArrayList<InfoItem> items = (ArrayList<InfoItem>) SubscriptionManager.getInstance().getData().getSortedRulesByKey(InfoItem.InfoCategory.item, key);
        // Only the first of the sorted matches is returned, and an empty list gives null.
        return items.size() > 0 ? items.get(0) : null;
    }

    public void init() {
        statusLiveData = new MutableLiveData<>();
        // setValue runs synchronously and so needs the main thread, unlike the postValue calls
        // elsewhere in this class.
        statusLiveData.setValue(ResultCode.stopped);
    }

    public boolean hasItem(InfoItem.InfoType type) {
        ArrayList<InfoItem> items = (ArrayList<InfoItem>) SubscriptionManager.getInstance().getData().getSortedRules(InfoItem.InfoCategory.item, type);
        return items.size() > 0;
    }

    public void loadFlexyHistory() {
        ArrayList<String> keys = new ArrayList<>();
        keys.add("flexy-history");
        SubscriptionManager.getInstance().fetchAccountSections(keys, 8000, false, false,false, null, this);
    }

    public void loadProducts(ProductGroup.Category category) {
        // The family category marks the shared packages as expired; the flag is not cleared here.
        if(ProductGroup.Category.family.equals(category))
            SubscriptionManager.getInstance().expired = true;
        ArrayList<String> keys = new ArrayList<>();
        keys.add("surprise-products");
        keys.add("subscription-type-illegibility");
        keys.add("connected-products");
        keys.add("subscription-history");
        keys.add("flash-products");
        SubscriptionManager.getInstance().fetchAccountSections(keys, 10000, false, false, false, null, this);
    }

    public void submitRecharge(String code, TransactionKind serviceType, String bNumber, String pinCode, String amount) {
        HashMap<String, Object> params = new HashMap<>();
        // code and id are sent only together, and only when a service type is given; for example,
        // a null type with amount "100" sends just {amount=100}.
        if (serviceType != null) {
            params.put("code", code);
            params.put("id", TransactionKind.toLabel(serviceType));
        }
        if (bNumber != null)
            params.put("b-number", bNumber);
        if (pinCode != null)
            params.put("pin-code", pinCode);
        if (amount != null)
            params.put("amount", amount);
        SubscriptionManager.getInstance().requestInBackground(code, params, ResultCode.success, this);
    }

    @Override
    public void onResult(ResultCode status) {
        statusLiveData.postValue(status);
    }

    public void showLoading() {
        statusLiveData.postValue(ResultCode.loading);
    }

    public void showStarting() {
        statusLiveData.postValue(ResultCode.starting);
    }

    @Override
    public void onFinished() {
        statusLiveData.postValue(ResultCode.stopped);
    }

    @Override
    public void onSection(ScreenType event) {
        if(ScreenType.SCRATCH_CARD.equals(event))
            balance = SubscriptionManager.getInstance().scratchCardAmount;
    }

    public void updateNotificationToken(String id, boolean progress, ResultCode resultCode) {
        new Thread(new NotificationTokenTask(this, progress, id, resultCode)).start();
    }
}
