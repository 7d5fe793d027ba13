package net.zenreren.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.zenreren.RepairShopPlugin;
import net.zenreren.compat.Compat;
import net.zenreren.compat.Mats;
import net.zenreren.compat.Sounds;
import net.zenreren.compat.Text;
import net.zenreren.config.Messages;
import net.zenreren.config.ShopDraft;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Checkboxes for a shop's allowed material tiers. Clicking a tier toggles it;
 * shift-clicking keeps only that tier. "Allow every tier" clears the list,
 * which this menu shows as "no restriction".
 */
public final class TierPickerMenu implements Menu {

    /** Slots for up to 21 tiers, skipping the border. */
    private static final int[] TIER_SLOTS = {
        10, 11, 12, 13, 14, 15, 16,
        19, 20, 21, 22, 23, 24, 25,
        28, 29, 30, 31, 32, 33, 34
    };

    /**
     * Both sit in the bottom row of the 54-slot inventory, outside the tier grid.
     */
    private static final int SLOT_ALLOW_ALL = 48;
    private static final int SLOT_BACK = 50;

    /** Purely cosmetic icon per tier; unknown tiers fall back to paper. */
    private static final Map<String, String> TIER_ICONS = new HashMap<>();

    static {
        // Keys must match the tier names from the pricing config exactly, case included.
        TIER_ICONS.put("WOOD", Mats.TIER_WOOD);
        TIER_ICONS.put("LEATHER", Mats.TIER_LEATHER);
        TIER_ICONS.put("STONE", Mats.TIER_STONE);
        TIER_ICONS.put("GOLD", Mats.TIER_GOLD);
        TIER_ICONS.put("CHAINMAIL", Mats.TIER_CHAINMAIL);
        TIER_ICONS.put("IRON", Mats.TIER_IRON);
        TIER_ICONS.put("TURTLE", Mats.TIER_TURTLE);
        TIER_ICONS.put("DIAMOND", Mats.TIER_DIAMOND);
        TIER_ICONS.put("NETHERITE", Mats.TIER_NETHERITE);
        TIER_ICONS.put("ELYTRA", Mats.TIER_ELYTRA);
        TIER_ICONS.put("SPECIAL", Mats.TIER_SPECIAL);
    }

    private final RepairShopPlugin plugin;
    private final Player player;
    private final ShopDraft draft;
    private final Inventory inventory;

    /** Tiers in config order, matching the checkbox slots. */
    private final List<String> tiers;

    /** Slot → tier name, for click resolution. */
    private final Map<Integer, String> slotIndex = new HashMap<>();

    private TierPickerMenu(RepairShopPlugin plugin, Player player, ShopDraft draft) {
        this.plugin = plugin;
        this.player = player;
        this.draft = draft;
        // The tier names are captured once. Index i in this list is shown in TIER_SLOTS[i].
        this.tiers = new ArrayList<>(plugin.pricing().tiers().keySet());
        this.inventory = Compat.text().createInventory(this, 54,
            plugin.messages().get("editor.tiers-title", "shop", draft.id()));
    }

    public static void open(RepairShopPlugin plugin, Player player, ShopDraft draft) {
        TierPickerMenu menu = new TierPickerMenu(plugin, player, draft);
        menu.render();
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
        if (slot == SLOT_BACK) {
            // Opens a new editor on the same draft, so changes made here carry over unsaved.
            ShopEditorMenu.open(plugin, player, draft);
            return;
        }
        if (slot == SLOT_ALLOW_ALL) {
            // An empty set is the unrestricted state, not "none allowed".
            draft.allowedTiers(Collections.emptySet());
            click();
            render();
            return;
        }
        // Only slots filled by the last render resolve. Filler and tiers beyond the 21 slots give
        // null and are ignored.
        String tier = slotIndex.get(slot);
        if (tier == null) {
            return;
        }

        if (event.getClick().isShiftClick()) {
            // Shift-click goes straight to the setter and skips the empty check and the all-tiers
            // check in toggle.
            draft.allowedTiers(Collections.singletonList(tier));
        } else if (!toggle(tier)) {
            return; // refused (would have emptied the list); toggle already told the player
        }
        click();
        render();
    }

