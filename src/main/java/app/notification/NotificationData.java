/*
 * Holds one notification message parsed from JSON text and turns it back into JSON that fromString
 * can read again. fromString wraps fromJson and, on any parse failure, returns a blank instance
 * whose fields keep Java defaults. fromJson instead fills every field, using a default when a key
 * is missing or not accepted. The title, body and tag getters cover the blank case by returning
 * fallbacks instead of null.
 */
package app.notification;

import app.model.LocalizedText;

import base.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationData {

    /**
     * -1 when fromJson finds no usable id, but 0 in the blank instance that fromString returns
     * after a failure.
     */
    public int id;
    public LocalizedText title;
    public LocalizedText subtitle;
    public LocalizedText body;
    public String icon;
    public String image;
    public String color;
    public String tag;
    public JSONObject data;

    public NotificationData() {

    }

    /**
     * Each key is read only when AppUtils.hasValueOfType accepts it for the expected type;
     * otherwise a default is stored. If every key is rejected, the result has id -1, empty
     * LocalizedText values, empty icon, image and color, tag "none" and an empty data object.
     */
    public static NotificationData fromJson(JSONObject json) throws JSONException {

        NotificationData message = new NotificationData();
        if (AppUtils.hasValueOfType(json, "id", Integer.class))
            message.id = json.getInt("id");
        else
            message.id = -1;

        if (AppUtils.hasValueOfType(json, "title", JSONObject.class))
            message.title = LocalizedText.fromJson(json.getJSONObject("title"));
        else
            message.title = new LocalizedText();

        if (AppUtils.hasValueOfType(json, "subtitle", JSONObject.class))
            message.subtitle = LocalizedText.fromJson(json.getJSONObject("subtitle"));
        else
            message.subtitle = new LocalizedText();

        if (AppUtils.hasValueOfType(json, "body", JSONObject.class))
            message.body = LocalizedText.fromJson(json.getJSONObject("body"));
        else
            message.body = new LocalizedText();

        if (AppUtils.hasValueOfType(json, "icon", String.class))
            message.icon = json.getString("icon");
        else
            message.icon = "";
        if (AppUtils.hasValueOfType(json, "image", String.class))
            message.image = json.getString("image");
        else
            message.image = "";

        if (AppUtils.hasValueOfType(json, "color", String.class))
            message.color = json.getString("color");
        else
            message.color = "";

        // Goes through setTag, whose fallback also applies to a tag read from JSON.
        if (AppUtils.hasValueOfType(json, "tag", String.class))
            message.setTag(json.getString("tag"));
        else
            message.setTag("none");
        // The nested object reaches setData as text from getString; setData parses it and stores
        // an empty object if parsing throws.
        if (AppUtils.hasValueOfType(json, "data", JSONObject.class))
            message.setData(json.getString("data"));
        else
            message.setData("{}");
        return message;
    }

    /**
     * Any exception, including one from invalid or missing text, yields a blank instance: id 0 and
     * every reference field null, data included.
     */
    public static NotificationData fromString(String text) {
        try {
            return NotificationData.fromJson(new JSONObject(text));
        } catch (Exception e) {
            return new NotificationData();
        }
    }

    /**
     * Title is null only on a blank instance; the empty LocalizedText returned then is not stored,
     * so each such call gives a fresh object.
     */
    public LocalizedText getTitle() {
        if (title == null)
            return new LocalizedText();
        return title;
    }

    public LocalizedText getBody() {
        if (body == null)
            return new LocalizedText();
        return body;
    }

    /**
     * Mirrors the setTag fallback, so dispatch by tag also sees "none" on a blank instance.
     */
    public String getTag() {
        if (tag == null)
            return "none";
        return tag;
    }
    public void setData(String json) {
        try {
            data = new JSONObject(json);
        } catch (Exception e) {
            data = new JSONObject();
        }
    }
    /**
     * Values rejected by AppUtils.isNotEmpty are replaced with "none", so the tag compared by receivers is never
     * blank.
     */
    public void setTag(String tag) {
        this.tag = tag;
        if (!AppUtils.isNotEmpty(this.tag))
            this.tag = "none";
    }

    @Override
    public String toString() {
        // Fields are written in a fixed order; if a put throws, the stack trace is printed and the
        // JSON built so far is still returned. With org.json, putting a null value removes the
        // key, so null fields from a blank instance are left out.
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("title", LocalizedText.toJson(title));
            json.put("subtitle", LocalizedText.toJson(subtitle));
            json.put("body", LocalizedText.toJson(body));
            json.put("icon", icon);
            json.put("image", image);
            json.put("color", color);
            json.put("tag", tag);
            json.put("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
