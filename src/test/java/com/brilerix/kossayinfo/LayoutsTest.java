/*
 * Checks every layout resource against a table of what the app's classes expect to find in it,
 * once per theme value. LAYOUTS holds one string per layout file. The test first requires the
 * names in LAYOUTS to match the files in src/main/res/layout exactly. Then, for each theme, it
 * stores the night_mode preference, creates a HistoryActivity and inflates every layout with that
 * activity's inflater. Each comma-separated entry after a colon is parsed by ENTRY in check, which
 * finds the id through the reflective id helper and tests the view, or its parent, against the
 * class that TYPES maps the entry's type word to. A last assertion for each theme checks the
 * circle constraint of the bundle icon's layout params.
 */
package com.brilerix.kossayinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;

import base.util.AppUtils;
import com.brilerix.internet.AppDelegate;
import com.brilerix.internet.ui.activities.HistoryActivity;
import com.brilerix.internet.ui.controls.CircleTextView;
import com.brilerix.internet.ui.controls.PinEditText.PinEditText;
import com.brilerix.internet.ui.controls.RippleRelativeLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.tabs.TabLayout;
import de.hdodenhof.circleimageview.CircleImageView;
import harness.StandInTestRunner;

/**
 * Every layout inflates in each of the app's themes, with the views its classes look up, of the
 * types they cast to. "id? Type": looked up with a null check; "@ Type": the root; "!id": must not
 * be there; "a/b": b inside a; "id< Type": the view's parent (its LayoutParams are cast).
 */
