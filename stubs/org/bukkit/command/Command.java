// Stand-in for the Paper server API: a command of a plugin.yml, run by the executor that the plug-in sets.
package org.bukkit.command;

public class Command {
    private CommandExecutor executor;

    public CommandExecutor getExecutor() {
        return executor;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }
}
