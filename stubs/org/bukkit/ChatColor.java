// Stand-in for Bukkit's ChatColor.
package org.bukkit;

/**
 * Only RED exists; Bukkit has every color.
 */
public enum ChatColor {
	RED;

	@Override
	public String toString() {
		return "§c";
	}
}
