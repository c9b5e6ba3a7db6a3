/*
 * Builds a Product from the "attributes" object of a JSON resource. Only code, name and
 * description are stored; the other attributes are read and their values dropped. getName gives
 * callers a non-null name even when parsing set none.
 */
package app.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product record representing an item available for subscription or purchase.
 */
public class Product {

	/**
	 * Product code identifier.
	 */
	public String code;

	/**
	 * Localized product name.
	 */
	public LocalizedText name;

	/**
	 * Localized product description.
	 */
	public LocalizedText description;

	public static Product parse(final JSONObject json) throws JSONException {

		final Product product = new Product();

		// When json is null or has no "attributes" object, the product is returned with code, name
		// and description all null, not with their defaults.
		if (json != null && json.has("attributes") && json.get("attributes") instanceof JSONObject) {

			final JSONObject jAttributes = json.getJSONObject("attributes");

			// Some attributes are read but their values are not kept.
			if (jAttributes.has("brand") && jAttributes.get("brand") instanceof String) {
				jAttributes.getString("brand");
			}
			if (jAttributes.has("business-model-type") && jAttributes.get("business-model-type") instanceof Boolean) {
				jAttributes.getString("business-model-type");
			}
			if (jAttributes.has("change-price") && jAttributes.get("change-price") instanceof Integer) {
				jAttributes.getDouble("change-price");
			}
			// A missing or non-string code becomes "", so code is null only in the case above.
			if (jAttributes.has("code") && jAttributes.get("code") instanceof String) {
				product.code = jAttributes.getString("code");
			} else {
				product.code = "";
			}
			if (jAttributes.has("money-limit") && jAttributes.get("money-limit") instanceof Integer) {
				jAttributes.getDouble("money-limit");
			}
			if (jAttributes.has("name") && jAttributes.get("name") instanceof JSONObject) {
				product.name = LocalizedText.fromJson(jAttributes.getJSONObject("name"));
			} else {
				product.name = new LocalizedText();
			}
			if (jAttributes.has("payment-type") && jAttributes.get("payment-type") instanceof String) {
				jAttributes.getString("payment-type");
			}
			if (jAttributes.has("description") && jAttributes.get("description") instanceof JSONObject) {
				product.description = LocalizedText.fromJson(jAttributes.getJSONObject("description"));
			} else {
				product.description = new LocalizedText();
			}
		}

		return product;
	}

	/**
	 * This returns a fresh empty LocalizedText on each call while name is null, so changes made to
	 * that result are not kept on the product.
	 */
	public LocalizedText getName() {
		return name != null ? name : new LocalizedText();
	}
}
