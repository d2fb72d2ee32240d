// Stand-in for the Bukkit server API, not the real one: only what the plug-in calls.
package org.bukkit.attribute;

/**
 * One attribute of one entity.
 */
public class AttributeInstance {
    private double baseValue;

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }
}
