/*
 * A named, typed list of tones parsed from JSON, with selection and incremental loading.
 * parseGroup builds the group and its tones. selectTone marks a single tone and resolves its path
 * through ServiceClient. mergeTones appends tones from a later response whose ids are new, using
 * indexOfTone to detect duplicates.
 */
package app.service.tone;

import app.model.LocalizedText;

import base.util.AppUtils;

import app.api.ServiceClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToneGroup {

    public String name;

    public String type;

    public boolean loaded;

    public List<Tone> tones;

    public LocalizedText nameInfo;

    /**
     * loaded is set on the group; active becomes the active state of every parsed tone.
     */
    public static ToneGroup parseGroup(JSONObject jsonGroup, String groupName, boolean loaded, boolean active) throws JSONException {
        JSONArray tonesArray = null;
        ToneGroup toneGroup = new ToneGroup();
        toneGroup.loaded = loaded;
        toneGroup.name = groupName;
        if (AppUtils.hasValueOfType(jsonGroup, "name", JSONObject.class)) {
            toneGroup.nameInfo = LocalizedText.fromJson(jsonGroup.getJSONObject("name"));
        } else {
            toneGroup.nameInfo = new LocalizedText();
        }
        boolean known;
        String groupType;
        if (AppUtils.hasValueOfType(jsonGroup, "type", String.class)) {
            String typeValue = jsonGroup.getString("type");
            // Only catalog, download and presented are kept. Any other string, or a missing type,
            // becomes none, which ToneTypeComparator sorts after the known types.
            if ("catalog".equals(typeValue) || "download".equals(typeValue) || "presented".equals(typeValue)) {
                known = true;
            } else {
                known = false;
            }
            if (known) {
                groupType = jsonGroup.getString("type");
            } else {
                groupType = "none";
            }
            toneGroup.type = groupType;
        } else {
            toneGroup.type = "none";
        }
        if (AppUtils.hasValueOfType(jsonGroup, "tones", JSONArray.class)) {
            tonesArray = jsonGroup.getJSONArray("tones");
        }
        if (tonesArray != null) {
            // parseTones sorts by code, so a freshly parsed group is in code order.
            toneGroup.tones = Tone.parseTones(jsonGroup.getJSONArray("tones"), active);
        } else {
            toneGroup.tones = new ArrayList();
        }
        return toneGroup;
    }

    /**
     * Used for the placeholder download group; the no-argument constructor leaves type null.
     */
    public ToneGroup(String type) {
        this.type = type;
    }

    public ToneGroup() {
    }

    public List<Tone> getTones() {
        if (this.tones == null) {
            this.tones = new ArrayList();
        }
        return this.tones;
    }

    /**
     * With withInactive true, the stored list itself is returned, and it may be null. Otherwise a
     * new list holds only the active tones, in stored order.
     */
    public List<Tone> getActiveTones(boolean withInactive) {
        int i;
        if (withInactive) {
            return this.tones;
        }
        List<Tone> activeTones = new ArrayList();
        int toneCount = 0;
        if (this.tones != null) {
            toneCount = this.tones.size();
        }
        for (i = 0; i < toneCount; i++) {
            Tone tone = this.tones.get(i);
            if (tone.active) {
                activeTones.add(tone);
            }
        }
        return activeTones;
    }

    /**
     * Every tone is visited so that earlier selections are cleared; an index outside the list
     * clears them all and returns null. Example: index 2 in a group of five selects the third tone
     * and returns its resolved URL.
     */
    public String selectTone(int index) {
        String fullPath = null;
        int i;
        int n = 0;
        if (this.tones != null) {
            n = this.tones.size();
        }
        for (i = 0; i < n; i++) {
            boolean selected;
            Tone tone = this.tones.get(i);
            if (index == i) {
                selected = true;
            } else {
                selected = false;
            }
            tone.selected = selected;
            if (index == i) {
                fullPath = ServiceClient.getInstance().resolveAssetUrl(this.tones.get(i).path);
            }
        }
        return fullPath;
    }

    /**
     * Compares ids with equals on the argument and returns the first matching position, or -1 when
     * there is none.
     */
    public int indexOfTone(String toneUid) {
        int n = 0;
        int i;
        if (this.tones != null) {
            n = this.tones.size();
        }
        for (i = 0; i < n; i++) {
            if (toneUid.equals(this.tones.get(i).id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Incoming tones are parsed as inactive and appended after the existing ones, so the list is
     * no longer fully in code order. Because indexOfTone sees tones added earlier in the same
     * call, an id repeated within the response is added only once. loaded is set only when the
     * response has a tones array.
     */
    public void mergeTones(JSONObject jsonResponse) throws JSONException {
        if (AppUtils.hasValueOfType(jsonResponse, "tones", JSONArray.class)) {
            List<Tone> additionalTones = Tone.parseTones(jsonResponse.getJSONArray("tones"), false);
            int n = additionalTones.size();
            for (int i = 0; i < n; i++) {
                if (indexOfTone(additionalTones.get(i).id) == -1) {
                    this.tones.add(additionalTones.get(i));
                }
            }
            this.loaded = true;
        }
    }
}
