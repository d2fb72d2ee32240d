// Stand-in for the Bukkit server API, not the real one: only what the plug-in calls.
package org.bukkit.event;

/**
 * A class whose event handlers a plug-in registers.
 */
public interface Listener {
}
