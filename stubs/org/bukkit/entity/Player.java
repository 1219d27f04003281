// Stand-in for Bukkit's Player: a name, its permissions and a location.
package org.bukkit.entity;

import java.util.List;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public class Player implements CommandSender {

	private String name;
	private List<String> permissions;
	private Location location;

	public Player(String name, List<String> permissions) {
		this.name = name;
		this.permissions = permissions;
	}

	public String getName() {
		return name;
	}

	public boolean hasPermission(String permission) {
		return permissions.contains(permission);
	}

	public Location getLocation() {
		return location;
	}

	/**
	 * Bukkit's teleport returns a boolean; this returns nothing and prints the move.
	 */
	public void teleport(Location location) {
		this.location = location;
		System.out.println(name + " is now at " + location);
	}

	public void sendMessage(String message) {
		System.out.println("[" + name + "] " + message);
	}
}
