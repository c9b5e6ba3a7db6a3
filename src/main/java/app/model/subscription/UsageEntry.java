/*
 * Plain holder for one usage allowance: type, unit, limit and free limit.
 */
package app.model.subscription;

import app.model.Usage;

public class UsageEntry {
    public double          freeLimit;
    public double          limit;
    public Usage.UnitType  unit;
    public Usage.UsageType type;
}
