package net.zenreren.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import net.zenreren.ServerTest;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

/** Job 16: the bridges an older server gets, driven directly. */
class LegacyBridgesTest extends ServerTest {

    @Test
    void legacyTextRendersSectionCodesAndCutsLongTitles() {
        start();
        LegacyTextBridge text = new LegacyTextBridge(false, false);
        assertEquals("legacy", text.name());
        assertEquals("Hi there", text.plain(Text.mini("<red>Hi</red> <#123456>there")));

        ItemMeta meta = new ItemStack(Material.PAPER).getItemMeta();
        text.setName(meta, Text.mini("<bold>Name"));
        text.setLore(meta, Arrays.asList(Text.mini("<red>one"), Text.literal("<two>")));
        assertEquals("\u00A7lName", meta.getDisplayName());
        List<Text> lore = text.getLore(meta);
        assertEquals("\u00A7cone", Text.nativeValueOf(lore.get(0).parts().get(0)));
        assertEquals("<two>", text.plain(lore.get(1)));

        // 31 characters and then a colour code that would be cut in half.
        Inventory cut = text.createInventory(null, 9, Text.mini("<red>" + "x".repeat(29) + "<blue>y"));
        assertEquals("\u00A7c" + "x".repeat(29), titleOf(cut));
        Inventory whole = new LegacyTextBridge(true, true).createInventory(null, 9, Text.mini("x".repeat(40)));
        assertEquals("x".repeat(40), titleOf(whole));

        text.send(server.player(), Text.mini("<green>sent"));
        assertTrue(run("wait 1").contains("sent"));
    }

    private static String titleOf(Inventory inventory) {
        return net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer.plainText()
                .serialize(inventory.title());
    }

    @Test
    void legacyItemsUseDurabilityAndAnEnchantmentForTheGlint() {
        start();
        LegacyItemBridge items = new LegacyItemBridge();
        ItemStack sword = new ItemStack(Material.IRON_SWORD, 1, (short) 40);
        assertTrue(items.damageable(sword));
        assertEquals(40, items.damage(sword));
        assertEquals(250, items.maxDamage(sword));
        assertTrue(items.clearDamage(sword));
        assertEquals(0, items.damage(sword));
        assertFalse(items.clearDamage(new ItemStack(Material.DIRT)));
        assertFalse(items.unbreakable(sword));
        assertTrue(items.isAir(Material.CAVE_AIR) && !items.isAir(Material.DIRT));
        assertFalse(items.isItemMaterial(Material.WATER));

        ItemMeta meta = sword.getItemMeta();
        items.setGlint(meta, true);
        assertEquals(1, meta.getEnchants().size());
        items.setGlint(meta, false);
        assertTrue(meta.getEnchants().isEmpty());
    }

    @Test
    void withoutTagsTheRepairCountIsNeverStored() {
        NoTagBridge tags = new NoTagBridge();
        ItemStack sword = new ItemStack(Material.IRON_SWORD);
        assertFalse(tags.setCount(sword, 3));
        assertEquals(0, tags.count(sword));
        assertFalse(tags.supported());
    }

    @Test
    void legacyEnchantmentNamesMapOntoModernKeys() {
        LegacyEnchants enchants = new LegacyEnchants();
        assertEquals("sharpness", enchants.keyOf(Enchantment.SHARPNESS));
        assertEquals("unbreaking", enchants.keyOf(Enchantment.UNBREAKING));
        assertEquals("luck_of_the_sea", enchants.keyOf(Enchantment.LUCK_OF_THE_SEA));
        assertEquals("mending", enchants.keyOf(Enchantment.MENDING));
    }

    @Test
    void theLegacyChatListenerCancelsOnlyClaimedMessages() {
        start();
        LegacyChatListener listener = new LegacyChatListener((player, message) -> message.equals("mine"));
        AsyncPlayerChatEvent claimed = new AsyncPlayerChatEvent(server.player(), "mine");
        AsyncPlayerChatEvent other = new AsyncPlayerChatEvent(server.player(), "hello");
        listener.onChat(claimed);
        listener.onChat(other);
        assertTrue(claimed.isCancelled());
        assertFalse(other.isCancelled());
    }

    @Test
    void materialSpellingsOfEveryVersionResolve() {
        assertEquals(Material.WOODEN_SWORD, Materials.match(" wood_sword "));
        assertEquals(Material.GOLDEN_HOE, Materials.match("GOLD_HOE"));
        assertEquals(Material.IRON_SHOVEL, Materials.match("iron_spade"));
        assertEquals(Material.WRITABLE_BOOK, Materials.match("BOOK_AND_QUILL"));
        assertNull(Materials.match("GOLD_SPADE"), "swaps are not combined");
        assertNull(Materials.match("  "));
        assertNull(Materials.match(null));
        assertNull(Materials.match("NOT_A_THING"));
    }
}
