/*
 * Enables the plug-in: stores itself for static access, writes the bundled config.yml if none
 * exists, binds four commands to executors that each hold this plug-in, registers the event
 * listener and opens the simcheck:updates channel both ways, with incoming messages going to
 * SIMCheckMessageListener.
 */
package surc.simbay.java.simcheck;

import org.bukkit.plugin.java.JavaPlugin;

import surc.simbay.java.simcheck.commands.AnyCheck;
import surc.simbay.java.simcheck.commands.CheckCommand;
import surc.simbay.java.simcheck.commands.ModCommand;
import surc.simbay.java.simcheck.commands.ReloadCommand;
import surc.simbay.java.simcheck.listeners.CheckListener;

public final class SIMCheck extends JavaPlugin {
    /**
     * Null until onEnable runs; getInstance hands out this value to code that has no plug-in
     * reference.
     */
    private static SIMCheck instance;

    public static SIMCheck getInstance() {
        return instance;
    }

    @Override
    public void onEnable() {
        // Set first: CheckManager reads the instance when its class is loaded.
        instance = this;
        saveDefaultConfig();

        // Each of these names must be declared in plugin.yml, since getCommand gives null for an
        // unknown name and setExecutor would then fail.
        getCommand("check").setExecutor(new CheckCommand(this));
        getCommand("anycheck").setExecutor(new AnyCheck(this));
        getCommand("mod").setExecutor(new ModCommand(this));
        getCommand("simcheckreload").setExecutor(new ReloadCommand(this));
        getServer().getPluginManager().registerEvents(new CheckListener(this), this);

        getServer().getMessenger().registerOutgoingPluginChannel(this, "simcheck:updates");
        getServer().getMessenger().registerIncomingPluginChannel(this, "simcheck:updates", new SIMCheckMessageListener());
    }
}
