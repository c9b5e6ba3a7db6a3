/*
 * Row holder for a topic container; it keeps the context and listener that its adapter passes on
 * to the nested card adapter.
 */
package app.home.cards;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ActionListener;

public class ParameterViewHolder extends RecyclerView.ViewHolder {
    public final Context context;
    public final ActionListener listener;

    public ParameterViewHolder(Context context, View itemView, ActionListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
    }

}
