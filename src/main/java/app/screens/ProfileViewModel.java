package app.screens;

import android.content.Context;

import androidx.lifecycle.LiveData;

import b.p.p;

import app.api.ResultCode;
import app.model.PlanInfo;
import app.model.Product;
import app.remote.jobs.SubscriptionManager;
import app.viewmodel.AccountViewModel;

import b.n.a_2;

import com.brilerix.internet.AppDelegate;

/**
 * Exposes the subscriber plan and handles the logout result.
 */
public class ProfileViewModel extends AccountViewModel {

    public Product accountInfo;
    public p<PlanInfo> subscriberData;

    @Override
    public void onResult(ResultCode code) {
        // On logout, three stored entries are removed and notification_status is set to "none"
        // before the result reaches observers.
        if (ResultCode.success_logout.equals(code)) {
            Context context = AppDelegate.instance.getApplicationContext();
            a_2.y0(context, "token_type");
            a_2.y0(context, "mobileNumber");
            a_2.y0(context, "access_token");
            a_2.C0(context, "notification_status", "none");
        }
        resultData.j(code);
    }

    public String getPhoneNumber() {
        try {
            // Any failure here, including no plan yet, returns the empty string below.
            return subscriberData.d().limits.value;
        } catch (Exception ignored) {
        }
        return "";
    }

    public LiveData<PlanInfo> getSubscriber() {
        if (subscriberData == null) {
            subscriberData = new p<>();
            subscriberData.j(SubscriptionManager.getInstance().getData().getPlan());
        }
        return subscriberData;
    }
}
