package app.service.tone;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Links the user's groups to the service's download group.
 */
public class ToneCollection {
    public List<ToneGroup> groups;
    public ToneService service;

    public ToneGroup getGroup(int n) {
        if (this.groups == null || n >= this.groups.size()) {
            return null;
        }
        return (ToneGroup) this.groups.get(n);
    }

    /**
     * Makes sure the service has a download group, so a later lookup in it can find an empty
     * group.
     */
    public void linkTones(ToneService service) {
        this.service = service;
        List<Tone> tonesByType = service.getTonesByType("download");
        if (tonesByType == null || tonesByType.size() == 0) {
            // make sure an empty download group exists
            ToneService target = this.service;
            ToneGroup downloadGroup = new ToneGroup("download");
            if (target.groups == null) {
                target.groups = new ArrayList();
            }
            // An empty download group that is already there is kept, not added again.
            boolean hasDownloadGroup = false;
            for (ToneGroup existing : target.groups) {
                hasDownloadGroup |= "download".equals(existing.type);
            }
            if (!hasDownloadGroup) {
                target.groups.add(downloadGroup);
            }
        }
        if (this.service.groups != null) {
            // Sorting puts the download group first in the service groups.
            Collections.sort(this.service.groups, ToneTypeComparator.INSTANCE);
        }
        int i;
        int i2;
        int i3;
        int i4;
        int k;
        ToneGroup group;
        Tone tone;
        String str;
        List<ToneGroup> list;
        int j;
        List<Tone> tnsd;
        int count2;
        int l;
        boolean linked;
        List<ToneGroup> list2 = this.groups;
        if (list2 != null) {
            i = list2.size();
        } else {
            i = 0;
        }
        for (i2 = 0; i2 < i; i2++) {
            group = (ToneGroup) this.groups.get(i2);
            if (group.getTones() != null) {
                i4 = group.getTones().size();
            } else {
                i4 = 0;
            }
            for (k = 0; k < i4; k++) {
                tone = (Tone) group.getTones().get(k);
                str = tone.id;
                list = this.service.groups;
                if (list != null) {
                    i3 = list.size();
                } else {
                    i3 = 0;
                }
                Tone tnd = null;
                // The labeled break stops at the first matching id across all download groups.
                search:
                for (j = 0; j < i3; j++) {
                    if ("download".equals(((ToneGroup) list.get(j)).type)) {
                        tnsd = ((ToneGroup) list.get(j)).getTones();
                        if (tnsd != null) {
                            count2 = tnsd.size();
                        } else {
                            count2 = 0;
                        }
                        for (l = 0; l < count2; l++) {
                            if (str.equals(((Tone) tnsd.get(l)).id)) {
                                tnd = (Tone) tnsd.get(l);
                                break search;
                            }
                        }
                    }
                }
                // A tone not owned in download ends up unlinked with no expiry date, which clears
                // any earlier value.
                linked = tnd != null;
                tone.linked = linked;
                Date date = null;
                if (tnd != null) {
                    date = tnd.expiryDate;
                }
                tone.expiryDate = date;
            }
        }
    }
}
