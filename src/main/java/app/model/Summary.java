package app.model;

/**
 * Plain data holder with no behaviour.
 */
public class Summary {
    public String icon;
    public String title;
    public String subtitle;
    /**
     * Numeric value stored as a double.
     */
    public double value;
    public String note;
}
