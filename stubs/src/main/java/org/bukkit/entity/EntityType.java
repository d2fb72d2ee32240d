// Stand-in for the Bukkit server API, not the real one: only what the plug-in calls.
package org.bukkit.entity;

/**
 * The kinds of entity. Each one's interface in this package has its name in camel case.
 */
public enum EntityType {
    ZOMBIE,
    CREEPER,
    SPIDER,
    ENDERMAN,
    PHANTOM,
    HUSK,
    DROWNED,
    ZOMBIE_VILLAGER,
    SILVERFISH,
    ENDERMITE,
    PIG,
    COW,
    SHEEP,
    CHICKEN,
    FOX,
    RABBIT,
    CAT,
    BAT,
    AXOLOTL,
    GLOW_SQUID,
    COD,
    DONKEY,
    HORSE,
    MULE,
    PLAYER
}
