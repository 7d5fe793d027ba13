/*
 * Shows a paged chest menu of the player's repairable items at one shop and charges through the
 * economy hook to repair them one at a time or all at once. The calculator's scan fills the item
 * list, render paints it and records which grid slot shows which entry, and clicks resolve through
 * that slot map. Each repair re-checks the live inventory slot against the scanned snapshot,
 * withdraws the cost, clears damage, and refunds if the repair step fails. A confirming flag swaps
 * the whole view for a yes/no screen before repair-all, and a preview opened from the shop editor
 * hands control back through a callback when it closes.
 */
package net.zenreren.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zenreren.RepairShopPlugin;
import net.zenreren.compat.Compat;
import net.zenreren.compat.Mats;
import net.zenreren.compat.Sounds;
import net.zenreren.compat.TagBridge;
import net.zenreren.compat.Text;
import net.zenreren.config.Messages;
import net.zenreren.config.PricingConfig;
import net.zenreren.config.ShopConfig;
import net.zenreren.economy.EconomyHook;
import net.zenreren.repair.Quote;
import net.zenreren.repair.RepairableItem;
import net.zenreren.util.Items;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class RepairMenu implements Menu {

    /**
     * Three rows of seven slots (columns 1 to 7 of rows 1 to 3 in a six-row, 54-slot chest), so
     * one page holds 21 items.
     */
    private static final int[] ITEM_SLOTS =
            {10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34};

    private static final int SLOT_PREV = 45;
    private static final int SLOT_BALANCE = 48;
    private static final int SLOT_REPAIR_ALL = 49;
    private static final int SLOT_CLOSE = 50;
    private static final int SLOT_NEXT = 53;

    // Confirm view slots.
    private static final int CONFIRM_INFO = 13;
    private static final int CONFIRM_YES = 29;
    private static final int CONFIRM_NO = 33;

    private final RepairShopPlugin plugin;
    private final Player player;
    private final ShopConfig shop;
    private final Inventory inventory;

    /**
     * Result of the last scan in scan order, replaced on every refresh; paging and totals are
     * computed from this list.
     */
    private List<RepairableItem> items = new ArrayList<>();
    /**
     * Maps a chest slot to the entry drawn there on the current page; it is rebuilt on every
     * render so clicks never resolve to an entry from another page.
     */
    private final Map<Integer, RepairableItem> slotIndex = new HashMap<>();
    private int page;
    /**
     * While true, render draws only the confirm view and clicks other than yes and no are ignored.
     */
    private boolean confirming;

    /**
     * Where to return after a preview closes (editor preview only). Normal repair sessions leave this
     * {@code null}, in which case closing the menu simply closes it.
     */
    private Runnable returnTo;

    private RepairMenu(RepairShopPlugin plugin, Player player, ShopConfig shop) {
        this.plugin = plugin;
        this.player = player;
        this.shop = shop;

        // A null or blank shop title falls back to the global GUI title from pricing.
        String title = shop.title() != null && !shop.title().trim().isEmpty()
                ? shop.title() : plugin.pricing().guiTitle();
        this.inventory = Compat.text().createInventory(this, 54, Icons.render(title));
    }

    /**
     * Opens a full repair session at the given shop, refusing if the player may not use it.
     */
    public static boolean open(RepairShopPlugin plugin, Player player, ShopConfig shop) {
        // The preview entry point below builds the same menu without this mayUse check.
        if (!shop.mayUse(player)) {
            plugin.messages().send(player, "shop-no-permission");
            return false;
        }
        RepairMenu menu = new RepairMenu(plugin, player, shop);
        // refresh must run before the inventory is opened so the player never sees an empty chest.
        menu.refresh();
        player.openInventory(menu.inventory);
        return true;
    }

    /**
     * Opens a preview for the shop editor. Returns to {@code returnTo} when it closes.
     */
    public static void preview(RepairShopPlugin plugin, Player player, ShopConfig shop, Runnable returnTo) {
        RepairMenu menu = new RepairMenu(plugin, player, shop);
        menu.returnTo = returnTo;
        menu.refresh();
        player.openInventory(menu.inventory);
    }

    @Override
    public Inventory getInventory() { return inventory; }

    @Override
    public Player player() { return player; }

    @Override
    public void onClose() {
        // returnTo is cleared before scheduling, so a second close event cannot run the callback
        // twice; runTask defers it to a later tick rather than opening the next menu inside the
        // close handling.
        if (returnTo != null) {
            Runnable back = returnTo;
            returnTo = null;
            Bukkit.getScheduler().runTask(plugin, back);
        }
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        click(event.getSlot());
    }

    private void click(int slot) {
        // In the confirm view, slots 29 and 33 overlap ordinary grid slots, so this branch returns
        // before the normal slot checks can treat them as items.
        if (confirming) {
            if (slot == CONFIRM_YES) {
                confirming = false;
                performRepairAll();
            } else if (slot == CONFIRM_NO) {
                confirming = false;
                render();
            }
            return;
        }

        if (slot == SLOT_CLOSE) {
            player.closeInventory();
            return;
        }
        if (slot == SLOT_PREV) {
            if (page > 0) {
                page--;
                render();
            }
            return;
        }
        if (slot == SLOT_NEXT) {
            // pageCount is at least 1, so on a single page this test is never true and the button
            // does nothing.
            if (page < pageCount() - 1) {
                page++;
                render();
            }
            return;
        }
        if (slot == SLOT_REPAIR_ALL) {
            startRepairAll();
            return;
        }

        RepairableItem item = slotIndex.get(slot);
        if (item != null) {
            repairOne(item);
        }
    }

    /**
     * Repairs a single item after re-verifying it is still the item we priced.
     */
    private void repairOne(RepairableItem item) {
        EconomyHook economy = plugin.economy();
        Messages messages = plugin.messages();

        // The inventory slot recorded at scan time is read again because the player may have
        // moved, used or swapped the item since the menu was drawn.
        ItemStack live = player.getInventory().getItem(item.slot());
        // isSimilar compares type and meta but not stack size, so any change in damage or tags
        // counts as a different item.
        if (live == null || !live.isSimilar(item.snapshot())) {
            messages.send(player, "repair.item-changed");
            // Rescanning replaces the stale list so the next click works on current data.
            refresh();
            return;
        }

        double cost = item.cost();
        // Checking the balance first gives the cannot-afford message with both figures; the
        // withdraw result below still decides success.
        if (!economy.has(player, cost)) {
            messages.send(player, "repair.cannot-afford",
                    "cost", economy.format(cost),
                    "balance", economy.format(economy.balance(player)));
            return;
        }
        if (!economy.withdraw(player, cost)) {
            messages.send(player, "repair.failed");
            return;
        }
        // Money is taken before the repair, so a failed repair is undone by refunding the same
        // amount.
        if (!applyRepair(live, item.slot())) {
            economy.refund(player, cost);
            messages.send(player, "repair.failed");
            refresh();
            return;
        }

        messages.send(player, "repair.success",
                "item", Items.displayName(item.snapshot()),
                "cost", economy.format(cost));
        plugin.log().recordRepair(player, shop, item.snapshot(), item.quote(), cost);
        playRepairSound();
        refresh();
    }

    private void startRepairAll() {
        // An empty list makes the repair-all button do nothing, so neither the confirm view nor a
        // charge can happen.
        if (items.isEmpty()) return;
        EconomyHook economy = plugin.economy();
        double total = totalCost();

        // With partial repairs disabled the player must afford the whole total up front; with them
        // enabled this check is skipped and performRepairAll repairs what it can.
        if (!plugin.pricing().allowPartialRepairAll() && !economy.has(player, total)) {
            plugin.messages().send(player, "repair.cannot-afford",
                    "cost", economy.format(total),
                    "balance", economy.format(economy.balance(player)));
            return;
        }

        if (plugin.pricing().confirmRepairAll()) {
            confirming = true;
            render();
        } else {
            performRepairAll();
        }
    }

    /**
     * Repairs items cheapest-first, skipping those that changed or can't be afforded. Every success
     * is charged and logged on its own.
     */
    private void performRepairAll() {
        EconomyHook economy = plugin.economy();
        Messages messages = plugin.messages();

        // Sorting a copy leaves items, and with it the page layout, in scan order.
        List<RepairableItem> ordered = new ArrayList<>(items);
        // Cheapest first repairs the most items from a limited balance: with a balance of 10 and
        // costs 8, 3 and 4, the order 3, 4, 8 repairs two items for 7 and skips the 8.
        Collections.sort(ordered, new Comparator<RepairableItem>() {
            @Override
            public int compare(RepairableItem a, RepairableItem b) {
                return Double.compare(a.cost(), b.cost());
            }
        });

        int repaired = 0;
        int skipped = 0;
        double spent = 0;

        for (int i = 0; i < ordered.size(); i++) {
            RepairableItem entry = ordered.get(i);
            ItemStack live = player.getInventory().getItem(entry.slot());

            // Each of the four skip paths leaves the loop running, so one changed or unaffordable
            // item never stops the rest.
            if (live == null || !live.isSimilar(entry.snapshot())) {
                skipped++;
                continue;
            }

            double cost = entry.cost();
            if (!economy.has(player, cost)) {
                skipped++;
                continue;
            }
            if (!economy.withdraw(player, cost)) {
                skipped++;
                continue;
            }
            if (!applyRepair(live, entry.slot())) {
                economy.refund(player, cost);
                skipped++;
                continue;
            }

            plugin.log().recordRepair(player, shop, entry.snapshot(), entry.quote(), cost);
            spent += cost;
            repaired++;
        }

        // One repair is logged only per item; a batch record is added when two or more succeed.
        if (repaired > 1) {
            plugin.log().recordBatch(player, shop, repaired, spent);
        }

        // Any run with no success reports the cannot-afford message, using the total of the list
        // scanned before this run.
        if (repaired == 0) {
            messages.send(player, "repair.cannot-afford",
                    "cost", economy.format(totalCost()),
                    "balance", economy.format(economy.balance(player)));
        } else if (skipped > 0) {
            messages.send(player, "repair.partial-all",
                    "count", repaired,
                    "cost", economy.format(spent),
                    "skipped", skipped);
            playRepairSound();
        } else {
            messages.send(player, "repair.success-all",
                    "count", repaired,
                    "cost", economy.format(spent));
            playRepairSound();
        }
        // Rescanning drops the repaired items and redraws the balance.
        refresh();
    }

    /**
     * Clears the stack's damage and, with the work penalty enabled, bumps its repair-count tag, then
     * puts it back into the given slot.
     */
    private boolean applyRepair(ItemStack stack, int slot) {
        // A false result from clearing damage stops here before the tag or inventory is touched,
        // and the caller then refunds.
        if (!Compat.items().clearDamage(stack)) {
            return false;
        }

        TagBridge tags = Compat.tags();
        if (plugin.pricing().workPenaltyEnabled() && tags.supported()) {
            // The tag count is raised by one per repair, so quote.previousRepairs grows with each
            // repair made while the penalty is on.
            tags.setCount(stack, tags.count(stack) + 1);
        }
        // The stack is written back into the slot it was read from, then updateInventory pushes
        // the change to the client.
        player.getInventory().setItem(slot, stack);
        player.updateInventory();
        return true;
    }

    private void playRepairSound() {
        if (plugin.pricing().sound()) {
            Sounds.play(player, Sounds.ANVIL, 0.7f, 1.4f);
        }
    }

    // ----------------------------------------------------------------- rendering

    public void refresh() {
        items = plugin.calculator().scan(player, shop);
        // When the list shrinks, the page is clamped: going from 22 items (2 pages) to 21 items (1
        // page) moves page 1 back to page 0; pageCount is never below 1, so page never goes
        // negative.
        if (page >= pageCount()) {
            page = pageCount() - 1;
        }
        render();
    }

    private void render() {
        slotIndex.clear();

        ItemStack pane = Icons.simple(Mats.FILLER, Text.empty());
        // Every slot first gets a filler pane, so any slot not drawn below, including unused
        // buttons, shows filler.
        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, pane);
        }

        if (confirming) {
            renderConfirm();
            return;
        }

        // Clear the item grid before repainting it.
        for (int i = 0; i < ITEM_SLOTS.length; i++) {
            // Grid slots are then emptied so unused grid cells on a partly filled page are blank
            // instead of filler.
            inventory.setItem(ITEM_SLOTS[i], null);
        }

        Messages m = plugin.messages();
        EconomyHook economy = plugin.economy();

        if (items.isEmpty()) {
            // Index 10 of ITEM_SLOTS is slot 22, the middle of the grid.
            inventory.setItem(ITEM_SLOTS[10], Icons.simple(Mats.INFO, m.lore("gui.nothing-to-repair")));
        } else {
            // Page p shows entries p*21 up to p*21+20; page 1 starts at entry 21.
            int start = page * ITEM_SLOTS.length;
            for (int i = 0; i < ITEM_SLOTS.length; i++) {
                int index = start + i;
                if (index >= items.size()) break;

                RepairableItem entry = items.get(index);
                inventory.setItem(ITEM_SLOTS[i], icon(entry));
                slotIndex.put(ITEM_SLOTS[i], entry);
            }
        }

        List<Text> summary = new ArrayList<>();
        if (items.isEmpty()) {
            summary.add(m.lore("gui.repair-all-empty"));
        } else {
            summary.add(m.lore("gui.repair-all-count", "count", items.size()));
            summary.add(m.lore("gui.repair-all-total", "total", economy.format(totalCost())));
            summary.add(Text.empty());
            summary.add(m.lore("gui.repair-all-click"));
        }
        inventory.setItem(SLOT_REPAIR_ALL, Icons.of(Mats.ANVIL, m.lore("gui.repair-all-name"), summary));

        inventory.setItem(SLOT_BALANCE, Icons.of(Mats.COIN, m.lore("gui.balance-name"),
                m.lore("gui.balance-value", "balance", economy.format(economy.balance(player)))));
        inventory.setItem(SLOT_CLOSE, Icons.simple(Mats.CLOSE, m.lore("gui.close-name")));

        // Previous and next buttons appear only where a move is possible; elsewhere the filler
        // stays.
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

    private void renderConfirm() {
        Messages m = plugin.messages();
        inventory.setItem(CONFIRM_INFO, Icons.simple(Mats.BOOK_WRITABLE,
                m.lore("gui.confirm-title",
                        "count", items.size(),
                        "total", plugin.economy().format(totalCost()))));
        inventory.setItem(CONFIRM_YES, Icons.simple(Mats.YES, m.lore("gui.confirm-yes")));
        inventory.setItem(CONFIRM_NO, Icons.simple(Mats.NO, m.lore("gui.confirm-no")));
    }

    /**
     * Builds the display icon for one repairable item from a copy of its snapshot, then appends
     * pricing information.
     */
    private ItemStack icon(RepairableItem entry) {
        Messages m = plugin.messages();
        PricingConfig pricing = plugin.pricing();
        Quote quote = entry.quote();

        // The snapshot is cloned so the added pricing lore never alters the item being compared
        // against the live inventory.
        ItemStack icon = entry.snapshot().clone();
        ItemMeta meta = icon.getItemMeta();
        List<Text> lore = new ArrayList<>();

        // Keep the item's own lore at the top, untouched.
        if (meta != null) {
            List<Text> existing = Compat.text().getLore(meta);
            if (!existing.isEmpty()) {
                lore.addAll(existing);
                lore.add(Text.empty());
            }
        }

        lore.add(m.lore("gui.item-lore-durability",
                "current", quote.remaining(),
                "max", quote.maxDurability(),
                "percent", quote.remainingPercent()));
        lore.add(m.lore("gui.item-lore-cost", "cost", plugin.economy().format(quote.cost())));
        // Past repairs are listed only while the work penalty is enabled and the item has been
        // repaired before.
        if (pricing.workPenaltyEnabled() && quote.previousRepairs() > 0) {
            lore.add(m.lore("gui.item-lore-repairs", "count", quote.previousRepairs()));
        }
        lore.add(Text.empty());
        // Affordability is checked once per icon at render time, so this hint reflects the balance
        // when the page was drawn.
        lore.add(plugin.economy().has(player, quote.cost())
                ? m.lore("gui.item-lore-click")
                : m.lore("gui.item-lore-cannot-afford"));

        if (meta != null) {
            Compat.text().setLore(meta, lore);
            icon.setItemMeta(meta);
        }
        return icon;
    }

    private double totalCost() {
        double total = 0;
        for (int i = 0; i < items.size(); i++) {
            total += items.get(i).cost();
        }
        return total;
    }

    private int pageCount() {
        // Ceiling division with a minimum of 1: 0 items give 1 page, 21 give 1, 22 give 2.
        return Math.max(1, (int) Math.ceil(items.size() / (double) ITEM_SLOTS.length));
    }
}
