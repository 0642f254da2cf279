/*
 * Tells whether a command sender is an in-game player rather than, for example, the console.
 */
package surc.simbay.java.simcheck.util;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CommandChecker {
    public static boolean isPlayer(CommandSender sender) {
        return sender instanceof Player;
    }
}
