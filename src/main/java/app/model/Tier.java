/*
 * Holds a label with an integer minimum and maximum value.
 */
package app.model;

public class Tier {
    public String label;
    public int minValue;
    public int maxValue;
}
