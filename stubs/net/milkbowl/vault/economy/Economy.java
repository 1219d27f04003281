// Stand-in for Vault's Economy, kept in memory.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

public class Economy {

	private Map<String, Double> balances = new HashMap<>();

	public double getBalance(String name) {
		return balances.getOrDefault(name, 0.0);
	}

	/**
	 * Vault's withdrawPlayer returns an EconomyResponse; this one returns nothing.
	 */
	public void withdrawPlayer(String name, double amount) {
		depositPlayer(name, -amount);
	}

	public void depositPlayer(String name, double amount) {
		balances.put(name, getBalance(name) + amount);
	}
}
