package app.model;

/**
 * Getters fall back to defaults instead of returning null fields.
 */
public class PlanInfo {

    public PlanType type;

    public String label;

    public boolean active;

    public boolean trial;

    public Product limits;

    public int level;

    /**
     * A member-get-member invitation is pending; the dashboard then hides the bonus cards and
     * refuses a new invitation.
     */
    public boolean mgmPending;

    public enum PlanType {
        hybrid,
        prepaid,
        postpaid,
        other
    }

    public String getLabel() {
        String str = this.label;
        return str != null ? str : "";
    }

    public PlanType getType() {
        PlanType type = this.type;
        // A missing type reads as other.
        return type != null ? type : PlanType.other;
    }
}
