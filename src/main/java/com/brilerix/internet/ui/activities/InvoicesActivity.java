package com.brilerix.internet.ui.activities;

import android.os.Bundle;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.ResultCode;
import app.event.ActionType;
import app.event.EventType;
import app.event.ScreenType;
import app.listener.ActionListener;
import app.model.InfoItem;
import app.model.Invoice;
import app.model.LocalizedText;
import app.model.Summary;
import app.model.UserData;
import app.remote.jobs.SetEpaymentTask;
import app.remote.jobs.SubscriptionManager;
import app.ui.base.BaseActivity;
import app.ui.base.InvoicesListObserver;
import app.ui.dialog.PaymentDialog;
import app.ui.invoice.InvoiceAdapter;

import base.util.AppUtils;

import com.brilerix.kossayinfo.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unpaid bills of a postpaid or hybrid line. The header totals what is owed and takes a free
 * amount; each bill can be paid on its own. Both go through PaymentDialog and SetEpaymentTask,
 * whose form-url is then opened as the payment page.
 */
public class InvoicesActivity extends BaseActivity implements ActionListener, SwipeRefreshLayout.OnRefreshListener {

  public InvoicesViewModel viewModel;
  public RecyclerView recyclerView;
  public SwipeRefreshLayout refreshLayout;
  public PaymentDialog paymentDialog;
  public Observer<ResultCode> stateObserver;
  public Observer<List<Invoice>> invoicesObserver;

  /**
   * Loads the bill-info section of the account and follows its INVOICES updates.
   */
  public static class InvoicesViewModel extends SectionViewModel<List<Invoice>> {
    public InvoicesViewModel() {
      super(ScreenType.INVOICES, UserData::getInvoices);
    }

    /**
     * Reports loading when it starts and stopped when it ends.
     */
    public void loadInvoices() {
      ArrayList<String> keys = new ArrayList<>();
      keys.add("bill-info");
      SubscriptionManager.getInstance().fetchAccountSections(keys, 10000, true, false, false, null, this);
    }

    /**
     * The form-url of the last payment order (SetEpaymentTask keeps it on the manager).
     */
    public String getPaymentUrl() {
      return SubscriptionManager.getInstance().paymentUrl;
    }
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_invoices);
    setupToolbar(true);
    setTitle(R.string.activity_invoices_title);
    refreshLayout = findViewById(R.id.swiperefresh);
    refreshLayout.setOnRefreshListener(this);
    recyclerView = findViewById(R.id.invoices_list);
    recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

    InvoiceAdapter adapter = new InvoiceAdapter(this, null);
    adapter.callback = this;
    recyclerView.setAdapter(adapter);

    stateObserver = this::onStateChanged;
    invoicesObserver = new InvoicesListObserver(this);

    viewModel = (new ViewModelProvider(this)).get(InvoicesViewModel.class);
    viewModel.init();
    viewModel.statusLiveData.observe(this, stateObserver);
    viewModel.getSectionData().observe(this, invoicesObserver);
    viewModel.loadInvoices();
  }

  @Override public void onDestroy() {
    if (viewModel != null) {
      viewModel.statusLiveData.removeObserver(stateObserver);
      viewModel.getSectionData().removeObserver(invoicesObserver);
    }
    super.onDestroy();
  }

  /**
   * Pay buttons: PayInvoiceListener passes the bill, PayFreeAmountListener the typed text.
   */
  @Override public void onResult(Object result, Object optional) {
    Summary paymentInfo = null;
    if (optional instanceof Invoice) {
      Invoice invoice = (Invoice) optional;
      paymentInfo = new Summary().subtitle("INVOICE").value(invoice.amount - invoice.balance);
      paymentInfo.note = invoice.number;
    } else if (optional instanceof String) {
      double amount = 0;
      try {
        amount = Double.parseDouble(((String) optional).trim());
      } catch (NumberFormatException e) {
      }
      if (amount <= 0) {
        Toast.makeText(this, R.string.alert_epayment_amount, Toast.LENGTH_SHORT).show();
        return;
      }
      // Kept on the adapter so a rebind of the header shows the amount typed.
      ((InvoiceAdapter) recyclerView.getAdapter()).freeAmount = (String) optional;
      paymentInfo = new Summary().subtitle("INVOICE").value(amount);
    }
    if (paymentInfo == null) {
      return;
    }
    paymentDialog = new PaymentDialog();
    paymentDialog.navigator = this;
    paymentDialog.paymentInfo = paymentInfo;
    paymentDialog.show(getSupportFragmentManager(), "invoices_payment_fragment");
  }

  @Override public void onAction(int groupIndex, int itemIndex, ActionType action) {
  }

  @Override public void onEvent(EventType type, String tag) {
    if (EventType.EPAYMENT_CONFIRMATION.equals(type)) {
      new Thread(new SetEpaymentTask(SubscriptionManager.getInstance(), viewModel, paymentDialog.paymentInfo)).start();
    } else {
      super.onEvent(type, tag);
    }
  }

  @Override public void onRefresh() {
    if (refreshLayout != null) {
      refreshLayout.setRefreshing(true);
    }
    viewModel.loadInvoices();
  }

  @Override public String getScreenName() {
    return "invoices_activity";
  }

  public void onStateChanged(ResultCode state) {
    if (ResultCode.loading.equals(state)) {
      if (refreshLayout != null) {
        refreshLayout.setRefreshing(true);
      }
      return;
    }
    if (refreshLayout != null) {
      refreshLayout.setRefreshing(false);
    }
    super.onOperationResult(state);
    if (ResultCode.success_set_epayment.equals(state)) {
      openPaymentPage(viewModel.getPaymentUrl());
    }
  }

  /**
   * Opens the payment page the way the dashboard does for an e-payment: as a url_service info item
   * whose value is the page address. Nothing opens without an address.
   */
  public void openPaymentPage(String url) {
    if (url == null || url.isEmpty()) {
      return;
    }
    Map<String, String> names = new HashMap<>();
    Map<String, String> urls = new HashMap<>();
    for (String language : new String[]{"fr", "ar", "en"}) {
      names.put(language, getString(R.string.activity_invoices_title));
      urls.put(language, url);
    }
    InfoItem item = new InfoItem();
    item.type = InfoItem.InfoType.url_service;
    item.name = new LocalizedText();
    item.name.texts = names;
    item.name.textValues = new HashMap<>();
    item.value = new LocalizedText();
    item.value.texts = urls;
    item.value.textValues = new HashMap<>();
    AppUtils.openInfoItem(this, viewModel, item);
  }
}
