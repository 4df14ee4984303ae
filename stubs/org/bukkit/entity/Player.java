// Stand-in for the Bukkit API's player; sounds, particles and falling are not modelled.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player extends CommandSender implements Entity {

    private final boolean op;
    private final Map<String, String> permissionDefaults;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private Location location;
    private Inventory openInventory;

    public Player(String name, boolean op, Map<String, String> permissionDefaults, Location location) {
        super(name);
        this.op = op;
        this.permissionDefaults = permissionDefaults;
        this.location = location;
    }

    /**
     * This id is derived from the bare name, whereas Bukkit ties the id to the account.
     */
    public UUID getUniqueId() {
        // The same name always has the same id
        return UUID.nameUUIDFromBytes(getName().getBytes(StandardCharsets.UTF_8));
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location.clone();
    }

    public void setPermission(String permission, boolean value) {
        permissions.put(permission, value);
    }

    @Override
    public boolean hasPermission(String permission) {
        Boolean own = permissions.get(permission);
        if (own != null) return own;
        // A permission plugin.yml doesn't declare goes to operators, as on a real server.
        String byDefault = permissionDefaults.getOrDefault(permission, "op");
        return byDefault.equals("true") || (op && byDefault.equals("op"));
    }

    /**
     * This always succeeds and fires no teleport event; in Bukkit a cancelled event makes it
     * return false.
     */
    public boolean teleport(Location to) {
        location = to.clone();
        System.out.println(getName() + " teleported to " + to);
        return true;
    }

    public void moveTo(Location to) {
        location = to.clone();
    }

    public void setFallDistance(float distance) {
    }

    public void playSound(Location at, Sound sound, float volume, float pitch) {
    }

    public void spawnParticle(Particle particle, Location at, int count) {
    }

    public void openInventory(Inventory inventory) {
        openInventory = inventory;
        System.out.println(getName() + " opens \"" + ChatColor.stripColor(inventory.getTitle()) + "\"");
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null) continue;
            String lore = String.join(" | ", item.getItemMeta().getLore());
            System.out.println("  " + slot + ": " + ChatColor.stripColor(item.getItemMeta().getDisplayName() + " | " + lore));
        }
    }

    /**
     * Returns the inventory itself, or null when none is open, whereas Bukkit returns a view.
     */
    public Inventory getOpenInventory() {
        return openInventory;
    }

    public void closeInventory() {
        openInventory = null;
        System.out.println(getName() + " closes the inventory");
    }
}
