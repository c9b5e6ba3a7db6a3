package app.consumer.grid;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import b.b.h.c_2;
import b.b.h.f_2;
import b.b.h.i.l;
import b.b.i.k0;

import app.event.ActionType;
import app.listener.ActionListener;

import com.brilerix.kossayinfo.R;

/**
 * This binds one consumer card. Tapping the menu icon opens an options popup, and tapping anywhere
 * else reports a detail action.
 */
public class ConsumerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, k0.a_2 {

    public final Context context;
    public final ActionListener listener;

    /**
     * These are written by the adapter on every bind, so they reflect the row that is currently
     * bound.
     */
    public int sectionIndex;
    public int itemPosition;
    public boolean isProvider;


    public ConsumerViewHolder(Context context, View itemView, ActionListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        itemView.setOnClickListener(this);
        // The menu child needs its own click listener, or taps on it would fall through to the row
        // click.
        itemView.findViewById(R.id.item_consumer_menu).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_consumer_menu) {
            c_2 wrapper = new c_2(context, R.style.ConsumerOptionMenuStyle);
            k0 optionMenu = new k0(wrapper, v);
            optionMenu.d = this;
            // Providers get a different menu resource from consumers. isProvider has to be set
            // before the first click.
            if(isProvider) {
                new f_2(optionMenu.a).inflate(R.menu.provider_menu, optionMenu.b);
            } else {
                new f_2(optionMenu.a).inflate(R.menu.consumer_menu, optionMenu.b);
            }

            l optionMenuHelper = new l(wrapper, optionMenu.b, v, false, R.attr.popupMenuStyle, 0);
            // The helper needs an anchor view. If g() fails, the popup could not be shown.
            optionMenuHelper.d(true);

            if (!optionMenuHelper.g()) {
                throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
            }
        } else {
            if (listener != null) {
                listener.onAction(sectionIndex, itemPosition, ActionType.DETAIL);
            }
        }
    }
}
