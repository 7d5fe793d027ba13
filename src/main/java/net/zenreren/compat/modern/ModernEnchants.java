/*
 * Reports an enchantment's identity as the lowercase key part of its namespaced key, so
 * minecraft:unbreaking gives unbreaking.
 */
package net.zenreren.compat.modern;

import java.util.Locale;

import net.zenreren.compat.EnchantBridge;

import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;

/** Enchantment keys taken from their {@link NamespacedKey}. */
public final class ModernEnchants extends EnchantBridge {

    @Override
    public String name() {
        return "namespaced-keys";
    }

    @Override
    public String keyOf(Enchantment enchantment) {
        // Both a null key and any Throwable, such as getKey missing on the running server, yield
        // the empty string.
        try {
            final NamespacedKey key = enchantment.getKey();
            return key == null ? "" : key.getKey().toLowerCase(Locale.ROOT);
        } catch (Throwable noKey) {
            return "";
        }
    }
}
