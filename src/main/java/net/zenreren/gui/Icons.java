package net.zenreren.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.zenreren.compat.Compat;
import net.zenreren.compat.Mats;
import net.zenreren.compat.Text;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * The one place that builds menu icons and renders their text.
 */
final class Icons {

    private Icons() {
    }

    /** Renders a MiniMessage string. */
    static Text render(String miniMessage) {
        return Text.mini(miniMessage);
    }

    /** True if {@code miniMessage} parses. */
    static boolean isRenderable(String miniMessage) {
        return Compat.text().parses(miniMessage);
    }

    /** Builds an icon with a name and a varargs lore list. */
    static ItemStack of(String material, Text name, Text... lore) {
        // Varargs lore may contain nulls; build() turns them into empty lines.
        return build(Mats.stack(material), name, Arrays.asList(lore), false);
    }

    /** Builds an icon with a name and a lore list. */
    static ItemStack of(String material, Text name, List<Text> lore) {
        return build(Mats.stack(material), name, lore, false);
    }

    /** Builds an icon with a name, a lore list and an optional enchantment glint. */
    static ItemStack of(String material, Text name, List<Text> lore, boolean glint) {
        return build(Mats.stack(material), name, lore, glint);
    }

    /** Builds an icon with a name and a lore list. */
    static ItemStack of(Material material, Text name, List<Text> lore) {
        return build(new ItemStack(material), name, lore, false);
    }

    /** Builds an icon with a name and a varargs lore list. */
    static ItemStack of(Material material, Text name, Text... lore) {
        return build(new ItemStack(material), name, Arrays.asList(lore), false);
    }

    /** Copies an existing stack and replaces its name and lore. */
    static ItemStack relabel(ItemStack source, Text name, List<Text> lore) {
        // Cloned so the source stack keeps its own name and lore.
        return build(source.clone(), name, lore, false);
    }

    /**
     * Returns the same stack it was given, changed in place, or unchanged when it has no meta.
     */
    private static ItemStack build(ItemStack stack, Text name, List<Text> lore, boolean glint) {
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) {
            return stack; // Air or an unresolved material: nothing to label
        }
        Compat.text().setName(meta, name);
        // A null or empty lore leaves any existing lore untouched.
        if (lore != null && !lore.isEmpty()) {
            Compat.text().setLore(meta, dropNulls(lore));
        }
        if (glint) {
            Compat.items().setGlint(meta, true);
        }
        // getItemMeta() hands out a copy, so the changes only reach the stack once it is set back.
        stack.setItemMeta(meta);
        return stack;
    }

    private static List<Text> dropNulls(List<Text> lore) {
        // Null lines become empty ones; the list is only copied if it has any.
        boolean clean = true;
        // A first pass only looks for nulls, so the usual case returns without copying.
        for (int i = 0; i < lore.size(); i++) {
            if (lore.get(i) == null) {
                clean = false;
                break;
            }
        }
        if (clean) {
            // This may be the caller's own list, e.g. the view Arrays.asList made in of().
            return lore;
        }
        List<Text> safeCopy = new ArrayList<>(lore.size());
        for (int i = 0; i < lore.size(); i++) {
            Text line = lore.get(i);
            safeCopy.add(line == null ? Text.empty() : line);
        }
        return safeCopy;
    }

    /** Builds an icon with no lore. */
    static ItemStack simple(String material, Text name) {
        // An empty list, so build() sets only the name.
        return build(Mats.stack(material), name, Collections.emptyList(), false);
    }
}
