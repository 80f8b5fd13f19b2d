/*
 * Keeps help tickets in tickets.yml in the plugin data folder. Each ticket sits under tickets.<id>
 * with the creator's UUID, name, problem text and creation time, and a Last counter supplies the
 * next ID. Every method reloads the file from disk and saves it back only when it changes
 * something, so ticket data is not cached in memory. Claims live only in memory, where four maps
 * link the claiming admin, the ticket ID and the ticket's player in both directions; the command
 * executor and chat listener read and clear them.
 */
package dalrotia.helpit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class Ticket {
    
    private final Main plugin;
    private final Translate translate;
    /**
     * Counts create calls since this instance was built. It lives only in memory and is returned
     * by getCreatedTickets.
     */
    private int createdTickets = 0;
    
    public Ticket(Main plugin, Translate translate) {
        this.plugin = plugin;
        this.translate = translate;
    }

    /**
     * Returns the current local time as day-month-two-digit year followed by 24-hour time, used
     * for the stored Date and for the confirmation line.
     */
    private String getDate() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdfh = new SimpleDateFormat("dd-MM-yy HH:mm:ss");
        return sdfh.format(cal.getTime());
    }
    private final List<String> ops = new ArrayList<>();
    /**
     * adminTickets maps the claiming admin's UUID to the ticket ID, and ticketPlayers maps that ID
     * to the ticket player's UUID. playerTickets and ticketAdmins hold the same link from the
     * player's side. claim fills all four together, and the done command clears them together.
     * ConcurrentHashMap lets the asynchronous chat listener read them while commands change them.
     */
    public final Map<UUID, Integer> adminTickets = new ConcurrentHashMap<>();
    public final Map<Integer, UUID> ticketPlayers = new ConcurrentHashMap<>();
    public final Map<UUID, Integer> playerTickets = new ConcurrentHashMap<>();
    public final Map<Integer, UUID> ticketAdmins = new ConcurrentHashMap<>();

    public int create(Player p, String problem) {
        createdTickets += 1;
        // The file is created empty if absent, so the load below has something to read.
        File ticketfile = new File(plugin.getDataFolder(), "tickets.yml");
        if (!ticketfile.exists()) {
            try {
                ticketfile.createNewFile();
            } catch (IOException ex) {
                p.sendMessage(Main.pr + ChatColor.RED + translate.gt("error"));
                plugin.getLogger().severe(ex.getClass().toString());
            }
        }
        FileConfiguration tickets = new YamlConfiguration();
        try {
            tickets.load(new File(plugin.getDataFolder(), "tickets.yml"));
        } catch (FileNotFoundException ex) {
            throw new AssertionError("A normal server doesn't throw this exeption!", ex);
        } catch (InvalidConfigurationException ex) {
            p.sendMessage(Main.pr + ChatColor.RED + translate.gt("error"));
            ex.printStackTrace();
            return 0;
        } catch (IOException ex) {
            p.sendMessage(Main.pr + ChatColor.RED + translate.gt("error"));
            ex.printStackTrace();
            return 0;
        }
        // IDs come from Last, not from counting tickets: with Last at 4, the new ticket gets 5 and
        // Last becomes 5. delete never lowers Last, so a removed ID is not handed out again.
        int unique = tickets.getInt("Last", 0);
        unique += 1;

        tickets.set("tickets." + unique + ".UUID", p.getUniqueId().toString());
        tickets.set("tickets." + unique + ".Player", p.getName());
        tickets.set("tickets." + unique + ".Problem", problem);
        tickets.set("tickets." + unique + ".Date", getDate());
        tickets.set("Last", unique);
        try {
            // Nothing is written until every field and the new Last are set, so one save stores
            // the whole ticket.
            tickets.save(plugin.getDataFolder() + File.separator + "tickets.yml");
        } catch (IOException ex) {
            p.sendMessage(Main.pr + ChatColor.RED + translate.gt("error"));
            ex.printStackTrace();
            return 0;
        }
        p.sendMessage(Main.pr + "Your ticket has been created succesfull!");
        p.sendMessage(Main.pr + "Ticket: #" + unique + " Time: " + getDate() + " Message: " + problem);
        return unique;
    }

    /**
     * Takes any CommandSender, so the caller need not be a player. A load failure reports an error
     * and returns before anything is saved.
     */
    public void delete(CommandSender p, int unique) {
        FileConfiguration tickets = new YamlConfiguration();
        try {
            tickets.load(new File(plugin.getDataFolder(), "tickets.yml"));
        } catch (IOException ex) {
            p.sendMessage(Main.pr + ChatColor.RED + translate.gt("error"));
            plugin.getLogger().severe(ex.getClass().toString());
            return;
        } catch (InvalidConfigurationException ex) {
            p.sendMessage(Main.pr + ChatColor.RED + translate.gt("error"));
            plugin.getLogger().severe(ex.getClass().toString());
            return;
        }
        ConfigurationSection sec = tickets.getConfigurationSection("tickets");
        // With no tickets section at all there is nothing to remove, and no broadcast is sent.
        if (sec == null) {
            return;
        }
        // Setting a key to null removes that ticket's whole section. An ID that doesn't exist
        // leaves the file as it was, but the finish message is still broadcast.
        sec.set(String.valueOf(unique), null);
        // Bukkit sends this message to the sender and to other admins who receive command
        // broadcasts.
        Command.broadcastCommandMessage(p, "Finished Ticket #" + unique + " !");
        try {
            tickets.save(new File(plugin.getDataFolder(), "tickets.yml"));
        } catch (IOException ex) {
            p.sendMessage(Main.pr + ChatColor.RED + translate.gt("error"));
            plugin.getLogger().severe(ex.getClass().toString());
        }
    }

    public void getTickets(Player p) {
        FileConfiguration tickets = new YamlConfiguration();
        try {
            tickets.load(new File(plugin.getDataFolder(), "tickets.yml"));
        } catch (IOException ex) {
            p.sendMessage(Main.pr + ChatColor.RED + translate.gt("error"));
            ex.printStackTrace();
        } catch (InvalidConfigurationException ex) {
            p.sendMessage(Main.pr + ChatColor.RED + translate.gt("error"));
            ex.printStackTrace();
        }
        ConfigurationSection sec = tickets.getConfigurationSection("tickets");
        int found = 0;
        if (sec != null) {
            for (String str : sec.getKeys(false)) {
                ConfigurationSection sec1 = sec.getConfigurationSection(str);
                // Tickets are matched on the stored UUID, not the name, so they still show after a
                // name change. An entry without a UUID reads as empty and never matches.
                if (sec1.getString("UUID", "").equals(p.getUniqueId().toString())) {
                    p.sendMessage("Ticket #" + str + " Date: " + sec1.getString("Date") + " Message: " + sec1.getString("Problem"));
                    found++;
                }
            }
        }
        if (found != 0) {
            p.sendMessage(Main.pr + "Found " + found + " open tickets created by you");
        } else {
            p.sendMessage(Main.pr + "No Open Tickets found");
        }
    }

    public void getAllTickets(Player p) {
        FileConfiguration tickets = new YamlConfiguration();
        try {
            tickets.load(new File(plugin.getDataFolder(), "tickets.yml"));
        } catch (IOException ex) {
            p.sendMessage(Main.pr + ChatColor.RED + translate.gt("error"));
            plugin.getLogger().severe(ex.getClass().toString());
        } catch (InvalidConfigurationException ex) {
            p.sendMessage(Main.pr + ChatColor.RED + translate.gt("error"));
            plugin.getLogger().severe(ex.getClass().toString());
        }
        p.sendMessage("ID:   Player:         Messsage:");
        ConfigurationSection sec = tickets.getConfigurationSection("tickets");
        // Only the first eight tickets are listed, all of them are counted
        int tickets1 = -7;
        int all = 0;
        if (sec != null) {
            for (String str : sec.getKeys(false)) {
                ConfigurationSection sec1 = sec.getConfigurationSection(str);
                // The counter starts at -7 and rises once per ticket, so it stays at 0 or below
                // for the first eight. With ten tickets, eight lines are printed and the total
                // reads 10.
                if (tickets1 <= 0) {
                    p.sendMessage("#" + str + " " + sec1.getString("Player") + " " + sec1.getString("Problem"));
                }
                tickets1++;
                all++;
            }
        }
        p.sendMessage(Main.pr + "Found " + all + " open tickets!");
    }

    /**
     * Returns the stored player name for the ticket with this ID, or null when no key matches. The
     * ID is compared as its decimal string.
     */
    public String getPlayer(int ID) {
        String ticket = Integer.toString(ID);
        String player = null;
        FileConfiguration tickets = new YamlConfiguration();
        try {
            tickets.load(new File(plugin.getDataFolder(), "tickets.yml"));
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (InvalidConfigurationException ex) {
            ex.printStackTrace();
        }
        ConfigurationSection sec = tickets.getConfigurationSection("tickets");
        if (sec == null) {
            return player;
        }
        for (String str : sec.getKeys(false)) {
            ConfigurationSection sec1 = sec.getConfigurationSection(str);
            if (str.equals(ticket)) {
                player = sec1.getString("Player");
            }
        }
        return player;
    }

    /**
     * Returns the ID of a ticket created by this player: the last match in the section's key order
     * when there are several, or 0 when none match. 0 is never a real ID because numbering starts
     * at 1.
     */
    public int getTicketID(Player p) {
        int id = 0;
        FileConfiguration tickets = new YamlConfiguration();
        try {
            tickets.load(new File(plugin.getDataFolder(), "tickets.yml"));
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (InvalidConfigurationException ex) {
            ex.printStackTrace();
        }
        ConfigurationSection sec = tickets.getConfigurationSection("tickets");
        if (sec == null) {
            return id;
        }
        for (String str : sec.getKeys(false)) {
            ConfigurationSection sec1 = sec.getConfigurationSection(str);
            if (sec1.getString("UUID", "").equals(p.getUniqueId().toString())) {
                id = Integer.parseInt(str);
            }
        }
        return id;
    }

    /**
     * Looks up the ticket's player by stored name. Only one claim can exist at a time on the whole
     * server, so while adminTickets holds any entry, every other claim is refused.
     */
    public void claim(Player admin, int ID) {
        String name = getPlayer(ID);
        Player b = name == null ? null : Bukkit.getPlayer(name);
        if (adminTickets.isEmpty()) {
            if (b != null && b.isOnline()) {
                Command.broadcastCommandMessage(admin, "Claimed Ticket " + ID);
                b.sendMessage(Main.pr + "Admin " + admin.getName() + " has claimed your ticket.");
                admin.sendMessage(Main.pr + "You claimed ticket #" + ID + " of player " + b.getName() + ".");
                admin.sendMessage(Main.pr + "You can now talk to the player, \n" + "Remember: use \"/Helpit done\" if you're done!");
                // All four maps are filled together, so the chat listener can route both sides and
                // the done command can find the ticket from the admin.
                adminTickets.put(admin.getUniqueId(), ID);
                ticketPlayers.put(ID, b.getUniqueId());
                playerTickets.put(b.getUniqueId(), ID);
                ticketAdmins.put(ID, admin.getUniqueId());

            } else {
                admin.sendMessage(Main.pr + ChatColor.RED + "Player " + name + " is not online.");
            }
        } else {
            admin.sendMessage(Main.pr + "A ticket is already claimed, please wait and try again.");
            admin.sendMessage(Main.pr + "This will be changed/fixed in a future update.");
        }
    }
    
    public void join(Player p) {
        // Each call to getOpenTickets rereads the file, so the count is read twice here.
        if(getOpenTickets() != 0) {
            p.sendMessage(Main.pr + ChatColor.YELLOW + "There are " + ChatColor.GREEN + getOpenTickets() + ChatColor.YELLOW + " ticket's open.");
        }
    }

    /**
     * Counts the direct children of the tickets section, one per open ticket because delete
     * removes a ticket's key. A missing section gives 0.
     */
    public int getOpenTickets() {
        FileConfiguration tickets = new YamlConfiguration();
        try {
            tickets.load(new File(plugin.getDataFolder(), "tickets.yml"));
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (InvalidConfigurationException ex) {
            ex.printStackTrace();
        }
        int allOpentickets = 0;
        ConfigurationSection sec = tickets.getConfigurationSection("tickets");
        if (sec == null) {
            return allOpentickets;
        }
        for (String str : sec.getKeys(false)) {
            allOpentickets++;
        }
        return allOpentickets;
    }

    /**
     * Unlike getOpenTickets, this counts creations during this session and ignores deletions.
     */
    public int getCreatedTickets() {
        return createdTickets;
    }
}
