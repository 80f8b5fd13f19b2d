// Stand-in for the Bukkit server API: a named command, and the admin broadcast of what it did.
package org.bukkit.command;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public abstract class Command {

    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The sender gets the message; other online ops and the console get "[SENDER: message]". */
    public static void broadcastCommandMessage(CommandSender source, String message) {
        source.sendMessage(message);
        String relayed = "[" + source.getName() + ": " + message + "]";
        for (Player p : Bukkit.getServer().getOnlinePlayers()) {
            if (p != source && p.isOp()) {
                p.sendMessage(relayed);
            }
        }
        if (source != Bukkit.getConsoleSender()) {
            Bukkit.getConsoleSender().sendMessage(relayed);
        }
    }
}
