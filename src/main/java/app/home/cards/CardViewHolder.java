/*
 * Holds one InfoItem card row and turns taps on it into listener events carrying that item. The
 * adapter either calls bind, which fills the emergency-style text, Glide image and prayer icon, or
 * fills the bonus views itself and sets card directly. Either way card must be set before a tap,
 * since onClick passes it as is. The four-argument constructor sets a category icon once, which
 * bind replaces only for prayer ids.
 */
package app.home.cards;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.event.EventType;
import app.listener.ActionListener;
import app.model.InfoItem;

import base.util.AppUtils;

import com.brilerix.kossayinfo.R;

public class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final Context context;
    public final ActionListener listener;

    /**
     * Set by bind or by CardAdapter's bonus branch, and reassigned each time a recycled holder is
     * bound again.
     */
    public InfoItem card;

    public CardViewHolder(Context context, View itemView, ActionListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        // Whole-row taps land in onClick, where they count as a plain bonus click.
        itemView.setOnClickListener(this);
    }

    /**
     * Used for category rows: the icon is fixed per adapter, so it is set here once rather than on
     * each bind.
     */
    public CardViewHolder(Context context, View itemView, ActionListener listener, int iconResId) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        itemView.setOnClickListener(this);
        AppCompatImageView icon = itemView.findViewById(R.id.emergency_icon);
        if(icon != null) {
            icon.setImageResource(iconResId);
        }

    }

    @Override
    public void onClick(View view) {
        // Every view but the detail icon reports BONUS_CLICK; taps are dropped when no listener
        // was given.
        EventType event = EventType.BONUS_CLICK;
        if (this.listener != null) {
            if (view.getId() == R.id.bonus_img) {
                this.listener.onResult(event, card);
            }else if (view.getId() == R.id.bonus_image_container) {
                this.listener.onResult(event, card);
            }else if (view.getId() == R.id.bonus_detail) {
                this.listener.onResult(EventType.BONUS_DETAIL, card);
            }else {
                this.listener.onResult(event, card);
            }
        }
    }

    public void bind(InfoItem item, int defaultImageResId) {
        this.card = item;
        TextView title = itemView.findViewById(R.id.emergency_name_txt);
        TextView desc = itemView.findViewById(R.id.emergency_desc_txt);
        TextView value = itemView.findViewById(R.id.emergency_value_txt);
        AppCompatImageView img = itemView.findViewById(R.id.emergency_img);
        AppCompatImageView iconImg = itemView.findViewById(R.id.emergency_icon);
        if (title != null) {
            title.setText(item.name.getText(AppUtils.getLanguage(this.context)));
        }
        if (desc != null) {
            // With value "17" and description "Police" this shows "17 (Police)"; with no value it
            // shows " (Police)".
            desc.setText((item.value != null ? item.value.getText(AppUtils.getLanguage(this.context)) : "") + " (" + item.description.getText(AppUtils.getLanguage(this.context)) + ")");
        }
        if (value != null) {
            value.setText(item.value != null ? item.value.getText(AppUtils.getLanguage(this.context)) : "");
        }
        if (img != null && item != null) {
            String imageValue = item.value != null ? item.value.getTextValue(AppUtils.getLanguage(this.context)) : null;
            // The given default image is used both as placeholder and as error image while the
            // value is loaded, and is all that shows without a value.
            Glide.with(context).load(imageValue).error(defaultImageResId).placeholder(defaultImageResId).into(img);
        }
        if (iconImg != null && item != null) {
            // Ids "1" to "6" pick a prayer icon; any other id keeps the icon the constructor set,
            // or the view's own.
            switch (item.id) {
                case "1":
                    iconImg.setImageResource(R.drawable.ic_prayer_dohr);
                    break;
                case "2":
                    iconImg.setImageResource(R.drawable.ic_prayer_asr);
                    break;
                case "3":
                    iconImg.setImageResource(R.drawable.ic_prayer_maghreb);
                    break;
                case "4":
                    iconImg.setImageResource(R.drawable.ic_prayer_isha);
                    break;
                case "5":
                    iconImg.setImageResource(R.drawable.ic_prayer_fadjr);
                    break;
                case "6":
                    iconImg.setImageResource(R.drawable.ic_prayer_imsak);
                    break;
            }
        }

    }
}
