package net.zenreren.repair;

import org.bukkit.inventory.ItemStack;

/** A repairable stack found while scanning, with where it lives and what it costs. */
public final class RepairableItem {
    /**
     * This is the index into the player inventory at scan time.
     */
    private final int slot;
    /**
     * This is a clone taken at scan time and is not updated by later changes to the slot.
     */
    private final ItemStack snapshot;
    private final Quote quote;

    public RepairableItem(int slot, ItemStack snapshot, Quote quote) {
        this.slot = slot;
        this.snapshot = snapshot;
        this.quote = quote;
    }

    public int slot() { return slot; }

    public ItemStack snapshot() { return snapshot; }

    public Quote quote() { return quote; }

    public double cost() { return quote.cost(); }
}
