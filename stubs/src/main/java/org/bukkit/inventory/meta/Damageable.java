// Stand-in for the Paper server API (not the real server): the meta of an item that wears down.
package org.bukkit.inventory.meta;

public interface Damageable extends ItemMeta {
    int getDamage();
    void setDamage(int damage);
    boolean hasMaxDamage();
    int getMaxDamage();
}
