// Stand-in for the Bukkit server API, not the real one: only what the plug-in calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;

import org.bukkit.Server;
import org.yaml.snakeyaml.Yaml;

/**
 * Loads one plug-in from its jar or classes folder by the name and main class of its plugin.yml,
 * and makes the main class. It loads the plug-in's own classes itself before asking its parent,
 * so each loaded plug-in has static fields of its own.
 */
public class PluginClassLoader extends URLClassLoader {
    public final String name;
    public final JavaPlugin plugin;
    final Server server;
    final File dataFolder;

    public PluginClassLoader(File source, File pluginsFolder, Server server) throws Exception {
        super(new URL[] {source.toURI().toURL()}, PluginClassLoader.class.getClassLoader());
        this.server = server;
        Map<String, Object> description;
        try (InputStream in = findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        name = (String) description.get("name");
        dataFolder = new File(pluginsFolder, name);
        plugin = (JavaPlugin) loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
    }

    @Override
    protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(className)) {
            Class<?> loaded = findLoadedClass(className);
            if (loaded != null) {
                return loaded;
            }
            try {
                return findClass(className);
            } catch (ClassNotFoundException e) {
                return super.loadClass(className, resolve);
            }
        }
    }
}
