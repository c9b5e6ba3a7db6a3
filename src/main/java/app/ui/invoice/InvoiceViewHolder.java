/*
 * Fills one invoice row with its number, issue month, due date, full amount and remaining amount.
 * It ties the row's pay button to a PayInvoiceListener that carries that bill.
 */
package app.ui.invoice;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ActionListener;

import app.model.Invoice;

import app.util.text.DateUtils;

import com.brilerix.kossayinfo.R;

import java.text.DecimalFormat;

/**
 * Create new invoice recycler view holder
 */
public class InvoiceViewHolder extends RecyclerView.ViewHolder {

    public final Context context;

    public InvoiceViewHolder(final Context mContext, View itemView) {
        super(itemView);

        context = mContext;
    }

    public void bindInvoice(Invoice bill, ActionListener actionListener, boolean showPay) {
        // Uses the same grouped two-decimal format as the header, and the remaining amount is
        // amount minus balance, the same sum the header adds up across all invoices.
        DecimalFormat amountFormat = new DecimalFormat(",##0.00");

        ((TextView) itemView.findViewById(R.id.invoice_id_txt)).setText(String.format(context.getString(R.string.display_bill_number), bill.number));
        ((TextView) itemView.findViewById(R.id.invoice_period_txt)).setText(DateUtils.formatDate(bill.issuedAt, "MMM y"));
        ((TextView) itemView.findViewById(R.id.invoice_due_date_txt)).setText(DateUtils.formatDate(bill.dueAt, "dd.MM.yyyy"));
        ((TextView) itemView.findViewById(R.id.invoice_total_txt)).setText(String.format(context.getString(R.string.double_dinar_unit), amountFormat.format(bill.amount)));
        ((TextView) itemView.findViewById(R.id.invoice_remaining_txt)).setText(String.format(context.getString(R.string.double_dinar_unit), amountFormat.format(bill.amount - bill.balance)));
        Button payButton = itemView.findViewById(R.id.invoice_pay);

        // showPay is true only for the last invoice row, so every other row hides the button. The
        // listener is still replaced on each bind, so a recycled row never pays the bill it showed
        // before.
        payButton.setVisibility(showPay ? View.VISIBLE : View.GONE);
        payButton.setOnClickListener(new PayInvoiceListener(actionListener, bill));
    }

}
