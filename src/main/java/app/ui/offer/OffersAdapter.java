/*
 * Flattens a list of product groups into one run of offer rows. It keeps only groups whose
 * category matches the filter, unless the filter is none, and can cap the row count. Each position
 * is mapped back to a group and an index within it by walking the matching groups and adding up
 * their sizes. The group's category, and for data groups the product type, picks one of four row
 * holders. getItemCount also sets rowMode, which getItemViewType reads, so zero rows with
 * showPlaceholder on yield a single empty row.
 */
package app.ui.offer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.ActionListener;

import app.model.Offer;
import app.model.ProductGroup;

import app.ui.holder.EmptyViewHolder;

import com.brilerix.kossayinfo.R;

import java.util.List;

/**
 * Create new offers recycler view adapter
 */
public class OffersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row modes are separate from view types; rowMode holds one of these two values and is written
     * only in getItemCount.
     */
    private static final int ROW_EMPTY = 20000;
    private static final int ROW_ITEMS = 20001;

    private static final int TYPE_EMPTY = 10001;
    private static final int TYPE_VOICE = 10002;
    private static final int TYPE_FLASH = 10003;
    private static final int TYPE_DATA = 10004;
    private static final int TYPE_PAG = 10005;

    public int rowMode;
    /**
     * A value of -1 means there is no cap.
     */
    public int limit;

    public final Context context;
    /**
     * The callback is handed to holders when they are created, so assigning a new one here does
     * not reach holders that already exist.
     */
    public ActionListener callback;
    public ProductGroup.Category filter;

    public List<ProductGroup> offers;
    public boolean showPlaceholder;

    public OffersAdapter(Context context, List<ProductGroup> items, ProductGroup.Category category) {
        this.limit = -1;
        this.showPlaceholder = false;
        this.offers = items;
        this.context = context;
        filter = category;
    }

    public OffersAdapter(Context context, List<ProductGroup> items, ProductGroup.Category category, int maxOffers) {
        this.limit = maxOffers;
        this.showPlaceholder = false;
        this.offers = items;
        this.context = context;
        filter = category;
    }

    /**
     * Walks the matching groups, where each group covers positions offset to end - 1. With filter
     * none and groups of 2 and 3 products, position 3 lies in the second group at index 3 - 2 = 1.
     * A position past every matching group returns the start offset of the last matching group.
     */
    public final int getIndexInGroup(int position) {
        int offset = 0;
        int lastIndex = 0;

        for(int i = 0; i < offers.size(); i++) {
            int end = offset;

            if(filter == ProductGroup.Category.none || offers.get(i).category == filter) {
                end += offers.get(i).getProducts().size();

                if(position >= offset && position < end) {
                    return position - offset;
                }

                lastIndex = offset;
                offset = end;
            }
        }

        return lastIndex;
    }

    /**
     * Does the same walk as getIndexInGroup but returns the index in offers, which also counts the
     * groups the filter skips. It falls back to 0 when no group contains the position.
     */
    public final int getGroupIndex(int position) {
        int offset = 0;

        for(int i = 0; i < offers.size(); i++) {
            int end = offset;

            if(filter == ProductGroup.Category.none || offers.get(i).category == filter) {
                end += offers.get(i).getProducts().size();

                if(position >= offset && position < end) {
                    return i;
                }

                offset = end;
            }
        }

        return 0;
    }

    @Override
    public int getItemViewType(final int position) {
        // In empty mode, position 0 is the placeholder whatever the groups hold.
        if(ROW_EMPTY == rowMode) {
            return TYPE_EMPTY;
        }

        int offsetItem = getIndexInGroup(position);
        int offsetGroup = getGroupIndex(position);

        ProductGroup group = offers.get(offsetGroup);

        // Data groups are split into pag rows and plain data rows by product type, flash groups
        // get flash rows, and every other category gets a voice row.
        if(group.category.equals(ProductGroup.Category.data)) {
            Offer item = group.getProducts().get(offsetItem);

            if(Offer.ProductType.pag.equals(item.getType())) {
                return TYPE_PAG;
            }

            return TYPE_DATA;
        }

        if(group.category.equals(ProductGroup.Category.flash)) {
            return TYPE_FLASH;
        }

        return TYPE_VOICE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        if(TYPE_EMPTY == viewType) {
            View itemView = inflater.inflate(R.layout.item_empty, parent, false);
            return new EmptyViewHolder(itemView);
        }

        if(TYPE_DATA == viewType) {
            View itemView = inflater.inflate(R.layout.item_offer_data, parent, false);
            return new DataOfferViewHolder(context, itemView, callback);
        }

        if(TYPE_PAG == viewType) {
            View itemView = inflater.inflate(R.layout.item_offer_pag, parent, false);
            return new PagOfferViewHolder(context, itemView, callback);
        }

        if(TYPE_FLASH == viewType) {
            View itemView = inflater.inflate(R.layout.item_offer_flash, parent, false);
            return new FlashOfferViewHolder(context, itemView, callback);
        }

        View itemView = inflater.inflate(R.layout.item_offer_voice, parent, false);
        return new VoiceOfferViewHolder(context, itemView, callback);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Any exception while binding, such as a cast to the wrong holder or an index past the end
        // of a list, is printed, and the row keeps whatever it showed last.
        try {
            int type = getItemViewType(position);

            if(TYPE_EMPTY == type) {
                ((EmptyViewHolder) holder).setEmptyText(context.getString(R.string.description_empty_offers));
            } else {
                int offsetItem = getIndexInGroup(position);
                int offsetGroup = getGroupIndex(position);

                ProductGroup group = offers.get(offsetGroup);

                if(TYPE_DATA == type) {
                    ((DataOfferViewHolder) holder).bindOffer(group.getProducts().get(offsetItem));
                } else if(TYPE_PAG == type) {
                    ((PagOfferViewHolder) holder).bindPag(group.getProducts().get(offsetItem));
                } else if(TYPE_FLASH == type) {
                    ((FlashOfferViewHolder) holder).bindFlash(group.getProducts().get(offsetItem));
                } else {
                    ((VoiceOfferViewHolder) holder).bindVoice(group.getProducts().get(offsetItem));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Stops any view animation still running on a row that leaves the window.
        holder.itemView.clearAnimation();
    }

    @Override
    public int getItemCount() {
        if(null == offers) {
            return 0;
        }

        int count = 0;

        for (ProductGroup item : offers) {
            if(filter == ProductGroup.Category.none || item.category == filter) {
                count += item.getProducts().size();

                // Limit the number of displayed offers
                if(-1 != limit && count > limit) {
                    // The cap is checked after each matching group. With limit 4 and groups of 3
                    // and 5, the count goes to 3, then to 8, which is clamped to 4, and it stays
                    // at 4 after any later groups.
                    count = limit;
                }
            }
        }

        rowMode = ROW_ITEMS;

        // showPlaceholder turns zero rows into one empty row; without it the list is simply empty.
        if(0 == count) {
            if(showPlaceholder) {
                count = 1;
                rowMode = ROW_EMPTY;
            }
        }

        return count;
    }
}
