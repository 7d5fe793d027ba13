/*
 * Answers item questions from the material's maximum durability and the stack's durability value,
 * and reaches methods that may be absent through reflection handles looked up once when the class
 * initialises. Unbreakability is read from ItemMeta directly, otherwise through the spigot()
 * accessor; the glint is produced by a real enchantment whose listing is hidden.
 */
package net.zenreren.compat;

import java.lang.reflect.Method;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/** Damage-as-durability, and reflection for the rest. */
final class LegacyItemBridge implements ItemBridge {

    // Looked up once; null when this server lacks the method.
    private static final Method IS_UNBREAKABLE = method(ItemMeta.class, "isUnbreakable");
    /**
     * Field order matters: the spigot accessor is looked up only when the direct method is
     * missing, and its isUnbreakable is found on whatever type spigot() returns.
     */
    private static final Method SPIGOT = IS_UNBREAKABLE == null
        ? method(ItemMeta.class, "spigot") : null;
    private static final Method SPIGOT_IS_UNBREAKABLE = SPIGOT == null
        ? null : method(SPIGOT.getReturnType(), "isUnbreakable");

    private static final Method IS_ITEM = method(Material.class, "isItem");

    /**
     * Null when no enchantment could be found, which turns setGlint into a no-op.
     */
    private final Enchantment glintEnchantment = anyEnchantment();

    private static Method method(Class<?> type, String name) {
        try {
            Method m = type.getMethod(name);
            m.setAccessible(true);
            return m;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Tries both spellings of two common enchantments in order, then falls back to the first
     * registered enchantment.
     */
    private static Enchantment anyEnchantment() {
        for (String name : new String[] {"DURABILITY", "UNBREAKING", "PROTECTION_ENVIRONMENTAL", "PROTECTION"}) {
            try {
                Enchantment e = Enchantment.getByName(name);
                if (e != null) return e;
            } catch (Throwable ignored) {}
        }
        try {
            Enchantment[] all = Enchantment.values();
            return all != null && all.length > 0 ? all[0] : null;
        } catch (Throwable t) {
            return null;
        }
    }

    @Override
    public String name() { return "legacy-durability"; }

    @Override
    public boolean damageable(ItemStack stack) {
        return stack.getType().getMaxDurability() > 0;
    }

    @Override
    public int damage(ItemStack stack) {
        @SuppressWarnings("deprecation")
        short durability = stack.getDurability();
        // A negative durability value is reported as no damage.
        return durability < 0 ? 0 : durability;
    }

    @Override
    public int maxDamage(ItemStack stack) {
        return stack.getType().getMaxDurability();
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean clearDamage(ItemStack stack) {
        if (!damageable(stack)) return false;
        stack.setDurability((short) 0);
        return true;
    }

    @Override
    public boolean unbreakable(ItemStack stack) {
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) return false;
        try {
            // Boolean.TRUE.equals also treats a null result as false.
            if (IS_UNBREAKABLE != null) return Boolean.TRUE.equals(IS_UNBREAKABLE.invoke(meta));
            if (SPIGOT != null && SPIGOT_IS_UNBREAKABLE != null) {
                return Boolean.TRUE.equals(SPIGOT_IS_UNBREAKABLE.invoke(SPIGOT.invoke(meta)));
            }
            return false;
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public void setGlint(ItemMeta meta, boolean glint) {
        if (glintEnchantment == null) return;
        if (glint) {
            // Level 1 with restrictions ignored, so any item accepts it; HIDE_ENCHANTS keeps the
            // enchantment out of the tooltip so only the glint shows.
            meta.addEnchant(glintEnchantment, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        } else {
            // Removes this enchantment and the hide flag whether or not setGlint added them.
            meta.removeEnchant(glintEnchantment);
            meta.removeItemFlags(ItemFlag.HIDE_ENCHANTS);
        }
    }

    @Override
    public boolean isAir(Material material) {
        // Compared by name: CAVE_AIR and VOID_AIR are not present on every version.
        String n = material.name();
        return n.equals("AIR") || n.equals("CAVE_AIR") || n.equals("VOID_AIR");
    }

    @Override
    public boolean isItemMaterial(Material material) {
        // Without Material.isItem every material is treated as an item.
        if (IS_ITEM == null) return true;
        try {
            // A failed invocation counts as an item, matching the missing-method case.
            return Boolean.TRUE.equals(IS_ITEM.invoke(material));
        } catch (Throwable t) {
            return true;
        }
    }
}
