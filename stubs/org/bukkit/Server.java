// Stand-in for the Paper server API: one flat world, its players, the commands of plugin.yml files and the tick count.
package org.bukkit;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * A class in this stub; in Bukkit, Server is an interface that the server software implements.
 */
public class Server {
    private final File pluginsFolder;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Messenger messenger = new Messenger();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            System.out.println("[CONSOLE] " + message);
        }

        public boolean hasPermission(String permission) {
            return true;
        }

        public String getName() {
            return "CONSOLE";
        }
    };
    private int currentTick;

    public Server(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
    }

    /** Loads a plug-in from its plugin.yml description: creates the main class and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(Map<String, Object> description) throws ReflectiveOperationException {
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        String name = (String) description.get("name");
        plugin.initialize(name, new File(pluginsFolder, name));
        ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet().forEach(command -> commands.put(command, new Command()));
        ((Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of())).forEach((node, permission) -> {
            // Only a default of true is kept; Bukkit also grants op and not op defaults according
            // to operator status, which this stub ignores.
            if (Boolean.TRUE.equals(permission.get("default"))) {
                defaultPermissions.add(node.toLowerCase());
            }
        });
        pluginManager.enable(plugin);
        return plugin;
    }

    public boolean isDefaultPermission(String permission) {
        return defaultPermissions.contains(permission.toLowerCase());
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    /** Runs a registered command's executor; a command that no plug-in owns is answered to the sender. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        Command command = commands.get(words[0].toLowerCase());
        if (command == null || command.getExecutor() == null) {
            sender.sendMessage("Unknown command: " + commandLine);
            return false;
        }
        return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public Player join(String name) {
        Player player = new Player(name);
        players.put(name, player);
        return player;
    }

    public void remove(Player player) {
        player.setOnline(false);
        players.remove(player.getName());
    }

    /**
     * An exact, case-sensitive map lookup here; Bukkit's getPlayerExact ignores case.
     */
    public Player getPlayerExact(String name) {
        return players.get(name);
    }

    public Player getPlayer(UUID id) {
        return players.values().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public Collection<Player> getOnlinePlayers() {
        return List.copyOf(players.values());
    }

    public void tick() {
        currentTick++;
        scheduler.runDue(currentTick);
    }

    public int getCurrentTick() {
        return currentTick;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Messenger getMessenger() {
        return messenger;
    }
}
