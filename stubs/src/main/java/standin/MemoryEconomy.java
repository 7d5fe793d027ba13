// Stand-in server (not a real economy plug-in): balances kept in memory, served through the Vault Economy API.
package standin;

import java.util.*;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;
import org.bukkit.OfflinePlayer;

/**
 * Keeps balances in memory by player UUID, with 0 for players never set; withdrawals and deposits
 * reject negative amounts or overdrafts with a FAILURE response and otherwise store the new sum.
 */
public final class MemoryEconomy implements Economy {
    private final Map<UUID, Double> balances = new HashMap<>();

    public synchronized void set(OfflinePlayer player, double amount) { balances.put(player.getUniqueId(), amount); }

    @Override public synchronized double getBalance(OfflinePlayer player) { return balances.getOrDefault(player.getUniqueId(), 0.0); }

    @Override public boolean has(OfflinePlayer player, double amount) { return getBalance(player) >= amount; }

    @Override public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0) return new EconomyResponse(0, balance, ResponseType.FAILURE, "Cannot withdraw negative funds");
        if (balance < amount) return new EconomyResponse(0, balance, ResponseType.FAILURE, "Insufficient funds");
        set(player, balance - amount);
        return new EconomyResponse(amount, balance - amount, ResponseType.SUCCESS, null);
    }

    @Override public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        double balance = getBalance(player);
        if (amount < 0) return new EconomyResponse(0, balance, ResponseType.FAILURE, "Cannot deposit negative funds");
        set(player, balance + amount);
        return new EconomyResponse(amount, balance + amount, ResponseType.SUCCESS, null);
    }

    @Override public String format(double amount) { return "$" + String.format(Locale.ROOT, "%.2f", amount); }
}
