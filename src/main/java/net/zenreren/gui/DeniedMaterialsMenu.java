/*
 * Shows a six-row editor for a ShopDraft's denied material set. open builds the menu and calls
 * refresh, which copies the set into a list, clamps the page and calls render. render repaints the
 * border, the material icons and the buttons, and rebuilds slotIndex so handleClick can map a
 * clicked slot back to a material. handleClick routes the fixed button slots and otherwise removes
 * the clicked material. Edits go straight into the draft's live set. Typed input closes the
 * inventory, prompts, and then opens a fresh menu on the same draft.
 */
package net.zenreren.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zenreren.RepairShopPlugin;
import net.zenreren.compat.Compat;
import net.zenreren.compat.Materials;
import net.zenreren.compat.Mats;
import net.zenreren.compat.Sounds;
import net.zenreren.compat.Text;
import net.zenreren.config.Messages;
import net.zenreren.config.ShopDraft;
import net.zenreren.util.Items;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Editor for a shop's {@code denied-materials} list: one icon per denied
 * material, click to remove, with buttons to add the held item or type a name.
 */
public final class DeniedMaterialsMenu implements Menu {

    /** Three rows of seven material icons inside the border. */
    private static final int[] ITEM_SLOTS = {
            10, 11, 12, 13, 14, 15, 16,
            19, 20, 21, 22, 23, 24, 25,
            28, 29, 30, 31, 32, 33, 34
    };
    /**
     * Bottom-row buttons. Each value is a case label in handleClick, so the values must stay
     * distinct and outside ITEM_SLOTS.
     */
    private static final int SLOT_PREV = 45;
    private static final int SLOT_ADD_HELD = 47;
    private static final int SLOT_ADD_TYPED = 49;
    private static final int SLOT_CLEAR = 51;
    private static final int SLOT_BACK = 50;
    private static final int SLOT_NEXT = 53;

    private final RepairShopPlugin plugin;
    private final Player player;
    private final ShopDraft draft;
    private final Inventory inventory;

    /** Slot to material, refreshed whenever the menu is rendered. */
    private final Map<Integer, Material> slotIndex = new HashMap<>();
    /**
     * Snapshot taken by refresh. render and pageCount page through this list, so a change to the
     * draft only appears after the next refresh.
     */
    private List<Material> denied = new ArrayList<>();
    /**
     * Zero-based page index, kept within 0..pageCount()-1 by refresh and by the bounds checks on
     * the page buttons.
     */
    private int page;

    private DeniedMaterialsMenu(RepairShopPlugin plugin, Player player, ShopDraft draft) {
        this.plugin = plugin;
        this.player = player;
        this.draft = draft;
        // 54 slots give six rows: three rows of icons framed by border, and a bottom row of
        // buttons.
        this.inventory = Compat.text().createInventory(this, 54,
                plugin.messages().get("editor.denied-title", "shop", draft.id()));
    }

    public static void open(RepairShopPlugin plugin, Player player, ShopDraft draft) {
        DeniedMaterialsMenu menu = new DeniedMaterialsMenu(plugin, player, draft);
        // The menu must be rendered before it is shown, or the inventory and slotIndex would be
        // empty.
        menu.refresh();
        player.openInventory(menu.inventory);
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }

    @Override
    public Player player() {
        return player;
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        int slot = event.getSlot();
        switch (slot) {
            case SLOT_PREV -> {
                if (page > 0) {
                    page--;
                    render();
                }
            }
            case SLOT_NEXT -> {
                // Paging only re-renders, because the denied list itself has not changed.
                if (page < pageCount() - 1) {
                    page++;
                    render();
                }
            }
            case SLOT_ADD_HELD -> addHeld();
            case SLOT_ADD_TYPED -> addTyped();
            case SLOT_CLEAR -> {
                // An empty set makes the clear button do nothing, so no message or sound is sent.
                if (!draft.deniedMaterials().isEmpty()) {
                    draft.deniedMaterials().clear();
                    plugin.messages().send(player, "editor.denied-cleared");
                    click();
                    refresh();
                }
            }
            case SLOT_BACK -> ShopEditorMenu.open(plugin, player, draft);
            default -> {
                // Border and button slots are never in slotIndex, so clicks on them fall through
                // here and do nothing.
                Material material = slotIndex.get(slot);
                if (material != null) {
                    draft.deniedMaterials().remove(material);
                    plugin.messages().send(player, "editor.denied-removed",
                            "material", Items.prettify(material));
                    click();
                    refresh();
                }
            }
        }
    }

    private void addHeld() {
        ItemStack held = player.getInventory().getItemInMainHand();
        if (Compat.items().isAir(held.getType())) {
            plugin.messages().send(player, "editor.denied-nothing-held");
            return;
        }
        add(held.getType());
        // refresh rather than render, so the new icon and the clear button's count pick up the
        // added material.
        refresh();
    }

    private void addTyped() {
        // Both the answer callback and the cancel callback open a new menu on the same draft, so
        // the page starts again at 0.
        player.closeInventory();
        plugin.prompts().ask(player, "editor.prompt-material", response -> {
            // Several materials may be separated by commas or spaces: "COAL_BLOCK DIRT".
            for (String token : response.split("[,\\s]+")) {
                // A leading separator yields an empty first token, e.g. " DIRT" splits to "" and
                // "DIRT", so blanks are skipped.
                if (token.trim().isEmpty()) {
                    continue;
                }
                Material material = Materials.match(token);
                if (material == null) {
                    plugin.messages().send(player, "editor.denied-unknown", "material", token);
                } else {
                    add(material);
                }
            }
            open(plugin, player, draft);
        }, () -> open(plugin, player, draft));
    }

