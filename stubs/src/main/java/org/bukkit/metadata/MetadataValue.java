// Stand-in for the Bukkit server API, not the real one: only what the plug-in calls.
package org.bukkit.metadata;

/**
 * A value that a plug-in keeps on an entity.
 */
public interface MetadataValue {
    Object value();

    int asInt();
}
