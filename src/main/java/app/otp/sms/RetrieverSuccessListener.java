package app.otp.sms;

import android.util.Log;

import c.d.a.c.m.f_2;

import com.brilerix.internet.ui.activities.otp.CheckActivity;

/**
 * Shared stateless listener for a successful start of the SMS retriever. The Void result has no
 * content and is ignored.
 */
public final class RetrieverSuccessListener implements f_2<Void> {
   public static final RetrieverSuccessListener INSTANCE = new RetrieverSuccessListener();

   @Override
   public final void c(Void result) {
      // reading the static field initializes CheckActivity
      int state = CheckActivity.state;
      // The success is logged at debug level under the "SMS" tag.
      Log.d("SMS", "Successfully started retriever");
   }
}
