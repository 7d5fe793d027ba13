package net.zenreren.util;

import java.util.Locale;

import net.zenreren.compat.MiniLegacy;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Item names as plain text, for messages and the repair log. */
public final class Items {

    private Items() {
    }

    /** The item's own name without formatting, else its material, e.g. "Diamond Pickaxe". */
    @SuppressWarnings("deprecation")
    public static String displayName(ItemStack stack) {
        ItemMeta meta = stack.getItemMeta();
        if (meta != null && meta.hasDisplayName()) {
            String name = MiniLegacy.strip(meta.getDisplayName());
            if (!name.trim().isEmpty()) {
                return name;
            }
        }
        return prettify(stack.getType());
    }

    /** {@code DIAMOND_PICKAXE} becomes {@code Diamond Pickaxe}. */
    public static String prettify(Material material) {
        StringBuilder out = new StringBuilder();
        for (String word : material.name().toLowerCase(Locale.ROOT).split("_")) {
            if (word.isEmpty()) {
                continue;
            }
            if (out.length() > 0) {
                out.append(' ');
            }
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }
}
