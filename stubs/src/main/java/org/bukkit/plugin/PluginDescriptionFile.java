// Stand-in for the Bukkit server API: a plugin's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {

    private final Map<String, Object> yml;

    /**
     * A plugin.yml lacking name, version or main still loads here, with the getter returning the
     * string "null"; Bukkit rejects such a file.
     */
    public PluginDescriptionFile(InputStream in) {
        yml = new Yaml().load(in);
    }

    public String getName() {
        return String.valueOf(yml.get("name"));
    }

    public String getVersion() {
        return String.valueOf(yml.get("version"));
    }

    public String getMain() {
        return String.valueOf(yml.get("main"));
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getCommands() {
        return (Map<String, Object>) yml.getOrDefault("commands", Map.of());
    }

    /** The default of a declared permission ("op" when it names none), or null when undeclared. */
    @SuppressWarnings("unchecked")
    public String getPermissionDefault(String permission) {
        Map<String, Object> perms = (Map<String, Object>) yml.getOrDefault("permissions", Map.of());
        if (!perms.containsKey(permission)) {
            return null;
        }
        Object perm = perms.get(permission);
        Object given = perm instanceof Map ? ((Map<String, Object>) perm).get("default") : null;
        return given == null ? "op" : given.toString().toLowerCase();
    }
}
