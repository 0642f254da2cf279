package surc.simbay.java.simcheck.util;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import surc.simbay.java.simcheck.SIMCheck;

public class MessageUtils {
    /**
     * Fills %prefix%, %player% and %checker% (a null player or sender leaves its placeholder as it
     * is) and turns '&' colour codes into section-sign codes.
     */
    public static String format(String message, Player player, CommandSender sender) {
        // settings.prefix must be in the config: getString then gives null, and String.replace
        // throws NullPointerException on a null replacement.
        String text = message.replace("%prefix%", SIMCheck.getInstance().getConfig().getString("settings.prefix"));
        if (player != null) {
            text = text.replace("%player%", player.getName());
        }
        if (sender != null) {
            text = text.replace("%checker%", sender.getName());
        }
        // Placeholders are filled before this conversion, so '&' codes inside a player name are
        // turned into colours too.
        return LegacyComponentSerializer.legacySection().serialize(LegacyComponentSerializer.legacyAmpersand().deserialize(text));
    }
}
