/*
 * Base fragment that holds the shared recharge and feedback flow. onAttach stores the context that
 * the other methods use, and onCreate prepares a reusable progress dialog. handleOperationResult
 * turns each ResultCode into progress changes, a success dialog, a web view or a logged error
 * alert. A click on the recharge button either opens the invoices screen or opens a ChargeDialog,
 * and that dialog's confirmations come back through onEvent. onEvent submits the matching request
 * through getPresenter and keeps selectedItem as the offer being bought. Here getPresenter and
 * getScreenName both return null, so the presenter paths and screen tracking depend on an
 * override.
 */
package app.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.analytics.tracker.EventTracker;
import app.api.ResultCode;
import app.event.EventType;
import app.listener.EventListener;
import app.model.InfoItem;
import app.model.PlanInfo;
import app.model.Offer;
import app.model.ProductGroup;
import app.model.Transaction;
import app.model.UserData;
import app.net.account.AccountViewModel;
import app.remote.jobs.SubscriptionManager;
import app.ui.base.BaseActivity;
import app.ui.dialog.BaseSheetDialog;
import app.ui.dialog.ChargeDialog;
import app.ui.dialog.OfferSuccessDialog;
import app.ui.dialog.ScratchSuccessDialog;

import base.util.AppUtils;

import com.brilerix.internet.ui.activities.InvoicesActivity;
import com.brilerix.internet.ui.activities.NavigationActivity;
import com.brilerix.internet.ui.activities.WebViewActivity;
import com.brilerix.kossayinfo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class BaseFragment extends Fragment implements EventListener, View.OnClickListener {
    /**
     * Holds the last ChargeDialog opened by onClick. onEvent reads the typed scratch number and
     * the chosen offer from it, so confirmation events assume the dialog was opened first.
     */
    public ChargeDialog chargeFragment;
    public Context context;
    /**
     * When true, the recharge button goes straight to InvoicesActivity instead of opening the
     * dialog.
     */
    public boolean redirectToInvoices;
    /**
     * Optional; its spinner is stopped when an operation ends and started again while products
     * reload after an offer success.
     */
    public SwipeRefreshLayout refreshLayout;
    public ProgressDialog progressDialog;
    /**
     * The offer being bought. It feeds the logEvent parameters, the success dialog and
     * submitRecharge, and it is cleared once an offer success reloads the products.
     */
    public Offer selectedItem;
    /**
     * Passed to the dialog as paymentType, but only when it is set.
     */
    public PlanInfo.PlanType planType;

    /**
     * Holds the paging view that ScrollResetTask brings back to its first page.
     */
    public static class PagerHolder {
        public ViewPager pager;
    }

    /**
     * Closes every bottom sheet shown as a child fragment. An exception from dismiss is swallowed,
     * so the remaining sheets are still closed.
     */
    public void refreshFragments() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment instanceof BaseSheetDialog) {
                try {
                    ((BaseSheetDialog) fragment).dismiss();
                } catch (Exception unused) {
                }
            }
        }
    }

    /**
     * Sends a coded event through EventTracker. The name, price and category of selectedItem are
     * attached only when an offer is selected; otherwise the map is empty.
     */
    public void logEvent(String type, String code) {
        HashMap params = new HashMap();
        if (this.selectedItem != null) {
            params.put("name", this.selectedItem.getCode());
            params.put("price", this.selectedItem.price);
            params.put("category", this.selectedItem.category.toString());
        }
        EventTracker.getInstance(this.context).logCodedEventWithParams(type, code, params);
    }

    public AccountViewModel getPresenter() {
        return null;
    }

    public String getScreenName() {
        return null;
    }

    /**
     * Shared handling of a tapped item for the screens that list them: an info item is opened by
     * its type, anything else is ignored.
     */
    public void onResult(Object source, Object data) {
        if (data instanceof InfoItem) {
            AppUtils.openInfoItem(this.context, getPresenter(), (InfoItem) data);
        }
    }

    public void handleOperationResult(ResultCode resultCode) {
        // The progress UI is handled first: loading and starting show the dialog, and every other
        // code hides it and stops the refresh spinner. The code-specific branch below then runs.
        // Codes with no branch, including loading and starting, change only the progress UI.
        if (!(resultCode == ResultCode.loading || resultCode == ResultCode.starting)) {
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
            if (this.refreshLayout != null && this.refreshLayout.isRefreshing()) {
                this.refreshLayout.setRefreshing(false);
            }
        } else {
            if (this.progressDialog != null) {
                this.progressDialog.show();
            }
        }
        // A success shows OfferSuccessDialog only when an offer was selected; the dialog is shown
        // as a child of this fragment.
        if (resultCode == ResultCode.success) {
            if (this.selectedItem != null) {
                OfferSuccessDialog offerSuccessDialog = new OfferSuccessDialog();
                offerSuccessDialog.navigator = this;
                offerSuccessDialog.product = this.selectedItem;
                offerSuccessDialog.show(getChildFragmentManager(), "operation_success_fragment");
            }
        } else if (resultCode == ResultCode.success_scratch) {
            ScratchSuccessDialog scratchSuccessDialog = new ScratchSuccessDialog();
            scratchSuccessDialog.navigator = this;
            // The recharged amount shown is the presenter's current balance.
            scratchSuccessDialog.rechargedAmount = getPresenter().balance;
            scratchSuccessDialog.show(getChildFragmentManager(), "operation_success_fragment");
        } else if (resultCode == ResultCode.success_url_settings) {
            AppUtils.openWebView(this.context, getPresenter().selectedItem, getPresenter().response, WebViewActivity.class);
        } else if (resultCode == ResultCode.error_code_invalid) {
            logEvent("error", ResultCode.error_code_invalid.toString());
            AppUtils.showAlert(getChildFragmentManager(), this, true, R.string.alert_title_oops, R.string.alert_message_code_invalid, R.drawable.error_unknown);
        } else if (resultCode == ResultCode.error_code_used) {
            logEvent("error", ResultCode.error_code_used.toString());
            AppUtils.showAlert(getChildFragmentManager(), this, true, R.string.alert_title_oops, R.string.alert_message_code_used, R.drawable.error_unknown);
        } else if (resultCode == ResultCode.error_code_stolen) {
            logEvent("error", ResultCode.error_code_stolen.toString());
            AppUtils.showAlert(getChildFragmentManager(), this, true, R.string.alert_title_oops, R.string.alert_message_code_used, R.drawable.error_unknown);
        } else if (resultCode == ResultCode.error_no_balance) {
            logEvent("error", ResultCode.error_no_balance.toString());
            // Only the balance error uses the no-money image. The PIN error uses its own image,
            // and every other error uses the generic one.
            AppUtils.showAlert(getChildFragmentManager(), this, true, R.string.alert_title_oops, R.string.alert_message_balance_error, R.drawable.error_no_money);
        } else if (resultCode == ResultCode.error_account_blocked) {
            logEvent("error", ResultCode.error_account_blocked.toString());
            AppUtils.showAlert(getChildFragmentManager(), this, true, R.string.alert_title_oops, R.string.alert_message_blocked_account, R.drawable.error_unknown);
        } else if (resultCode == ResultCode.error_pin_code) {
            logEvent("error", ResultCode.error_pin_code.toString());
            AppUtils.showAlert(getChildFragmentManager(), this, true, R.string.alert_title_oops, R.string.alert_message_incorrect_pin, R.drawable.error_wrong_pin);
        } else if (resultCode == ResultCode.error_max_reached) {
            logEvent("error", ResultCode.error_max_reached.toString());
            AppUtils.showAlert(getChildFragmentManager(), this, true, R.string.alert_title_oops, R.string.alert_message_max_reached, R.drawable.error_unknown);
        } else if (resultCode == ResultCode.error_illegibility) {
            logEvent("error", ResultCode.error_illegibility.toString());
            AppUtils.showAlert(getChildFragmentManager(), this, true, R.string.alert_title_oops, R.string.alert_message_illegibility, R.drawable.error_unknown);
        } else if (resultCode == ResultCode.error_unauthorized) {
            logEvent("error", ResultCode.error_unauthorized.toString());
            AppUtils.showAlert(getChildFragmentManager(), this, true, R.string.alert_title_oops, R.string.alert_message_unauthorized, R.drawable.error_unknown);
        } else if (resultCode == ResultCode.error_not_exist) {
            logEvent("error", ResultCode.error_not_exist.toString());
            AppUtils.showAlert(getChildFragmentManager(), this, true, R.string.alert_title_oops, R.string.alert_message_unknown_error, R.drawable.error_unknown);
        } else if (resultCode == ResultCode.error_info) {
            logEvent("error", ResultCode.error_info.toString());
            AppUtils.showAlert(getChildFragmentManager(), this, true, R.string.alert_title_oops, R.string.alert_message_unknown_error, R.drawable.error_unknown);
        } else if (resultCode == ResultCode.error_network) {
            logEvent("error", ResultCode.error_network.toString());
            AppUtils.showAlert(getChildFragmentManager(), this, true, R.string.alert_title_oops, R.string.alert_message_network_error, R.drawable.error_unknown);
        } else if (resultCode == ResultCode.error_unknown) {
            logEvent("error", ResultCode.error_unknown.toString());
            AppUtils.showAlert(getChildFragmentManager(), this, true, R.string.alert_title_oops, R.string.alert_message_unknown_error, R.drawable.error_unknown);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored here because onCreate and every handler below read it.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // ProgressDialog.show builds an indeterminate dialog, which is dismissed at once so that
        // handleOperationResult has a ready instance to show. setCancelable(false) stops the back
        // button from closing it.
        this.progressDialog = ProgressDialog.show(this.context, "", getString(R.string.display_wait), true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides a visible progress dialog so that it does not stay on screen while the fragment is
        // paused.
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen_view event is logged on each resume, but only when getScreenName returns a
        // name.
        String screenName = getScreenName();
        if (screenName != null) {
            EventTracker.getInstance(this.context).logCodedEventWithParams("screen_view", screenName, new HashMap());
        }
    }

    @Override
    public void onClick(View view) {
        // Only the recharge button is handled; other clicks are ignored.
        if (view.getId() == R.id.recharge_btn) {
            if (this.redirectToInvoices) {
                ((BaseActivity) this.context).navigateTo(InvoicesActivity.class, false);
                return;
            }
            ChargeDialog chargeDialog = new ChargeDialog();
            this.chargeFragment = chargeDialog;
            chargeDialog.navigator = this;
            // The sheet reports its confirmations to chargeListener.
            chargeDialog.chargeListener = this;
            // Throws NullPointerException when getPresenter returns null, so opening the dialog
            // requires a presenter.
            Objects.requireNonNull(getPresenter());
            List<Offer> loanOffers = new ArrayList<>();
            List<ProductGroup> groups = SubscriptionManager.getInstance().getData().getServices();
            int groupCount = groups != null ? groups.size() : 0;
            // Scans every group and keeps the products of the last group in the loan category. For
            // groups [loan A, data, loan B] the result is B's products, and a null group list
            // gives an empty list.
            for (int i = 0; i < groupCount; i++) {
                if (groups.get(i).category.equals(ProductGroup.Category.loan)) {
                    loanOffers = groups.get(i).getProducts();
                }
            }
            chargeDialog.tranquiloOffers = loanOffers;
            Objects.requireNonNull(getPresenter());
            UserData userData = SubscriptionManager.getInstance().getData();
            // A missing rules list is replaced by an empty one on the shared user data, so later
            // reads see an empty list rather than null.
            if (userData.rules == null) {
                userData.rules = new ArrayList<>();
            }
            // URL service entries are collected here but not handed to the dialog.
            ArrayList urlRules = new ArrayList<>();
            int size = userData.rules.size();
            for (int i = 0; i < size; i++) {
                if (InfoItem.InfoType.url_service.equals(userData.rules.get(i).type)) {
                    urlRules.add(userData.rules.get(i));
                }
            }
            if (this.planType != null) {
                this.chargeFragment.paymentType = this.planType;
            }
            this.chargeFragment.show(getChildFragmentManager(), "charge_fragment");
        }
    }

    @Override
    public void onEvent(EventType eventType, String tag) {
        if (eventType == EventType.SCRATCH_CONFIRMATION) {
            if (getPresenter() != null) {
                AccountViewModel presenter = getPresenter();
                // The request carries the code string, the label of the scratch transaction kind
                // and the scratch number typed in the dialog. It is tagged success_scratch, the
                // code that handleOperationResult answers with the scratch success dialog.
                String scratchCode = this.chargeFragment.scratchNumber;
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", "FLEXY");
                map.put("id", Transaction.TransactionKind.toLabel(Transaction.TransactionKind.scratch));
                map.put("scratch-code", scratchCode);
                SubscriptionManager.getInstance().requestInBackground("FLEXY", map, ResultCode.success_scratch, presenter);
            }
        } else if (eventType == EventType.TRANQUILO_CONFIRMATION) {
            // The chosen offer is copied into selectedItem before submitting, so logEvent and the
            // later success dialog describe it.
            this.selectedItem = this.chargeFragment.selectedTranquilo;
            if (getPresenter() != null) {
                getPresenter().submitRecharge(this.selectedItem.getCode(), null, null, null, null);
            }
        } else if (eventType == EventType.CLOSE_KEYBOARD) {
            if (this.context instanceof BaseActivity) {
                ((BaseActivity) this.context).hideCurrentKeyboard();
            }
        } else if (eventType == EventType.CONFIRMATION) {
            if (getPresenter() != null) {
                // Submits the offer already held in selectedItem, which must be set before this
                // event arrives.
                getPresenter().submitRecharge(this.selectedItem.getCode(), null, null, null, null);
            }
        } else if (EventType.OFFER_SUCCESS.equals(eventType) || EventType.REDIRECT_FAMILY_SHARE.equals(eventType)) {
            if (this.context instanceof BaseActivity) {
                ((BaseActivity) this.context).hideCurrentKeyboard();
            }
            if (getPresenter() != null) {
                if (this.refreshLayout != null) {
                    this.refreshLayout.setRefreshing(true);
                }
                AccountViewModel presenter = getPresenter();
                // The category is read before selectedItem is cleared below; with no selection,
                // the reload uses the none category.
                presenter.loadProducts(this.selectedItem != null ? this.selectedItem.category : ProductGroup.Category.none);
            }
            this.selectedItem = null;
            // The family-share redirect runs after the reload, and only when the host is a
            // NavigationActivity.
            if (EventType.REDIRECT_FAMILY_SHARE.equals(eventType)) {
                if (this.context instanceof NavigationActivity) {
                    ((NavigationActivity) this.context).openFragment("sharing_fragment", "family_fragment");
                }
            }
        } else if (eventType == EventType.REDIRECT_INVOICES) {
            ((BaseActivity) this.context).navigateTo(InvoicesActivity.class, false);
        }
    }
}
