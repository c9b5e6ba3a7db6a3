/*
 * Holds one consumer row and turns its taps into listener calls. A tap on the menu button opens a
 * themed popup whose entries depend on isProvider, and a tap elsewhere on the row reports a detail
 * action. Both paths pass the sectionIndex and itemPosition that ConsumerAdapter writes on each
 * bind, so they describe the row's current data.
 */
package app.consumer.grid;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import app.event.ActionType;
import app.listener.ActionListener;

import com.brilerix.kossayinfo.R;

public class ConsumerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    public final Context context;
    public final ActionListener listener;

    /**
     * Set by the adapter on every bind, and passed to the listener unchanged.
     */
    public int sectionIndex;
    public int itemPosition;
    public boolean isProvider;


    public ConsumerViewHolder(Context context, View itemView, ActionListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;
        // The row and its menu button share this handler, which tells them apart by view id.
        itemView.setOnClickListener(this);
        itemView.findViewById(R.id.item_consumer_menu).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_consumer_menu) {
            // The wrapper applies the option menu style to the popup's views.
            ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.ConsumerOptionMenuStyle);
            PopupMenu optionMenu = new PopupMenu(wrapper, v);
            optionMenu.setOnMenuItemClickListener(this);
            if(isProvider) {
                optionMenu.inflate(R.menu.provider_menu);
            } else {
                optionMenu.inflate(R.menu.consumer_menu);
            }

            // The popup is shown through this helper rather than PopupMenu.show(), which lets
            // icons be forced visible. The PopupMenu supplies the inflated menu and the item click
            // listener.
            MenuPopupHelper optionMenuHelper = new MenuPopupHelper(wrapper, (MenuBuilder) optionMenu.getMenu(), v, false, R.attr.popupMenuStyle, 0);
            // The helper needs an anchor view. If tryShow() fails, the popup could not be shown.
            optionMenuHelper.setForceShowIcon(true);

            if (!optionMenuHelper.tryShow()) {
                throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
            }
        } else {
            if (listener != null) {
                listener.onAction(sectionIndex, itemPosition, ActionType.DETAIL);
            }
        }
    }

    /**
     * Provider rows offer update and delete of the consumer; consumer rows accept or decline the
     * provider's share. The choice reaches the listener like a row tap, with its action.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        ActionType action;
        int id = item.getItemId();
        if (id == R.id.option_update) {
            action = ActionType.UPDATE;
        } else if (id == R.id.option_delete) {
            action = ActionType.DELETE;
        } else if (id == R.id.option_accept) {
            action = ActionType.VALIDATE;
        } else if (id == R.id.option_decline) {
            action = ActionType.DECLINE;
        } else {
            // Unknown items return false, which leaves them unhandled and the listener uncalled.
            return false;
        }
        // With no listener the choice is still consumed, because true is returned.
        if (listener != null) {
            listener.onAction(sectionIndex, itemPosition, action);
        }
        return true;
    }
}
