// Stand-in for the Bukkit server API: a configuration read from and written to a file, with a header.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;

public abstract class FileConfiguration extends ConfigurationSection {

    private final Options options = new Options();

    public Options options() {
        return options;
    }

    /** Replaces every value with the file's; reading it throws FileNotFoundException or IOException as a stream does. */
    public void load(File file) throws IOException, InvalidConfigurationException {
        try (InputStream in = new FileInputStream(file)) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            for (String key : getKeys(false)) {
                set(key, null);
            }
            loadFromString(text);
        }
    }

    /** Writes the header as # lines, then the values; missing folders are made. */
    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        StringBuilder text = new StringBuilder();
        if (options.header != null) {
            for (String line : options.header.split("\n")) {
                text.append("# ").append(line).append('\n');
            }
            text.append('\n');
        }
        Files.writeString(file.toPath(), text.append(saveToString()), StandardCharsets.UTF_8);
    }

    public void save(String file) throws IOException {
        save(new File(file));
    }

    public abstract void loadFromString(String text) throws InvalidConfigurationException;

    public abstract String saveToString();

    /** What a file holds besides its values. */
    public static class Options {

        private String header;

        public Options header(String header) {
            this.header = header;
            return this;
        }
    }
}
