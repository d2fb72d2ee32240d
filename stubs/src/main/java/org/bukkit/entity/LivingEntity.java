// Stand-in for the Bukkit server API, not the real one: only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;

/**
 * An entity with health and attributes.
 */
public interface LivingEntity extends Entity {
    void setMaxHealth(double health);

    void setHealth(double health);

    AttributeInstance getAttribute(Attribute attribute);
}
