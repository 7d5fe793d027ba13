// Stand-in for the Paper server API (not the real server): the ItemMeta behind every item; Damage for items that wear.
package standin;

import java.util.*;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.*;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Holds an item's name, lore, enchantments, flags, glint and data container, with the String
 * getters and setters converting through plain-text components into the same fields. blank picks
 * Damage for materials with durability, and copy keeps that kind while copying lists and maps into
 * new ones. Two metas are equal only if they are of the same class.
 */
public class StandinMeta implements ItemMeta {
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();

    private Component name;
    private List<Component> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private boolean unbreakable; // nothing here makes an item unbreakable
    private Boolean glint;
    private PersistentDataContainer data = new PersistentDataContainer();

    /** The empty meta for a material: null for air, a Damage for items with durability. */
    public static StandinMeta blank(Material type) {
        if (type.isAir()) return null;
        return type.getMaxDurability() > 0 ? new Damage() : new StandinMeta();
    }

    /** Takes over every value of {@code from} that this kind of meta can hold. */
    public StandinMeta copyFrom(StandinMeta from) {
        name = from.name;
        lore = from.lore == null ? null : new ArrayList<>(from.lore);
        enchants = new LinkedHashMap<>(from.enchants);
        flags = EnumSet.copyOf(from.flags);
        unbreakable = from.unbreakable;
        glint = from.glint;
        data = from.data.copy();
        return this;
    }

    public StandinMeta copy() {
        StandinMeta copy = this instanceof Damage ? new Damage() : new StandinMeta();
        return copy.copyFrom(this);
    }

    @Override public Component displayName() { return name; }
    @Override public void displayName(Component name) { this.name = name; }
    @Override public List<Component> lore() { return lore == null ? null : new ArrayList<>(lore); }
    @Override public void lore(List<Component> lore) { this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore); }

    @Override public boolean hasDisplayName() { return name != null; }
    @Override public String getDisplayName() { return name == null ? "" : PLAIN.serialize(name); }
    @Override public void setDisplayName(String name) { this.name = name == null ? null : Component.text(name); }
    @Override public boolean hasLore() { return lore != null; }

    @Override public List<String> getLore() { return lore == null ? null : new ArrayList<>(lore.stream().map(PLAIN::serialize).toList()); }
    @Override public void setLore(List<String> lines) { lore(lines == null ? null : lines.stream().<Component>map(Component::text).toList()); }

    @Override public boolean isUnbreakable() { return unbreakable; }
    @Override public void setEnchantmentGlintOverride(Boolean override) { glint = override; }

    @Override public Map<Enchantment, Integer> getEnchants() { return new LinkedHashMap<>(enchants); }

    @Override public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // Stores any level whatever ignoreLevelRestriction says and returns true when the level
        // changed, whereas Bukkit's own meta refuses a level outside the enchantment's range,
        // returning false, unless that flag is set.
        return !Objects.equals(enchants.put(enchantment, level), level);
    }

    @Override public boolean removeEnchant(Enchantment enchantment) { return enchants.remove(enchantment) != null; }
    @Override public void addItemFlags(ItemFlag... add) { flags.addAll(List.of(add)); }
    @Override public void removeItemFlags(ItemFlag... remove) { flags.removeAll(List.of(remove)); }
    @Override public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override public boolean equals(Object o) {
        return o instanceof StandinMeta m && m.getClass() == getClass() && Objects.equals(m.name, name)
                && Objects.equals(m.lore, lore) && m.enchants.equals(enchants) && m.flags.equals(flags)
                && m.unbreakable == unbreakable && Objects.equals(m.glint, glint) && m.data.equals(data);
    }

    @Override public int hashCode() { return Objects.hash(name, lore, enchants, flags, unbreakable, glint, data); }

    public static final class Damage extends StandinMeta implements Damageable {
        private int damage;

        @Override public StandinMeta copyFrom(StandinMeta from) {
            super.copyFrom(from);
            if (from instanceof Damage d) damage = d.damage;
            return this;
        }

        @Override public int getDamage() { return damage; }
        @Override public void setDamage(int damage) { this.damage = damage; }
        /** No item here carries its own maximum: the material's durability applies. */
        @Override public boolean hasMaxDamage() { return false; }
        @Override public int getMaxDamage() { throw new IllegalStateException("no per-item max damage; ask hasMaxDamage() first"); }

        @Override public boolean equals(Object o) { return super.equals(o) && ((Damage) o).damage == damage; }
        @Override public int hashCode() { return super.hashCode() * 31 + damage; }
    }
}
