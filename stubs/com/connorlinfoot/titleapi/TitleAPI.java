// Stand-in for TitleAPI: no game screen here, so it prints the title.
package com.connorlinfoot.titleapi;

import org.bukkit.entity.Player;

public class TitleAPI {

	public static void sendTitle(Player player, int fadeIn, int stay, int fadeOut, String title, String subtitle) {
		System.out.println("[" + player.getName() + " title] " + title + " / " + subtitle);
	}
}
