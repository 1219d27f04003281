/*
 * Records where a player dies and lets them return there with /back, which can charge a Vault
 * economy price unless the player has back.bypass. A death stores the location in an in-memory map
 * keyed by the Player object, and a quit, a kick or most successful /back calls remove it. After
 * changes, the map is written to a comma-separated file as block coordinates. That file is read at
 * enable, but onEnable then clears the map and rewrites the file, and onDisable does the same.
 */
package mc.crystalsurvival.us;

import com.connorlinfoot.titleapi.TitleAPI;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener, CommandExecutor {

	/**
	 * Set only by setupEconomy. It is used only while vault is true, and onEnable leaves vault
	 * true only when setupEconomy found a provider.
	 */
	private static Economy eco = null;
	private File saves;
	private boolean vault;
	/**
	 * Amount charged per /back when Vault is used. If it is zero or below at enable, Vault is
	 * turned off.
	 */
	private int price;
	private String currency;
	/**
	 * Holds at most one return point per player, because a new death replaces the old one.
	 */
	private HashMap<Player, Location> locations = new HashMap<>();
	private Logger log = Logger.getLogger("Minecraft");

	@Override
	public void onEnable() {
		vault = getConfig().getBoolean("vault.use");
		price = getConfig().getInt("vault.price");
		currency = getConfig().getString("vault.currency");
		load();
		loadConfig();
		getServer().getPluginManager().registerEvents(this, this);
		getCommand("back").setExecutor(this);
		// If Vault is missing, the feature is off whatever the config says.
		if (getServer().getPluginManager().getPlugin("Vault") == null) {
			log.info("[Back]: Vault could not be found.");
			this.vault = false;
		} else if (this.vault) {
			// A non-positive price with vault.use on turns Vault off, in the saved config and for
			// this run.
			if (price > 0) {
				log.info("[Back]: Vault found!");
				// If no Economy service is registered, eco stays null, setupEconomy returns false
				// and /back stays free.
				this.vault = setupEconomy();
			} else {
				log.warning("[Back]: Error while attempting to use Vault");
				this.vault = false;
				this.getConfig().set("vault.use", false);
				this.saveConfig();
			}
		} else {
			log.info("[Back]: Vault found, will not be used.");
		}
		locations.clear();
		save();
	}

	private void loadConfig() {
		// Fills keys missing from the config file with the bundled defaults, writes the file, then
		// rereads it.
		getConfig().options().copyDefaults(true);
		saveConfig();
		reloadConfig();
	}

	private boolean setupEconomy() {
		RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager()
				.getRegistration(Economy.class);

		if (economyProvider != null) {
			eco = economyProvider.getProvider();
		}

		return eco != null;
	}

	/**
	 * Returns true only on the free teleport path and the paid path, including a refusal for lack
	 * of money. Every other path returns false, and for that return value Bukkit shows the
	 * command's usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		if (sender instanceof Player) {
			Player player = (Player) sender;
			if (args.length == 0) {
				if ((player.hasPermission("back.bypass")) || (player.hasPermission("back.use"))) {
					if (!vault) {
						if (locations.containsKey(player)) {
							Location where = locations.get(player);
							player.teleport(where);
							player.sendMessage(getConfig().getString("tplast").replace("&", "§"));
							// Only the exact text true turns on the title.
							if (getConfig().getString("Title.use").equals("true")) {
								TitleAPI.sendTitle(player, 20, 60, 60,
										getConfig().getString("Title.message").replace("&", "§"),
										getConfig().getString("Title.subtitle").replace("&", "§"));
							}
							locations.remove(player);
							return true;
						} else {
							player.sendMessage(getConfig().getString("Nolocation").replace("&", "§"));
						}
					} else {
						if (locations.containsKey(player)) {
							Location where = locations.get(player);
							if (!player.hasPermission("back.bypass")) {
								// Compares the balance with the whole price. With price 50, a
								// balance of 49.99 gets NEnoughM and keeps the stored location. A
								// balance of 50 teleports the player and then withdraws 50.
								if (eco.getBalance(player.getName()) >= price) {
									player.teleport(where);
									player.sendMessage(getConfig().getString("tplast").replace("&", "§"));
									player.sendMessage(ChatColor.RED + getConfig().getString("Charge").replace("&", "§") + " " + currency + price + ".");
									eco.withdrawPlayer(player.getName(), price);
									locations.remove(player);
									if (getConfig().getString("Title.use").equals("true")) {
										TitleAPI.sendTitle(player, 20, 60, 60,
												getConfig().getString("Title.message").replace("&", "§"),
												getConfig().getString("Title.subtitle").replace("&", "§"));
									}
								} else {
									player.sendMessage(getConfig().getString("NEnoughM").replace("&", "§"));
								}
								return true;
							} else {
								// A bypass player travels free here, and the location is not
								// removed, so /back can be used again until the next death, quit
								// or kick.
								player.teleport(where);
								player.sendMessage(getConfig().getString("tplast").replace("&", "§"));
								if (getConfig().getString("Title.use").equals("true")) {
									TitleAPI.sendTitle(player, 20, 60, 60,
											getConfig().getString("Title.message").replace("&", "§"),
											getConfig().getString("Title.subtitle").replace("&", "§"));
								}
							}
						} else {
							player.sendMessage(getConfig().getString("Nolocation").replace("&", "§"));
						}
					}
				} else {
					player.sendMessage(getConfig().getString("NoPermission").replace("&", "§"));
				}
			}
			// Runs separately from the check above, so it only acts when arguments were given.
			if (args.length > 0) {
				if ((player.hasPermission("back.bypass")) || (player.hasPermission("back.back"))) {
					player.sendMessage(ChatColor.RED + "Too many arguements.");
				} else {
					player.sendMessage(ChatColor.RED + "You don't have permission to do that.");
				}
			}
		} else {
			if (args.length == 0) {
				sender.sendMessage(ChatColor.RED + "Player Only Plugin");
			}
			if (args.length > 0) {
				sender.sendMessage(getConfig().getString("toomany").replace("&", "§"));
			}
		}
		return false;
	}

	@EventHandler
	public void onPlayerDeath(PlayerDeathEvent event) {
		Player player = event.getEntity();
		Location loc = player.getLocation();
		// The save here writes the map without this player before the new death point is added.
		// The final save then writes it with the new point.
		if (locations.containsKey(player)) {
			locations.remove(player);
			save();
		}
		locations.put(player, loc);
		// Players with back.bypass get youcan. Others get youcanTwo only if they hold back.back.
		if (player.hasPermission("back.bypass")) {
			player.sendMessage(getConfig().getString("youcan").replace("&", "§"));
		} else {
			if (player.hasPermission("back.back")) {
				player.sendMessage(getConfig().getString("youcanTwo").replace("&", "§"));
			}
		}
		save();
	}

	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		Player player = event.getPlayer();
		if (locations.containsKey(player)) {
			locations.remove(player);
			save();
		}
	}

	@EventHandler
	public void onPlayerKick(PlayerKickEvent event) {
		Player player = event.getPlayer();
		if (locations.containsKey(player)) {
			locations.remove(player);
			save();
		}
	}

	private void save() {
		try {
			// Truncates the file each time, so the file mirrors the current map and nothing older.
			FileOutputStream out = new FileOutputStream(saves);
			PrintStream printer = new PrintStream(out);
			// One line per player: name,x,y,z,world
			for (Map.Entry<Player, Location> entry : locations.entrySet()) {
				String player = entry.getKey().getName();
				Location loc = entry.getValue();
				String w = loc.getWorld().getName();
				// Block coordinates floor the exact position, so x 10.7 becomes 10 and x -0.5
				// becomes -1. Yaw and pitch are not stored.
				int x = loc.getBlockX();
				int y = loc.getBlockY();
				int z = loc.getBlockZ();
				printer.println(player + "," + x + "," + y + "," + z + "," + w);
			}
			printer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void load() {
		try {
			// The path is relative to the server's working directory.
			this.saves = new File("plugins/Back/Locations.dat");
			if (!this.saves.exists()) {
				new File("plugins/Back").mkdir();
				this.saves.createNewFile();
			}
			FileInputStream in = new FileInputStream(this.saves);
			BufferedReader reader = new BufferedReader(new InputStreamReader(new DataInputStream(in)));
			String s;
			while ((s = reader.readLine()) != null) {
				String[] fields = s.split(",");
				// Each line must have at least five comma-separated fields. An exception stops
				// reading the rest of the file, but entries already added stay in the map.
				Player p = getServer().getPlayer(fields[0]);
				int x = Integer.parseInt(fields[1]);
				int y = Integer.parseInt(fields[2]);
				int z = Integer.parseInt(fields[3]);
				World w = getServer().getWorld(fields[4]);
				locations.put(p, new Location(w, x, y, z));
			}
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDisable() {
		// Clearing before saving leaves the file empty when the plugin stops.
		locations.clear();
		save();
	}
}
