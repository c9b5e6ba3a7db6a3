/*
 * Shows one transaction row: the counterpart number, the amount in an incoming or outgoing view,
 * the date and a status icon. bindTransaction stores the transaction, so a tap can pass the row
 * view and that transaction to the listener's onResult.
 */
package app.transaction.list;

import base.util.AppUtils;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ActionListener;
import app.model.Transaction;
import app.model.Usage;
import app.util.text.DateUtils;

import com.brilerix.kossayinfo.R;

public class TransactionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final Context context;
    public final ActionListener listener;

    /**
     * Replaced on each bind. onClick sends whatever was bound last, which is null before the first
     * bind.
     */
    public Transaction transaction;


    public TransactionViewHolder(Context context, View itemView, ActionListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        itemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onResult(itemView, transaction);
        }
    }

    public void bindTransaction(Transaction transaction) {
        this.transaction = transaction;

        // For outgoing transactions the counterpart is taken from sentTo. For all others it comes
        // from receivedFrom.
        String msisdn = transaction.receivedFrom;
        // A null direction does not count as outgoing, so its number comes from receivedFrom.
        if(Transaction.Direction.out.equals(transaction.direction)) {
            msisdn = transaction.sentTo;
        }

        // The unit label is a format string that receives the amount.
        String format = Usage.UnitType.getLongLabel(context, transaction.unitType);
        ((TextView) itemView.findViewById(R.id.transaction_name)).setText(AppUtils.toInternational(msisdn));

        TextView amountIn = itemView.findViewById(R.id.transaction_amount_in);
        TextView amountOut = itemView.findViewById(R.id.transaction_amount_out);
        // Exactly one of the two amount views is visible, so a recycled row never shows both.
        if(Transaction.Direction.out.equals(transaction.direction)) {
            amountIn.setVisibility(View.GONE);
            amountOut.setVisibility(View.VISIBLE);

            amountOut.setText(String.format(" %s", String.format(format, transaction.getAmount())));
        } else {
            amountOut.setVisibility(View.GONE);
            amountIn.setVisibility(View.VISIBLE);

            amountIn.setText(String.format(" %s", String.format(format, transaction.getAmount())));
        }

        ((TextView) itemView.findViewById(R.id.transaction_date)).setText(DateUtils.formatDate(transaction.date, "E dd MMM, HH:mm"));

        AppCompatImageView statusIcon = itemView.findViewById(R.id.transaction_status);
        // A null status maps to none, because a switch on a null enum throws NullPointerException.
        Transaction.TransactionStatus status = transaction.status == null ? Transaction.TransactionStatus.none : transaction.status;
        // done shows success, failed shows an error
        switch (status){
            case done :
                statusIcon.setImageResource(R.drawable.transaction_ok);
                statusIcon.setBackgroundResource(R.drawable.green_circle_solid);
                break;

            case failed :
                statusIcon.setImageResource(R.drawable.transaction_error);
                statusIcon.setBackgroundResource(R.drawable.red_circle_solid);
                break;

            default:
                // Resource 0 clears the image and the background, so a recycled row loses the icon
                // of its previous transaction.
                statusIcon.setImageResource(0);
                statusIcon.setBackgroundResource(0);
                break;
        }
    }
}
