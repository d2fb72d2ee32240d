package org.welmemex.simplelevels.mobs;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Zombie;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.welmemex.simplelevels.SimpleLevels;

/**
 * Listener that gives zombies a random level through spawnZombieLVL and adds level-based
 * experience when they die. All settings are static and shared by every zombie.
 */
public class ZombieLVL implements Listener {

    private static final SimpleLevels plugin = SimpleLevels.getPlugin(SimpleLevels.class);
    private static int maxZombieLevel;
    private static int minZombieLevel;
    private static double startingZombieHealth;
    private static double zombieHealthAddPerLevel;
    private static double zombieDamageAddPerLevel;
    private static double startingZombieDamage;
    private static double zombieLevelProbabilityFactor;
    private static boolean zombieExp;
    private static int zombieExpAddPerLevel;

    // Load configuration values
    public static void loadConfig() {
        // Copies missing default keys into the config file and saves it, so every key below exists
        // before it is read. Before this runs the fields are 0.
        plugin.getConfig().options().copyDefaults(true);
        plugin.saveConfig();
        maxZombieLevel = plugin.getConfig().getInt("maxZombieLevel");
        minZombieLevel = plugin.getConfig().getInt("minZombieLevel");
        startingZombieHealth = plugin.getConfig().getDouble("startingZombieHealth");
        zombieHealthAddPerLevel = plugin.getConfig().getDouble("zombieHealthAddPerLevel");
        zombieDamageAddPerLevel = plugin.getConfig().getDouble("zombieDamageAddPerLevel");
        startingZombieDamage = plugin.getConfig().getDouble("startingZombieDamage");
        zombieExpAddPerLevel = plugin.getConfig().getInt("zombieExpAddPerLevel");
        zombieExp = plugin.getConfig().getBoolean("zombieExp");
        zombieLevelProbabilityFactor = plugin.getConfig().getDouble("zombieLevelProbabilityFactor");
    }

    // Set the zombie level, health and damage
    public static void spawnZombieLVL(Zombie zombie) {
        // Generate a random zombie level
        int zombieLevel = getRandomNumber(minZombieLevel, maxZombieLevel);

        // Calculate zombie's health based on the assigned level
        double zombieHealth = calculateHealth(zombieLevel, startingZombieHealth, zombieHealthAddPerLevel);

        // Calculate zombie's damage based on the assigned level
        double zombieDamage = calculateDamage(zombieLevel, startingZombieDamage, zombieDamageAddPerLevel);

        // Set zombie's max health and current health
        zombie.setMaxHealth(zombieHealth);
        // Max health is raised before current health, since Bukkit refuses a health above the
        // current max.
        zombie.setHealth(zombieHealth);

        // Set the custom name to include the assigned level
        zombie.setCustomName(ChatColor.DARK_GRAY + "[" + ChatColor.RED + "Level " + zombieLevel + ChatColor.DARK_GRAY + "]" + ChatColor.GRAY + "Zombie");
        zombie.setCustomNameVisible(true);

        // Set zombie's attack damage based on the assigned level
        AttributeInstance attribute = zombie.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);

        if (attribute != null) {
            attribute.setBaseValue(zombieDamage);
        }

        // Store zombie's metadata like its level
        Plugin plugin = SimpleLevels.getPlugin(SimpleLevels.class);
        // Stores the level on the entity under this key. onDeath needs it, and zombies without it
        // get only the vanilla experience.
        zombie.setMetadata("ZombieLevelMeta", new FixedMetadataValue(plugin, zombieLevel));
    }

    // Generate a random number within a specified range
    private static int getRandomNumber(int minZombieLevel, int maxZombieLevel) {
        Random random = new Random();
        int range = maxZombieLevel - minZombieLevel + 1;

        // Generate the random number with the percentage chance for each level
        double probability = random.nextDouble();
        // The factor bends the distribution: above 1 pushes rolls toward the max level, below 1
        // toward the min. Example: range 1..10, roll 0.81 and factor 2 give 0.9, so level 10.
        double adjustedProbability = Math.pow(probability, 1.0 / zombieLevelProbabilityFactor);
        // Truncation splits the 0..1 roll into range equal slices, one per level.
        int zombieLevel = minZombieLevel + (int) (adjustedProbability * range);

        // Ensure the zombie level doesn't exceed the maxZombieLevel
        return Math.min(maxZombieLevel, zombieLevel);
    }

    // Calculate the zombie's health based on the assigned level
    private static double calculateHealth(int zombieLevel, double startingZombieHealth, double zombieHealthAddPerLevel) {
        // Define the maximum health
        double maxHealth = 2048.0;

        // Calculate the zombie's assigned health
        double zombieHealth = startingZombieHealth + (zombieHealthAddPerLevel * (zombieLevel - 1));

        // Check if the assigned health exceeds the maximum health
        if (zombieHealth > maxHealth) {
            // Linear growth from level 1, held at 2048. Example: start 20 with 5 per level gives
            // 45 at level 6.
            zombieHealth = maxHealth; // Set the assigned health to the maximum health
        }

        return zombieHealth;
    }

    // Calculate the zombie's damage based on the assigned level
    private static double calculateDamage(int zombieLevel, double startingZombieDamage, double zombieDamageAddPerLevel) {
        // Unbounded linear growth; level 1 always gets exactly the starting damage. Start 3 with 1
        // per level gives 7 at level 5.
        double zombieDamage = startingZombieDamage + (zombieDamageAddPerLevel * (zombieLevel - 1));
        return zombieDamage;
    }

    @EventHandler // Listen for the zombie to die
    public void onDeath(EntityDeathEvent event) {
        if (event.getEntityType() == EntityType.ZOMBIE) {
            // Safe cast, guarded by the entity type test above.
            Zombie zombie = (Zombie) event.getEntity();
            // Get the current value of droppedExp
            int droppedExp = event.getDroppedExp();

            // Only zombies with level metadata drop extra EXP
            if (zombieExp && zombie.hasMetadata("ZombieLevelMeta")) {
                // Takes the first stored value. Values that are not Integer are ignored by the
                // next check.
                MetadataValue metadata = zombie.getMetadata("ZombieLevelMeta").get(0);
                if (metadata.value() instanceof Integer) {
                    int zombieLevel = metadata.asInt();
                    // Calculate the additional EXP for the zombie based on its level
                    int additionalExp = calculateAdditionalExp(zombieLevel);

                    // Calculate the number of extra EXP orbs to drop
                    int expOrbsToDrop = (int) Math.ceil(additionalExp); // Round up to the nearest integer

                    // Modify the amount of experience the entity drops
                    event.setDroppedExp(droppedExp + expOrbsToDrop);
                }
            }
        }
    }

    // Function to calculate additional experience the entity drops based on its level
    private static int calculateAdditionalExp(int zombieLevel) {
        // Base EXP for a zombie
        int baseExp = 3;

        // Additional EXP per level, taken from the config
        int additionalExpPerLevel = zombieExpAddPerLevel;

        // Calculate the additional EXP for the zombie based on its level.
        int additionalExp = baseExp + (additionalExpPerLevel * (zombieLevel - 1));

        // Base 3 plus the per-level amount for each level above 1, added to the event's existing
        // drop. At 3 per level, level 5 adds 15.
        return additionalExp;
    }
}
