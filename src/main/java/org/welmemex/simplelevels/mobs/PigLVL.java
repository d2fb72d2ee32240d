package org.welmemex.simplelevels.mobs;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Pig;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.welmemex.simplelevels.SimpleLevels;

/**
 * Gives pigs a random level that scales their health and death exp. loadConfig must run before
 * spawnPigLVL, or all settings are still zero.
 */
public class PigLVL implements Listener {

    // Load plugin
    private static final SimpleLevels plugin = SimpleLevels.getPlugin(SimpleLevels.class);

    // Define max and min levels
    private static int maxPigLevel;
    private static int minPigLevel;

    // Define pig health values
    private static double startingPigHealth;
    private static double pigHealthAddPerLevel;

    // Define pig level probability factor
    private static double pigLevelProbabilityFactor;

    // Define pig exp drop settings
    private static boolean pigExp;
    private static int pigExpAddPerLevel;

    // Load config
    public static void loadConfig() {

        // Load config.yml
        plugin.getConfig().options().copyDefaults(true);
        // Fills keys missing from config.yml with the bundled defaults before the reads below.
        plugin.saveConfig();

        // Get values from config.yml
        maxPigLevel = plugin.getConfig().getInt("maxPigLevel");
        minPigLevel = plugin.getConfig().getInt("minPigLevel");
        pigHealthAddPerLevel = plugin.getConfig().getDouble("pigHealthAddPerLevel");
        pigExpAddPerLevel = plugin.getConfig().getInt("pigExpAddPerLevel");
        startingPigHealth = plugin.getConfig().getDouble("startingPigHealth");
        pigExp = plugin.getConfig().getBoolean("pigExp");
        pigLevelProbabilityFactor = plugin.getConfig().getDouble("pigLevelProbabilityFactor");

    }

    // Spawn entity with level
    public static void spawnPigLVL(Pig pig) {
        // Set pig level
        int pigLevel = getRandomNumber(minPigLevel, maxPigLevel);

        // Set pig health
        double pigHealth = calculateHealth(pigLevel, startingPigHealth, pigHealthAddPerLevel);
        pig.setMaxHealth(pigHealth);
        // The maximum is raised first because Bukkit rejects a health above the current maximum.
        pig.setHealth(pigHealth);

        // Set pig name
        pig.setCustomName(ChatColor.DARK_GRAY + "[" + ChatColor.GREEN + "Level " + pigLevel + ChatColor.DARK_GRAY + "]" + ChatColor.GRAY + "Pig");
        pig.setCustomNameVisible(true);

        // Set pig level as metadata
        Plugin plugin = SimpleLevels.getPlugin(SimpleLevels.class);
        // onDeath looks up this exact key and expects the boxed Integer stored here. Bukkit
        // metadata is not saved with the entity.
        pig.setMetadata("PigLevelMeta", new FixedMetadataValue(plugin, pigLevel));
    }

    // Get random number between min and max
    private static int getRandomNumber(int minPigLevel, int maxPigLevel) {
        // Create random object
        Random random = new Random();

        // Calculate a random level with an adjustable bias
        int range = maxPigLevel - minPigLevel + 1; // Include maxPigLevel in the range
        // The roll is raised to 1/factor: a factor of 1 is uniform, and a higher one pushes toward
        // maxPigLevel. When min equals max the range is 1, so only that level comes out.
        double probability = random.nextDouble(); // Get the initial probability without bias

        // Apply an exponential function to adjust the probability distribution with a configurable bias
        double adjustedProbability = Math.pow(probability, 1.0 / pigLevelProbabilityFactor);

        // Calculate the pigLevel with the bias, starting at minPigLevel
        int pigLevel = minPigLevel + (int) (adjustedProbability * range);

        // Ensure the pigLevel is within the range, including the maximum level
        return Math.min(maxPigLevel, pigLevel);
    }

    // Calculate health
    private static double calculateHealth(int pigLevel, double startingPigHealth, double pigHealthAddPerLevel) {
        // For example, start 10 with +2 per level gives 20 at level 6. Results above 2048 are
        // clamped.
        double maxHealth = 2048.0;
        // Set pig health
        double pigHealth = startingPigHealth + pigHealthAddPerLevel * (pigLevel - 1);

        if (pigHealth > maxHealth) {
            pigHealth = maxHealth;
        }

        return pigHealth;
    }

    // Set exp on death
    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        // Every entity death reaches this handler, and the type test makes the cast below valid.
        if (event.getEntityType() == EntityType.PIG) {
            // Get the pig that died
            Pig pig = (Pig) event.getEntity();

            // Get default exp drop
            int droppedExp = event.getDroppedExp();

            // Get pig level
            if (pigExp && pig.hasMetadata("PigLevelMeta")) {
                // A pig not spawned through spawnPigLVL has no key and drops only its vanilla exp.
                MetadataValue metadata = pig.getMetadata("PigLevelMeta").get(0);
                if (metadata.value() instanceof Integer) {
                    int pigLevel = metadata.asInt();

                    // Calculate additional exp to drop
                    int additionalExp = calculateAdditionalExp(pigLevel);

                    // Round up the number of additional experience orbs to drop
                    int expOrbsToDrop = (int) Math.ceil(additionalExp);

                    // Set drop exp
                    event.setDroppedExp(droppedExp + expOrbsToDrop);
                }
            }
        }
    }

    // Calculate exp
    private static int calculateAdditionalExp(int pigLevel) {
        // Set experience add
        int additionalExp = 3 + pigExpAddPerLevel * (pigLevel - 1);
        // Level 1 adds 3 exp, and each further level adds pigExpAddPerLevel, so 1 per level gives
        // 3 + 9 = 12 at level 10.
        return additionalExp;
    }

}
