package app.ui.fragments;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import app.home.cards.CardAdapter;
import app.model.InfoItem;
import app.util.text.DateUtils;

import b.p.q;

import c.d.a.d.a_2;

import com.brilerix.kossayinfo.R;

import j.a.a.o;

import java.text.SimpleDateFormat;
import java.time.chrono.HijrahDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

/**
 * Fills the prayers card with today's civil and Hijri dates, the department name and the prayer
 * times, or hides the card when there is no data.
 */
public final class PrayersObserver implements q<InfoItem> {
    public final RamadanFragment fragment;

    public PrayersObserver(RamadanFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void a(InfoItem infoItem) {
        RamadanFragment fragment = this.fragment;
        // Data is applied only when the list already has a CardAdapter; null data or any other
        // adapter falls through to hiding the container.
        if (infoItem != null && fragment.prayersList.getAdapter() instanceof CardAdapter) {
            // H can be null while the view does not exist; then nothing is shown or hidden.
            if (fragment.H != null) {
                fragment.H.findViewById(R.id.prayers_container).setVisibility(View.VISIBLE);
                Calendar c = Calendar.getInstance();
                Context context = fragment.context;
                SimpleDateFormat dateFormat = DateUtils.dateFormat;
                String hijriDate;
                // java.time HijrahDate exists only from API 26, so older devices take the other
                // branch.
                if (Build.VERSION.SDK_INT >= 26) {
                    HijrahDate hijrahNow = HijrahDate.now();
                    DateTimeFormatter dayFormatter = DateTimeFormatter.ofPattern("dd");
                    DateTimeFormatter yearFormatter = DateTimeFormatter.ofPattern("yyyy");
                    Object[] args = new Object[3];
                    args[0] = dayFormatter.format(hijrahNow);
                    String[] months = context.getResources().getStringArray(R.array.hijri_months);
                    int month = hijrahNow.get(ChronoField.MONTH_OF_YEAR);
                    // The month index is used directly into hijri_months, so index 0 and values
                    // past the array fall back to the numeric month; for month 9 the array needs
                    // at least ten entries.
                    args[1] = month > 0 && month < months.length ? months[month]
                            : DateTimeFormatter.ofPattern("MM").format(hijrahNow);
                    args[2] = yearFormatter.format(hijrahNow);
                    hijriDate = String.format("%s %s %s", args);
                } else {
                    // Same Hijri date computed with the bundled backport for older devices
                    int[] hijrahTable = j.a.a.s.j_2.k_2;
                    Map<String, String> aliases = o.d;
                    // The device zone id is first mapped through the alias table, then parsed by
                    // the same rules as ZoneId.of: "Z", fixed offsets, UTC/GMT/UT with or without
                    // an offset, or a region id.
                    String zoneId = TimeZone.getDefault().getID();
                    Map<String, String> aliasMap = o.d;
                    a_2.V(zoneId, "zoneId");
                    a_2.V(aliasMap, "aliasMap");
                    String alias = aliasMap.get(zoneId);
                    if (alias != null) {
                        zoneId = alias;
                    }
                    a_2.V(zoneId, "zoneId");
                    o zone;
                    if (zoneId.equals("Z")) {
                        zone = j.a.a.p.i;
                    } else {
                        if (zoneId.length() == 1) {
                            // A single character other than "Z" is rejected and throws, which
                            // would stop this update.
                            throw new j.a.a.a_2("Invalid zone: " + zoneId);
                        }
                        if (!zoneId.startsWith("+") && !zoneId.startsWith("-")) {
                            if (!zoneId.equals("UTC") && !zoneId.equals("GMT") && !zoneId.equals("UT")) {
                                if (!zoneId.startsWith("UTC+") && !zoneId.startsWith("GMT+")
                                        && !zoneId.startsWith("UTC-") && !zoneId.startsWith("GMT-")) {
                                    if (!zoneId.startsWith("UT+") && !zoneId.startsWith("UT-")) {
                                        zone = j.a.a.q.A(zoneId, true);
                                    } else {
                                        j.a.a.p offset = j.a.a.p.A(zoneId.substring(2));
                                        zone = offset.e == 0 ? new j.a.a.q("UT", offset.y())
                                                : new j.a.a.q("UT" + offset.f, offset.y());
                                    }
                                } else {
                                    j.a.a.p offset = j.a.a.p.A(zoneId.substring(3));
                                    zone = offset.e == 0 ? new j.a.a.q(zoneId.substring(0, 3), offset.y())
                                            : new j.a.a.q(zoneId.substring(0, 3) + offset.f, offset.y());
                                }
                            } else {
                                zone = new j.a.a.q(zoneId, j.a.a.p.i.y());
                            }
                        } else {
                            zone = j.a.a.p.A(zoneId);
                        }
                    }
                    j.a.a.s.i_2 chronology = j.a.a.s.i_2.f;
                    j.a.a.e_2 minDate = j.a.a.e_2.g;
                    long currentTimeMillis = System.currentTimeMillis();
                    j.a.a.d_2 epoch = j.a.a.d_2.f;
                    // Splits milliseconds into whole seconds and nanoseconds with floor division,
                    // so 1500 ms gives 1 s and 500000000 ns, and negative values stay consistent.
                    j.a.a.d_2 instant = j.a.a.d_2.x(a_2.v(currentTimeMillis, 1000L),
                            a_2.x(currentTimeMillis, 1000) * 1000000);
                    j.a.a.p zoneOffset = zone.y().a(instant);
                    j.a.a.u.c_2 hijrahDate = (j.a.a.s.j_2) chronology
                            .h(j.a.a.e_2.R(a_2.v(instant.d + zoneOffset.e, 86400L)));
                    j.a.a.t.a_2 dayFormatter = j.a.a.t.a_2.b("dd");
                    j.a.a.t.a_2 yearFormatter = j.a.a.t.a_2.b("yyyy");
                    Object[] args = new Object[3];
                    args[0] = dayFormatter.a(hijrahDate);
                    String[] months = context.getResources().getStringArray(R.array.hijri_months);
                    int month = hijrahDate.p(j.a.a.v.a_2.MONTH_OF_YEAR);
                    args[1] = month > 0 && month < months.length ? months[month]
                            : j.a.a.t.a_2.b("MM").a(hijrahDate);
                    args[2] = yearFormatter.a(hijrahDate);
                    hijriDate = String.format("%s %s %s", args);
                }
                // Week-based year "YYYY" can differ from the calendar year in the last days of
                // December or the first days of January.
                String date = DateUtils.formatDate(c.getTime(), "EEEE dd MMMM YYYY");
                ((TextView) fragment.H.findViewById(R.id.prayers_date)).setText(String.format("%s\n%s", date, hijriDate));
                ((TextView) fragment.H.findViewById(R.id.prayers_dept)).setText(infoItem.name.getText(b.n.a_2.K(fragment.context)));

                ((CardAdapter) fragment.prayersList.getAdapter()).items = infoItem.informations;
                // Notifies the adapter after its items are replaced so the list redraws.
                fragment.prayersList.getAdapter().a.b();
                return;
            }
        }
        if (fragment.H != null) {
            fragment.H.findViewById(R.id.prayers_container).setVisibility(View.GONE);
        }
    }
}
