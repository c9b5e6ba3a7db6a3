package app.model;

/**
 * Holds display fields for a summary entry; subtitle and value return this, so those setters can
 * be chained.
 */
public class Summary {
    public String icon;
    public String title;
    public String subtitle;
    public double value;
    public String note;

    public Summary subtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public Summary value(double value) {
        this.value = value;
        return this;
    }
}
