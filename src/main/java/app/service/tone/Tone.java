package app.service.tone;

import app.model.Product2;

import base.util.AppUtils;

import app.util.text.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tone parsed from JSON; string fields default to "" when absent.
 */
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

    public Product2.PeriodUnit durationUnit;

    public String auditionKey;

    public String fromNumber;

    public String toNumber;

    public Date presentInitTime;

    /**
     * keyedId is used only when neither id nor tone-id is present.
     */
    public static Tone parseTone(String keyedId, JSONObject jsonObj, boolean linked, boolean active) throws JSONException {
        Tone tone = new Tone();
        tone.active = active;
        tone.linked = linked;
        if (AppUtils.hasValueOfType(jsonObj, "id", String.class)) {
            tone.id = jsonObj.getString("id");
        } else if (AppUtils.hasValueOfType(jsonObj, "tone-id", String.class)) {
            tone.id = jsonObj.getString("tone-id");
        } else {
            tone.id = keyedId;
        }
        if (AppUtils.hasValueOfType(jsonObj, "code", String.class)) {
            tone.code = jsonObj.getString("code");
        } else if (AppUtils.hasValueOfType(jsonObj, "tone-code", String.class)) {
            tone.code = jsonObj.getString("tone-code");
        } else {
            tone.code = "";
        }
        if (AppUtils.hasValueOfType(jsonObj, "name", String.class)) {
            tone.name = jsonObj.getString("name");
        } else if (AppUtils.hasValueOfType(jsonObj, "tone-name", String.class)) {
            tone.name = jsonObj.getString("tone-name");
        } else {
            tone.name = "";
        }
        if (AppUtils.hasValueOfType(jsonObj, "path", String.class)) {
            tone.path = jsonObj.getString("path");
        } else {
            tone.path = "";
        }
        // Price arrives as a string; an empty string leaves price at 0.0.
        if (AppUtils.hasValueOfType(jsonObj, "price", String.class) && !jsonObj.getString("price").isEmpty()) {
            tone.price = jsonObj.getDouble("price");
        }
        if (AppUtils.hasValueOfType(jsonObj, "singer-name", String.class)) {
            tone.singerName = jsonObj.getString("singer-name");
        } else {
            tone.singerName = "";
        }
        if (AppUtils.hasValueOfType(jsonObj, "expiry-date", String.class)) {
            tone.expiryDate = DateUtils.parseDate(jsonObj.getString("expiry-date"), "yyyy-MM-dd HH:mm:ss");
        } else {
            tone.expiryDate = null;
        }
        if (AppUtils.hasValueOfType(jsonObj, "last-tone-duration", String.class) && !jsonObj.getString("last-tone-duration").isEmpty()) {
            // The value is only checked here: a non-numeric string throws and fails the whole
            // tone.
            jsonObj.getInt("last-tone-duration");
        }
        if (AppUtils.hasValueOfType(jsonObj, "tone-duration", String.class) && !jsonObj.getString("tone-duration").isEmpty()) {
            tone.durationValue = jsonObj.getInt("tone-duration");
        }
        // Any unknown or missing unit falls back to days, so valueOf is only reached with a known
        // name.
        if (!AppUtils.hasValueOfType(jsonObj, "tone-duration-unit", String.class) || !Product2.PeriodUnit.isKnown(jsonObj.getString("tone-duration-unit"))) {
            tone.durationUnit = Product2.PeriodUnit.days;
        } else {
            tone.durationUnit = Product2.PeriodUnit.valueOf(jsonObj.getString("tone-duration-unit"));
        }
        if (AppUtils.hasValueOfType(jsonObj, "audition-key", String.class)) {
            tone.auditionKey = jsonObj.getString("audition-key");
        } else {
            tone.auditionKey = "";
        }
        if (AppUtils.hasValueOfType(jsonObj, "present-init-time", String.class)) {
            tone.presentInitTime = DateUtils.parseDate(jsonObj.getString("present-init-time"), "yyyy-MM-dd HH:mm:ss");
        } else {
            tone.presentInitTime = null;
        }
        if (AppUtils.hasValueOfType(jsonObj, "from-phoneNumber", String.class)) {
            tone.fromNumber = AppUtils.normalizeNumber(jsonObj.getString("from-phoneNumber"));
        } else {
            tone.fromNumber = "";
        }
        if (AppUtils.hasValueOfType(jsonObj, "to-phoneNumber", String.class)) {
            tone.toNumber = AppUtils.normalizeNumber(jsonObj.getString("to-phoneNumber"));
        } else {
            tone.toNumber = "";
        }
        tone.selected = false;
        return tone;
    }

    /**
     * Tones get an empty keyed id and linked false; the result is sorted by code, so a tone
     * without a code breaks the sort.
     */
    public static List<Tone> parseTones(JSONArray arrayOfTones, boolean flag) throws JSONException {
        List<Tone> tons = new ArrayList();
        int toneCount = 0;
        if (arrayOfTones != null) {
            toneCount = arrayOfTones.length();
        }
        for (int i = 0; i < toneCount; i++) {
            tons.add(parseTone("", arrayOfTones.getJSONObject(i), false, flag));
        }
        Collections.sort(tons, ToneNameComparator.INSTANCE);
        return tons;
    }
}
