/*
 * Fills the header row by summing the unpaid part of every invoice and showing that total, with
 * the first invoice's due date when there is one. It also wires the free-amount field and pay
 * button to a PayFreeAmountListener, which reads the field when clicked rather than at bind time.
 */
package app.ui.invoice;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ActionListener;

import app.model.Invoice;

import app.util.text.DateUtils;

import com.brilerix.kossayinfo.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Create new invoice header recycler view holder
 */
public class InvoiceHeaderViewHolder extends RecyclerView.ViewHolder {

    public final Context context;

    public InvoiceHeaderViewHolder(final Context mContext, View itemView) {
        super(itemView);

        context = mContext;
    }

    public void bindHeader(List<Invoice> invoices, ActionListener actionListener, boolean showPayAmount, String availableAmount) {
        // Uses grouped thousands with two decimals, so 1234.5 shows as 1,234.50 under an English
        // locale.
        DecimalFormat amountFormat = new DecimalFormat(",##0.00");

        int count = (null != invoices) ? invoices.size(): 0;

        double total = 0.0;
        String dueDate = "";

        for (int i = 0; i < count; i++) {
            // The unpaid part is amount minus balance; bills of 100 with balance 40 and 50 with
            // balance 0 give a total of 60 + 50 = 110.
            double remaining = invoices.get(i).amount - invoices.get(i).balance;
            total += remaining;

            // Only the first invoice's due date is shown, taken from the list in the order it was
            // given.
            if(0 == i) {
                dueDate = DateUtils.formatDate(invoices.get(i).dueAt, "dd.MM.yyyy");
            }
        }

        TextView unpaidText = itemView.findViewById(R.id.invoice_unpaid_txt);

        // With no invoices or a zero total, the label leaves out the due date and shows only the
        // amount.
        if (dueDate.isEmpty() || 0.0 == total) {
            unpaidText.setText(String.format(context.getString(R.string.double_dinar_unit_space), amountFormat.format(total)));
        } else {
            unpaidText.setText(String.format(context.getString(R.string.double_bill_amount), amountFormat.format(total), dueDate));
        }

        // Free amount payment
        EditText amountInput = itemView.findViewById(R.id.free_amount_txt);
        // The field is filled again on every bind, so anything typed is replaced when the row is
        // rebound.
        amountInput.setText(availableAmount);
        Button payButton = itemView.findViewById(R.id.free_amount_pay);

        View cardView = itemView.findViewById(R.id.free_amount_container);
        cardView.setVisibility(showPayAmount ? View.VISIBLE : View.GONE);
        payButton.setOnClickListener(new PayFreeAmountListener(actionListener, amountInput));
    }

}
