/*
 * Handles an incoming notification broadcast by parsing its "notification" extra into
 * NotificationData. When the receiving context is a BaseActivity, it shows a dialog chosen by the
 * notification tag. The parsed message stays in the public notification field, which
 * BaseActivity.onEvent reads when the user answers a dialog, so the field holds the most recent
 * broadcast. Dialogs carry the tag as their own tag so onEvent can tell which action to take. A
 * tag matching no branch, including the default "none", shows nothing.
 */
package app.notification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import app.model.PlanInfo;
import app.model.Offer;
import app.model.ProductGroup;
import app.ui.base.BaseActivity;
import app.ui.dialog.OfferDialogFragment;

import base.util.AppUtils;

import com.brilerix.kossayinfo.R;

public class NotificationReceiver extends BroadcastReceiver {

    public NotificationData notification;

    @Override
    public void onReceive(Context context, Intent intent) {
        // For an ordered broadcast the result code is handed on to later receivers, so an incoming
        // RESULT_OK is changed to RESULT_CANCELED; any other code is left as it is.
        if (getResultCode() == Activity.RESULT_OK){
            setResultCode(Activity.RESULT_CANCELED);
        }
        String locale = AppUtils.getLanguage(context);

        notification = NotificationData.fromString(intent.getStringExtra("notification"));
        String iconName = notification.icon;
        Resources res = context.getResources();
        // getIdentifier returns 0 when no drawable has that name, and the launcher icon is used
        // instead; a null icon from a blank message is looked up as the empty name.
        int resourceId = res.getIdentifier(iconName == null ? "" : iconName, "drawable", context.getPackageName());
        if(resourceId == 0){
            resourceId = R.mipmap.ic_launcher_round;
        }
        // Dialogs need a BaseActivity for its fragment manager, so any other context stops here
        // after parsing.
        if (!(context instanceof BaseActivity))
            return;
        if ("app_update".equals(notification.getTag())) {
            try {

                // A missing or non-integer "version", or a null data object, throws and is
                // swallowed by the empty catch, so no prompt appears.
                int required = notification.data.getInt("version");
                // The update prompt appears only when AppUtils.isUpdateRequired accepts the required version.
                if (AppUtils.isUpdateRequired(context,required,true)) {
                    AppUtils.showConfirm(((BaseActivity) context).getSupportFragmentManager(),(BaseActivity) context, context.getString(R.string.action_cancel), context.getString(R.string.action_update),
                            notification.getTitle().getText(locale),
                            notification.getBody().getText(locale),
                            notification.getTag(),
                            resourceId);
                }
            } catch (Exception e) {
            }
        }
        else if ("offer_present".equals(notification.getTag())) {
            try {
                // The offer is stored on the offer controller before the dialog opens, because
                // BaseActivity reads that controller data back on CONFIRMATION and on a success
                // result.
                Offer product = Offer.fromJson(notification.data,
                        PlanInfo.PlanType.other, ProductGroup.Category.none);
                // BaseActivity's own getOfferController returns null, so the offer is shown only
                // by activities whose controller is non-null.
                if (((BaseActivity) context).getOfferController() == null) {
                    return;
                }
                ((BaseActivity) context).getOfferController().data = product;
                // showFragment first dismisses any sheet dialogs already showing, then shows this
                // one under the notification tag.
                OfferDialogFragment offerDialogFragment = new OfferDialogFragment();
                offerDialogFragment.offer = product;
                offerDialogFragment.navigator = (BaseActivity) context;
                ((BaseActivity) context).showFragment(offerDialogFragment,notification.getTag(), null);
            } catch (Exception e) {
            }
        } else if ("fragment_open".equals(notification.getTag())) {
            AppUtils.showConfirm(((BaseActivity) context).getSupportFragmentManager(),(BaseActivity) context, context.getString(R.string.action_cancel), context.getString(R.string.action_ok),
                    notification.getTitle().getText(locale),
                    notification.getBody().getText(locale),
                    notification.getTag(),
                    resourceId);
        } else if ("url_open".equals(notification.getTag())) {
            AppUtils.showConfirm(((BaseActivity) context).getSupportFragmentManager(),(BaseActivity) context, context.getString(R.string.action_cancel), context.getString(R.string.action_go),
                    notification.getTitle().getText(locale),
                    notification.getBody().getText(locale),
                    notification.getTag(),
                    resourceId);
        }else if ("app_open".equals(notification.getTag())) {
            // Shown with a single button; BaseActivity.onEvent has no branch for "app_open", so
            // this alert only informs.
            AppUtils.showAlert(((BaseActivity) context).getSupportFragmentManager(),(BaseActivity) context, notification.getTitle().getText(locale), notification.getBody().getText(locale),context.getString(R.string.action_ok) ,notification.getTag(),resourceId);
        }

    }
}
