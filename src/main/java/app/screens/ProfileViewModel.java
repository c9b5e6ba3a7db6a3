package app.screens;

import android.content.Context;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import app.api.ResultCode;
import app.model.InfoItem;
import app.model.PlanInfo;
import app.model.Product;
import app.remote.jobs.ServiceManager;
import app.remote.jobs.SubscriptionManager;
import app.net.account.AccountViewModel;

import base.util.AppUtils;

import com.brilerix.internet.AppDelegate;

/**
 * Exposes the subscriber plan and handles the logout result.
 */
public class ProfileViewModel extends AccountViewModel {

    public Product accountInfo;
    public MutableLiveData<PlanInfo> subscriberData;

    @Override
    public void onResult(ResultCode code) {
        // On logout, three stored entries are removed, notification_status is set to "none" and the
        // account's cached data is dropped before the result reaches observers.
        if (ResultCode.success_logout.equals(code)) {
            ServiceManager.instance = null;
            SubscriptionManager.instance = null;
            Context context = AppDelegate.instance.getApplicationContext();
            AppUtils.removePreference(context, "token_type");
            AppUtils.removePreference(context, "mobileNumber");
            AppUtils.removePreference(context, "access_token");
            AppUtils.savePreference(context, "notification_status", "none");
        }
        statusLiveData.postValue(code);
    }

    public String getPhoneNumber() {
        try {
            // Any failure here, including no plan yet, returns the empty string below.
            return subscriberData.getValue().getMsisdn();
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Menu entry (category item) with this code, or null.
     */
    public InfoItem getDataByCode(String code) {
        return findItem(code);
    }

    /**
     * Registers the push token in the background and reports resultCode.
     */
    public void activateNotifications(String token, boolean progress, ResultCode resultCode) {
        updateNotificationToken(token, progress, resultCode);
    }

    public LiveData<PlanInfo> getSubscriber() {
        if (subscriberData == null) {
            subscriberData = new MutableLiveData<>();
            subscriberData.setValue(SubscriptionManager.getInstance().getData().getPlan());
        }
        return subscriberData;
    }
}
