// Stand-in for the Paper server API (not the real server): a command declared in a plug-in's plugin.yml.
package org.bukkit.command;

public final class PluginCommand extends Command {
    private final String usage;
    private CommandExecutor executor;

    public PluginCommand(String name, String usage) {
        super(name);
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }

    /** Runs the executor; on false (or no executor) sends the usage line(s). */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (executor != null && executor.onCommand(sender, this, label, args)) return true;
        for (String line : usage.replace("<command>", label).split("\n")) sender.sendMessage(line);
        return false;
    }
}
