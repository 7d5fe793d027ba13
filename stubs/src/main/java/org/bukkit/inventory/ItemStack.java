// Stand-in for the Paper server API (not the real server): a stack of one material with its meta.
package org.bukkit.inventory;

import java.util.Objects;
import org.bukkit.Material;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import standin.StandinMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private final int amount;
    private StandinMeta meta;

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
        this.meta = StandinMeta.blank(type);
    }

    @Deprecated
    public ItemStack(Material type, int amount, short damage) {
        this(type, amount);
        setDurability(damage);
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }

    /** A copy of the meta, or null for air. */
    public ItemMeta getItemMeta() { return meta == null ? null : meta.copy(); }

    /** Stores a copy of {@code meta} (null resets it); false for air. */
    public boolean setItemMeta(ItemMeta meta) {
        if (this.meta == null) return false;
        this.meta = meta == null ? StandinMeta.blank(type) : StandinMeta.blank(type).copyFrom((StandinMeta) meta);
        return true;
    }

    @Deprecated
    public short getDurability() { return meta instanceof Damageable d ? (short) d.getDamage() : 0; }

    @Deprecated
    public void setDurability(short damage) { if (meta instanceof Damageable d) d.setDamage(damage); }

    /** Same material and meta; the amount may differ. */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && Objects.equals(meta, other.meta);
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
