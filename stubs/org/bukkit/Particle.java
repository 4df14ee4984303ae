// Stand-in for the Bukkit API's particles.
package org.bukkit;

public enum Particle {
    PORTAL
}
