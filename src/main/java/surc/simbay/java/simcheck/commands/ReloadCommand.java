/*
 * Reloads the plugin configuration for senders holding the configured permission. The sender need
 * not be a player, so the console can run it too.
 */
package surc.simbay.java.simcheck.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

import surc.simbay.java.simcheck.SIMCheck;
import surc.simbay.java.simcheck.util.MessageUtils;

public class ReloadCommand implements CommandExecutor {
    private final SIMCheck plugin;

    public ReloadCommand(SIMCheck plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // The node is read from the currently loaded config, so a reload can change who may run
        // the next one.
        if (!sender.hasPermission(plugin.getConfig().getString("commands.reload.permission"))) {
            sender.sendMessage(MessageUtils.format(plugin.getConfig().getString("commands.reload.permission-message"), null, sender));
            return false;
        }

        // The command classes read settings through plugin.getConfig() on each call rather than
        // keeping copies, so reloaded messages, permissions and sounds take effect on their next
        // use.
        plugin.reloadConfig();
        sender.sendMessage(MessageUtils.format("%prefix% &aКонфигурация SIMCheck перезагружена!", null, sender));
        return true;
    }
}
