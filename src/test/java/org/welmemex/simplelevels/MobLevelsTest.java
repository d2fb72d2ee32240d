/*
 * Drives the plug-in through ServerRun: each test writes a config made of the jar's defaults plus
 * its own changes, starts a server, spawns or kills entities with console commands and checks the
 * printed entity lines. A Spawned record carries name, health, damage and tag visibility, and the
 * level is read back out of the name tag. The order of MOBS is shared by fixedLevels and the
 * assertions, so index i ties a mob to its expected numbers. Each test stops its own server.
 */
package org.welmemex.simplelevels;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.welmemex.simplelevels.ServerRun.Spawned;

/**
 * The plug-in's jobs as the stand-in server runs them: levelled spawns, experience on death and
 * level tags near a moving player, then the rules they rest on.
 */
class MobLevelsTest {
    // The 24 mob classes' names; the first ten are hostile.
    private static final List<String> MOBS = List.of("Zombie", "Creeper", "Spider", "Enderman", "Phantom", "Husk", "Drowned", "ZombieVillager",
            "Silverfish", "Endermite", "Pig", "Cow", "Sheep", "Chicken", "Fox", "Rabbit", "Cat", "Bat", "Axolotl", "GlowSquid", "Cod",
            "Donkey", "Horse", "Mule");
    /**
     * Mobs whose damage is checked; for the others the printed damage is not compared.
     */
    private static final Set<String> WITH_DAMAGE = Set.of("Zombie", "Creeper", "Spider", "Enderman", "Phantom", "Husk", "Drowned",
            "ZombieVillager", "Silverfish", "Endermite", "Cat", "Axolotl");
    /**
     * Finds the level number anywhere in a name tag, with the colour codes around it.
     */
    private static final Pattern LEVEL = Pattern.compile("Level (\\d+)");

    @TempDir
    Path folder;

    /**
     * Puts an underscore before each capital that follows a lower-case letter, so ZombieVillager
     * becomes ZOMBIE_VILLAGER and GlowSquid becomes GLOW_SQUID.
     */
    private static String entityType(String mob) {
        return mob.replaceAll("([a-z])([A-Z])", "$1_$2").toUpperCase();
    }

    /**
     * Keys of this shape start with the mob in lower camel case, so key("ZombieVillager", "Exp")
     * gives zombieVillagerExp.
     */
    private static String key(String mob, String setting) {
        return Character.toLowerCase(mob.charAt(0)) + mob.substring(1) + setting;
    }

    private static int level(Spawned spawned) {
        Matcher matcher = LEVEL.matcher(spawned.name());
        // A name without a level fails the test, with that name as the message.
        assertTrue(matcher.find(), spawned.name());
        return Integer.parseInt(matcher.group(1));
    }

    // Starts the server with the bundled config.yml, the given values changed.
    private ServerRun start(Map<String, Object> changes) throws Exception {
        // Starting from the full default map keeps every other key present, so only the listed
        // settings differ.
        Map<String, Object> config = ServerRun.defaults();
        config.putAll(changes);
        ServerRun.writeConfig(folder, config);
        // The config must be on disk before the server is made, because the constructor loads and
        // enables the plug-in.
        return new ServerRun(folder);
    }

    // Every mob at a fixed level, with settings that differ from mob to mob.
    private static Map<String, Object> fixedLevels() {
        Map<String, Object> config = new HashMap<>();
        for (int i = 0; i < MOBS.size(); i++) {
            String mob = MOBS.get(i);
            // Min and max are equal, so the level is certain: it cycles 2, 3, 4, 5 along the list,
            // and Husk (i = 5) is level 3.
            config.put("min" + mob + "Level", 2 + i % 4);
            config.put("max" + mob + "Level", 2 + i % 4);
            // Every setting grows with i, so a value taken from the wrong mob would show; Husk
            // gets health 15, 3.5 per level, damage 6, 1.5 per level and 6 exp per level.
            config.put("starting" + mob + "Health", 10.0 + i);
            config.put(key(mob, "HealthAddPerLevel"), 1.0 + i * 0.5);
            config.put("starting" + mob + "Damage", 1.0 + i);
            config.put(key(mob, "DamageAddPerLevel"), 0.25 * (i + 1));
            config.put(key(mob, "ExpAddPerLevel"), i + 1);
        }
        return config;
    }

    @Test
    void eachTypeSpawnsWithTheLevelHealthDamageAndTagOfItsConfig() throws Exception {
        ServerRun server = start(fixedLevels());
        for (int i = 0; i < MOBS.size(); i++) {
            String mob = MOBS.get(i);
            int level = 2 + i % 4;
            Spawned spawned = server.spawn(entityType(mob), 0, 64, 0);
            // The level is red for the ten hostile mobs and green for the rest, inside dark grey
            // brackets, followed by the class name in grey.
            String colour = i < 10 ? "\u00A7c" : "\u00A7a";
            assertEquals("\u00A78[" + colour + "Level " + level + "\u00A78]\u00A77" + mob, spawned.name());
            // Health is the start value plus one step per level above 1, so Husk gets 15 + 3.5 × 2
            // = 22, and both current and max health must equal it.
            double health = 10.0 + i + (1.0 + i * 0.5) * (level - 1);
            assertEquals(health, spawned.maxHealth(), 1e-9, mob);
            assertEquals(health, spawned.health(), 1e-9, mob);
            if (WITH_DAMAGE.contains(mob)) {
                // Husk: 6 + 1.5 × 2 = 9.
                assertEquals(1.0 + i + 0.25 * (i + 1) * (level - 1), spawned.damage(), 1e-9, mob);
            }
        }
        server.stop();
    }

