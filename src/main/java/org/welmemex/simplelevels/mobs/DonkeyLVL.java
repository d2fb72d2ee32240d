package org.welmemex.simplelevels.mobs;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.entity.Donkey;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.welmemex.simplelevels.SimpleLevels;

/**
 * Gives each donkey a random level with matching health, and adds exp on its death based on the
 * level stored on it.
 */
public class DonkeyLVL implements Listener {

    private static final SimpleLevels plugin = SimpleLevels.getPlugin(SimpleLevels.class);

    private static int maxDonkeyLevel;
    private static int minDonkeyLevel;

    private static double startingDonkeyHealth;
    private static double donkeyHealthAddPerLevel;

    private static double donkeyLevelProbabilityFactor;

    private static boolean donkeyExp;
    private static int donkeyExpAddPerLevel;

    // Method to load configuration settings
    public static void loadConfig() {
        // Writes any missing keys to the file with their defaults before reading. This must run
        // before the first spawn, because every setting is zero until then.
        plugin.getConfig().options().copyDefaults(true);
        plugin.saveConfig();
        maxDonkeyLevel = plugin.getConfig().getInt("maxDonkeyLevel");
        minDonkeyLevel = plugin.getConfig().getInt("minDonkeyLevel");
        donkeyHealthAddPerLevel = plugin.getConfig().getDouble("donkeyHealthAddPerLevel");
        donkeyExpAddPerLevel = plugin.getConfig().getInt("donkeyExpAddPerLevel");

        startingDonkeyHealth = plugin.getConfig().getDouble("startingDonkeyHealth");

        donkeyExp = plugin.getConfig().getBoolean("donkeyExp");

        donkeyLevelProbabilityFactor = plugin.getConfig().getDouble("donkeyLevelProbabilityFactor");
    }

    // Method to generate a new level and stats for an donkey
    public static void spawnDonkeyLVL(Donkey donkey) {


        int donkeyLevel = getRandomNumber(minDonkeyLevel, maxDonkeyLevel);

        double donkeyHealth = calculateHealth(donkeyLevel, startingDonkeyHealth, donkeyHealthAddPerLevel);

        // The maximum is set first because Bukkit rejects a health value above the current
        // maximum.
        donkey.setMaxHealth(donkeyHealth);
        donkey.setHealth(donkeyHealth);
        donkey.setCustomName(ChatColor.DARK_GRAY + "[" + ChatColor.GREEN + "Level " + donkeyLevel + ChatColor.DARK_GRAY + "]" + ChatColor.GRAY + "Donkey");
        donkey.setCustomNameVisible(true);

        // Save the donkey level as metadata on the donkey
        Plugin instance = SimpleLevels.getPlugin(SimpleLevels.class);
        // The key must match the one onDeath reads. Metadata is held in memory only, so after a
        // restart the name stays but no extra exp is added.
        donkey.setMetadata("DonkeyLevelMeta", new FixedMetadataValue(instance, donkeyLevel));
    }



    // Generates a non-linear random number between the given ranges
    private static int getRandomNumber(int minDonkeyLevel, int maxDonkeyLevel) {
        // Generate a random number using a certain probability distribution.

        Random random = new Random();
        int range = maxDonkeyLevel - minDonkeyLevel + 1;
        double probability = random.nextDouble(); // Generate a random value between 0 and 1

        // Apply a non-linear distribution function
        double adjustedProbability = Math.pow(probability, 1.0 / donkeyLevelProbabilityFactor); // Adjust the factor to change the distribution
        // A factor above 1 favours high levels, below 1 low ones, and 1 is uniform. Example: min
        // 1, max 10, draw 0.25, factor 2 gives 0.5 and level 6.
        int donkeyLevel = minDonkeyLevel + (int) (adjustedProbability * range);

        // Ensure the donkey level does not exceed the maximum value
        return Math.min(maxDonkeyLevel, donkeyLevel);
    }

    // Calculate the donkey's health based on its level
    private static double calculateHealth(int donkeyLevel, double startingDonkeyHealth, double donkeyHealthAddPerLevel) {
        double maxHealth = 2048.0;

        // Calculate donkey health based on level
        double donkeyHealth = startingDonkeyHealth + (donkeyHealthAddPerLevel * (donkeyLevel - 1));

        // Ensure donkey health doesn't exceed the maximum limit
        if (donkeyHealth > maxHealth) {
            // No lower bound is applied. Example: start 20, add 5, level 4 gives 35.
            donkeyHealth = maxHealth;
        }

        return donkeyHealth;
    }


    // Event handler to drop more experience orbs when the donkey dies
    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        if (event.getEntityType() == EntityType.DONKEY) {
            Donkey donkey = (Donkey) event.getEntity();
            int droppedExp = event.getDroppedExp();

            if (donkeyExp && donkey.hasMetadata("DonkeyLevelMeta")) {
                MetadataValue metadata = donkey.getMetadata("DonkeyLevelMeta").get(0);
                if (metadata.value() instanceof Integer) {
                    int donkeyLevel = metadata.asInt();
                    int additionalExp = calculateAdditionalExp(donkeyLevel);
                    int expOrbsToDrop = (int) Math.ceil(additionalExp);

                    // Drop additional experience orbs
                    event.setDroppedExp(droppedExp + expOrbsToDrop);
                }
            }
        }
    }

    // Calculate the additional experience based on the donkey level
    private static int calculateAdditionalExp(int donkeyLevel) {
        // Level 1 always adds 3. With 2 per level, level 4 adds 9.
        int additionalExp = 3 + (donkeyExpAddPerLevel * (donkeyLevel - 1));
        return additionalExp;
    }
}
