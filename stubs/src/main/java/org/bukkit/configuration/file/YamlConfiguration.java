// Stand-in for the Bukkit server API: a file configuration in YAML, read and written by SnakeYAML.
package org.bukkit.configuration.file;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

    /**
     * Comment lines are not read into the header here, unlike Bukkit, which loads the header from
     * them.
     */
    @Override
    public void loadFromString(String text) throws InvalidConfigurationException {
        Object root;
        try {
            root = new Yaml().load(text);
        } catch (YAMLException ex) {
            throw new InvalidConfigurationException("Invalid YAML", ex);
        }
        if (root != null && !(root instanceof Map)) {
            throw new InvalidConfigurationException("Top level is not a map", null);
        }
        if (root != null) {
            fill(this, (Map<?, ?>) root);
        }
    }

    /** Maps become sections, and every key is read back as a string. */
    private static void fill(ConfigurationSection section, Map<?, ?> map) {
        for (Map.Entry<?, ?> e : map.entrySet()) {
            String key = String.valueOf(e.getKey());
            if (e.getValue() instanceof Map) {
                ConfigurationSection child = new ConfigurationSection();
                fill(child, (Map<?, ?>) e.getValue());
                section.set(key, child);
            } else {
                section.set(key, e.getValue());
            }
        }
    }

    /**
     * The header is left out here and added only by save, whereas Bukkit's own saveToString writes
     * it.
     */
    @Override
    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Map<String, Object> map = toMap(this);
        return map.isEmpty() ? "" : new Yaml(options).dump(map);
    }

    private static Map<String, Object> toMap(ConfigurationSection section) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            map.put(key, value instanceof ConfigurationSection ? toMap((ConfigurationSection) value) : value);
        }
        return map;
    }
}
