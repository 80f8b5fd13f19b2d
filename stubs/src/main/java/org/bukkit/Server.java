// Stand-in for the Bukkit server API: a small server that loads one plugin from its plugin.yml,
// runs its commands and events, and reads typed lines from standard input:
//   join NAME [op] | quit NAME | chat NAME TEXT | any other line runs as a console command.
// At the end of input it waits for async tasks, runs the queued ones, disables the plugin and exits 0.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {

    private final File folder;
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    /** Everyone who ever joined, by name, so a player who comes back keeps what they received. */
    private final Map<String, Player> known = new HashMap<>();
    private final List<Player> online = new ArrayList<>();
    private PluginDescriptionFile description;
    private JavaPlugin plugin;

    /** A server whose plugins keep their data under folder/plugins/NAME. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        server.enable(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, Server.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) {
                server.handle(line.trim());
            }
        }
        server.finish();
        System.exit(0);
    }

    /** Reads plugin.yml from the loader, creates the main class and enables it. */
    public void enable(ClassLoader loader) throws Exception {
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        plugin = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.init(description, new File(folder, "plugins" + File.separator + description.getName()));
        plugin.onEnable();
        scheduler.tick();
    }

    /** Handles one typed line, then runs what the scheduler holds. */
    public void handle(String line) {
        String[] words = line.split(" ", 3);
        if (words[0].equals("join") && words.length > 1) {
            Player p = known.computeIfAbsent(words[1], name -> new Player(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8))));
            p.setOp(words.length > 2 && words[2].equals("op"));
            if (!online.contains(p)) {
                online.add(p);
                pluginManager.callEvent(new PlayerJoinEvent(p));
            }
        } else if ((words[0].equals("quit") || words[0].equals("chat")) && words.length > 1) {
            Player p = getPlayer(words[1]);
            if (p == null) {
                System.out.println("No player online named " + words[1]);
            } else if (words[0].equals("quit")) {
                pluginManager.callEvent(new PlayerQuitEvent(p));
                online.remove(p);
            } else if (words.length > 2) {
                p.chat(words[2]);
            }
        } else {
            dispatchCommand(console, line);
        }
        scheduler.tick();
    }

    /** The end of input: waits for async tasks, runs the queued ones and disables the plugin. */
    public void finish() throws InterruptedException {
        scheduler.finish();
        plugin.onDisable();
    }

    /** Splits the line on spaces; the first word names the command, ignoring case. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.split(" ");
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    public String getPermissionDefault(String permission) {
        return description.getPermissionDefault(permission);
    }

    public List<Player> getOnlinePlayers() {
        return new ArrayList<>(online);
    }

    /** A null name is refused, as the API asks for a name. */
    public Player getPlayer(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Name cannot be null");
        }
        return online.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Player getPlayer(UUID id) {
        return online.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }
}
