/*
 * Decides whether a Bukkit location passes a WorldGuard region filter. The constructor records
 * once whether WorldGuard is loaded, and isLocationValid turns the location into a block position,
 * gets the IDs of the regions covering it, and checks them against an allow or deny list.
 */
package com.example.rtp999;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.RegionContainer;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class WorldGuardIntegration {

    private final boolean enabled;

    public WorldGuardIntegration() {
        // Fixed at construction, so later plugin loading is not seen.
        this.enabled = Bukkit.getPluginManager().getPlugin("WorldGuard") != null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLocationValid(Location loc, String mode, List<String> regionNames) {
        // With no integration or an empty list, every location passes.
        if (!enabled || regionNames == null || regionNames.isEmpty()) return true;

        RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();

        RegionManager regions = container.get(BukkitAdapter.adapt(loc.getWorld()));
        // A world with no region manager is treated as unrestricted.
        if (regions == null) return true;

        com.sk89q.worldedit.util.Location wgLoc = BukkitAdapter.adapt(loc);

        BlockVector3 blockVector = BlockVector3.at(wgLoc.getBlockX(), wgLoc.getBlockY(), wgLoc.getBlockZ());
        List<String> applicableRegions = regions.getApplicableRegionsIDs(blockVector);

        boolean inRegion = false;
        for (String regionName : regionNames) {
            // Matching uses String.equals, so a listed name must equal the region ID exactly.
            if (applicableRegions.contains(regionName)) {
                inRegion = true;
                break;
            }
        }

        if (mode.equalsIgnoreCase("allow")) {
            return inRegion;
        } else if (mode.equalsIgnoreCase("deny")) {
            return !inRegion;
        }

        // Any mode other than allow or deny, in any letter case, accepts the location.
        return true;
    }
}
