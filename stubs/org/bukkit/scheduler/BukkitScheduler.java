// Stand-in for the Paper server API: tasks run when the server's tick count reaches them.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final Map<Runnable, Integer> dueTicks = new LinkedHashMap<>();

    public void runTask(JavaPlugin plugin, Runnable task) {
        runTaskLater(plugin, task, 1);
    }

    public void runTaskLater(JavaPlugin plugin, Runnable task, long delay) {
        // Scheduling the same task again replaces its due tick; Bukkit would run it twice.
        dueTicks.put(task, Bukkit.getCurrentTick() + (int) delay);
    }

    public void cancel(Runnable task) {
        dueTicks.remove(task);
    }

    public void runDue(int tick) {
        List<Runnable> due = new ArrayList<>();
        dueTicks.forEach((task, dueTick) -> {
            if (dueTick <= tick) {
                due.add(task);
            }
        });
        // A task that an earlier one cancelled in the same tick does not run.
        due.forEach(task -> {
            if (dueTicks.remove(task) != null) {
                task.run();
            }
        });
    }
}
