/*
 * Plugin entry point. On enable it builds one Translate, Ticket and Updater and hands the same
 * instances to the command executor and the event listener, so both share claim state. It then
 * runs an update check and writes default settings on first start. Every console line carries the
 * pr tag, which the other classes also use.
 */
package dalrotia.helpit;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin {

    private Ticket ticket;
    private Translate translate;
    private Updater updater;

    /**
     * Gold-bracketed red HelpIt tag followed by white text. It is public and static, so other
     * classes use it without a reference to Main.
     */
    public static final String pr = ChatColor.GOLD + "[" + ChatColor.RED + "HelpIt" + ChatColor.GOLD + "]" + ChatColor.WHITE + " ";

    @Override
    public void onEnable() {
        translate = new Translate(this);
        ticket = new Ticket(this, translate);
        updater = new Updater(this);
        // The translation file is created and loaded before any translate.gt call below, including
        // the console messages.
        translate.createFile();
        translate.load();
        getCommand("helpit").setExecutor(new Commands(this, ticket, translate, updater));
        Bukkit.getServer().getPluginManager().registerEvents(new Events(this, translate, updater, ticket), this);
        updater.setApiKey("YOUR_API_KEY");
        updater.updateNeeded();
        Bukkit.getConsoleSender().sendMessage(pr + ChatColor.GREEN + translate.gt("main_language_done").replace("%language%", translate.getLanguage()));
        // A missing config key marks a first start, so the defaults are written and saved once,
        // and an existing file is left as it is.
        if (!getConfig().isSet("config")) {
            Bukkit.getConsoleSender().sendMessage(pr + ChatColor.DARK_GREEN + translate.gt("main_config_generate"));
            getConfig().options().header("HelpIt made by example_author");
            getConfig().set("config", 1);
            getConfig().set("language", "Default");
            getConfig().set("check_for_updates", true);
            saveConfig();
        }
        Bukkit.getConsoleSender().sendMessage(pr + ChatColor.GREEN + translate.gt("main_config_done"));
        Bukkit.getConsoleSender().sendMessage(pr + ChatColor.YELLOW + translate.gt("main_enable_enabled"));
    }

    @Override
    public void onDisable() {
        Bukkit.getConsoleSender().sendMessage(pr + ChatColor.YELLOW + "Is now disabled!");
    }
}