    @Test
    void levelledDeathAddsLevelExperienceUnlessItsSwitchIsOffAndOtherDeathsKeepTheirs() throws Exception {
        for (boolean on : List.of(true, false)) {
            Map<String, Object> config = fixedLevels();
            // Every mob's experience switch takes the same value for the whole run.
            MOBS.forEach(mob -> config.put(key(mob, "Exp"), on));
            ServerRun server = start(config);
            for (int i = 0; i < MOBS.size(); i++) {
                Spawned spawned = server.spawn(entityType(MOBS.get(i)), 0, 64, 0);
                // Creeper, Spider and Enderman have no switch.
                boolean adds = on || List.of("Creeper", "Spider", "Enderman").contains(MOBS.get(i));
                // The kill command's last number is the experience dropped before the plug-in
                // acts. A levelled death adds 3 plus the per-level exp times (level − 1), since 1
                // + i % 4 is level − 1; Husk with its switch on gives 5 + 3 + 6 × 2 = 20.
                int expected = 5 + (adds ? 3 + (i + 1) * (1 + i % 4) : 0);
                assertEquals(List.of("Entity " + spawned.id() + " died and dropped " + expected + " exp"), server.run("kill " + spawned.id() + " 5"));
            }
            Spawned player = server.spawn("PLAYER", 0, 64, 0);
            // A player has no level, so its 7 comes through unchanged in both runs.
            assertEquals(List.of("Entity " + player.id() + " died and dropped 7 exp"), server.run("kill " + player.id() + " 7"));
            server.stop();
        }
    }

    @Test
    void levelTagsShowOnlyWithinTheViewDistanceOfAMovingPlayer() throws Exception {
        // Only the view distance changes; every mob keeps its default levels.
        ServerRun server = start(Map.of("LevelViewDistance", 30.0));
        int near = server.spawn("ZOMBIE", 0, 64, 25).id();
        int far = server.spawn("PIG", 0, 64, 45).id();
        int outsideScan = server.spawn("COW", 0, 64, 100).id();
        int unnamed = server.spawn("PLAYER", 0, 64, 1).id();

        List<String> moved = server.run("move Alex 0 64 0");
        // Mobs within 30 blocks get their tag shown and those beyond it get it hidden. The cow at
        // 100 still reports true because it lies outside the area scanned around the player, so
        // its flag is not touched.
        assertTrue(moved.contains("Entity " + near + " distance=25.0 nameShown=true"), moved.toString());
        assertTrue(moved.contains("Entity " + far + " distance=45.0 nameShown=false"), moved.toString());
        assertTrue(moved.contains("Entity " + outsideScan + " distance=100.0 nameShown=true"), moved.toString());
        // An entity with no custom name is left alone, though it stands within the distance.
        assertFalse(server.run("list").stream().map(Spawned::parse).filter(entity -> entity.id() == unnamed).findFirst().orElseThrow().nameShown());

        // Within 500 ms of the last scan a move changes nothing.
        List<String> again = server.run("move Alex 0 64 200");
        // Distances are measured from the new spot (200 − 25 = 175), but the flags keep the values
        // from the first scan.
        assertTrue(again.contains("Entity " + near + " distance=175.0 nameShown=true"), again.toString());
        assertTrue(again.contains("Entity " + far + " distance=155.0 nameShown=false"), again.toString());
        server.stop();
    }

    @Test
    void levelsStayWithinMinAndMaxAndReachBoth() throws Exception {
        ServerRun server = start(Map.of("minZombieLevel", 3, "maxZombieLevel", 6));
        Set<Integer> levels = new TreeSet<>();
        // 300 spawns make it unlikely that any of the four levels is missed; the TreeSet keeps
        // each level once.
        for (int i = 0; i < 300; i++) {
            levels.add(level(server.spawn("ZOMBIE", 0, 64, 0)));
        }
        assertEquals(Set.of(3, 4, 5, 6), levels);
        server.stop();
    }

    @Test
    void aProbabilityFactorAboveOneGivesHigherLevelsThanOneBelow() throws Exception {
        // Only the factors differ; both mobs keep their default level bounds.
        ServerRun server = start(Map.of("zombieLevelProbabilityFactor", 4.0, "creeperLevelProbabilityFactor", 0.25));
        int zombieLevels = 0;
        int creeperLevels = 0;
        for (int i = 0; i < 200; i++) {
            zombieLevels += level(server.spawn("ZOMBIE", 0, 64, 0));
            creeperLevels += level(server.spawn("CREEPER", 0, 64, 0));
        }
        // Summed over 200 spawns each, the zombie total must be more than twice the creeper total.
        assertTrue(zombieLevels > 2 * creeperLevels, zombieLevels + " vs " + creeperLevels);
        server.stop();
    }

    @Test
    void healthStopsAt2048() throws Exception {
        // Level 5 would give 2000 + 100 × 4 = 2400, which is above the cap.
        ServerRun server = start(Map.of("minZombieLevel", 5, "maxZombieLevel", 5, "startingZombieHealth", 2000.0, "zombieHealthAddPerLevel", 100.0));
        Spawned zombie = server.spawn("ZOMBIE", 0, 64, 0);
        assertEquals(2048.0, zombie.maxHealth());
        assertEquals(2048.0, zombie.health());
        server.stop();
    }
}
