/*
 * Looks up the economy provider registered with Bukkit's services manager through Vault and
 * forwards balance checks, withdrawals, refunds and formatting to it. setup() must have returned
 * true before any other method is called, because each one uses the stored provider directly.
 */
package net.zenreren.economy;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Thin wrapper around Vault's economy.
 */
public final class EconomyHook {

    private Economy economy;

    /** @return true if Vault has an economy provider registered */
    public boolean setup() {
        RegisteredServiceProvider<Economy> registration = Bukkit.getServicesManager().getRegistration(Economy.class);
        if (registration == null) {
            return false;
        }
        economy = registration.getProvider();
        return economy != null;
    }

    public double balance(OfflinePlayer player) {
        return economy.getBalance(player);
    }

    public boolean has(OfflinePlayer player, double amount) {
        return economy.has(player, amount);
    }

    /** @return true if the amount could be taken from the player */
    public boolean withdraw(OfflinePlayer player, double amount) {
        // Zero or negative amounts count as paid without contacting the provider.
        if (amount <= 0) {
            return true;
        }
        EconomyResponse response = economy.withdrawPlayer(player, amount);
        return response.transactionSuccess();
    }

    public void refund(OfflinePlayer player, double amount) {
        // Non-positive refunds are skipped, matching withdraw's handling of free amounts.
        if (amount > 0) {
            economy.depositPlayer(player, amount);
        }
    }

    public String format(double amount) {
        return economy.format(amount);
    }
}
