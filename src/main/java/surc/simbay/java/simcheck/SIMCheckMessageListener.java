/*
 * Answers a plugin message on the simcheck:updates channel by gathering every online player
 * currently under check and sending the list back to the player the message came through, on the
 * same channel. The reply is built in memory with DataOutputStream, so a reader must take an int
 * count, then for each entry two modified-UTF strings (name, check kind) and an int.
 */
package surc.simbay.java.simcheck;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.plugin.messaging.PluginMessageListener;

import surc.simbay.java.simcheck.managers.CheckManager;

public class SIMCheckMessageListener implements PluginMessageListener {
    @Override
    public void onPluginMessageReceived(String channel, Player player, byte[] message) {
        if (channel.equals("simcheck:updates")) {
            Set<Player> playersOnCheck = new HashSet<>();
            for (Player p : SIMCheck.getInstance().getServer().getOnlinePlayers()) {
                if (CheckManager.isBeingChecked(p)) {
                    playersOnCheck.add(p);
                }
            }

            // Отправляем данные обратно
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream(); DataOutputStream dos = new DataOutputStream(baos)) {
                // The count goes first so the receiver knows how many entries follow; it equals
                // the size of the set collected above.
                dos.writeInt(playersOnCheck.size());
                for (Player p : playersOnCheck) {
                    dos.writeUTF(p.getName());
                    // Any check type other than discord, compared case-insensitively, is reported
                    // as ANYDESK.
                    String status = CheckManager.getCheckType(p).equalsIgnoreCase("discord") ? "DISCORD" : "ANYDESK";
                    dos.writeUTF(status);
                    int secondsLeft = 10;
                    dos.writeInt(secondsLeft);
                }
                player.sendPluginMessage(SIMCheck.getInstance(), "simcheck:updates", baos.toByteArray());
            } catch (Exception e) {
                // A failure while writing or sending is only logged as a warning, and no reply is
                // sent.
                SIMCheck.getInstance().getLogger().warning("Ошибка отправки данных обновлений: " + e.getMessage());
            }
        }
    }
}
