/*
 * Bukkit plugin entry point that gives spawned mobs and animals a random level and switches their
 * name tags on or off by distance from moving players. On enable it writes the default config and
 * reads the view distance. Each per-mob class then reads its own level settings into static
 * fields. Finally this class and one instance of each mob class are registered as listeners. Spawn
 * events are routed here by entity type to the matching class's static spawn method, while the
 * shown mob classes handle death events themselves.
 */
package org.welmemex.simplelevels;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Axolotl;
import org.bukkit.entity.Bat;
import org.bukkit.entity.Cat;
import org.bukkit.entity.Chicken;
import org.bukkit.entity.Cod;
import org.bukkit.entity.Cow;
import org.bukkit.entity.Creeper;
import org.bukkit.entity.Donkey;
import org.bukkit.entity.Drowned;
import org.bukkit.entity.Enderman;
import org.bukkit.entity.Endermite;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fox;
import org.bukkit.entity.GlowSquid;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Husk;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mule;
import org.bukkit.entity.Phantom;
import org.bukkit.entity.Pig;
import org.bukkit.entity.Player;
import org.bukkit.entity.Rabbit;
import org.bukkit.entity.Sheep;
import org.bukkit.entity.Silverfish;
import org.bukkit.entity.Spider;
import org.bukkit.entity.Zombie;
import org.bukkit.entity.ZombieVillager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.welmemex.simplelevels.mobs.AxolotlLVL;
import org.welmemex.simplelevels.mobs.BatLVL;
import org.welmemex.simplelevels.mobs.CatLVL;
import org.welmemex.simplelevels.mobs.ChickenLVL;
import org.welmemex.simplelevels.mobs.CodLVL;
import org.welmemex.simplelevels.mobs.CowLVL;
import org.welmemex.simplelevels.mobs.CreeperLVL;
import org.welmemex.simplelevels.mobs.DonkeyLVL;
import org.welmemex.simplelevels.mobs.DrownedLVL;
import org.welmemex.simplelevels.mobs.EndermanLVL;
import org.welmemex.simplelevels.mobs.EndermiteLVL;
import org.welmemex.simplelevels.mobs.FoxLVL;
import org.welmemex.simplelevels.mobs.GlowSquidLVL;
import org.welmemex.simplelevels.mobs.HorseLVL;
import org.welmemex.simplelevels.mobs.HuskLVL;
import org.welmemex.simplelevels.mobs.MuleLVL;
import org.welmemex.simplelevels.mobs.PhantomLVL;
import org.welmemex.simplelevels.mobs.PigLVL;
import org.welmemex.simplelevels.mobs.RabbitLVL;
import org.welmemex.simplelevels.mobs.SheepLVL;
import org.welmemex.simplelevels.mobs.SilverfishLVL;
import org.welmemex.simplelevels.mobs.SpiderLVL;
import org.welmemex.simplelevels.mobs.ZombieLVL;
import org.welmemex.simplelevels.mobs.ZombieVillagerLVL;

public class SimpleLevels extends JavaPlugin implements Listener {
    private static final int TICK_DELAY = 10;
    /**
     * Time in milliseconds of the last name-tag pass for each player, keyed by the Player object;
     * onPlayerMove reads and overwrites it so a pass for one player runs at most once every 500
     * ms.
     */
    private Map<Player, Long> lastExecutionTimes = new HashMap<>();
    /**
     * Maximum distance in blocks at which a living entity's name tag is shown; set by
     * loadConfigValues from the key LevelViewDistance.
     */
    private double LevelViewDistance;

