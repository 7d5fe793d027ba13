package net.zenreren.gui;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryHolder;

/**
 * An inventory owned by this plugin. Every menu is its own {@link InventoryHolder}.
 */
public interface Menu extends InventoryHolder {

    /** The viewer this menu was opened for. */
    Player player();

    /** Handles a click in this menu. */
    void handleClick(InventoryClickEvent event);

    /** Called when the menu is closed. Defaults to doing nothing. */
    default void onClose() {
    }
}
