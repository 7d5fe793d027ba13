package net.zenreren.compat;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Item facts that differ between server versions. */
public interface ItemBridge {

    String name();

    /**
     * Only damageable items have damage to read or clear.
     */
    boolean damageable(ItemStack stack);

    /** Durability lost so far: 0 when new. */
    int damage(ItemStack stack);

    /** Damage at which the item breaks. */
    int maxDamage(ItemStack stack);

    /** Returns false when the item is not damageable. */
    boolean clearDamage(ItemStack stack);

    boolean unbreakable(ItemStack stack);

    /** Adds or removes an enchantment glint on the item. */
    void setGlint(ItemMeta meta, boolean glint);

    /**
     * Several air materials exist, so callers test through here rather than against one constant.
     */
    boolean isAir(Material material);

    /** Whether a material can BE an item, as opposed to a block-only material. */
    boolean isItemMaterial(Material material);
}