    public void onEnable() {
        // Writes the bundled config to the data folder only when no file exists yet, so a user's
        // edited file is kept and a fresh server gets the bundled values.
        saveDefaultConfig();
        // Reads the view distance before any listener is registered, so onPlayerMove never runs
        // with the field still at its initial 0.0.
        loadConfigValues();

        //Load configs on server startup.
        ZombieLVL.loadConfig();
        // Each loadConfig fills static fields that the matching spawn method reads; all of them
        // run before the registrations below, so no spawn is handled with zeroed settings.
        CreeperLVL.loadConfig();
        SpiderLVL.loadConfig();
        EndermanLVL.loadConfig();
        PhantomLVL.loadConfig();
        HuskLVL.loadConfig();
        DrownedLVL.loadConfig();
        ZombieVillagerLVL.loadConfig();
        SilverfishLVL.loadConfig();
        EndermiteLVL.loadConfig();

        //Animal configs on startup
        PigLVL.loadConfig();
        // The animal classes follow the same pattern; in the shown classes loadConfig also calls
        // saveConfig, so the file is written once per class here.
        CowLVL.loadConfig();
        SheepLVL.loadConfig();
        ChickenLVL.loadConfig();
        FoxLVL.loadConfig();
        RabbitLVL.loadConfig();
        CatLVL.loadConfig();
        BatLVL.loadConfig();
        AxolotlLVL.loadConfig();
        GlowSquidLVL.loadConfig();
        CodLVL.loadConfig();
        DonkeyLVL.loadConfig();
        HorseLVL.loadConfig();
        MuleLVL.loadConfig();


        // Merges the default values into the live config and writes it out, so keys present in the
        // bundled file also appear in an existing user file.
        getConfig().options().copyDefaults(true);
        saveConfig();
        // Rereads the file from disk; values already copied into this class's field and the mob
        // classes' static fields are not refreshed by this.
        reloadConfig();
        // Registers this class and each mob class, so their spawn, move and death handlers
        // receive events.
        getServer().getPluginManager().registerEvents(this, this);
        // A new listener instance is created for each class, but the shown mob classes keep their
        // settings in static fields, so the instances hold no state of their own.
        getServer().getPluginManager().registerEvents(new ZombieLVL(), this);
        getServer().getPluginManager().registerEvents(new CreeperLVL(), this);
        getServer().getPluginManager().registerEvents(new SpiderLVL(), this);
        getServer().getPluginManager().registerEvents(new EndermanLVL(), this);
        getServer().getPluginManager().registerEvents(new PhantomLVL(), this);
        getServer().getPluginManager().registerEvents(new HuskLVL(), this);
        getServer().getPluginManager().registerEvents(new DrownedLVL(), this);
        getServer().getPluginManager().registerEvents(new ZombieVillagerLVL(), this);
        getServer().getPluginManager().registerEvents(new SilverfishLVL(), this);
        getServer().getPluginManager().registerEvents(new EndermiteLVL(), this);
        getServer().getPluginManager().registerEvents(new PigLVL(), this);
        getServer().getPluginManager().registerEvents(new CowLVL(), this);
        getServer().getPluginManager().registerEvents(new SheepLVL(), this);
        getServer().getPluginManager().registerEvents(new ChickenLVL(), this);
        getServer().getPluginManager().registerEvents(new FoxLVL(), this);
        getServer().getPluginManager().registerEvents(new RabbitLVL(), this);
        getServer().getPluginManager().registerEvents(new CatLVL(), this);
        getServer().getPluginManager().registerEvents(new BatLVL(), this);
        getServer().getPluginManager().registerEvents(new AxolotlLVL(), this);
        getServer().getPluginManager().registerEvents(new GlowSquidLVL(), this);
        getServer().getPluginManager().registerEvents(new CodLVL(), this);
        getServer().getPluginManager().registerEvents(new DonkeyLVL(), this);
        getServer().getPluginManager().registerEvents(new HorseLVL(), this);
        getServer().getPluginManager().registerEvents(new MuleLVL(), this);
    }

    public void onDisable() {
        // plugin disabled
    }

