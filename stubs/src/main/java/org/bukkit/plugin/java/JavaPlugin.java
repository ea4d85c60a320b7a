// Stand-in for the Bukkit API.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public class JavaPlugin {
    /**
     * Public fields set by the loader before onEnable; Bukkit keeps these private and sets them
     * itself.
     */
    public Server server;
    public Path configFile;

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() { return server; }

    /**
     * A plain logger named after the class, not Bukkit's logger that prefixes the plugin name.
     */
    public Logger getLogger() { return Logger.getLogger(getClass().getName()); }

    public void saveDefaultConfig() {
        try {
            if (Files.notExists(configFile)) {
                Files.createDirectories(configFile.getParent());
                Files.copy(getClass().getResourceAsStream("/config.yml"), configFile);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Rereads the file as Java properties on each call, without the jar's defaults, where Bukkit
     * parses YAML once, caches it and adds the jar's config.yml as defaults.
     */
    public FileConfiguration getConfig() {
        var configuration = new FileConfiguration();
        try {
            configuration.load(new StringReader(Files.readString(configFile)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return configuration;
    }
}
