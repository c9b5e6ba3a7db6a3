/*
 * Sets the saved night_mode preference from the observed product. A product whose code is
 * "OffreJeune" stores "izzy", while any other product, or null, turns a stored "izzy" back to
 * "normal".
 */
package app.ui.base;

import androidx.lifecycle.Observer;
import app.model.Product;

import base.util.AppUtils;

import com.brilerix.internet.ui.activities.SplashActivity;

public final class SplashModeObserver implements Observer<Product> {
    public final SplashActivity activity;

    @Override
    public final void onChanged(Product product) {
        // The current mode is read first so that a stored mode other than "izzy" is left
        // unchanged.
        String nightMode = AppUtils.getNightMode(activity);
        if (product != null && "OffreJeune".equals(product.code)) {
            AppUtils.savePreference(activity, "night_mode", "izzy");
        } else if ("izzy".equals(nightMode)) {
            AppUtils.savePreference(activity, "night_mode", "normal");
        }
    }

    public SplashModeObserver(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }
}
