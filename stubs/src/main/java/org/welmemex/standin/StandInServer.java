// Stand-in for a server that implements the Bukkit API, not a real one.
package org.welmemex.standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.PluginClassLoader;

/**
 * A small server that does the host's part: it loads plug-ins, enables them, and turns console
 * lines into entities and the events a server fires for them.
 */
public class StandInServer implements Server {
    private static final String USAGE = "Commands: spawn TYPE X Y Z | kill ID EXP | move NAME X Y Z | list | stop";
    private final PluginManager pluginManager = new PluginManager();
    private final List<PluginClassLoader> plugins = new ArrayList<>();
    private final Map<Integer, StandInEntity> entities = new LinkedHashMap<>();
    private final Map<String, StandInEntity> players = new HashMap<>();
    private final File pluginsFolder;
    private final PrintStream out;
    private int nextId = 1;

    public StandInServer(File folder, PrintStream out) {
        this.pluginsFolder = new File(folder, "plugins");
        this.out = out;
    }

    // Starts in the working folder with every jar in plugins/, or with the classes folder given,
    // and reads console lines until stop or the end of input.
    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
        StandInServer server = new StandInServer(new File("."), out);
        File[] sources = args.length > 0 ? new File[] {new File(args[0])} : server.pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (sources != null) {
            Arrays.sort(sources);
            for (File source : sources) {
                server.load(source);
            }
        }
        server.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && server.command(line)) {
            // each line has run
        }
        server.disable();
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public void load(File source) throws Exception {
        plugins.add(new PluginClassLoader(source, pluginsFolder, this));
    }

    public void enable() {
        for (PluginClassLoader plugin : plugins) {
            out.println("Enabling " + plugin.name);
            plugin.plugin.onEnable();
        }
    }

    public void disable() throws Exception {
        for (PluginClassLoader plugin : plugins) {
            out.println("Disabling " + plugin.name);
            plugin.plugin.onDisable();
            plugin.close();
        }
    }

    // Runs one console line and returns false once the server is to stop.
    public boolean command(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "spawn" -> spawn(words);
                case "kill" -> kill(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                case "move" -> move(words);
                case "list" -> entities.values().forEach(entity -> out.println(entity.describe()));
                case "stop" -> {
                    return false;
                }
                case "" -> {
                    // a blank line
                }
                default -> out.println("Unknown command: " + words[0] + ". " + USAGE);
            }
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            out.println(USAGE);
        }
        return true;
    }

    private static Location location(String[] words) {
        return new Location(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
    }

    private StandInEntity add(EntityType type, Location location) throws ClassNotFoundException {
        StandInEntity entity = new StandInEntity(nextId++, type, location, entities);
        entities.put(entity.id, entity);
        return entity;
    }

    private void spawn(String[] words) throws ClassNotFoundException {
        if (Arrays.stream(EntityType.values()).noneMatch(type -> type.name().equals(words[1]))) {
            out.println("Unknown entity type: " + words[1]);
            return;
        }
        StandInEntity entity = add(EntityType.valueOf(words[1]), location(words));
        // The entity is added before EntitySpawnEvent fires and stays whatever listeners do,
        // unlike Bukkit, where the event fires first and cancelling it stops the spawn.
        pluginManager.callEvent(new EntitySpawnEvent(entity.proxy));
        out.println(entity.describe());
    }

    private void kill(int id, int exp) {
        StandInEntity entity = entities.get(id);
        if (entity == null) {
            out.println("No entity with id " + id);
            return;
        }
        EntityDeathEvent event = new EntityDeathEvent((LivingEntity) entity.proxy, exp);
        pluginManager.callEvent(event);
        entities.remove(id);
        players.values().remove(entity);
        out.println("Entity " + id + " died and dropped " + event.getDroppedExp() + " exp");
    }

    private void move(String[] words) throws ClassNotFoundException {
        Location location = location(words);
        StandInEntity player = players.get(words[1]);
        if (player == null) {
            // A new name joins with no PlayerJoinEvent, which a Bukkit server fires when a player
            // joins.
            player = add(EntityType.PLAYER, location);
            players.put(words[1], player);
            out.println(words[1] + " joined as entity " + player.id);
        }
        player.moveTo(location);
        // The player has already moved when PlayerMoveEvent fires, and the event is built without
        // from and to locations, unlike Bukkit, which fires it before the move and lets a listener
        // cancel it.
        pluginManager.callEvent(new PlayerMoveEvent((Player) player.proxy));
        for (StandInEntity entity : entities.values()) {
            if (entity.getCustomName() != null) {
                out.println("Entity " + entity.id + " distance=" + location.distance(entity.getLocation()) + " nameShown=" + entity.isCustomNameVisible());
            }
        }
    }
}
