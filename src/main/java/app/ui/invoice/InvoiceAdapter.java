/*
 * Shows a list of invoices as one header row followed by one row per invoice, so adapter position
 * p above zero maps to invoice p - 1. The header gets the whole list so it can total what is
 * unpaid, while each invoice row gets a single bill. Both kinds of row pass the shared callback on
 * to their pay buttons at bind time.
 */
package app.ui.invoice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ActionListener;

import app.model.Invoice;

import com.brilerix.kossayinfo.R;

import java.util.List;

/**
 * Create new recycler view adapter for invoices
 */
public class InvoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_HEADER = 10001;
    private static final int TYPE_INVOICE = 10002;

    public final Context context;
    public ActionListener callback;

    public List<Invoice> invoices;
    public String freeAmount;

    /**
     * The list starts as null, so only the header row exists until the public invoices field is
     * assigned.
     */
    public InvoiceAdapter(Context context, List<Invoice> items) {
        this.invoices = null;
        this.context = context;
    }

    @Override
    public int getItemViewType(final int position) {
        if(0 == position) {
            return TYPE_HEADER;
        } else {
            return TYPE_INVOICE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        if(TYPE_HEADER == viewType) {
            View view = inflater.inflate(R.layout.item_invoice_header, parent, false);
            return new InvoiceHeaderViewHolder(context, view);
        } else {
            View view = inflater.inflate(R.layout.item_invoice, parent, false);
            return new InvoiceViewHolder(context, view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The header shows its pay-amount card only when at least one invoice row exists, meaning
        // the count is above one. An invoice row shows its pay button only when it is the last
        // row; with three invoices, only position 3 equals invoices.size().
        if(TYPE_HEADER == getItemViewType(position)) {
            ((InvoiceHeaderViewHolder) holder).bindHeader(invoices, callback, getItemCount() > 1, freeAmount);
        } else {
            ((InvoiceViewHolder) holder).bindInvoice(invoices.get(position - 1), callback, position == invoices.size());
        }
    }

    @Override
    public int getItemCount() {
        // One extra row is added for the header, and with a null list the header still shows as
        // the single row.
        return (null != invoices) ? (invoices.size() + 1): 1;
    }

}
