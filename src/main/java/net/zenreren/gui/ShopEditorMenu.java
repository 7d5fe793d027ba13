/*
 * Edits one shop draft in a 54-slot chest GUI. Clicks are routed by slot: some handlers change the
 * draft and end with render(), which redraws every slot from the draft, while others ask in chat,
 * open a sub-menu or the preview, or save, discard or delete the shop. Chat prompts, sub-menus and
 * the preview all close or replace this inventory, and the way back opens a fresh editor on the
 * same draft object, so edits carry across until saved or reverted. The leaving flag marks
 * deliberate exits so onClose warns only when the player closes the GUI with pending changes.
 * deleteArmed carries the two-click delete confirmation from one click to the next.
 */
package net.zenreren.gui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import net.zenreren.RepairShopPlugin;
import net.zenreren.citizens.CitizensHook;
import net.zenreren.compat.Compat;
import net.zenreren.compat.Mats;
import net.zenreren.compat.Sounds;
import net.zenreren.compat.Text;
import net.zenreren.config.Messages;
import net.zenreren.config.ShopDraft;
import net.zenreren.util.ChatPrompts;
import net.zenreren.util.Items;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Edits one {@link ShopDraft} in an in-game GUI. The field buttons change the
 * draft, and the save button writes it back to {@code shops/<id>.yml}. The
 * preview button swaps this inventory for {@link RepairMenu#preview}, and the
 * way back opens a new editor on the same draft, so unsaved changes survive.
 */
public final class ShopEditorMenu implements Menu {

    /**
     * Slot layout of the six-row chest: 4 is the middle of the top row, 10 to 16 sit in the second
     * row, 28 to 34 in the fourth, and 45 to 53 span the bottom row from its first to its last
     * column.
     */
    private static final int SLOT_INFO = 4;
    private static final int SLOT_TITLE = 10;
    private static final int SLOT_MULTIPLIER = 12;
    private static final int SLOT_PERMISSION = 14;
    private static final int SLOT_TIERS = 16;
    private static final int SLOT_DENIED = 28;
    private static final int SLOT_ASSIGN = 30;
    private static final int SLOT_PREVIEW = 32;
    private static final int SLOT_DUPLICATE = 34;
    private static final int SLOT_BACK = 45;
    private static final int SLOT_SAVE = 48;
    private static final int SLOT_DISCARD = 50;
    private static final int SLOT_DELETE = 53;

    private final RepairShopPlugin plugin;
    private final Player player;
    private final ShopDraft draft;
    private final Inventory inventory;

    /** Set once navigation leaves this inventory, so {@link #onClose} stays quiet. */
    private boolean leaving;

    /** Armed by the first click on the delete button. */
    private boolean deleteArmed;

    /**
     * Each instance owns one inventory built here. render() overwrites its contents, and the title
     * carries the shop id.
     */
    private ShopEditorMenu(RepairShopPlugin plugin, Player player, ShopDraft draft) {
        this.plugin = plugin;
        this.player = player;
        this.draft = draft;
        this.inventory = Compat.text().createInventory(this, 54,
            plugin.messages().get("editor.editor-title", "shop", draft.id()));
    }

    /**
     * Rendering before openInventory means the player never sees the empty inventory.
     */
    public static void open(RepairShopPlugin plugin, Player player, ShopDraft draft) {
        ShopEditorMenu menu = new ShopEditorMenu(plugin, player, draft);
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
    public void onClose() {
        // Deliberate exits set leaving first, so this warns only when the player closes the GUI
        // while the draft has unsaved changes.
        if (!leaving && draft.isDirty()) {
            plugin.messages().send(player, "editor.closed-unsaved", "shop", draft.id());
        }
    }

    @Override
    public void handleClick(InventoryClickEvent event) {
        int slot = event.getSlot();
        // The armed state is read before disarming so that the default case can tell whether the
        // delete icon still shows its confirmation and needs a redraw.
        boolean confirming = deleteArmed;
        if (slot != SLOT_DELETE) {
            deleteArmed = false; // any other button disarms the delete button
        }

        switch (slot) {
            case SLOT_TITLE:           editTitle(event.getClick()); break;
            case SLOT_MULTIPLIER:      editMultiplier(event.getClick()); break;
            case SLOT_PERMISSION:      editPermission(event.getClick()); break;
            case SLOT_TIERS:
                // Setting leaving before another menu replaces this inventory keeps the resulting
                // close from sending the unsaved-changes warning.
                leaving = true;
                TierPickerMenu.open(plugin, player, draft);
                break;
            case SLOT_DENIED:
                leaving = true;
                DeniedMaterialsMenu.open(plugin, player, draft);
                break;
            case SLOT_ASSIGN:          assignToNpc(); break;
            case SLOT_PREVIEW:         preview(); break;
            case SLOT_DUPLICATE:       duplicate(); break;
            case SLOT_BACK:
                leaving = true;
                ShopBrowserMenu.open(plugin, player);
                break;
            case SLOT_SAVE:            save(); break;
            case SLOT_DISCARD:         discard(); break;
            case SLOT_DELETE:          delete(); break;
            default:
                // A stray click on an inert slot disarms the delete button, so
                // the confirmation only ever survives one deliberate click.
                if (confirming) {
                    render();
                }
                break;
        }
    }

    // ------------------------------------------------------------------
    // Field editing
    // ------------------------------------------------------------------

    private void editTitle(ClickType click) {
        if (click.isRightClick()) {
            // A right-click resets the title without a chat prompt, then plays the click sound and
            // redraws.
            draft.title(""); // blank = fall back to the default title
            click();
            render();
            return;
        }
        // Input that Icons.isRenderable rejects leaves the title unchanged. prompt() still reopens
        // the editor afterwards, whether or not the input was accepted.
        prompt("editor.prompt-title", input -> {
            if (!Icons.isRenderable(input)) {
                plugin.messages().send(player, "editor.title-invalid", "title", input);
                return;
            }
            draft.title(input);
            plugin.messages().send(player, "editor.title-set", "title", input);
        });
    }

    private void editMultiplier(ClickType click) {
        // A plain click steps by 0.05 and a shift-click by 0.25. For example, 1.00 becomes 1.05 on
        // a left-click, then 0.80 after a shift-right-click.
        double step = click.isShiftClick() ? 0.25 : 0.05;
        if (click == ClickType.MIDDLE) {
            draft.priceMultiplier(1.0);
        } else if (click == ClickType.LEFT || click == ClickType.SHIFT_LEFT) {
            draft.priceMultiplier(draft.priceMultiplier() + step);
        } else if (click == ClickType.RIGHT || click == ClickType.SHIFT_RIGHT) {
            draft.priceMultiplier(draft.priceMultiplier() - step);
        } else {
            // Other click types, such as a double click or a number key, change nothing and get no
            // sound or redraw.
            return;
        }
        click();
        render();
    }

    private void editPermission(ClickType click) {
        if (click.isRightClick()) {
            // A right-click clears the permission. render() then shows the "none" line for an
            // empty or whitespace-only value.
            draft.permission("");
            click();
            render();
            return;
        }
        prompt("editor.prompt-permission", input -> {
            // The chat input is stored exactly as typed, with no validation.
            draft.permission(input);
            plugin.messages().send(player, "editor.permission-set", "permission", input);
        });
    }

    private void duplicate() {
        // The inventory is closed so the player can type the new id in chat. The cancel callback
        // reopens the editor on the original draft.
        leaving = true;
        player.closeInventory();
        plugin.prompts().ask(player, "editor.prompt-duplicate", input -> {
            // The id is lowercased with the root locale, so "Smithy" becomes "smithy". rejectId
            // returns null for an acceptable id, or else a key suffix appended to "editor.". A
            // rejected id returns the player to the original draft.
            String id = input.toLowerCase(Locale.ROOT);
            String rejection = plugin.shops().rejectId(id);
            if (rejection != null) {
                plugin.messages().send(player, "editor." + rejection, "shop", id);
                open(plugin, player, draft);
                return;
            }
            // The copy takes every editable field but gets the new id. It exists only in memory
            // until saved from the editor that opens on it, and the original draft's pending edits
            // are not written here.
            ShopDraft copy = ShopDraft.blank(id);
            copy.title(draft.title());
            copy.priceMultiplier(draft.priceMultiplier());
            copy.permission(draft.permission());
            copy.allowedTiers(draft.allowedTiers());
            copy.deniedMaterials().addAll(draft.deniedMaterials());
            plugin.messages().send(player, "editor.duplicated",
                "from", draft.id(), "shop", id);
            open(plugin, player, copy);
        }, () -> open(plugin, player, draft));
    }

    // ------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------

    private boolean save() {
        // The boolean result lets assignToNpc stop when the write fails. On failure the draft's
        // state is left untouched.
        try {
            plugin.shops().save(draft.toConfig());
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not write shop " + draft.id(), e);
            // String.valueOf turns a null exception message into the text "null" for the
            // placeholder.
            plugin.messages().send(player, "editor.save-failed", "error", String.valueOf(e.getMessage()));
            return false;
        }
        // isNew is read before markSaved so the message reflects whether this save created the
        // file or updated it.
        boolean wasNew = draft.isNew();
        draft.markSaved();
        plugin.messages().send(player, wasNew ? "editor.created" : "editor.saved", "shop", draft.id());
        Sounds.play(player, Sounds.ANVIL, 0.6F, 1.6F);
        render();
        return true;
    }

    private void discard() {
        // A never-saved draft has no stored version to revert to, so discarding it closes the
        // editor and drops the draft.
        if (draft.isNew()) {
            leaving = true;
            player.closeInventory();
            plugin.messages().send(player, "editor.discarded-new", "shop", draft.id());
            return;
        }
        // An existing shop is reverted in place, and the editor stays open on the restored values.
        draft.revert();
        plugin.messages().send(player, "editor.discarded", "shop", draft.id());
        render();
    }

    private void delete() {
        if (draft.isNew()) {
            return; // a shop that was never saved has no file to delete
        }
        // The first click only arms the button and redraws it as a confirmation. handleClick does
        // not disarm on this slot, so a second consecutive click reaches the deletion below.
        if (!deleteArmed) {
            deleteArmed = true;
            render();
            return;
        }
        // The button is disarmed before the attempt, so even a failed deletion needs two fresh
        // clicks to retry.
        deleteArmed = false;
        if (!plugin.shops().delete(draft.id())) {
            plugin.messages().send(player, "editor.delete-failed", "shop", draft.id());
            return;
        }
        plugin.messages().send(player, "editor.deleted", "shop", draft.id());
        leaving = true;
        ShopBrowserMenu.open(plugin, player);
    }

    private void assignToNpc() {
        // Without the Citizens hook, the player only gets a message and the draft is untouched.
        if (!plugin.citizensHooked()) {
            plugin.messages().send(player, "command.citizens-missing");
            return;
        }
        // Assignment goes by shop id, so new or changed drafts are saved first.
        if ((draft.isNew() || draft.isDirty()) && !save()) {
            return;
        }
        leaving = true;
        player.closeInventory();
        CitizensHook.assign(plugin, player, draft.id());
    }

    private void preview() {
        leaving = true;
        // The preview receives a config built from the draft at click time. Its callback reopens
        // the editor on the same draft object.
        RepairMenu.preview(plugin, player, draft.toConfig(),
            () -> open(plugin, player, draft));
    }

    // ------------------------------------------------------------------
    // Rendering
    // ------------------------------------------------------------------

    private void render() {
        Messages messages = plugin.messages();
        ItemStack pane = Icons.simple(Mats.FILLER, Text.empty());
        // Every slot is first reset to the filler pane, so a slot that is not set again, such as
        // delete for a new draft, shows filler instead of a stale icon.
        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, pane);
        }

        inventory.setItem(SLOT_INFO, infoIcon());

        // Title.
        String title = draft.title();
        // Trimming makes a whitespace-only title count as blank. The preview line renders the
        // effective title: the pricing default when blank, otherwise the draft's own title.
        boolean titleBlank = title.trim().isEmpty();
        List<Text> titleLore = new ArrayList<>();
        if (titleBlank) {
            titleLore.add(messages.lore("editor.title-default",
                "title", plugin.pricing().guiTitle()));
        } else {
            titleLore.add(messages.lore("editor.title-raw", "title", title));
        }
        titleLore.add(messages.lore("editor.title-preview")
            .append(Icons.render(titleBlank ? plugin.pricing().guiTitle() : title)));
        titleLore.add(Text.empty());
        titleLore.add(messages.lore("editor.title-click"));
        titleLore.add(messages.lore("editor.title-reset"));
        inventory.setItem(SLOT_TITLE, Icons.of(Mats.NAME_TAG,
            messages.lore("editor.title-name"), titleLore));

        // Multiplier.
        double multiplier = draft.priceMultiplier();
        inventory.setItem(SLOT_MULTIPLIER, Icons.of(Mats.COIN,
            messages.lore("editor.multiplier-name"),
            Arrays.asList(
                messages.lore("editor.multiplier-value", "multiplier", format(multiplier)),
                messages.lore("editor.multiplier-sample",
                    "item", Items.prettify(sampleItem()),
                    "cost", plugin.economy().format(sampleCost(multiplier))),
                Text.empty(),
                messages.lore("editor.multiplier-up"),
                messages.lore("editor.multiplier-down"),
                messages.lore("editor.multiplier-reset"))));

        // Permission.
        inventory.setItem(SLOT_PERMISSION, Icons.of(Mats.PERMISSION,
            messages.lore("editor.permission-name"),
            Arrays.asList(
                draft.permission().trim().isEmpty()
                    ? messages.lore("editor.permission-none")
                    : messages.lore("editor.permission-value", "permission", draft.permission()),
                Text.empty(),
                messages.lore("editor.permission-click"),
                messages.lore("editor.permission-clear"))));

        // Tiers.
        List<Text> tierLore = new ArrayList<>();
        // An empty tier list means every tier is allowed, the same convention the tier picker
        // stores.
        if (draft.allowedTiers().isEmpty()) {
            tierLore.add(messages.lore("editor.tiers-all"));
        } else {
            tierLore.add(messages.lore("editor.tiers-count", "count", draft.allowedTiers().size()));
            tierLore.add(messages.lore("editor.tiers-list", "tiers", join(draft.allowedTiers())));
        }
        tierLore.add(Text.empty());
        tierLore.add(messages.lore("editor.tiers-click"));
        inventory.setItem(SLOT_TIERS, Icons.of(Mats.TIER_NETHERITE,
            messages.lore("editor.tiers-name"), tierLore));

        // Denied materials.
        List<Text> deniedLore = new ArrayList<>();
        // The list line goes through summariseDenied, which caps how many names the lore shows.
        if (draft.deniedMaterials().isEmpty()) {
            deniedLore.add(messages.lore("editor.denied-none"));
        } else {
            deniedLore.add(messages.lore("editor.denied-count", "count", draft.deniedMaterials().size()));
            deniedLore.add(messages.lore("editor.denied-list", "materials", summariseDenied()));
        }
        deniedLore.add(Text.empty());
        deniedLore.add(messages.lore("editor.denied-click"));
        inventory.setItem(SLOT_DENIED, Icons.of("BARRIER",
            messages.lore("editor.denied-name"), deniedLore));

        // NPC assignment.
        List<Text> assignLore = new ArrayList<>();
        // With no Citizens hook, the icon explains why and shows no count or click hint. The extra
        // line warns that clicking will save first.
        if (!plugin.citizensHooked()) {
            assignLore.add(messages.lore("editor.assign-no-citizens"));
        } else {
            assignLore.add(messages.lore("editor.assign-npcs", "count", assignedNpcs()));
            assignLore.add(Text.empty());
            assignLore.add(messages.lore("editor.assign-click"));
            if (draft.isNew() || draft.isDirty()) {
                assignLore.add(messages.lore("editor.assign-saves-first"));
            }
        }
        inventory.setItem(SLOT_ASSIGN, Icons.of(Mats.NPC_EGG,
            messages.lore("editor.assign-name"), assignLore));

        // Preview / duplicate.
        inventory.setItem(SLOT_PREVIEW, Icons.of(Mats.PREVIEW,
            messages.lore("editor.preview-name"),
            messages.lore("editor.preview-lore"),
            messages.lore("editor.preview-click")));
        inventory.setItem(SLOT_DUPLICATE, Icons.of(Mats.BOOK,
            messages.lore("editor.duplicate-name"),
            messages.lore("editor.duplicate-lore"),
            messages.lore("editor.duplicate-click")));

        // Footer.
        inventory.setItem(SLOT_BACK, Icons.simple(Mats.PAGE, messages.lore("editor.back-name")));
        // The dirty state picks the save lore line and is also passed as the icon's trailing flag.
        boolean dirty = draft.isDirty();
        inventory.setItem(SLOT_SAVE, Icons.of(Mats.YES,
            messages.lore("editor.save-name"),
            Arrays.asList(
                dirty ? messages.lore("editor.save-dirty") : messages.lore("editor.save-clean"),
                messages.lore("editor.save-path", "file", "shops/" + draft.id() + ".yml")),
            dirty));
        inventory.setItem(SLOT_DISCARD, Icons.of(Mats.NO,
            messages.lore("editor.discard-name"),
            draft.isNew() ? messages.lore("editor.discard-new-lore")
                : messages.lore("editor.discard-lore")));

        // The delete icon appears only for shops that have been saved. This matches delete()
        // ignoring new drafts, which otherwise see filler in this slot.
        if (!draft.isNew()) {
            inventory.setItem(SLOT_DELETE, Icons.of(Mats.DELETE,
                messages.lore("editor.delete-name"),
                Collections.singletonList(deleteArmed
                    ? messages.lore("editor.delete-confirm")
                    : messages.lore("editor.delete-lore")),
                deleteArmed));
        }
    }

    private ItemStack infoIcon() {
        Messages messages = plugin.messages();
        List<Text> lore = new ArrayList<>();
        lore.add(messages.lore("editor.info-file", "file", "shops/" + draft.id() + ".yml"));
        // The checks run in order, so a new draft shows the "new" line even when it also has
        // changes.
        if (draft.isNew()) {
            lore.add(messages.lore("editor.info-new"));
        } else if (draft.isDirty()) {
            lore.add(messages.lore("editor.info-unsaved"));
        } else {
            lore.add(messages.lore("editor.info-saved"));
        }
        lore.add(Text.empty());
        lore.add(messages.lore("editor.info-hint"));
        return Icons.of(Mats.BOOK_WRITABLE,
            messages.lore("editor.info-name", "shop", draft.id()), lore);
    }

    // ------------------------------------------------------------------

    /** A representative item for the price-multiplier preview line. */
    private static Material sampleItem() {
        // The tool comes from a compat key, so it resolves to whatever material Mats maps for the
        // running server.
        return Mats.material(Mats.SAMPLE_TOOL);
    }

    private double sampleCost(double multiplier) {
        Material sample = sampleItem();
        // The cost is the base value for the sample's tier, times its type multiplier, times the
        // shop multiplier. For example, a base of 10, a type multiplier of 1.5 and a multiplier of
        // 1.20 give 18.0.
        return plugin.pricing().baseValue(sample, plugin.calculator().tierOf(sample))
            * plugin.pricing().typeMultiplier(sample) * multiplier;
    }

    private String summariseDenied() {
        // Show at most three names so the lore does not grow without bound.
        List<String> names = new ArrayList<>();
        Iterator<Material> it = draft.deniedMaterials().iterator();
        while (it.hasNext()) {
            // The ellipsis is added only when a fourth name exists: five materials give "A, B, C,
            // ...", while exactly three give "A, B, C". Names follow the set's iteration order.
            if (names.size() == 3) {
                names.add("...");
                break;
            }
            names.add(Items.prettify(it.next()));
        }
        return join(names);
    }

    private static String join(Iterable<String> values) {
        // Values are joined with ", ", so ["Wood", "Iron"] gives "Wood, Iron", and an empty input
        // gives "".
        StringBuilder out = new StringBuilder();
        for (String value : values) {
            if (out.length() > 0) {
                out.append(", ");
            }
            out.append(value);
        }
        return out.toString();
    }

    private int assignedNpcs() {
        try {
            // Catching Throwable also covers linkage errors from Citizens classes. The fallback of
            // 0 only affects the lore line.
            return CitizensHook.countAssigned(draft.id());
        } catch (Throwable ignored) {
            // Citizens not ready; the count is informational only.
            return 0;
        }
    }

    private void prompt(String messageKey, ChatPrompts.Answer answer) {
        // The inventory is closed so the answer can be typed in chat. After the answer is handled,
        // or after a cancel, a new editor opens on the same draft, which starts with leaving and
        // deleteArmed both false.
        leaving = true;
        player.closeInventory();
        plugin.prompts().ask(player, messageKey, input -> {
            answer.accept(input);
            open(plugin, player, draft);
        }, () -> open(plugin, player, draft));
    }

    private void click() {
        Sounds.play(player, Sounds.CLICK, 0.4F, 1.6F);
    }

    private static String format(double value) {
        // The root locale keeps a dot as the decimal separator, so 0.8 prints as "0.80" and 1.05
        // as "1.05".
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
