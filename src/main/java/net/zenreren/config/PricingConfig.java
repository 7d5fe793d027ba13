/*
 * Holds the pricing, GUI and debug settings from the plugin configuration and answers the lookups
 * a repair cost needs. Until load runs, the field initialisers apply. load clears the keyed maps
 * and refills them from the pricing section, folding key case, resolving material names and
 * mirroring shape aliases. baseValue, typeMultiplier, enchantValue and workPenaltyMultiplier then
 * read those maps, and each falls back to a fixed or configured default when nothing matches. The
 * getters hand out the maps themselves, so callers see them cleared and refilled by the next load.
 */
package net.zenreren.config;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.zenreren.compat.Materials;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * The values that actually determine what a repair costs.
 */
public final class PricingConfig {

    /**
     * The tier whose value baseValue uses when the material's own tier has no configured value.
     */
    public static final String SPECIAL_TIER = "SPECIAL";

    /**
     * Type names that appear under two spellings, as {current, legacy} pairs.
     */
    private static final String[][] SHAPE_ALIASES = {
            {"SHOVEL", "SPADE"},
    };

    // General
    private double curve = 1.0;
    private double minimumCost = 2.0;

    /** Per material tier. */
    private final Map<String, Double> tiers = new LinkedHashMap<>();
    /** Per material, taking precedence over the tier value. */
    private final Map<Material, Double> itemValues = new HashMap<>();
    /** Multiplier applied on top of the base value, keyed by material family suffix. */
    private final Map<String, Double> typeMultipliers = new LinkedHashMap<>();

    private double defaultEnchantValue = 12.0;
    private final Map<String, Double> enchantValues = new LinkedHashMap<>();

    // Work penalty
    private boolean workPenaltyEnabled = true;
    private double workPenaltyPerRepair = 0.15;
    private double workPenaltyMax = 4.0;

    // Discounts
    private final Map<String, Double> discounts = new LinkedHashMap<>();

    /**
     * Replaced with a new set on each load rather than cleared, so a set handed out earlier keeps
     * its old contents.
     */
    private Set<Material> blacklist = new HashSet<>();

    // GUI
    private String guiTitle = "<dark_gray>Repair Shop";
    private boolean confirmRepairAll = true;
    private boolean allowPartialRepairAll = true;
    private boolean sound = true;

    private boolean debug;

    public void load(FileConfiguration config) {
        // The maps are cleared first so that keys removed from the file disappear.
        tiers.clear();
        itemValues.clear();
        typeMultipliers.clear();
        enchantValues.clear();
        discounts.clear();

        // When pricing is absent, curve, minimum cost, the enchant default and the work-penalty
        // settings keep their current values, whether initial or from the previous load, while the
        // maps stay empty.
        final ConfigurationSection pricing = config.getConfigurationSection("pricing");
        if (pricing != null) {
            curve = pricing.getDouble("curve", 1.0);
            minimumCost = pricing.getDouble("minimum-cost", 2.0);

            // Tier and type keys are upper-cased, so "iron" and "IRON" land on the same key and
            // one overwrites the other. Upper case also matches Material.name() in typeMultiplier.
            readDoubles(pricing.getConfigurationSection("tiers"), tiers, true);
            readDoubles(pricing.getConfigurationSection("type-multipliers"), typeMultipliers, true);
            // Runs right after the type multipliers are read, so a shape written under either
            // spelling is found under both.
            addShapeAliases();
            // Keys for which Materials.match returns null are skipped.
            readMaterials(pricing.getConfigurationSection("item-values"), itemValues);

            final ConfigurationSection enchants = pricing.getConfigurationSection("enchantments");
            if (enchants != null) {
                defaultEnchantValue = enchants.getDouble("default", 12.0);
                // Enchantment keys are lower-cased to match the lowercase lookup in enchantValue.
                readDoubles(enchants.getConfigurationSection("values"), enchantValues, false);
            }

            final ConfigurationSection work = pricing.getConfigurationSection("work-penalty");
            if (work != null) {
                workPenaltyEnabled = work.getBoolean("enabled", true);
                workPenaltyPerRepair = work.getDouble("per-repair", 0.15);
                workPenaltyMax = work.getDouble("max-multiplier", 4.0);
            }

            final ConfigurationSection disc = pricing.getConfigurationSection("discounts");
            if (disc != null) {
                for (String key : disc.getKeys(false)) {
                    // Discount keys keep their case as written, and a missing or non-numeric value
                    // reads as 1.0.
                    discounts.put(key, disc.getDouble(key, 1.0));
                }
            }
        }

        final ConfigurationSection gui = config.getConfigurationSection("gui");
        if (gui != null) {
            // Falls back to the current title rather than a literal, so a missing key keeps
            // whatever the previous load set.
            guiTitle = gui.getString("title", guiTitle);
            confirmRepairAll = gui.getBoolean("confirm-repair-all", true);
            allowPartialRepairAll = gui.getBoolean("allow-partial-repair-all", true);
            sound = gui.getBoolean("sound", true);
        }

        blacklist = parseMaterials(config.getStringList("blacklisted-materials"));
        debug = config.getBoolean("debug", false);
    }

