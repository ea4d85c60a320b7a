// Stand-in for a Minecraft server: loads the plug-in, lets two example players join, runs ticks.
package stubs;

import java.nio.file.Path;
import java.util.Properties;

import org.bukkit.Server;
import org.bukkit.block.Biome;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInServer {

    public static void main(String[] args) throws Exception {
        var server = new Server();
        var plugin = load(server, Path.of("plugins"));
        server.join("Alex", Biome.PLAINS);
        server.join("Steve", Biome.CUSTOM);
        // Runs as many ticks as the first argument says, then disables the plug-in, whereas a real
        // server ticks until it is stopped.
        for (int tick = Integer.parseInt(args[0]); tick > 0; tick--) {
            server.tick();
        }
        plugin.onDisable();
    }

    public static JavaPlugin load(Server server, Path plugins) throws Exception {
        var description = new Properties();
        // Reads plugin.yml as Java properties, not YAML, so only flat key: value lines such as
        // main and name work.
        description.load(StandInServer.class.getResourceAsStream("/plugin.yml"));
        var plugin = (JavaPlugin) Class.forName(description.getProperty("main")).getConstructor().newInstance();
        plugin.server = server;
        plugin.configFile = plugins.resolve(description.getProperty("name")).resolve("config.yml");
        // No onLoad call precedes onEnable, unlike Bukkit.
        plugin.onEnable();
        return plugin;
    }
}
