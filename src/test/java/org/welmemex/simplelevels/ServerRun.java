/*
 * Wraps one StandInServer for tests. Its console output goes to an in-memory buffer, which run
 * clears before each batch of commands and then splits into lines. spawn and Spawned.parse turn a
 * printed entity line into a record, and the static helpers read and write the config under
 * plugins/SimpleLevels in a test's folder. A ServerRun is loaded and enabled as soon as it is
 * made, so the config must be written first; stop disables it.
 */
package org.welmemex.simplelevels;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.welmemex.standin.StandInServer;
import org.yaml.snakeyaml.Yaml;

/**
 * Starts the stand-in server in a folder with the plug-in loaded from target/classes by its
 * plugin.yml, and runs console lines on it.
 */
class ServerRun {
    /**
     * The groups are id, type, name, current health, max health, damage and tag visibility; the
     * name group is greedy, so it can hold spaces and colour codes.
     */
    private static final Pattern ENTITY = Pattern.compile("Entity (\\d+) (\\w+) name=(.*) health=(\\S+)/(\\S+) damage=(\\S+) nameShown=(\\w+)");
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private final StandInServer server;

    ServerRun(Path folder) throws Exception {
        // Autoflush passes each printed line straight into the buffer.
        server = new StandInServer(folder.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
        // The plug-in is loaded from the built classes before it is enabled.
        server.load(new File("target/classes"));
        server.enable();
    }

    // Runs the lines and returns what they printed.
    List<String> run(String... lines) throws Exception {
        // Clearing first makes the result hold only what these lines printed.
        output.reset();
        for (String line : lines) {
            server.command(line);
        }
        return output.toString(StandardCharsets.UTF_8).lines().toList();
    }

    // Spawns one mob and returns its spawn line.
    Spawned spawn(String type, int x, int y, int z) throws Exception {
        // Only the first printed line is parsed; if it is not an entity line, parse fails the
        // test.
        return Spawned.parse(run("spawn " + type + " " + x + " " + y + " " + z).get(0));
    }

    void stop() throws Exception {
        server.disable();
    }

    static Path configFile(Path folder) {
        return folder.resolve("plugins/SimpleLevels/config.yml");
    }

    static Map<String, Object> readYaml(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file)) {
            return new Yaml().load(reader);
        }
    }

    // The config.yml built into the plug-in.
    static Map<String, Object> defaults() throws IOException {
        // Read from the build output, so the resources must have been copied there first.
        return readYaml(Path.of("target/classes/config.yml"));
    }

    static void writeConfig(Path folder, Map<String, Object> config) throws IOException {
        // The plugins/SimpleLevels folder does not exist yet in a fresh temporary folder.
        Files.createDirectories(configFile(folder).getParent());
        Files.writeString(configFile(folder), new Yaml().dump(config));
    }

    /**
     * One entity as the console prints it.
     */
    record Spawned(int id, String type, String name, double health, double maxHealth, double damage, boolean nameShown) {
        static Spawned parse(String line) {
            Matcher matcher = ENTITY.matcher(line);
            // The whole line must match; anything else fails the test with the line shown.
            if (!matcher.matches()) {
                throw new AssertionError("Not an entity line: " + line);
            }
            return new Spawned(Integer.parseInt(matcher.group(1)), matcher.group(2), matcher.group(3), Double.parseDouble(matcher.group(4)),
                    Double.parseDouble(matcher.group(5)), Double.parseDouble(matcher.group(6)), Boolean.parseBoolean(matcher.group(7)));
        }
    }
}