    private void add(Material material) {
        // Set.add returns false for a duplicate. The draft's set is a LinkedHashSet, so a new
        // material lands at the end of the last page.
        if (!draft.deniedMaterials().add(material)) {
            plugin.messages().send(player, "editor.denied-already",
                    "material", Items.prettify(material));
            return;
        }
        plugin.messages().send(player, "editor.denied-added", "material", Items.prettify(material));
        // A material with no durability is still added; the player only gets a warning.
        if (material.getMaxDurability() <= 0) {
            plugin.messages().send(player, "editor.denied-not-repairable",
                    "material", Items.prettify(material));
        }
        click();
    }

    private void refresh() {
        denied = new ArrayList<>(draft.deniedMaterials());
        // Clamps after removals. For example, 22 entries on page 1 (the second page) drop to 20
        // after two removals, pageCount becomes 1 and the page moves back to 0. pageCount is never
        // below 1, so the page never goes negative.
        if (page >= pageCount()) {
            page = pageCount() - 1;
        }
        render();
    }

    private void render() {
        Messages messages = plugin.messages();
        slotIndex.clear();

        // Every slot is filled with filler first, which also overwrites page buttons left over
        // from an earlier render.
        ItemStack border = Icons.simple(Mats.FILLER, Text.empty());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            inventory.setItem(slot, border);
        }
        for (int slot : ITEM_SLOTS) {
            inventory.setItem(slot, null);
        }

        if (denied.isEmpty()) {
            // Index 10 of ITEM_SLOTS is slot 22, the centre of the icon grid.
            inventory.setItem(ITEM_SLOTS[10], Icons.of(Mats.INFO,
                    messages.lore("editor.denied-empty-name"),
                    messages.lore("editor.denied-empty-lore")));
        } else {
            // Each page holds 21 icons, so page 1 shows list entries 21 to 41.
            int offset = page * ITEM_SLOTS.length;
            for (int i = 0; i < ITEM_SLOTS.length && offset + i < denied.size(); i++) {
                Material material = denied.get(offset + i);
                inventory.setItem(ITEM_SLOTS[i], Icons.of(displayable(material),
                        messages.lore("editor.denied-entry-name", "material", Items.prettify(material)),
                        Arrays.asList(
                                messages.lore("editor.denied-entry-id", "id", material.name()),
                                Text.empty(),
                                messages.lore("editor.denied-entry-click")
                        )));
                slotIndex.put(ITEM_SLOTS[i], material);
            }
        }

        // The held-item hint reflects the main hand at render time and stays unchanged until the
        // next render.
        ItemStack held = player.getInventory().getItemInMainHand();
        inventory.setItem(SLOT_ADD_HELD, Icons.of(Mats.ADD_HELD,
                messages.lore("editor.denied-add-held-name"),
                Compat.items().isAir(held.getType())
                        ? messages.lore("editor.denied-add-held-empty")
                        : messages.lore("editor.denied-add-held-lore",
                        "material", Items.prettify(held.getType()))));

        inventory.setItem(SLOT_ADD_TYPED, Icons.of(Mats.BOOK_WRITABLE,
                messages.lore("editor.denied-add-typed-name"),
                messages.lore("editor.denied-add-typed-lore")));

        inventory.setItem(SLOT_CLEAR, Icons.of(Mats.CLEAR,
                messages.lore("editor.denied-clear-name"),
                messages.lore("editor.denied-clear-lore", "count", denied.size())));

        inventory.setItem(SLOT_BACK, Icons.simple(Mats.PAGE, messages.lore("editor.back-name")));

        if (pageCount() > 1) {
            List<Text> pageLore = Collections.singletonList(messages.lore("gui.page-indicator",
                    "page", page + 1, "pages", pageCount()));
            // A page button only appears when there is a page in that direction. Otherwise the
            // slot keeps its filler, and handleClick repeats the same bounds check.
            if (page > 0) {
                inventory.setItem(SLOT_PREV, Icons.of(Mats.PAGE,
                        messages.lore("gui.prev-page"), pageLore));
            }
            if (page < pageCount() - 1) {
                inventory.setItem(SLOT_NEXT, Icons.of(Mats.PAGE,
                        messages.lore("gui.next-page"), pageLore));
            }
        }
    }

    /**
     * Air is shown as a barrier too, since an air stack cannot carry a name or lore.
     */
    private Material displayable(Material material) {
        // Materials without an item form are shown as a barrier.
        return Compat.items().isItemMaterial(material) && !Compat.items().isAir(material)
                ? material
                : Mats.material("BARRIER");
    }

    private int pageCount() {
        // For example, 0 entries give 1 page, 21 give 1, and 22 give 2.
        return Math.max(1, (int) Math.ceil(denied.size() / (double) ITEM_SLOTS.length));
    }

    private void click() {
        // This sound is played after every successful add, removal or clear.
        Sounds.play(player, Sounds.CLICK, 0.4f, 1.6f);
    }
}
