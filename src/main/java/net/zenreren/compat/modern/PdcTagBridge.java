/*
 * Keeps an item's repair count as an integer in its persistent data container, under a
 * plugin-scoped key named repairs. count reads the value and defaults to 0, and setCount writes it
 * by reapplying the item meta.
 */
package net.zenreren.compat.modern;

import net.zenreren.compat.TagBridge;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;

/** Repair count stored in the item's persistent data container. */
public final class PdcTagBridge implements TagBridge {

    private final NamespacedKey key;

    public PdcTagBridge(Plugin plugin) {
        // The key is namespaced by the plugin, so it only matches entries written under this
        // plugin's namespace.
        this.key = new NamespacedKey(plugin, "repairs");
    }

    public NamespacedKey key() {
        return key;
    }

    @Override
    public String name() {
        return "persistent-data";
    }

    @Override
    public boolean supported() {
        return true;
    }

    @Override
    public int count(ItemStack item) {
        final ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return 0;
        }
        // A missing entry reads as null and is reported as 0, so a never-repaired item looks the
        // same as an item without meta.
        final Integer count = meta.getPersistentDataContainer().get(key, PersistentDataType.INTEGER);
        return count == null ? 0 : count;
    }

    @Override
    public boolean setCount(ItemStack item, int count) {
        final ItemMeta meta = item.getItemMeta();
        if (meta == null) {
            return false;
        }
        // getItemMeta returns a copy, so the new value only reaches the item through setItemMeta,
        // and its result is returned.
        meta.getPersistentDataContainer().set(key, PersistentDataType.INTEGER, count);
        return item.setItemMeta(meta);
    }
}
