package org.welmemex.simplelevels.mobs;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.welmemex.simplelevels.SimpleLevels;

/**
 * Gives creepers a random level on spawn, scales their max health and attack damage with it, and
 * adds level-based experience on death.
 */
public class CreeperLVL implements Listener {
    private static final SimpleLevels plugin = SimpleLevels.getPlugin(SimpleLevels.class);
    private static int maxCreeperLevel;
    private static int minCreeperLevel;
    private static double startingCreeperHealth;
    private static double creeperHealthAddPerLevel;
    private static double creeperDamageAddPerLevel;
    private static double startingCreeperDamage;
    private static double creeperLevelProbabilityFactor;
    private static int creeperExpAddPerLevel;

    /**
     * spawnCreeperLVL depends on these fields, which stay zero until this runs. Missing keys are
     * copied from the defaults and saved before reading.
     */
    public static void loadConfig(){
        plugin.getConfig().options().copyDefaults(true);
        plugin.saveConfig();
        maxCreeperLevel = plugin.getConfig().getInt("maxCreeperLevel");
        minCreeperLevel = plugin.getConfig().getInt("minCreeperLevel");
        startingCreeperHealth = plugin.getConfig().getDouble("startingCreeperHealth");
        creeperHealthAddPerLevel = plugin.getConfig().getDouble("creeperHealthAddPerLevel");
        creeperDamageAddPerLevel = plugin.getConfig().getDouble("creeperDamageAddPerLevel");
        startingCreeperDamage = plugin.getConfig().getDouble("startingCreeperDamage");
        creeperExpAddPerLevel = plugin.getConfig().getInt("creeperExpAddPerLevel");
        creeperLevelProbabilityFactor = plugin.getConfig().getDouble("creeperLevelProbabilityFactor");
    }

    // Method for spawning creepers and setting random level
    public static void spawnCreeperLVL(final Creeper creeper) {
        int creeperLevel = getRandomNumber(minCreeperLevel, maxCreeperLevel);
        double creeperHealth = calculateHealth(creeperLevel, startingCreeperHealth, creeperHealthAddPerLevel);
        double creeperDamage = calculateDamage(creeperLevel, startingCreeperDamage, creeperDamageAddPerLevel);
        //  Initializing stats on creeper whom has not their level yet
        creeper.setMaxHealth(creeperHealth);
        creeper.setHealth(creeperHealth);
        creeper.setCustomName(ChatColor.DARK_GRAY + "[" + ChatColor.RED + "Level " + creeperLevel + ChatColor.DARK_GRAY + "]" + ChatColor.GRAY + "Creeper");
        creeper.setCustomNameVisible(true);

        // Adding attack damage amount
        AttributeInstance attribute = creeper.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
        // This is left alone when the creeper has no attack damage attribute.
        if (attribute != null) {
            attribute.setBaseValue(creeperDamage);
        }

        // Store level information as metadata
        Plugin plugin = SimpleLevels.getPlugin(SimpleLevels.class);
        // onDeath reads the level back using this same key.
        creeper.setMetadata("CreeperLevelMeta", new FixedMetadataValue(plugin, creeperLevel));
    }

    // Method for randomizing creeper levels
    private static int getRandomNumber(int minCreeperLevel, int maxCreeperLevel) {
        Random random = new Random();
        int range = maxCreeperLevel - minCreeperLevel + 1;

        double probability = random.nextDouble();
        // A factor above 1 pushes draws toward 1 and higher levels, and below 1 toward lower
        // levels. A factor of 0 makes every creeper the minimum level.
        double adjustedProbability = Math.pow(probability, 1.0 / creeperLevelProbabilityFactor);

        // With min 1, max 20 and factor 2, a draw of 0.49 becomes 0.7, giving 1 + (int) 14.0 =
        // level 15.
        int creeperLevel = minCreeperLevel + (int) (adjustedProbability * range);
        // nextDouble stays below 1, so this cap only matters when rounding pushes the product to
        // range.
        return Math.min(maxCreeperLevel, creeperLevel); // Ensure the creeper level does not exceed the max level
    }

    // Method for setting health based on creeper level
    private static double calculateHealth(int creeperLevel, double startingCreeperHealth, double creeperHealthAddPerLevel) {
        // Calculate health based on the level
        double maxHealth = 2048.0; // Max possible health
        // Level 1 gets the starting health, and anything above 2048 is cut. With a start of 20 and
        // 3 per level, level 5 gets 32.
        double creeperHealth = startingCreeperHealth + (creeperLevel - 1) * creeperHealthAddPerLevel;

        // Ensure health is within the allowed range
        if (creeperHealth > maxHealth) {
            creeperHealth = maxHealth;
        }

        return creeperHealth;
    }

    // Method for setting the adding damage to each spawned creeper
    private static double calculateDamage(int creeperLevel, double startingCreeperDamage, double creeperDamageAddPerLevel) {
        // Calculate damage based on the level
        return startingCreeperDamage + (creeperLevel - 1) * creeperDamageAddPerLevel;
    }

    // Calculating additional experience based on mob level
    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        // Every entity death reaches this handler, and the type check makes the cast safe.
        if (event.getEntityType() == EntityType.CREEPER) {
            Creeper creeper = (Creeper) event.getEntity();
            int droppedExp = event.getDroppedExp();
            // Only creepers that were given a level carry this metadata
            if (creeper.hasMetadata("CreeperLevelMeta")) {
                // A passing hasMetadata means the list has an entry, and only the first is used.
                MetadataValue metadata = creeper.getMetadata("CreeperLevelMeta").get(0);

                // Check if the value is an integer before casting
                if (metadata.value() instanceof Integer) {
                    int creeperLevel = metadata.asInt();
                    int additionalExp = calculateAdditionalExp(creeperLevel);

                    // Math.ceil on an int returns it as is.
                    int expOrbsToDrop = (int) Math.ceil(additionalExp);
                    // Modify the dropped experience to include additional experience
                    event.setDroppedExp(droppedExp + expOrbsToDrop);
                }
            }
        }
    }
    /**
     * This adds 3 at level 1, plus creeperExpAddPerLevel for each level above. At 2 per level,
     * level 10 adds 21.
     */
    private static int calculateAdditionalExp(int creeperLevel) {
        int additionalExp = 3 + creeperExpAddPerLevel * (creeperLevel - 1);
        return additionalExp;
    }


}
