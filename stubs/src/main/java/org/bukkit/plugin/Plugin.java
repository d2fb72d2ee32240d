// Stand-in for the Bukkit server API, not the real one: only what the plug-in calls.
package org.bukkit.plugin;

/**
 * A loaded plug-in.
 */
public interface Plugin {
}
