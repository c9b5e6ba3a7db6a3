/*
 * Group title row holder; its context lets the adapter pick the language for the group name.
 */
package app.offers.list;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ProductTitleViewHolder extends RecyclerView.ViewHolder {

    public final Context context;

    public ProductTitleViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }
}
