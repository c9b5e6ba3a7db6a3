package base.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.TypedValue;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.listener.EventListener;
import app.model.InfoItem;
import app.model.StringList;
import app.net.account.AccountViewModel;
import app.net.account.UrlSettingsTask;
import app.ui.dialog.GenericDialog;

import com.brilerix.internet.ui.activities.NavigationActivity;
import com.brilerix.internet.ui.activities.WebViewActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * The app's utility class: stored preferences, language and theme, JSON checks, phone numbers,
 * alerts and the ways out of a screen (web view, browser, store, tabs, share sheet).
 */
public final class AppUtils {

    /** The one SharedPreferences file of the app. */
    private static final String PREFERENCES = "brilerix_preferences";

    /** The version of this build, also sent to the server as app_version. */
    private static final int APP_VERSION = 40019;

    private AppUtils() {
    }

    // ---------------------------------------------------------------------------------------
    // preferences

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Returns the stored value as it was saved (String or Integer), or null when the key is absent.
     */
    public static Object getPreference(Context context, String key) {
        return preferences(context).getAll().get(key);
    }

    public static void savePreference(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    public static void savePreference(Context context, String key, int value) {
        preferences(context).edit().putInt(key, value).apply();
    }

    public static void removePreference(Context context, String key) {
        preferences(context).edit().remove(key).apply();
    }

    /**
     * The app language code chosen in the menu ("ar", "fr" or "en"); French until one is chosen.
     */
    public static String getLanguage(Context context) {
        return preferences(context).getString("language_key", "fr");
    }

    /**
     * The stored theme: "normal", "night" or "izzy" (youth offer); "normal" until one is stored.
     */
    public static String getNightMode(Context context) {
        return preferences(context).getString("night_mode", "normal");
    }

    /**
     * The brand the app is shown under: "izzy" while the youth theme is on, else the plain theme
     * mode.
     */
    public static String getBrand(Context context) {
        return getNightMode(context);
    }

    /**
     * The push state: "enabled", "enabled_not_send", "disabled", "disabled_not_send", or "none"
     * when nothing was ever stored.
     */
    public static String getNotificationStatus(Context context) {
        return preferences(context).getString("notification_status", "none");
    }

    /**
     * The newest version already offered for update (saved under "version"), 0 if none.
     */
    public static int getSavedVersion(Context context) {
        return preferences(context).getInt("version", 0);
    }

    /**
     * True when requiredVersion is newer than this build and than the version already offered;
     * with save, requiredVersion is stored as offered, so each version is proposed once.
     */
    public static boolean isUpdateRequired(Context context, int requiredVersion, boolean save) {
        if (requiredVersion > APP_VERSION && requiredVersion > getSavedVersion(context)) {
            if (save) {
                savePreference(context, "version", requiredVersion);
            }
            return true;
        }
        return false;
    }

    // ---------------------------------------------------------------------------------------
    // text, maps and JSON

    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    public static String textOf(EditText field) {
        return field.getText().toString();
    }

    public static <V> HashMap<String, V> mapOf(String key, V value) {
        HashMap<String, V> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * Form-encodes the map as key=value pairs joined by "&".
     */
    public static String toQueryString(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return query.toString();
    }

    /**
     * True when the key is present, not JSON null and its value is of the given type.
     */
    public static boolean hasValueOfType(JSONObject json, String key, Class<?> type) {
        return json != null && json.has(key) && !json.isNull(key) && type.isInstance(json.opt(key));
    }

    /**
     * Pulls the one-time code out of a retrieved SMS: with sixDigits the first group of exactly six
     * digits, otherwise the first group of digits; null when there is none.
     */
    public static String extractOtp(String message, boolean sixDigits) {
        if (message == null) {
            return null;
        }
        Matcher matcher = Pattern.compile(sixDigits ? "(?<!\\d)\\d{6}(?!\\d)" : "\\d+").matcher(message);
        return matcher.find() ? matcher.group() : null;
    }

    // ---------------------------------------------------------------------------------------
    // phone numbers (Algeria, country code 213; forms: 213XXXXXXXXX, 0XXXXXXXXX, 0XXX XX XX XX)

    /**
     * The national number: digits only, without the 00/213 country prefix and the leading 0.
     */
    private static String nationalNumber(String number) {
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.startsWith("00")) {
            digits = digits.substring(2);
        }
        if (digits.startsWith("213") && digits.length() > 9) {
            digits = digits.substring(3);
        }
        if (digits.startsWith("0")) {
            digits = digits.substring(1);
        }
        return digits;
    }

    /**
     * A mobile number of nine national digits starting with 5, 6 or 7, in any of the usual forms.
     */
    public static boolean isValidNumber(String number) {
        return number != null && nationalNumber(number).matches("[567]\\d{8}");
    }

    /**
     * International form 213XXXXXXXXX, as the server writes msisdns; text without digits is kept.
     */
    public static String toInternational(String number) {
        if (number == null) {
            return null;
        }
        String national = nationalNumber(number);
        return national.isEmpty() ? number : "213" + national;
    }

    /**
     * Local form 0XXXXXXXXX; null stays null and text without digits is kept.
     */
    public static String normalizeNumber(String number) {
        if (number == null) {
            return null;
        }
        String national = nationalNumber(number);
        return national.isEmpty() ? number : "0" + national;
    }

    /**
     * Display form 0XXX XX XX XX; other lengths are shown in the local form.
     */
    public static String formatNumber(String number) {
        String local = normalizeNumber(number);
        return local == null ? null : local.replaceFirst("^(\\d{4})(\\d{2})(\\d{2})(\\d{2})$", "$1 $2 $3 $4");
    }

    /**
     * The numbers of the contact returned by the contacts picker, in international form and each
     * once; null when the contact cannot be read.
     */
    public static StringList getContactNumbers(Context context, Intent result) {
        if (result == null || result.getData() == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        String contactId;
        try (Cursor contact = resolver.query(result.getData(),
                new String[]{ContactsContract.Contacts._ID}, null, null, null)) {
            if (contact == null || !contact.moveToFirst()) {
                return null;
            }
            contactId = contact.getString(0);
        }
        StringList numbers = new StringList();
        try (Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null)) {
            while (phones != null && phones.moveToNext()) {
                String number = toInternational(phones.getString(0));
                if (number != null && (numbers.items == null || !numbers.items.contains(number))) {
                    numbers.add(number);
                }
            }
        }
        return numbers;
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    // ---------------------------------------------------------------------------------------
    // display

    public static float dpToPx(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The colour a theme attribute points to.
     */
    public static int getThemeColor(Context context, int attr) {
        TypedValue value = themeValue(context, attr);
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }

    /**
     * The resource id a theme attribute points to (0 for a literal value).
     */
    public static int getThemeResourceId(Context context, int attr) {
        return themeValue(context, attr).resourceId;
    }

    private static TypedValue themeValue(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value;
    }

    /**
     * Height in pixels for a bottom sheet: the whole screen with fullScreen, else half of it.
     */
    public static int getSheetHeight(boolean fullScreen) {
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        return fullScreen ? height : height / 2;
    }

    public static Bitmap loadBitmap(Context context, Uri uri) throws IOException {
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(input);
        }
    }

    public static void runOnUiThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    // ---------------------------------------------------------------------------------------
    // alerts (GenericDialog; the answer comes back through owner.onEvent(type, tag))

    /**
     * Alert from string resources; singleButton shows one OK button, otherwise positive and
     * negative buttons.
     */
    public static void showAlert(FragmentManager manager, EventListener owner, boolean singleButton,
                                 int titleRes, int messageRes, int iconRes) {
        showAlert(manager, owner, singleButton, titleRes, messageRes, iconRes, null);
    }

    public static void showAlert(FragmentManager manager, EventListener owner, boolean singleButton,
                                 int titleRes, int messageRes, int iconRes, String tag) {
        GenericDialog dialog = new GenericDialog();
        dialog.singleButton = singleButton;
        dialog.titleRes = titleRes;
        dialog.messageRes = messageRes;
        show(manager, dialog, owner, iconRes, tag);
    }

    /**
     * One-button alert from resolved strings; button is the text of its only button.
     */
    public static void showAlert(FragmentManager manager, EventListener owner, String title, String message,
                                 String button, String tag, int iconRes) {
        GenericDialog dialog = new GenericDialog();
        dialog.singleButton = true;
        dialog.titleText = title;
        dialog.messageText = message;
        dialog.neutralText = button;
        show(manager, dialog, owner, iconRes, tag);
    }

    /**
     * Two-button confirmation; the owner gets POSITIVE or NEGATIVE (NEUTRAL when dismissed) with
     * the tag.
     */
    public static void showConfirm(FragmentManager manager, EventListener owner, String negative, String positive,
                                   String title, String message, String tag, int iconRes) {
        GenericDialog dialog = new GenericDialog();
        dialog.singleButton = false;
        dialog.negativeText = negative;
        dialog.positiveText = positive;
        dialog.titleText = title;
        dialog.messageText = message;
        show(manager, dialog, owner, iconRes, tag);
    }

    private static void show(FragmentManager manager, GenericDialog dialog, EventListener owner, int iconRes, String tag) {
        dialog.navigator = owner;
        dialog.imageRes = iconRes;
        dialog.tag = tag;
        dialog.show(manager, "generic_fragment");
    }

    // ---------------------------------------------------------------------------------------
    // leaving the screen

    public static void shareText(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }

    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Opens this app's page in the store app, or on the store web site when no store app is there.
     */
    public static void openStoreForUpdate(Context context) {
        String packageName = context.getPackageName();
        try {
            openUrl(context, "market://details?id=" + packageName);
        } catch (ActivityNotFoundException e) {
            openUrl(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /**
     * Opens the in-app browser with the item's title and link ("title", "url") and, when given, the
     * server's answer for it ("response", JSON text).
     */
    public static void openWebView(Context context, InfoItem item, JSONObject response, Class<?> activity) {
        String language = getLanguage(context);
        Intent intent = new Intent(context, activity);
        intent.putExtra("title", item.name.getText(language));
        intent.putExtra("url", item.value.getText(language));
        if (response != null) {
            intent.putExtra("response", response.toString());
        }
        context.startActivity(intent);
    }

    /**
     * Shows the tab parentTag (and its child tab childTag) of the main screen. From another screen
     * the tags go back to the main screen as result 10001 (request_param, request_sub_param), and
     * with finish that screen closes.
     */
    public static void openFragment(Activity activity, String parentTag, String childTag, boolean finish) {
        if (activity instanceof NavigationActivity) {
            ((NavigationActivity) activity).openFragment(parentTag, childTag);
            return;
        }
        Intent result = new Intent();
        result.putExtra("request_param", parentTag);
        result.putExtra("request_sub_param", childTag);
        activity.setResult(10001, result);
        if (finish) {
            activity.finish();
        }
    }

    /**
     * Acts on a banner, link or menu item by its type; the link is the item's value text.
     */
    public static void openInfoItem(Context context, AccountViewModel viewModel, InfoItem item) {
        if (item == null || item.type == null) {
            return;
        }
        String link = item.value != null ? item.value.getText(getLanguage(context)) : null;
        switch (item.type) {
            case youtube:
                openUrl(context, link);
                break;
            case url_service:
            case url_local:
                openWebView(context, item, null, WebViewActivity.class);
                break;
            case url_local_setting:
                // The operator prepares the page of the item by its id; the answer comes back
                // as success_url_settings, which opens the web view with viewModel.selectedItem and
                // viewModel.response.
                viewModel.selectedItem = item;
                new Thread(new UrlSettingsTask(viewModel, item.id)).start();
                break;
            case fragment_open:
                openFragment((Activity) context, link, null, true);
                break;
            default:
                break;
        }
    }
}
