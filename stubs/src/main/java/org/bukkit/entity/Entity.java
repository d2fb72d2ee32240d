// Stand-in for the Bukkit server API, not the real one: only what the plug-in calls.
package org.bukkit.entity;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.metadata.MetadataValue;

/**
 * Anything that stands in the world.
 */
public interface Entity {
    EntityType getType();

    Location getLocation();

    String getCustomName();

    void setCustomName(String name);

    void setCustomNameVisible(boolean visible);

    void setMetadata(String key, MetadataValue value);

    boolean hasMetadata(String key);

    List<MetadataValue> getMetadata(String key);
}
