// Stand-in for the Bukkit server API, not the real one: only what the plug-in calls.
package org.bukkit;

import org.bukkit.plugin.PluginManager;

/**
 * The server a plug-in runs in.
 */
public interface Server {
    PluginManager getPluginManager();
}
