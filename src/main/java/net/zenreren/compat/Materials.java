package net.zenreren.compat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;

/**
 * Every material lookup, across every version spelling.
 *
 * A name written for one server version is tried as-is, then through
 * its known alias, then with the other version's prefix or suffix.
 */
public final class Materials {

    private Materials() {}

    /** Spellings that name the same material across versions, mapped both ways. */
    private static final Map<String, String> ALIASES = new HashMap<String, String>();

    private static void alias(String a, String b) {
        // Stored in both directions, so a name from either version finds the other.
        ALIASES.put(a, b);
        ALIASES.put(b, a);
    }

    static {
        alias("CARROT_ON_A_STICK",   "CARROT_STICK");
        alias("WRITABLE_BOOK",       "BOOK_AND_QUILL");
        alias("ENDER_EYE",           "EYE_OF_ENDER");
        alias("CAULDRON",            "CAULDRON_ITEM");
        alias("OAK_PLANKS",          "WOOD");
        alias("COBWEB",              "WEB");
        alias("LILY_PAD",            "WATER_LILY");
        alias("GUNPOWDER",           "SULPHUR");
    }

    /** Prefix swaps, tried in both directions. */
    private static final String[][] PREFIXES = new String[][] {
        { "WOODEN_", "WOOD_" },
        { "GOLDEN_", "GOLD_" }
    };
    private static final String[][] SUFFIXES = new String[][] {
        { "_SHOVEL", "_SPADE" }
    };

    /** Null-safe, never throws. */
    public static Material match(String name) {
        if (name == null) return null;
        // The input is trimmed and upper-cased first, so " wooden_sword " is looked up as
        // WOODEN_SWORD.
        String n = name.trim().toUpperCase(Locale.ROOT);
        if (n.isEmpty()) return null;

        Material direct = matchExact(n);
        if (direct != null) return direct;

        // The alias is only tried after the name itself fails here.
        String alias = ALIASES.get(n);
        if (alias != null) {
            Material m = matchExact(alias);
            if (m != null) return m;
        }
        // Try the other version's prefix and suffix spellings.
        for (int i = 0; i < PREFIXES.length; i++) {
            // Swaps are tried one at a time, never combined: GOLDEN_SHOVEL tries GOLD_SHOVEL and
            // GOLDEN_SPADE, but not GOLD_SPADE.
            Material m = swap(n, PREFIXES[i][0], PREFIXES[i][1], true);
            if (m != null) return m;
        }
        for (int i = 0; i < SUFFIXES.length; i++) {
            Material m = swap(n, SUFFIXES[i][0], SUFFIXES[i][1], false);
            if (m != null) return m;
        }
        return null;
    }

    private static Material swap(String n, String from, String to, boolean prefix) {
        String candidate = null;
        if (prefix) {
            // Either spelling converts to the other: WOODEN_HOE becomes WOOD_HOE, and WOOD_HOE
            // becomes WOODEN_HOE.
            if (n.startsWith(from)) candidate = to + n.substring(from.length());
            else if (n.startsWith(to)) candidate = from + n.substring(to.length());
        } else {
            if (n.endsWith(from)) candidate = n.substring(0, n.length() - from.length()) + to;
            else if (n.endsWith(to)) candidate = n.substring(0, n.length() - to.length()) + from;
        }
        // Null when the name carries neither spelling.
        return candidate == null ? null : matchExact(candidate);
    }

    private static Material matchExact(String name) {
        try {
            // A throwing lookup counts as no match, which keeps match from ever throwing.
            return Material.matchMaterial(name);
        } catch (Throwable t) {
            return null;
        }
    }
}
