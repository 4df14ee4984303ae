// Stand-in for Vault's economy: a balance per player, starting at nothing.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

public class Economy {

    private final Map<UUID, Double> balances = new HashMap<>();

    public double getBalance(Player player) {
        return balances.getOrDefault(player.getUniqueId(), 0.0);
    }

    public void setBalance(Player player, double amount) {
        balances.put(player.getUniqueId(), amount);
    }

    public boolean has(Player player, double amount) {
        return getBalance(player) >= amount;
    }

    public EconomyResponse withdrawPlayer(Player player, double amount) {
        if (!has(player, amount)) return new EconomyResponse(false);
        setBalance(player, getBalance(player) - amount);
        return new EconomyResponse(true);
    }

    public EconomyResponse depositPlayer(Player player, double amount) {
        setBalance(player, getBalance(player) + amount);
        return new EconomyResponse(true);
    }

    public String format(double amount) {
        // Always dollars with two decimals; through Vault the format comes from the economy plugin
        // behind it.
        return String.format(Locale.ROOT, "$%.2f", amount);
    }
}
