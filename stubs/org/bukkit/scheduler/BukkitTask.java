// Stand-in for the Bukkit API's scheduled task.
package org.bukkit.scheduler;

/**
 * Bukkit declares this as an interface, not a class.
 */
public class BukkitTask {

    private final Runnable task;
    private final long dueTick;
    private boolean cancelled;

    public BukkitTask(Runnable task, long dueTick) {
        this.task = task;
        this.dueTick = dueTick;
    }

    public long getDueTick() {
        return dueTick;
    }

    public void run() {
        if (!cancelled) task.run();
    }

    public void cancel() {
        cancelled = true;
    }
}
