/*
 * Holds the menu's header row and turns clicks on its photo, display-mode and notification buttons
 * into onMenuItemClick calls with depth -1 and a null item. The second argument tells the buttons
 * apart: -1 for display mode, -2 for the photo and -3 for notifications. Item rows always pass
 * positions of 1 or more.
 */
package app.ui.menu;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.MenuListener;
import app.ui.fragments.MenuFragment;

import com.brilerix.kossayinfo.R;

public class MenuHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final Context context;
    public final MenuListener listener;

    public MenuHeaderHolder(View view, Context context, MenuListener listener) {
        super(view);
        this.context = context;
        this.listener = listener;
        // The layout must contain all three buttons; a missing one makes this call throw.
        view.findViewById(R.id.update_pic_btn).setOnClickListener(this);
        view.findViewById(R.id.display_mode_btn).setOnClickListener(this);
        view.findViewById(R.id.notification_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.display_mode_btn) {
            if (listener != null) {
                // The listener must be a MenuFragment; any other MenuListener makes this cast
                // throw.
                MenuFragment menuFragment = (MenuFragment) listener;
                menuFragment.onMenuItemClick(-1, -1, null);
            }
        } else if (v.getId() == R.id.update_pic_btn) {
            if (listener != null) {
                MenuFragment menuFragment = (MenuFragment) listener;
                menuFragment.onMenuItemClick(-1, -2, null);
            }
        } else if (v.getId() == R.id.notification_btn) {
            if (listener != null) {
                MenuFragment menuFragment = (MenuFragment) listener;
                menuFragment.onMenuItemClick(-1, -3, null);
            }
        }
    }
}
