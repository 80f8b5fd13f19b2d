// Stand-in for the Bukkit server API: a player, online while the server lists it.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class Player extends CommandSender {

    private final UUID id;
    private boolean op;

    public Player(String name, UUID id) {
        super(name);
        this.id = id;
    }

    public UUID getUniqueId() {
        return id;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean isOnline() {
        return Bukkit.getServer().getOnlinePlayers().contains(this);
    }

    /**
     * A permission that plugin.yml declares is held per its default (true, false, op, not op);
     * an undeclared one only by ops.
     */
    @Override
    public boolean hasPermission(String permission) {
        String given = Bukkit.getServer().getPermissionDefault(permission);
        if (given == null) {
            return op;
        }
        switch (given) {
            case "true":
                return true;
            case "false":
                return false;
            case "not op":
                return !op;
            default:
                return op;
        }
    }

    /** A line starting with / runs that command; any other is chat that every online player and the console see unless a listener cancels it. */
    public void chat(String message) {
        if (message.startsWith("/")) {
            Bukkit.getServer().dispatchCommand(this, message.substring(1));
            return;
        }
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(this, message);
        Bukkit.getServer().getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            for (Player p : Bukkit.getServer().getOnlinePlayers()) {
                p.sendMessage("<" + getName() + "> " + message);
            }
            Bukkit.getConsoleSender().sendMessage("<" + getName() + "> " + message);
        }
    }
}
