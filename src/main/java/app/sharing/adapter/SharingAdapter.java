/*
 * Shows a list of ServiceInfo offers in a RecyclerView, with a single empty-message row when the
 * list is null or empty. Each offer row uses a provider or a consumer layout, chosen by
 * offer.provider, and both are held by a SharingHolder that gets the adapter's listener when the
 * holder is created. Binding fills in the offer name, lists the visible balances of provider
 * offers with a type icon and a quota, and fills a nested ConsumerAdapter with the offer's groups,
 * either reusing it or installing a new one. The add button is shown for provider offers that
 * still have room for more members.
 */
package app.sharing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ActionListener;
import app.model.Usage;
import app.model.subscription.ServiceInfo;
import app.ui.holder.EmptyViewHolder;
import app.consumer.grid.ConsumerAdapter;
import base.util.AppUtils;

import com.brilerix.kossayinfo.R;

import java.text.DecimalFormat;
import java.util.List;

public class SharingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These three distinct ints are returned by getItemViewType and tested in onCreateViewHolder;
     * any value other than empty or provider gets the consumer layout.
     */
    private static final int ITEM_TYPE_EMPTY = 20000;
    private static final int ITEM_TYPE_PROVIDER = 20001;
    private static final int ITEM_TYPE_CONSUMER = 20002;

    public final Context context;
    /**
     * May be null; every count, type and bind call reads it directly, so replacing it needs a
     * RecyclerView notify call before the list matches.
     */
    public List<ServiceInfo> offers;

    // external listener
    public ActionListener listener;

    public SharingAdapter(Context context, List<ServiceInfo> offers) {
        this.context = context;
        this.offers = offers;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == ITEM_TYPE_EMPTY) {
            view = inflater.inflate(R.layout.item_empty, parent, false);
            return new EmptyViewHolder(view);
        } else if (viewType == ITEM_TYPE_PROVIDER) {
            view = inflater.inflate(R.layout.item_sharing_provider, parent, false);
            // The listener is captured when the holder is built, so assigning the adapter's
            // listener afterwards does not reach holders that already exist.
            return new SharingHolder(context, view, listener);
        }
        view = inflater.inflate(R.layout.item_sharing_consumer, parent, false);
        return new SharingHolder(context, view, listener);
    }

    @Override
    public int getItemCount() {
        // A null or empty list still reports one item, so the empty-message row has a slot: 0
        // offers gives 1 and 3 offers give 3.
        int count = offers == null ? 0 : offers.size();
        return count == 0 ? 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        if (offers == null || offers.size() == 0) {
            return ITEM_TYPE_EMPTY;
        }
        // A null entry is not a provider, so it falls through to the consumer type.
        if (offers.get(position) != null && offers.get(position).provider) {
            return ITEM_TYPE_PROVIDER;
        }
        return ITEM_TYPE_CONSUMER;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is derived again from the position, so this branch uses the same null-or-empty
        // test as getItemCount.
        if (getItemViewType(position) == ITEM_TYPE_EMPTY) {
            ((EmptyViewHolder) holder).setEmptyText(context.getString(R.string.description_empty_sharable_package));
        } else {
            SharingHolder sharingHolder = (SharingHolder) holder;
            ServiceInfo offer = offers.get(position);
            // Stored so that the holder's add click reports the index of the offer it currently
            // shows.
            sharingHolder.position = position;
            LayoutInflater inflater = LayoutInflater.from(sharingHolder.context);

            // views
            TextView name = sharingHolder.itemView.findViewById(R.id.offer_name);
            RecyclerView consumers = sharingHolder.itemView.findViewById(R.id.consumers_list);
            LinearLayout bundles = sharingHolder.itemView.findViewById(R.id.bundles_container);
            ImageView add = sharingHolder.itemView.findViewById(R.id.item_sharing_add);

            if (name != null) {
                name.setText(offer.getDetail().name.getText(AppUtils.getLanguage(sharingHolder.context)));
            }

            if (bundles != null) {
                // Recycled rows still hold the bundle views of their previous offer, so these are
                // cleared before any are added.
                bundles.removeAllViews();
                // bundles are only listed for the providing side
                int count = offer.provider ? offer.getDetail().getBalances().size() : 0;
                for (int i = 0; i < count; i++) {
                    Usage usage = offer.getDetail().getBalances().get(i);
                    // Null balances, hidden ones and those of type none are skipped, while the
                    // loop still walks every balance in the list.
                    if (usage != null && usage.visible && !Usage.UsageType.none.equals(usage.type)) {
                        View bundleView = inflater.inflate(R.layout.item_offer_bundle, bundles, false);
                        bundles.addView(bundleView);
                        AppCompatImageView icon = bundleView.findViewById(R.id.bundle_type);

                        // icon by usage type
                        int ordinal = usage.type.ordinal();
                        int iconRes;
                        if (ordinal == 0) {
                            iconRes = R.drawable.ic_sms_gray;
                        } else if (ordinal == 3) {
                            iconRes = R.drawable.ic_data_gray;
                        } else if (ordinal == 4 || ordinal == 5) {
                            iconRes = R.drawable.ic_credit_gray;
                        } else if (ordinal == 6) {
                            iconRes = Usage.CallScope.international.equals(usage.scope)
                                    ? R.drawable.ic_call_inter_gray : R.drawable.ic_call_gray;
                        } else {
                            iconRes = 0;
                        }
                        icon.setImageResource(iconRes);

                        if (!usage.unlimited) {
                            TextView quota = bundleView.findViewById(R.id.bundle_quota);
                            Context holderContext = sharingHolder.context;
                            DecimalFormat df = new DecimalFormat("#.##");

                            // unit label and divider for the quota
                            int unitOrdinal = usage.unit.ordinal();
                            String unitFormat;
                            int divider;
                            if (unitOrdinal == 0) {
                                unitFormat = holderContext.getString(R.string.double_tera_unit);
                                divider = 1048576;
                            } else if (unitOrdinal == 1) {
                                unitFormat = holderContext.getString(R.string.double_gega_unit);
                                divider = 1024;
                            } else {
                                if (unitOrdinal == 2) {
                                    unitFormat = holderContext.getString(R.string.double_mega_unit);
                                } else if (unitOrdinal == 3) {
                                    unitFormat = holderContext.getString(R.string.double_dinar_unit);
                                } else if (unitOrdinal == 4) {
                                    unitFormat = holderContext.getString(R.string.double_sms_unit);
                                } else if (unitOrdinal == 5) {
                                    unitFormat = holderContext.getString(R.string.double_minute_unit);
                                } else {
                                    unitFormat = holderContext.getString(R.string.double_no_unit);
                                }
                                divider = 1;
                            }
                            // The division is done in double so fractional results survive; the
                            // unit string receives the formatted number as its only argument.
                            quota.setText(String.format(unitFormat, df.format(usage.quota / (double) divider)));
                        } else {
                            ((TextView) bundleView.findViewById(R.id.bundle_quota)).setText(R.string.display_unlimited);
                        }
                    }
                }
            }

            // A recycled row keeps its nested adapter, which is updated in place: index, provider
            // flag and groups are overwritten, so it no longer shows the previous offer.
            if (consumers.getAdapter() instanceof ConsumerAdapter) {
                ConsumerAdapter adapter = (ConsumerAdapter) consumers.getAdapter();
                adapter.offerIndex = position;
                adapter.isProvider = offer.provider;
                adapter.groups = offer.getGroups();
                adapter.notifyDataSetChanged();
            } else {
                // On a row's first bind, a vertical layout manager and a new ConsumerAdapter are
                // installed, and the adapter gets this holder's listener.
                consumers.setLayoutManager(new LinearLayoutManager(sharingHolder.context, RecyclerView.VERTICAL, false));
                ConsumerAdapter adapter = new ConsumerAdapter(sharingHolder.context, offer.getGroups(), offer.provider, position);
                adapter.listener = sharingHolder.listener;
                consumers.setAdapter(adapter);
            }

            if (add != null) {
                // The add button appears only for an enabled offer with fewer consumers than
                // count; a null list counts as zero.
                if ((offer.getGroups() != null ? offer.getGroups().size() : 0) < offer.maxMembers && offer.provider) {
                    // For example, a provider offer with 2 groups and maxMembers 3 shows the
                    // button; 3 groups, or any consumer offer, hides it.
                    add.setVisibility(View.VISIBLE);
                } else {
                    add.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Clearing any running animation on detach keeps it from carrying over when the view is
        // reused.
        holder.itemView.clearAnimation();
    }
}
