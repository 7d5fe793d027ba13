package net.zenreren.compat.modern;

import net.zenreren.compat.Compat;
import net.zenreren.compat.ItemBridge;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Durability through {@link Damageable}, using the per-item max damage and the explicit
 * enchantment glint override where the server provides them.
 *
 * <p>Both extra members are optional: this bridge must still load on a build that has only
 * part of them.
 */
public final class ModernItemBridge implements ItemBridge {

    /**
     * Probed once per instance. Each flag guards calls that would throw NoSuchMethodError on a
     * build without that member.
     */
    private final boolean perItemMaxDamage =
            Compat.hasMethod(Damageable.class, "hasMaxDamage");
    private final boolean glintOverride =
            Compat.hasMethod(ItemMeta.class, "setEnchantmentGlintOverride", Boolean.class);

    /** Used to fake the glint on a build without the explicit glint override. */
    private Enchantment glintEnchantment;

    @Override
    public String name() {
        // With both members present, this gives "damageable+per-item-max+glint".
        return "damageable" + (perItemMaxDamage ? "+per-item-max" : "")
                + (glintOverride ? "+glint" : "");
    }

    @Override
    public boolean damageable(ItemStack item) {
        // A null meta is not an instance of Damageable, so such items count as not damageable.
        return item.getItemMeta() instanceof Damageable;
    }

    @Override
    public int damage(ItemStack item) {
        final ItemMeta meta = item.getItemMeta();
        return meta instanceof Damageable ? ((Damageable) meta).getDamage() : 0;
    }

    @Override
    public int maxDamage(ItemStack item) {
        // Prefers a max damage set on this item. Otherwise it uses the material default, which is
        // always used on builds without per-item max damage.
        if (perItemMaxDamage) {
            final ItemMeta meta = item.getItemMeta();
            if (meta instanceof Damageable && ((Damageable) meta).hasMaxDamage()) {
                return ((Damageable) meta).getMaxDamage();
            }
        }
        return item.getType().getMaxDurability();
    }

    @Override
    public boolean clearDamage(ItemStack item) {
        final ItemMeta meta = item.getItemMeta();
        if (!(meta instanceof Damageable)) {
            return false;
        }
        ((Damageable) meta).setDamage(0);
        // getItemMeta gives a copy, so the reset only takes effect through setItemMeta, whose
        // result is returned.
        return item.setItemMeta(meta);
    }

    @Override
    public boolean unbreakable(ItemStack item) {
        final ItemMeta meta = item.getItemMeta();
        return meta != null && meta.isUnbreakable();
    }

    @Override
    public void setGlint(ItemMeta meta, boolean glowing) {
        if (glintOverride) {
            // null removes the override, so the item returns to its normal glint instead of being
            // forced off.
            meta.setEnchantmentGlintOverride(glowing ? Boolean.TRUE : null);
            return;
        }
        // No override available: fake the glint with a dummy enchantment whose listing is hidden.
        if (glintEnchantment == null) {
            // Looked up once and cached. If no enchantment is found, the glint is not applied.
            glintEnchantment = anyEnchantment();
            if (glintEnchantment == null) {
                return;
            }
        }
        if (glowing) {
            // true lets level 1 be added regardless of the enchantment's level limits.
            meta.addEnchant(glintEnchantment, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        } else {
            meta.removeEnchant(glintEnchantment);
            meta.removeItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
    }

    private static Enchantment anyEnchantment() {
        // Looked up by name, trying both the current and the older constant names.
        for (String name : new String[]{
                "UNBREAKING", "DURABILITY", "PROTECTION", "PROTECTION_ENVIRONMENTAL"}) {
            try {
                @SuppressWarnings("deprecation")
                final Enchantment enchantment = Enchantment.getByName(name);
                if (enchantment != null) {
                    return enchantment;
                }
            } catch (Throwable keepLooking) {
                // Not on this build under that name.
            }
        }
        // Null when none of the names resolve on this build.
        return null;
    }

    @Override
    public boolean isAir(Material material) {
        return material.isAir();
    }

    @Override
    public boolean isItemMaterial(Material material) {
        return material.isItem();
    }
}
