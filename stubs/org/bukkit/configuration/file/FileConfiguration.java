// Stand-in for the Bukkit API's YAML file configuration, loaded and saved with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {

    private final Map<String, Object> defaults;

    private FileConfiguration(Map<String, Object> values, Map<String, Object> defaults) {
        super(values);
        this.defaults = defaults;
    }

    public static FileConfiguration load(File file, InputStream defaults) throws IOException {
        Map<String, Object> values = file.exists() ? new Yaml().load(Files.readString(file.toPath())) : null;
        return new FileConfiguration(values == null ? new LinkedHashMap<>() : values, new Yaml().load(defaults));
    }

    public FileConfiguration options() {
        return this;
    }

    /**
     * The defaults are merged at this call, and only when true; false does nothing rather than
     * turning the option off.
     */
    public void copyDefaults(boolean copy) {
        if (copy) merge(defaults, values);
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> from, Map<String, Object> into) {
        from.forEach((key, value) -> {
            Object own = into.putIfAbsent(key, value);
            if (own instanceof Map && value instanceof Map) merge((Map<String, Object>) value, (Map<String, Object>) own);
        });
    }

    /**
     * Bukkit's save declares IOException, but here a failed write is rethrown unchecked.
     */
    public void save(File file) {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try {
            Files.writeString(file.toPath(), new Yaml(options).dump(values));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
