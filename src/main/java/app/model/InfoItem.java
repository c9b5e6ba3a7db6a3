/*
 * Turns JSON into trees of InfoItem records. fromJson builds one item and recurses into its
 * "informations" array, giving every child the category its parent was given. parseAll reads the
 * items from an "attributes" wrapper and parseCategory reads them from the top level, and each
 * sorts its result differently. Missing or wrongly typed fields never stay null: ids and codes
 * become "", the type becomes none, texts become an empty LocalizedText and children become an
 * empty list.
 */
package app.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Information item representing a single piece of subscription data.
 * Contains categorized information with localized text values.
 */
public class InfoItem {

	/**
	 * Identifier of the information item.
	 */
	public String id;

	/**
	 * Code identifier for the information item.
	 */
	public String code;

	/**
	 * Display name of the information item.
	 */
	public LocalizedText name;

	/**
	 * Detailed description of the information item.
	 */
	public LocalizedText description;

	/**
	 * Actual value of the information item.
	 */
	public LocalizedText value;

	/**
	 * Type classification of this information item.
	 */
	public InfoType type;

	/**
	 * Category grouping for this information item.
	 */
	public InfoCategory category;

	/**
	 * List of nested information items.
	 */
	public List<InfoItem> informations;

	/**
	 * The category is passed in, not read from this object. An element of "informations" that is
	 * not an object makes getJSONObject throw JSONException, which aborts the whole parse.
	 */
	public static InfoItem fromJson(final InfoCategory category, final JSONObject jsonObject) throws JSONException {

		final InfoItem info = new InfoItem();

		info.category = category;

		// Only a string id is kept, so "id": 5 yields "". The non-null id keeps the comparators'
		// id.compareTo calls from failing.
		if (jsonObject.has("id") && jsonObject.get("id") instanceof String) {
			info.id = jsonObject.getString("id");
		} else {
			info.id = "";
		}
		if (jsonObject.has("code") && jsonObject.get("code") instanceof String) {
			info.code = jsonObject.getString("code");
		} else {
			info.code = "";
		}
		// Enum.valueOf throws on an unknown name, so the loop first checks for an exact,
		// case-sensitive match: "youtube" maps to youtube, while "YouTube" maps to none.
		if (jsonObject.has("type")) {

			boolean supported = false;

			final String value = jsonObject.getString("type");
			for (final InfoType item : InfoType.values()) {
				if (item.name().equals(value)) {
					supported = true;
					break;
				}
			}

			if (supported) {
				info.type = Enum.valueOf(InfoType.class, jsonObject.getString("type"));
			} else {
				info.type = InfoType.none;
			}
		} else {
			info.type = InfoType.none;
		}
		if (jsonObject.has("name") && jsonObject.get("name") instanceof JSONObject) {
			info.name = LocalizedText.fromJson(jsonObject.getJSONObject("name"));
		} else {
			info.name = new LocalizedText();
		}
		if (jsonObject.has("description") && jsonObject.get("description") instanceof JSONObject) {
			info.description = LocalizedText.fromJson(jsonObject.getJSONObject("description"));
		} else {
			info.description = new LocalizedText();
		}
		if (jsonObject.has("value") && jsonObject.get("value") instanceof JSONObject) {
			info.value = LocalizedText.fromJson(jsonObject.getJSONObject("value"));
		} else {
			info.value = new LocalizedText();
		}
		if (jsonObject.has("informations") && jsonObject.get("informations") instanceof JSONArray) {

			final JSONArray jInformations = jsonObject.getJSONArray("informations");
			final List<InfoItem> informations = new ArrayList<>();

			for (int index = 0, max = jInformations.length(); index < max; index++) {
				informations.add(InfoItem.fromJson(category, jInformations.getJSONObject(index)));
			}

			// Children are ordered lexicographically by id, so "10" sorts before "9".
			Collections.sort(informations, InfoKeyComparator.INSTANCE);
			info.informations = informations;
		} else {
			info.informations = new ArrayList<>();
		}

		return info;
	}

	/**
	 * A missing "attributes" object becomes an empty one, which yields an empty list rather than
	 * an error. The top-level items are then sorted lexicographically by id.
	 */
	public static List<InfoItem> parseAll(final JSONObject eInformation) throws JSONException {

		final List<InfoItem> informations = new ArrayList<>();

		final JSONObject jAttributes = eInformation.has("attributes") && eInformation.get("attributes") instanceof JSONObject
									   ? eInformation.getJSONObject("attributes")
									   : new JSONObject();
		// isCategory guards valueOf so that an unknown or differently cased category becomes none
		// instead of throwing.
		final InfoCategory category = jAttributes.has("category") && InfoCategory.isCategory(jAttributes.getString("category"))
									  ? InfoCategory.valueOf(jAttributes.getString("category"))
									  : InfoCategory.none;
		final JSONArray jInformations = jAttributes.has("informations") && jAttributes.get("informations") instanceof JSONArray
										? jAttributes.getJSONArray("informations")
										: new JSONArray();

		for (int index = 0, max = jInformations.length(); index < max; index++) {
			informations.add(InfoItem.fromJson(category, jInformations.getJSONObject(index)));
		}

		Collections.sort(informations, InfoIdComparator.INSTANCE);
		return informations;
	}

	/**
	 * This reads "category" and "informations" directly from the given object. It sorts
	 * numerically, so ids "2" and "10" give 2 then 10; a pair with a non-numeric id is compared as
	 * strings.
	 */
	public static List<InfoItem> parseCategory(final JSONObject eInformation) throws JSONException {

		final List<InfoItem> informations = new ArrayList<>();

		final InfoCategory category = eInformation.has("category") && InfoCategory.isCategory(eInformation.getString("category"))
									  ? InfoCategory.valueOf(eInformation.getString("category"))
									  : InfoCategory.none;
		final JSONArray jInformations = eInformation.has("informations") && eInformation.get("informations") instanceof JSONArray
										? eInformation.getJSONArray("informations")
										: new JSONArray();

		for (int index = 0, max = jInformations.length(); index < max; index++) {
			informations.add(InfoItem.fromJson(category, jInformations.getJSONObject(index)));
		}

		Collections.sort(informations, InfoNumericComparator.INSTANCE);
		return informations;
	}

	/**
	 * Enumeration of information item types.
	 */
	public enum InfoType {
		version,
		emergency,
		url_service,
		url_local,
		url_local_setting,
		item_services,
		item_sharing,
		item_menu,
		fragment_open,
		youtube,
		none
	}

	/**
	 * Enumeration of information categories.
	 */
	public enum InfoCategory {
		image,
		contact,
		service,
		item,
		none,
		scoop,
		boukalat,
		recipe,
		joke,
		quote,
		prayer;

		/**
		 * Matches only exact, case-sensitive constant names. A null argument returns false,
		 * because equals(null) is false.
		 */
		public static boolean isCategory(final String category) {

			boolean supported = false;

			for (final InfoCategory item : InfoCategory.values()) {
				if (item.name().equals(category)) {
					supported = true;
					break;
				}
			}

			return supported;
		}
	}
}
