/*
 * Holds a campaign title, its enabled flag and a list of tiers.
 */
package app.model;

import java.util.List;

public class Campaign {
    public enum CampaignKind {
        none,
        gaming
    }

    public String title;
    public List<Tier> items;
    public boolean enabled;
}
