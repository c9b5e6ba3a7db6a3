/*
 * Holds per-language strings read from two JSON objects, "text" and "text-value", each mapping a
 * language code to a string. fromJson copies both into maps, toJson writes them back, and the
 * getters look a language up by its first two characters.
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalizedText {
    public Map<String, String> texts;
    public Map<String, String> textValues;

    public static LocalizedText fromJson(JSONObject json) throws JSONException {
        LocalizedText rs = new LocalizedText();

        Map<String, String> texts = new HashMap<>();
        if (json.has("text")) {
            JSONObject text = json.getJSONObject("text");

            String key;
            String value;
            // names() is null for an empty object, so items becomes 0 and the map stays empty.
            int items = (text.names() != null) ? text.length() : 0;
            for (int i = 0; i < items; ++i) {
                key = text.names().get(i).toString();
                value = text.getString(key);
                texts.put(key, value);
            }
        }
        rs.texts = texts;


        Map<String, String> textValues = new HashMap<>();
        if (json.has("text-value")) {
            JSONObject textValueList = json.getJSONObject("text-value");
            String key, value;
            int items = (textValueList.names() != null) ? textValueList.length() : 0;
            for (int i=0; i<items; ++i) {
                key = textValueList.names().get(i).toString();
                value = textValueList.getString(key);
                textValues.put(key, value);
            }
        }
        rs.textValues = textValues;
        return rs;
    }

    /**
     * A null item or null maps leave their keys out, so a null item gives an empty object.
     */
    public static JSONObject toJson(LocalizedText item) throws JSONException {
        JSONObject json = new JSONObject();

        if (item != null && item.texts != null)
            json.put("text", new JSONObject(item.texts));
        if (item != null && item.textValues != null)
            json.put("text-value", new JSONObject(item.textValues));

        return json;
    }

    /**
     * Only the first two characters are used, so "fr-FR" looks up "fr"; a null or one-character
     * lang, or null texts, is caught and gives "", while a code missing from the map gives null.
     */
    public String getText(String lang) {
        String rs = "";
        try {
            lang = lang.substring(0, 2);
            rs = texts.get(lang);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rs;
    }

    /**
     * Same lookup rule as getText, applied to textValues.
     */
    public String getTextValue(String lang) {
        String rs = "";

        try {
            lang = lang.substring(0, 2);
            rs = textValues.get(lang);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return rs;
    }
}
