/*
 * Holds tone groups and ties them to a ToneService. linkTones marks each tone in these groups as
 * linked when a tone with the same id appears in one of the service's download groups, and copies
 * that tone's expiry date. Before matching, it makes sure the service has a download group and
 * sorts the service's groups so download comes first.
 */
package app.service.tone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ToneCollection {
    public List<ToneGroup> groups;
    public ToneService service;

    /**
     * Returns null when there are no groups or the index is at or past the end.
     */
    public ToneGroup getGroup(int index) {
        if (this.groups == null || index >= this.groups.size()) {
            return null;
        }
        return this.groups.get(index);
    }

    /**
     * Keeps the service for later use and changes its groups list in place: it may add a group,
     * and it reorders the list.
     */
    public void linkTones(ToneService service) {
        this.service = service;
        List<Tone> tonesByType = service.getTonesByType("download");
        if (tonesByType == null || tonesByType.size() == 0) {
            // make sure an empty download group exists
            ToneGroup downloadGroup = new ToneGroup("download");
            if (this.service.groups == null) {
                this.service.groups = new ArrayList();
            }
            // An empty download group that is already there is kept, not added again.
            boolean hasDownloadGroup = false;
            for (ToneGroup existing : this.service.groups) {
                hasDownloadGroup |= "download".equals(existing.type);
            }
            if (!hasDownloadGroup) {
                this.service.groups.add(downloadGroup);
            }
        }
        if (this.service.groups != null) {
            // ToneTypeComparator moves download groups to the front, then presented, then catalog,
            // then all other types.
            Collections.sort(this.service.groups, ToneTypeComparator.INSTANCE);
        }
        int groupCount;
        int i;
        int serviceGroupCount;
        int toneCount;
        int k;
        ToneGroup group;
        Tone tone;
        String toneId;
        List<ToneGroup> serviceGroups;
        int j;
        List<Tone> downloadTones;
        int downloadCount;
        int l;
        boolean linked;
        if (this.groups != null) {
            groupCount = this.groups.size();
        } else {
            groupCount = 0;
        }
        for (i = 0; i < groupCount; i++) {
            group = this.groups.get(i);
            if (group.getTones() != null) {
                toneCount = group.getTones().size();
            } else {
                toneCount = 0;
            }
            for (k = 0; k < toneCount; k++) {
                tone = group.getTones().get(k);
                toneId = tone.id;
                serviceGroups = this.service.groups;
                if (serviceGroups != null) {
                    serviceGroupCount = serviceGroups.size();
                } else {
                    serviceGroupCount = 0;
                }
                Tone owned = null;
                // The labeled break ends both loops at the first matching id. If several download
                // groups hold the same id, the earliest one after sorting wins.
                search:
                for (j = 0; j < serviceGroupCount; j++) {
                    if ("download".equals(serviceGroups.get(j).type)) {
                        downloadTones = serviceGroups.get(j).getTones();
                        if (downloadTones != null) {
                            downloadCount = downloadTones.size();
                        } else {
                            downloadCount = 0;
                        }
                        for (l = 0; l < downloadCount; l++) {
                            if (toneId.equals(downloadTones.get(l).id)) {
                                owned = downloadTones.get(l);
                                break search;
                            }
                        }
                    }
                }
                // Every tone is rewritten. With no match, linked becomes false and expiryDate
                // null, even if the tone had an expiry of its own. Example: a catalog tone with id
                // 42, matched by a download tone with id 42 and an expiry date, gets linked true
                // and that date.
                linked = owned != null;
                tone.linked = linked;
                Date date = null;
                if (owned != null) {
                    date = owned.expiryDate;
                }
                tone.expiryDate = date;
            }
        }
    }
}
