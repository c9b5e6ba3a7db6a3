/*
 * Sets span sizes for the two-column threshold grid. It asks the grid's current adapter for the
 * row type: the placeholder type 20000 takes both spans, and every other row, or any row when no
 * adapter is set, takes one span.
 */
package app.consumer.grid;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ConsumerSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    public final RecyclerView recyclerView;

    public ConsumerSpanSizeLookup(ConsumerViewHolder consumer, RecyclerView recyclerView) {
        super();
        this.recyclerView = recyclerView;
    }

    @Override
    public int getSpanSize(int position) {
        if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemViewType(position) == 20000) {
            return 2;
        } else {
            return 1;
        }
    }
}
