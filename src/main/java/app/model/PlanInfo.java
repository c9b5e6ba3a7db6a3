package app.model;

/**
 * Getters fall back to defaults instead of returning null fields.
 */
public class PlanInfo {

    public PlanType type;

    public String msisdn;

    public boolean company;

    public boolean flexyEligible;

    public Product subscriptionType;

    public int balance;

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

    public String getMsisdn() {
        return this.msisdn != null ? this.msisdn : "";
    }

    public PlanType getType() {
        // A missing type reads as other.
        return this.type != null ? this.type : PlanType.other;
    }
}
