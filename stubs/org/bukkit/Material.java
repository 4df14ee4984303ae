// Stand-in for the Bukkit API's materials: those RTP999 and the stand-in terrain name.
package org.bukkit;

public enum Material {
    // Not solid
    AIR, WATER, LAVA, FIRE, SOUL_FIRE, POWDER_SNOW, SWEET_BERRY_BUSH, COBWEB, VINE, TRIPWIRE, TRIPWIRE_HOOK,
    WITHER_ROSE,
    // Solid, from SCAFFOLDING on
    SCAFFOLDING, CACTUS, MAGMA_BLOCK, POINTED_DRIPSTONE, GRASS_BLOCK, DIRT, STONE, SAND, GRAVEL, COBBLESTONE,
    OAK_PLANKS, BEDROCK, NETHERRACK, END_STONE, TERRACOTTA, CLAY, SANDSTONE, MYCELIUM, PODZOL, DEEPSLATE,
    BLACKSTONE, BASALT, SOUL_SAND, SOUL_SOIL, CRIMSON_NYLIUM, WARPED_NYLIUM, OBSIDIAN;

    public boolean isSolid() {
        return compareTo(SCAFFOLDING) >= 0;
    }

    public boolean isAir() {
        return this == AIR;
    }
}
