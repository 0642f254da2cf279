/*
 * Lets a player who is under check send a line of text to whoever is checking them. After the
 * player and permission guards, the sender must be under check and give at least one word. The
 * words are joined with spaces and forwarded to the checker, prefixed with the configured prefix
 * and the sender's name, and the sender gets a success message.
 */
package surc.simbay.java.simcheck.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

import surc.simbay.java.simcheck.SIMCheck;
import surc.simbay.java.simcheck.managers.CheckManager;
import surc.simbay.java.simcheck.util.MessageUtils;

public class ModCommand implements CommandExecutor {
    private final SIMCheck plugin;

    public ModCommand(SIMCheck plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage(MessageUtils.format(plugin.getConfig().getString("messages.errors.not-player"), null, sender));
            return false;
        }

        Player player = (Player) sender;
        if (!sender.hasPermission(plugin.getConfig().getString("commands.mod.permission"))) {
            sender.sendMessage(MessageUtils.format(plugin.getConfig().getString("commands.mod.permission-message"), null, sender));
            return false;
        }

        // The sender must be the checked player, not the checker, since the lookup is keyed on the
        // sender.
        if (!CheckManager.isBeingChecked(player)) {
            player.sendMessage(MessageUtils.format(plugin.getConfig().getString("messages.mod.not-on-check"), null, sender));
            return false;
        }

        // The check-status test comes before the argument test, so a player not under check sees
        // not-on-check even with no text.
        if (args.length == 0) {
            player.sendMessage(MessageUtils.format(plugin.getConfig().getString("commands.mod.usage"), null, sender));
            return false;
        }

        // For example, args ["hi", "there"] become "hi there".
        String message = String.join(" ", args);
        Player checker = CheckManager.getChecker(player);
        // With no recorded checker nothing is forwarded and no confirmation appears, yet the
        // command still returns true.
        if (checker != null) {
            checker.sendMessage(MessageUtils.format(plugin.getConfig().getString("settings.prefix") + " &7" + player.getName() + " » &f" + message, player, checker));
            player.sendMessage(MessageUtils.format(plugin.getConfig().getString("messages.mod.success"), null, sender));
        }
        return true;
    }
}
