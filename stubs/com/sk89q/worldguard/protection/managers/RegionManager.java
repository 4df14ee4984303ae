// Stand-in for WorldGuard's region manager, holding cuboid regions by id.
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldedit.math.BlockVector3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegionManager {

    private final Map<String, BlockVector3[]> regions = new HashMap<>();

    /**
     * Takes the two corners directly; WorldGuard's addRegion takes a region object.
     */
    public void addRegion(String id, BlockVector3 min, BlockVector3 max) {
        regions.put(id, new BlockVector3[] {min, max});
    }

    public List<String> getApplicableRegionsIDs(BlockVector3 position) {
        List<String> ids = new ArrayList<>();
        regions.forEach((id, box) -> {
            if (position.containedWithin(box[0], box[1])) ids.add(id);
        });
        return ids;
    }
}
