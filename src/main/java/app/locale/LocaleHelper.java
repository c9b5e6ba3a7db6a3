package app.locale;

import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies a locale chosen by code to the app resources and the JVM default; any failure is printed
 * and otherwise ignored.
 */
public class LocaleHelper {

  public static final Locale defaultLocale;

  static {
    // Captured once at class load, before setAppLocale can change it, so an empty code can restore
    // the startup locale.
    defaultLocale = Locale.getDefault();
  }

  public static void setAppLocale(ContextWrapper cw, String code, boolean reset) {
    // An empty code does nothing unless reset is set, in which case the startup locale is restored.
    if (!code.equals("") || reset) {
      try {
        Locale locale = null;
        if (code.equals("")) {
          locale = defaultLocale;
        } else if (!code.contains("-r") && !code.contains("-")) {
          String country = "";
          if (code.contains("ar") || code.contains("AR")) {
            country = "DZ";
          }
          locale = new Locale(code, country);
        } else {
          // Splits "fr-rCA" or "fr-CA" into language and region; a code with "-" but nothing after
          // it leaves parts with one element and the exception is caught.
          String[] parts = code.split("-(r)?");
          locale = new Locale(parts[0], parts[1]);
        }
        if (locale != null) {
          Resources res = cw.getBaseContext().getResources();
          Configuration conf = res.getConfiguration();
          conf.locale = locale;
          conf.setLayoutDirection(locale);
          res.updateConfiguration(conf, res.getDisplayMetrics());
          Locale.setDefault(locale);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
