// Stand-in for Bukkit's PlayerKickEvent.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

/**
 * Holds only the player; Bukkit's also carries a kick reason and message.
 */
public class PlayerKickEvent {

	private Player player;

	public PlayerKickEvent(Player player) {
		this.player = player;
	}

	public Player getPlayer() {
		return player;
	}
}
