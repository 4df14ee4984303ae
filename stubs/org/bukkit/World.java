// Stand-in for a Bukkit world, its terrain computed: overworld bands of plains, desert and ocean, a
// nether floor under a low cave and a solid roof, an end island over void.
package org.bukkit;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;

/**
 * Nothing can change this terrain, since each read recomputes it from the coordinates, whereas
 * blocks in a Bukkit world can be set.
 */
public class World {

    public enum Environment { NORMAL, NETHER, THE_END }

    private static final int TOP = 127;
    private static final int NETHER_FLOOR = 31;
    private static final int NETHER_ROOF = 40;
    private static final int SEA_LEVEL = 62;

    private final String name;
    private final Environment environment;

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    /**
     * The spawn is always computed above block 0, 0, at y 32 in the nether, whereas a Bukkit world
     * reads a stored spawn that can be moved.
     */
    public Location getSpawnLocation() {
        int ground = environment == Environment.NETHER ? NETHER_FLOOR : getHighestBlockYAt(0, 0);
        return new Location(this, 0.5, ground + 1, 0.5);
    }

    public Biome getBiome(int x, int z) {
        if (environment == Environment.NETHER) return Biome.NETHER_WASTES;
        if (environment == Environment.THE_END) return Biome.THE_END;
        return new Biome[] {Biome.PLAINS, Biome.DESERT, Biome.OCEAN}[Math.floorMod(Math.floorDiv(x, 100) + Math.floorDiv(z, 100), 3)];
    }

    public int getHighestBlockYAt(int x, int z) {
        int y = TOP;
        while (y > 0 && getTypeAt(x, y, z).isAir()) y--;
        return y;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getTypeAt(int x, int y, int z) {
        if (y < 0 || y > TOP) return Material.AIR;
        if (environment == Environment.NETHER) {
            if (y == 0 || y == TOP) return Material.BEDROCK;
            return y > NETHER_FLOOR && y < NETHER_ROOF ? Material.AIR : Material.NETHERRACK;
        }
        if (environment == Environment.THE_END) {
            boolean island = (long) x * x + (long) z * z <= 100 * 100 && y >= 50 && y <= 64;
            return island ? Material.END_STONE : Material.AIR;
        }
        Biome biome = getBiome(x, z);
        int surface = biome == Biome.OCEAN ? 45 : 64 + (int) Math.round(4 * Math.sin(x / 20.0) + 4 * Math.cos(z / 20.0));
        if (y == 0) return Material.BEDROCK;
        if (y < surface - 3) return Material.STONE;
        if (y < surface) return biome == Biome.PLAINS ? Material.DIRT : Material.SAND;
        if (y == surface) return biome == Biome.PLAINS ? Material.GRASS_BLOCK : Material.SAND;
        return biome == Biome.OCEAN && y <= SEA_LEVEL ? Material.WATER : Material.AIR;
    }
}
