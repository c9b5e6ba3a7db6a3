/*
 * Holds one sharing row and turns a tap on its optional add button into an ADD action for the
 * row's offer. The holder listens to the button only if the layout has one, and the adapter must
 * set position during bind before a click reports the right offer.
 */
package app.sharing.adapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ActionListener;
import app.event.ActionType;

import com.brilerix.kossayinfo.R;

public class SharingHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final Context context;
    public final ActionListener listener;

    /**
     * Rewritten on every bind, so a holder reused for another offer reports the new index.
     */
    public int position;

    public SharingHolder(Context context, @NonNull View itemView, ActionListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;

        View add = itemView.findViewById(R.id.item_sharing_add);
        if (add != null) {
            add.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_sharing_add) {
            // add sharing to the offer
            if (listener != null) {
                listener.onAction(position, -1, ActionType.ADD);
            }
        }
    }
}
