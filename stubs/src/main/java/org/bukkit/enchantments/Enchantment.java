// Stand-in for the Paper server API (not the real server): the enchantments, by key and by old constant name.
package org.bukkit.enchantments;

import java.util.*;
import org.bukkit.NamespacedKey;

/**
 * Creates a fixed set of enchantments and files each one in a single map under both its
 * upper-cased modern key and its old constant name, so either spelling finds the same instance.
 */
public final class Enchantment {
    private static final Map<String, Enchantment> BY_NAME = new LinkedHashMap<>();

    public static final Enchantment PROTECTION = of("protection", "PROTECTION_ENVIRONMENTAL");
    public static final Enchantment FIRE_PROTECTION = of("fire_protection", "PROTECTION_FIRE");
    public static final Enchantment FEATHER_FALLING = of("feather_falling", "PROTECTION_FALL");
    public static final Enchantment BLAST_PROTECTION = of("blast_protection", "PROTECTION_EXPLOSIONS");
    public static final Enchantment PROJECTILE_PROTECTION = of("projectile_protection", "PROTECTION_PROJECTILE");
    public static final Enchantment RESPIRATION = of("respiration", "OXYGEN");
    public static final Enchantment AQUA_AFFINITY = of("aqua_affinity", "WATER_WORKER");
    public static final Enchantment THORNS = of("thorns", "THORNS");
    public static final Enchantment SHARPNESS = of("sharpness", "DAMAGE_ALL");
    public static final Enchantment SMITE = of("smite", "DAMAGE_UNDEAD");
    public static final Enchantment BANE_OF_ARTHROPODS = of("bane_of_arthropods", "DAMAGE_ARTHROPODS");
    public static final Enchantment KNOCKBACK = of("knockback", "KNOCKBACK");
    public static final Enchantment FIRE_ASPECT = of("fire_aspect", "FIRE_ASPECT");
    public static final Enchantment LOOTING = of("looting", "LOOT_BONUS_MOBS");
    public static final Enchantment SWEEPING_EDGE = of("sweeping_edge", "SWEEPING_EDGE");
    public static final Enchantment EFFICIENCY = of("efficiency", "DIG_SPEED");
    public static final Enchantment SILK_TOUCH = of("silk_touch", "SILK_TOUCH");
    public static final Enchantment UNBREAKING = of("unbreaking", "DURABILITY");
    public static final Enchantment FORTUNE = of("fortune", "LOOT_BONUS_BLOCKS");
    public static final Enchantment POWER = of("power", "ARROW_DAMAGE");
    public static final Enchantment PUNCH = of("punch", "ARROW_KNOCKBACK");
    public static final Enchantment FLAME = of("flame", "ARROW_FIRE");
    public static final Enchantment INFINITY = of("infinity", "ARROW_INFINITE");
    public static final Enchantment LUCK_OF_THE_SEA = of("luck_of_the_sea", "LUCK");
    public static final Enchantment LURE = of("lure", "LURE");
    public static final Enchantment MENDING = of("mending", "MENDING");

    private final NamespacedKey key;
    private final String legacyName;

    private Enchantment(String key, String legacyName) {
        this.key = NamespacedKey.minecraft(key);
        this.legacyName = legacyName;
    }

    private static Enchantment of(String key, String legacyName) {
        Enchantment e = new Enchantment(key, legacyName);
        BY_NAME.put(key.toUpperCase(Locale.ROOT), e);
        BY_NAME.put(legacyName, e);
        return e;
    }

    public NamespacedKey getKey() { return key; }

    /** The old constant name, e.g. DAMAGE_ALL for sharpness. */
    @Deprecated public String getName() { return legacyName; }

    /** By old constant name or modern name (upper case), e.g. DURABILITY or UNBREAKING; null if none. */
    @Deprecated public static Enchantment getByName(String name) { return name == null ? null : BY_NAME.get(name); }

    /**
     * Each instance sits in the map twice (once where both names match), so distinct() keeps one
     * of each; the result holds only these 26, while the server knows more enchantments, such as
     * depth strider.
     */
    public static Enchantment[] values() { return BY_NAME.values().stream().distinct().toArray(Enchantment[]::new); }
}
