package org.welmemex.simplelevels.mobs;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Rabbit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.welmemex.simplelevels.SimpleLevels;

/**
 * Gives rabbits a random level that scales their health and death exp. The static settings are
 * zero until loadConfig has run.
 */
public class RabbitLVL implements Listener {

    // Load plugin
    private static final SimpleLevels plugin = SimpleLevels.getPlugin(SimpleLevels.class);

    // Define max and min levels
    private static int maxRabbitLevel;
    private static int minRabbitLevel;

    // Define rabbit health values
    private static double startingRabbitHealth;
    private static double rabbitHealthAddPerLevel;

    // Define rabbit level probability factor
    private static double rabbitLevelProbabilityFactor;

    // Define rabbit exp drop settings
    private static boolean rabbitExp;
    private static int rabbitExpAddPerLevel;

    // Load config
    public static void loadConfig() {

        // Load config.yml
        plugin.getConfig().options().copyDefaults(true);
        // copyDefaults plus save adds any missing keys from the bundled defaults, so the reads
        // below do not fall back to 0.
        plugin.saveConfig();

        // Get values from config.yml
        maxRabbitLevel = plugin.getConfig().getInt("maxRabbitLevel");
        minRabbitLevel = plugin.getConfig().getInt("minRabbitLevel");
        rabbitHealthAddPerLevel = plugin.getConfig().getDouble("rabbitHealthAddPerLevel");
        rabbitExpAddPerLevel = plugin.getConfig().getInt("rabbitExpAddPerLevel");
        startingRabbitHealth = plugin.getConfig().getDouble("startingRabbitHealth");
        rabbitExp = plugin.getConfig().getBoolean("rabbitExp");
        rabbitLevelProbabilityFactor = plugin.getConfig().getDouble("rabbitLevelProbabilityFactor");

    }

    // Spawn entity with level
    public static void spawnRabbitLVL(Rabbit rabbit) {
        // Set rabbit level
        int rabbitLevel = getRandomNumber(minRabbitLevel, maxRabbitLevel);

        // Set rabbit health
        double rabbitHealth = calculateHealth(rabbitLevel, startingRabbitHealth, rabbitHealthAddPerLevel);
        rabbit.setMaxHealth(rabbitHealth);
        // Order matters: setHealth above the current maximum is rejected by Bukkit, so the maximum
        // is raised first.
        rabbit.setHealth(rabbitHealth);

        // Set rabbit name
        rabbit.setCustomName(ChatColor.DARK_GRAY + "[" + ChatColor.GREEN + "Level " + rabbitLevel + ChatColor.DARK_GRAY + "]" + ChatColor.GRAY + "Rabbit");
        rabbit.setCustomNameVisible(true);

        // Set rabbit level as metadata
        Plugin plugin = SimpleLevels.getPlugin(SimpleLevels.class);
        // The key must match the one in onDeath. The level is kept in memory only, since Bukkit
        // metadata is not saved with the entity.
        rabbit.setMetadata("RabbitLevelMeta", new FixedMetadataValue(plugin, rabbitLevel));
    }

    // Get random number between min and max
    private static int getRandomNumber(int minRabbitLevel, int maxRabbitLevel) {
        // Create random object
        Random random = new Random();

        // Calculate a random level with an adjustable bias
        int range = maxRabbitLevel - minRabbitLevel + 1; // Include maxRabbitLevel in the range
        // nextDouble is in [0, 1), so the scaled value stays below range. Factor 2 with min 1 and
        // max 4 turns a roll of 0.49 into 0.7, giving level 1 + 2 = 3.
        double probability = random.nextDouble(); // Get the initial probability without bias

        // Apply an exponential function to adjust the probability distribution with a configurable bias
        double adjustedProbability = Math.pow(probability, 1.0 / rabbitLevelProbabilityFactor);

        // Calculate the rabbitLevel with the bias, starting at minRabbitLevel
        int rabbitLevel = minRabbitLevel + (int) (adjustedProbability * range);

        // Ensure the rabbitLevel is within the range, including the maximum level
        return Math.min(maxRabbitLevel, rabbitLevel);
    }

    // Calculate health
    private static double calculateHealth(int rabbitLevel, double startingRabbitHealth, double rabbitHealthAddPerLevel) {
        // Health grows linearly from the starting value at level 1 and is capped at 2048 at the
        // top only.
        double maxHealth = 2048.0;
        // Set rabbit health
        double rabbitHealth = startingRabbitHealth + rabbitHealthAddPerLevel * (rabbitLevel - 1);

        if (rabbitHealth > maxHealth) {
            rabbitHealth = maxHealth;
        }

        return rabbitHealth;
    }

    // Set exp on death
    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        // Only rabbit deaths pass, which makes the cast valid.
        if (event.getEntityType() == EntityType.RABBIT) {
            // Get the rabbit that died
            Rabbit rabbit = (Rabbit) event.getEntity();

            // Get default exp drop
            int droppedExp = event.getDroppedExp();

            // Get rabbit level
            if (rabbitExp && rabbit.hasMetadata("RabbitLevelMeta")) {
                // Only the first value under the key is read. Rabbits without the key keep their
                // vanilla exp.
                MetadataValue metadata = rabbit.getMetadata("RabbitLevelMeta").get(0);
                if (metadata.value() instanceof Integer) {
                    int rabbitLevel = metadata.asInt();

                    // Calculate additional exp to drop
                    int additionalExp = calculateAdditionalExp(rabbitLevel);

                    // Round up the number of additional experience orbs to drop
                    int expOrbsToDrop = (int) Math.ceil(additionalExp);

                    // Set drop exp
                    event.setDroppedExp(droppedExp + expOrbsToDrop);
                }
            }
        }
    }

    // Calculate exp
    private static int calculateAdditionalExp(int rabbitLevel) {
        // Set experience add
        int additionalExp = 3 + rabbitExpAddPerLevel * (rabbitLevel - 1);
        // Adds 3 exp at level 1 plus rabbitExpAddPerLevel per extra level, so level 4 with 2 per
        // level adds 9.
        return additionalExp;
    }

}
