/*
 * Lists every configured shop on a paged chest menu for editing, with a button that starts
 * creating a new shop. refresh copies the shop registry and render draws one page, storing each
 * grid slot's shop id. A click looks the id up again in the registry and then opens either the
 * shop editor on a draft copy or a RepairMenu preview that reopens this browser when it closes.
 * Creating a shop closes the menu, asks for an id in chat, validates it, and opens the editor on a
 * blank draft or returns here.
 */
package net.zenreren.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.zenreren.RepairShopPlugin;
import net.zenreren.citizens.CitizensHook;
import net.zenreren.compat.Compat;
import net.zenreren.compat.Mats;
import net.zenreren.compat.Text;
import net.zenreren.config.Messages;
import net.zenreren.config.ShopConfig;
import net.zenreren.config.ShopDraft;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * A paginated list of every configured shop, plus a "create shop" button.
 */
public final class ShopBrowserMenu implements Menu {

    /**
     * Same 21-slot grid as the repair menu: columns 1 to 7 of rows 1 to 3.
     */
    private static final int[] SHOP_SLOTS =
            {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};

    private static final int SLOT_PREV = 45;
    private static final int SLOT_CREATE = 49;
    private static final int SLOT_CLOSE = 50;
    private static final int SLOT_NEXT = 53;

    private final RepairShopPlugin plugin;
    private final Player player;
    private final Inventory inventory;
    /**
     * Holds shop ids rather than ShopConfig objects, so a click always resolves to the registry's
     * current entry.
     */
    private final Map<Integer, String> slotIndex = new HashMap<>();

    private List<ShopConfig> shops = new ArrayList<>();
    private int page;

    private ShopBrowserMenu(RepairShopPlugin plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
        this.inventory = Compat.text().createInventory(this, 54, plugin.messages().get("editor.browser-title"));
    }

    public static void open(RepairShopPlugin plugin, Player player) {
        ShopBrowserMenu menu = new ShopBrowserMenu(plugin, player);
        menu.refresh();
        player.openInventory(menu.inventory);
    }

    @Override
    public Inventory getInventory() { return inventory; }

    @Override
    public Player player() { return player; }

    @Override
    public void handleClick(InventoryClickEvent event) {
        int slot = event.getSlot();

        if (slot == SLOT_CLOSE) {
            player.closeInventory();
            return;
        }
        // A previous or next click that cannot move falls through to the slot lookup, which finds
        // nothing for these slots and ignores the click.
        if (slot == SLOT_PREV && page > 0) {
            page--;
            render();
            return;
        }
        if (slot == SLOT_NEXT && page < pageCount() - 1) {
            page++;
            render();
            return;
        }
        if (slot == SLOT_CREATE) {
            create();
            return;
        }

        String id = slotIndex.get(slot);
        ShopConfig shop = id == null ? null : plugin.shops().get(id);
        // A shop removed from the registry since the page was drawn resolves to null and the click
        // is ignored.
        if (shop == null) {
            return;
        }

        // Shift-click renders the shop as players see it; ordinary click edits it.
        if (event.getClick().isShiftClick()) {
            // The return callback builds a fresh browser, so the player comes back on the first
            // page.
            RepairMenu.preview(plugin, player, shop, () -> open(plugin, player));
        } else {
            // The editor receives a draft made from the shop rather than the live config.
            ShopEditorMenu.open(plugin, player, ShopDraft.of(shop));
        }
    }

    private void create() {
        // The inventory is closed so the player can type the id into the prompt.
        player.closeInventory();
        plugin.prompts().ask(player, "editor.prompt-new-id", input -> {
            // Ids are lowercased with the root locale, so the result does not depend on the
            // server's language settings.
            String idCandidate = input.toLowerCase(Locale.ROOT);
            // rejectId returns null for an acceptable id and otherwise a key suffix, which is
            // turned into an editor message key.
            String problem = plugin.shops().rejectId(idCandidate);
            if (problem != null) {
                plugin.messages().send(player, "editor." + problem, "shop", idCandidate);
                open(plugin, player);
                return;
            }
            ShopEditorMenu.open(plugin, player, ShopDraft.blank(idCandidate));
        }, () -> open(plugin, player));
    }

