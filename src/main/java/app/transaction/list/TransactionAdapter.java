/*
 * Lists transactions filtered by direction, where Direction.none keeps all of them, or one
 * placeholder row when none match. getItemCount counts the matches and records in viewType whether
 * the placeholder is needed, and getItemViewType and onBindViewHolder only read that field.
 * Binding maps each row position to the list index of its matching transaction.
 */
package app.transaction.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ActionListener;
import app.model.Transaction;
import app.model.Transaction.Direction;
import app.ui.holder.EmptyViewHolder;

import com.brilerix.kossayinfo.R;

import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    public final Direction direction;
    public List<Transaction> transactions;
    /**
     * Written only by getItemCount and returned for every position, so the type reflects the last
     * count. It is 0 until the first count.
     */
    public int viewType;
    public ActionListener listener;


    public TransactionAdapter(Context context, List<Transaction> transactions, Direction direction) {
        this.context = context;
        this.direction = direction;
        this.transactions = transactions;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        int size = this.transactions == null? 0 : this.transactions.size();

        for(int index = 0; index < size; index++) {
            Transaction transaction = this.transactions.get(index);
            if(direction == Direction.none || transaction.direction == direction) {
                count++;
            }
        }

        // Reset on every count, so a list that gains matches leaves the placeholder type.
        viewType = 20001;

        if(count == 0) {
            viewType = 20000;
            count = 1;
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            if(this.viewType == 20000) {
                EmptyViewHolder emptyHolder = (EmptyViewHolder) holder;
                emptyHolder.setEmptyText(context.getString(R.string.description_empty_transactions));

            } else {
                TransactionViewHolder transactionHolder = (TransactionViewHolder) holder;

                int count = 0;
                int transactionPosition = -1;
                int size = transactions.size();

                // Walks the list, counting only matches, until it reaches the match at this
                // position. For example, with direction out and the list [in, out, in, out],
                // position 1 maps to index 3.
                for(int index = 0; index < size; index++) {
                    Transaction transaction = this.transactions.get(index);
                    if(direction == Direction.none || transaction.direction == direction) {
                        if(count == position) {
                            transactionPosition = index;
                            break;
                        }

                        count++;
                    }

                }

                transactionHolder.bindTransaction(transactions.get(transactionPosition));
            }
        } catch(Exception exception) {
            // Any exception while binding is printed, and the holder is left unchanged.
            exception.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;

        if(viewType == 20000) {
            view = inflater.inflate(R.layout.item_empty, parent, false);
            return new EmptyViewHolder(view);
        }

        view = inflater.inflate(R.layout.item_flexy_transaction, parent, false);
        // The listener is passed in at creation, so it must be set before rows are created.
        return new TransactionViewHolder(context, view, listener);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        holder.itemView.clearAnimation();
    }
}
