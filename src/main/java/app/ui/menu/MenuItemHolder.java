/*
 * Holds one menu item row and reports a click anywhere on the row to the listener, with the depth,
 * adapter position and item that MenuAdapter last bound.
 */
package app.ui.menu;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.listener.MenuListener;
import app.ui.fragments.MenuFragment;

public class MenuItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    //region Fields

    public MenuItem item;
    public int depth;
    public int position;
    public final Context context;
    public final MenuListener listener;

    //endregion

    //region Constructors

    public MenuItemHolder(View view, Context context, MenuListener listener) {
        super(view);
        this.context = context;
        this.listener = listener;
        view.setOnClickListener(this);
    }

    //endregion

    //region Overridden

    @Override
    public void onClick(View v) {
        // The listener must be a MenuFragment, or the cast throws; item may be null for an empty
        // row.
        if (listener != null) {
            ((MenuFragment) listener).onMenuItemClick(depth, position, item);
        }
    }

    //endregion
}
