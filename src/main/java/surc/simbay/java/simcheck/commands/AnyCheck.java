/*
 * Handles the command that starts or ends an anydesk-type check on a named player. The sender
 * passes a fixed chain of guards in order: be a player, hold the configured permission, name an
 * online player, pass the optional Antirelog PvP test, and not target itself or an operator. If
 * the target is already under check by this same sender, the command ends that check instead. If
 * someone else holds it, the command is refused. Otherwise CheckBase.startCheck records the check,
 * plays the start sound and schedules the drop to ground.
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

public class AnyCheck extends CheckBase implements CommandExecutor {
    public AnyCheck(SIMCheck plugin) {
        super(plugin, "anydesk");
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!CommandChecker.isPlayer(sender)) {
            sender.sendMessage(MessageUtils.format(plugin.getConfig().getString("messages.errors.not-player"), null, sender));
            return false;
        }

        Player checker = (Player) sender;
        // The permission node itself is read from config under commands.anycheck.permission, so it
        // can be changed without code edits.
        if (!sender.hasPermission(plugin.getConfig().getString("commands.anycheck.permission"))) {
            sender.sendMessage(MessageUtils.format(plugin.getConfig().getString("commands.anycheck.permission-message"), null, sender));
            return false;
        }

        // Only args[0] is read; any further arguments are ignored.
        if (args.length < 1) {
            sender.sendMessage(MessageUtils.format(plugin.getConfig().getString("commands.anycheck.usage"), null, sender));
            return false;
        }

        // getPlayerExact needs the full name rather than a prefix, so a partial name yields null
        // and the offline message.
        Player player = Bukkit.getPlayerExact(args[0]);
        if (player == null || !player.isOnline()) {
            sender.sendMessage(MessageUtils.format(plugin.getConfig().getString("messages.errors.player-offline"), null, sender));
            return false;
        }

        // The PvP guard applies only when settings.use-antirelog is true and the Antirelog plugin
        // is loaded. A sender holding SIMCheck.bypass skips it.
        if (plugin.getConfig().getBoolean("settings.use-antirelog")) {
            Antirelog antirelogPlugin = (Antirelog) Bukkit.getPluginManager().getPlugin("Antirelog");
            if (antirelogPlugin != null && antirelogPlugin.getPvpManager().isInPvP(player) && !sender.hasPermission("SIMCheck.bypass")) {
                sender.sendMessage(MessageUtils.format(plugin.getConfig().getString("messages.errors.in-pvp"), player, sender));
                return false;
            }
        }

        // This runs after the PvP guard, so a sender who names itself while in PvP sees the in-pvp
        // message rather than self-check.
        if (player.equals(checker)) {
            sender.sendMessage(MessageUtils.format(plugin.getConfig().getString("messages.errors.self-check"), player, sender));
            return false;
        }

        if (player.isOp()) {
            sender.sendMessage(MessageUtils.format(plugin.getConfig().getString("messages.errors.admin-check"), player, sender));
            return false;
        }

        // Repeating the command on one's own target toggles the check off. A check held by another
        // checker, or one with no recorded checker, gets the already-checked message.
        if (CheckManager.isBeingChecked(player)) {
            Player existingChecker = CheckManager.getChecker(player);
            if (existingChecker != null && existingChecker.equals(checker)) {
                // Calls CheckManager directly rather than CheckBase.endCheck, so the success sound
                // plays once, from CheckManager.
                CheckManager.endCheck(player);
                sender.sendMessage(MessageUtils.format(plugin.getConfig().getString("messages.check.ended"), player, sender));
                return true;
            }
            sender.sendMessage(MessageUtils.format(plugin.getConfig().getString("messages.errors.already-checked"), player, sender));
            return false;
        }

        // startCheck only schedules the teleport, so the started message reaches the sender before
        // the player is moved.
        startCheck(player, checker);
        sender.sendMessage(MessageUtils.format(plugin.getConfig().getString("messages.check.started"), player, sender));
        return true;
    }
}
