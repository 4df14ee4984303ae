// Stand-in for the Bukkit API's biomes: those of the stand-in terrain.
package org.bukkit.block;

public enum Biome {
    PLAINS, DESERT, OCEAN, NETHER_WASTES, THE_END
}
