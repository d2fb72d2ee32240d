package org.welmemex.simplelevels.mobs;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Sheep;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.welmemex.simplelevels.SimpleLevels;

/**
 * Gives sheep a random level that scales their health and death exp. loadConfig has to run first,
 * or every setting reads as zero.
 */
public class SheepLVL implements Listener {

    // Load plugin
    private static final SimpleLevels plugin = SimpleLevels.getPlugin(SimpleLevels.class);

    // Define max and min levels
    private static int maxSheepLevel;
    private static int minSheepLevel;

    // Define sheep health values
    private static double startingSheepHealth;
    private static double sheepHealthAddPerLevel;

    // Define sheep level probability factor
    private static double sheepLevelProbabilityFactor;

    // Define sheep exp drop settings
    private static boolean sheepExp;
    private static int sheepExpAddPerLevel;

    // Load config
    public static void loadConfig() {

        // Load config.yml
        plugin.getConfig().options().copyDefaults(true);
        // Copies missing keys from the bundled defaults into config.yml before they are read.
        plugin.saveConfig();

        // Get values from config.yml
        maxSheepLevel = plugin.getConfig().getInt("maxSheepLevel");
        minSheepLevel = plugin.getConfig().getInt("minSheepLevel");
        sheepHealthAddPerLevel = plugin.getConfig().getDouble("sheepHealthAddPerLevel");
        sheepExpAddPerLevel = plugin.getConfig().getInt("sheepExpAddPerLevel");
        startingSheepHealth = plugin.getConfig().getDouble("startingSheepHealth");
        sheepExp = plugin.getConfig().getBoolean("sheepExp");
        sheepLevelProbabilityFactor = plugin.getConfig().getDouble("sheepLevelProbabilityFactor");

    }

    // Spawn entity with level
    public static void spawnSheepLVL(Sheep sheep) {
        // Set sheep level
        int sheepLevel = getRandomNumber(minSheepLevel, maxSheepLevel);

        // Set sheep health
        double sheepHealth = calculateHealth(sheepLevel, startingSheepHealth, sheepHealthAddPerLevel);
        sheep.setMaxHealth(sheepHealth);
        // Bukkit refuses a health above the current maximum, so setMaxHealth has to come before
        // setHealth.
        sheep.setHealth(sheepHealth);

        // Set sheep name
        sheep.setCustomName(ChatColor.DARK_GRAY + "[" + ChatColor.GREEN + "Level " + sheepLevel + ChatColor.DARK_GRAY + "]" + ChatColor.GRAY + "Sheep");
        sheep.setCustomNameVisible(true);

        // Set sheep level as metadata
        Plugin plugin = SimpleLevels.getPlugin(SimpleLevels.class);
        // The key and the boxed Integer stored here are both what onDeath checks for. Bukkit
        // metadata is not saved with the entity.
        sheep.setMetadata("SheepLevelMeta", new FixedMetadataValue(plugin, sheepLevel));
    }

    // Get random number between min and max
    private static int getRandomNumber(int minSheepLevel, int maxSheepLevel) {
        // Create random object
        Random random = new Random();

        // Calculate a random level with an adjustable bias
        int range = maxSheepLevel - minSheepLevel + 1; // Include maxSheepLevel in the range
        // A factor below 1 pulls rolls toward min, above 1 toward max, and 0 gives min every time.
        // With min 1, max 5 and factor 0.5, a roll of 0.5 becomes 0.25, giving level 1 + 1 = 2.
        double probability = random.nextDouble(); // Get the initial probability without bias

        // Apply an exponential function to adjust the probability distribution with a configurable bias
        double adjustedProbability = Math.pow(probability, 1.0 / sheepLevelProbabilityFactor);

        // Calculate the sheepLevel with the bias, starting at minSheepLevel
        int sheepLevel = minSheepLevel + (int) (adjustedProbability * range);

        // Ensure the sheepLevel is within the range, including the maximum level
        return Math.min(maxSheepLevel, sheepLevel);
    }

    // Calculate health
    private static double calculateHealth(int sheepLevel, double startingSheepHealth, double sheepHealthAddPerLevel) {
        // Level 1 gets startingSheepHealth unchanged. Values above 2048 are clamped, with no lower
        // bound applied.
        double maxHealth = 2048.0;
        // Set sheep health
        double sheepHealth = startingSheepHealth + sheepHealthAddPerLevel * (sheepLevel - 1);

        if (sheepHealth > maxHealth) {
            sheepHealth = maxHealth;
        }

        return sheepHealth;
    }

    // Set exp on death
    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        // Every death event arrives here, and the type test makes the cast to Sheep valid.
        if (event.getEntityType() == EntityType.SHEEP) {
            // Get the sheep that died
            Sheep sheep = (Sheep) event.getEntity();

            // Get default exp drop
            int droppedExp = event.getDroppedExp();

            // Get sheep level
            if (sheepExp && sheep.hasMetadata("SheepLevelMeta")) {
                // Sheep spawned without spawnSheepLVL lack the key and drop only vanilla exp. Only
                // the first value is used.
                MetadataValue metadata = sheep.getMetadata("SheepLevelMeta").get(0);
                if (metadata.value() instanceof Integer) {
                    int sheepLevel = metadata.asInt();

                    // Calculate additional exp to drop
                    int additionalExp = calculateAdditionalExp(sheepLevel);

                    // Round up the number of additional experience orbs to drop
                    int expOrbsToDrop = (int) Math.ceil(additionalExp);

                    // Set drop exp
                    event.setDroppedExp(droppedExp + expOrbsToDrop);
                }
            }
        }
    }

    // Calculate exp
    private static int calculateAdditionalExp(int sheepLevel) {
        // Set experience add
        int additionalExp = 3 + sheepExpAddPerLevel * (sheepLevel - 1);
        // The fixed base is 3, so level 3 with 4 per level adds 3 + 8 = 11 on top of the vanilla
        // drop.
        return additionalExp;
    }

}
