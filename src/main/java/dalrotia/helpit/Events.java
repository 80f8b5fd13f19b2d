/*
 * Listens for player join, quit and chat events. When an operator joins, their name is recorded,
 * they may be told about an available update, and they are told how many tickets are open;
 * quitting removes the name. While a ticket is claimed, chat from the admin or from the ticket's
 * player is cancelled and delivered only to the two of them, using the claim maps in the shared
 * Ticket.
 */
package dalrotia.helpit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class Events implements Listener {

    private final Main plugin;
    private final Translate translate;
    private final Updater updater;
    private final Ticket ticket;

    public Events(Main plugin, Translate translate, Updater updater, Ticket ticket) {
        this.plugin = plugin;
        this.translate = translate;
        this.updater = updater;
        this.ticket = ticket;
    }
    /**
     * Names of operators who are online, added on join and removed on quit. Only operators are
     * ever added.
     */
    public  List<String> ops = new ArrayList<>();

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent e) {
        Player p = e.getPlayer();
        if (p.isOp()) {
            ops.add(p.getName());
            // The update check runs only when check_for_updates is true, and a missing key counts
            // as true.
            if (plugin.getConfig().getBoolean("check_for_updates", true)) {
                if (updater.updateNeeded()) {
                    p.sendMessage(Main.pr + ChatColor.GREEN + "A new update has been found for helpit");
                    p.sendMessage(Main.pr + ChatColor.GREEN + updater.getType() + " " + updater.getVersion() + " for Bukkit " + updater.getGameVersion());
                    p.sendMessage(Main.pr + "Type \"/helpit update\" for more information.");
                }
            }
            ticket.join(p);
        }
    }

    @EventHandler
    public void onPlayerLeave(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        if (p.isOp()) {
            ops.remove(p.getName());
        }
    }

    @EventHandler
    public void TicketChat(AsyncPlayerChatEvent e) {
        Player p = e.getPlayer();
        // The admin side is checked first. adminTickets holds the claiming admin and ticketPlayers
        // the ticket's player, and the admin's messages carry a red [Admin] tag.
        if (ticket.adminTickets.containsKey(p.getUniqueId())) {
            if(ticket.ticketPlayers.containsKey(ticket.adminTickets.get(p.getUniqueId()))) {
                // Cancelling keeps the message out of public chat, and it is then echoed to the
                // sender and sent to the other party by hand.
                e.setCancelled(true);
                int ticketid = ticket.adminTickets.get(p.getUniqueId());
                Player b = Bukkit.getPlayer(ticket.ticketPlayers.get(ticketid));
                p.sendMessage(Main.pr + ChatColor.RED + "[Admin] " + ChatColor.GREEN + p.getName() + ChatColor.WHITE + " " + e.getMessage());
                if (b != null) {
                    b.sendMessage(Main.pr + ChatColor.RED + "[Admin] " + ChatColor.GREEN + p.getName() + ChatColor.WHITE + " " + e.getMessage());
                }
            }
        }else if(ticket.playerTickets.containsKey(p.getUniqueId())){
                if(ticket.ticketAdmins.containsKey(ticket.playerTickets.get(p.getUniqueId()))) {
                    e.setCancelled(true);
                    int ticketid = ticket.playerTickets.get(p.getUniqueId());
                    Player b = Bukkit.getPlayer(ticket.ticketAdmins.get(ticketid));
                    p.sendMessage(Main.pr + ChatColor.GREEN + p.getName() + ChatColor.WHITE + " " + e.getMessage());
                    if (b != null) {
                        b.sendMessage(Main.pr + ChatColor.GREEN + p.getName() + ChatColor.WHITE + " " + e.getMessage());
                    }
                }
        }
    }
}
