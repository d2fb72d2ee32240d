/*
 * Gives each fox passed to spawnFoxLVL a random level, and sets its max health from that level. It
 * shows the level in a visible name and stores it as entity metadata under "FoxLevelMeta". The
 * death listener reads that metadata back and adds level-based experience to the drop. All tuning
 * values sit in static fields that loadConfig fills, so until it runs, spawning and death handling
 * see zeros and false.
 */
package org.welmemex.simplelevels.mobs;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fox;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.welmemex.simplelevels.SimpleLevels;

public class FoxLVL implements Listener {

    private static final SimpleLevels plugin = SimpleLevels.getPlugin(SimpleLevels.class);
    /**
     * Both level bounds are inclusive and come straight from the config with no check that min is
     * at most max.
     */
    private static int maxFoxLevel;
    private static int minFoxLevel;
    private static double startingFoxHealth;
    private static double foxHealthAddPerLevel;
    /**
     * Sets the exponent of the level roll: a value above 1 skews levels toward max, and a positive
     * value below 1 skews them toward min.
     */
    private static double foxLevelProbabilityFactor;
    private static boolean foxExp;
    private static int foxExpAddPerLevel;
    /**
     * copyDefaults followed by saveConfig writes any missing default keys into the config file
     * before the reads below, so each getter returns either the file's value or its default.
     */
    public static void loadConfig(){
        plugin.getConfig().options().copyDefaults(true);
        plugin.saveConfig();
        maxFoxLevel = plugin.getConfig().getInt("maxFoxLevel");
        minFoxLevel = plugin.getConfig().getInt("minFoxLevel");
        foxHealthAddPerLevel = plugin.getConfig().getDouble("foxHealthAddPerLevel");
        foxExpAddPerLevel = plugin.getConfig().getInt("foxExpAddPerLevel");
        startingFoxHealth = plugin.getConfig().getDouble("startingFoxHealth");
        foxExp = plugin.getConfig().getBoolean("foxExp");
        foxLevelProbabilityFactor = plugin.getConfig().getDouble("foxLevelProbabilityFactor");
    }
    public static void spawnFoxLVL(Fox fox){
        int foxLevel = getRandomNumber(minFoxLevel, maxFoxLevel);
        double foxHealth = calculateHealth(foxLevel, startingFoxHealth, foxHealthAddPerLevel);
        // Max health is set before current health because health may not be set above the entity's
        // current maximum.
        fox.setMaxHealth(foxHealth);
        fox.setHealth(foxHealth);
        fox.setCustomName(ChatColor.DARK_GRAY + "[" + ChatColor.GREEN + "Level " + foxLevel + ChatColor.DARK_GRAY + "]" + ChatColor.GRAY + "Fox");
        fox.setCustomNameVisible(true);
        Plugin plugin = SimpleLevels.getPlugin(SimpleLevels.class);
        // The level is stored as an Integer owned by this plugin; onDeath only accepts the value
        // if it is still an Integer.
        fox.setMetadata("FoxLevelMeta", new FixedMetadataValue(plugin, foxLevel));
    }
    private static int getRandomNumber(int minFoxLevel, int maxFoxLevel) {
        Random random = new Random();

        // Calculate the range of possible values
        int range = maxFoxLevel - minFoxLevel + 1;

        // Generate a random double between 0 and 1
        double probability = random.nextDouble();

        // Apply a power function to the probability based on the programmable factor (higher factor, higher chances of higher values)
        double adjustedProbability = Math.pow(probability, 1.0 / foxLevelProbabilityFactor);

        // Example with min 1, max 10 and factor 2: a roll of 0.25 becomes sqrt(0.25) = 0.5, and 1
        // + (int)(0.5 * 10) = 6. With a positive factor the adjusted value stays below 1, so the
        // truncated product is at most range - 1.
        int foxLevel = minFoxLevel + (int) (adjustedProbability * range);
        return Math.min(maxFoxLevel, foxLevel);
    }
    private static double calculateHealth(int foxLevel, double startingFoxHealth, double foxHealthAddPerLevel) {
        // Ensure the health doesn't exceed the server cap
        double maxHealth = 2048.0 ;
        // Level 1 gives exactly the starting health; with start 10 and 2 per level, level 6 gives
        // 10 + 2 * 5 = 20. Only the top is clamped.
        double foxHealth = startingFoxHealth + (foxHealthAddPerLevel * (foxLevel - 1));
        if (foxHealth > maxHealth) {
            foxHealth = maxHealth;
        }

        return foxHealth;
    }
    @EventHandler
    public void onDeath(EntityDeathEvent event){
        // The handler receives every entity death, so it checks the type before the cast.
        if (event.getEntityType() == EntityType.FOX) {
            Fox fox = (Fox) event.getEntity();
            int droppedExp = event.getDroppedExp();

            // Foxes that never went through spawnFoxLVL carry no metadata and keep their original
            // drop.
            if (foxExp && fox.hasMetadata("FoxLevelMeta")) {
                MetadataValue metaValue = fox.getMetadata("FoxLevelMeta").get(0);
                if (metaValue.value() instanceof Integer) {
                    int foxLevel = metaValue.asInt();
                    int additionalExp = calculateAdditionalExp(foxLevel);

                    // Drop additional XP
                    int expOrbsToDrop = (int) Math.ceil(additionalExp);
                    // Add the additional experience points to the dropped experience variable
                    event.setDroppedExp(droppedExp + expOrbsToDrop);

                }
            }
        }

    }
    private static int calculateAdditionalExp(int foxLevel) {
        int baseExp = 3; // Base experience for a fox without modification
        // Includes the base 3 even at level 1, so every tagged fox drops at least 3 more than the
        // event's original amount; at 2 per level, level 4 adds 3 + 2 * 3 = 9.
        int additionalExp = baseExp + (foxExpAddPerLevel * (foxLevel - 1)); // Calculate additional exp based on foxLevel
        return additionalExp;
    }



}
