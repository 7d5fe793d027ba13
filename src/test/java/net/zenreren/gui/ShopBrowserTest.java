/*
 * Tests the admin's list of shops: icons on pages of 21, an id typed in chat that creates an
 * unsaved shop, and click versus shift-click on an icon. Each test starts the server and grants
 * repairshop.admin first.
 */
package net.zenreren.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.zenreren.ServerTest;

/** Job 8: the shop browser of /repairshop edit. */
class ShopBrowserTest extends ServerTest {

    @BeforeEach
    void admin() {
        start();
        run("perm repairshop.admin");
    }

    /**
     * One anvil icon per shop in the shown menu.
     */
    private long shopIcons() {
        return run("show").stream().filter(l -> l.contains(", ANVIL, ")).count();
    }

    @Test
    void listsShopsOnPagesOf21() {
        // 21 files plus the bundled default make 22 shops, one past a full page.
        for (int i = 1; i <= 21; i++) {
            write("shops/s" + i + ".yml", "price-multiplier: 2.0\n");
        }
        plugin().shops().load();
        run("/repairshop edit");
        assertTrue(title().contains("Repair shops"));
        assertEquals(21, shopIcons());
        assertTrue(slot(53).contains("Page 1/2"));
        assertNull(slot(45));

        run("click 53");
        assertEquals(1, shopIcons());
        assertTrue(slot(45).contains("Page 2/2"));
        assertNull(slot(53));
        run("click 45");
        assertEquals(21, shopIcons());
    }

    @Test
    void createTakesTheIdFromChat() {
        run("/repairshop edit", "click 49");
        // Default is refused as taken by default, and Forge below opens forge, so ids are compared
        // in lower case.
        expect("already exists", "chat Default");
        assertTrue(title().contains("Repair shops"), "the browser comes back after a rejected id");

        run("click 49", "chat Forge");
        assertTrue(title().contains("Edit shop: forge"));
        assertTrue(slot(4).contains("New shop, not saved yet"));
        // A new shop lives only in the editor until it is saved.
        assertFalse(Files.exists(data.resolve("shops/forge.yml")));
    }

    @Test
    void clickEditsAndShiftClickPreviewsUntilClosed() {
        // Shift-click on the first icon, the default shop, opens its repair menu as players see
        // it.
        run("/repairshop edit", "click 10 SHIFT_LEFT");
        assertTrue(title().contains("Repair Shop"));
        assertTrue(slot(49).contains("Repair all"));
        run("close");
        assertTrue(title().contains("Repair shops"), "closing the preview returns to the browser");

        run("click 10");
        assertTrue(title().contains("Edit shop: default"));
    }
}
