package app.otp.sms;

import b.n.a_2;
import b.p.q;

import app.model.Product;

import com.brilerix.internet.ui.activities.otp.CheckActivity;

public final class NightModeObserver implements q {
   public final CheckActivity activity;

   public NightModeObserver(CheckActivity activity) {
      this.activity = activity;
   }

   /**
    * Reacts to each product value that the activity observes and rewrites the stored night_mode
    * preference to match.
    */
   @Override
   public final void a(Object o) {
      CheckActivity activity = this.activity;
      Product product = (Product)o;
      // reading the static field initializes CheckActivity
      int state = CheckActivity.state;
      // A null product is handled like any product other than OffreJeune. An izzy mode is reset to
      // normal, and any other stored mode is left unchanged.
      String nightMode = a_2.J(activity);
      // the OffreJeune product uses the izzy night mode, any other product falls back from it to normal
      if (product != null && "OffreJeune".equals(product.code)) {
         a_2.C0(activity, "night_mode", "izzy");
      } else if ("izzy".equals(nightMode)) {
         a_2.C0(activity, "night_mode", "normal");
      }
   }
}
