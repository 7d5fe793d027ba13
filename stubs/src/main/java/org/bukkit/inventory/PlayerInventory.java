// Stand-in for the Paper server API (not the real server): a player's 41 slots (0-8 hotbar, 9-35 main, 36-39 armour, 40 off hand).
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.Material;

public class PlayerInventory extends Inventory {
    private int held;

    public PlayerInventory(InventoryHolder owner) { super(owner, 41, Component.text("Inventory")); }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        held = slot;
    }

    /** The main-hand stack; an AIR stack when the hand is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack item = getItem(held);
        return item == null ? new ItemStack(Material.AIR) : item;
    }
}
