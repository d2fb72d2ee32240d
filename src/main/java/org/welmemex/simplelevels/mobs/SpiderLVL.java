package org.welmemex.simplelevels.mobs;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Spider;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.welmemex.simplelevels.SimpleLevels;

/**
 * Listener that gives spiders a random level through spawnSpiderLVL and adds level-based
 * experience when they die. The settings are static, so every spider shares one copy.
 */
public class SpiderLVL implements Listener {

    private static final SimpleLevels plugin = SimpleLevels.getPlugin(SimpleLevels.class);
    private static int maxSpiderLevel;
    private static int minSpiderLevel;
    private static double startingSpiderHealth;
    private static double spiderHealthAddPerLevel;
    private static double spiderDamageAddPerLevel;
    private static double startingSpiderDamage;
    private static double spiderLevelProbabilityFactor;
    private static int spiderExpAddPerLevel;

    // Load configuration values
    public static void loadConfig() {
        // Writes any default keys missing from the config file before they are read. Until
        // loadConfig runs, every setting below stays 0.
        plugin.getConfig().options().copyDefaults(true);
        plugin.saveConfig();
        maxSpiderLevel = plugin.getConfig().getInt("maxSpiderLevel");
        minSpiderLevel = plugin.getConfig().getInt("minSpiderLevel");
        startingSpiderHealth = plugin.getConfig().getDouble("startingSpiderHealth");
        spiderHealthAddPerLevel = plugin.getConfig().getDouble("spiderHealthAddPerLevel");
        spiderDamageAddPerLevel = plugin.getConfig().getDouble("spiderDamageAddPerLevel");
        startingSpiderDamage = plugin.getConfig().getDouble("startingSpiderDamage");
        spiderExpAddPerLevel = plugin.getConfig().getInt("spiderExpAddPerLevel");
        spiderLevelProbabilityFactor = plugin.getConfig().getDouble("spiderLevelProbabilityFactor");
    }

    // Set the spider level, health and damage
    public static void spawnSpiderLVL(Spider spider) {
        // Generate a random spider level
        int spiderLevel = getRandomNumber(minSpiderLevel, maxSpiderLevel);

        // Calculate spider's health based on the assigned level
        double spiderHealth = calculateHealth(spiderLevel, startingSpiderHealth, spiderHealthAddPerLevel);

        // Calculate spider's damage based on the assigned level
        double spiderDamage = calculateDamage(spiderLevel, startingSpiderDamage, spiderDamageAddPerLevel);

        // Set spider's max health and current health
        spider.setMaxHealth(spiderHealth);
        // Max health must be set first, because Bukkit rejects a current health above the max.
        spider.setHealth(spiderHealth);

        // Set the custom name to include the assigned level
        spider.setCustomName(ChatColor.DARK_GRAY + "[" + ChatColor.RED + "Level " + spiderLevel + ChatColor.DARK_GRAY + "]" + ChatColor.GRAY + "Spider");
        spider.setCustomNameVisible(true);

        // Set spider's attack damage based on the assigned level
        AttributeInstance attribute = spider.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);

        if (attribute != null) {
            attribute.setBaseValue(spiderDamage);
        }

        // Store spider's metadata like its level
        Plugin plugin = SimpleLevels.getPlugin(SimpleLevels.class);
        // The level is kept as metadata under this key so onDeath can read it back to size the
        // extra experience.
        spider.setMetadata("SpiderLevelMeta", new FixedMetadataValue(plugin, spiderLevel));
    }

    // Generate a random number within a specified range
    private static int getRandomNumber(int minSpiderLevel, int maxSpiderLevel) {
        Random random = new Random();
        int range = maxSpiderLevel - minSpiderLevel + 1;

        // Generate the random number with the percentage chance for each level
        double probability = random.nextDouble();
        // Skews the roll. A factor above 1 favours higher levels, a factor below 1 favours lower
        // ones, and 1 gives equal odds. Example: min 1, max 10, roll 0.25 and factor 2 give 0.5,
        // so level 6.
        double adjustedProbability = Math.pow(probability, 1.0 / spiderLevelProbabilityFactor);
        // nextDouble is always below 1, so with a positive factor the level lands in min..max.
        int spiderLevel = minSpiderLevel + (int) (adjustedProbability * range);

        // Ensure the spider level doesn't exceed the maxSpiderLevel
        return Math.min(maxSpiderLevel, spiderLevel);
    }

    // Calculate the spider's health based on the assigned level
    private static double calculateHealth(int spiderLevel, double startingSpiderHealth, double spiderHealthAddPerLevel) {
        // Define the maximum health
        double maxHealth = 2048.0;

        // Calculate the spider's assigned health
        double spiderHealth = startingSpiderHealth + (spiderHealthAddPerLevel * (spiderLevel - 1));

        // Check if the assigned health exceeds the maximum health
        if (spiderHealth > maxHealth) {
            // Health grows linearly from the starting value at level 1 and is capped at 2048.
            // Example: start 16 with 4 per level gives 32 at level 5.
            spiderHealth = maxHealth; // Set the assigned health to the maximum health
        }

        return spiderHealth;
    }

    // Calculate the spider's damage based on the assigned level
    private static double calculateDamage(int spiderLevel, double startingSpiderDamage, double spiderDamageAddPerLevel) {
        // Damage has no cap. Level 1 gets the starting damage; start 3 with 0.5 per level gives 6
        // at level 7.
        double spiderDamage = startingSpiderDamage + (spiderDamageAddPerLevel * (spiderLevel - 1));
        return spiderDamage;
    }

    @EventHandler // Listen for the spider to die
    public void onDeath(EntityDeathEvent event) {
        if (event.getEntityType() == EntityType.SPIDER) {
            // The cast holds because the entity type was checked just above.
            Spider spider = (Spider) event.getEntity();
            // Get the current value of droppedExp
            int droppedExp = event.getDroppedExp();

            // Only spiders with level metadata drop extra EXP
            if (spider.hasMetadata("SpiderLevelMeta")) {
                // Reads the first value stored under the key. The Integer check below skips any
                // value of another type.
                MetadataValue metadata = spider.getMetadata("SpiderLevelMeta").get(0);
                if (metadata.value() instanceof Integer) {
                    int spiderLevel = metadata.asInt();
                    // Calculate the additional EXP for the spider based on its level
                    double additionalExp = calculateAdditionalExp(spiderLevel);

                    // Calculate the number of extra EXP orbs to drop
                    int expOrbsToDrop = (int) Math.ceil(additionalExp); // Round up to the nearest integer

                    // Modify the amount of experience the entity drops
                    event.setDroppedExp(droppedExp + expOrbsToDrop);
                }
            }
        }
    }

    // Function to calculate additional experience the entity drops based on its level
    private static int calculateAdditionalExp(int spiderLevel) {
        // Base EXP for a spider
        int baseExp = 3;

        // Additional EXP per level, taken from the config
        int additionalExpPerLevel = spiderExpAddPerLevel;

        // Calculate the additional EXP for the spider based on its level.
        int additionalExp = baseExp + (additionalExpPerLevel * (spiderLevel - 1));

        // The result is added on top of the drop already in the event, so level 1 still adds the
        // base 3. At 2 per level, level 4 adds 9.
        return additionalExp;
    }
}
