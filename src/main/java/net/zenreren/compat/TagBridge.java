package net.zenreren.compat;

import org.bukkit.inventory.ItemStack;

/** Access to the count tag stored on items. */
public interface TagBridge {

    /**
     * Short identifier of the implementation; the fallback uses "none".
     */
    String name();

    boolean supported();

    /** @return tag value, or 0 if absent */
    int count(ItemStack item);

    /** @return true if the tag could be written */
    boolean setCount(ItemStack item, int count);
}
