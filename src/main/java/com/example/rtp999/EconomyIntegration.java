/*
 * Wraps the Vault economy. The constructor looks up a registered provider once, and only when a
 * plugin named Vault is loaded; isEnabled reports whether one was found. The balance, charge and
 * refund calls pass straight to that provider and throw a NullPointerException without one, so
 * callers check isEnabled first. Only format falls back to plain two-decimal text.
 */
package com.example.rtp999;

import net.milkbowl.vault.economy.Economy;

import java.util.Locale;

import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class EconomyIntegration {

    private Economy economy;

    public EconomyIntegration(JavaPlugin plugin) {
        // Vault's economy is looked up only once, when this object is built.
        if (plugin.getServer().getPluginManager().getPlugin("Vault") == null) return;
        RegisteredServiceProvider<Economy> provider = plugin.getServer().getServicesManager().getRegistration(Economy.class);
        if (provider != null) economy = provider.getProvider();
    }

    public boolean isEnabled() {
        return economy != null;
    }

    public boolean hasEnough(Player player, double amount) {
        return economy.has(player, amount);
    }

    public double getBalance(Player player) {
        return economy.getBalance(player);
    }

    public boolean charge(Player player, double amount) {
        // True only if the provider reports that the withdrawal succeeded; refund puts the same
        // amount back as a deposit.
        return economy.withdrawPlayer(player, amount).transactionSuccess();
    }

    public void refund(Player player, double amount) {
        economy.depositPlayer(player, amount);
    }

    public String format(double amount) {
        // The world GUI shows the cost even when no economy is there.
        if (economy == null) return String.format(Locale.ROOT, "%.2f", amount);
        return economy.format(amount);
    }
}
