// Stand-in for the Paper server API (not the real server): static access to the one running server.
package org.bukkit;

import net.kyori.adventure.text.Component;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static PluginManager plugins;
    private static BukkitScheduler scheduler;
    private static ServicesManager services;

    static { reset(); }

    private Bukkit() {}

    /** Forgets the previous server: fresh plug-in manager, scheduler and services (console use). */
    public static void reset() {
        // Real Bukkit has no reset; there the server is set once.
        if (scheduler != null) scheduler.shutdown();
        plugins = new PluginManager();
        scheduler = new BukkitScheduler();
        services = new ServicesManager();
    }

    public static PluginManager getPluginManager() { return plugins; }
    public static BukkitScheduler getScheduler() { return scheduler; }
    public static ServicesManager getServicesManager() { return services; }
    /**
     * Always this fixed string, unlike the real server, which reports its own build.
     */
    public static String getBukkitVersion() { return "1.21.1-R0.1-SNAPSHOT"; }

    public static Inventory createInventory(InventoryHolder holder, int size, Component title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Inventory size must be a multiple of 9 from 9 to 54, not " + size);
        }
        return new Inventory(holder, size, title);
    }

    public static Inventory createInventory(InventoryHolder holder, int size, String title) {
        return createInventory(holder, size, Component.text(title));
    }
}
