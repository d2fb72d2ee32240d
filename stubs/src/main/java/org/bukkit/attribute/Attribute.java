// Stand-in for the Bukkit server API, not the real one: only what the plug-in calls.
package org.bukkit.attribute;

/**
 * Entity attributes.
 */
public enum Attribute {
    GENERIC_ATTACK_DAMAGE
}
