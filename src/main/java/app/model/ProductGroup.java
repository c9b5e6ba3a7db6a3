/*
 * Groups offers under a category and builds the group from a server JSON object whose fields sit
 * under "attributes". fromJson reads visibility first and stops early for hidden groups. It then
 * parses the name, the category and the product array through Offer.listFromJson, and sorts the
 * products in place with RankComparator. Category also maps each value to a localized display name
 * for the UI.
 */
package app.model;

import android.content.Context;

import com.brilerix.kossayinfo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductGroup {
    public enum Category {
        mixed,
        data,
        surprise,
        roaming,
        flexy,
        flash,
        none,
        loan,
        extra,
        shake,
        family,
        postpaid;

        /**
         * Case-sensitive exact match on constant names; fromJson uses it so an unknown category
         * becomes none instead of making Enum.valueOf throw.
         */
        public static boolean isKnown(String value) {
            Category[] values = Category.values();
            for (int i = 0; i < values.length; i++) {
                if (values[i].name().equals(value))
                    return true;
            }
            return false;
        }

        /**
         * loan, flash, shake, none and unknown categories have no display name and return "". A null
         * category throws NullPointerException from the switch.
         */
        public static String getDisplayName(Context context, Category category) {
            switch (category) {
                case mixed:
                    return context.getString(R.string.display_package_voice);

                case family:
                    return context.getString(R.string.display_package_family);

                case loan:
                    return "";

                case extra:
                    return context.getString(R.string.display_package_extra);

                case data:
                    return context.getString(R.string.display_package_data);

                case roaming:
                    return context.getString(R.string.display_package_roaming);

                case flash:
                    return "";

                case surprise:
                    return context.getString(R.string.display_package_suprise);

                case flexy:
                    return context.getString(R.string.display_package_flexy);

                case postpaid:
                    return context.getString(R.string.display_package_postpaid);
            }

            return "";
        }
    }

    public boolean visible;
    public LocalizedText name;
    public Category category;
    public List<Offer> products;

    /**
     * Returns null when "show" is false. When json is null or lacks an "attributes" object, it
     * returns a non-null empty group with visible false and null name, category and products, so
     * callers need to handle both results.
     */
    public static ProductGroup fromJson(JSONObject json) throws JSONException {
        ProductGroup rs = new ProductGroup();
        if (json != null && json.has("attributes") && (json.get("attributes") instanceof JSONObject)) {
            JSONObject jsonGp = json.getJSONObject("attributes");

            if (jsonGp.has("show") && (jsonGp.get("show") instanceof Boolean)) {
                rs.visible = jsonGp.getBoolean("show");
            } else {
                // A missing or non-boolean "show" counts as visible.
                rs.visible = true;
            }

            if (!rs.visible)
                return null;

            if (jsonGp.has("name") && (jsonGp.get("name") instanceof JSONObject)) {
                rs.name = LocalizedText.fromJson(jsonGp.getJSONObject("name"));
            } else {
                rs.name = new LocalizedText();
            }

            if (jsonGp.has("category") && Category.isKnown(jsonGp.getString("category"))) {
                rs.category = Enum.valueOf(Category.class, jsonGp.getString("category"));
            } else {
                rs.category = Category.none;
            }

            if (jsonGp.has("products") && (jsonGp.get("products") instanceof JSONArray)) {
                // simType is null here, so each offer reads prepaid "balances"; exclNone is false,
                // so only offers hidden by their own "show" are dropped.
                rs.products = Offer.listFromJson(jsonGp.getJSONArray("products"), rs.category, null, false);
            } else {
                rs.products = new ArrayList<Offer>();
            }

            // getProducts returns the stored list because products was just set, so the sort
            // reorders rs.products itself.
            Collections.sort(rs.getProducts(), RankComparator.INSTANCE);
        }

        return rs;
    }

    /**
     * The empty fallback is new on each call and is not stored back.
     */
    public List<Offer> getProducts() {
        if (this.products != null) {
            return this.products;
        }
        return new ArrayList<>();
    }
}
