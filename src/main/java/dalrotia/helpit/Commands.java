/*
 * Handles the /helpit command for both the console and players. It branches on the first argument
 * to show the version and help, create, list, claim and delete tickets, reload settings, check for
 * updates and close a claimed ticket. Ticket storage and the claim maps live in the shared Ticket
 * instance, so a claim made here is what the chat listener later reads. Most player subcommands
 * check a helpit.* permission before calling into Ticket, while the console gets only the version
 * banner and reload.
 */
package dalrotia.helpit;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Commands implements CommandExecutor {

    private final Main plugin;
    private final Ticket ticket;
    private final Translate translate;
    private final Updater updater;

    public Commands(Main plugin, Ticket ticket, Translate translate, Updater updater) {
        this.plugin = plugin;
        this.ticket = ticket;
        this.translate = translate;
        this.updater = updater;
    }

    /**
     * Builds one help line as tag, command, white dash and description, and sends it only when the
     * player has helpit.<Permission>, so each help page lists just the commands that player may
     * use. For example, chelp(p, "claim", "claim <Ticket ID>", ...) sends nothing to a player
     * lacking helpit.claim.
     */
    public void chelp(Player p, String Permission, String command, String info) {
        final String pc = ChatColor.GOLD + "[" + ChatColor.RED + "HelpIt" + ChatColor.GOLD + "]" + ChatColor.YELLOW + " ";
        String pi = ChatColor.WHITE + " - " + ChatColor.DARK_AQUA;
        String i = pc + command + pi + info;
        if (p.hasPermission("helpit." + Permission)) {
            p.sendMessage(i);
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (cmd.getName().equalsIgnoreCase("HelpIt")) {
            // A non-player sender gets only the version banner and reload here, and any other
            // argument gets the unknown-command text.
            if (!(sender instanceof Player)) {
                if (args.length == 0) {
                    sender.sendMessage(Main.pr + ChatColor.AQUA + "Helpit Version: " + ChatColor.GREEN + plugin.getDescription().getVersion());
                    sender.sendMessage(ChatColor.GREEN + "Type: \"/helpit reload\" for a reload!");
                } else if (args[0].equalsIgnoreCase("reload")) {
                    // A console sender without helpit.reload gets no reply at all, and returning
                    // true skips the reload.
                    if (!sender.hasPermission("helpit.reload")) {
                        return true;
                    }
                    // Reloading config.yml and then the translations picks up edited files without
                    // a restart, in the same order as the player branch below.
                    plugin.reloadConfig();
                    translate.load();
                    sender.sendMessage(Main.pr + ChatColor.GREEN + translate.gt("commands_reload"));
                } else {
                    sender.sendMessage(translate.gt("commands_unknow"));
                }
            } else {
                Player p = (Player) sender;
                if (args.length == 0) {
                    p.sendMessage(Main.pr + ChatColor.AQUA + "Helpit Version: " + ChatColor.GREEN + plugin.getDescription().getVersion());
                    p.sendMessage(ChatColor.GREEN + "Type: \"/helpit help\" for a list of commands!");
                } else if (args[0].equalsIgnoreCase("help") || (args[0].equalsIgnoreCase("?")) || (args[0].equalsIgnoreCase("commands"))) {
                    if (p.hasPermission("helpit.help")) {
                        // With no page number, page one is shown. A second argument other than 1
                        // or 2 prints nothing.
                        if (args.length == 1) {
                            p.sendMessage(Main.pr + ChatColor.DARK_BLUE + "TIP: " + ChatColor.YELLOW + translate.gt("commands_help_tip"));
                            chelp(p, "help", "help", translate.gt("commands_help_help"));
                            chelp(p, "new", "new <Message>", translate.gt("commands_help_new"));
                            chelp(p, "list", "list", translate.gt("commands_help_list"));
                            chelp(p, "claim", "claim <Ticket ID>", translate.gt("commands_help_claim"));
                            chelp(p, "delete", "delete <Ticket ID>", translate.gt("commands_help_delete"));
                            chelp(p, "reload", "reload", translate.gt("commands_help_reload"));
                            p.sendMessage(Main.pr + ChatColor.GOLD + "page 1/2 \"/helpit " + args[0] + " 2\" for more commands");
                        } else if (args[1].equalsIgnoreCase("1")) {
                            // Page 1 is shown by making the player chat the one-argument form,
                            // which runs this command again and lands in the branch above.
                            p.chat("/HelpIt " + args[0]);
                        } else if (args[1].equalsIgnoreCase("2")) {
                            p.sendMessage(Main.pr + ChatColor.DARK_BLUE + "TIP: " + ChatColor.YELLOW + translate.gt("commands_help_tip"));
                            chelp(p, "update", "update", translate.gt("commands_help_update"));
                            chelp(p, "version", "version", translate.gt("commands_help_version"));
                            p.sendMessage(Main.pr + ChatColor.GOLD + "page 2/2 \"/helpit " + args[0] + " 1\" for more commands");
                        }
                    }
                } else if (args[0].equalsIgnoreCase("new") || (args[0].equalsIgnoreCase("create"))) {
                    if (args.length == 1) {
                        p.sendMessage(Main.pr + ChatColor.RED + "Too few arguments: \"/HelpIt " + args[0] + " <Message>\"");
                    } else {
                        // Every argument after the subcommand is joined with single spaces and the
                        // trailing space is trimmed, so "/helpit new my house is gone" stores "my
                        // house is gone".
                        StringBuilder sb = new StringBuilder();
                        for (int i = 1; i < args.length; i++) {
                            sb.append(args[i]).append(" ");
                        }
                        String message = sb.toString().trim();
                        ticket.create(p, message);
                    }
                } else if (args[0].equalsIgnoreCase("list")) {
                    // helpit.alist takes precedence over helpit.list, so a player holding both
                    // sees every ticket, not just their own.
                    if (p.hasPermission("helpit.list") || (p.hasPermission("helpit.alist"))) {
                        if (!p.hasPermission("helpit.alist")) {
                            ticket.getTickets(p);
                        } else {
                            ticket.getAllTickets(p);
                        }
                    } else {
                        p.sendMessage(translate.gt("commands_permissions"));
                    }
                } else if (args[0].equalsIgnoreCase("claim")) {
                    if (args.length == 1 || args[1].replaceAll("[\\D]", "").isEmpty()) {
                        p.sendMessage(Main.pr + "Too few arguments: \"/HelpIt claim <Ticket ID>\"");
                    } else {
                        if (p.hasPermission("helpit.claim")) {
                            // All non-digit characters are stripped before parsing, so "#12" and
                            // "12" both select ticket 12.
                            int id = Integer.parseInt(args[1].replaceAll("[\\D]", ""));
                            ticket.claim(p, id);
                        } else {
                            p.sendMessage(translate.gt("commands_permissions"));
                        }
                    }
                } else if (args[0].equalsIgnoreCase("delete") || (args[0].equalsIgnoreCase("remove"))) {
                    if (args.length == 1 || args[1].replaceAll("[\\D]", "").isEmpty()) {
                        p.sendMessage(Main.pr + ChatColor.RED + "Too few arguments: \"/HelpIt " + args[0] + " <Ticket ID>\"");
                    } else {
                        if (p.hasPermission("helpit.delete")) {
                            // Uses the same digit stripping as claim, so "#7" deletes ticket 7.
                            int id = Integer.parseInt(args[1].replaceAll("[\\D]", ""));
                            ticket.delete(p, id);
                        } else {
                            p.sendMessage(translate.gt("commands_permissions"));
                        }
                    }
                } else if (args[0].equalsIgnoreCase("reload")) {
                    if (p.hasPermission("helpit.reload")) {
                        plugin.reloadConfig();
                        translate.load();
                        p.sendMessage(Main.pr + ChatColor.GREEN + translate.gt("commands_reload"));
                    } else {
                        p.sendMessage(translate.gt("commands_permissions"));
                    }
                } else if (args[0].equalsIgnoreCase("update")) {
                    if (p.hasPermission("helpit.update")) {
                        // The key is set on the shared Updater before each check, as onEnable also
                        // does.
                        updater.setApiKey("YOUR_API_KEY");
                        if (updater.updateNeeded()) {
                            p.sendMessage(Main.pr + ChatColor.GREEN + "A new update has been found for helpit");
                            // The release found is reported with its type, version, target game
                            // version and download link, all read from the Updater after
                            // updateNeeded returned true.
                            p.sendMessage(Main.pr + ChatColor.GREEN + updater.getType() + " " + updater.getVersion() + " for Bukkit " + updater.getGameVersion());
                            p.sendMessage(ChatColor.WHITE + "Link: " + ChatColor.LIGHT_PURPLE + updater.getDownloadLink());
                        } else {
                            p.sendMessage(Main.pr + "You are running helpit on the latest version!");
                        }
                    } else {
                        p.sendMessage(translate.gt("commands_permissions"));
                    }
                } else if (args[0].equalsIgnoreCase("version")) {
                    // The %version% placeholder in the translated text is replaced with the plugin
                    // version in green.
                    p.sendMessage(Main.pr + ChatColor.AQUA + translate.gt("commands_version").replace("%version%", ChatColor.GREEN + plugin.getDescription().getVersion()));
                } else if (args[0].equalsIgnoreCase("done")) {
                    // adminTickets is keyed by the admin who claimed the ticket, so only that admin
                    // can close it, and anyone else typing done gets no reply.
                    if (ticket.adminTickets.containsKey(p.getUniqueId())) {
                        p.sendMessage(Main.pr + "Ticket succesfully closed!");
                        int id = ticket.adminTickets.get(p.getUniqueId());
                        // ticketPlayers maps the ticket ID back to the UUID of the player who
                        // opened the ticket.
                        Player b = Bukkit.getPlayer(ticket.ticketPlayers.get(id));
                        // The ticket's creator may have gone offline meanwhile
                        if (b != null) {
                            b.sendMessage(Main.pr + "Ticket closed.");
                        }
                        // Removes the ticket from tickets.yml, and Ticket.delete also broadcasts
                        // the finish message.
                        ticket.delete(p, id);
                        // All four maps are cleared rather than one entry because Ticket.claim
                        // allows only one claim at a time, so the maps hold just this ticket.
                        // Clearing them ends the private chat in both directions and lets the next
                        // claim through.
                        ticket.adminTickets.clear();
                        ticket.ticketPlayers.clear();
                        ticket.playerTickets.clear();
                        ticket.ticketAdmins.clear();
                    }
                } else {
                    p.sendMessage(translate.gt("commands_unknow"));
                }
            }
        }
        return true;
    }
}
