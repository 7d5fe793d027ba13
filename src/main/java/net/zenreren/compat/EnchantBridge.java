/*
 * Base for enchantment identity: subclasses turn an Enchantment into a stable string key and
 * report a label, and can share a table that translates old upper-case constant names into the
 * modern keys.
 */
package net.zenreren.compat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;

/** Enchantment identity: stable string keys, and lookups that survive renames. */
public abstract class EnchantBridge {

    /** Stable, lower-case, underscore-separated ID - never a translatable name. */
    public abstract String keyOf(Enchantment enchantment);

    /**
     * Short label for the chosen implementation, printed in the startup summary.
     */
    public abstract String name();

    // ------------------------------------------------------------------
    // Legacy enchantment names mapped onto their modern keys.
    // ------------------------------------------------------------------

    private static final Map<String, String> LEGACY_NAMES = new HashMap<String, String>();
    static {
        // Keys must be lower-case, because fromLegacyName lower-cases its input before the lookup;
        // an upper-case key here could never match.
        LEGACY_NAMES.put("protection_environmental", "protection");
        LEGACY_NAMES.put("protection_fire", "fire_protection");
        LEGACY_NAMES.put("protection_fall", "feather_falling");
        LEGACY_NAMES.put("protection_explosions", "blast_protection");
        LEGACY_NAMES.put("protection_projectile", "projectile_protection");
        LEGACY_NAMES.put("oxygen", "respiration");
        LEGACY_NAMES.put("water_worker", "aqua_affinity");
        LEGACY_NAMES.put("damage_all", "sharpness");
        LEGACY_NAMES.put("damage_undead", "smite");
        LEGACY_NAMES.put("damage_arthropods", "bane_of_arthropods");
        LEGACY_NAMES.put("loot_bonus_mobs", "looting");
        LEGACY_NAMES.put("sweeping_edge", "sweeping_edge");
        LEGACY_NAMES.put("sweeping", "sweeping_edge");
        LEGACY_NAMES.put("dig_speed", "efficiency");
        LEGACY_NAMES.put("durability", "unbreaking");
        LEGACY_NAMES.put("loot_bonus_blocks", "fortune");
        LEGACY_NAMES.put("arrow_damage", "power");
        LEGACY_NAMES.put("arrow_knockback", "punch");
        LEGACY_NAMES.put("arrow_fire", "flame");
        LEGACY_NAMES.put("arrow_infinite", "infinity");
        LEGACY_NAMES.put("luck", "luck_of_the_sea");
    }

    /** Maps a legacy name onto the modern key, or returns the lower-cased input. */
    protected static String fromLegacyName(String legacy) {
        // Locale.ROOT keeps the lower-casing independent of the server's default locale. Example:
        // DAMAGE_ALL becomes damage_all and maps to sharpness, while MENDING has no entry and
        // comes back as mending.
        String key = legacy.toLowerCase(Locale.ROOT);
        String mapped = LEGACY_NAMES.get(key);
        return mapped != null ? mapped : key;
    }
}
