/*
 * Checks the config file across two starts in one folder: the first start writes exactly the jar's
 * defaults, and the second keeps an owner's changed value while putting back a removed key from
 * the defaults.
 */
package org.welmemex.simplelevels;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The start: the server loads the plug-in by its plugin.yml and the plug-in writes its config.
 */
class StartTest {

    @Test
    void firstStartWritesEveryDefaultAndLaterStartKeepsOwnersEdits(@TempDir Path folder) throws Exception {
        new ServerRun(folder).stop();
        Map<String, Object> written = ServerRun.readYaml(ServerRun.configFile(folder));
        assertEquals(ServerRun.defaults(), written);

        // One value is changed and one key removed, so both cases of the second start are tested.
        written.put("maxZombieLevel", 42);
        written.remove("minPigLevel");
        ServerRun.writeConfig(folder, written);
        new ServerRun(folder).stop();

        Map<String, Object> after = ServerRun.readYaml(ServerRun.configFile(folder));
        assertEquals(42, after.get("maxZombieLevel"));
        assertEquals(ServerRun.defaults().get("minPigLevel"), after.get("minPigLevel"));
        // After the second start, no key has been added or lost.
        assertEquals(ServerRun.defaults().keySet(), after.keySet());
    }
}
