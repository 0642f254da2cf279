// Stand-in for the Paper server API: a task that can be scheduled and cancelled.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    public void runTaskLater(JavaPlugin plugin, long delay) {
        Bukkit.getScheduler().runTaskLater(plugin, this, delay);
    }

    /**
     * Cancelling an unscheduled task does nothing here; Bukkit throws IllegalStateException.
     */
    public void cancel() {
        Bukkit.getScheduler().cancel(this);
    }
}
