package net.zenreren.repair;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zenreren.RepairShopPlugin;
import net.zenreren.compat.Compat;
import net.zenreren.compat.ItemBridge;
import net.zenreren.config.PricingConfig;
import net.zenreren.config.ShopConfig;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Turns an item stack into a price.
 *
 * <pre>
 *   raw  = (base(material) * typeMultiplier + enchantBase) * damageRatio ^ curve
 *   cost = max(minimumCost, round2(raw * shopMultiplier * discount * penalty(previousRepairs)))
 * </pre>
 *
 * <p>{@code damageRatio} is {@code damage / maxDurability}, capped at 1, so a
 * fully worn item costs {@code base * typeMultiplier + enchants} before the
 * shop, discount and penalty factors, and anything less damaged costs less.
 */
public final class RepairCostCalculator {

    /** Material-name prefixes for the stock tiers; the first entry of each row is the tier name. */
    private static final String[][] TIER_PREFIXES = {
            {"WOOD", "WOODEN_", "WOOD_"},
            {"STONE", "STONE_"},
            {"GOLD", "GOLDEN_", "GOLD_"},
            {"IRON", "IRON_"},
            {"DIAMOND", "DIAMOND_"},
            {"NETHERITE", "NETHERITE_"},
            {"LEATHER", "LEATHER_"},
            {"CHAINMAIL", "CHAINMAIL_"},
            {"TURTLE", "TURTLE_"}
    };

    private final RepairShopPlugin plugin;

    public RepairCostCalculator(RepairShopPlugin plugin) {
        this.plugin = plugin;
    }

    /** The pricing bucket a material falls into, "ELYTRA", or "SPECIAL". */
    public String tierOf(Material material) {
        String name = material.name();
        // Rows are checked in order and the first matching prefix wins. Both spellings in a row
        // map to the same tier name.
        for (String[] row : TIER_PREFIXES) {
            for (int i = 1; i < row.length; i++) {
                if (name.startsWith(row[i])) {
                    return row[0];
                }
            }
        }
        // ELYTRA is checked only after no tier prefix has matched.
        if (name.equals("ELYTRA")) {
            return "ELYTRA";
        }
        return PricingConfig.SPECIAL_TIER;
    }

    /**
     * Whether a stack can be repaired at all, independent of any shop. Null-safe.
     */
    public boolean isDamageable(ItemStack stack) {
        ItemBridge items = Compat.items();
        // Stacks of more than one item are refused, so a quote always prices exactly one item.
        if (stack == null || items.isAir(stack.getType()) || stack.getAmount() != 1) {
            return false;
        }
        // An item without a positive max damage cannot be priced.
        if (items.maxDamage(stack) <= 0) {
            return false;
        }
        return items.damageable(stack) && !items.unbreakable(stack);
    }

    public int previousRepairs(ItemStack stack) {
        if (stack == null) {
            return 0;
        }
        return Compat.tags().count(stack);
    }

    /**
     * Prices one stack in one shop. Does not mutate the input.
     *
     * @return a quote, possibly a rejection
     */
    public Quote quote(Player player, ItemStack source, ShopConfig shop) {
        // The rejection checks run in a fixed order, and the first failing check decides which
        // reason the player sees.
        if (!isDamageable(source)) {
            return Quote.rejected("not-repairable", null);
        }
        Material material = source.getType();
        PricingConfig pricing = plugin.pricing();

        if (pricing.blacklist().contains(material) || !shop.allowsMaterial(material)) {
            return Quote.rejected("not-repairable", null);
        }
        String tier = tierOf(material);
        if (!shop.allowsTier(tier)) {
            return Quote.rejected("tier-not-allowed", tier);
        }

        ItemBridge items = Compat.items();
        int damage = items.damage(source);
        int max = items.maxDamage(source);
        if (damage <= 0) {
            return Quote.rejected("not-damaged", null);
        }

        // The ratio is capped at 1, so damage above max never costs more than a fully worn item.
        double ratio = Math.min(1.0, damage / (double) max);
        // For example, a ratio of 0.5 with a curve of 2 gives 0.25, so half-worn items cost a
        // quarter of the full price.
        double curve = Math.pow(ratio, pricing.curve());

        double base = pricing.baseValue(material, tier);
        double typeMult = pricing.typeMultiplier(material);
        double enchants = enchantSurcharge(source, pricing);

        int previous = previousRepairs(source);
        double shopMult = shop.priceMultiplier();
        double discount = discountFor(player);
        double penalty = pricing.workPenaltyMultiplier(previous);

        // For example: base 10, typeMult 1.5 and enchants 5 give 20; at curve 0.5 that is 10;
        // times shop 1.2, discount 0.9 and penalty 1.0 gives 10.80.
        double raw = ((base * typeMult) + enchants) * curve;
        double cost = round(raw * shopMult * discount * penalty);
        // The minimum is applied after rounding, so the final cost takes minimumCost unrounded
        // whenever it is the larger value.
        cost = Math.max(pricing.minimumCost(), cost);

        Quote.Breakdown breakdown = new Quote.Breakdown(tier, base, typeMult, enchants,
                ratio, curve, shopMult, discount, penalty);

        if (pricing.debug()) {
            plugin.getLogger().info("[quote] " + player.getName() + " " + material
                    + " dmg=" + damage + "/" + max + " base=" + base + " type=" + typeMult
                    + " ench=" + enchants + " curve=" + curve + " shop=" + shopMult
                    + " discount=" + discount + " penalty=" + penalty + " -> " + cost);
        }
        return new Quote(cost, damage, max, previous, null, null, breakdown);
    }

    private double enchantSurcharge(ItemStack stack, PricingConfig pricing) {
        ItemMeta meta = stack.getItemMeta();
        if (meta == null) {
            return 0;
        }
        Map<Enchantment, Integer> enchants = meta.getEnchants();
        if (enchants == null || enchants.isEmpty()) {
            return 0;
        }
        double total = 0;
        for (Map.Entry<Enchantment, Integer> entry : enchants.entrySet()) {
            double each = pricing.enchantValue(Compat.enchants().keyOf(entry.getKey()));
            // Each enchantment is charged its configured value per level times its level. For
            // example, a value of 2.5 at level 3 adds 7.5.
            total += each * entry.getValue();
        }
        return total;
    }

    /**
     * The most generous discount the player's permissions earn: the lowest
     * multiplier among the matching entries, or 1.0 when none match.
     */
    public double discountFor(Player player) {
        // Because the starting value is 1.0, entries above 1.0 never raise the price. Discounts do
        // not stack; only the lowest one applies.
        double best = 1.0;
        for (Map.Entry<String, Double> entry : plugin.pricing().discounts().entrySet()) {
            if (player.hasPermission(entry.getKey())) {
                best = Math.min(best, entry.getValue());
            }
        }
        return best;
    }

    /**
     * Scans a player's whole inventory for repairable stacks. The slot is kept so
     * the result can be written straight back; the snapshot is a clone so a later
     * repair does not change what was previewed.
     */
    public List<RepairableItem> scan(Player player, ShopConfig shop) {
        List<RepairableItem> out = new ArrayList<>();
        PlayerInventory inventory = player.getInventory();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            // Air and other unrepairable stacks are filtered out by quote().
            if (stack == null) {
                continue;
            }
            Quote quote = quote(player, stack, shop);
            if (quote.ok()) {
                out.add(new RepairableItem(slot, stack.clone(), quote));
            }
        }
        return out;
    }

    private static double round(double value) {
        // BigDecimal.valueOf uses the double's decimal string, so 2.675 rounds HALF_UP to 2.68
        // instead of 2.67.
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
