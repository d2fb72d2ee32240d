/*
 * Rolls a level for each horse passed to spawnHorseLVL and scales its max health to match. It
 * labels the horse with a "[Level N]Horse" name that stays visible, and attaches the level as
 * Integer metadata under "HorseLevelMeta". That tag is what onDeath looks for to grant extra
 * experience when a horse dies. Every method reads static settings that exist only after
 * loadConfig has run; before then they hold zero or false.
 */
package org.welmemex.simplelevels.mobs;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.welmemex.simplelevels.SimpleLevels;

public class HorseLVL implements Listener {

    private static final SimpleLevels plugin = SimpleLevels.getPlugin(SimpleLevels.class);
    /**
     * Inclusive range of levels a horse can roll, taken from config.
     */
    private static int maxHorseLevel;
    private static int minHorseLevel;
    private static double startingHorseHealth;
    private static double horseHealthAddPerLevel;
    /**
     * Bends the level distribution: a value above 1 favours higher levels and a positive value
     * below 1 favours lower ones.
     */
    private static double horseLevelProbabilityFactor;
    private static boolean horseExp;
    private static int horseExpAddPerLevel;
    /**
     * Defaults are copied and saved first so any keys absent from the file are written back before
     * the getters read them.
     */
    public static void loadConfig(){
        plugin.getConfig().options().copyDefaults(true);
        plugin.saveConfig();
        maxHorseLevel = plugin.getConfig().getInt("maxHorseLevel");
        minHorseLevel = plugin.getConfig().getInt("minHorseLevel");
        horseHealthAddPerLevel = plugin.getConfig().getDouble("horseHealthAddPerLevel");
        horseExpAddPerLevel = plugin.getConfig().getInt("horseExpAddPerLevel");
        startingHorseHealth = plugin.getConfig().getDouble("startingHorseHealth");
        horseExp = plugin.getConfig().getBoolean("horseExp");
        horseLevelProbabilityFactor = plugin.getConfig().getDouble("horseLevelProbabilityFactor");
    }
    public static void spawnHorseLVL(Horse horse){
        int horseLevel = getRandomNumber(minHorseLevel, maxHorseLevel);
        double horseHealth = calculateHealth(horseLevel, startingHorseHealth, horseHealthAddPerLevel);
        // Raising max health first lets setHealth accept a value larger than the horse's previous
        // maximum.
        horse.setMaxHealth(horseHealth);
        horse.setHealth(horseHealth);
        horse.setCustomName(ChatColor.DARK_GRAY + "[" + ChatColor.GREEN + "Level " + horseLevel + ChatColor.DARK_GRAY + "]" + ChatColor.GRAY + "Horse");
        horse.setCustomNameVisible(true);
        Plugin plugin = SimpleLevels.getPlugin(SimpleLevels.class);
        // Stored with this plugin as owner; onDeath reads this tag to find the level.
        horse.setMetadata("HorseLevelMeta", new FixedMetadataValue(plugin, horseLevel));
    }
    private static int getRandomNumber(int minHorseLevel, int maxHorseLevel) {
        // A fresh Random is made on every roll.
        Random random = new Random();

        // Calculate the range of possible values
        int range = maxHorseLevel - minHorseLevel + 1;

        // Generate a random double between 0 and 1
        double probability = random.nextDouble();

        // Apply a power function to the probability based on the programmable factor (higher factor, higher chances of higher values)
        double adjustedProbability = Math.pow(probability, 1.0 / horseLevelProbabilityFactor);

        // Worked case: min 1, max 20, factor 0.5 gives exponent 2, so a roll of 0.5 becomes 0.25
        // and the level is 1 + (int)(0.25 * 20) = 6.
        int horseLevel = minHorseLevel + (int) (adjustedProbability * range);
        // Stops the level from exceeding max if the adjusted value reaches 1 or more.
        return Math.min(maxHorseLevel, horseLevel);
    }
    private static double calculateHealth(int horseLevel, double startingHorseHealth, double horseHealthAddPerLevel) {
        // Ensure the health doesn't exceed the server cap
        double maxHealth = 2048.0 ;
        // At level 1 the multiplier is zero, so the horse gets exactly the starting health; the
        // result is clamped to 2048 only from above.
        double horseHealth = startingHorseHealth + (horseHealthAddPerLevel * (horseLevel - 1));
        if (horseHealth > maxHealth) {
            horseHealth = maxHealth;
        }

        return horseHealth;
    }
    @EventHandler
    public void onDeath(EntityDeathEvent event){
        // Every entity death reaches this handler, so the type test guards the cast to Horse.
        if (event.getEntityType() == EntityType.HORSE) {
            Horse horse = (Horse) event.getEntity();
            int droppedExp = event.getDroppedExp();

            // Horses spawned without spawnHorseLVL have no tag and drop their normal experience.
            if (horseExp && horse.hasMetadata("HorseLevelMeta")) {
                MetadataValue metaValue = horse.getMetadata("HorseLevelMeta").get(0);
                // Skips the bonus if the first metadata value is not an Integer.
                if (metaValue.value() instanceof Integer) {
                    int horseLevel = metaValue.asInt();
                    int additionalExp = calculateAdditionalExp(horseLevel);

                    // Drop additional XP
                    int expOrbsToDrop = (int) Math.ceil(additionalExp);
                    // Add the additional experience points to the dropped experience variable
                    event.setDroppedExp(droppedExp + expOrbsToDrop);

                }
            }
        }

    }
    private static int calculateAdditionalExp(int horseLevel) {
        int baseExp = 3; // Base experience for a horse without modification
        // Adds a flat 3 plus the per-level step for each level above 1; with 5 per level, level 3
        // yields 3 + 10 = 13 extra.
        int additionalExp = baseExp + (horseExpAddPerLevel * (horseLevel - 1)); // Calculate additional exp based on horseLevel
        return additionalExp;
    }



}
