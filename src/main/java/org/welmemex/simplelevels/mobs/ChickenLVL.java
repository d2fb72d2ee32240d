/*
 * Chickens get a random level from spawnChickenLVL, which scales their max health by that level,
 * shows it in a visible custom name and stores it as metadata. onDeath later reads that metadata
 * back to add bonus experience. Both depend on the static settings filled by loadConfig, so it has
 * to run before chickens are levelled.
 */
package org.welmemex.simplelevels.mobs;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.welmemex.simplelevels.SimpleLevels;

public class ChickenLVL implements Listener {
    private static final SimpleLevels plugin = SimpleLevels.getPlugin(SimpleLevels.class);
    private static int maxChickenLevel;
    private static int minChickenLevel;
    private static double startingChickenHealth;
    private static double chickenHealthAddPerLevel;
    private static double chickenLevelProbabilityFactor;
    private static boolean chickenExp;
    private static int chickenExpAddPerLevel;

    /**
     * Copies missing default keys into the config and saves it, then reads the chicken settings
     * into static fields shared by all instances.
     */
    public static void loadConfig(){
        plugin.getConfig().options().copyDefaults(true);
        plugin.saveConfig();
        maxChickenLevel = plugin.getConfig().getInt("maxChickenLevel");
        minChickenLevel = plugin.getConfig().getInt("minChickenLevel");
        chickenHealthAddPerLevel = plugin.getConfig().getDouble("chickenHealthAddPerLevel");
        chickenExpAddPerLevel = plugin.getConfig().getInt("chickenExpAddPerLevel");
        startingChickenHealth = plugin.getConfig().getDouble("startingChickenHealth");
        chickenExp = plugin.getConfig().getBoolean("chickenExp");
        chickenLevelProbabilityFactor = plugin.getConfig().getDouble("chickenLevelProbabilityFactor");


    }

    // Method for spawning chickens and setting random level
    public static void spawnChickenLVL(final Chicken chicken) {
        int chickenLevel = getRandomNumber(minChickenLevel, maxChickenLevel);
        double chickenHealth = calculateHealth(chickenLevel, startingChickenHealth, chickenHealthAddPerLevel);

        // Max health is set first so the health set next does not exceed the old maximum.
        chicken.setMaxHealth(chickenHealth);
        chicken.setHealth(chickenHealth);
        chicken.setCustomName(ChatColor.DARK_GRAY + "[" + ChatColor.GREEN + "Level " + chickenLevel + ChatColor.DARK_GRAY + "]" + ChatColor.GRAY + "Chicken");
        chicken.setCustomNameVisible(true);
        // Store level information as metadata
        Plugin plugin = SimpleLevels.getPlugin(SimpleLevels.class);
        // onDeath reads the level back under this same key, so the two keys must match.
        chicken.setMetadata("ChickenLevelMeta", new FixedMetadataValue(plugin, chickenLevel));


    }
    // Method for randomizing chicken levels
    private static int getRandomNumber(int minChickenLevel, int maxChickenLevel) {
        Random random = new Random();
        // Levels span min to max inclusive, so for min 1 and max 10 the range is 10.
        int range = maxChickenLevel - minChickenLevel + 1;

        double probability = random.nextDouble();
        // Raising a uniform roll to 1/factor skews it: a factor above 1 favours higher levels,
        // below 1 lower ones. With factor 2 and a roll of 0.25 the result is 0.5, giving level 1 +
        // (int)(0.5 * 10) = 6.
        double adjustedProbability = Math.pow(probability, 1.0 / chickenLevelProbabilityFactor);

        int chickenLevel = minChickenLevel + (int) (adjustedProbability * range);
        return Math.min(maxChickenLevel, chickenLevel); // ensuring the chicken level does not exceed the max level
    }
    // Method for setting health based on chicken level
    private static double calculateHealth(int chickenLevel, double startingChickenHealth, double chickenHealthAddPerLevel) {
        // Calculate health based on the level
        double maxHealth = 2048.0; // Max possible health
        // Level 1 gets the starting health; with start 4 and 2 per level, level 6 gets 4 + 5 * 2 =
        // 14.
        double chickenHealth = startingChickenHealth + (chickenLevel - 1) * chickenHealthAddPerLevel;

        // Ensure health is within the allowed range
        if (chickenHealth > maxHealth) {
            // Anything above 2048 is clamped to that ceiling.
            chickenHealth = maxHealth;
        }

        return chickenHealth;
    }

    // Calculating additional experience based on mob level
    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        if (event.getEntityType() == EntityType.CHICKEN) {
            Chicken chicken = (Chicken) event.getEntity();
            int droppedExp = event.getDroppedExp();
            // Only chickens that were given a level carry this metadata
            if (chickenExp && chicken.hasMetadata("ChickenLevelMeta")) {
                // Only the first value stored under the key is used.
                MetadataValue metadata = chicken.getMetadata("ChickenLevelMeta").get(0);

                // Check if the value is an integer before casting
                if (metadata.value() instanceof Integer) {
                    int chickenLevel = metadata.asInt();
                    // The bonus is added on top of the experience the event would already drop.
                    int additionalExp = calculateAdditionalExp(chickenLevel);

                    int expOrbsToDrop = (int) Math.ceil(additionalExp);
                    // Modify the dropped experience to include additional experience
                    event.setDroppedExp(droppedExp + expOrbsToDrop);
                }
            }
        }
    }
    private static int calculateAdditionalExp(int chickenLevel) {
        // Level 1 still yields 3 bonus experience; with 2 per level, level 6 yields 3 + 2 * 5 =
        // 13.
        int additionalExp = 3 + chickenExpAddPerLevel * (chickenLevel - 1);
        return additionalExp;
    }

}
