// Stand-in for the Bukkit server API, not the real one: only what the plug-in calls.
package org.bukkit;

/**
 * Chat colours. Each one's text is its colour code, the section sign and one character.
 */
public enum ChatColor {
    DARK_GRAY('8'),
    GRAY('7'),
    GREEN('a'),
    RED('c');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00A7" + code;
    }
}
