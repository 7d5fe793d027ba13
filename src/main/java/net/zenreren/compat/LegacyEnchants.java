/*
 * Keys enchantments by their legacy name, passed through the shared rename table; any throw from
 * the lookup yields the empty string.
 */
package net.zenreren.compat;

import org.bukkit.enchantments.Enchantment;

/** Enchantment identity by (legacy) name. */
final class LegacyEnchants extends EnchantBridge {

    LegacyEnchants() {}

    @Override
    public String name() { return "legacy-names"; }

    @Override
    @SuppressWarnings("deprecation")
    public String keyOf(Enchantment enchantment) {
        try {
            return fromLegacyName(enchantment.getName());
        } catch (Throwable t) {
            return "";
        }
    }
}
