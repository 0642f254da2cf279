/*
 * Handles the command that starts or ends a discord-type check on a named player, with the same
 * guard order as the anydesk command. The sender must be a player with the configured permission
 * and must name an online player. That player must pass the optional Antirelog PvP test and be
 * neither the sender nor an operator. A second use by the current checker ends the check. A check
 * held by anyone else is refused, and otherwise CheckBase.startCheck records the check, plays the
 * sound and schedules the drop.
 */
package surc.simbay.java.simcheck.commands;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import ru.leymooo.antirelog.Antirelog;

import surc.simbay.java.simcheck.SIMCheck;
import surc.simbay.java.simcheck.managers.CheckManager;
import surc.simbay.java.simcheck.util.CommandChecker;
import surc.simbay.java.simcheck.util.MessageUtils;

public class CheckCommand extends CheckBase implements CommandExecutor {
    public CheckCommand(SIMCheck plugin) {
        super(plugin, "discord");
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!CommandChecker.isPlayer(sender)) {
            sender.sendMessage(MessageUtils.format(plugin.getConfig().getString("messages.errors.not-player"), null, sender));
            return false;
        }

        Player checker = (Player) sender;
        // The permission node comes from config under commands.check.permission.
        if (!sender.hasPermission(plugin.getConfig().getString("commands.check.permission"))) {
            sender.sendMessage(MessageUtils.format(plugin.getConfig().getString("commands.check.permission-message"), null, sender));
            return false;
        }

        // Only the first argument is used as the target name.
        if (args.length < 1) {
            sender.sendMessage(MessageUtils.format(plugin.getConfig().getString("commands.check.usage"), null, sender));
            return false;
        }

        // An exact-name lookup, so an abbreviated name is treated as offline.
        Player player = Bukkit.getPlayerExact(args[0]);
        if (player == null || !player.isOnline()) {
            sender.sendMessage(MessageUtils.format(plugin.getConfig().getString("messages.errors.player-offline"), null, sender));
            return false;
        }

        // Skipped entirely when settings.use-antirelog is false or Antirelog is not loaded.
        // Senders with SIMCheck.bypass may check players in PvP.
        if (plugin.getConfig().getBoolean("settings.use-antirelog")) {
            Antirelog antirelogPlugin = (Antirelog) Bukkit.getPluginManager().getPlugin("Antirelog");
            if (antirelogPlugin != null && antirelogPlugin.getPvpManager().isInPvP(player) && !sender.hasPermission("SIMCheck.bypass")) {
                sender.sendMessage(MessageUtils.format(plugin.getConfig().getString("messages.errors.in-pvp"), player, sender));
                return false;
            }
        }

        // Checked after PvP, so the in-pvp message can appear before self-check for a sender
        // targeting itself.
        if (player.equals(checker)) {
            sender.sendMessage(MessageUtils.format(plugin.getConfig().getString("messages.errors.self-check"), player, sender));
            return false;
        }

        if (player.isOp()) {
            sender.sendMessage(MessageUtils.format(plugin.getConfig().getString("messages.errors.admin-check"), player, sender));
            return false;
        }

        // The same checker running the command again ends the check. Any other holder, or a
        // missing checker record, leads to already-checked.
        if (CheckManager.isBeingChecked(player)) {
            Player existingChecker = CheckManager.getChecker(player);
            if (existingChecker != null && existingChecker.equals(checker)) {
                // Calls CheckManager directly, so the success sound plays once.
                CheckManager.endCheck(player);
                sender.sendMessage(MessageUtils.format(plugin.getConfig().getString("messages.check.ended"), player, sender));
                return true;
            }
            sender.sendMessage(MessageUtils.format(plugin.getConfig().getString("messages.errors.already-checked"), player, sender));
            return false;
        }

        // The ground teleport inside startCheck is delayed, so the started message is sent first.
        startCheck(player, checker);
        sender.sendMessage(MessageUtils.format(plugin.getConfig().getString("messages.check.started"), player, sender));
        return true;
    }
}
