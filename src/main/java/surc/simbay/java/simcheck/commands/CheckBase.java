/*
 * Shared base for the check commands. It holds the plugin and a fixed check-type string supplied
 * by each subclass, and wraps CheckManager so that starting or ending a check also plays a sound
 * named in config. Starting a check also schedules, when settings.allow-falling-down is on, a
 * delayed drop of the target onto the first non-air block below.
 */
package surc.simbay.java.simcheck.commands;

import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.scheduler.BukkitRunnable;

import surc.simbay.java.simcheck.SIMCheck;
import surc.simbay.java.simcheck.managers.CheckManager;

public abstract class CheckBase implements Listener {
    protected final SIMCheck plugin;
    protected final String checkType;

    public CheckBase(SIMCheck plugin, String checkType) {
        this.plugin = plugin;
        this.checkType = checkType;
    }

    protected void startCheck(Player player, Player checker) {
        CheckManager.startCheck(checker, player, checkType);
        // Sound.valueOf throws IllegalArgumentException for a name not in the Sound enum. By then
        // CheckManager.startCheck has already recorded the check.
        player.playSound(player.getLocation(), Sound.valueOf(plugin.getConfig().getString("sounds.checkstart", "BLOCK_ANVIL_PLACE")), 1.0f, 1.0f);
        teleportPlayerToGround(player);
    }

    protected void endCheck(Player player) {
        CheckManager.endCheck(player);
        player.playSound(player.getLocation(), Sound.valueOf(plugin.getConfig().getString("sounds.checksuccess", "ENTITY_EXPERIENCE_ORB_PICKUP")), 1.0f, 1.0f);
    }

    protected void teleportPlayerToGround(Player player) {
        if (plugin.getConfig().getBoolean("settings.allow-falling-down")) {
            new BukkitRunnable() {
                @Override
                public void run() {
                    // Steps down one block at a time while Y is above 0 and the block beneath is
                    // air. For example, a player at Y 70 over air, with a floor block at Y 64,
                    // takes five steps and ends at Y 65. Flight is switched off afterwards.
                    while (player.getLocation().getY() > 0 && player.getLocation().subtract(0, 1, 0).getBlock().getType().isAir()) {
                        player.teleport(player.getLocation().subtract(0, 1, 0));
                    }
                    player.setAllowFlight(false);
                    player.setFlying(false);
                }
            }.runTaskLater(plugin, 20L);
        }
    }
}
