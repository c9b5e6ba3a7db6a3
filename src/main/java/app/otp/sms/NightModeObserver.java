package app.otp.sms;

import base.util.AppUtils;
import androidx.lifecycle.Observer;

import app.model.Product;

import com.brilerix.internet.ui.activities.otp.CheckActivity;

public final class NightModeObserver implements Observer<Product> {
   public final CheckActivity activity;

   public NightModeObserver(CheckActivity activity) {
      this.activity = activity;
   }

   /**
    * Reacts to each product value that the activity observes and rewrites the stored night_mode
    * preference to match.
    */
   @Override
   public final void onChanged(Product product) {
      // reading the static field initializes CheckActivity
      int state = CheckActivity.state;
      // A null product is handled like any product other than OffreJeune. An izzy mode is reset to
      // normal, and any other stored mode is left unchanged.
      String nightMode = AppUtils.getNightMode(activity);
      // the OffreJeune product uses the izzy night mode, any other product falls back from it to normal
      if (product != null && "OffreJeune".equals(product.code)) {
         AppUtils.savePreference(activity, "night_mode", "izzy");
      } else if ("izzy".equals(nightMode)) {
         AppUtils.savePreference(activity, "night_mode", "normal");
      }
   }
}