@RunWith(StandInTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LayoutsTest {

	/**
	 * Each string is a layout name, a colon, then comma-separated entries. A range such as
	 * "et1..14 PinEditText" expands to ids et1 through et14, each checked as a PinEditText. A name
	 * with nothing after the colon, such as activity_splash, is only inflated. Any type word used
	 * must be a simple class name that TYPES holds.
	 */
	private static final String[] LAYOUTS = {
		"activity_check: number_input EditText, code_input EditText, login_number_layout View, login_code_layout View, code_message TextView, number_send_btn View, code_send_btn View",
		"activity_history: toolbar? Toolbar, swiperefresh SwipeRefreshLayout, history_list RecyclerView",
		"activity_invoices: toolbar? Toolbar, swiperefresh SwipeRefreshLayout, invoices_list RecyclerView",
		"activity_navigation: navigation_container FrameLayout, navigation_bar BottomNavigationView",
		"activity_ocr: toolbar? Toolbar, ocr_surface SurfaceView",
		"activity_qr_scanner: qr_surface SurfaceView, qr_code_txt TextView, qr_send_btn Button",
		"activity_rbt_categories: toolbar? Toolbar, swiperefresh SwipeRefreshLayout, rbt_list RecyclerView",
		"activity_rbt_user: toolbar? Toolbar, swiperefresh SwipeRefreshLayout, rbt_list RecyclerView",
		"activity_splash:",
		"activity_sup_parameters: toolbar? Toolbar, parameters_list RecyclerView",
		"activity_webview: toolbar? Toolbar, web_view WebView",
		"dialog_bip_sms: pager_tabs TabLayout, bip_sms_appelle_moi_btn RadioButton, bip_sms_flexili_btn RadioButton, number_edittext_bipsms EditText, phone_container_bipsms View, actions_container_bipsms View, confirm_container View, number_container_bipsms LinearLayout, contact_btn View, phone_btn View, confirm_btn View, cancel_btn View",
		"dialog_bonus: dialog_bonus_name TextView, bundles_container LinearLayout, cancel_btn View, confirm_btn View",
		"dialog_charge: pager_tabs TabLayout, cancel_btn View, confirm_btn View, plus_btn View, minus_btn View, capture_btn AppCompatImageButton, card_container View, epaiement_container View, tranquilo_container View, flexy_arrow AppCompatImageView, epaiement_amount AppCompatTextView, epaiement_header RelativeLayout, eflexy_container LinearLayout, txt_flexy View, eflexy_confirm_btn View, et1..14 PinEditText, tranquilo_sub_container LinearLayout",
		"dialog_contact: contact_title TextView, number_edittext EditText, phone_container View, confirm_container View, actions_container View, phone_btn View, cancel_btn View, contact_btn View, confirm_btn View, number_container LinearLayout",
		"dialog_disconnect: pin2_edittext EditText, number_edittext EditText, pager_tabs TabLayout, cancel_btn View, confirm_btn View",
		"dialog_flexy: flexy_unit_txt TextView, flexy_intro_txt TextView, flexy_value_txt TextView, flexy_price_txt TextView, number_edittext EditText, phone_container View, confirm_container View, actions_container View, pager_tabs TabLayout, plus_btn View, minus_btn View, phone_btn View, cancel_btn View, contact_btn View, confirm_btn View, progress_bar View, number_container LinearLayout",
		"dialog_flexy_success: amount_desc_txt TextView, type_txt TextView, amount_txt TextView, contact_container LinearLayout, send_btn View, share_btn View, cancel_btn View, success_img ImageView",
		"dialog_generic: neutral_btn Button, negative_btn Button, positive_btn Button, alert_title TextView, alert_message TextView, alert_img? AppCompatImageView",
		"dialog_invoices_payment: pager_tabs TabLayout, poste_radio_btn RadioButton, cib_radio_btn RadioButton, epaiement_check_terms CheckBox, cib_btn View, poste_btn View, confirm_btn View, cancel_btn View, terms_conditions_url View, invoices_pay_amount TextView",
		"dialog_list: departments_list RecyclerView",
		"dialog_loading: loader_txt TextView, loader_image? AppCompatImageView, progress RippleRelativeLayout",
		"dialog_migration: confirm_btn AppCompatButton, migration_intro_txt TextView, migration_desc_txt TextView, migrations_list RecyclerView, cancel_btn View",
		"dialog_offer: dialog_offer_name TextView, dialog_offer_price TextView, bundles_container LinearLayout, confirm_btn View, cancel_btn View",
		"dialog_offer_success: dialog_offer_description TextView, confirm_btn TextView, share_btn View, cancel_btn View",
		"dialog_picture: camera_btn View, gallery_btn View",
		"dialog_pin_code: pin_edittext EditText, cancel_btn View, confirm_btn View",
		"dialog_puk: number_edittext EditText, pin2_edittext EditText, pager_tabs TabLayout, cancel_btn View, confirm_btn View",
		"dialog_radio_day_program: programs_list RecyclerView",
		"dialog_radio_detail: tablayout TabLayout, viewpager ViewPager",
		"dialog_radio_program: program_title TextView, program_time TextView, program_description TextView, program_image CircleImageView",
		"dialog_service_detail: bonus_detail_title AppCompatTextView, bonus_detail_description AppCompatTextView",
		"dialog_shake_prize: shake_product_name TextView, shake_product_price TextView, shake_subscribe_btn View, shake_cancel_btn View",
		"dialog_sharing: number_edittext EditText, phone_container View, actions_container View, confirm_container View, dialog_sharing_thresholds RecyclerView, phone_btn View, cancel_btn View, contact_btn View, confirm_btn View, number_container LinearLayout",
		"dialog_version: version_description TextView, negative_btn Button, positive_btn Button",
		"fragment_family: swiperefresh SwipeRefreshLayout, shares_list RecyclerView",
		"fragment_faq: swiperefresh SwipeRefreshLayout, pager_tabs TabLayout, faq_list RecyclerView",
		"fragment_flexy: swiperefresh SwipeRefreshLayout, transactions_list RecyclerView, ask_btn View, send_btn View",
		"fragment_gaming: indicator? TabLayout, view_pager ViewPager, pager_container? View",
		"fragment_home: swiperefresh SwipeRefreshLayout, packages_indicator TabLayout, packages_pager ViewPager, packages_container? View, flash_container View, flash_list RecyclerView, plans_container View, plans_list RecyclerView, history_container View, no_history_container View, historic_list RecyclerView, credit_txt TextView, credit_container View, phone_txt TextView, bonus_container RecyclerView, mgm_btn View, plus_btn View, offers_btn View, recharge_btn View, walk_container View, walk_play AppCompatImageView, walk_convert View, walk_indicator LinearProgressIndicator, walk_count TextView, walk_steps_container LinearLayout, walk_img AppCompatImageView",
		"fragment_links: links_list RecyclerView",
		"fragment_menu: menu_list RecyclerView",
		"fragment_offers: swiperefresh SwipeRefreshLayout, pager_tabs TabLayout, offers_list RecyclerView",
		"fragment_quiz: indicator? TabLayout, view_pager ViewPager, pager_container? View",
		"fragment_radio: indicator? TabLayout, view_pager ViewPager, pager_container? View, channels_list RecyclerView",
		"fragment_ramadan: swiperefresh SwipeRefreshLayout, prayers_dept TextView, proverbs_list RecyclerView, prayers_list RecyclerView, prayers_container View, prayers_date TextView",
		"fragment_ranati: rbt_settings_btn View, swiperefresh SwipeRefreshLayout, categories_list RecyclerView, tones_list RecyclerView, my_tones_container View",
		"fragment_replay: replay_list RecyclerView",
		"fragment_services: pager ViewPager, pager_tabs TabLayout",
		"item_activation_history: item_activation_name TextView, item_activation_date TextView, item_activation_price TextView, item_reactivation AppCompatImageView",
		"item_ads_image: cardView CardView, advertising_img ImageView",
		"item_bonus: bonus_title? TextView, bonus_desc? TextView, bonus_img? AppCompatImageView, bonus_detail? AppCompatImageView, bonus_image_container RelativeLayout",
		"item_bundle_icon: @ ImageView",
		"item_consumer: item_consumer_menu View, item_consumer_msisdn TextView, item_consumer_status AppCompatImageView, item_consumer_separator View, item_thresholds_list RecyclerView",
		"item_dialog_offer_bundle: bundle_quota TextView, bundle_description TextView",
		"item_dialog_offer_bundle_bold: bundle_quota TextView, bundle_description TextView",
		"item_emergency: emergency_name_txt? TextView, emergency_desc_txt? TextView, emergency_value_txt? TextView, emergency_img? AppCompatImageView, emergency_icon? AppCompatImageView",
		"item_emergency_image: emergency_name_txt? TextView, emergency_desc_txt? TextView, emergency_value_txt? TextView, emergency_img? AppCompatImageView, emergency_icon? AppCompatImageView",
		"item_empty: item_empty TextView",
		"item_expandable_faq: response_layout View, faq_question TextView, faq_response TextView",
		"item_expandable_package: package_name TextView, offer_price TextView, offer_validity TextView, bundls_layout LinearLayout",
		"item_expandable_radio_program: description_layout LinearLayout, program_head_container CardView, program_title TextView, program_time TextView, program_description TextView, program_image CircleImageView",
		"item_flexy_contact: @ LinearLayout, contact_txt TextView, contact_img AppCompatImageView",
		"item_flexy_transaction: transaction_name TextView, transaction_amount_in TextView, transaction_amount_out TextView, transaction_date TextView, transaction_status AppCompatImageView",
		"item_image_link: emergency_name_txt? TextView, emergency_desc_txt? TextView, emergency_value_txt? TextView, emergency_img? AppCompatImageView, emergency_icon? AppCompatImageView",
		"item_invoice: invoice_id_txt TextView, invoice_period_txt TextView, invoice_due_date_txt TextView, invoice_total_txt TextView, invoice_remaining_txt TextView, invoice_pay Button",
		"item_invoice_header: invoice_unpaid_txt TextView, free_amount_txt EditText, free_amount_pay Button, free_amount_container View",
		"item_menu_header: menu_header_profile TextView, menu_header_phone TextView, display_mode_btn AppCompatImageView, notification_btn AppCompatImageView, update_pic_btn CircleImageView",
		"item_menu_primary: menu_icon ImageView, menu_text TextView, menu_arrow ImageView",
		"item_offer_bundle: bundle_type AppCompatImageView, bundle_quota TextView",
		"item_offer_bundle_long: bundle_type AppCompatImageView, bundle_comercial_name TextView, bundle_quota TextView",
		"item_offer_consultation: cardView CardView, cardView/bundles_container ConstraintLayout, cardView/item_consultation_bundle_progress CircleTextView, cardView/item_consultation_bundle_initial TextView, cardView/item_consultation_bundle_remaining TextView, item_consultation_title TextView, item_consultation_time CircleTextView, item_consultation_time_initial TextView, item_consultation_time_remaining TextView, time_btn< ConstraintLayout, date_btn< ConstraintLayout",
		"item_offer_data: data_offer_quota TextView, data_offer_validity TextView, data_offer_price TextView",
		"item_offer_flash: flash_name TextView, flash_old_price TextView, flash_new_price TextView, flash_days TextView, flash_hours TextView, flash_mins TextView, flash_secs TextView, bundles_container LinearLayout",
		"item_offer_pag: pag_offer_name TextView, pag_offer_validity TextView, pag_offer_price TextView",
		"item_offer_voice: offer_name TextView, offer_price TextView, offer_validity TextView, bundles_container LinearLayout",
		"item_parameter_container: topic_name TextView, topic_list RecyclerView, see_more? View",
		"item_prayer: emergency_name_txt? TextView, emergency_desc_txt? TextView, emergency_value_txt? TextView, emergency_img? AppCompatImageView, emergency_icon? AppCompatImageView",
		"item_product_title: product_name TextView",
		"item_rbt_user: item_status_txt TextView, item_status_btn SwitchCompat",
		"item_scoop: emergency_name_txt? TextView, emergency_desc_txt? TextView, emergency_value_txt? TextView, emergency_img? AppCompatImageView, emergency_icon? AppCompatImageView",
		"item_sharing_consumer: consumers_list RecyclerView, offer_name? TextView, bundles_container? LinearLayout, item_sharing_add? ImageView",
		"item_sharing_provider: consumers_list RecyclerView, offer_name? TextView, bundles_container? LinearLayout, item_sharing_add? ImageView",
		"item_sharing_threshold: item_threshold_type TextView, item_threshold_percent TextView, item_threshold_progress ProgressBar",
		"item_sharing_threshold_editable: item_threshold_type TextView, item_threshold_level TextView, item_threshold_progress SeekBar, !item_threshold_percent",
		"item_single_choice: checkbox CheckedTextView",
		"item_tablelayout: @ TextView",
		"item_tone: tone_name? TextView, tone_singer? TextView",
		"item_tone_header: item_empty TextView",
		"item_tone_preview: play_btn? AppCompatImageView, download_btn? AppCompatImageView, gift_btn? AppCompatImageView, tone_player? View, background_item? View, tone_name? TextView, tone_singer? TextView, tone_price? TextView, tone_validity? TextView, tone_progress? ProgressBar, tone_track_duration? TextView, tone_track_current? TextView, tone_loading? RippleRelativeLayout",
		"item_tranquilo: tranquilo_amount TextView",
		"radio_channel_item: channel_item_image CircleImageView, current_program_title AppCompatTextView, current_program_time AppCompatTextView, current_program_infos LinearLayout, play_stop_btn ImageView, overlay_view RelativeLayout",
		"radio_channel_soon_item: channel_item_image CircleImageView, overlay_view RelativeLayout",
	};

	/**
	 * Maps a simple class name to its class, so the type word in an entry resolves to something
	 * isInstance can test. Entries with "View" accept any view, since every view is an instance of
	 * View.
	 */
	private static final Map<String, Class<?>> TYPES = new HashMap<>();

	static {
		for (Class<?> type : Arrays.asList(View.class, TextView.class, EditText.class, Button.class, ImageView.class,
				RadioButton.class, CheckBox.class, CheckedTextView.class, LinearLayout.class, RelativeLayout.class,
				FrameLayout.class, Toolbar.class, ProgressBar.class, SeekBar.class, SurfaceView.class, WebView.class,
				AppCompatTextView.class, AppCompatImageView.class, AppCompatButton.class, AppCompatImageButton.class,
				SwitchCompat.class, RecyclerView.class, SwipeRefreshLayout.class, ViewPager.class, CardView.class,
				ConstraintLayout.class, TabLayout.class, LinearProgressIndicator.class, BottomNavigationView.class,
				CircleImageView.class, CircleTextView.class, PinEditText.class, RippleRelativeLayout.class)) {
			// Keys are simple names, so two listed classes sharing a simple name would overwrite
			// each other and only the last one would be kept.
			TYPES.put(type.getSimpleName(), type);
		}
	}

	/**
	 * Groups: 1 is "!" for an id that must be absent (it always takes part, empty or not); 2 is an
	 * optional scope id before "/"; 3 is "@" or the id; 4 and 5 are a range's bounds; 6 is "?" or
	 * "<"; 7 is the type word. The reluctant id lets trailing digits go to the range: "et1..14"
	 * gives id "et" and bounds 1 and 14. Without a range, the id still has to stretch to the
	 * space, because matches() needs the whole entry. "cardView/item_consultation_bundle_progress
	 * CircleTextView" gives scope cardView and type CircleTextView. "!item_threshold_percent" has
	 * no type and is never looked up in TYPES.
	 */
	private static final Pattern ENTRY = Pattern.compile("(!?)(?:(\\w+)/)?(@|\\w+?)(?:(\\d+)\\.\\.(\\d+))?([?<]?)(?: (\\w+))?");

	@Test
	public void everyLayoutInflatesInEachThemeWithTheViewsItsClassesLookUp() throws Exception {
		// Sets on both sides make the comparison ignore order. A layout file with no entry fails
		// here, and so does an entry with no file.
		TreeSet<String> files = new TreeSet<>();
		for (String file : new File("src/main/res/layout").list()) {
			// Turns file names into resource names by dropping ".xml", so "dialog_offer.xml"
			// becomes "dialog_offer", the same form as the part of a LAYOUTS string before its
			// colon.
			files.add(file.replace(".xml", ""));
		}
		TreeSet<String> listed = new TreeSet<>();
		for (String layout : LAYOUTS) {
			listed.add(layout.substring(0, layout.indexOf(':')));
		}
		assertEquals(files, listed);

		// Each pass writes the night_mode preference before building a new activity, and inflates
		// with that activity's inflater and context, so whatever theme the activity takes from the
		// preference applies to every layout in the pass.
		for (String theme : new String[] {"normal", "night", "izzy"}) {
			AppUtils.savePreference(AppDelegate.instance, "night_mode", theme);
			// The activity is only created, not started or resumed; it serves here as a themed
			// context and inflater.
			HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class).create().get();
			LayoutInflater inflater = screen.getLayoutInflater();
			for (String layout : LAYOUTS) {
				String name = layout.substring(0, layout.indexOf(':'));
				// Inflating with attachToRoot false still takes the root's LayoutParams from the
				// parent. item_bundle_icon needs a ConstraintLayout parent so that its params are
				// ConstraintLayout.LayoutParams, which the assertion below casts to; every other
				// layout gets a FrameLayout.
				ViewGroup parent = name.equals("item_bundle_icon") ? new ConstraintLayout(screen) : new FrameLayout(screen);
				// Resolves the layout by name at run time. The file check above makes sure each
				// listed name has a layout file behind it.
				View root = inflater.inflate(screen.getResources().getIdentifier(name, "layout", screen.getPackageName()), parent, false);
				// Splitting "activity_splash:" yields one empty string, which the isEmpty test
				// skips, so such a layout is inflated but has nothing checked.
				for (String entry : layout.substring(layout.indexOf(':') + 1).split(",")) {
					if (!entry.trim().isEmpty()) {
						// The first argument names the theme, the layout and the entry, so a
						// failed assertion says exactly which expectation broke.
						check(theme + " " + name + " " + entry.trim(), root, entry.trim());
					}
				}
			}
			// the icons ConsultationFragment adds to the package's ring sit on a circle around it
			View icon = inflater.inflate(R.layout.item_bundle_icon, new ConstraintLayout(screen), false);
			// The cast works only because this icon was inflated into a ConstraintLayout. The
			// constraint must point at the ring view's id.
			assertEquals(R.id.item_consultation_bundle_progress, ((ConstraintLayout.LayoutParams) icon.getLayoutParams()).circleConstraint);
		}
	}

	/**
	 * Checks one entry against an inflated root. Without a range, both bounds are 0, so the loop
	 * runs once with the plain id. With "et1..14" it runs 14 times, for et1 through et14.
	 */
	private static void check(String what, View root, String entry) {
		Matcher m = ENTRY.matcher(entry);
		// An entry that does not fit ENTRY fails here, with the theme, layout and entry as the
		// message.
		assertTrue(what, m.matches());
		boolean absent = !m.group(1).isEmpty();
		// The scope id is looked up in the root; the entry's own id is then searched only inside
		// that scope's subtree.
		View scope = m.group(2) == null ? root : root.findViewById(id(m.group(2)));
		String name = m.group(3);
		int from = m.group(4) == null ? 0 : Integer.parseInt(m.group(4));
		int to = m.group(5) == null ? 0 : Integer.parseInt(m.group(5));
		for (int n = from; n <= to; n++) {
			String id = name + (m.group(4) == null ? "" : n);
			// "@" stands for the inflated root itself, whatever the scope, so the type word
			// applies to the layout's top view.
			View view = "@".equals(id) ? root : scope.findViewById(id(id));
			if (absent) {
				// An absent entry only needs the lookup to find nothing; no type is checked for
				// it.
				assertNull(what, view);
				continue;
			}
			// For "?" the id may be missing; when it is there, the type check below still applies.
			if ("?".equals(m.group(6)) && view == null) {
				continue;
			}
			assertNotNull(what, view);
			// With "<" the class tested is the parent's, because the code using that view casts
			// its LayoutParams, which depend on the parent's type.
			Object checked = "<".equals(m.group(6)) ? view.getParent() : view;
			// The message adds the actual class name, so a failure shows what the layout really
			// holds.
			assertTrue(what + " is " + checked.getClass().getName(), TYPES.get(m.group(7)).isInstance(checked));
		}
	}

	/**
	 * Turns an id name from an entry into the int value of the generated R.id field with that
	 * name.
	 */
	private static int id(String name) {
		try {
			// R.id fields are static, so getInt takes null as the object.
			return R.id.class.getField(name).getInt(null);
		} catch (ReflectiveOperationException e) {
			// Turns a name with no R.id field into an assertion failure that names the id, instead
			// of a reflection exception.
			throw new AssertionError("no id " + name);
		}
	}
}
