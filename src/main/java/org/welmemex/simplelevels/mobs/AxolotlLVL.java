/*
 * Gives each spawned axolotl a random level and derives its health and attack damage from that
 * level. It labels the axolotl with a name tag and stores the level as entity metadata. loadConfig
 * must run first to fill the static settings that spawnAxolotlLVL and onDeath read. onDeath later
 * finds the stored level and raises the axolotl's dropped experience.
 */
package org.welmemex.simplelevels.mobs;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Axolotl;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.welmemex.simplelevels.SimpleLevels;

public class AxolotlLVL implements Listener {

    /**
     * Resolved when the class is first used, which is the loadConfig call during onEnable, after
     * the plugin instance exists.
     */
    private static final SimpleLevels plugin = SimpleLevels.getPlugin(SimpleLevels.class);
    private static int maxAxolotlLevel;
    private static int minAxolotlLevel;
    private static double startingAxolotlHealth;
    private static double axolotlHealthAddPerLevel;
    private static double axolotlLevelProbabilityFactor;
    private static double startingAxolotlDamage;
    private static double axolotlDamageAddPerLevel;
    private static boolean axolotlExp;
    private static int axolotlExpAddPerLevel;



    // Method to load the configuration
    public static void loadConfig() {
        plugin.getConfig().options().copyDefaults(true);
        plugin.saveConfig();

        // Read configuration
        maxAxolotlLevel = plugin.getConfig().getInt("maxAxolotlLevel");
        // A key absent from both the file and the bundled defaults reads as 0, 0.0 or false.
        minAxolotlLevel = plugin.getConfig().getInt("minAxolotlLevel");
        axolotlHealthAddPerLevel = plugin.getConfig().getDouble("axolotlHealthAddPerLevel");
        axolotlExpAddPerLevel = plugin.getConfig().getInt("axolotlExpAddPerLevel");
        startingAxolotlHealth = plugin.getConfig().getDouble("startingAxolotlHealth");
        startingAxolotlDamage = plugin.getConfig().getDouble("startingAxolotlDamage");
        axolotlDamageAddPerLevel = plugin.getConfig().getDouble("axolotlDamageAddPerLevel");
        axolotlExp = plugin.getConfig().getBoolean("axolotlExp");
        axolotlLevelProbabilityFactor = plugin.getConfig().getDouble("axolotlLevelProbabilityFactor");

    }

    public static void spawnAxolotlLVL(Axolotl axolotl) {
        // Leveling system implementation for axolotl
        int axolotlLevel = getRandomNumber(minAxolotlLevel, maxAxolotlLevel);

        // Calculate axolotl Health
        double axolotlHealth = calculateHealth(axolotlLevel, startingAxolotlHealth, axolotlHealthAddPerLevel);

        // Calculate axolotl Damage
        double axolotlDamage = calculateDamage(axolotlLevel, startingAxolotlDamage, axolotlDamageAddPerLevel);

        // Set axolotl Health
        axolotl.setMaxHealth(axolotlHealth);
        // Max health is raised first because Bukkit rejects a current health above the current
        // maximum.
        axolotl.setHealth(axolotlHealth);

        // To set custom name
        axolotl.setCustomName(ChatColor.DARK_GRAY + "[" + ChatColor.GREEN + "Level " + axolotlLevel + ChatColor.DARK_GRAY + "]" + ChatColor.GRAY + "Axolotl");
        // Visible at spawn; the player-move pass in SimpleLevels later hides or shows it by
        // distance.
        axolotl.setCustomNameVisible(true);

        // Attach metadata to the axolotl entity
        Plugin plugin = SimpleLevels.getPlugin(SimpleLevels.class);
        // The level is kept as in-memory metadata, which does not survive a server restart, so
        // axolotls spawned before a restart keep their vanilla exp drop.
        axolotl.setMetadata("AxolotlLevelMeta", new FixedMetadataValue(plugin, axolotlLevel));

        // Set axolotl damage
        AttributeInstance attribute = axolotl.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
        // If the entity has no attack damage attribute, the computed damage goes unused and only
        // health changes.
        if (attribute != null) {
            attribute.setBaseValue(axolotlDamage);
        }
    }

    private static int getRandomNumber(int minAxolotlLevel, int maxAxolotlLevel) {
        Random random = new Random();
        int range = maxAxolotlLevel - minAxolotlLevel + 1;

        // Skew the random value with the configurable probability factor
        double probability = random.nextDouble(); // Generate a random double between 0 and 1
        // Example: min 1, max 5, factor 2, random 0.25: the square root gives 0.5, times range 5
        // is 2.5, truncated to 2, so level 3. A factor above 1 shifts levels up, a factor below 1
        // shifts them down, and 1 gives a uniform spread.
        double adjustedProbability = Math.pow(probability, 1.0 / axolotlLevelProbabilityFactor); // Apply the adjustable factor
        int axolotlLevel = minAxolotlLevel + (int) (adjustedProbability * range);

        return Math.min(maxAxolotlLevel, axolotlLevel); // Ensure the result doesn't exceed the maximum level
    }

    private static double calculateHealth(int axolotlLevel, double startingAxolotlHealth, double axolotlHealthAddPerLevel) {
        double maxHealth = 2048.0; // Set maximum health limit
        // Level 1 gets exactly the starting health; for example start 14, add 2 and level 4 give
        // 14 + 2 × 3 = 20. Only the upper bound is capped.
        double axolotlHealth = startingAxolotlHealth + (axolotlHealthAddPerLevel * (axolotlLevel - 1));
        // Ensure health doesn't exceed the maximum limit
        if (axolotlHealth > maxHealth) {
            axolotlHealth = maxHealth;
        }
        return axolotlHealth;
    }

    private static double calculateDamage(int axolotlLevel, double startingAxolotlDamage, double axolotlDamageAddPerLevel) {
        // Same linear form as health, but with no cap.
        double axolotlDamage = startingAxolotlDamage + (axolotlDamageAddPerLevel * (axolotlLevel - 1));
        return axolotlDamage;
    }



    // Define an event handler to modify the exp dropped upon axolotl death based on its level
    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        if (event.getEntityType() == EntityType.AXOLOTL) {
            Axolotl axolotl = ((Axolotl) event.getEntity());
            int droppedExp = event.getDroppedExp();

            // Extra exp needs both the config switch and the level metadata; if several plugins
            // set this key, the first metadata value is used.
            if (axolotlExp && axolotl.hasMetadata("AxolotlLevelMeta")) {
                MetadataValue metadata = axolotl.getMetadata("AxolotlLevelMeta").get(0);
                if (metadata.value() instanceof Integer) {
                    int axolotlLevel = metadata.asInt();
                    int additionalExp = calculateAdditionalExp(axolotlLevel);
                    int expOrbsToDrop = (int) Math.ceil(additionalExp);
                    // The bonus is added on top of the vanilla drop.
                    event.setDroppedExp(droppedExp + expOrbsToDrop);
                }
            }
        }
    }

    private static int calculateAdditionalExp(int axolotlLevel) {
        // Example: per-level 2 and level 4 give 3 + 2 × 3 = 9 extra exp; level 1 always gives 3.
        int additionalExp = 3 + (axolotlExpAddPerLevel * (axolotlLevel - 1));
        return additionalExp;
    }
}
