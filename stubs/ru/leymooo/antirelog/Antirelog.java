// Stand-in for the Antirelog plug-in, written from SIMCheck's calls alone: it tells whether a player is in PvP.
package ru.leymooo.antirelog;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Antirelog extends JavaPlugin {
    private final PvpManager pvpManager = new PvpManager();

    @Override
    public void onEnable() {
        Bukkit.getPluginManager().registerEvents(pvpManager, this);
    }

    public PvpManager getPvpManager() {
        return pvpManager;
    }
}
