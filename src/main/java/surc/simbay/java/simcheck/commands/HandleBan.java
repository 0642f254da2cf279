/*
 * Sends the configured leave message about a player to a moderator, then runs each command listed
 * under ban.commands with %player% replaced by that player's name.
 */
package surc.simbay.java.simcheck.commands;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import surc.simbay.java.simcheck.SIMCheck;
import surc.simbay.java.simcheck.util.MessageUtils;

public class HandleBan {
    private final SIMCheck plugin;

    public HandleBan(SIMCheck plugin) {
        this.plugin = plugin;
    }

    public void handleBan(Player player, CommandSender moderator) {
        String leaveMessage = MessageUtils.format(plugin.getConfig().getString("messages.check.leave"), player, moderator);
        moderator.sendMessage(leaveMessage);

        // Commands are dispatched with the moderator as sender, so they run under the moderator's
        // permissions. An empty or missing list dispatches nothing.
        plugin.getConfig().getStringList("ban.commands").forEach(command -> {
            String formattedCommand = command.replace("%player%", player.getName());
            Bukkit.dispatchCommand(moderator, formattedCommand);
        });
    }
}
