package org.welmemex.simplelevels.mobs;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Silverfish;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.welmemex.simplelevels.SimpleLevels;

/**
 * Gives silverfish a random level that scales their health, attack damage and death exp. All
 * settings are static and stay zero until loadConfig has run.
 */
public class SilverfishLVL implements Listener {

    // Load plugin
    private static final SimpleLevels plugin = SimpleLevels.getPlugin(SimpleLevels.class);

    // Define max and min levels
    private static int maxSilverfishLevel;
    private static int minSilverfishLevel;

    // Define silverfish health and damage values
    private static double startingSilverfishHealth;
    private static double silverfishHealthAddPerLevel;
    private static double silverfishDamageAddPerLevel;
    private static double startingSilverfishDamage;

    // Define silverfish level probability factor
    private static double silverfishLevelProbabilityFactor;

    // Define silverfish exp drop settings
    private static boolean silverfishExp;
    private static int silverfishExpAddPerLevel;

    // Load config
    public static void loadConfig() {

        // Load config.yml
        plugin.getConfig().options().copyDefaults(true);
        // Writes bundled defaults for any keys absent from config.yml, so the reads below get real
        // values instead of 0 or false.
        plugin.saveConfig();

        // Get values from config.yml
        maxSilverfishLevel = plugin.getConfig().getInt("maxSilverfishLevel");
        minSilverfishLevel = plugin.getConfig().getInt("minSilverfishLevel");
        startingSilverfishHealth = plugin.getConfig().getDouble("startingSilverfishHealth");
        silverfishHealthAddPerLevel = plugin.getConfig().getDouble("silverfishHealthAddPerLevel");
        silverfishDamageAddPerLevel = plugin.getConfig().getDouble("silverfishDamageAddPerLevel");
        startingSilverfishDamage = plugin.getConfig().getDouble("startingSilverfishDamage");
        silverfishExpAddPerLevel = plugin.getConfig().getInt("silverfishExpAddPerLevel");
        silverfishExp = plugin.getConfig().getBoolean("silverfishExp");
        silverfishLevelProbabilityFactor = plugin.getConfig().getDouble("silverfishLevelProbabilityFactor");

    }

    // Spawn entity with level
    public static void spawnSilverfishLVL(Silverfish silverfish) {
        // Set silverfish level
        int silverfishLevel = getRandomNumber(minSilverfishLevel, maxSilverfishLevel);

        // Set silverfish health and damage
        double silverfishHealth = calculateHealth(silverfishLevel, startingSilverfishHealth, silverfishHealthAddPerLevel);
        double silverfishDamage = calculateDamage(silverfishLevel, startingSilverfishDamage, silverfishDamageAddPerLevel);
        silverfish.setMaxHealth(silverfishHealth);
        // The maximum must be raised before setHealth, because Bukkit rejects a health above the
        // current maximum.
        silverfish.setHealth(silverfishHealth);

        // Set silverfish name
        silverfish.setCustomName(ChatColor.DARK_GRAY + "[" + ChatColor.RED + "Level " + silverfishLevel + ChatColor.DARK_GRAY + "]" + ChatColor.GRAY + "Silverfish");
        silverfish.setCustomNameVisible(true);

        // Set silverfish damage
        AttributeInstance attribute = silverfish.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
        // Without this attribute the silverfish keeps its own damage, while health, name and level
        // are still applied.
        if (attribute != null) {
            attribute.setBaseValue(silverfishDamage);
        }

        // Set silverfish level as metadata
        Plugin plugin = SimpleLevels.getPlugin(SimpleLevels.class);
        // onDeath reads this same key and expects the boxed Integer stored here. Bukkit metadata
        // is not saved with the entity.
        silverfish.setMetadata("SilverfishLevelMeta", new FixedMetadataValue(plugin, silverfishLevel));
    }

    // Get random number between min and max
    private static int getRandomNumber(int minSilverfishLevel, int maxSilverfishLevel) {
        // Create random object
        Random random = new Random();

        // Calculate a random level with an adjustable bias
        int range = maxSilverfishLevel - minSilverfishLevel + 1; // Include maxSilverfishLevel in the range
        // Raising the roll to 1/factor skews it: a factor of 1 is uniform, above 1 favours high
        // levels, and 0 pins every roll to min. For very large factors pow can round to exactly
        // 1.0, yielding max + 1, which the final Math.min trims. For example, min 1, max 10 and
        // factor 2 turn a roll of 0.25 into 0.5, giving level 6.
        double probability = random.nextDouble(); // Get the initial probability without bias

        // Apply an exponential function to adjust the probability distribution with a configurable bias
        double adjustedProbability = Math.pow(probability, 1.0 / silverfishLevelProbabilityFactor);

        // Calculate the silverfishLevel with the bias, starting at minSilverfishLevel
        int silverfishLevel = minSilverfishLevel + (int) (adjustedProbability * range);

        // Ensure the silverfishLevel is within the range, including the maximum level
        return Math.min(maxSilverfishLevel, silverfishLevel);
    }

    // Calculate health
    private static double calculateHealth(int silverfishLevel, double startingSilverfishHealth, double silverfishHealthAddPerLevel) {
        // Only the top is clamped, so 8 + 100 × 24 = 2408 becomes 2048. Level 1 gets the starting
        // value.
        double maxHealth = 2048.0;
        // Set silverfish health
        double silverfishHealth = startingSilverfishHealth + silverfishHealthAddPerLevel * (silverfishLevel - 1);

        if (silverfishHealth > maxHealth) {
            silverfishHealth = maxHealth;
        }

        return silverfishHealth;
    }

    // Calculate damage
    private static double calculateDamage(int silverfishLevel, double startingSilverfishDamage, double silverfishDamageAddPerLevel) {
        // Set silverfish damage
        double silverfishDamage = startingSilverfishDamage + silverfishDamageAddPerLevel * (silverfishLevel - 1);
        // Damage is not capped, so start 1 with +0.5 per level gives 3.0 at level 5.
        return silverfishDamage;
    }

    // Set exp on death
    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        // Every entity death reaches here, and only silverfish pass, which makes the cast valid.
        if (event.getEntityType() == EntityType.SILVERFISH) {
            // Get the silverfish that died
            Silverfish silverfish = (Silverfish) event.getEntity();

            // Get default exp drop
            int droppedExp = event.getDroppedExp();

            // Get silverfish level
            if (silverfishExp && silverfish.hasMetadata("SilverfishLevelMeta")) {
                // Only the first value under the key is read. Silverfish without it keep the
                // vanilla drop.
                MetadataValue metadata = silverfish.getMetadata("SilverfishLevelMeta").get(0);
                if (metadata.value() instanceof Integer) {
                    int silverfishLevel = metadata.asInt();

                    // Calculate additional exp to drop
                    int additionalExp = calculateAdditionalExp(silverfishLevel);

                    // Round up the number of additional experience orbs to drop
                    int expOrbsToDrop = (int) Math.ceil(additionalExp);

                    // Set drop exp
                    event.setDroppedExp(droppedExp + expOrbsToDrop);
                }
            }
        }
    }

    // Calculate exp
    private static int calculateAdditionalExp(int silverfishLevel) {
        // Set experience add
        int additionalExp = 3 + silverfishExpAddPerLevel * (silverfishLevel - 1);
        // The base of 3 is fixed rather than configured, so level 6 with 1 per level adds 3 + 5 =
        // 8.
        return additionalExp;
    }

}
