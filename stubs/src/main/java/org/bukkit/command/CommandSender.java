// Stand-in for the Bukkit server API: a sender prints each message it receives as "NAME: text",
// colour codes removed, and keeps it.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.ChatColor;

public abstract class CommandSender {

    private final String name;
    /** Every message received, colour codes removed. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    protected CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        String text = ChatColor.stripColor(message);
        received.add(text);
        System.out.println(name + ": " + text);
    }

    public abstract boolean hasPermission(String permission);
}
