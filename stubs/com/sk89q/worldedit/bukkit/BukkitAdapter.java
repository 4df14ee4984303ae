// Stand-in for WorldEdit's Bukkit adapter.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.util.Location;
import com.sk89q.worldedit.world.World;

public class BukkitAdapter {

    public static World adapt(org.bukkit.World world) {
        // Keeps only the name, where WorldEdit wraps the Bukkit world itself.
        return new World(world.getName());
    }

    public static Location adapt(org.bukkit.Location location) {
        return new Location(location);
    }
}
