// Stand-in for Bukkit's PluginCommand: runs its executor.
package org.bukkit.command;

public class PluginCommand extends Command {

	private CommandExecutor executor;

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	public void execute(CommandSender sender, String label, String[] args) {
		// The result is ignored; Bukkit sends usage on false.
		executor.onCommand(sender, this, label, args);
	}
}
