package net.zenreren.compat;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.meta.ItemMeta;

/** Renders {@link Text} to whatever the running server understands. */
public interface TextBridge {

    /** Short name of this bridge. */
    String name();

    // ---- rendering primitives ------------------------------------------------

    String plain(Text text);

    /** Whether MiniMessage parsing accepts this source. */
    boolean parses(String mini);

    // ---- applying to Bukkit objects -------------------------------------------

    void send(CommandSender to, Text text);

    /**
     * The title is a Text so each bridge can render it in whatever form its server accepts.
     */
    Inventory createInventory(InventoryHolder holder, int size, Text title);

    void setName(ItemMeta meta, Text name);

    /**
     * Each list element becomes one lore line, in list order.
     */
    void setLore(ItemMeta meta, List<Text> lines);

    List<Text> getLore(ItemMeta meta);
}
