// Stand-in for the Paper server API: plug-in message channels, outgoing and incoming.
package org.bukkit.plugin.messaging;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Messenger {
    private final Set<String> outgoing = new HashSet<>();
    private final Map<String, PluginMessageListener> incoming = new HashMap<>();

    public void registerOutgoingPluginChannel(JavaPlugin plugin, String channel) {
        outgoing.add(channel);
    }

    public void registerIncomingPluginChannel(JavaPlugin plugin, String channel, PluginMessageListener listener) {
        // Keeps only the last listener per channel; Bukkit keeps them all.
        incoming.put(channel, listener);
    }

    public boolean isOutgoing(String channel) {
        return outgoing.contains(channel);
    }

    /** A player's client sent a message: it reaches the listener of a registered incoming channel. */
    public void receive(Player player, String channel, byte[] message) {
        PluginMessageListener listener = incoming.get(channel);
        if (listener != null) {
            listener.onPluginMessageReceived(channel, player, message);
        }
    }
}
