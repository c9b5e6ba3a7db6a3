package app.model;

/**
 * A {@link Usage} without additional fields.
 */
public class UsageItem extends Usage {

}
