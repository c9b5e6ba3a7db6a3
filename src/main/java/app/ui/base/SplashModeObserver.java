package app.ui.base;

import app.model.Product;

import b.n.a_2;

import com.brilerix.internet.ui.activities.SplashActivity;

public final class SplashModeObserver implements b.p.q {
    public final SplashActivity activity;

    @Override
    public final void a(Object obj) {
        SplashActivity activity = this.activity;
        Product product = (Product) obj;
        String nightMode = a_2.J(activity);
        // The OffreJeune product forces the "izzy" mode. Any other product, or null, only turns
        // "izzy" back into "normal" and leaves other stored modes unchanged.
        if (product != null && "OffreJeune".equals(product.code)) {
            a_2.C0(activity, "night_mode", "izzy");
        } else if ("izzy".equals(nightMode)) {
            a_2.C0(activity, "night_mode", "normal");
        }
    }

    public SplashModeObserver(SplashActivity splashActivity) {
        this.activity = splashActivity;
    }
}
