package org.welmemex.simplelevels.mobs;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.entity.Bat;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.welmemex.simplelevels.SimpleLevels;

/**
 * Gives spawned bats a random level, with health and a name tag that scale with it. It also adds
 * level-based experience on death. Bats get no damage scaling.
 */
public class BatLVL implements Listener {

    private static final SimpleLevels plugin = SimpleLevels.getPlugin(SimpleLevels.class);
    private static int maxBatLevel;
    private static int minBatLevel;
    private static double startingBatHealth;
    private static double batHealthAddPerLevel;
    private static double batLevelProbabilityFactor;
    private static boolean batExp;
    private static int batExpAddPerLevel;

    // Method to load the configuration
    public static void loadConfig() {
        plugin.getConfig().options().copyDefaults(true);
        plugin.saveConfig();

        // Read configuration
        maxBatLevel = plugin.getConfig().getInt("maxBatLevel");
        minBatLevel = plugin.getConfig().getInt("minBatLevel");
        batHealthAddPerLevel = plugin.getConfig().getDouble("batHealthAddPerLevel");
        batExpAddPerLevel = plugin.getConfig().getInt("batExpAddPerLevel");
        startingBatHealth = plugin.getConfig().getDouble("startingBatHealth");
        batExp = plugin.getConfig().getBoolean("batExp");
        batLevelProbabilityFactor = plugin.getConfig().getDouble("batLevelProbabilityFactor");

    }

    /**
     * Health for level L is startingBatHealth + batHealthAddPerLevel * (L - 1), capped at 2048.
     * For example, start 6 with 1 per level gives 10 at level 5.
     */
    public static void spawnBatLVL(Bat bat) {
        // Leveling system implementation for bat
        int batLevel = getRandomNumber(minBatLevel, maxBatLevel);

        // Calculate bat Health
        double batHealth = calculateHealth(batLevel, startingBatHealth, batHealthAddPerLevel);

        // Set bat Health
        bat.setMaxHealth(batHealth);
        // Max health must be raised before current health, or Bukkit rejects the higher value.
        bat.setHealth(batHealth);

        // To set custom name
        bat.setCustomName(ChatColor.DARK_GRAY + "[" + ChatColor.GREEN + "Level " + batLevel + ChatColor.DARK_GRAY + "]" + ChatColor.GRAY + "Bat");
        bat.setCustomNameVisible(true);

        // Attach metadata to the bat entity
        Plugin plugin = SimpleLevels.getPlugin(SimpleLevels.class);
        // The death handler looks up this exact key. The value is kept in memory only and does not
        // survive a restart.
        bat.setMetadata("BatLevelMeta", new FixedMetadataValue(plugin, batLevel));
    }

    /**
     * Level skew works as for axolotls. A factor above 1 pushes rolls toward maxBatLevel, and 1
     * gives an even spread from min to max.
     */
    private static int getRandomNumber(int minBatLevel, int maxBatLevel) {
        Random random = new Random();
        int range = maxBatLevel - minBatLevel + 1;

        // Skew the random value with the configurable probability factor
        double probability = random.nextDouble(); // Generate a random double between 0 and 1
        double adjustedProbability = Math.pow(probability, 1.0 / batLevelProbabilityFactor); // Apply the adjustable factor
        int batLevel = minBatLevel + (int) (adjustedProbability * range);

        // Clips any level computed above maxBatLevel.
        return Math.min(maxBatLevel, batLevel); // Ensure the result doesn't exceed the maximum level
    }

    private static double calculateHealth(int batLevel, double startingBatHealth, double batHealthAddPerLevel) {
        double maxHealth = 2048.0; // Set maximum health limit
        double batHealth = startingBatHealth + (batHealthAddPerLevel * (batLevel - 1));
        // Ensure health doesn't exceed the maximum limit
        if (batHealth > maxHealth) {
            batHealth = maxHealth;
        }
        return batHealth;
    }

    // Define an event handler to modify the exp dropped upon bat death based on its level
    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        if (event.getEntityType() == EntityType.BAT) {
            Bat bat = ((Bat) event.getEntity());
            int droppedExp = event.getDroppedExp();

            if (batExp && bat.hasMetadata("BatLevelMeta")) {
                MetadataValue metadata = bat.getMetadata("BatLevelMeta").get(0);
                // Non-integer metadata under this key adds no experience.
                if (metadata.value() instanceof Integer) {
                    int batLevel = metadata.asInt();
                    int additionalExp = calculateAdditionalExp(batLevel);
                    int expOrbsToDrop = (int) Math.ceil(additionalExp);
                    event.setDroppedExp(droppedExp + expOrbsToDrop);
                }
            }
        }
    }

    private static int calculateAdditionalExp(int batLevel) {
        // Always at least 3 for level 1, growing linearly with batExpAddPerLevel. With 1 per
        // level, level 5 adds 7.
        int additionalExp = 3 + (batExpAddPerLevel * (batLevel - 1));
        return additionalExp;
    }
}
