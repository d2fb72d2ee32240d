package org.welmemex.simplelevels.mobs;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.entity.Cow;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.welmemex.simplelevels.SimpleLevels;

/**
 * Assigns cows a random level on spawn, scales their max health to it, and raises their death
 * experience by level.
 */
public class CowLVL implements Listener {
    private static final SimpleLevels plugin = SimpleLevels.getPlugin(SimpleLevels.class);
    private static int maxCowLevel;
    private static int minCowLevel;
    private static double startingCowHealth;
    private static double cowHealthAddPerLevel;
    private static double cowLevelProbabilityFactor;
    private static boolean cowExp;
    private static int cowExpAddPerLevel;

    /**
     * Must run before spawnCowLVL, because the fields are zero until loaded. Absent keys are
     * written from the defaults before reading.
     */
    public static void loadConfig(){
        plugin.getConfig().options().copyDefaults(true);
        plugin.saveConfig();
        maxCowLevel = plugin.getConfig().getInt("maxCowLevel");
        minCowLevel = plugin.getConfig().getInt("minCowLevel");
        cowHealthAddPerLevel = plugin.getConfig().getDouble("cowHealthAddPerLevel");
        cowExpAddPerLevel = plugin.getConfig().getInt("cowExpAddPerLevel");
        startingCowHealth = plugin.getConfig().getDouble("startingCowHealth");
        cowExp = plugin.getConfig().getBoolean("cowExp");
        cowLevelProbabilityFactor = plugin.getConfig().getDouble("cowLevelProbabilityFactor");
    }

    // Method for spawning cows and setting random level
    public static void spawnCowLVL(final Cow cow) {
        int cowLevel = getRandomNumber(minCowLevel, maxCowLevel);
        double cowHealth = calculateHealth(cowLevel, startingCowHealth, cowHealthAddPerLevel);

        // setHealth refuses a value above max health, so max health is set first.
        cow.setMaxHealth(cowHealth);
        cow.setHealth(cowHealth);
        cow.setCustomName(ChatColor.DARK_GRAY + "[" + ChatColor.GREEN + "Level " + cowLevel + ChatColor.DARK_GRAY + "]" + ChatColor.GRAY + "Cow");
        cow.setCustomNameVisible(true);
        // Store level information as metadata
        Plugin plugin = SimpleLevels.getPlugin(SimpleLevels.class);
        // The key is shared with onDeath and must stay identical.
        cow.setMetadata("CowLevelMeta", new FixedMetadataValue(plugin, cowLevel));

    }

    // Method for randomizing cow levels
    private static int getRandomNumber(int minCowLevel, int maxCowLevel) {
        Random random = new Random();
        int range = maxCowLevel - minCowLevel + 1;

        double probability = random.nextDouble();
        // A factor above 1 makes high levels more likely, below 1 makes low levels more likely,
        // and 1 gives a uniform spread. A factor of 0 always gives the minimum.
        double adjustedProbability = Math.pow(probability, 1.0 / cowLevelProbabilityFactor);

        // With min 2, max 6 and factor 2, a draw of 0.36 becomes 0.6, giving 2 + (int) 3.0 = level
        // 5.
        int cowLevel = minCowLevel + (int) (adjustedProbability * range);
        return Math.min(maxCowLevel, cowLevel); // Ensure the cow level does not exceed the max level
    }

    // Method for setting health based on cow level
    private static double calculateHealth(int cowLevel, double startingCowHealth, double cowHealthAddPerLevel) {
        // Calculate health based on the level
        double maxHealth = 2048.0; // Max possible health
        // Level 1 starts at startingCowHealth. With a start of 10 and 5 per level, level 4 gets
        // 25, and the result is capped at 2048.
        double cowHealth = startingCowHealth + (cowLevel - 1) * cowHealthAddPerLevel;

        // Ensure health is within the allowed range
        if (cowHealth > maxHealth) {
            cowHealth = maxHealth;
        }

        return cowHealth;
    }

    // Calculating additional experience based on mob level
    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        // The type check lets the cast below succeed for every event that passes it.
        if (event.getEntityType() == EntityType.COW) {
            Cow cow = (Cow) event.getEntity();
            int droppedExp = event.getDroppedExp();
            // Only cows that were given a level carry this metadata
            if (cowExp && cow.hasMetadata("CowLevelMeta")) {
                // This entry exists because hasMetadata passed, and only the first one is taken.
                MetadataValue metadata = cow.getMetadata("CowLevelMeta").get(0);

                // Check if the value is an integer before casting
                if (metadata.value() instanceof Integer) {
                    int cowLevel = metadata.asInt();
                    int additionalExp = calculateAdditionalExp(cowLevel);

                    // Math.ceil leaves an int unchanged.
                    int expOrbsToDrop = (int) Math.ceil(additionalExp);
                    // Modify the dropped experience to include additional experience
                    event.setDroppedExp(droppedExp + expOrbsToDrop);
                }
            }
        }
    }
    /**
     * This returns 3 at level 1, plus cowExpAddPerLevel per extra level. At 2 per level, level 6
     * gives 13.
     */
    private static int calculateAdditionalExp(int cowLevel) {
        int additionalExp = 3 + cowExpAddPerLevel * (cowLevel - 1);
        return additionalExp;
    }

}
