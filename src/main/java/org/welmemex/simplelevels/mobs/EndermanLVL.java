package org.welmemex.simplelevels.mobs;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.welmemex.simplelevels.SimpleLevels;

/**
 * Gives each enderman a random level, scales its health and attack damage to it, and adds exp on
 * its death based on the level stored on it.
 */
public class EndermanLVL implements Listener {

    private static final SimpleLevels plugin = SimpleLevels.getPlugin(SimpleLevels.class);

    private static int maxEndermanLevel;
    private static int minEndermanLevel;

    private static double startingEndermanHealth;
    private static double endermanHealthAddPerLevel;

    private static double endermanDamageAddPerLevel;
    private static double startingEndermanDamage;

    private static double endermanLevelProbabilityFactor;

    private static int endermanExpAddPerLevel;

    // Method to load configuration settings
    public static void loadConfig() {
        // Missing keys are copied from the defaults and saved before being read. This must run
        // before spawning, since every setting is zero until then.
        plugin.getConfig().options().copyDefaults(true);
        plugin.saveConfig();
        maxEndermanLevel = plugin.getConfig().getInt("maxEndermanLevel");
        minEndermanLevel = plugin.getConfig().getInt("minEndermanLevel");

        startingEndermanHealth = plugin.getConfig().getDouble("startingEndermanHealth");
        endermanHealthAddPerLevel = plugin.getConfig().getDouble("endermanHealthAddPerLevel");

        endermanDamageAddPerLevel = plugin.getConfig().getDouble("endermanDamageAddPerLevel");
        startingEndermanDamage = plugin.getConfig().getDouble("startingEndermanDamage");

        endermanExpAddPerLevel = plugin.getConfig().getInt("endermanExpAddPerLevel");

        endermanLevelProbabilityFactor = plugin.getConfig().getDouble("endermanLevelProbabilityFactor");

    }

    // Method to generate a new level and stats for an enderman
    public static void spawnEndermanLVL(Enderman enderman) {


        // One draw feeds health, damage, the name and the metadata, so they stay consistent.
        int endermanLevel = getRandomNumber(minEndermanLevel, maxEndermanLevel);

        double endermanHealth = calculateHealth(endermanLevel, startingEndermanHealth, endermanHealthAddPerLevel);
        double endermanDamage = calculateDamage(endermanLevel, startingEndermanDamage, endermanDamageAddPerLevel);

        // The maximum must go first, as Bukkit rejects a health value above the current maximum.
        enderman.setMaxHealth(endermanHealth);
        enderman.setHealth(endermanHealth);
        enderman.setCustomName(ChatColor.DARK_GRAY + "[" + ChatColor.RED + "Level " + endermanLevel + ChatColor.DARK_GRAY + "]" + ChatColor.GRAY + "Enderman");
        enderman.setCustomNameVisible(true);
        AttributeInstance damage = enderman.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
        // The attribute can be null for an entity without it; the default damage then stays.
        if (damage != null) {
            damage.setBaseValue(endermanDamage);
        }
        // Save the enderman level as metadata on the enderman
        Plugin instance = SimpleLevels.getPlugin(SimpleLevels.class);
        // Must match the key read in onDeath. It is held in memory only, so it does not survive a
        // restart.
        enderman.setMetadata("EndermanLevelMeta", new FixedMetadataValue(instance, endermanLevel));

    }

    // Generates a non-linear random number between the given ranges
    private static int getRandomNumber(int minEndermanLevel, int maxEndermanLevel) {
        // Generate a random number using a certain probability distribution.

        Random random = new Random();
        int range = maxEndermanLevel - minEndermanLevel + 1;
        double probability = random.nextDouble(); // Generate a random value between 0 and 1

        // Apply a non-linear distribution function
        double adjustedProbability = Math.pow(probability, 1.0 / endermanLevelProbabilityFactor); // Adjust the factor to change the distribution
        // A factor of 0 makes the exponent infinite, so every draw gives min. Example: min 1, max
        // 20, draw 0.5, factor 1 gives 0.5 * 20 = 10, so level 11.
        int endermanLevel = minEndermanLevel + (int) (adjustedProbability * range);

        // Ensure the enderman level does not exceed the maximum value
        return Math.min(maxEndermanLevel, endermanLevel);
    }

    // Calculate the enderman's health based on its level
    private static double calculateHealth(int endermanLevel, double startingEndermanHealth, double endermanHealthAddPerLevel) {
        double maxHealth = 2048.0;

        // Calculate enderman health based on level
        double endermanHealth = startingEndermanHealth + (endermanHealthAddPerLevel * (endermanLevel - 1));

        // Ensure enderman health doesn't exceed the maximum limit
        if (endermanHealth > maxHealth) {
            // Health never exceeds 2048 whatever the level; there is no floor.
            endermanHealth = maxHealth;
        }

        return endermanHealth;
    }

    // Calculate the enderman's damage based on its level
    private static double calculateDamage(int endermanLevel, double startingEndermanDamage, double endermanDamageAddPerLevel) {

        // Calculate enderman damage based on level
        double endermanDamage = startingEndermanDamage + (endermanDamageAddPerLevel * (endermanLevel - 1));

        // Uncapped, so a high level with a large per-level value gives a large base damage.
        return endermanDamage;
    }

    // Event handler to drop more experience orbs when the enderman dies
    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        if (event.getEntityType() == EntityType.ENDERMAN) {
            Enderman enderman = (Enderman) event.getEntity();
            int droppedExp = event.getDroppedExp();

            if (enderman.hasMetadata("EndermanLevelMeta")) {
                MetadataValue metadata = enderman.getMetadata("EndermanLevelMeta").get(0);
                // Only an Integer value is used; the first entry under the key is the one read.
                if (metadata.value() instanceof Integer) {
                    int endermanLevel = metadata.asInt();
                    int additionalExp = calculateAdditionalExp(endermanLevel);
                    int expOrbsToDrop = (int) Math.ceil(additionalExp);

                    // Drop additional experience orbs
                    event.setDroppedExp(droppedExp + expOrbsToDrop);
                }
            }
        }
    }

    // Calculate the additional experience based on the enderman level
    private static int calculateAdditionalExp(int endermanLevel) {
        // Level 1 always adds 3. With 4 per level, level 3 adds 11.
        int additionalExp = 3 + (endermanExpAddPerLevel * (endermanLevel - 1));
        return additionalExp;
    }
}
