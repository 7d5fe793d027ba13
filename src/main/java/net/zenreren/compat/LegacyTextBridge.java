/*
 * Renders Text into legacy section-coded strings and applies them to chat, inventory titles, item
 * names and lore. Every output path goes through render, which concatenates each part's rendering;
 * titles are additionally cut to the legacy length unless long titles are allowed.
 */
package net.zenreren.compat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.meta.ItemMeta;

/** Text as legacy section-coded strings. */
final class LegacyTextBridge implements TextBridge {

    private final boolean hexSupported;
    /**
     * When false, inventory titles are clamped to LEGACY_TITLE_LIMIT characters.
     */
    private final boolean longTitles;

    LegacyTextBridge(boolean hexSupported, boolean longTitles) {
        this.hexSupported = hexSupported;
        this.longTitles = longTitles;
    }

    @Override
    public String name() { return hexSupported ? "legacy+hex" : "legacy"; }

    private String render(Text t) {
        List<?> parts = t.parts();
        // A Text with no parts renders as the empty string, and a single part skips the builder.
        if (parts.isEmpty()) return "";
        if (parts.size() == 1) return renderPart(parts.get(0));
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) out.append(renderPart(parts.get(i)));
        return out.toString();
    }

    /** Strings are MiniMessage here; native values render by their own rules. */
    private String renderPart(Object part) {
        Object nativeValue = Text.nativeValueOf(part);
        if (nativeValue != null) return nativeValue.toString();
        // Parts without a native value are cast to String, so any other kind of part throws here.
        return MiniLegacy.toLegacy((String) part, hexSupported);
    }

    @Override
    public String plain(Text t) { return MiniLegacy.strip(render(t)); }

    @Override
    public boolean parses(String miniMessage) { return true; }

    @Override
    public void send(CommandSender to, Text message) { to.sendMessage(render(message)); }

    @Override
    public Inventory createInventory(InventoryHolder holder, int size, Text title) {
        return Bukkit.createInventory(holder, size, clampTitle(render(title)));
    }

    private static final int LEGACY_TITLE_LIMIT = 32;

    /**
     * Cuts a title down to the legacy limit unless long titles are allowed.
     *
     * A color code is never left dangling at the cut: a trailing
     * section sign is dropped.
     */
    private String clampTitle(String title) {
        // Example: a 40-character title with long titles off keeps its first 32 characters, or 31
        // when the 32nd is a section sign.
        if (longTitles || title.length() <= LEGACY_TITLE_LIMIT) return title;
        String cut = title.substring(0, LEGACY_TITLE_LIMIT);
        if (cut.charAt(cut.length() - 1) == '\u00A7') cut = cut.substring(0, cut.length() - 1);
        return cut;
    }

    @Override
    public void setName(ItemMeta meta, Text name) { meta.setDisplayName(render(name)); }

    @Override
    public void setLore(ItemMeta meta, List<Text> lines) {
        List<String> lore = new ArrayList<String>(lines.size());
        for (int i = 0; i < lines.size(); i++) lore.add(render(lines.get(i)));
        meta.setLore(lore);
    }

    @Override
    public List<Text> getLore(ItemMeta meta) {
        // Each stored line is already a rendered string, so it is wrapped with Text.rendered; an
        // item without lore gives an empty list.
        if (!meta.hasLore()) return Collections.emptyList();
        List<String> lore = meta.getLore();
        if (lore == null || lore.isEmpty()) return Collections.emptyList();
        List<Text> out = new ArrayList<Text>(lore.size());
        for (int i = 0; i < lore.size(); i++) out.add(Text.rendered(lore.get(i)));
        return out;
    }
}
