package net.zenreren.citizens;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.zenreren.ServerTest;

/** Job 13: Citizens NPCs as shop keepers. */
class CitizensHookTest extends ServerTest {

    private static final String MISSING = "Citizens is not installed";

    private String browserLine(String shop) {
        return run("/repairshop edit", "show").stream()
                .filter(l -> l.contains(", ANVIL, " + shop + " |")).findFirst().orElseThrow();
    }

    @Test
    void assignCommandNeedsASelectedNpcThatThenOpensTheShop() {
        start();
        run("perm repairshop.admin", "npc create Smith");
        expect("Select an NPC first", "/repairshop assign default");
        run("npc select 1");
        expect("Smith (#1) now runs shop default", "/repairshop assign Default");
        run("npc click 1");
        assertTrue(title().contains("Repair Shop"));
        assertTrue(slot(49).contains("Repair all"));

        run("close", "npc create Bob");
        assertEquals(List.of("No inventory is open."), run("npc click 2", "show"), "an NPC without a shop does nothing");
    }

    @Test
    void editorButtonSavesAndAssignsThenDeletedShopFallsBack() {
        start();
        run("perm repairshop.admin", "npc create Smith", "npc select 1", "/repairshop edit forge", "click 10",
                "chat Forge Hall");
        assertTrue(slot(30).contains("Saves the shop first"));
        expect("now runs shop forge", "click 30");
        assertTrue(Files.exists(data.resolve("shops/forge.yml")));
        assertTrue(browserLine("forge").contains("NPCs: 1"));
        assertTrue(browserLine("default").contains("NPCs: 0"));
        run("/repairshop edit forge");
        assertTrue(slot(30).contains("NPCs using this shop: 1"));

        run("npc click 1");
        assertTrue(title().contains("Forge Hall"));
        run("close", "/repairshop edit forge", "click 53", "click 53", "npc click 1");
        assertEquals("== Repair Shop ==", title());
    }

    @Test
    void withoutCitizensThePluginRunsAndSaysSo() {
        start(1000, true, false);
        assertTrue(plugin().isEnabled());
        assertFalse(plugin().citizensHooked());
        run("perm repairshop.admin");
        expect(MISSING, "/repairshop assign x");
        assertFalse(browserLine("default").contains("NPCs:"));
        run("/repairshop edit default");
        assertTrue(slot(30).contains(MISSING));
        expect(MISSING, "click 30");
    }
}
