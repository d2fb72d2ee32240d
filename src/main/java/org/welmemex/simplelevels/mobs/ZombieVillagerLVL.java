package org.welmemex.simplelevels.mobs;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.ZombieVillager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.welmemex.simplelevels.SimpleLevels;

/**
 * Listener that levels zombie villagers at spawn through spawnZombieVillagerLVL and raises their
 * experience drop on death. All settings are static fields shared by every zombie villager.
 */
public class ZombieVillagerLVL implements Listener {

    private static final SimpleLevels plugin = SimpleLevels.getPlugin(SimpleLevels.class);
    private static int maxZombieVillagerLevel;
    private static int minZombieVillagerLevel;
    private static double startingZombieVillagerHealth;
    private static double zombieVillagerHealthAddPerLevel;
    private static double zombieVillagerDamageAddPerLevel;
    private static double startingZombieVillagerDamage;
    private static double zombieVillagerLevelProbabilityFactor;
    private static boolean zombieVillagerExp;
    private static int zombieVillagerExpAddPerLevel;

    // Load configuration values
    public static void loadConfig() {
        // Fills any keys missing from the config file from the defaults and saves, so the reads
        // below find every key. Before this runs, levels, health, damage and factor are all 0.
        plugin.getConfig().options().copyDefaults(true);
        plugin.saveConfig();
        maxZombieVillagerLevel = plugin.getConfig().getInt("maxZombieVillagerLevel");
        minZombieVillagerLevel = plugin.getConfig().getInt("minZombieVillagerLevel");
        startingZombieVillagerHealth = plugin.getConfig().getDouble("startingZombieVillagerHealth");
        zombieVillagerHealthAddPerLevel = plugin.getConfig().getDouble("zombieVillagerHealthAddPerLevel");
        zombieVillagerDamageAddPerLevel = plugin.getConfig().getDouble("zombieVillagerDamageAddPerLevel");
        startingZombieVillagerDamage = plugin.getConfig().getDouble("startingZombieVillagerDamage");
        zombieVillagerExpAddPerLevel = plugin.getConfig().getInt("zombieVillagerExpAddPerLevel");
        zombieVillagerExp = plugin.getConfig().getBoolean("zombieVillagerExp");
        zombieVillagerLevelProbabilityFactor = plugin.getConfig().getDouble("zombieVillagerLevelProbabilityFactor");
    }

    // Set the zombie villager level, health and damage
    public static void spawnZombieVillagerLVL(ZombieVillager zombieVillager) {
        // Generate a random zombieVillager level
        int zombieVillagerLevel = getRandomNumber(minZombieVillagerLevel, maxZombieVillagerLevel);

        // Calculate zombieVillager's health based on the assigned level
        double zombieVillagerHealth = calculateHealth(zombieVillagerLevel, startingZombieVillagerHealth, zombieVillagerHealthAddPerLevel);

        // Calculate zombieVillager's damage based on the assigned level
        double zombieVillagerDamage = calculateDamage(zombieVillagerLevel, startingZombieVillagerDamage, zombieVillagerDamageAddPerLevel);

        // Set zombieVillager's max health and current health
        zombieVillager.setMaxHealth(zombieVillagerHealth);
        // Order matters: Bukkit throws if current health is set above the existing max, so the max
        // goes first.
        zombieVillager.setHealth(zombieVillagerHealth);

        // Set the custom name to include the assigned level
        zombieVillager.setCustomName(ChatColor.DARK_GRAY + "[" + ChatColor.RED + "Level " + zombieVillagerLevel + ChatColor.DARK_GRAY + "]" + ChatColor.GRAY + "ZombieVillager");
        zombieVillager.setCustomNameVisible(true);

        // Set zombieVillager's attack damage based on the assigned level
        AttributeInstance attribute = zombieVillager.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);

        // getAttribute gives null when the entity lacks the attribute; damage is then left
        // unchanged.
        if (attribute != null) {
            attribute.setBaseValue(zombieVillagerDamage);
        }

