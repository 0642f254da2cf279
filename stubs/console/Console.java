// Stand-in for the Minecraft server's console: it starts the stand-in server with the Antirelog
// stand-in and SIMCheck (loaded from plugin.yml), then reads lines from standard input, running one
// server tick after each line.
package console;

import com.destroystokyo.paper.event.player.PlayerJumpEvent;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerAttemptPickupItemEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.yaml.snakeyaml.Yaml;

import ru.leymooo.antirelog.Antirelog;

public class Console {
    public final Server server;

    public Console(File pluginsFolder) throws IOException, ReflectiveOperationException {
        server = new Server(pluginsFolder);
        Bukkit.setServer(server);
        server.load(Map.of("name", "Antirelog", "main", Antirelog.class.getName()));
        try (InputStream pluginYml = Console.class.getResourceAsStream("/plugin.yml")) {
            System.out.println("Enabled " + server.load(new Yaml().load(pluginYml)).getName());
        }
    }

    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        Console console = new Console(new File("plugins"));
        Scanner input = new Scanner(System.in, StandardCharsets.UTF_8);
        while (input.hasNextLine()) {
            try {
                console.run(input.nextLine());
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
        }
    }

    /** Runs one console line, then one server tick (N ticks for "tick N"). */
    public void run(String line) {
        String[] words = line.trim().split(" +");
        int ticks = 1;
        switch (words[0]) {
            case "" -> { }
            case "join" -> server.join(words[1]);
            case "op" -> player(words[1]).setOp(true);
            case "perm" -> player(words[1]).grant(words[2]);
            case "console" -> server.dispatchCommand(server.getConsoleSender(), line.substring(line.indexOf('/') + 1));
            case "move" -> move(player(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
            case "jump" -> act(new PlayerJumpEvent(player(words[1])));
            case "drop" -> act(new PlayerDropItemEvent(player(words[1])));
            case "pickup" -> act(new PlayerAttemptPickupItemEvent(player(words[1])));
            case "place" -> act(new BlockPlaceEvent(player(words[1])));
            case "break" -> act(new BlockBreakEvent(player(words[1])));
            case "hit" -> act(new EntityDamageByEntityEvent(player(words[1]), player(words[2])));
            case "quit" -> leave(new PlayerQuitEvent(player(words[1])));
            case "kick" -> leave(new PlayerKickEvent(player(words[1])));
            case "updates" -> server.getMessenger().receive(player(words[1]), "simcheck:updates", new byte[0]);
            case "tick" -> ticks = Integer.parseInt(words[1]);
            default -> chat(player(words[0]), line.trim().substring(words[0].length() + 1));
        }
        // Unlike a real server, which ticks on its own twenty times a second, time moves here only
        // when a line is run.
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    private Player player(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return player;
    }

    /** Fires the event and tells whether it takes effect, that is, no handler cancelled it. */
    private boolean act(Event event) {
        server.getPluginManager().callEvent(event);
        System.out.println(event.getClass().getSimpleName() + (event.isCancelled() ? " cancelled" : " done"));
        return !event.isCancelled();
    }

    private void move(Player player, double dx, double dy, double dz) {
        Location to = player.getLocation().add(dx, dy, dz);
        if (act(new PlayerMoveEvent(player, player.getLocation(), to))) {
            player.moveTo(to);
        }
    }

    /**
     * A cancelled quit keeps the player online here, whereas Bukkit's PlayerQuitEvent cannot be
     * cancelled.
     */
    private void leave(PlayerEvent event) {
        if (act(event)) {
            server.remove(event.getPlayer());
        }
    }

    private void chat(Player player, String text) {
        if (text.startsWith("/")) {
            if (act(new PlayerCommandPreprocessEvent(player, text))) {
                server.dispatchCommand(player, text.substring(1));
            }
        } else if (act(new AsyncChatEvent(player, Component.text(text)))) {
            server.getOnlinePlayers().forEach(receiver -> receiver.sendMessage("<" + player.getName() + "> " + text));
        }
    }
}
