package net.zenreren.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

import net.zenreren.ServerTest;

/** The rules under jobs 8 to 11: shop ids, shop files and drafts. */
class ShopRulesTest extends ServerTest {

    private static ShopConfig forge() {
        return new ShopConfig("forge", "<gold>Forge", 1.35, "shop.forge",
                new LinkedHashSet<>(List.of("IRON", "DIAMOND")), new LinkedHashSet<>(Set.of(Material.DIRT, Material.SHIELD)));
    }

    @Test
    void rejectId() {
        start();
        ShopManager shops = plugin().shops();
        for (String bad : new String[] {"", "bad id", "-x", "a/b", "a".repeat(33)}) {
            assertEquals("id-invalid", shops.rejectId(bad), bad);
        }
        assertEquals("id-reserved", shops.rejectId("con"));
        assertEquals("id-reserved", shops.rejectId("LPT1"));
        assertEquals("id-taken", shops.rejectId("Default"));
        assertNull(shops.rejectId("Forge_2"));
        assertNull(shops.rejectId("a".repeat(32)));

        write("shops/forge_2.yml", "title: x\n");
        assertNull(shops.get("forge_2"));
        assertEquals("id-taken", shops.rejectId("forge_2"), "a file on disk takes the id");
    }

    @Test
    void saveThenLoadKeepsEveryField() throws IOException {
        start();
        plugin().shops().save(forge());
        assertEquals(forge(), plugin().shops().get("forge"));

        ShopManager again = new ShopManager(plugin());
        again.load();
        assertEquals(forge(), again.get("forge"));
        assertEquals("<gold>Forge", again.get("forge").title());
        assertEquals(1.35, again.get("forge").priceMultiplier());
    }

    @Test
    void deletingTheLastShopLeavesAnInMemoryDefault() {
        start();
        ShopManager shops = plugin().shops();
        assertTrue(shops.delete("default"));
        assertFalse(Files.exists(data.resolve("shops/default.yml")));
        assertEquals(1, shops.size());
        assertEquals(1.0, shops.getOrDefault("gone").priceMultiplier());
        assertEquals("default", shops.getOrDefault("gone").id());
    }

    @Test
    void draftDirtyRevertAndClamp() {
        ShopDraft blank = ShopDraft.blank("new");
        assertTrue(blank.isNew() && blank.isDirty());
        blank.priceMultiplier(12.5);
        assertEquals(10.0, blank.priceMultiplier());
        blank.priceMultiplier(-2);
        assertEquals(0.0, blank.priceMultiplier());
        blank.priceMultiplier(1.234);
        assertEquals(1.23, blank.priceMultiplier());
        blank.markSaved();
        assertFalse(blank.isNew() || blank.isDirty());

        ShopDraft draft = ShopDraft.of(forge());
        assertFalse(draft.isDirty());
        draft.title("other");
        draft.priceMultiplier(2);
        draft.permission("");
        draft.allowedTiers(List.of("WOOD"));
        draft.deniedMaterials().add(Material.STONE);
        assertTrue(draft.isDirty());
        assertNotEquals(forge(), draft.toConfig());
        draft.revert();
        assertEquals(forge(), draft.toConfig());
        assertFalse(draft.isDirty());
    }
}
