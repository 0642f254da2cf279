// Stand-in for the Paper server API: an online player whose received messages, titles, sounds,
// teleports and plugin messages are kept and printed.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

public class Player implements Entity, CommandSender {
    public final List<String> received = new ArrayList<>();
    private final String name;
    private final UUID id;
    private final Set<String> permissions = new HashSet<>();
    private Location location = new Location(0.5, World.GROUND + 1, 0.5);
    private boolean op;
    private boolean online = true;
    private boolean allowFlight;
    private boolean flying;

    public Player(String name) {
        this.name = name;
        // Hashes the bare name, while Bukkit's offline-mode UUID hashes "OfflinePlayer:" before
        // the name.
        this.id = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    private void receive(String line) {
        received.add(line);
        System.out.println("[" + name + "] " + line);
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return id;
    }

    public EntityType getType() {
        return EntityType.PLAYER;
    }

    public World getWorld() {
        // Returns a new World on each call, unlike Bukkit, which returns the world the player is
        // in.
        return new World();
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void grant(String permission) {
        permissions.add(permission.toLowerCase());
    }

    public boolean hasPermission(String permission) {
        return op || permissions.contains(permission.toLowerCase()) || Bukkit.getServer().isDefaultPermission(permission);
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean getAllowFlight() {
        return allowFlight;
    }

    public void setAllowFlight(boolean allowFlight) {
        this.allowFlight = allowFlight;
    }

    public boolean isFlying() {
        return flying;
    }

    public void setFlying(boolean flying) {
        this.flying = flying;
    }

    public Location getLocation() {
        return location;
    }

    /** A move of the player's own, which the console applies once no handler cancels it. */
    public void moveTo(Location to) {
        location = to;
    }

    public boolean teleport(Location to) {
        // Always succeeds and fires no event, unlike Bukkit, which calls PlayerTeleportEvent and
        // returns false when it is cancelled.
        location = to;
        receive("teleport " + to);
        return true;
    }

    public void sendMessage(String message) {
        receive(message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        receive("title " + title + " | " + subtitle);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        receive("sound " + sound);
    }

    public void sendPluginMessage(JavaPlugin source, String channel, byte[] message) {
        if (!Bukkit.getServer().getMessenger().isOutgoing(channel)) {
            throw new IllegalArgumentException("Channel not registered: " + channel);
        }
        receive(channel + " " + HexFormat.of().formatHex(message));
    }
}
