/*
 * Holds the state of a tone service account and its tone groups. parse reads the account fields
 * from JSON and leaves groups null. Groups are filled through addTone and read through
 * getTonesByType and selectToneAt; ToneCollection.linkTones may add a download group and reorder
 * them.
 */
package app.service.tone;

import app.api.ServiceClient;

import base.util.AppUtils;

import app.util.text.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ToneService {

    public String type;

    public String playMode;

    public List<ToneGroup> groups;

    /**
     * Only instances not made by parse keep this default, because parse always sets a status.
     */
    public String status = "uncreated";

    public String invalidUser;

    public String locked;

    public String useCopy;

    public String renewMode;

    public Date registerTime;

    /**
     * Copies the account fields only; the groups of this instance, and so its tones, are kept as
     * they are.
     */
    public void copyFrom(ToneService source) {
        this.invalidUser = source.invalidUser;
        this.locked = source.locked;
        this.useCopy = source.useCopy;
        this.playMode = source.playMode;
        this.registerTime = source.registerTime;
        this.renewMode = source.renewMode;
        this.status = source.status;
        this.type = source.type;
    }

    public static ToneService parse(JSONObject json) throws JSONException {
        ToneService service = new ToneService();
        boolean known;
        // Flags are stored as text, and a missing value is stored as an empty string rather than
        // null.
        if (AppUtils.hasValueOfType(json, "is-invalid-user", String.class)) {
            service.invalidUser = json.getString("is-invalid-user");
        } else {
            service.invalidUser = "";
        }
        if (AppUtils.hasValueOfType(json, "is-locked", String.class)) {
            service.locked = json.getString("is-locked");
        } else {
            service.locked = "";
        }
        if (AppUtils.hasValueOfType(json, "is-use-copy", String.class)) {
            service.useCopy = json.getString("is-use-copy");
        } else {
            service.useCopy = "";
        }
        if (AppUtils.hasValueOfType(json, "play-mode", String.class)) {
            service.playMode = json.getString("play-mode");
        } else {
            service.playMode = "";
        }
        if (AppUtils.hasValueOfType(json, "register-time", String.class)) {
            service.registerTime = DateUtils.parseDate(json.getString("register-time"), "yyyy-MM-dd HH:mm:ss");
        } else {
            service.registerTime = null;
        }
        if (AppUtils.hasValueOfType(json, "renew-mode", String.class)) {
            service.renewMode = json.getString("renew-mode");
        } else {
            service.renewMode = "";
        }
        if (AppUtils.hasValueOfType(json, "status", String.class)) {
            String value = json.getString("status");
            // A status outside this set is replaced by unknown, as is a missing one, so after
            // parse the status always holds one of these seven values.
            if ("uncreated".equals(value) || "created".equals(value) || "being-created".equals(value) || "deleted".equals(value) || "being-deleted".equals(value) || "blacklisted".equals(value) || "unknown".equals(value)) {
                known = true;
            } else {
                known = false;
            }
            if (known) {
                service.status = json.getString("status");
            } else {
                service.status = "unknown";
            }
        } else {
            service.status = "unknown";
        }
        if (AppUtils.hasValueOfType(json, "type", String.class)) {
            service.type = json.getString("type");
        } else {
            service.type = "";
        }
        return service;
    }

    /**
     * The tone is added to every group of the matching type, not only the first, so groups sharing
     * a type each receive the same tone object. With no match, a new group of that type holding
     * only this tone is appended.
     */
    public void addTone(String groupType, Tone tone) {
        if (this.groups == null) {
            this.groups = new ArrayList();
        }
        int groupCount = this.groups.size();
        boolean located = false;
        for (int i = 0; i < groupCount; i++) {
            if (groupType.equals(this.groups.get(i).type)) {
                this.groups.get(i).getTones().add(tone);
                located = true;
            }
        }
        if (!located) {
            ToneGroup toneGroup = new ToneGroup();
            toneGroup.type = groupType;
            if (toneGroup.tones == null) {
                toneGroup.tones = new ArrayList();
            }
            toneGroup.tones.add(tone);
            this.groups.add(toneGroup);
        }
    }

    /**
     * Selection spans all groups: every tone is cleared except the one at groupIndex and
     * toneIndex, whose resolved path is returned. Example: selectToneAt(1, 0) selects the first
     * tone of the second group. Indexes outside the lists clear every tone and return null.
     */
    public String selectToneAt(int groupIndex, int toneIndex) {
        int i;
        int toneCount;
        int groupCount = 0;
        if (this.groups != null) {
            groupCount = this.groups.size();
        }
        String fullPath = null;
        for (i = 0; i < groupCount; i++) {
            List<Tone> tones = this.groups.get(i).getTones();
            int n = 0;
            if (tones != null) {
                toneCount = tones.size();
            } else {
                toneCount = 0;
            }
            boolean selected;
            while (n < toneCount) {
                Tone tone = tones.get(n);
                if (groupIndex == i && toneIndex == n) {
                    selected = true;
                } else {
                    selected = false;
                }
                tone.selected = selected;
                if (groupIndex == i && toneIndex == n) {
                    fullPath = ServiceClient.getInstance().resolveAssetUrl(tones.get(n).path);
                }
                n++;
            }
        }
        return fullPath;
    }

    /**
     * Returns the live tone list of the first group of that type, so changes to the list change
     * the group. With no such group, a new empty list is returned and not stored.
     */
    public List<Tone> getTonesByType(String groupType) {
        int i;
        int n = 0;
        if (this.groups != null) {
            n = this.groups.size();
        }
        for (i = 0; i < n; i++) {
            if (groupType.equals(this.groups.get(i).type)) {
                return this.groups.get(i).getTones();
            }
        }
        return new ArrayList();
    }
}