    // Event when an entity (mob) spawns.
    @EventHandler
    public void onEntitySpawn(EntitySpawnEvent event) {
        //Hostile mobs
        if (event.getEntityType() == EntityType.ZOMBIE) {
            // The spawned mob is a Zombie
            Zombie zombie = (Zombie) event.getEntity();
            // The cast cannot fail because it only runs after the entity type matched; the spawn
            // method then uses the static settings loaded in onEnable.
            ZombieLVL.spawnZombieLVL(zombie);
        }
        // The type checks are separate ifs rather than else-if, so every check is evaluated, but
        // an event has one type and at most one branch runs; types without a branch are left
        // unchanged by this handler.
        if (event.getEntityType() == EntityType.CREEPER) {
            // The spawned mob is a Creeper
            Creeper creeper = (Creeper) event.getEntity();
            CreeperLVL.spawnCreeperLVL(creeper);
        }
        if (event.getEntityType() == EntityType.SPIDER) {
            // The spawned mob is a Spider
            Spider spider = (Spider) event.getEntity();
            SpiderLVL.spawnSpiderLVL(spider);
        }
        if (event.getEntityType() == EntityType.ENDERMAN) {
            // The spawned mob is a Enderman
            Enderman enderman = (Enderman) event.getEntity();
            EndermanLVL.spawnEndermanLVL(enderman);
        }
        if (event.getEntityType() == EntityType.PHANTOM) {
            // The spawned mob is a Phantom
            Phantom phantom = (Phantom) event.getEntity();
            PhantomLVL.spawnPhantomLVL(phantom);
        }
        if (event.getEntityType() == EntityType.HUSK) {
            // The spawned mob is a Husk
            Husk husk = (Husk) event.getEntity();
            HuskLVL.spawnHuskLVL(husk);
        }
        if (event.getEntityType() == EntityType.DROWNED) {
            // The spawned mob is a Drowned
            Drowned drowned = (Drowned) event.getEntity();
            DrownedLVL.spawnDrownedLVL(drowned);
        }
        if (event.getEntityType() == EntityType.ENDERMITE) {
            // The spawned mob is a Endermite
            Endermite endermite = (Endermite) event.getEntity();
            EndermiteLVL.spawnEndermiteLVL(endermite);
        }
        if (event.getEntityType() == EntityType.SILVERFISH) {
            // The spawned mob is a Silverfish
            Silverfish silverfish = (Silverfish) event.getEntity();
            SilverfishLVL.spawnSilverfishLVL(silverfish);
        }
        if (event.getEntityType() == EntityType.ZOMBIE_VILLAGER) {
            // The spawned mob is a ZombieVillager
            ZombieVillager zombieVillager = (ZombieVillager) event.getEntity();
            ZombieVillagerLVL.spawnZombieVillagerLVL(zombieVillager);
        }
        //Animals
        if (event.getEntityType() == EntityType.PIG) {
            // The spawned animal is a Pig
            Pig pig = (Pig) event.getEntity();
            // Animals use the same dispatch; the shown bat spawn method sets only health, name and
            // metadata, with no damage attribute.
            PigLVL.spawnPigLVL(pig);
        }
        if (event.getEntityType() == EntityType.COW) {
            // The spawned animal is a Cow
            Cow cow = (Cow) event.getEntity();
            CowLVL.spawnCowLVL(cow);
        }
        if (event.getEntityType() == EntityType.CHICKEN) {
            // The spawned animal is a Chicken
            Chicken chicken = (Chicken) event.getEntity();
            ChickenLVL.spawnChickenLVL(chicken);
        }
        if (event.getEntityType() == EntityType.SHEEP) {
            // The spawned animal is a Sheep
            Sheep sheep = (Sheep) event.getEntity();
            SheepLVL.spawnSheepLVL(sheep);
        }
        if (event.getEntityType() == EntityType.FOX) {
            // The spawned animal is a Fox
            Fox fox = (Fox) event.getEntity();
            FoxLVL.spawnFoxLVL(fox);
        }
        if (event.getEntityType() == EntityType.RABBIT) {
            // The spawned animal is a Rabbit
            Rabbit rabbit = (Rabbit) event.getEntity();
            RabbitLVL.spawnRabbitLVL(rabbit);
        }
        if (event.getEntityType() == EntityType.CAT) {
            // The spawned animal is a Cat
            Cat cat = (Cat) event.getEntity();
            CatLVL.spawnCatLVL(cat);
        }
        if (event.getEntityType() == EntityType.BAT) {
            // The spawned animal is a Bat
            Bat bat = (Bat) event.getEntity();
            BatLVL.spawnBatLVL(bat);
        }
        if (event.getEntityType() == EntityType.AXOLOTL) {
            // The spawned animal is a Axolotl
            Axolotl axolotl = (Axolotl) event.getEntity();
            AxolotlLVL.spawnAxolotlLVL(axolotl);
        }
        if (event.getEntityType() == EntityType.GLOW_SQUID) {
            // The spawned animal is a GlowSquid
            GlowSquid glowSquid = (GlowSquid) event.getEntity();
            GlowSquidLVL.spawnGlowSquidLVL(glowSquid);
        }
        if (event.getEntityType() == EntityType.COD) {
            // The spawned animal is a Cod
            Cod cod = (Cod) event.getEntity();
            CodLVL.spawnCodLVL(cod);
        }
        if (event.getEntityType() == EntityType.DONKEY) {
            // The spawned animal is a Donkey
            Donkey donkey = (Donkey) event.getEntity();
            DonkeyLVL.spawnDonkeyLVL(donkey);
        }
        if (event.getEntityType() == EntityType.HORSE) {
            // The spawned animal is a Horse
            Horse horse = (Horse) event.getEntity();
            HorseLVL.spawnHorseLVL(horse);
        }
        if (event.getEntityType() == EntityType.MULE) {
            // The spawned animal is a Mule
            Mule mule = (Mule) event.getEntity();
            // Mule is the last branch; a mob type only gets a level here if it has a branch in
            // this chain, a loadConfig call and a listener registration in onEnable.
            MuleLVL.spawnMuleLVL(mule);
        }
    }