        // Store zombieVillager's metadata like its level
        Plugin plugin = SimpleLevels.getPlugin(SimpleLevels.class);
        // The level lives only in this metadata key, which onDeath reads to compute extra
        // experience.
        zombieVillager.setMetadata("ZombieVillagerLevelMeta", new FixedMetadataValue(plugin, zombieVillagerLevel));
    }

    // Generate a random number within a specified range
    private static int getRandomNumber(int minZombieVillagerLevel, int maxZombieVillagerLevel) {
        Random random = new Random();
        int range = maxZombieVillagerLevel - minZombieVillagerLevel + 1;

        // Generate the random number with the percentage chance for each level
        double probability = random.nextDouble();
        // Skews the level roll. A factor above 1 favours high levels and a factor below 1 favours
        // low ones. A factor of 0 makes the exponent infinite, so every roll gives the min level.
        // Example: range 1..5, roll 0.64 and factor 2 give 0.8, so level 5.
        double adjustedProbability = Math.pow(probability, 1.0 / zombieVillagerLevelProbabilityFactor);
        // Truncation maps the 0..1 roll to range equal slices, one per level.
        int zombieVillagerLevel = minZombieVillagerLevel + (int) (adjustedProbability * range);

        // Ensure the zombieVillager level doesn't exceed the maxZombieVillagerLevel
        return Math.min(maxZombieVillagerLevel, zombieVillagerLevel);
    }

    // Calculate the zombieVillager's health based on the assigned level
    private static double calculateHealth(int zombieVillagerLevel, double startingZombieVillagerHealth, double zombieVillagerHealthAddPerLevel) {
        // Define the maximum health
        double maxHealth = 2048.0;

        // Calculate the zombieVillager's assigned health
        double zombieVillagerHealth = startingZombieVillagerHealth + (zombieVillagerHealthAddPerLevel * (zombieVillagerLevel - 1));

        // Check if the assigned health exceeds the maximum health
        if (zombieVillagerHealth > maxHealth) {
            // Health rises linearly from the starting value at level 1 and stops at 2048. Example:
            // start 20 with 2 per level gives 38 at level 10.
            zombieVillagerHealth = maxHealth; // Set the assigned health to the maximum health
        }

        return zombieVillagerHealth;
    }

    // Calculate the zombieVillager's damage based on the assigned level
    private static double calculateDamage(int zombieVillagerLevel, double startingZombieVillagerDamage, double zombieVillagerDamageAddPerLevel) {
        // No upper limit on damage. Start 3 with 0.5 per level gives 5 at level 5.
        double zombieVillagerDamage = startingZombieVillagerDamage + (zombieVillagerDamageAddPerLevel * (zombieVillagerLevel - 1));
        return zombieVillagerDamage;
    }

    @EventHandler // Listen for the zombieVillager to die
    public void onDeath(EntityDeathEvent event) {
        if (event.getEntityType() == EntityType.ZOMBIE_VILLAGER) {
            // The cast cannot fail because the entity type was matched above.
            ZombieVillager zombieVillager = (ZombieVillager) event.getEntity();
            // Get the current value of droppedExp
            int droppedExp = event.getDroppedExp();

            // Only zombie villagers with level metadata drop extra EXP
            if (zombieVillagerExp && zombieVillager.hasMetadata("ZombieVillagerLevelMeta")) {
                // Only the first value under the key is used; the Integer check drops values of
                // other types.
                MetadataValue metadata = zombieVillager.getMetadata("ZombieVillagerLevelMeta").get(0);
                if (metadata.value() instanceof Integer) {
                    int zombieVillagerLevel = metadata.asInt();
                    // Calculate the additional EXP for the zombieVillager based on its level
                    int additionalExp = calculateAdditionalExp(zombieVillagerLevel);

                    // Calculate the number of extra EXP orbs to drop
                    int expOrbsToDrop = (int) Math.ceil(additionalExp); // Round up to the nearest integer

                    // Modify the amount of experience the entity drops
                    event.setDroppedExp(droppedExp + expOrbsToDrop);
                }
            }
        }
    }

    // Function to calculate additional experience the entity drops based on its level
    private static int calculateAdditionalExp(int zombieVillagerLevel) {
        // Base EXP for a zombieVillager
        int baseExp = 3;

        // Additional EXP per level, taken from the config
        int additionalExpPerLevel = zombieVillagerExpAddPerLevel;

        // Calculate the additional EXP for the zombieVillager based on its level.
        int additionalExp = baseExp + (additionalExpPerLevel * (zombieVillagerLevel - 1));

        // A level-1 zombie villager still adds the base 3 on top of the event's drop. At 4 per
        // level, level 3 adds 11.
        return additionalExp;
    }
}
