/*
 * Turns each husk passed to spawnHuskLVL into a levelled mob. It rolls a weighted random level,
 * then sets max health, the attack damage attribute and a red "[Level N]Husk" name from it. It
 * also tags the husk with the level as Integer metadata under "HuskLevelMeta". On death, onDeath
 * uses that tag to add level-scaled experience to the drop. All scaling settings are static fields
 * that stay zero or false until loadConfig reads them, so it has to be called before husks are
 * spawned or die.
 */
package org.welmemex.simplelevels.mobs;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Husk;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.welmemex.simplelevels.SimpleLevels;

public class HuskLVL implements Listener {

    private static final SimpleLevels plugin = SimpleLevels.getPlugin(SimpleLevels.class);
    /**
     * Inclusive lower and upper level bounds from config.
     */
    private static int maxHuskLevel;
    private static int minHuskLevel;
    private static double startingHuskHealth;
    private static double huskHealthAddPerLevel;
    /**
     * Damage grows by this much per level above 1, starting from startingHuskDamage at level 1.
     */
    private static double huskDamageAddPerLevel;
    private static double startingHuskDamage;
    /**
     * Higher values skew rolls toward maxHuskLevel; 1 gives a uniform pick.
     */
    private static double huskLevelProbabilityFactor;
    private static boolean huskExp;
    private static int huskExpAddPerLevel;
    /**
     * Saving with copyDefaults enabled fills any missing keys in the file from the defaults before
     * each value is read.
     */
    public static void loadConfig(){
        plugin.getConfig().options().copyDefaults(true);
        plugin.saveConfig();
        maxHuskLevel = plugin.getConfig().getInt("maxHuskLevel");
        minHuskLevel = plugin.getConfig().getInt("minHuskLevel");
        startingHuskHealth = plugin.getConfig().getDouble("startingHuskHealth");
        huskHealthAddPerLevel = plugin.getConfig().getDouble("huskHealthAddPerLevel");
        huskDamageAddPerLevel = plugin.getConfig().getDouble("huskDamageAddPerLevel");
        startingHuskDamage = plugin.getConfig().getDouble("startingHuskDamage");
        huskExpAddPerLevel = plugin.getConfig().getInt("huskExpAddPerLevel");
        huskExp = plugin.getConfig().getBoolean("huskExp");
        huskLevelProbabilityFactor = plugin.getConfig().getDouble("huskLevelProbabilityFactor");
    }
    public static void spawnHuskLVL(Husk husk){
        int huskLevel = getRandomNumber(minHuskLevel, maxHuskLevel);
        // Health and damage are both derived from the same rolled level, so they always scale
        // together.
        double huskHealth = calculateHealth(huskLevel, startingHuskHealth, huskHealthAddPerLevel);
        double huskDamage = calculateDamage(huskLevel, startingHuskDamage, huskDamageAddPerLevel);
        // Max health is set before health because health may not exceed the current maximum.
        husk.setMaxHealth(huskHealth);
        husk.setHealth(huskHealth);
        husk.setCustomName(ChatColor.DARK_GRAY + "[" + ChatColor.RED + "Level " + huskLevel + ChatColor.DARK_GRAY + "]" + ChatColor.GRAY + "Husk");
        husk.setCustomNameVisible(true);
        // The attribute lookup can return null, so the damage change is applied only when the husk
        // has it; health and name are set regardless.
        AttributeInstance attribute = husk.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
        if(attribute != null){
            // Changes the base value, so modifiers already on the attribute still apply on top.
            attribute.setBaseValue(huskDamage);
        }
        Plugin plugin = SimpleLevels.getPlugin(SimpleLevels.class);
        // onDeath uses this Integer tag as the only record of the husk's level.
        husk.setMetadata("HuskLevelMeta", new FixedMetadataValue(plugin, huskLevel));
    }
    private static int getRandomNumber(int minHuskLevel, int maxHuskLevel) {
        Random random = new Random();

        // Calculate the range of possible values
        int range = maxHuskLevel - minHuskLevel + 1;

        // Generate a random double between 0 and 1
        double probability = random.nextDouble();

        // Apply a power function to the probability based on the programmable factor (higher factor, higher chances of higher values)
        double adjustedProbability = Math.pow(probability, 1.0 / huskLevelProbabilityFactor);

        // Example with min 1, max 5 and factor 3: a roll of 0.125 becomes 0.125^(1/3) = 0.5, and 1
        // + (int)(2.5) = 3.
        int huskLevel = minHuskLevel + (int) (adjustedProbability * range);
        // Guards against the adjusted value reaching 1 or more, which would push past max.
        return Math.min(maxHuskLevel, huskLevel);
    }
    private static double calculateHealth(int huskLevel, double startingHuskHealth, double huskHealthAddPerLevel) {
        // Ensure the health doesn't exceed the server cap
        double maxHealth = 2048.0 ;
        // For instance, 20 + 4 * (5 - 1) = 36 at level 5. Values above 2048 are clamped to 2048,
        // with no clamp below.
        double huskHealth = startingHuskHealth + (huskHealthAddPerLevel * (huskLevel - 1));
        if (huskHealth > maxHealth) {
            huskHealth = maxHealth;
        }

        return huskHealth;
    }
    private static double calculateDamage(int huskLevel, double startingHuskDamage, double huskDamageAddPerLevel) {
        // Unlike health, damage has no cap; at 2 per level, level 10 deals 3 + 2 * 9 = 21 if the
        // start is 3.
        double huskDamage = startingHuskDamage + (huskDamageAddPerLevel * (huskLevel - 1));

        return huskDamage;
    }
    @EventHandler
    public void onDeath(EntityDeathEvent event){
        // The handler sees all entity deaths, so it checks for husks before casting.
        if (event.getEntityType() == EntityType.HUSK) {
            Husk husk = (Husk) event.getEntity();
            int droppedExp = event.getDroppedExp();

            // Both the huskExp switch and the level tag must be present; otherwise the drop is
            // left as is.
            if (huskExp && husk.hasMetadata("HuskLevelMeta")) {
                // Only the first metadata entry is considered, and it must hold an Integer.
                MetadataValue metaValue = husk.getMetadata("HuskLevelMeta").get(0);
                if (metaValue.value() instanceof Integer) {
                    int huskLevel = metaValue.asInt();
                    int additionalExp = calculateAdditionalExp(huskLevel);

                    // Drop additional XP
                    int expOrbsToDrop = (int) Math.ceil(additionalExp);
                    // Add the additional experience points to the dropped experience variable
                    event.setDroppedExp(droppedExp + expOrbsToDrop);

                }
            }
        }

    }
    private static int calculateAdditionalExp(int huskLevel) {
        int baseExp = 3; // Base experience for a husk without modification
        // Even a level-1 husk adds the base 3; with 2 per level, level 6 adds 3 + 10 = 13 to the
        // original experience.
        int additionalExp = baseExp + (huskExpAddPerLevel * (huskLevel - 1)); // Calculate additional exp based on huskLevel
        return additionalExp;
    }



}