    /**
     * Toggles one tier. Returns false when the toggle had to be refused because
     * it would leave the selection empty.
     */
    private boolean toggle(String tier) {
        // Resolve "no restriction" to an explicit set before removing from it,
        // otherwise un-ticking the first tier would have nothing to remove.
        Set<String> chosen = new LinkedHashSet<String>(
            draft.allowedTiers().isEmpty() ? tiers : draft.allowedTiers());

        // Example: with config tiers WOOD, STONE and IRON and no restriction, un-ticking STONE
        // leaves {WOOD, IRON}.
        if (chosen.remove(tier)) {
            // Refused because storing an empty set would mean every tier is allowed, the opposite
            // of what was clicked.
            if (chosen.isEmpty()) {
                plugin.messages().send(player, "editor.tiers-need-one");
                return false;
            }
        } else {
            // Keep the ladder in its canonical order rather than click order.
            Set<String> ordered = new LinkedHashSet<String>();
            for (int i = 0; i < tiers.size(); i++) {
                String candidate = tiers.get(i);
                if (candidate.equals(tier) || chosen.contains(candidate)) {
                    ordered.add(candidate);
                }
            }
            for (String extra : chosen) {
                if (!tiers.contains(extra)) {
                    ordered.add(extra); // unknown tier names are kept, after the known ones
                }
            }
            chosen = ordered;
        }

        // Exactly the config's tiers is stored as the unrestricted case.
        draft.allowedTiers(chosen.size() == tiers.size() && chosen.containsAll(tiers)
            ? Collections.<String>emptySet() : chosen);
        return true;
    }

    private void render() {
        Messages messages = plugin.messages();
        // Rebuilt from scratch on each render so slot lookups match what is shown.
        slotIndex.clear();
        ItemStack pane = Icons.simple(Mats.FILLER, Text.empty());
        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, pane);
        }

        boolean allowAll = draft.allowedTiers().isEmpty();
        // Stops at the shorter list, so tiers past the 21st slot get no checkbox.
        for (int i = 0; i < tiers.size() && i < TIER_SLOTS.length; i++) {
            String tier = tiers.get(i);
            boolean allowed = allowAll || draft.allowedTiers().contains(tier);

            List<Text> lore = new ArrayList<>();
            lore.add(allowed ? messages.lore("editor.tier-allowed") : messages.lore("editor.tier-refused"));
            lore.add(messages.lore("editor.tier-value",
                "cost", plugin.economy().format(plugin.pricing().tiers().get(tier))));
            lore.add(Text.empty());
            lore.add(messages.lore(allowed ? "editor.tier-click-off" : "editor.tier-click-on"));
            lore.add(messages.lore("editor.tier-click-only"));

            String icon = TIER_ICONS.get(tier);
            inventory.setItem(TIER_SLOTS[i], Icons.of(icon == null ? Mats.INFO : icon,
                messages.lore("editor.tier-name", "tier", tier), lore, allowed));
            slotIndex.put(TIER_SLOTS[i], tier);
        }

        List<Text> anyLore = new ArrayList<>();
        anyLore.add(allowAll ? messages.lore("editor.tiers-all-active")
            : messages.lore("editor.tiers-all-inactive", "count", draft.allowedTiers().size()));
        anyLore.add(Text.empty());
        anyLore.add(messages.lore("editor.tiers-all-click"));
        inventory.setItem(SLOT_ALLOW_ALL, Icons.of(Mats.TIERS_ALL,
            messages.lore("editor.tiers-all-name"), anyLore, allowAll));

        inventory.setItem(SLOT_BACK, Icons.simple(Mats.PAGE, messages.lore("editor.back-name")));
    }

    private void click() {
        Sounds.play(player, Sounds.CLICK, 0.4F, 1.6F);
    }
}
