/*
 * Gives each mule sent to spawnMuleLVL a level chosen by a skewed random roll, and derives its max
 * health from that level. It marks the level in a visible "[Level N]Mule" name and as Integer
 * metadata under "MuleLevelMeta". onDeath later reads that metadata to increase the experience the
 * mule drops. The static settings used throughout are filled only by loadConfig, and until then
 * they read as zero or false.
 */
package org.welmemex.simplelevels.mobs;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Mule;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.welmemex.simplelevels.SimpleLevels;

public class MuleLVL implements Listener {

    private static final SimpleLevels plugin = SimpleLevels.getPlugin(SimpleLevels.class);
    /**
     * Inclusive bounds of the rolled level, unchecked against each other.
     */
    private static int maxMuleLevel;
    private static int minMuleLevel;
    private static double startingMuleHealth;
    private static double muleHealthAddPerLevel;
    /**
     * Exponent control for the roll; values above 1 make higher mule levels more common.
     */
    private static double muleLevelProbabilityFactor;
    private static boolean muleExp;
    private static int muleExpAddPerLevel;
    /**
     * Writes missing default keys to the file through saveConfig, then caches every setting in the
     * static fields below.
     */
    public static void loadConfig(){
        plugin.getConfig().options().copyDefaults(true);
        plugin.saveConfig();
        maxMuleLevel = plugin.getConfig().getInt("maxMuleLevel");
        minMuleLevel = plugin.getConfig().getInt("minMuleLevel");
        muleHealthAddPerLevel = plugin.getConfig().getDouble("muleHealthAddPerLevel");
        muleExpAddPerLevel = plugin.getConfig().getInt("muleExpAddPerLevel");
        startingMuleHealth = plugin.getConfig().getDouble("startingMuleHealth");
        muleExp = plugin.getConfig().getBoolean("muleExp");
        muleLevelProbabilityFactor = plugin.getConfig().getDouble("muleLevelProbabilityFactor");
    }
    public static void spawnMuleLVL(Mule mule){
        int muleLevel = getRandomNumber(minMuleLevel, maxMuleLevel);
        double muleHealth = calculateHealth(muleLevel, startingMuleHealth, muleHealthAddPerLevel);
        // Setting the maximum first means the following setHealth call never asks for more than
        // the mule's allowed maximum.
        mule.setMaxHealth(muleHealth);
        mule.setHealth(muleHealth);
        mule.setCustomName(ChatColor.DARK_GRAY + "[" + ChatColor.GREEN + "Level " + muleLevel + ChatColor.DARK_GRAY + "]" + ChatColor.GRAY + "Mule");
        mule.setCustomNameVisible(true);
        Plugin plugin = SimpleLevels.getPlugin(SimpleLevels.class);
        // The level is kept as Integer metadata owned by this plugin, which onDeath checks by
        // type.
        mule.setMetadata("MuleLevelMeta", new FixedMetadataValue(plugin, muleLevel));
    }
    private static int getRandomNumber(int minMuleLevel, int maxMuleLevel) {
        Random random = new Random();

        // Calculate the range of possible values
        int range = maxMuleLevel - minMuleLevel + 1;

        // Generate a random double between 0 and 1
        double probability = random.nextDouble();

        // Apply a power function to the probability based on the programmable factor (higher factor, higher chances of higher values)
        double adjustedProbability = Math.pow(probability, 1.0 / muleLevelProbabilityFactor);

        // Worked case: min 2, max 6, factor 4 gives exponent 0.25, so a roll of 0.0625 becomes 0.5
        // and the level is 2 + (int)(0.5 * 5) = 4.
        int muleLevel = minMuleLevel + (int) (adjustedProbability * range);
        // Math.min holds the result at max when the adjusted value is 1 or more.
        return Math.min(maxMuleLevel, muleLevel);
    }
    private static double calculateHealth(int muleLevel, double startingMuleHealth, double muleHealthAddPerLevel) {
        // Ensure the health doesn't exceed the server cap
        double maxHealth = 2048.0 ;
        // Level 1 keeps the starting health; each further level adds the per-level amount, e.g. 15
        // + 3 * (3 - 1) = 21. The result is clamped to 2048 from above only.
        double muleHealth = startingMuleHealth + (muleHealthAddPerLevel * (muleLevel - 1));
        if (muleHealth > maxHealth) {
            muleHealth = maxHealth;
        }

        return muleHealth;
    }
    @EventHandler
    public void onDeath(EntityDeathEvent event){
        // Filters the shared death event down to mules before the cast.
        if (event.getEntityType() == EntityType.MULE) {
            Mule mule = (Mule) event.getEntity();
            int droppedExp = event.getDroppedExp();

            // Untagged mules or a disabled muleExp switch leave the drop untouched.
            if (muleExp && mule.hasMetadata("MuleLevelMeta")) {
                // Takes the first metadata entry; the next check ignores it unless it holds an
                // Integer.
                MetadataValue metaValue = mule.getMetadata("MuleLevelMeta").get(0);
                if (metaValue.value() instanceof Integer) {
                    int muleLevel = metaValue.asInt();
                    int additionalExp = calculateAdditionalExp(muleLevel);

                    // Drop additional XP
                    int expOrbsToDrop = (int) Math.ceil(additionalExp);
                    // Add the additional experience points to the dropped experience variable
                    event.setDroppedExp(droppedExp + expOrbsToDrop);

                }
            }
        }

    }
    private static int calculateAdditionalExp(int muleLevel) {
        int baseExp = 3; // Base experience for a mule without modification
        // Always includes the base 3, so a tagged level-1 mule still gains 3; with 4 per level,
        // level 5 adds 3 + 16 = 19.
        int additionalExp = baseExp + (muleExpAddPerLevel * (muleLevel - 1)); // Calculate additional exp based on muleLevel
        return additionalExp;
    }



}
