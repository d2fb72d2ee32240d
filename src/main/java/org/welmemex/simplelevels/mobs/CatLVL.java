package org.welmemex.simplelevels.mobs;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Cat;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.welmemex.simplelevels.SimpleLevels;

/**
 * Gives cats a random level on spawn, scales their max health and attack damage from it, and adds
 * bonus experience when a levelled cat dies.
 */
public class CatLVL implements Listener {
    private static final SimpleLevels plugin = SimpleLevels.getPlugin(SimpleLevels.class);

    private static int maxCatLevel;
    private static int minCatLevel;
    private static double startingCatHealth;
    private static double catHealthAddPerLevel;
    private static double catLevelProbabilityFactor;
    private static boolean catExp;
    private static int catExpAddPerLevel;
    private static double startingCatDamage;
    private static double catDamageAddPerLevel;


    /**
     * This must run before spawnCatLVL, because every field stays zero until then. copyDefaults
     * plus saveConfig writes any missing keys into the file first, so each read below finds a
     * value.
     */
    public static void loadConfig(){
            plugin.getConfig().options().copyDefaults(true);
            plugin.saveConfig();
            maxCatLevel = plugin.getConfig().getInt("maxCatLevel");
            minCatLevel = plugin.getConfig().getInt("minCatLevel");
            catHealthAddPerLevel = plugin.getConfig().getDouble("catHealthAddPerLevel");
            catExpAddPerLevel = plugin.getConfig().getInt("catExpAddPerLevel");
            startingCatHealth = plugin.getConfig().getDouble("startingCatHealth");
            startingCatDamage = plugin.getConfig().getDouble("startingCatDamage");
            catDamageAddPerLevel = plugin.getConfig().getDouble("catDamageAddPerLevel");
            catExp = plugin.getConfig().getBoolean("catExp");
            catLevelProbabilityFactor = plugin.getConfig().getDouble("catLevelProbabilityFactor");
    }

    // Method for spawning cats and setting random level
    public static void spawnCatLVL(final Cat cat) {
        int catLevel = getRandomNumber(minCatLevel, maxCatLevel);
        double catHealth = calculateHealth(catLevel, startingCatHealth, catHealthAddPerLevel);
        double catDamage = calculateDamage(catLevel, startingCatDamage, catDamageAddPerLevel);
        //  Initializing stats on cat whom has not their level yet
        cat.setMaxHealth(catHealth);
        cat.setHealth(catHealth);
        cat.setCustomName(ChatColor.DARK_GRAY + "[" + ChatColor.GREEN + "Level " + catLevel + ChatColor.DARK_GRAY + "]" + ChatColor.GRAY + "Cat");
        cat.setCustomNameVisible(true);
        // Store level information as metadata
        Plugin plugin = SimpleLevels.getPlugin(SimpleLevels.class);
        // onDeath reads the level back under this exact key, so the two strings must match.
        cat.setMetadata("CatLevelMeta", new FixedMetadataValue(plugin, catLevel));

        // Adding attack damage amount
        AttributeInstance attribute = cat.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
        // This is skipped when the cat has no attack damage attribute.
        if (attribute != null) {
            attribute.setBaseValue(catDamage);
        }
    }
    // Method for randomizing cat levels
    private static int getRandomNumber(int minCatLevel, int maxCatLevel) {
        Random random = new Random();
        int range = maxCatLevel - minCatLevel + 1;
        double probability = random.nextDouble();
        // A factor above 1 shrinks the exponent and pulls draws toward 1, which favours high
        // levels. A factor below 1 favours low levels, and 1 keeps them uniform. A factor of 0
        // makes the exponent infinite, so every cat gets the minimum level.
        double adjustedProbability = Math.pow(probability, 1.0 / catLevelProbabilityFactor);

        // With min 1, max 10 and factor 2, a draw of 0.25 becomes 0.5, giving 1 + (int) 5.0 =
        // level 6.
        int catLevel = minCatLevel + (int) (adjustedProbability * range);
        return Math.min(maxCatLevel, catLevel); // ensuring the cat level does not exceed the max level
    }

    // Method for setting health based on cat level
    private static double calculateHealth(int catLevel, double startingCatHealth, double catHealthAddPerLevel) {
        // Calculate health based on the level
        double maxHealth = 2048.0; // Max possible health
        // Level 1 gets exactly the starting health. With a start of 10 and 2 per level, level 5
        // gets 18.
        double catHealth = startingCatHealth + (catLevel - 1) * catHealthAddPerLevel;

        // Ensure health is within the allowed range
        if (catHealth > maxHealth) {
            catHealth = maxHealth;
        }

        return catHealth;
    }

    // Method for setting the adding damage to each spawned cat
    private static double calculateDamage(int catLevel, double startingCatDamage, double catDamageAddPerLevel) {
        // Calculate damage based on the level
        return startingCatDamage + (catLevel - 1) * catDamageAddPerLevel;
    }
    
    // Calculating and setting the experience
    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        // Every entity death reaches this handler, and the type check is what makes the cast safe.
        if (event.getEntityType() == EntityType.CAT) {
            Cat cat = (Cat) event.getEntity();
            int droppedExp = event.getDroppedExp();
            // Only cats that were given a level carry this metadata
            if (catExp && cat.hasMetadata("CatLevelMeta")) {
                // hasMetadata guarantees a non-empty list, and only the first plugin's value is
                // read.
                MetadataValue metadata = cat.getMetadata("CatLevelMeta").get(0);

                // Check if the value is an integer before casting
                if (metadata.value() instanceof Integer) {
                    int catLevel = metadata.asInt();
                    int additionalExp = calculateAdditionalExp(catLevel);

                    // Math.ceil of an int returns it unchanged, so this equals additionalExp.
                    int expOrbsToDrop = (int) Math.ceil(additionalExp);
                    // Modify the dropped experience to include additional experience
                    event.setDroppedExp(droppedExp + expOrbsToDrop);
                }
            }
        }
    }

    /**
     * This bonus is added on top of the normal drop: 3 at level 1, plus catExpAddPerLevel for each
     * level above. At 2 per level, level 4 adds 9.
     */
    private static int calculateAdditionalExp(int catLevel) {
        int additionalExp = 3 + catExpAddPerLevel * (catLevel - 1);
        return additionalExp;
    }
}
