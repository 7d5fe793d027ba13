/*
 * A TagBridge that reports no tag support: every item reads a count of zero and every write is
 * refused.
 */
package net.zenreren.compat;

import org.bukkit.inventory.ItemStack;

/** Fallback that supports no tags. */
final class NoTagBridge implements TagBridge {

    @Override public String  name()      { return "none"; }
    @Override public boolean supported() { return false; }
    @Override public int     count(ItemStack item)            { return 0; }
    /**
     * Returning false tells callers that the count was not stored.
     */
    @Override public boolean setCount(ItemStack item, int n)  { return false; }
}
