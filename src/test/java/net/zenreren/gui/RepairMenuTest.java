/*
 * Drives the repair menu with the test server's script of gives, /repairshop commands and clicks,
 * then checks the menu slots, the balance, the inventory dump and the default shop's day log.
 * Inventory lines read slot, material, damage/max durability and stored data. start() alone gives
 * a $1000 balance, while the numeric form sets the starting balance.
 */
package net.zenreren.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;
import java.util.List;

import net.zenreren.ServerTest;

import org.junit.jupiter.api.Test;

class RepairMenuTest extends ServerTest {

    /**
     * Day files are named by the local date, so this reads today's file of the default shop.
     */
    private String log() {
        return read("shops/default/logs/" + LocalDate.now() + ".log");
    }

    @Test
    void openListsDamagedItemsWithPricesAndChecksTheShopPermission() {
        start();
        run("give DIAMOND_PICKAXE 900 sharpness=3", "give IRON_SWORD", "give DIRT", "/repairshop open");
        // (60 * 1.2 pickaxe + 3 * 6 sharpness) * 900 / 1561
        assertTrue(slot(10).contains("DIAMOND_PICKAXE") && slot(10).contains("$51.89"), slot(10));
        assertNull(slot(11), "undamaged and unrepairable items are not listed");

        write("shops/vip.yml", "permission: shop.vip\ntitle: '<gold>VIP Smith'\n");
        plugin().shops().load();
        run("close");
        expect("You may not use this repair shop", "/repairshop open vip");
        assertNull(server.openInventory());
        expect("== VIP Smith ==", "perm shop.vip", "/repairshop open vip", "show");

        run("close", "unperm repairshop.use");
        expect("do not have permission", "/repairshop open");
    }

    @Test
    void repairingOneItemChargesClearsDamageCountsAndLogs() {
        start();
        run("give DIAMOND_PICKAXE 900 sharpness=3", "/repairshop open");
        expect("Repaired Diamond Pickaxe for $51.89", "click 10");
        assertEquals(948.11, server.balance(), 1e-9);
        assertTrue(has(run("inv"), "0, DIAMOND_PICKAXE, 0/1561, repairshop:repairs=1"));
        assertTrue(server.sounds().contains("block.anvil.use"));
        assertTrue(log().contains("| Steve            | Diamond Pickaxe"), log());
        assertTrue(slot(22).contains("Nothing to repair"));
    }

    @Test
    void aChangedItemOrAShortBalanceIsNotCharged() {
        start(10, true, true);
        run("give IRON_SWORD 200", "give GOLDEN_SWORD 16", "/repairshop open");
        // Emptying slot 1 removes the golden sword after it was listed, so its menu entry in slot
        // 11 no longer matches.
        server.player().getInventory().setItem(1, null);
        expect("has changed", "click 11");
        assertNull(slot(11), "the list is refreshed");

        // 24.00 exceeds the 10.00 held, so nothing is withdrawn and the damage stays.
        expect("You need $24.00, but you only have $10.00", "click 10");
        assertEquals(10, server.balance(), 1e-9);
        assertTrue(has(run("inv"), "0, IRON_SWORD, 200/250"));
    }

    @Test
    void repairAllConfirmsThenRepairsCheapestFirstAndSkipsWhatCannotBePaid() {
        start(16, true, true);
        // 15.00, 10.00 and 5.00 with the bundled prices: in scan order only the first would be paid.
        run("give IRON_SWORD 125", "give STONE_SWORD 131", "give WOODEN_SWORD 59", "/repairshop open", "click 49");
        // The prompt sums all three, 15 + 10 + 5 = 30, before anything is charged; slot 33 answers
        // no and 29 answers yes.
        assertTrue(slot(13).contains("Repair 3 items for $30.00?"), slot(13));
        run("click 33");
        assertTrue(slot(49).contains("Repair all"), "no goes back to the list");

        run("click 49");
        // Cheapest first from 16: the wooden sword leaves 11, the stone sword leaves 1, and the
        // 15.00 iron sword is skipped, so 2 items cost 15.00.
        expect("Repaired 2 items for $15.00; 1 skipped", "click 29");
        assertEquals(1, server.balance(), 1e-9);
        List<String> inv = run("inv");
        assertTrue(has(inv, "0, IRON_SWORD, 125/250") && has(inv, "1, STONE_SWORD, 0/131")
                && has(inv, "2, WOODEN_SWORD, 0/59"), inv.toString());
        String log = log();
        assertTrue(log.contains("Stone Sword") && log.contains("Wooden Sword") && !log.contains("Iron Sword"));
        assertTrue(log.contains("* Repair All (2 items)"), log);
    }

    @Test
    void repairAllWithoutPartialOrConfirmation() {
        write("config.yml", "gui:\n  confirm-repair-all: false\n  allow-partial-repair-all: false\n");
        start(12, true, true);
        run("give IRON_SWORD 125", "give STONE_SWORD 131", "/repairshop open");
        // All or nothing: 15 + 10 = 25 exceeds 12, so the first click refuses at once, with no
        // confirmation screen, and charges nothing.
        expect("You need $25.00", "click 49");
        assertEquals(12, server.balance(), 1e-9);

        // The balance ends at exactly 0 after paying 25, which shows that money sets it to 25
        // rather than adding to the 12.
        run("money 25");
        expect("Repaired 2 items for $25.00", "click 49");
        assertEquals(0, server.balance(), 1e-9);
    }

    @Test
    void theGridPagesPast21ItemsAndHasBalanceAndCloseButtons() {
        start();
        // Damage 1 to 22 on 22 swords, one more than a page of 21 cells.
        for (int i = 0; i < 22; i++) {
            run("give IRON_SWORD " + (i + 1));
        }
        run("/repairshop open");
        // Slot 10 of the player's own inventory: cancelled, and not taken for the menu's slot 10.
        List<String> own = run("click 55");
        assertFalse(has(own, "Repaired") || has(own, "not cancelled"), own.toString());
        assertTrue(slot(34).contains("IRON_SWORD") && slot(53).contains("Next page") && slot(53).contains("Page 1/2"));
        assertNull(slot(45));
        run("click 53");
        // Page 2 holds only the 22nd sword, shown by remaining durability: 250 - 22 = 228.
        assertTrue(slot(10).contains("Durability: 228/250"), slot(10));
        assertNull(slot(11));
        assertTrue(slot(45).contains("Previous page") && slot(53) == null);
        assertTrue(slot(48).contains("$1000.00"));
        run("click 50");
        assertNull(server.openInventory());
        assertFalse(has(run("inv"), ", 0/250"), "closing repairs nothing");
    }
}
