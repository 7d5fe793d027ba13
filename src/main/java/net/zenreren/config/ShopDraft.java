package net.zenreren.config;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.bukkit.Material;

/**
 * A mutable copy of a {@link ShopConfig} that the editor GUIs work on.
 */
public final class ShopDraft {

    private final String id;

    private String title;
    private double priceMultiplier;
    private String permission;
    private final Set<String> allowedTiers = new LinkedHashSet<>();
    private final Set<Material> deniedMaterials = new LinkedHashSet<>();

    /** The saved state this draft was opened from. {@code null} for a shop that does not exist yet. */
    private ShopConfig saved;

    private ShopDraft(String id, String title, double priceMultiplier, String permission,
                      Collection<String> allowedTiers, Collection<Material> deniedMaterials) {
        this.id = id;
        this.title = title == null ? "" : title;
        this.priceMultiplier = priceMultiplier;
        this.permission = permission == null ? "" : permission;
        this.allowedTiers.addAll(allowedTiers);
        this.deniedMaterials.addAll(deniedMaterials);
    }

    /** Edits an existing shop. Reverting restores it to {@code config}. */
    public static ShopDraft of(ShopConfig config) {
        ShopDraft draft = new ShopDraft(config.id(), config.title(), config.priceMultiplier(), config.permission(),
                config.allowedTiers(), config.deniedMaterials());
        // Taken from the draft rather than from config, so the saved state holds the same copied
        // sets and the same null-to-empty title and permission. A freshly opened draft therefore
        // compares equal to it and is not dirty.
        draft.saved = draft.toConfig();
        return draft;
    }

    /** Starts a brand new, empty shop. Leaves {@link #isNew()} true until it is saved. */
    public static ShopDraft blank(String id) {
        // The saved state stays null here, so revert() does nothing and isDirty() is true until
        // markSaved().
        return new ShopDraft(id, "", 1.0, "", Collections.emptySet(), Collections.emptySet());
    }

    /** Snapshots the draft as a shop definition. */
    public ShopConfig toConfig() {
        return new ShopConfig(id, title, priceMultiplier, permission,
                new LinkedHashSet<>(allowedTiers), new LinkedHashSet<>(deniedMaterials));
    }

    /** Marks the current state as the saved one. */
    public void markSaved() {
        saved = toConfig();
    }

    /** Rolls every field back to the last saved state. */
    public void revert() {
        if (saved == null) {
            return;
        }
        title(saved.title());
        priceMultiplier = saved.priceMultiplier();
        permission(saved.permission());
        allowedTiers.clear();
        allowedTiers.addAll(saved.allowedTiers());
        deniedMaterials.clear();
        deniedMaterials.addAll(saved.deniedMaterials());
    }

    /** True if this shop has not been saved yet. */
    public boolean isNew() {
        return saved == null;
    }

    /** True if the draft differs from the last saved state. */
    public boolean isDirty() {
        // equals(null) is false, so a shop that was never saved always counts as dirty.
        return !toConfig().equals(saved);
    }

    public String id() {
        return id;
    }

    public String title() {
        return title;
    }

    public void title(String title) {
        this.title = title == null ? "" : title;
    }

    public double priceMultiplier() {
        return priceMultiplier;
    }

    /**
     * For example 1.234 becomes 1.23, 12.5 becomes 10.0 and -2 becomes 0.0. The constructor and
     * revert() set the field directly and skip this.
     */
    public void priceMultiplier(double priceMultiplier) {
        // Clamped to 0..10 and rounded to two decimals.
        this.priceMultiplier = Math.round(Math.max(0, Math.min(10.0D, priceMultiplier)) * 100.0D) / 100.0D;
    }

    public String permission() {
        return permission;
    }

    public void permission(String permission) {
        this.permission = permission == null ? "" : permission.trim();
    }

    /**
     * Returns the live set, not a copy; changes made through it show up in isDirty().
     */
    public Set<String> allowedTiers() {
        return allowedTiers;
    }

    public void allowedTiers(Collection<String> tiers) {
        allowedTiers.clear();
        allowedTiers.addAll(tiers);
    }

    /**
     * Live set; DeniedMaterialsMenu adds and removes entries through it.
     */
    public Set<Material> deniedMaterials() {
        return deniedMaterials;
    }
}
