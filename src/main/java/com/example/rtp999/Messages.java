package com.example.rtp999;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;

public class Messages {

    private final Map<String, String> texts = new HashMap<>();

    public void load(ConfigurationSection section) {
        // Rebuilt from scratch so a key removed from the file doesn't survive a reload.
        texts.clear();
        if (section == null) return;
        for (String key : section.getKeys(false)) {
            texts.put(key, ChatColor.translateAlternateColorCodes('&', section.getString(key, key)));
        }
    }

    // Placeholders come in name, value pairs; each {name} in the text takes its value.
    public void send(CommandSender sender, String key, String... placeholders) {
        // A key missing from the messages section is shown as it is, so the gap is seen.
        String text = texts.getOrDefault(key, key);
        for (int i = 0; i + 1 < placeholders.length; i += 2) {
            text = text.replace("{" + placeholders[i] + "}", placeholders[i + 1]);
        }
        sender.sendMessage(text);
    }
}
