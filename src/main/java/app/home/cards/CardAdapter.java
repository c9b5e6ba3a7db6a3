/*
 * Feeds a RecyclerView of InfoItem cards in one of three modes, chosen by which constructor ran.
 * The category mode picks layout and icon from cardKind. The fixed-layout mode binds a default
 * image. The fixed-layout bonus mode is marked by a non-null ids array. onCreateViewHolder picks
 * the row layout and onBindViewHolder fills it, with every row built as a CardViewHolder so taps
 * reach the shared listener. The items list is public and read by every mode, so callers set
 * listener and, for the layout constructors, items before the list is shown.
 */
package app.home.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ActionListener;
import app.model.InfoItem;

import base.util.AppUtils;

import com.brilerix.kossayinfo.R;

import java.util.List;

public class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    /**
     * Only the first constructor sets this; the other two leave it null, so getItemCount is 0
     * until a caller assigns a list.
     */
    public List<InfoItem> items;
    public InfoItem.InfoCategory cardKind;
    public ActionListener listener;
    /**
     * Zero means no fixed layout, so onCreateViewHolder falls back to choosing by cardKind.
     */
    public int layoutId = 0;
    /**
     * Non-zero means every row binds with this image as Glide placeholder and error image.
     */
    public int imageResId = 0;
    /**
     * Only its non-null state is read here: it switches binding to the bonus views.
     */
    public int[] ids;

    public CardAdapter(Context context, List<InfoItem> items, InfoItem.InfoCategory cardKind) {
        this.items = items;
        this.context = context;
        this.cardKind = cardKind;
    }

    public CardAdapter(Context context, int layout, int imgResId) {
        this.context = context;
        this.layoutId = layout;
        this.imageResId = imgResId;
    }

    public CardAdapter(Context context, int layout, int[] ids) {
        this.context = context;
        this.layoutId = layout;
        this.ids = ids;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The order of tests matters: a non-zero image wins over ids, and with neither the splash
        // drawable becomes the default image.
        if (imageResId == 0) {
            if (this.ids != null) {
                CardViewHolder viewHolder = (CardViewHolder) holder;
                InfoItem bonus = items.get(position);
                viewHolder.card = bonus;
                TextView title = viewHolder.itemView.findViewById(R.id.bonus_title);
                TextView desc = viewHolder.itemView.findViewById(R.id.bonus_desc);
                AppCompatImageView img = viewHolder.itemView.findViewById(R.id.bonus_img);
                AppCompatImageView detail = viewHolder.itemView.findViewById(R.id.bonus_detail);
                // The container, image and detail icon all send taps to the holder, whose onClick
                // tells the detail icon apart from the others.
                viewHolder.itemView.findViewById(R.id.bonus_image_container).setOnClickListener(viewHolder);
                if (title != null) {
                    title.setText(bonus.name.getText(AppUtils.getLanguage(viewHolder.context)));
                }
                if (desc != null) {
                    desc.setText(bonus.description.getText(AppUtils.getLanguage(viewHolder.context)));
                }
                if (img != null && bonus != null) {
                    // Codes outside these cases leave the image view with whatever drawable it
                    // already had.
                    switch (bonus.code) {
                        case "SCANWIN":
                            img.setImageResource(R.drawable.qrcode);
                            break;
                        case "MGM":
                            img.setImageResource(R.drawable.groupe_add);
                            break;
                        case "WALKWIN":
                        case "WALKWINV2":
                            String theme = AppUtils.getNightMode(viewHolder.context);
                            img.setImageResource("night".equals(theme) ? R.drawable.walk_night : R.drawable.walk);
                            break;
                        case "BIPSMS":
                            img.setImageResource(R.drawable.bipsms);
                            break;
                    }
                    img.setOnClickListener(viewHolder);
                }
                if (detail != null && bonus != null) {
                    // The help icon is mirrored for Arabic; any other language gets the
                    // left-pointing one.
                    detail.setImageResource(AppUtils.getLanguage(viewHolder.context).equals("ar") ? R.drawable.help_right : R.drawable.help_left);
                    detail.setOnClickListener(viewHolder);
                }
            } else {
                ((CardViewHolder) holder).bind(items.get(position), R.drawable.splash_2_6);
            }
        } else {
            ((CardViewHolder) holder).bind(items.get(position), imageResId);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int itemType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A fixed layout skips the category choice, so cardKind is not read in that case.
        if (layoutId != 0) {
            return new CardViewHolder(context, inflater.inflate(layoutId, parent, false), listener);
        }

        // Story-like categories share the item_scoop layout and differ only in the icon the holder
        // sets once at creation. Prayer and contact get their own layouts, and any other category
        // gets the image layout.
        if (cardKind.equals(InfoItem.InfoCategory.recipe)) {
            return new CardViewHolder(context, inflater.inflate(R.layout.item_scoop, parent, false), listener, R.drawable.recipe_red);
        } else if (cardKind.equals(InfoItem.InfoCategory.boukalat)) {
            return new CardViewHolder(context, inflater.inflate(R.layout.item_scoop, parent, false), listener, R.drawable.boukala_red);
        } else if (cardKind.equals(InfoItem.InfoCategory.joke) || cardKind.equals(InfoItem.InfoCategory.quote)) {
            return new CardViewHolder(context, inflater.inflate(R.layout.item_scoop, parent, false), listener, R.drawable.joke_red);
        } else if (cardKind.equals(InfoItem.InfoCategory.scoop)) {
            return new CardViewHolder(context, inflater.inflate(R.layout.item_scoop, parent, false), listener, R.drawable.scoop_red);
        } else if (cardKind.equals(InfoItem.InfoCategory.prayer)) {
            return new CardViewHolder(context, inflater.inflate(R.layout.item_prayer, parent, false), listener);
        } else if (cardKind.equals(InfoItem.InfoCategory.contact)) {
            return new CardViewHolder(context, inflater.inflate(R.layout.item_emergency, parent, false), listener);
        } else {
            return new CardViewHolder(context, inflater.inflate(R.layout.item_emergency_image, parent, false), listener);
        }
    }

}
