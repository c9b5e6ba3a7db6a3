package app.listener;

import app.event.ScreenType;

/**
 * Navigation callback for routing the application to a specific screen by its {@link ScreenType}.
 */
public interface SectionListener {

	/**
	 * Called with the screen the application should move to.
	 */
	void onSection(final ScreenType screenType);
}
