/*
 * Describes one repair shop and decides who may use it and which items it takes. mayUse checks the
 * permission, allowsTier the tier and allowsMaterial the material, and an empty permission or
 * empty tier set means no restriction. All six values are set once in the constructor, and the
 * sets are stored as passed in, so later changes to them by the caller show through. equals and
 * hashCode cover every field, so two instances with identical settings compare equal.
 */
package net.zenreren.config;

import java.util.Set;

import org.bukkit.Material;
import org.bukkit.entity.Player;

/**
 * One repair shop. Immutable.
 *
 * <p>An empty permission means the shop is public; an empty set of allowed tiers means every
 * tier. Denied materials are excluded even when their tier is allowed.
 */
public final class ShopConfig {

    private final String id;
    private final String title;
    private final double priceMultiplier;
    private final String permission;
    private final Set<String> allowedTiers;
    private final Set<Material> deniedMaterials;

    public ShopConfig(String id, String title, double priceMultiplier, String permission,
                      Set<String> allowedTiers, Set<Material> deniedMaterials) {
        this.id = id;
        this.title = title;
        this.priceMultiplier = priceMultiplier;
        this.permission = permission;
        this.allowedTiers = allowedTiers;
        this.deniedMaterials = deniedMaterials;
    }

    public boolean allowsTier(String tier) {
        // For example, allowed {IRON, GOLD} rejects DIAMOND, while an empty set accepts every
        // tier.
        return allowedTiers.isEmpty() || allowedTiers.contains(tier);
    }

    public boolean allowsMaterial(Material material) {
        // Checks only the deny set, so callers need both this and allowsTier to decide whether an
        // item is accepted.
        return !deniedMaterials.contains(material);
    }

    public boolean mayUse(Player player) {
        // The permission must be non-null. An empty string marks the shop public and skips the
        // player check.
        return permission.isEmpty() || player.hasPermission(permission);
    }

    public String id() {
        return id;
    }

    public String title() {
        return title;
    }

    public double priceMultiplier() {
        return priceMultiplier;
    }

    public String permission() {
        return permission;
    }

    public Set<String> allowedTiers() {
        return allowedTiers;
    }

    public Set<Material> deniedMaterials() {
        return deniedMaterials;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ShopConfig)) {
            return false;
        }
        final ShopConfig that = (ShopConfig) other;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, consistent
        // with the bit-based hash below.
        return Double.compare(priceMultiplier, that.priceMultiplier) == 0
                && equal(id, that.id) && equal(title, that.title)
                && equal(permission, that.permission)
                && equal(allowedTiers, that.allowedTiers)
                && equal(deniedMaterials, that.deniedMaterials);
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        int result = id == null ? 0 : id.hashCode();
        result = 31 * result + (title == null ? 0 : title.hashCode());
        final long bits = Double.doubleToLongBits(priceMultiplier);
        // Folds the 64-bit pattern of the multiplier into 32 bits the same way Double.hashCode
        // does.
        result = 31 * result + (int) (bits ^ (bits >>> 32));
        result = 31 * result + (permission == null ? 0 : permission.hashCode());
        result = 31 * result + (allowedTiers == null ? 0 : allowedTiers.hashCode());
        result = 31 * result + (deniedMaterials == null ? 0 : deniedMaterials.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "ShopConfig[" + id + ", x" + priceMultiplier + "]";
    }
}
