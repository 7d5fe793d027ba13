// Stand-in for the Paper server API (not the real server): item and block materials with vanilla durabilities.
package org.bukkit;

import java.util.Locale;

/**
 * Lists only some materials, each with its vanilla maximum durability (zero where the item does
 * not wear); only the three airs and water are not items.
 */
public enum Material {
    AIR(0, false), CAVE_AIR(0, false), VOID_AIR(0, false), WATER(0, false),
    WOODEN_SWORD(59), WOODEN_PICKAXE(59), WOODEN_AXE(59), WOODEN_SHOVEL(59), WOODEN_HOE(59),
    STONE_SWORD(131), STONE_PICKAXE(131), STONE_AXE(131), STONE_SHOVEL(131), STONE_HOE(131),
    IRON_SWORD(250), IRON_PICKAXE(250), IRON_AXE(250), IRON_SHOVEL(250), IRON_HOE(250),
    GOLDEN_SWORD(32), GOLDEN_PICKAXE(32), GOLDEN_AXE(32), GOLDEN_SHOVEL(32), GOLDEN_HOE(32),
    DIAMOND_SWORD(1561), DIAMOND_PICKAXE(1561), DIAMOND_AXE(1561), DIAMOND_SHOVEL(1561), DIAMOND_HOE(1561),
    NETHERITE_SWORD(2031), NETHERITE_PICKAXE(2031), NETHERITE_AXE(2031), NETHERITE_SHOVEL(2031), NETHERITE_HOE(2031),
    LEATHER_HELMET(55), LEATHER_CHESTPLATE(80), LEATHER_LEGGINGS(75), LEATHER_BOOTS(65),
    CHAINMAIL_HELMET(165), CHAINMAIL_CHESTPLATE(240), CHAINMAIL_LEGGINGS(225), CHAINMAIL_BOOTS(195),
    IRON_HELMET(165), IRON_CHESTPLATE(240), IRON_LEGGINGS(225), IRON_BOOTS(195),
    GOLDEN_HELMET(77), GOLDEN_CHESTPLATE(112), GOLDEN_LEGGINGS(105), GOLDEN_BOOTS(91),
    DIAMOND_HELMET(363), DIAMOND_CHESTPLATE(528), DIAMOND_LEGGINGS(495), DIAMOND_BOOTS(429),
    NETHERITE_HELMET(407), NETHERITE_CHESTPLATE(592), NETHERITE_LEGGINGS(555), NETHERITE_BOOTS(481),
    TURTLE_HELMET(275), ELYTRA(432), SHIELD(336), BOW(384), CROSSBOW(465), TRIDENT(250), FISHING_ROD(64),
    SHEARS(238), FLINT_AND_STEEL(64), CARROT_ON_A_STICK(25), MACE(500),
    GRAY_STAINED_GLASS_PANE, PAPER, ANVIL, GOLD_INGOT, BARRIER, ARROW, WRITABLE_BOOK, BOOK,
    LIME_CONCRETE, RED_CONCRETE, NAME_TAG, VILLAGER_SPAWN_EGG, ENDER_EYE, TNT, HOPPER, CAULDRON,
    OAK_PLANKS, LEATHER, COBBLESTONE, IRON_INGOT, DIAMOND, NETHERITE_INGOT, NETHER_STAR, BUNDLE,
    CHEST, STONE, NETHER_BRICK, COBWEB, LILY_PAD, GUNPOWDER, DIRT, COAL_BLOCK, GRASS_BLOCK;

    private final short maxDurability;
    private final boolean item;

    Material() { this(0, true); }
    Material(int maxDurability) { this(maxDurability, true); }
    Material(int maxDurability, boolean item) { this.maxDurability = (short) maxDurability; this.item = item; }

    public short getMaxDurability() { return maxDurability; }
    public boolean isItem() { return item; }
    public boolean isAir() { return this == AIR || this == CAVE_AIR || this == VOID_AIR; }

    /**
     * Unlike Bukkit, which turns each run of whitespace into one underscore and drops other
     * non-word characters, this stub replaces only single spaces; any material not listed here
     * gives null.
     */
    public static Material matchMaterial(String name) {
        String n = name.trim().toUpperCase(Locale.ROOT);
        if (n.startsWith("MINECRAFT:")) n = n.substring(10);
        n = n.replace(' ', '_');
        try { return valueOf(n); } catch (IllegalArgumentException e) { return null; }
    }
}
