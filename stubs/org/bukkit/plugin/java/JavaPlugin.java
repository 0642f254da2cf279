// Stand-in for the Paper server API: a plug-in with its data folder and its config.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;

public class JavaPlugin {
    private String name;
    private File dataFolder;
    private FileConfiguration config;

    public void initialize(String name, File dataFolder) {
        this.name = name;
        this.dataFolder = dataFolder;
    }

    public void onEnable() {
    }

    public String getName() {
        return name;
    }

    public Server getServer() {
        return Bukkit.getServer();
    }

    public Logger getLogger() {
        return Logger.getLogger(name);
    }

    public Command getCommand(String command) {
        return getServer().getCommand(command);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        // Reads only the data-folder file, while Bukkit also sets the bundled config.yml as
        // defaults for absent keys.
        config = new FileConfiguration(new File(dataFolder, "config.yml"));
    }

    /** Copies the bundled config.yml into the data folder when the file is absent. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (!file.exists()) {
            try (InputStream bundled = getClass().getResourceAsStream("/config.yml")) {
                Files.createDirectories(dataFolder.toPath());
                Files.copy(bundled, file.toPath());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
