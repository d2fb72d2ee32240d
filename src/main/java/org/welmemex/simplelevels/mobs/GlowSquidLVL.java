/*
 * Assigns a weighted random level to each glow squid handed to spawnGlowSquidLVL. From that level
 * it derives a capped max health, a visible "[Level N]GlowSquid" name and an Integer metadata tag
 * under "GlowSquidLevelMeta". When a tagged glow squid dies, onDeath reads the tag and raises the
 * event's dropped experience by a level-based amount. The shared static settings are only
 * populated by loadConfig, so it must run before the other two paths are used.
 */
package org.welmemex.simplelevels.mobs;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.GlowSquid;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.welmemex.simplelevels.SimpleLevels;

public class GlowSquidLVL implements Listener {

    private static final SimpleLevels plugin = SimpleLevels.getPlugin(SimpleLevels.class);
    /**
     * Inclusive bounds for the level roll; neither is validated against the other.
     */
    private static int maxGlowSquidLevel;
    private static int minGlowSquidLevel;
    private static double startingGlowSquidHealth;
    private static double glowSquidHealthAddPerLevel;
    /**
     * A factor of 1 leaves the roll uniform; larger values make high levels more likely.
     */
    private static double glowSquidLevelProbabilityFactor;
    /**
     * When false, onDeath leaves the experience drop unchanged even for tagged glow squids.
     */
    private static boolean glowSquidExp;
    private static int glowSquidExpAddPerLevel;
    /**
     * Writing defaults back to the file first means keys absent from the user's config are filled
     * in on disk before being read.
     */
    public static void loadConfig(){
        plugin.getConfig().options().copyDefaults(true);
        plugin.saveConfig();
        maxGlowSquidLevel = plugin.getConfig().getInt("maxGlowSquidLevel");
        minGlowSquidLevel = plugin.getConfig().getInt("minGlowSquidLevel");
        glowSquidHealthAddPerLevel = plugin.getConfig().getDouble("glowSquidHealthAddPerLevel");
        glowSquidExpAddPerLevel = plugin.getConfig().getInt("glowSquidExpAddPerLevel");
        startingGlowSquidHealth = plugin.getConfig().getDouble("startingGlowSquidHealth");
        glowSquidExp = plugin.getConfig().getBoolean("glowSquidExp");
        glowSquidLevelProbabilityFactor = plugin.getConfig().getDouble("glowSquidLevelProbabilityFactor");
    }
    public static void spawnGlowSquidLVL(GlowSquid glowSquid){
        int glowSquidLevel = getRandomNumber(minGlowSquidLevel, maxGlowSquidLevel);
        double glowSquidHealth = calculateHealth(glowSquidLevel, startingGlowSquidHealth, glowSquidHealthAddPerLevel);
        // The maximum is raised before current health is set, since health may not be set above
        // the current max.
        glowSquid.setMaxHealth(glowSquidHealth);
        glowSquid.setHealth(glowSquidHealth);
        glowSquid.setCustomName(ChatColor.DARK_GRAY + "[" + ChatColor.GREEN + "Level " + glowSquidLevel + ChatColor.DARK_GRAY + "]" + ChatColor.GRAY + "GlowSquid");
        glowSquid.setCustomNameVisible(true);
        Plugin plugin = SimpleLevels.getPlugin(SimpleLevels.class);
        // The metadata value is the only link between the level rolled here and the reward
        // computed in onDeath.
        glowSquid.setMetadata("GlowSquidLevelMeta", new FixedMetadataValue(plugin, glowSquidLevel));
    }
    private static int getRandomNumber(int minGlowSquidLevel, int maxGlowSquidLevel) {
        Random random = new Random();

        // Calculate the range of possible values
        int range = maxGlowSquidLevel - minGlowSquidLevel + 1;

        // Generate a random double between 0 and 1
        double probability = random.nextDouble();

        // Apply a power function to the probability based on the programmable factor (higher factor, higher chances of higher values)
        double adjustedProbability = Math.pow(probability, 1.0 / glowSquidLevelProbabilityFactor);

        // Example with min 5, max 8 and factor 1: range is 4, a roll of 0.6 stays 0.6, and 5 +
        // (int)(2.4) = 7. The cast truncates toward zero, so each level gets a slice of width
        // 1/range when the factor is 1.
        int glowSquidLevel = minGlowSquidLevel + (int) (adjustedProbability * range);
        // Caps the result at max in case the adjusted value reaches 1 or more.
        return Math.min(maxGlowSquidLevel, glowSquidLevel);
    }
    private static double calculateHealth(int glowSquidLevel, double startingGlowSquidHealth, double glowSquidHealthAddPerLevel) {
        // Ensure the health doesn't exceed the server cap
        double maxHealth = 2048.0 ;
        // Grows linearly from the starting value at level 1; for example, 10 + 1.5 * (4 - 1) =
        // 14.5 at level 4.
        double glowSquidHealth = startingGlowSquidHealth + (glowSquidHealthAddPerLevel * (glowSquidLevel - 1));
        // Anything above 2048 is cut to 2048; no lower limit is applied.
        if (glowSquidHealth > maxHealth) {
            glowSquidHealth = maxHealth;
        }

        return glowSquidHealth;
    }
    @EventHandler
    public void onDeath(EntityDeathEvent event){
        if (event.getEntityType() == EntityType.GLOW_SQUID) {
            GlowSquid glowSquid = (GlowSquid) event.getEntity();
            int droppedExp = event.getDroppedExp();

            // Both the config switch and the metadata tag are required before any extra experience
            // is added.
            if (glowSquidExp && glowSquid.hasMetadata("GlowSquidLevelMeta")) {
                // Reads the first metadata entry only, and the instanceof test below ignores it
                // unless it holds an Integer.
                MetadataValue metaValue = glowSquid.getMetadata("GlowSquidLevelMeta").get(0);
                if (metaValue.value() instanceof Integer) {
                    int glowSquidLevel = metaValue.asInt();
                    int additionalExp = calculateAdditionalExp(glowSquidLevel);

                    // Drop additional XP
                    int expOrbsToDrop = (int) Math.ceil(additionalExp);
                    // Add the additional experience points to the dropped experience variable
                    event.setDroppedExp(droppedExp + expOrbsToDrop);

                }
            }
        }

    }
    private static int calculateAdditionalExp(int glowSquidLevel) {
        int baseExp = 3; // Base experience for a glowSquid without modification
        // The base 3 is added even at the lowest level; with 1 per level, level 10 adds 3 + 9 = 12
        // on top of the original drop.
        int additionalExp = baseExp + (glowSquidExpAddPerLevel * (glowSquidLevel - 1)); // Calculate additional exp based on glowSquidLevel
        return additionalExp;
    }



}