    /**
     * Copies a multiplier written under only one name of an alias pair to the other name. When
     * both names are set, neither is changed.
     */
    private void addShapeAliases() {
        for (int i = 0; i < SHAPE_ALIASES.length; i++) {
            final String current = SHAPE_ALIASES[i][0];
            final String legacy = SHAPE_ALIASES[i][1];
            final Double now = typeMultipliers.get(current);
            final Double old = typeMultipliers.get(legacy);
            // For example, SHOVEL 1.2 with no SPADE also stores SPADE 1.2. If both are set, the
            // file's values stand.
            if (now != null && old == null) {
                typeMultipliers.put(legacy, now);
            } else if (old != null && now == null) {
                typeMultipliers.put(current, old);
            }
        }
    }

    /**
     * Base value for a material: the specific item value wins over the tier, then the special
     * tier, then a fixed fallback.
     */
    public double baseValue(Material material, String tier) {
        // For example, an item value of 40 beats a tier value of 70, and with neither and no
        // SPECIAL tier the result is 90.0.
        final Double direct = itemValues.get(material);
        if (direct != null) {
            return direct;
        }
        final Double tierValue = tiers.get(tier);
        if (tierValue != null) {
            return tierValue;
        }
        final Double special = tiers.get(SPECIAL_TIER);
        return special == null ? 90.0 : special;
    }

    /** Multiplier from the material family: the first configured suffix or exact name that matches. */
    public double typeMultiplier(Material material) {
        final String name = material.name();
        for (Map.Entry<String, Double> entry : typeMultipliers.entrySet()) {
            // Entries are tried in file order, so for DIAMOND_SWORD with keys SWORD then
            // DIAMOND_SWORD, SWORD wins. The leading underscore keeps AXE from matching
            // DIAMOND_PICKAXE.
            if (name.endsWith("_" + entry.getKey()) || name.equals(entry.getKey())) {
                return entry.getValue();
            }
        }
        return 1.0;
    }

    public double enchantValue(String key) {
        if (key == null || key.isEmpty()) {
            return defaultEnchantValue;
        }
        // Lower-casing here as at load means MENDING and mending find the same entry.
        final Double value = enchantValues.get(key.toLowerCase(Locale.ROOT));
        return value == null ? defaultEnchantValue : value;
    }

    public double workPenaltyMultiplier(int repairTimes) {
        if (!workPenaltyEnabled || repairTimes <= 0) {
            return 1.0;
        }
        // For example, 0.15 per repair and 3 repairs give 1.15^3 ≈ 1.52, and 10 repairs give about
        // 4.05, which is capped to 4.0.
        return Math.min(workPenaltyMax, Math.pow(1.0 + workPenaltyPerRepair, repairTimes));
    }

    /**
     * Returns the live map, which the next load clears and refills.
     */
    public Map<String, Double> discounts() {
        return discounts;
    }

    public Map<String, Double> tiers() {
        return tiers;
    }

    public double curve() {
        return curve;
    }

    public double minimumCost() {
        return minimumCost;
    }

    public boolean workPenaltyEnabled() {
        return workPenaltyEnabled;
    }

    public Set<Material> blacklist() {
        return blacklist;
    }

    public String guiTitle() {
        return guiTitle;
    }

    public boolean confirmRepairAll() {
        return confirmRepairAll;
    }

    public boolean allowPartialRepairAll() {
        return allowPartialRepairAll;
    }

    public boolean sound() {
        return sound;
    }

    public boolean debug() {
        return debug;
    }

    /**
     * Names that do not resolve are skipped, so a typo shrinks the set instead of failing the
     * load.
     */
    public static Set<Material> parseMaterials(Iterable<String> names) {
        final Set<Material> out = new HashSet<>();
        for (String name : names) {
            final Material material = Materials.match(name);
            if (material != null) {
                out.add(material);
            }
        }
        return out;
    }

    private static void readDoubles(ConfigurationSection section, Map<String, Double> into,
                                    boolean upperCase) {
        if (section == null) {
            return;
        }
        for (String key : section.getKeys(false)) {
            // The caller chooses the case folding: upper for tier and type names, lower for
            // enchantment keys.
            into.put(upperCase ? key.toUpperCase(Locale.ROOT) : key.toLowerCase(Locale.ROOT),
                    section.getDouble(key));
        }
    }

    private static void readMaterials(ConfigurationSection section, Map<Material, Double> into) {
        if (section == null) {
            return;
        }
        for (String key : section.getKeys(false)) {
            final Material material = Materials.match(key);
            if (material != null) {
                into.put(material, section.getDouble(key));
            }
        }
    }
}
