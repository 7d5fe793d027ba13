// Stand-in for the Paper server API (not the real server): a human that can hold and view inventories.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.PlayerInventory;

public interface HumanEntity extends CommandSender, InventoryHolder {
    PlayerInventory getInventory();
    /** Opens this inventory, closing (with its close event) any inventory already open. */
    void openInventory(Inventory inventory);
    void closeInventory();
}