    private void refresh() {
        shops = new ArrayList<>(plugin.shops().all());
        if (page >= pageCount()) {
            page = pageCount() - 1;
        }
        render();
    }

    private void render() {
        Messages m = plugin.messages();
        slotIndex.clear();

        ItemStack pane = Icons.simple(Mats.FILLER, Text.empty());
        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, pane);
        }
        for (int i = 0; i < SHOP_SLOTS.length; i++) {
            inventory.setItem(SHOP_SLOTS[i], null);
        }

        if (shops.isEmpty()) {
            // Index 10 is slot 22, the middle of the grid.
            inventory.setItem(SHOP_SLOTS[10], Icons.of(Mats.INFO, m.lore("editor.browser-empty-name"),
                    m.lore("editor.browser-empty-lore")));
        } else {
            int start = page * SHOP_SLOTS.length;
            for (int i = 0; i < SHOP_SLOTS.length; i++) {
                int index = start + i;
                if (index >= shops.size()) break;

                ShopConfig shop = shops.get(index);
                inventory.setItem(SHOP_SLOTS[i], icon(shop));
                slotIndex.put(SHOP_SLOTS[i], shop.id());
            }
        }

        inventory.setItem(SLOT_CREATE, Icons.of(Mats.YES,
                m.lore("editor.browser-create-name"),
                m.lore("editor.browser-create-lore"),
                m.lore("editor.browser-create-click")));
        inventory.setItem(SLOT_CLOSE, Icons.simple(Mats.CLOSE, m.lore("gui.close-name")));

        if (pageCount() > 1) {
            List<Text> pageLore = Collections.singletonList(
                    m.lore("gui.page-indicator", "page", page + 1, "pages", pageCount()));
            if (page > 0) {
                inventory.setItem(SLOT_PREV, Icons.of(Mats.PAGE, m.lore("gui.prev-page"), pageLore));
            }
            if (page < pageCount() - 1) {
                inventory.setItem(SLOT_NEXT, Icons.of(Mats.PAGE, m.lore("gui.next-page"), pageLore));
            }
        }
    }

    private ItemStack icon(ShopConfig shop) {
        Messages m = plugin.messages();
        List<Text> lore = new ArrayList<>();

        // A null or blank title shows the global GUI title, the same fallback RepairMenu uses.
        String title = shop.title() == null || shop.title().trim().isEmpty()
                ? plugin.pricing().guiTitle() : shop.title();
        lore.add(m.lore("editor.browser-shop-title").append(Icons.render(title)));
        lore.add(m.lore("editor.browser-shop-multiplier",
                "multiplier", String.format(Locale.ROOT, "%.2f", shop.priceMultiplier())));
        lore.add(m.lore("editor.browser-shop-permission",
                "permission", shop.permission().trim().isEmpty() ? "-" : shop.permission()));
        lore.add(m.lore("editor.browser-shop-tiers",
                "tiers", shop.allowedTiers().isEmpty() ? "all" : join(shop.allowedTiers())));
        lore.add(m.lore("editor.browser-shop-denied", "count", shop.deniedMaterials().size()));
        // NPC counts are shown only while the Citizens hook is active.
        if (plugin.citizensHooked()) {
            lore.add(m.lore("editor.browser-shop-npcs", "count", npcCount(shop.id())));
        }
        lore.add(Text.empty());
        lore.add(m.lore("editor.browser-shop-edit"));
        lore.add(m.lore("editor.browser-shop-preview"));

        return Icons.of(Mats.ANVIL, m.lore("editor.browser-shop-name", "shop", shop.id()), lore);
    }

    private static String join(Iterable<String> values) {
        StringBuilder out = new StringBuilder();
        for (String v : values) {
            // A comma and space go between values only, so a single value has no separator and an
            // empty input gives an empty string.
            if (out.length() > 0) {
                out.append(", ");
            }
            out.append(v);
        }
        return out.toString();
    }

    private int npcCount(String shopId) {
        try {
            return CitizensHook.countAssigned(shopId);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private int pageCount() {
        // Ceiling division with a minimum of 1, so an empty registry still has one page.
        return Math.max(1, (int) Math.ceil(shops.size() / (double) SHOP_SLOTS.length));
    }
}
