/* Stand-in for the Bukkit API's YamlConfiguration: a FileConfiguration read from a YAML file. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    private YamlConfiguration(Map<Object, Object> map) {
        super(map);
    }

    /** A missing or empty file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        Map<Object, Object> map = null;
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) { map = new Yaml().load(reader); }
            catch (IOException e) { throw new UncheckedIOException(e); }
        }
        return new YamlConfiguration(map != null ? map : new LinkedHashMap<>());
    }
}
