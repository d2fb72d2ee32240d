package org.welmemex.simplelevels.mobs;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Endermite;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.welmemex.simplelevels.SimpleLevels;

/**
 * Gives each endermite a random level, scales its health and attack damage to it, and adds exp on
 * its death based on the level stored on it.
 */
public class EndermiteLVL implements Listener {

    private static final SimpleLevels plugin = SimpleLevels.getPlugin(SimpleLevels.class);

    private static int maxEndermiteLevel;
    private static int minEndermiteLevel;

    private static double startingEndermiteHealth;
    private static double endermiteHealthAddPerLevel;

    private static double endermiteDamageAddPerLevel;
    private static double startingEndermiteDamage;

    private static double endermiteLevelProbabilityFactor;

    private static boolean endermiteExp;
    private static int endermiteExpAddPerLevel;

    // Method to load configuration settings
    public static void loadConfig() {
        // Writes default values for absent keys to disk, then reads them. Call this before any
        // spawn; until then every field is zero.
        plugin.getConfig().options().copyDefaults(true);
        plugin.saveConfig();
        maxEndermiteLevel = plugin.getConfig().getInt("maxEndermiteLevel");
        minEndermiteLevel = plugin.getConfig().getInt("minEndermiteLevel");

        startingEndermiteHealth = plugin.getConfig().getDouble("startingEndermiteHealth");
        endermiteHealthAddPerLevel = plugin.getConfig().getDouble("endermiteHealthAddPerLevel");

        endermiteDamageAddPerLevel = plugin.getConfig().getDouble("endermiteDamageAddPerLevel");
        startingEndermiteDamage = plugin.getConfig().getDouble("startingEndermiteDamage");

        endermiteExpAddPerLevel = plugin.getConfig().getInt("endermiteExpAddPerLevel");
        endermiteExp = plugin.getConfig().getBoolean("endermiteExp");

        endermiteLevelProbabilityFactor = plugin.getConfig().getDouble("endermiteLevelProbabilityFactor");

    }

    // Method to generate a new level and stats for an endermite
    public static void spawnEndermiteLVL(Endermite endermite) {


        // A single level drives health, damage, the shown name and the stored metadata.
        int endermiteLevel = getRandomNumber(minEndermiteLevel, maxEndermiteLevel);

        double endermiteHealth = calculateHealth(endermiteLevel, startingEndermiteHealth, endermiteHealthAddPerLevel);
        double endermiteDamage = calculateDamage(endermiteLevel, startingEndermiteDamage, endermiteDamageAddPerLevel);


        // Raising the maximum first is required; Bukkit rejects setHealth above the current
        // maximum.
        endermite.setMaxHealth(endermiteHealth);
        endermite.setHealth(endermiteHealth);
        endermite.setCustomName(ChatColor.DARK_GRAY + "[" + ChatColor.RED + "Level " + endermiteLevel + ChatColor.DARK_GRAY + "]" + ChatColor.GRAY + "Endermite");
        endermite.setCustomNameVisible(true);
        AttributeInstance damage = endermite.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
        // Null when the entity has no attack damage attribute, in which case damage is not
        // changed.
        if (damage != null) {
            damage.setBaseValue(endermiteDamage);
        }
        // Save the endermite level as metadata on the endermite
        Plugin instance = SimpleLevels.getPlugin(SimpleLevels.class);
        // The key is shared with onDeath. Metadata is kept in memory only, so after a restart the
        // name remains but no extra exp is given.
        endermite.setMetadata("EndermiteLevelMeta", new FixedMetadataValue(instance, endermiteLevel));

    }

    // Generates a non-linear random number between the given ranges
    private static int getRandomNumber(int minEndermiteLevel, int maxEndermiteLevel) {
        // Generate a random number using a certain probability distribution.

        Random random = new Random();
        int range = maxEndermiteLevel - minEndermiteLevel + 1;
        double probability = random.nextDouble(); // Generate a random value between 0 and 1

        // Apply a non-linear distribution function
        double adjustedProbability = Math.pow(probability, 1.0 / endermiteLevelProbabilityFactor); // Adjust the factor to change the distribution
        // Example: min 1, max 10, draw 0.81, factor 0.5 gives 0.81^2 = 0.6561, times 10 = 6, so
        // level 7; a factor below 1 pulls levels toward min.
        int endermiteLevel = minEndermiteLevel + (int) (adjustedProbability * range);

        // Ensure the endermite level does not exceed the maximum value
        return Math.min(maxEndermiteLevel, endermiteLevel);
    }

    // Calculate the endermite's health based on its level
    private static double calculateHealth(int endermiteLevel, double startingEndermiteHealth, double endermiteHealthAddPerLevel) {
        double maxHealth = 2048.0;

        // Calculate endermite health based on level
        double endermiteHealth = startingEndermiteHealth + (endermiteHealthAddPerLevel * (endermiteLevel - 1));

        // Ensure endermite health doesn't exceed the maximum limit
        if (endermiteHealth > maxHealth) {
            // Health is capped at 2048 regardless of level or config. Example: start 8, add 4,
            // level 3 gives 16.
            endermiteHealth = maxHealth;
        }

        return endermiteHealth;
    }

    // Calculate the endermite's damage based on its level
    private static double calculateDamage(int endermiteLevel, double startingEndermiteDamage, double endermiteDamageAddPerLevel) {

        // Calculate endermite damage based on level
        double endermiteDamage = startingEndermiteDamage + (endermiteDamageAddPerLevel * (endermiteLevel - 1));

        // No cap is applied to damage.
        return endermiteDamage;
    }

    // Event handler to drop more experience orbs when the endermite dies
    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        if (event.getEntityType() == EntityType.ENDERMITE) {
            Endermite endermite = (Endermite) event.getEntity();
            int droppedExp = event.getDroppedExp();

            if (endermiteExp && endermite.hasMetadata("EndermiteLevelMeta")) {
                MetadataValue metadata = endermite.getMetadata("EndermiteLevelMeta").get(0);
                // Skips the bonus when the stored value is not an Integer; only the first entry
                // under the key is checked.
                if (metadata.value() instanceof Integer) {
                    int endermiteLevel = metadata.asInt();
                    int additionalExp = calculateAdditionalExp(endermiteLevel);
                    int expOrbsToDrop = (int) Math.ceil(additionalExp);

                    // Drop additional experience orbs
                    event.setDroppedExp(droppedExp + expOrbsToDrop);
                }
            }
        }
    }

    // Calculate the additional experience based on the endermite level
    private static int calculateAdditionalExp(int endermiteLevel) {
        // Level 1 always adds 3. With 2 per level, level 5 adds 11.
        int additionalExp = 3 + (endermiteExpAddPerLevel * (endermiteLevel - 1));
        return additionalExp;
    }
}
