/*
 * Writes a default English message file to the Language folder under the plugin's data folder on
 * first run. It then loads the language file named by the config key "language" into an in-memory
 * map that gt reads. The map is the only shared state, and load replaces it wholesale. createFile
 * must run before load when the config names Default, because load gives up on a missing file and
 * leaves the map as it was.
 */
package dalrotia.helpit;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class Translate {
    
    /**
     * Holds message key to text, filled only by load; its keys are the top-level keys of the last
     * file that parsed.
     */
    private final HashMap<String,String> tr = new HashMap<>();
    private final Main plugin;
    
    public Translate(Main plugin) {
        this.plugin = plugin;
    }
    
    public void createFile() {
        // Default.yml is written only when it is absent, so a server owner's edits to it survive
        // restarts.
        if(!new File(plugin.getDataFolder() + File.separator + "Language" + File.separator + "Default.yml").exists()) {
        
        final FileConfiguration message = new YamlConfiguration();
        
        message.set("error", "Error: Please warn the server administrator!");
            
        message.set("main_config_generate", "Generating new config file...");
        message.set("main_config_done", "Config has been loaded succesfull.");
        message.set("main_language_generate", "Generating new Language file...");
        // No language is loaded yet, so the line is printed from the text being written.
        Bukkit.getConsoleSender().sendMessage(Main.pr + ChatColor.DARK_GREEN + message.getString("main_language_generate")); // Generating Language file
        message.set("main_language_done", "Language %language% has been loaded succesfully!");
        message.set("main_enable_enabled", "Has been enabled!");
        message.set("main_disable_disabled", "Has been disabled!");
            
        message.set("commands_permissions", "U don't have permissions to execute this command!");
        message.set("commands_unknow", "Unknown command, use \"/HelpIt help\" for a list of commands");
            
        message.set("commands_help_tip", "To use a command use: \"/HelpIt <command>\"");
            
        message.set("commands_help_help", "Prints the help screen.");
        message.set("commands_help_new", "Create a new ticket.");
        message.set("commands_help_list", "Shows your open tickets.");
        message.set("commands_help_claim", "Claim a ticket.");
        message.set("commands_help_delete", "Delete a ticket.");
        message.set("commands_help_version", "Shows the current version.");
        message.set("commands_help_reload", "Reload the plugin.");
        message.set("commands_help_update", "Checks for update's");
            
        message.set("commands_version", "HelpIt version: %version%");
            
        message.set("commands_reload", "Reloaded succesfull!");

        message.set("TRANSLATED_BY", "examplewriter42 <-- You can put your name here if u translated it :)");
        
        try {
            // A failed save is only printed, so a later load of Default.yml fails too and the map
            // keeps its previous contents.
            message.save(new File(plugin.getDataFolder() + File.separator + "Language" + File.separator + "Default.yml"));
        } catch (final IOException ex) {
            ex.printStackTrace();
        }

        try {
            new File(plugin.getDataFolder() + File.separator + "Language" + File.separator + "Default.yml").createNewFile();
        } catch (final IOException ex) {
            ex.printStackTrace();
        }
        
        try {
            message.load(new File(plugin.getDataFolder() + File.separator + "Language" + File.separator + "Default.yml"));
        } catch (final IOException ex) {
            ex.printStackTrace();
        } catch (final InvalidConfigurationException ex) {
            ex.printStackTrace();
        }     
            
        }
    }
    
    public String gt(String Translation) {
        // A key missing from the loaded file, or any key before the first successful load, gives a
        // red "Translation Not Found!" line instead of null, so callers can always concatenate the
        // result.
        return tr.getOrDefault(Translation, ChatColor.RED + "Translation Not Found!");
    }
    
    public void load() {
        // For example, "language: fr" reads Language/fr.yml, and an unset key reads
        // Language/Default.yml.
        String languageFile = plugin.getConfig().getString("language", "Default");
        
        FileConfiguration message = new YamlConfiguration();
        
        try {
          // If the file is missing or malformed the error is printed and the current messages stay.
          message.load(new File(plugin.getDataFolder() + File.separator + "Language" + File.separator + languageFile + ".yml"));
        } catch (final IOException ex) {
            ex.printStackTrace();
            return;
        } catch (final InvalidConfigurationException ex) {
            ex.printStackTrace();
            return;
        }
        
        // The map is cleared only after the parse succeeds, so a failed reload keeps the old
        // messages while a good one drops keys left over from the previous language.
        tr.clear();
        
        // getKeys(false) returns top-level keys only, so entries nested under a section are not
        // stored separately.
        for (String key : message.getKeys(false)) {
            tr.put(key, message.getString(key, ChatColor.RED + "No Translation Found."));
        }
    }
    
    public String getLanguage() {
        // The value is read from the config rather than the loaded file, so the name is reported
        // even if its file failed to load; Default becomes en-US and any other name is returned
        // unchanged.
        String language = plugin.getConfig().getString("language", "Default");
        switch (language) {
            case "Default":
                // Pick English as default
                language = "en-US";
                break;
            default:
                break;
        }
        return language;
    }
    
}
