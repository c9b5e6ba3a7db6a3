/*
 * Builds Tone objects from JSON. Each field may appear under one of several keys and falls back to
 * an empty string, null, zero or days when it is absent. parseTones parses an array, with the id
 * defaulting to empty and linked set to false, then sorts the result by code with
 * ToneCodeComparator. ToneCollection.linkTones later rewrites linked and expiryDate.
 */
package app.service.tone;

import app.model.Offer;

import base.util.AppUtils;

import app.util.text.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tone {

    public String id;

    public String name;

    public String path;

    public String code;

    public boolean selected;

    public boolean active;

    public boolean linked;

    public Date expiryDate;

    public double price;

    public String singerName;

    public int durationValue;

    public Offer.PeriodUnit durationUnit;

    public String auditionKey;

    public String fromNumber;

    public String toNumber;

    public Date presentInitTime;

    /**
     * keyedId is used as the id only when neither id nor tone-id is present as a String. linked
     * and active are copied as given, and selected always starts false.
     */
    public static Tone parseTone(String keyedId, JSONObject json, boolean linked, boolean active) throws JSONException {
        Tone tone = new Tone();
        tone.active = active;
        tone.linked = linked;
        if (AppUtils.hasValueOfType(json, "id", String.class)) {
            tone.id = json.getString("id");
        } else if (AppUtils.hasValueOfType(json, "tone-id", String.class)) {
            tone.id = json.getString("tone-id");
        } else {
            tone.id = keyedId;
        }
        if (AppUtils.hasValueOfType(json, "code", String.class)) {
            tone.code = json.getString("code");
        } else if (AppUtils.hasValueOfType(json, "tone-code", String.class)) {
            tone.code = json.getString("tone-code");
        } else {
            tone.code = "";
        }
        if (AppUtils.hasValueOfType(json, "name", String.class)) {
            tone.name = json.getString("name");
        } else if (AppUtils.hasValueOfType(json, "tone-name", String.class)) {
            tone.name = json.getString("tone-name");
        } else {
            tone.name = "";
        }
        if (AppUtils.hasValueOfType(json, "path", String.class)) {
            tone.path = json.getString("path");
        } else {
            tone.path = "";
        }
        // The price is kept only when supplied as a non-empty String, which getDouble then
        // converts; otherwise it stays 0.0. A non-numeric string makes getDouble throw
        // JSONException, which propagates to the caller.
        if (AppUtils.hasValueOfType(json, "price", String.class) && !json.getString("price").isEmpty()) {
            tone.price = json.getDouble("price");
        }
        if (AppUtils.hasValueOfType(json, "singer-name", String.class)) {
            tone.singerName = json.getString("singer-name");
        } else {
            tone.singerName = "";
        }
        // Both date fields use the pattern yyyy-MM-dd HH:mm:ss; what happens to text in another
        // format is decided by DateUtils.parseDate.
        if (AppUtils.hasValueOfType(json, "expiry-date", String.class)) {
            tone.expiryDate = DateUtils.parseDate(json.getString("expiry-date"), "yyyy-MM-dd HH:mm:ss");
        } else {
            tone.expiryDate = null;
        }
        if (AppUtils.hasValueOfType(json, "last-tone-duration", String.class) && !json.getString("last-tone-duration").isEmpty()) {
            // The value is read and discarded, so a present but non-numeric last-tone-duration
            // still aborts the parse with JSONException.
            json.getInt("last-tone-duration");
        }
        if (AppUtils.hasValueOfType(json, "tone-duration", String.class) && !json.getString("tone-duration").isEmpty()) {
            tone.durationValue = json.getInt("tone-duration");
        }
        // A unit that is absent or rejected by isKnown falls back to days, so valueOf is only
        // reached with a name that isKnown accepted.
        if (!AppUtils.hasValueOfType(json, "tone-duration-unit", String.class) || !Offer.PeriodUnit.isKnown(json.getString("tone-duration-unit"))) {
            tone.durationUnit = Offer.PeriodUnit.days;
        } else {
            tone.durationUnit = Offer.PeriodUnit.valueOf(json.getString("tone-duration-unit"));
        }
        if (AppUtils.hasValueOfType(json, "audition-key", String.class)) {
            tone.auditionKey = json.getString("audition-key");
        } else {
            tone.auditionKey = "";
        }
        if (AppUtils.hasValueOfType(json, "present-init-time", String.class)) {
            tone.presentInitTime = DateUtils.parseDate(json.getString("present-init-time"), "yyyy-MM-dd HH:mm:ss");
        } else {
            tone.presentInitTime = null;
        }
        if (AppUtils.hasValueOfType(json, "from-phoneNumber", String.class)) {
            // Phone numbers pass through normalizeNumber; absent numbers become empty strings.
            tone.fromNumber = AppUtils.normalizeNumber(json.getString("from-phoneNumber"));
        } else {
            tone.fromNumber = "";
        }
        if (AppUtils.hasValueOfType(json, "to-phoneNumber", String.class)) {
            tone.toNumber = AppUtils.normalizeNumber(json.getString("to-phoneNumber"));
        } else {
            tone.toNumber = "";
        }
        tone.selected = false;
        return tone;
    }

    public static List<Tone> parseTones(JSONArray arrayOfTones, boolean active) throws JSONException {
        List<Tone> tones = new ArrayList();
        int toneCount = 0;
        if (arrayOfTones != null) {
            toneCount = arrayOfTones.length();
        }
        for (int i = 0; i < toneCount; i++) {
            // Array items carry no outer key, so a tone lacking both id keys gets an empty id.
            tones.add(parseTone("", arrayOfTones.getJSONObject(i), false, active));
        }
        // Sorting happens after parsing, so the result is in code order; parseTone gives every
        // tone a non-null code.
        Collections.sort(tones, ToneCodeComparator.INSTANCE);
        return tones;
    }
}
