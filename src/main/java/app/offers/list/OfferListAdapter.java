/*
 * Shows offer groups as one flat list: each group adds a title row followed by one row per offer,
 * and an empty list becomes a single empty-message row. getChildPosition and getGroupPosition map
 * a flat position back to a group and an offer within it. getItemViewType uses them to pick the
 * row kind, onCreateViewHolder inflates the matching holder and onBindViewHolder fills it. A
 * Boolean payload toggles an offer's bundle panel without a full rebind.
 */
package app.offers.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ActionListener;
import app.model.LocalizedText;
import app.model.Offer;
import app.model.ProductGroup;
import app.ui.holder.EmptyViewHolder;

import base.util.AppUtils;

import com.brilerix.kossayinfo.R;

import java.util.List;

public class OfferListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    public List<ProductGroup> offerGroups = null;
    public ActionListener listener;

    public OfferListAdapter(Context context, List<ProductGroup> offerGroups) {
        this.context = context;
        this.offerGroups = offerGroups;
    }

    @Override
    public int getItemCount() {
        int len = 0;
        int count = offerGroups != null ? offerGroups.size() : 0;
        for (int i = 0; i < count; i++) {
            // Each group counts its offers plus one title row, so groups of 2 and 3 offers give 3
            // + 4 = 7 rows.
            len += offerGroups.get(i).getProducts().size() + 1;
        }
        // Zero rows means no groups, and the single row left is the empty placeholder.
        return len == 0 ? 1 : len;
    }

    @Override
    public int getItemViewType(int position) {
        int child = getChildPosition(position);
        int group = getGroupPosition(position);
        // Both helpers return -1 only when there are no groups.
        if (child == -1 && group == -1) {
            // empty list
            return 10002;
        }
        if (child == -1) {
            // group title row
            return 10003;
        }
        // offer row
        return 10001;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Failures while binding are printed and leave the row as it was.
        try {
            if (holder instanceof EmptyViewHolder) {
                ((EmptyViewHolder) holder).setEmptyText(context.getString(R.string.description_empty_offers));
                return;
            }
            int child = getChildPosition(position);
            int group = getGroupPosition(position);
            // Offer rows get their group and child indexes so taps can report them back.
            if (holder instanceof OfferViewHolder) {
                ((OfferViewHolder) holder).bind(offerGroups.get(group).getProducts().get(child), group, child);
            } else if (holder instanceof ProductTitleViewHolder) {
                LocalizedText localizedText = offerGroups.get(group).name;
                ((TextView) ((ProductTitleViewHolder) holder).itemView.findViewById(R.id.product_name)).setText(localizedText.getText(AppUtils.getLanguage(((ProductTitleViewHolder) holder).context)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Boolean payloads only show or hide the bundle container of offer rows, and non-Boolean
        // payloads on an offer row are ignored. Any other holder, or an empty payload list, gets a
        // full bind.
        if (!payloads.isEmpty() && holder instanceof OfferViewHolder) {
            for (Object item : payloads) {
                if (item instanceof Boolean) {
                    LinearLayout containerV = holder.itemView.findViewById(R.id.bundls_layout);
                    if (containerV != null) {
                        containerV.setVisibility((Boolean) item ? View.VISIBLE : View.GONE);
                    }
                }
            }
        } else {
            onBindViewHolder(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (itemType == 10002) {
            view = inflater.inflate(R.layout.item_empty, parent, false);
            return new EmptyViewHolder(view);
        } else if (itemType == 10003) {
            view = inflater.inflate(R.layout.item_product_title, parent, false);
            return new ProductTitleViewHolder(context, view);
        } else {
            view = inflater.inflate(R.layout.item_expandable_package, parent, false);
            return new OfferViewHolder(context, view, listener);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Stops any animation left on a recycled row before it is reused.
        holder.itemView.clearAnimation();
    }

    // Position inside its group, or -1 for a group title row
    public final int getChildPosition(int position) {
        int count = offerGroups != null ? offerGroups.size() : 0;
        if (count == 0) {
            return -1;
        }
        List<Offer> products;
        int start = 0;
        int child = 0;
        int end, group;
        for (group = 0; group < count; group++) {
            products = offerGroups.get(group).getProducts();
            // end is one past the group's last offer row; a null offer list still counts its title
            // row.
            end = start + (products != null ? products.size() : 0) + 1;
            if (position == start) {
                return -1;
            }
            if (position > start && position < end) {
                // With groups of 2 and 3 offers, position 4 lies in the second group (start 3, end
                // 7) and gives child 4 - 3 - 1 = 0.
                child = position - start - 1;
                break;
            }
            child = start;
            start = end;
        }
        return child;
    }

    /**
     * Returns the index of the group whose title-and-offers range holds the position, or -1 when
     * there are no groups. For example, with groups of 2 and 3 offers, position 3 gives group 1.
     */
    public final int getGroupPosition(int position) {
        int count = offerGroups != null ? offerGroups.size() : 0;
        if (count == 0) {
            return -1;
        }
        int groupIndex = 0;
        int start = 0;
        List<Offer> products;
        int end;
        for (int group = 0; group < count; group++) {
            products = offerGroups.get(group).getProducts();
            end = start + (products != null ? products.size() : 0) + 1;
            if (position >= start && position < end) {
                groupIndex = group;
                break;
            }
            start = end;
        }
        return groupIndex;
    }

}
