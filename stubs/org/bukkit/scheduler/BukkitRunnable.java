// Stand-in for the Bukkit API's runnable, scheduled on the stand-in server's ticks.
package org.bukkit.scheduler;

import org.bukkit.Server;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {

    private static Server server(Plugin plugin) {
        return ((JavaPlugin) plugin).getServer();
    }

    public BukkitTask runTask(Plugin plugin) {
        return server(plugin).schedule(this, 1);
    }

    public BukkitTask runTaskLater(Plugin plugin, long delay) {
        return server(plugin).schedule(this, delay);
    }
}
