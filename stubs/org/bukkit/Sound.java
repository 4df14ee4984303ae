// Stand-in for the Bukkit API's sounds.
package org.bukkit;

public enum Sound {
    ENTITY_ENDERMAN_TELEPORT
}
