/*
 * Tests the price formula against a fixed pricing config loaded after start. The price starts from
 * a tier base or per-item value times the type multiplier, plus level times value for each
 * enchantment. That sum is scaled by the damage share raised to curve, then combined with the shop
 * multiplier, the lowest discount, the work penalty and the minimum. It also checks tier names
 * drawn from material names and the rejection codes a quote carries.
 */
package net.zenreren.repair;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;
import java.util.Set;

import net.zenreren.ServerTest;
import net.zenreren.compat.Compat;
import net.zenreren.config.ShopConfig;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.Damageable;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RepairCostCalculatorTest extends ServerTest {

    /**
     * The blacklist holds one unknown name beside golden_sword; the golden sword is still rejected
     * below.
     */
    private static final String CONFIG = String.join("\n",
            "pricing:",
            "  curve: 2.0",
            "  minimum-cost: 3.0",
            "  tiers: {IRON: 40, SPECIAL: 70}",
            "  type-multipliers: {PICKAXE: 1.5, SPADE: 0.5}",
            "  item-values: {SHIELD: 20}",
            "  enchantments: {default: 2, values: {SHARPNESS: 5}}",
            "  work-penalty: {enabled: true, per-repair: 0.5, max-multiplier: 2.0}",
            "  discounts: {vip: 0.8, gold: 0.5, dear: 1.5}",
            "blacklisted-materials: [golden_sword, no_such_thing]");

    private RepairCostCalculator calculator;
    private Player player;
    /**
     * Multiplier 1 and no tier or material limits, so only the pricing decides.
     */
    private final ShopConfig anyShop = shop(1.0, Set.of(), Set.of());

    @BeforeEach
    void load() {
        start();
        plugin().pricing().load(YamlConfiguration.loadConfiguration(new StringReader(CONFIG)));
        calculator = plugin().calculator();
        player = server.player();
    }

    private static ShopConfig shop(double multiplier, Set<String> tiers, Set<Material> denied) {
        return new ShopConfig("test", "", multiplier, "", tiers, denied);
    }

    /**
     * Damage is set only where the meta supports it, so DIRT stays without.
     */
    private static ItemStack item(Material material, int damage) {
        ItemStack stack = new ItemStack(material);
        ItemMeta meta = stack.getItemMeta();
        if (meta instanceof Damageable) {
            ((Damageable) meta).setDamage(damage);
        }
        stack.setItemMeta(meta);
        return stack;
    }

    private double cost(ItemStack stack) {
        return calculator.quote(player, stack, anyShop).cost();
    }

    @Test
    void priceCombinesTierTypeEnchantmentsCurveAndShopMultiplier() {
        ItemStack pickaxe = item(Material.IRON_PICKAXE, 125);
        ItemMeta meta = pickaxe.getItemMeta();
        meta.addEnchant(Enchantment.SHARPNESS, 2, true);
        meta.addEnchant(Enchantment.UNBREAKING, 1, true);
        pickaxe.setItemMeta(meta);
        // (40 * 1.5 + 2 * 5 + 1 * 2) * 0.5^2 = 18, times the shop's 1.5
        Quote quote = calculator.quote(player, pickaxe, shop(1.5, Set.of(), Set.of()));
        assertEquals(27.0, quote.cost(), 1e-9);
        assertEquals("IRON", quote.breakdown().tier());
        // 125 of 250 damage leaves 50%.
        assertEquals(50, quote.remainingPercent());

        // The items below are at full durability, share 1 (336 for the shield, 250 for the rest).
        // So the shield costs its value 20 instead of SPECIAL's 70, the trident 70, and the shovel
        // 40 * 0.5 = 20. The axe costs a plain 40, and a sword at 1 damage costs 40 * (1/250)^2,
        // lifted to the 3.0 floor.
        assertEquals(20.0, cost(item(Material.SHIELD, 336)), 1e-9, "item value beats the tier");
        assertEquals(70.0, cost(item(Material.TRIDENT, 250)), 1e-9, "unknown tiers cost SPECIAL");
        assertEquals(20.0, cost(item(Material.IRON_SHOVEL, 250)), 1e-9, "the old SPADE spelling covers SHOVEL");
        assertEquals(40.0, cost(item(Material.IRON_AXE, 250)), 1e-9, "AXE is not PICKAXE");
        assertEquals(3.0, cost(item(Material.IRON_SWORD, 1)), 1e-9, "minimum cost");
    }

    @Test
    void tiersFollowTheMaterialName() {
        // WOODEN and GOLDEN become WOOD and GOLD, ELYTRA is a tier of its own, and SHIELD falls to
        // SPECIAL.
        assertEquals("WOOD", calculator.tierOf(Material.WOODEN_HOE));
        assertEquals("GOLD", calculator.tierOf(Material.GOLDEN_BOOTS));
        assertEquals("CHAINMAIL", calculator.tierOf(Material.CHAINMAIL_LEGGINGS));
        assertEquals("TURTLE", calculator.tierOf(Material.TURTLE_HELMET));
        assertEquals("NETHERITE", calculator.tierOf(Material.NETHERITE_SWORD));
        assertEquals("ELYTRA", calculator.tierOf(Material.ELYTRA));
        assertEquals("SPECIAL", calculator.tierOf(Material.SHIELD));
    }

    @Test
    void theLowestMatchingDiscountApplies() {
        ItemStack sword = item(Material.IRON_SWORD, 250);
        // Full damage on iron costs 40; dear's 1.5 is ignored, vip gives 40 * 0.8 = 32, and once
        // gold is also held 40 * 0.5 = 20 wins.
        assertEquals(40.0, cost(sword), 1e-9);
        run("perm dear");
        assertEquals(40.0, cost(sword), 1e-9, "a multiplier above 1 never raises the price");
        run("perm vip");
        assertEquals(32.0, cost(sword), 1e-9);
        run("perm gold");
        assertEquals(20.0, cost(sword), 1e-9);
    }

    @Test
    void theWorkPenaltyGrowsWithEachRepairUpToItsCap() {
        ItemStack sword = item(Material.IRON_SWORD, 250);
        // With 0.5 per repair, one earlier repair gives 1.5 * 40 = 60; five would make 3.5, capped
        // at 2.0 for 80.
        Compat.tags().setCount(sword, 1);
        assertEquals(60.0, cost(sword), 1e-9);
        assertEquals(1, calculator.quote(player, sword, anyShop).previousRepairs());
        Compat.tags().setCount(sword, 5);
        assertEquals(80.0, cost(sword), 1e-9);
    }

    @Test
    void rejectionsGiveTheirReason() {
        // A DIAMOND-only shop that also denies the diamond axe.
        ShopConfig diamondOnly = shop(1.0, Set.of("DIAMOND"), Set.of(Material.DIAMOND_AXE));
        Quote tier = calculator.quote(player, item(Material.IRON_SWORD, 10), diamondOnly);
        assertEquals("tier-not-allowed", tier.rejection());
        assertEquals("IRON", tier.rejectionArg());
        // A denied material, the blacklisted golden sword and DIRT all give not-repairable; an
        // undamaged sword gives not-damaged.
        assertEquals("not-repairable", calculator.quote(player, item(Material.DIAMOND_AXE, 10), diamondOnly).rejection());
        assertEquals("not-repairable", calculator.quote(player, item(Material.GOLDEN_SWORD, 10), anyShop).rejection());
        assertEquals("not-repairable", calculator.quote(player, item(Material.DIRT, 0), anyShop).rejection());
        assertEquals("not-damaged", calculator.quote(player, item(Material.IRON_SWORD, 0), anyShop).rejection());
        // A stack of two damaged swords is refused too.
        ItemStack two = new ItemStack(Material.IRON_SWORD, 2);
        two.setItemMeta(item(Material.IRON_SWORD, 10).getItemMeta());
        assertEquals("not-repairable", calculator.quote(player, two, anyShop).rejection());
    }
}
