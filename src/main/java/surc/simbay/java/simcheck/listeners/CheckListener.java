/*
 * Freezes players who are under an active check. Each Bukkit event handler asks CheckManager
 * whether the acting player has a session and, if so, cancels their movement, jumping, block and
 * item interaction, damage, commands and chat. Blocked chat and commands are relayed to that
 * player's checker on the main thread through the scheduler. Moves are cancelled, and a delayed
 * task drops a player who is above the terrain onto the highest block, with teleportInProgress
 * keeping one such task per player. Quits and kicks end sessions from both sides: a checked player
 * leaving can trigger HandleBan, and a checker leaving ends every check they ran.
 */
package surc.simbay.java.simcheck.listeners;

import com.destroystokyo.paper.event.player.PlayerJumpEvent;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.util.HashSet;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerAttemptPickupItemEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;

import surc.simbay.java.simcheck.SIMCheck;
import surc.simbay.java.simcheck.commands.HandleBan;
import surc.simbay.java.simcheck.managers.CheckManager;
import surc.simbay.java.simcheck.util.MessageUtils;

public class CheckListener implements Listener {

    private final SIMCheck plugin;
    /**
     * Holds players who already have a ground teleport scheduled. An entry is added before
     * scheduling and removed when the task runs, so a burst of cancelled move events within the
     * delay queues only one task.
     */
    private final Set<Player> teleportInProgress = new HashSet<>();

    public CheckListener(SIMCheck plugin) {
        this.plugin = plugin;
    }

    private boolean isPlayerBeingChecked(Player player) {
        return CheckManager.isBeingChecked(player);
    }

    /**
     * The task runs 40 ticks (two seconds at the standard 20 ticks per second) after the first
     * cancelled move. Its target is one block above the highest block in the player's column, and
     * it moves the player only when they are higher than that. For example, a player at y 80 over
     * ground whose top block is at 63 is sent to y 64, while a player underground at y 40 stays
     * put.
     */
    private void teleportPlayerToGround(Player player) {
        if (!teleportInProgress.contains(player)) {
            teleportInProgress.add(player);
            new BukkitRunnable() {
                @Override
                public void run() {
                    // A player who logged out in the meantime is removed from the set, so a later
                    // check can schedule a teleport again.
                    if (!player.isOnline()) {
                        teleportInProgress.remove(player);
                        return;
                    }
                    Location loc = player.getLocation();
                    Location highestLoc = player.getWorld().getHighestBlockAt(loc).getLocation().add(0, 1, 0);
                    if (loc.getY() > highestLoc.getY()) {
                        player.teleport(highestLoc);
                    }
                    teleportInProgress.remove(player);
                }
            }.runTaskLater(plugin, 40L);
        }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();
        if (isPlayerBeingChecked(player)) {
            // With settings.allow-falling-down on, only a descent goes through: a move from y 70
            // to 69.5 passes, while a step at equal height or any rise is cancelled. With the
            // setting off, every move is cancelled.
            if (plugin.getConfig().getBoolean("settings.allow-falling-down") && event.getTo().getY() < event.getFrom().getY()) {
                return;
            }
            event.setCancelled(true);
            teleportPlayerToGround(player);
        }
    }

