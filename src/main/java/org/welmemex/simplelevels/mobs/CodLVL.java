package org.welmemex.simplelevels.mobs;

import java.util.Random;

import org.bukkit.ChatColor;
import org.bukkit.entity.Cod;
import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.plugin.Plugin;
import org.welmemex.simplelevels.SimpleLevels;

/**
 * Levels cod on spawn with scaled max health and adds level-based experience to their death drop.
 */
public class CodLVL implements Listener{
    private static final SimpleLevels plugin = SimpleLevels.getPlugin(SimpleLevels.class);
    private static int maxCodLevel;
    private static int minCodLevel;
    private static double startingCodHealth;
    private static double codHealthAddPerLevel;
    private static double codLevelProbabilityFactor;
    private static boolean codExp;
    private static int codExpAddPerLevel;

    /**
     * All fields stay zero until this runs, so call it before spawnCodLVL. Missing keys are filled
     * from the defaults and saved first.
     */
    public static void loadConfig(){
        plugin.getConfig().options().copyDefaults(true);
        plugin.saveConfig();
        maxCodLevel = plugin.getConfig().getInt("maxCodLevel");
        minCodLevel = plugin.getConfig().getInt("minCodLevel");
        codHealthAddPerLevel = plugin.getConfig().getDouble("codHealthAddPerLevel");
        codExpAddPerLevel = plugin.getConfig().getInt("codExpAddPerLevel");
        startingCodHealth = plugin.getConfig().getDouble("startingCodHealth");
        codExp = plugin.getConfig().getBoolean("codExp");
        codLevelProbabilityFactor = plugin.getConfig().getDouble("codLevelProbabilityFactor");
    }

    // Method for spawning cod and setting random level
    public static void spawnCodLVL(final Cod cod) {
        int codLevel = getRandomNumber(minCodLevel, maxCodLevel);
        double codHealth = calculateHealth(codLevel,startingCodHealth, codHealthAddPerLevel);

        // Max health has to be raised before setHealth, which refuses values above it.
        cod.setMaxHealth(codHealth);
        cod.setHealth(codHealth);
        cod.setCustomName(ChatColor.DARK_GRAY + "[" + ChatColor.GREEN + "Level " + codLevel + ChatColor.DARK_GRAY + "]" + ChatColor.GRAY + "Cod");
        cod.setCustomNameVisible(true);
        // Store level information as metadata
        Plugin plugin = SimpleLevels.getPlugin(SimpleLevels.class);
        // onDeath looks up this same key to find the level.
        cod.setMetadata("CodLevelMeta", new FixedMetadataValue(plugin, codLevel));
    }
    // Method for randomizing cod levels
    private static int getRandomNumber(int minCodLevel, int maxCodLevel) {
        Random random = new Random();
        int range = maxCodLevel - minCodLevel + 1;

        double probability = random.nextDouble();
        // A factor above 1 skews draws upward toward high levels, and below 1 skews them toward
        // low levels. A factor of 0 gives an infinite exponent and always the minimum level.
        double adjustedProbability = Math.pow(probability, 1.0 / codLevelProbabilityFactor);

        int codLevel = minCodLevel + (int) (adjustedProbability * range);
        // nextDouble stays below 1, so this cap only bites if rounding makes the product equal
        // range.
        return Math.min(maxCodLevel, codLevel); // Ensure the cod level does not exceed the max level
    }

    // Method for setting health based on cod level
    private static double calculateHealth(int codLevel, double startingCodHealth, double codHealthAddPerLevel) {
        // Calculate health based on the level
        double maxHealth = 2048.0; // Max possible health
        // With a start of 3 and 0.5 per level, level 5 gets 5.0. Anything above 2048 is cut.
        double codHealth = startingCodHealth + (codLevel - 1) * codHealthAddPerLevel;

        // Ensure health is within the allowed range
        if (codHealth > maxHealth) {
            codHealth = maxHealth;
        }

        return codHealth;
    }

    // Calculating additional experience based on mob level
    @EventHandler
    public void onDeath(EntityDeathEvent event) {
        // Every death event arrives here, so the type check protects the cast.
        if (event.getEntityType() == EntityType.COD) {
            Cod cod = (Cod) event.getEntity();
            int droppedExp = event.getDroppedExp();
            // Only cod that were given a level carry this metadata
            if (codExp && cod.hasMetadata("CodLevelMeta")) {
                // hasMetadata ensures at least one entry, and only the first is read.
                MetadataValue metadata = cod.getMetadata("CodLevelMeta").get(0);

                // Check if the value is an integer before casting
                if (metadata.value() instanceof Integer) {
                    int codLevel = metadata.asInt();
                    int additionalExp = calculateAdditionalExp(codLevel);

                    // Math.ceil leaves this int value unchanged.
                    int expOrbsToDrop = (int) Math.ceil(additionalExp);
                    // Modify the dropped experience to include additional experience
                    event.setDroppedExp(droppedExp + expOrbsToDrop);
                }
            }
        }
    }
    /**
     * The bonus is 3 at level 1, plus codExpAddPerLevel per level above. At 3 per level, level 3
     * adds 9.
     */
    private static int calculateAdditionalExp(int codLevel) {
        int additionalExp = 3 + codExpAddPerLevel * (codLevel - 1);
        return additionalExp;
    }

}
