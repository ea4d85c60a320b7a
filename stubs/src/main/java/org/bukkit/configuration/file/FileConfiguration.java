// Stand-in for the Bukkit API.
package org.bukkit.configuration.file;

import java.util.Properties;

public class FileConfiguration extends Properties {

    public String getString(String key) { return getProperty(key); }

    /**
     * Throws when the key is missing or not a number, where Bukkit's getInt returns 0.
     */
    public int getInt(String key) { return Integer.parseInt(getProperty(key)); }
}
