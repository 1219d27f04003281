// Stand-in for the Minecraft server, and the start: it loads the plug-in and runs typed lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bspfsystems.yamlconfiguration.file.YamlConfiguration;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {

	private PluginManager pluginManager = new PluginManager();
	private ServicesManager servicesManager = new ServicesManager();
	private Map<String, PluginCommand> commands = new HashMap<>();
	private Map<String, Player> players = new HashMap<>();
	private Map<String, World> worlds = new HashMap<>();

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	public PluginCommand getPluginCommand(String name) {
		return commands.get(name);
	}

	public Player getPlayer(String name) {
		return players.get(name);
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	/**
	 * Bukkit's Server has no main. This one first registers Vault and an Economy unless given
	 * novault, then enables the plug-in named in plugin.yml. It runs join, die, quit, kick, money
	 * and "name /command" lines from standard input until end or stop, then calls onDisable.
	 */
	public static void main(String[] args) throws Exception {
		Server server = new Server();
		Economy economy = new Economy();
		new File("plugins").mkdir();
		if (!Arrays.asList(args).contains("novault")) {
			server.pluginManager.addPlugin("Vault", new Plugin() {
			});
			server.servicesManager.register(Economy.class, economy);
		}
		YamlConfiguration description = YamlConfiguration.loadConfiguration(new InputStreamReader(Server.class.getResourceAsStream("/plugin.yml")));
		for (String name : description.getConfigurationSection("commands").getKeys(false)) {
			server.commands.put(name, new PluginCommand());
		}
		JavaPlugin plugin = (JavaPlugin) Class.forName(description.getString("main")).getConstructor().newInstance();
		plugin.init(server, description.getString("name"));
		plugin.onEnable();
		CommandSender console = message -> System.out.println("[console] " + message);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.equals("stop")) {
			String[] word = line.split(" ");
			if (word[0].equals("join")) {
				server.players.put(word[1], new Player(word[1], Arrays.asList(word).subList(2, word.length)));
			} else if (word[0].equals("die")) {
				Player player = server.players.get(word[1]);
				player.teleport(new Location(server.worlds.computeIfAbsent(word[2], World::new), Double.parseDouble(word[3]), Double.parseDouble(word[4]), Double.parseDouble(word[5])));
				server.pluginManager.callEvent(new PlayerDeathEvent(player));
			} else if (word[0].equals("quit")) {
				server.pluginManager.callEvent(new PlayerQuitEvent(server.players.remove(word[1])));
			} else if (word[0].equals("kick")) {
				server.pluginManager.callEvent(new PlayerKickEvent(server.players.remove(word[1])));
			} else if (word[0].equals("money")) {
				economy.depositPlayer(word[1], Double.parseDouble(word[2]));
			} else if (word.length > 1 && word[1].startsWith("/")) {
				CommandSender sender = word[0].equals("console") ? console : server.players.get(word[0]);
				String label = word[1].substring(1);
				server.commands.get(label).execute(sender, label, Arrays.copyOfRange(word, 2, word.length));
			}
		}
		plugin.onDisable();
	}
}
