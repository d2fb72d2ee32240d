package org.welmemex.simplelevels.mobs;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Phantom;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.welmemex.simplelevels.SimpleLevels;

/**
 * Gives phantoms a random level that scales their health, attack damage and death exp. loadConfig
 * must run before spawnPhantomLVL, or every setting is still zero.
 */
public class PhantomLVL implements Listener {

    // Load plugin
    private static final SimpleLevels plugin = SimpleLevels.getPlugin(SimpleLevels.class);

    // Define max and min levels
    private static int maxPhantomLevel;
    private static int minPhantomLevel;

    // Define phantom health and damage values
    private static double startingPhantomHealth;
    private static double phantomHealthAddPerLevel;
    private static double phantomDamageAddPerLevel;
    private static double startingPhantomDamage;

    // Define phantom level probability factor
    private static double phantomLevelProbabilityFactor;

    // Define phantom exp drop settings
    private static boolean phantomExp;
    private static int phantomExpAddPerLevel;

    // Load config
    public static void loadConfig() {

        // Load config.yml
        plugin.getConfig().options().copyDefaults(true);
        // Writes keys missing from config.yml back from the bundled defaults, so the reads below
        // get those values rather than 0.
        plugin.saveConfig();

        // Get values from config.yml
        maxPhantomLevel = plugin.getConfig().getInt("maxPhantomLevel");
        minPhantomLevel = plugin.getConfig().getInt("minPhantomLevel");
        startingPhantomHealth = plugin.getConfig().getDouble("startingPhantomHealth");
        phantomHealthAddPerLevel = plugin.getConfig().getDouble("phantomHealthAddPerLevel");
        phantomDamageAddPerLevel = plugin.getConfig().getDouble("phantomDamageAddPerLevel");
        startingPhantomDamage = plugin.getConfig().getDouble("startingPhantomDamage");
        phantomExpAddPerLevel = plugin.getConfig().getInt("phantomExpAddPerLevel");
        phantomExp = plugin.getConfig().getBoolean("phantomExp");
        phantomLevelProbabilityFactor = plugin.getConfig().getDouble("phantomLevelProbabilityFactor");

    }

    // Spawn entity with level
    public static void spawnPhantomLVL(Phantom phantom) {
        // Set phantom level
        int phantomLevel = getRandomNumber(minPhantomLevel, maxPhantomLevel);

        // Set phantom health and damage
        double phantomHealth = calculateHealth(phantomLevel, startingPhantomHealth, phantomHealthAddPerLevel);
        double phantomDamage = calculateDamage(phantomLevel, startingPhantomDamage, phantomDamageAddPerLevel);
        phantom.setMaxHealth(phantomHealth);
        // Max health must be set first, because Bukkit rejects a setHealth above the current
        // maximum.
        phantom.setHealth(phantomHealth);

        // Set phantom name
        phantom.setCustomName(ChatColor.DARK_GRAY + "[" + ChatColor.RED + "Level " + phantomLevel + ChatColor.DARK_GRAY + "]" + ChatColor.GRAY + "Phantom");
        phantom.setCustomNameVisible(true);

        // Set phantom damage
        AttributeInstance attribute = phantom.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
        if (attribute != null) {
            attribute.setBaseValue(phantomDamage);
        }

        // Set phantom level as metadata
        Plugin plugin = SimpleLevels.getPlugin(SimpleLevels.class);
        // onDeath reads this same key. The int is stored boxed as an Integer, which the instanceof
        // check there expects.
        phantom.setMetadata("PhantomLevelMeta", new FixedMetadataValue(plugin, phantomLevel));
    }

    // Get random number between min and max
    private static int getRandomNumber(int minPhantomLevel, int maxPhantomLevel) {
        // Create random object
        Random random = new Random();

        // Calculate a random level with an adjustable bias
        int range = maxPhantomLevel - minPhantomLevel + 1; // Include maxPhantomLevel in the range
        // A factor above 1 favours high levels and below 1 favours low ones. A factor of 0 pins
        // every roll to min. For example, min 1, max 10 and factor 2 turn a roll of 0.25 into 0.5,
        // giving level 1 + 5 = 6.
        double probability = random.nextDouble(); // Get the initial probability without bias

        // Apply an exponential function to adjust the probability distribution with a configurable bias
        double adjustedProbability = Math.pow(probability, 1.0 / phantomLevelProbabilityFactor);

        // Calculate the phantomLevel with the bias, starting at minPhantomLevel
        int phantomLevel = minPhantomLevel + (int) (adjustedProbability * range);

        // Ensure the phantomLevel is within the range, including the maximum level
        return Math.min(maxPhantomLevel, phantomLevel);
    }

    // Calculate health
    private static double calculateHealth(int phantomLevel, double startingPhantomHealth, double phantomHealthAddPerLevel) {
        // Level 1 gets the starting value. Only the top is clamped, so 20 + 100 × 24 = 2420
        // becomes 2048.
        double maxHealth = 2048.0;
        // Set phantom health
        double phantomHealth = startingPhantomHealth + phantomHealthAddPerLevel * (phantomLevel - 1);

        if (phantomHealth > maxHealth) {
            phantomHealth = maxHealth;
        }

        return phantomHealth;
    }

    // Calculate damage
    private static double calculateDamage(int phantomLevel, double startingPhantomDamage, double phantomDamageAddPerLevel) {
        // Set phantom damage
        double phantomDamage = startingPhantomDamage + phantomDamageAddPerLevel * (phantomLevel - 1);
        // Unlike health, damage has no cap.
        return phantomDamage;
    }

    // Set exp on death
    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        if (event.getEntityType() == EntityType.PHANTOM) {
            // Get the phantom that died
            Phantom phantom = (Phantom) event.getEntity();

            // Get default exp drop
            int droppedExp = event.getDroppedExp();

            // Get phantom level
            if (phantomExp && phantom.hasMetadata("PhantomLevelMeta")) {
                // Only the first value under the key is read. Phantoms without the key keep the
                // vanilla drop.
                MetadataValue metadata = phantom.getMetadata("PhantomLevelMeta").get(0);
                if (metadata.value() instanceof Integer) {
                    int phantomLevel = metadata.asInt();

                    // Calculate additional exp to drop
                    int additionalExp = calculateAdditionalExp(phantomLevel);

                    // Round up the number of additional experience orbs to drop
                    int expOrbsToDrop = (int) Math.ceil(additionalExp);

                    // Set drop exp
                    event.setDroppedExp(droppedExp + expOrbsToDrop);
                }
            }
        }
    }

    // Calculate exp
    private static int calculateAdditionalExp(int phantomLevel) {
        // Set experience add
        int additionalExp = 3 + phantomExpAddPerLevel * (phantomLevel - 1);
        // The base of 3 is fixed and comes on top of the vanilla exp, so level 5 with 2 per level
        // adds 3 + 2 × 4 = 11.
        return additionalExp;
    }

}
