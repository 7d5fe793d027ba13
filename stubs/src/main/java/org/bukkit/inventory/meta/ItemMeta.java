// Stand-in for the Paper server API (not the real server): an item's name, lore, enchantments, flags and data.
package org.bukkit.inventory.meta;

import java.util.*;
import net.kyori.adventure.text.Component;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Declares only the part of Bukkit's item meta interface that is used, with both component and
 * deprecated string forms of name and lore.
 */
public interface ItemMeta {
    Component displayName();
    void displayName(Component name);
    List<Component> lore();
    void lore(List<Component> lore);

    boolean hasDisplayName();
    @Deprecated String getDisplayName();
    @Deprecated void setDisplayName(String name);
    boolean hasLore();
    @Deprecated List<String> getLore();
    @Deprecated void setLore(List<String> lore);

    boolean isUnbreakable();
    void setEnchantmentGlintOverride(Boolean override);

    Map<Enchantment, Integer> getEnchants();
    boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction);
    boolean removeEnchant(Enchantment enchantment);
    void addItemFlags(ItemFlag... flags);
    void removeItemFlags(ItemFlag... flags);

    PersistentDataContainer getPersistentDataContainer();
}
