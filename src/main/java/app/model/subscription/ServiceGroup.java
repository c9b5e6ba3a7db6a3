/*
 * Holds one service group's usage allowances and turns them into JSON. The usage list is either
 * assigned directly or rebuilt by loadUsages from bonus Usage records. getUsagesJson,
 * getFreeUsagesJson and toJson then read either usages or freeUsages and write it out under
 * different key names. Every serializer treats a null list as empty and returns an empty array.
 */
package app.model.subscription;

import app.model.Transaction;
import app.model.Usage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceGroup {

    public String                    id;
    public String                    name;
    public String                    description;
    /**
     * list of usages
     */
    public List<UsageEntry>          usages;
    public Transaction.TransactionStatus status;
    /**
     * list of free usages
     */
    public List<UsageEntry>          freeUsages;

    /**
     * Writes type, unit and limit for each entry. Any exception stops the loop and returns the
     * entries built so far, so the array can be partial.
     */
    public JSONArray getUsagesJson() {
        final int  len = (this.usages != null ? this.usages.size() : 0);
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < len; i++) {
                JSONObject usageEntry = new JSONObject();
                usageEntry.put("type", this.usages.get(i).type);
                usageEntry.put("unit", this.usages.get(i).unit);
                usageEntry.put("limit", this.usages.get(i).limit);
                array.put(usageEntry);
            }
        }
        catch (Exception exception) {
            // catch all silently
        }
        return array;
    }

    /**
     * Same shape as getUsagesJson, but the limit key carries each entry's freeLimit.
     */
    public JSONArray getFreeUsagesJson() {
        final int  len = (this.freeUsages != null ? this.freeUsages.size() : 0);
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < len; i++) {
                JSONObject usageEntry = new JSONObject();
                usageEntry.put("type", this.freeUsages.get(i).type);
                usageEntry.put("unit", this.freeUsages.get(i).unit);
                usageEntry.put("limit", this.freeUsages.get(i).freeLimit);
                array.put(usageEntry);
            }
        }
        catch (Exception exception) {
            // catch all silently
        }
        return array;
    }

    /**
     * Rebuilds usages from bonus records only and drops the non-bonus ones. The value goes into
     * freeLimit while limit keeps its default 0, so getUsagesJson reports limit 0 for these
     * entries. A null list throws NullPointerException.
     */
    public void loadUsages(final List<Usage> usages) {
        this.usages = new ArrayList<>();
        for (int i = 0, l = usages.size(); i < l; i++) {
            if (usages.get(i).bonus) {
                UsageEntry usageEntry = new UsageEntry();
                usageEntry.unit = usages.get(i).unit;
                usageEntry.type = usages.get(i).type;
                usageEntry.freeLimit = usages.get(i).value;
                this.usages.add(usageEntry);
            }
        }
    }

    /**
     * isFree picks freeUsages and freeLimit; false picks usages and limit.
     */
    public JSONArray toJson(final boolean isFree) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;
        UsageEntry usageEntry;
        List<UsageEntry> usageList;
        if (!isFree) {
            usageList = this.usages;
        }
        else {
            usageList = this.freeUsages;
        }
        int count = (usageList != null ? usageList.size() : 0);
        for (int i = 0; i < count; i++) {
            usageEntry = usageList.get(i);
            jsonObject = new JSONObject();
            jsonObject.put("usage-type", usageEntry.type);
            jsonObject.put("free-usage-amount", !isFree ? usageEntry.limit : usageEntry.freeLimit);
            // Data usage is always reported in mb whatever the entry's own unit; every other type
            // keeps its unit.
            jsonObject.put("usage-unit", Usage.UsageType.data.equals(usageEntry.type) ? Usage.UnitType.mb : usageEntry.unit);
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }
}
