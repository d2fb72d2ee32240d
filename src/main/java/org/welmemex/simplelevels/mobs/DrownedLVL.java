package org.welmemex.simplelevels.mobs;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Drowned;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.welmemex.simplelevels.SimpleLevels;

/**
 * Gives each drowned a random level, scales its health and attack damage to it, and adds exp on
 * its death based on the level stored on it.
 */
public class DrownedLVL implements Listener {

    private static final SimpleLevels plugin = SimpleLevels.getPlugin(SimpleLevels.class);

    private static int maxDrownedLevel;
    private static int minDrownedLevel;

    private static double startingDrownedHealth;
    private static double drownedHealthAddPerLevel;

    private static double drownedDamageAddPerLevel;
    private static double startingDrownedDamage;

    private static double drownedLevelProbabilityFactor;

    private static boolean drownedExp;
    private static int drownedExpAddPerLevel;

    // Method to load configuration settings
    public static void loadConfig() {
        // Fills in missing keys with defaults and saves them before reading. Call this before any
        // spawn; until then every field is zero.
        plugin.getConfig().options().copyDefaults(true);
        plugin.saveConfig();
        maxDrownedLevel = plugin.getConfig().getInt("maxDrownedLevel");
        minDrownedLevel = plugin.getConfig().getInt("minDrownedLevel");

        startingDrownedHealth = plugin.getConfig().getDouble("startingDrownedHealth");
        drownedHealthAddPerLevel = plugin.getConfig().getDouble("drownedHealthAddPerLevel");

        drownedDamageAddPerLevel = plugin.getConfig().getDouble("drownedDamageAddPerLevel");
        startingDrownedDamage = plugin.getConfig().getDouble("startingDrownedDamage");

        drownedExpAddPerLevel = plugin.getConfig().getInt("drownedExpAddPerLevel");
        drownedExp = plugin.getConfig().getBoolean("drownedExp");

        drownedLevelProbabilityFactor = plugin.getConfig().getDouble("drownedLevelProbabilityFactor");

    }

    // Method to generate a new level and stats for an drowned
    public static void spawnDrownedLVL(Drowned drowned) {


        // The level is drawn once and reused for health, damage, the name and the metadata, so all
        // of them agree.
        int drownedLevel = getRandomNumber(minDrownedLevel, maxDrownedLevel);

        double drownedHealth = calculateHealth(drownedLevel, startingDrownedHealth, drownedHealthAddPerLevel);
        double drownedDamage = calculateDamage(drownedLevel, startingDrownedDamage, drownedDamageAddPerLevel);

        drowned.setMaxHealth(drownedHealth);
        // Bukkit rejects setHealth above the current maximum, so the maximum is raised first.
        drowned.setHealth(drownedHealth);
        drowned.setCustomName(ChatColor.DARK_GRAY + "[" + ChatColor.RED + "Level " + drownedLevel + ChatColor.DARK_GRAY + "]" + ChatColor.GRAY + "Drowned");
        drowned.setCustomNameVisible(true);
        AttributeInstance damage = drowned.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
        // getAttribute gives null when the entity lacks the attribute, and the damage is then left
        // unchanged.
        if (damage != null) {
            damage.setBaseValue(drownedDamage);
        }
        // Save the drowned level as metadata on the drowned
        Plugin instance = SimpleLevels.getPlugin(SimpleLevels.class);
        // onDeath looks up this exact key. The value lives in memory only and is gone after a
        // restart.
        drowned.setMetadata("DrownedLevelMeta", new FixedMetadataValue(instance, drownedLevel));

    }

    // Generates a non-linear random number between the given ranges
    private static int getRandomNumber(int minDrownedLevel, int maxDrownedLevel) {
        // Generate a random number using a certain probability distribution.

        Random random = new Random();
        int range = maxDrownedLevel - minDrownedLevel + 1;
        double probability = random.nextDouble(); // Generate a random value between 0 and 1

        // Apply a non-linear distribution function
        double adjustedProbability = Math.pow(probability, 1.0 / drownedLevelProbabilityFactor); // Adjust the factor to change the distribution
        // Example: min 1, max 5, range 5; draw 0.64 with factor 2 gives 0.8, so 1 + 4 = level 5.
        // nextDouble is below 1, so the product stays under range; the clamp covers pow rounding
        // up to 1.0.
        int drownedLevel = minDrownedLevel + (int) (adjustedProbability * range);

        // Ensure the drowned level does not exceed the maximum value
        return Math.min(maxDrownedLevel, drownedLevel);
    }

    // Calculate the drowned's health based on its level
    private static double calculateHealth(int drownedLevel, double startingDrownedHealth, double drownedHealthAddPerLevel) {
        double maxHealth = 2048.0;

        // Calculate drowned health based on level
        double drownedHealth = startingDrownedHealth + (drownedHealthAddPerLevel * (drownedLevel - 1));

        // Ensure drowned health doesn't exceed the maximum limit
        if (drownedHealth > maxHealth) {
            // The cap is fixed here, not read from the config.
            drownedHealth = maxHealth;
        }

        return drownedHealth;
    }

    // Calculate the drowned's damage based on its level
    private static double calculateDamage(int drownedLevel, double startingDrownedDamage, double drownedDamageAddPerLevel) {

        // Calculate drowned damage based on level
        double drownedDamage = startingDrownedDamage + (drownedDamageAddPerLevel * (drownedLevel - 1));

        // Damage has no cap, unlike health. Example: start 3, add 0.5, level 5 gives 5.0.
        return drownedDamage;
    }

    // Event handler to drop more experience orbs when the drowned dies
    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        if (event.getEntityType() == EntityType.DROWNED) {
            Drowned drowned = (Drowned) event.getEntity();
            int droppedExp = event.getDroppedExp();

            if (drownedExp && drowned.hasMetadata("DrownedLevelMeta")) {
                MetadataValue metadata = drowned.getMetadata("DrownedLevelMeta").get(0);
                // get(0) takes the first value under the key; the instanceof check skips it when
                // it is not an Integer.
                if (metadata.value() instanceof Integer) {
                    int drownedLevel = metadata.asInt();
                    int additionalExp = calculateAdditionalExp(drownedLevel);
                    int expOrbsToDrop = (int) Math.ceil(additionalExp);

                    // Drop additional experience orbs
                    event.setDroppedExp(droppedExp + expOrbsToDrop);
                }
            }
        }
    }

    // Calculate the additional experience based on the drowned level
    private static int calculateAdditionalExp(int drownedLevel) {
        // Level 1 always adds 3. With 1 per level, level 6 adds 8.
        int additionalExp = 3 + (drownedExpAddPerLevel * (drownedLevel - 1));
        return additionalExp;
    }
}
