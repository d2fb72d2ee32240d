// Stand-in for the Bukkit server API, not the real one: only what the plug-in calls.
package org.bukkit.entity;

/**
 * A mob of type AXOLOTL.
 */
public interface Axolotl extends LivingEntity {
}
