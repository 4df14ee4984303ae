// Stand-in for WorldEdit's location: the Bukkit location under WorldEdit's name.
package com.sk89q.worldedit.util;

public class Location extends org.bukkit.Location {

    public Location(org.bukkit.Location location) {
        super(location.getWorld(), location.getX(), location.getY(), location.getZ());
    }
}
