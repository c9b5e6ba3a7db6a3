package app.listener;

import app.ui.menu.MenuItem;

/**
 * Receives clicks on the side menu rows (MenuItemHolder) and on the header buttons
 * (MenuHeaderHolder); implemented by MenuFragment.
 */
public interface MenuListener {

	/**
	 * A parent of -1 with a negative position reports one of the header buttons; item is null then.
	 */
	void onMenuItemClick(int parentPosition, int position, MenuItem item);
}