    /**
     * Reads only the view distance; per-mob settings are read by each mob class's own loadConfig.
     */
    private void loadConfigValues() {
        FileConfiguration config = getConfig();
        // A missing key falls back to 20.0 blocks; a negative value hides every tag on the next
        // pass, since a distance is never negative.
        LevelViewDistance = config.getDouble("LevelViewDistance", 20.0);
    }

    /**
     * PlayerMoveEvent fires for head turns as well as steps, so the scan below is throttled per
     * player.
     */
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        long currentTime = System.currentTimeMillis();
        // A player not yet in the map gets 0, so their first move always passes the check.
        long lastExecutionTime = lastExecutionTimes.getOrDefault(player, 0L);
        // Example: moves at 1000 ms and 1600 ms run a pass, while a move at 1300 ms returns here
        // because 300 is under 500; skipped moves do not update the stored time.
        if (currentTime - lastExecutionTime < 500) {
            return;
        }
        // The timestamp is stored before the scan, so the player waits another 500 ms even if the
        // scan finds nothing.
        lastExecutionTimes.put(player, currentTime);

        // Check nearby entities
        for (Entity entity : player.getNearbyEntities(60, 60, 60)) {
            // Any living entity with a custom name is handled, not only levelled ones. The scan
            // box reaches 60 blocks each way while the check uses straight-line distance, so a
            // view distance above 60 shows no tags outside the box, and entities outside it keep
            // their previous setting. The visibility flag belongs to the entity, so when two
            // players are near the same mob, the latest pass decides for both.
            if (entity instanceof LivingEntity && entity.getCustomName() != null) {
                ((LivingEntity) entity).setCustomNameVisible(player.getLocation().distance(entity.getLocation()) <= LevelViewDistance);
            }
        }
    }
}
