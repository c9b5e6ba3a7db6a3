/*
 * Feeds a RecyclerView with a header row followed by a tree of MenuItem rows flattened into a
 * list. Position 0 is always the header, filled from account, the night-mode and notification
 * preferences and the stored user photo. Every later position p is resolved by findItem(p - 1,
 * items), which walks only expanded branches. countItems and findItem follow the same rule, so the
 * row count and the row lookup agree. Clicks go through MenuItemHolder and MenuHeaderHolder to
 * listener.
 */
package app.ui.menu;

import base.util.AppUtils;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.MenuListener;
import app.model.PlanInfo;
import app.model.Product;

import com.brilerix.kossayinfo.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //region Fields

    public final List<MenuItem> items;
    public final Context context;
    public MenuListener listener;
    /**
     * Account shown in the header; while it is null, the header views are left untouched.
     */
    public PlanInfo account;

    //endregion

    //region Constructors

    public MenuAdapter(Context context, List<MenuItem> items) {
        this.items = items;
        this.context = context;
    }

    //endregion

    //region Overridden

    @Override
    public int getItemCount() {
        // One row per visible item plus the header. For example, two top items where the first is
        // expanded over three children give 5 + 1 = 6 rows.
        return this.countItems(items) + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int type) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Type 1 comes from getItemViewType for position 0; any other type gets an item row.
        if (type == 1) {
            View view = inflater.inflate(R.layout.item_menu_header, parent, false);
            return new MenuHeaderHolder(view, context, listener);
        }

        View view = inflater.inflate(R.layout.item_menu_primary, parent, false);
        return new MenuItemHolder(view, context, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        MenuItem item;
        // Item rows are shifted down by one before the lookup, because the header takes position
        // 0.
        if (position > 0) {
            item = findItem(position - 1, items);
            if (item != null) {
                final MenuItemHolder holder = (MenuItemHolder) viewHolder;
                holder.item = item;
                holder.position = position;
                // depth is always reset to 0, and position includes the header; both go to the
                // listener on click.
                holder.depth = 0;
                int endPadding = (int) AppUtils.dpToPx(holder.context, 10);
                // The indent grows 20 dp per level on a 10 dp base: a level 2 item gets 2 * 20 +
                // 10 = 50 dp at the start and 10 dp at the end.
                int startPadding = (int) AppUtils.dpToPx(holder.context, item.level * 20 + 10);
                holder.itemView.setPaddingRelative(startPadding, 0, endPadding, 0);
                // set icon and text
                ((ImageView) holder.itemView.findViewById(R.id.menu_icon)).setImageResource(item.iconRes);
                ((TextView) holder.itemView.findViewById(R.id.menu_text)).setText(item.title);
                // set arrow if logout we hide it
                final ImageView arrow = holder.itemView.findViewById(R.id.menu_arrow);
                // If it's a logout item remove arrow
                if (item.id == R.id.menu_item_logout) {
                    // The logout row gets no arrow. Parents get an up or down arrow depending on
                    // expanded, and leaves get a right arrow.
                    arrow.setImageResource(0);
                } else chooseArrow : {
                    // items with children show an up or down arrow
                    if (item.getChildren().size() > 0) {
                        arrow.setImageResource(item.expanded ? R.drawable.arrow_up_martinic : R.drawable.arrow_down_martinic);
                        break chooseArrow;
                    }
                    // items without children show a right arrow
                    arrow.setImageResource(R.drawable.arrow_right_martinic);
                }
            } else {
                // A position the tree cannot resolve is bound empty with a null item, so a click
                // on it reports null.
                final MenuItemHolder holder = (MenuItemHolder) viewHolder;
                holder.item = null;
                ((ImageView) holder.itemView.findViewById(R.id.menu_icon)).setImageResource(0);
                ((TextView) holder.itemView.findViewById(R.id.menu_text)).setText("");
                ((ImageView) holder.itemView.findViewById(R.id.menu_arrow)).setImageResource(0);
            }
        } else {
            final MenuHeaderHolder holder = (MenuHeaderHolder) viewHolder;
            if (account != null) {
                // profile name
                final TextView profile = holder.itemView.findViewById(R.id.menu_header_profile);
                Product product = account.subscriptionType;
                if (product != null && product.getName() != null) {
                    profile.setText(account.subscriptionType.getName().getText(AppUtils.getLanguage(holder.context)));
                } else {
                    profile.setText("");
                }
                ((TextView) holder.itemView.findViewById(R.id.menu_header_phone)).setText(AppUtils.formatNumber(account.getMsisdn()));
                // display mode toggle
                final AppCompatImageView modeButton = holder.itemView.findViewById(R.id.display_mode_btn);
                // The button offers the other mode: night shows the light icon, normal shows the
                // night icon, and any other value hides the button.
                String mode = AppUtils.getNightMode(holder.context);
                if ("night".equals(mode)) {
                    modeButton.setVisibility(View.VISIBLE);
                    modeButton.setImageResource(R.drawable.light_mode);
                } else if ("normal".equals(mode)) {
                    modeButton.setVisibility(View.VISIBLE);
                    modeButton.setImageResource(R.drawable.night_mode);
                } else {
                    modeButton.setVisibility(View.GONE);
                }
                // notification state
                final AppCompatImageView notificationButton = holder.itemView.findViewById(R.id.notification_btn);
                String status = AppUtils.getNotificationStatus(holder.context);
                // Only the three listed statuses count as off; any other value, null included,
                // shows the red icon.
                if (!"disabled".equals(status) && !"none".equals(status) && !"disabled_not_send".equals(status)) {
                    notificationButton.setImageResource(R.drawable.notification_red);
                } else {
                    notificationButton.setImageResource(R.drawable.notification_tuna);
                }
                // user picture
                Uri photoUri = null;
                try {
                    CircleImageView picture = holder.itemView.findViewById(R.id.update_pic_btn);
                    Object photo = AppUtils.getPreference(holder.context, "user_photo");
                    if (photo instanceof String && !((String) photo).isEmpty()) {
                        photoUri = Uri.parse(String.valueOf(photo));
                    }
                    if (picture != null) {
                        // The default picture is set first, so a recycled header never keeps an
                        // old image when no photo is stored.
                        picture.setImageResource(R.drawable.user_pic);
                        if (photoUri != null) {
                            picture.setImageURI(photoUri);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        }
        return 2;
    }

    //endregion

    //region Public

    public final int countItems(List<MenuItem> items) {
        // Counts each item plus, for expanded items, their visible descendants. A collapsed item
        // hides its whole subtree, whatever its children's flags are.
        int count = 0;
        final int size = items != null ? items.size() : 0;
        for (int i = 0; i < size; i++) {
            MenuItem item = items.get(i);
            count += ((item.expanded ? countItems(item.getChildren()) : 0) + 1);
        }
        return count;
    }

    /**
     * Maps a flat index among visible rows to its item. Before moving past item i, position is
     * reduced by the rows in i's expanded subtree, so comparing with i stays valid. Example with A
     * expanded over a1 and a2, then B: position 2 gives findItem(1, A's children) = a2. Position 3
     * drops to 1 after A's two rows and returns B. An index past the end returns null.
     */
    public final MenuItem findItem(int position, List<MenuItem> items) {
        final int size = items != null ? items.size() : 0;
        for (int i = 0; i < size; i++) {
            MenuItem item = items.get(i);
            if (i == position) {
                return item;
            }
            int subtreeRows = (item.expanded ? countItems(item.getChildren()) : 0);
            if (position <= i + subtreeRows) {
                return findItem(position - i - 1, item.getChildren());
            }
            position -= subtreeRows;
        }
        return null;
    }

    //endregion
}
