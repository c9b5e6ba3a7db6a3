/*
 * Fills the prayer-times card of a RamadanFragment whenever the observed InfoItem changes. With an
 * item, a CardAdapter list and a live view, it shows the container, writes today's Gregorian and
 * Hijri dates plus the item's localized name, and hands the item's informations to the list
 * adapter. In every other case it hides the container. The Hijri date comes from java.time or from
 * the threetenbp backport, chosen by the running API level.
 */
package app.ui.fragments;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import app.home.cards.CardAdapter;
import app.model.InfoItem;
import app.util.text.DateUtils;

import androidx.lifecycle.Observer;

import base.util.AppUtils;

import com.brilerix.kossayinfo.R;

import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

public final class PrayersObserver implements Observer<InfoItem> {
    public final RamadanFragment fragment;

    public PrayersObserver(RamadanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(InfoItem infoItem) {
        // Both conditions must hold to fill the card; a null item or another adapter type falls
        // through to the hiding branch at the end.
        if (infoItem != null && fragment.prayersList.getAdapter() instanceof CardAdapter) {
            // The view can be null while it does not exist; then nothing is shown or hidden.
            if (fragment.getView() != null) {
                fragment.getView().findViewById(R.id.prayers_container).setVisibility(View.VISIBLE);
                Calendar calendar = Calendar.getInstance();
                String hijriDate;
                // java.time and its HijrahDate exist only from API 26 (O), so older devices take
                // the backport branch below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    HijrahDate hijrahNow = HijrahDate.now();
                    DateTimeFormatter dayFormatter = DateTimeFormatter.ofPattern("dd");
                    DateTimeFormatter yearFormatter = DateTimeFormatter.ofPattern("yyyy");
                    Object[] args = new Object[3];
                    args[0] = dayFormatter.format(hijrahNow);
                    String[] months = fragment.context.getResources().getStringArray(R.array.hijri_months);
                    // MONTH_OF_YEAR runs 1 to 12 and indexes the array directly, so entry 0 is
                    // skipped; if the array had only 12 entries, month 12 would fail the bounds
                    // check and print as the number 12.
                    int month = hijrahNow.get(ChronoField.MONTH_OF_YEAR);
                    args[1] = month > 0 && month < months.length ? months[month]
                            : DateTimeFormatter.ofPattern("MM").format(hijrahNow);
                    args[2] = yearFormatter.format(hijrahNow);
                    // The three parts are passed as the varargs array, giving day, month name and
                    // year separated by spaces.
                    hijriDate = String.format("%s %s %s", args);
                } else {
                    // Same Hijri date computed with the bundled backport for older devices
                    org.threeten.bp.chrono.HijrahDate hijrahDate = org.threeten.bp.chrono.HijrahDate.now();
                    org.threeten.bp.format.DateTimeFormatter dayFormatter = org.threeten.bp.format.DateTimeFormatter.ofPattern("dd");
                    org.threeten.bp.format.DateTimeFormatter yearFormatter = org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyy");
                    Object[] args = new Object[3];
                    args[0] = dayFormatter.format(hijrahDate);
                    String[] months = fragment.context.getResources().getStringArray(R.array.hijri_months);
                    int month = hijrahDate.get(org.threeten.bp.temporal.ChronoField.MONTH_OF_YEAR);
                    args[1] = month > 0 && month < months.length ? months[month]
                            : org.threeten.bp.format.DateTimeFormatter.ofPattern("MM").format(hijrahDate);
                    args[2] = yearFormatter.format(hijrahDate);
                    hijriDate = String.format("%s %s %s", args);
                }
                // The Gregorian line and the Hijri line are joined with a newline into the single
                // prayers_date text.
                String date = DateUtils.formatDate(calendar.getTime(), "EEEE dd MMMM yyyy");
                ((TextView) fragment.getView().findViewById(R.id.prayers_date)).setText(String.format("%s\n%s", date, hijriDate));
                ((TextView) fragment.getView().findViewById(R.id.prayers_dept)).setText(infoItem.name.getText(AppUtils.getLanguage(fragment.context)));

                ((CardAdapter) fragment.prayersList.getAdapter()).items = infoItem.informations;
                fragment.prayersList.getAdapter().notifyDataSetChanged();
                // Returning here keeps the hiding step below from undoing the visible state just
                // set.
                return;
            }
        }
        if (fragment.getView() != null) {
            fragment.getView().findViewById(R.id.prayers_container).setVisibility(View.GONE);
        }
    }
}
