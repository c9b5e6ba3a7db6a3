/*
 * Click listener that hands the invoice it was built with to the callback, passing no view. A new
 * listener is built on each bind, so the bill always matches the row.
 */
package app.ui.invoice;

import android.view.View;

import app.listener.ActionListener;

import app.model.Invoice;

/**
 * Create an invoice payment button listener
 */
public final class PayInvoiceListener implements View.OnClickListener {

    public final ActionListener callback;
    public final Invoice invoice;

    @Override
    public final void onClick(View view) {
        callback.onResult(null, invoice);
    }

    public PayInvoiceListener(ActionListener actionCallback, Invoice bill) {
        callback = actionCallback;
        invoice = bill;
    }

}