    @EventHandler
    public void onDropItem(PlayerDropItemEvent event) {
        if (isPlayerBeingChecked(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onJump(PlayerJumpEvent event) {
        if (isPlayerBeingChecked(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPreCommand(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        // Commands that begin with the literal text /mod still run for a checked player. Every
        // other command is cancelled, and its full text, slash included, is shown to the checker;
        // the player gets no confirmation.
        if (isPlayerBeingChecked(player) && !event.getMessage().startsWith("/mod")) {
            event.setCancelled(true);
            Player checker = CheckManager.getChecker(player);
            if (checker != null) {
                String messageText = event.getMessage();
                Bukkit.getScheduler().runTask(plugin, () -> {
                    checker.sendMessage(MessageUtils.format(plugin.getConfig().getString("settings.prefix") + " &7" + player.getName() + " &c: " + messageText, player, checker));
                });
            }
        }
    }

    @EventHandler
    public void onAttack(EntityDamageEvent event) {
        // The type test comes first, so the cast to Player only happens for player entities. The
        // handler cancels every kind of damage to a checked player, not only attacks.
        if (event.getEntity().getType() == EntityType.PLAYER && isPlayerBeingChecked((Player) event.getEntity())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPlaceBlock(BlockPlaceEvent event) {
        if (isPlayerBeingChecked(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onBreakBlock(BlockBreakEvent event) {
        if (isPlayerBeingChecked(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onPickUpItem(PlayerAttemptPickupItemEvent event) {
        if (isPlayerBeingChecked(event.getPlayer())) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onMessage(AsyncChatEvent event) {
        Player player = event.getPlayer();
        if (isPlayerBeingChecked(player)) {
            event.setCancelled(true);
            Player checker = CheckManager.getChecker(player);
            if (checker != null) {
                // Преобразуем Component в строку
                Component messageComponent = event.message();
                // Legacy ampersand serialization turns the chat component back into &-coded text,
                // matching the &7 and &c codes concatenated around it before MessageUtils.format
                // is applied.
                String messageText = LegacyComponentSerializer.legacyAmpersand().serialize(messageComponent);

                // Chat arrives on an async thread, so both replies are queued onto the main server
                // thread with runTask. If no checker is online, the message is still cancelled but
                // is neither relayed nor confirmed.
                Bukkit.getScheduler().runTask(plugin, () -> {
                    checker.sendMessage(MessageUtils.format(plugin.getConfig().getString("settings.prefix") + " &7" + player.getName() + " &c: " + messageText, player, checker));
                    player.sendMessage(MessageUtils.format(plugin.getConfig().getString("settings.prefix") + " &7Сообщение отправлено модератору.", null, player));
                });
            }
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        if (isPlayerBeingChecked(player)) {
            Player checker = CheckManager.getChecker(player);
            // The optional ban and the session end happen only when getChecker resolves an online
            // checker; otherwise this handler leaves the session in place.
            if (checker != null) {
                if (plugin.getConfig().getBoolean("settings.auto-ban-on-leave")) {
                    new HandleBan(plugin).handleBan(player, checker);
                }
                CheckManager.endCheck(player);
            }
        }
    }

    /**
     * Follows the same flow as onQuit for kicked players and reuses the auto-ban-on-leave setting.
     */
    @EventHandler
    public void onKick(PlayerKickEvent event) {
        Player player = event.getPlayer();
        if (isPlayerBeingChecked(player)) {
            Player checker = CheckManager.getChecker(player);
            if (checker != null) {
                if (plugin.getConfig().getBoolean("settings.auto-ban-on-leave")) {
                    new HandleBan(plugin).handleBan(player, checker);
                }
                CheckManager.endCheck(player);
            }
        }
    }

    /**
     * Handles the same quit event as onQuit, but treats the leaver as a possible checker. Every
     * online player whose session points at them is sent messages.check.mod-leave, and their check
     * is ended, which also gives them endCheck's success subtitle and sound.
     */
    @EventHandler
    public void onCheckerQuit(PlayerQuitEvent event) {
        Player checker = event.getPlayer();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (CheckManager.isBeingChecked(player) && CheckManager.getChecker(player) != null && CheckManager.getChecker(player).equals(checker)) {
                player.sendMessage(MessageUtils.format(plugin.getConfig().getString("messages.check.mod-leave"), player, checker));
                CheckManager.endCheck(player);
            }
        }
    }

    @EventHandler
    public void onCheckerKick(PlayerKickEvent event) {
        Player checker = event.getPlayer();
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (CheckManager.isBeingChecked(player) && CheckManager.getChecker(player) != null && CheckManager.getChecker(player).equals(checker)) {
                player.sendMessage(MessageUtils.format(plugin.getConfig().getString("messages.check.mod-leave"), player, checker));
                CheckManager.endCheck(player);
            }
        }
    }
}
