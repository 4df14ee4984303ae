// Stand-in for the Bukkit API's command sender. As itself it is the server console, which holds every
// permission; what it is sent is printed with its name, colours stripped, and kept.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;

public class CommandSender {

    private final String name;
    private final List<String> messages = new ArrayList<>();

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        String plain = ChatColor.stripColor(message);
        messages.add(plain);
        System.out.println("[" + name + "] " + plain);
    }

    public List<String> getMessages() {
        return messages;
    }

    public boolean hasPermission(String permission) {
        return true;
    }
}
