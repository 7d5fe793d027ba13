package net.zenreren;

import net.zenreren.citizens.CitizensHook;
import net.zenreren.compat.Compat;
import net.zenreren.config.Messages;
import net.zenreren.config.PricingConfig;
import net.zenreren.config.ShopManager;
import net.zenreren.economy.EconomyHook;
import net.zenreren.gui.MenuListener;
import net.zenreren.log.RepairLog;
import net.zenreren.repair.RepairCostCalculator;
import net.zenreren.util.ChatPrompts;

import org.bukkit.Bukkit;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plugin itself: loads the configuration, hooks Vault and Citizens, and wires the menus, the
 * chat prompts and the command together.
 */
public final class RepairShopPlugin extends JavaPlugin {

    private final PricingConfig pricing = new PricingConfig();
    private final Messages messages = new Messages(this);
    private final ShopManager shops = new ShopManager(this);
    private final RepairLog log = new RepairLog(this);
    private final EconomyHook economy = new EconomyHook();
    private final RepairCostCalculator calculator = new RepairCostCalculator(this);
    private final ChatPrompts prompts = new ChatPrompts(this);
    private boolean citizensHooked;

    @Override
    public void onEnable() {
        Compat.init(this);
        reloadAll();

        // Every price and payment goes through the economy, so without one there is nothing to do.
        if (!economy.setup()) {
            getLogger().severe("No economy provider is registered with Vault; RepairShop needs one"
                    + " (install an economy plugin). Disabling.");
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }
        PluginManager plugins = Bukkit.getPluginManager();
        // CitizensHook touches the Citizens API, so it is only loaded when Citizens is running.
        if (plugins.isPluginEnabled("Citizens")) {
            plugins.registerEvents(new CitizensHook(this), this);
            citizensHooked = true;
        }
        plugins.registerEvents(new MenuListener(), this);
        plugins.registerEvents(prompts, this);
        plugins.registerEvents(Compat.chatListener(prompts), this);
        getCommand("repairshop").setExecutor(new RepairShopCommand(this));

        Compat.logSummary(getLogger());
        log.prune();
    }

    /** (Re)reads config.yml, pricing, logging settings, messages.yml and the shops folder. */
    public void reloadAll() {
        saveDefaultConfig();
        reloadConfig();
        pricing.load(getConfig());
        log.load(getConfig());
        messages.reload();
        shops.load();
    }

    public Messages messages() { return messages; }
    public PricingConfig pricing() { return pricing; }
    public EconomyHook economy() { return economy; }
    public RepairCostCalculator calculator() { return calculator; }
    public RepairLog log() { return log; }
    public ShopManager shops() { return shops; }
    public ChatPrompts prompts() { return prompts; }
    public boolean citizensHooked() { return citizensHooked; }
}
