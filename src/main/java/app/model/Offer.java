/*
 * Models a sellable offer and builds it from a server JSON object. fromJson reads each key only
 * when it holds the expected JSON type and otherwise stores a default, so a field of the wrong
 * type yields a neutral value instead of failing; listFromJson runs it over an array and filters
 * the results. The plan type decides which balance list is read: postpaid reads "usages" and
 * derives units itself, while any other value reads "balances". Balances and bundles are sorted
 * before they are stored, and the getters replace null fields with empty defaults.
 */
package app.model;

import android.content.Context;
import android.graphics.Color;

import com.brilerix.kossayinfo.R;

import app.util.text.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Offer {
    public enum ProductType {
        sms,
        pag,
        data,
        voice,
        free,
        none
    }
    public enum PeriodUnit {
        hours, days, weeks, months, none, bill_period;

        /**
         * Exact, case-sensitive match on constant names, so "Days" or null gives false; fromJson
         * checks this first so an unknown unit cannot make Enum.valueOf throw.
         */
        public static boolean isKnown(String value) {
            PeriodUnit[] values = Offer.PeriodUnit.values();
            for (int i = 0; i < values.length; i++) {
                if (values[i].name().equals(value))
                    return true;
            }
            return false;
        }

        /**
         * days and bill_period share the days label, none falls to the no-unit label, and a null
         * type throws NullPointerException from the switch.
         */
        public static String getValidityLabel(Context context, Offer.PeriodUnit type) {
            switch (type) {
                case hours:
                    return context.getString(R.string.double_hours_validity);
                case days:
                case bill_period:
                    return context.getString(R.string.double_days_validity);
                case weeks:
                    return context.getString(R.string.double_week_validity);
                case months:
                    return context.getString(R.string.double_month_validity);
                default:
                    return context.getString(R.string.double_no_unit);
            }
        }
    }

    public String code;
    public LocalizedText name;
    public LocalizedText shortDescription;
    public LocalizedText mediumDescription;
    public double price;
    public double discountPrice;
    public int periodicAmount;
    public PeriodUnit periodicUnit;
    public ProductType type;
    /**
     * Always non-null after fromJson, read from "balances" or "usages" depending on the plan type.
     */
    public List<Usage> balances;
    public int displayOrder;
    public boolean cugProduct;
    public boolean family;

    public boolean illegible ;
    public Date expiryAt;
    public Date validTo;
    public boolean child;
    public List<OfferBundle> bundles;

    /**
     * Set from "show" and false when absent; listFromJson drops offers where it is false.
     */
    public boolean visible;
    /**
     * Copied from the caller of fromJson, not read from the offer JSON.
     */
    public ProductGroup.Category category;

    /**
     * Returns the first bundle with the given usage type in the stored sorted order, or null when
     * none matches or bundles is null; a null type matches nothing.
     */
    public OfferBundle findBundle(Usage.UsageType type) {
        int len = (bundles != null) ? bundles.size() : 0;
        for (int i=0; i<len; ++i) {
            if (bundles.get(i).usageType.equals(type))
                return bundles.get(i);
        }
        return null;
    }

    /**
     * Returns "" instead of null, and getType likewise returns none; fromJson always sets both
     * fields.
     */
    public String getCode() {
        if (this.code != null) {
            return this.code;
        }
        return "";
    }

    public ProductType getType() {
        if (this.type != null) {
            return this.type;
        }
        return ProductType.none;
    }

    /**
     * The empty fallback is a new list on each call and is not stored, so anything added to it is
     * lost.
     */
    public List<Usage> getBalances() {
        if (this.balances != null) {
            return this.balances;
        }
        return new ArrayList<>();
    }

    public boolean isChild() {
        return this.child;
    }

    public void setChild(boolean child) {
        this.child = child;
    }

    /**
     * For bill_period it returns the number of days in the current month of the default Calendar,
     * e.g. 28 or 29 in February and 31 in March, ignoring periodicAmount; every other unit, hours
     * and weeks included, returns periodicAmount unchanged.
     */
    public int getValidityDays() {
        if (this.periodicUnit == PeriodUnit.bill_period) {
            return Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        return periodicAmount;
    }

    /**
     * A null array gives an empty list, and every element must be a JSON object or getJSONObject
     * throws. Order follows the array; no sorting happens here.
     */
    public static List<Offer> listFromJson(JSONArray json, ProductGroup.Category category, PlanInfo.PlanType simType, boolean exclNone) throws JSONException {
        List<Offer> rs = new ArrayList<Offer>();

        int len = (json != null) ? json.length() : 0;
        Offer item;

        for(int i=0; i<len; ++i) {
            item = Offer.fromJson(json.getJSONObject(i), simType, category);
            // Since && binds tighter than ||, this reads (exclNone and type none) or not visible:
            // a hidden offer is skipped whatever exclNone is, and a visible none-typed offer is
            // skipped only when exclNone is true.
            if (exclNone && (ProductType.none.equals(item.getType())) || !item.visible)
                continue;
            rs.add(item);
        }

        return rs;
    }

    /**
     * simType only chooses the balance source, and category is stored as given; all other fields
     * come from the JSON with a default for any missing or mistyped key.
     */
    public static Offer fromJson(JSONObject json, PlanInfo.PlanType simType, ProductGroup.Category category) throws JSONException {
        Offer rs = new Offer();
        rs.category = category;

        ProductType productType = ProductType.none;
        // The string is compared with every ProductType name before Enum.valueOf, so an unknown or
        // differently cased type leaves none instead of throwing.
        if (json.has("type")) {
            boolean known = false;
            String typeStr = json.getString("type");
            ProductType[] values = ProductType.values();
            for (int i = 0; i < values.length; i++) {
                if (values[i].name().equals(typeStr)) {
                    known = true;
                    break;
                }
            }
            if (known)
                productType = Enum.valueOf(ProductType.class, json.getString("type"));
        }
        rs.type = productType;

        //show this product in the list
        if (json.has("show") && (json.get("show") instanceof Boolean)) {
            // An offer without a boolean "show" is hidden, which makes listFromJson skip it.
            rs.visible = json.getBoolean("show");
        } else {
            rs.visible = false;
        }

        if (json.has("is-cug-product") && (json.get("is-cug-product") instanceof Boolean)) {
            rs.cugProduct = json.getBoolean("is-cug-product");
        } else {
            rs.cugProduct = false;
        }

        if (json.has("id") && (json.get("id") instanceof String)) {
            String pkgModelId = json.getString("id");
        }

        if (json.has("code") && (json.get("code") instanceof String)) {
            rs.code = json.getString("code");
        } else {
            rs.code = "";
        }

        if (json.has("name") && (json.get("name") instanceof JSONObject)) {
            rs.name = LocalizedText.fromJson(json.getJSONObject("name"));
        } else {
            rs.name = new LocalizedText();
        }

        // The price must arrive as a JSON string that getDouble parses: "12.5" gives 12.5, a bare
        // number fails the String check and gives 0, and a non-numeric string throws
        // JSONException. discount-price follows the same rule.
        if (json.has("price") && (json.get("price") instanceof String)) {
            rs.price = json.getDouble("price");
        } else {
            rs.price = 0d;
        }

        if (json.has("discount-price") && (json.get("discount-price") instanceof String)) {
            rs.discountPrice = json.getDouble("discount-price");
        } else {
            rs.discountPrice = 0d;
        }

        if (json.has("illegible") && (json.get("illegible") instanceof Boolean)) {
            rs.illegible= json.getBoolean("illegible");
        } else {
            rs.illegible= false;
        }

        if (json.has("long-info-text") && (json.get("long-info-text") instanceof JSONObject)) {
            LocalizedText longInfoText = LocalizedText.fromJson(json.getJSONObject("long-info-text"));
        }

        if (json.has("short-description") && (json.get("short-description") instanceof JSONObject)) {
            rs.shortDescription = LocalizedText.fromJson(json.getJSONObject("short-description"));
        } else {
            rs.shortDescription = new LocalizedText();
        }

        if (json.has("medium-description") && (json.get("medium-description") instanceof JSONObject)) {
            rs.mediumDescription = LocalizedText.fromJson(json.getJSONObject("medium-description"));
        } else {
            rs.mediumDescription = new LocalizedText();
        }

        // Only values org.json holds as Integer pass, so 30 gives 30 while 30.5 or a quoted "30"
        // gives 0; the other integer keys below use the same check.
        if (json.has("periodic-amount") && (json.get("periodic-amount") instanceof Integer)) {
            rs.periodicAmount = json.getInt("periodic-amount");
        } else {
            rs.periodicAmount = 0;
        }

        // The unit is validated with isKnown before Enum.valueOf, so an unknown or absent unit
        // becomes none.
        if (json.has("periodic-unit") && PeriodUnit.isKnown(json.getString("periodic-unit"))) {
            rs.periodicUnit = Enum.valueOf(PeriodUnit.class, json.getString("periodic-unit"));
        } else {
            rs.periodicUnit = PeriodUnit.none;
        }

        if (json.has("display-order") && (json.get("display-order") instanceof Integer)) {
            rs.displayOrder = json.getInt("display-order");
        } else {
            rs.displayOrder = 0;
        }

        // Both dates use one pattern with milliseconds and a literal Z suffix; an absent or
        // non-string value leaves null.
        if (json.has("expiry-at") && (json.get("expiry-at") instanceof String)) {
            rs.expiryAt = DateUtils.parseDate(json.getString("expiry-at"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        } else {
            rs.expiryAt = null;
        }

        if (json.has("valid-to") && (json.get("valid-to") instanceof String)) {
            rs.validTo = DateUtils.parseDate(json.getString("valid-to"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        } else {
            rs.validTo = null;
        }

        // Any simType other than postpaid, including the null that ProductGroup passes, takes this
        // path and reads "balances"; only one of the two keys is ever consulted for a given call.
        if (simType != PlanInfo.PlanType.postpaid) {
            if (json.has("balances") && (json.get("balances") instanceof JSONArray)) {
                JSONArray jsonBalances = json.getJSONArray("balances");

                List<Usage> newUsages = new ArrayList<>();
                int len = (jsonBalances != null) ? jsonBalances.length() : 0;
                JSONObject oneJson;
                for (int i = 0; i < len; i++) {
                    oneJson = jsonBalances.getJSONObject(i);

                    Usage item = new Usage();
                    if (oneJson.has("id") && (oneJson.get("id") instanceof String)) {
                        String id = oneJson.getString("id");
                    }

                    // The display order is stored in id, with -1 when it is absent or not an
                    // integer.
                    if (oneJson.has("display-order") && (oneJson.get("display-order") instanceof Integer)) {
                        item.id = oneJson.getInt("display-order");
                    } else {
                        item.id = -1;
                    }

                    if (oneJson.has("remaining-amount") && (oneJson.get("remaining-amount") instanceof Integer)) {
                        oneJson.getInt("remaining-amount");
                    }

                    // Each enum key is validated with its isValid check before Enum.valueOf, so
                    // unknown strings fall back to none or other instead of throwing.
                    if (oneJson.has("bundle-type") && Usage.UsageType.isValid(oneJson.getString("bundle-type"))) {
                        item.type = Enum.valueOf(Usage.UsageType.class, oneJson.getString("bundle-type"));
                    } else {
                        item.type = Usage.UsageType.none;
                    }

                    // Prepaid balances take cost from "amount" and value from "total-amount";
                    // either is 0 unless it is an integer.
                    if (oneJson.has("amount") && (oneJson.get("amount") instanceof Integer)) {
                        item.cost = oneJson.getInt("amount");
                    } else {
                        item.cost = 0;
                    }

                    if (oneJson.has("total-amount") && (oneJson.get("total-amount") instanceof Integer)) {
                        item.value = oneJson.getInt("total-amount");
                    } else {
                        item.value = 0;
                    }

                    if (oneJson.has("unlimited") && (oneJson.get("unlimited") instanceof Boolean)) {
                        item.free = oneJson.getBoolean("unlimited");
                    } else {
                        item.free = false;
                    }

                    if (oneJson.has("traffic-type") && Usage.CallScope.isValid(oneJson.getString("traffic-type"))) {
                        item.scope = Enum.valueOf(Usage.CallScope.class, oneJson.getString("traffic-type"));
                    } else {
                        item.scope = Usage.CallScope.other;
                    }

                    if (oneJson.has("unit") && Usage.UnitType.isValid(oneJson.getString("unit"))) {
                        item.unit = Enum.valueOf(Usage.UnitType.class, oneJson.getString("unit"));
                    } else {
                        item.unit = Usage.UnitType.none;
                    }

                    // label stays null when there is no short-description object, unlike the
                    // offer's own descriptions, which default to an empty LocalizedText.
                    if (oneJson.has("short-description") && (oneJson.get("short-description") instanceof JSONObject)) {
                        item.label = LocalizedText.fromJson(oneJson.getJSONObject("short-description"));
                    } else {
                        item.label = null;
                    }

                    if (oneJson.has("is-shareable") && (oneJson.get("is-shareable") instanceof Boolean)) {
                        item.bonus = oneJson.getBoolean("is-shareable");
                    } else {
                        item.bonus = false;
                    }

                    // SharingAdapter lists the shareable balances of a shared offer with their
                    // total as quota.
                    item.quota = (int) item.value;
                    // unlimited copies free and visible copies the shareable flag, so exactly the
                    // shareable balances are marked visible.
                    item.unlimited = item.free;
                    item.visible = item.bonus;

                    newUsages.add(item);
                }

                // The list is sorted in place before it is assigned, so balances keep the
                // comparator's order from here on.
                Collections.sort(newUsages, EntryIdComparator.INSTANCE);
                rs.balances = newUsages;
            } else {
                rs.balances = new ArrayList<>();
            }
        } else {
            //postpaid
            if (json.has("usages") && (json.get("usages") instanceof JSONArray)) {
                JSONArray jsonUsages = json.getJSONArray("usages");

                List<Usage> newUsages = new ArrayList<>();
                int len = (jsonUsages != null) ? jsonUsages.length() : 0;
                JSONObject oneJson;
                for (int i = 0; i < len; i++) {
                    oneJson = jsonUsages.getJSONObject(i);

                    // A UsageItem is created here but handled through the Usage type like the
                    // prepaid entries.
                    Usage item = new UsageItem();
                    if (oneJson.has("used") && (oneJson.get("used") instanceof Integer)) {
                        int used = oneJson.getInt("used");
                    }

                    if (oneJson.has("type") && Usage.UsageType.isValid(oneJson.getString("type"))) {
                        item.type = Enum.valueOf(Usage.UsageType.class, oneJson.getString("type"));
                    } else {
                        item.type = Usage.UsageType.none;
                    }

                    // In postpaid usages cost holds the amount left and value the total, matching
                    // amount and total-amount in the prepaid branch.
                    if (oneJson.has("left") && (oneJson.get("left") instanceof Integer)) {
                        item.cost = oneJson.getInt("left");
                    } else {
                        item.cost = 0;
                    }

                    if (oneJson.has("total") && (oneJson.get("total") instanceof Integer)) {
                        item.value = oneJson.getInt("total");
                    } else {
                        item.value = 0;
                    }

                    if (oneJson.has("unlimited-usage") && (oneJson.get("unlimited-usage") instanceof Boolean)) {
                        item.free = oneJson.getBoolean("unlimited-usage");
                    } else {
                        item.free = false;
                    }

                    if (oneJson.has("category") && Usage.CallScope.isValid(oneJson.getString("category"))) {
                        item.scope = Enum.valueOf(Usage.CallScope.class, oneJson.getString("category"));
                    } else {
                        item.scope = Usage.CallScope.other;
                    }

                    // Postpaid usages carry no unit key, so the unit is derived from the usage
                    // type.
                    switch (item.type) {
                        case sms:
                            item.unit = Usage.UnitType.pieces;
                            break;
                        case data:
                            item.unit = Usage.UnitType.mb;
                            // The thresholds step by 1024 from mb: 512 stays mb, 1536 becomes gb
                            // and 2097152 becomes tb. value itself is left unscaled;
                            // OfferBundle.formatAmount shows the matching division for bundles.
                            if (item.value >= 1024*1024)
                                item.unit = Usage.UnitType.tb;
                            else if (item.value >= 1024)
                                item.unit = Usage.UnitType.gb;
                            break;
                        case voice:
                            item.unit = Usage.UnitType.minutes;
                            break;
                        case credit:
                            item.unit = Usage.UnitType.da;
                            break;
                        default:
                            // the usage type declared next to credit is counted in dinars too
                            int typeOrdinal = item.type.ordinal();
                            // Ordinals 4 and 5 are matched by position, the same rule
                            // OfferBundle.getIconResId uses, so both depend on the declaration order
                            // of Usage.UsageType.
                            if (typeOrdinal == 4 || typeOrdinal == 5)
                                item.unit = Usage.UnitType.da;
                            else
                                item.unit = Usage.UnitType.none;
                            break;
                    }
                    newUsages.add(item);
                }

                // A new TypeComparator sorts the postpaid list in place before it is stored.
                Collections.sort(newUsages, new TypeComparator());
                rs.balances = newUsages;
            } else {
                rs.balances = new ArrayList<>();
            }
        }

        // Bundles are read for both plan types; a missing or non-array key gives an empty list.
        if (json.has("bundles") && (json.get("bundles") instanceof JSONArray)) {
            JSONArray jsonBundles = json.getJSONArray("bundles");

            List<OfferBundle> newItems = new ArrayList<>();
            int len = (jsonBundles != null) ? jsonBundles.length() : 0;
            JSONObject oneJson;
            OfferBundle item;
            for (int i = 0; i < len; i++) {
                oneJson = jsonBundles.getJSONObject(i);

                item = new OfferBundle();

                if (oneJson.has("id") && (oneJson.get("id") instanceof String)) {
                    String id = oneJson.getString("id");
                }

                if (oneJson.has("commercial-name") && (oneJson.get("commercial-name") instanceof JSONObject)) {
                    item.commercialName = LocalizedText.fromJson(oneJson.getJSONObject("commercial-name"));
                } else {
                    item.commercialName = new LocalizedText();
                }

                if (oneJson.has("display-order") && (oneJson.get("display-order") instanceof Integer)) {
                    item.displayOrder= oneJson.getInt("display-order");
                } else {
                    // -1 marks a missing display order for the BundleOrderComparator sort.
                    item.displayOrder = -1;
                }

                if (oneJson.has("free-usage-amount") && (oneJson.get("free-usage-amount") instanceof Integer)) {
                    item.freeUsageAmount = oneJson.getInt("free-usage-amount");
                } else {
                    item.freeUsageAmount = 0;
                }

                if (oneJson.has("unlimited") && (oneJson.get("unlimited") instanceof Boolean)) {
                    item.unlimited = oneJson.getBoolean("unlimited");
                } else {
                    item.unlimited = false;
                }

                // Usage type, unit and traffic type are each validated before Enum.valueOf,
                // defaulting to none, none and other, so the switches in OfferBundle always
                // receive a value.
                if (oneJson.has("usage-type") && Usage.UsageType.isValid(oneJson.getString("usage-type"))) {
                    item.usageType = Enum.valueOf(Usage.UsageType.class, oneJson.getString("usage-type"));
                } else {
                    item.usageType = Usage.UsageType.none;
                }

                if (oneJson.has("usage-unit") && Usage.UnitType.isValid(oneJson.getString("usage-unit"))) {
                    item.usageUnit = Enum.valueOf(Usage.UnitType.class, oneJson.getString("usage-unit"));
                } else {
                    item.usageUnit= Usage.UnitType.none;
                }

                if (oneJson.has("traffic-type") && Usage.CallScope.isValid(oneJson.getString("traffic-type"))) {
                    item.trafficType = Enum.valueOf(Usage.CallScope.class, oneJson.getString("traffic-type"));
                } else {
                    item.trafficType = Usage.CallScope.other;
                }
                newItems.add(item);
            }

            // Sorting happens before the list is stored, so findBundle returns the first match in
            // this order.
            Collections.sort(newItems, BundleOrderComparator.INSTANCE);
            rs.bundles = newItems;
        } else {
            rs.bundles = new ArrayList<>();
        }

        if (json.has("is-child") && (json.get("is-child") instanceof Boolean)) {
            rs.child = json.getBoolean("is-child");
        } else {
            rs.child = false;
        }

        if (json.has("is-family-product") && (json.get("is-family-product") instanceof Boolean)) {
            rs.family = json.getBoolean("is-family-product");
        } else {
            rs.family = false;
        }

        // Any failure parsing the style string, a missing "item" object or an invalid background
        // colour is caught and printed, so the style never aborts fromJson.
        if (json.has("style") && (json.get("style") instanceof String)) {
            String jsonRaw = json.getString("style");
            try {
                JSONObject jsonStyle = new JSONObject(jsonRaw);
                JSONObject jsonItem = jsonStyle.getJSONObject("item");
                String background = null;
                if (jsonItem.has("background") && (jsonItem.get("background") instanceof String)) {
                    background = jsonItem.getString("background");
                    Color.parseColor(background);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return rs;
    }
}
