// Stand-in for the Bukkit server API, not the real one: only what the plug-in calls.
package org.bukkit.entity;

import java.util.List;

/**
 * A player.
 */
public interface Player extends LivingEntity {
    List<Entity> getNearbyEntities(double x, double y, double z);
}
