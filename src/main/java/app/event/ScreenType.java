package app.event;

/**
 * Enumeration of screen types used to identify different UI screens.
 * Each value represents a distinct screen or feature section.
 */
public enum ScreenType {
	/**
	 * Each value names one screen handed to SectionListener.onSection; keep the names stable for
	 * routing.
	 */
	SHAKE_AND_WIN,
	SCRATCH_CARD,
	FLEXY_HISTORY,
	SUBSCRIBER_INFO,
	CONNECTED_PRODUCT,
	SUPPLEMENTARY_INFO,
	SUBSCRIPTION_HISTORY,
	ILLEGIBLE_SERVICES,
	ILLEGIBLE_PRODUCTS,
	ILLEGIBLE_FLASH,
	INVOICES,
	SHARED_PACKAGES,
	EXTRA_RECIPE,
	EXTRA_PROVERB,
	EXTRA_PRAYERS,
	RANATI_SUBSCRIBER,
	RANATI_SERVICES,
	RANATI_CATEGORY,
	OFFER_CATALOG,
	RADIO_CHANNELS,
	AVAILABLE_SERVICES;
}
