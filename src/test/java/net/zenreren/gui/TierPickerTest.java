/*
 * Drives the tier picker opened by slot 16 of the default shop's editor: toggling, keeping one
 * tier, refusing to drop the last, and leaving with the choice still in the unsaved draft.
 */
package net.zenreren.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.zenreren.ServerTest;

/** Job 10: the tier picker (slot 10 is WOOD, 11 LEATHER, 12 STONE; 48 allows all, 50 goes back). */
class TierPickerTest extends ServerTest {

    @BeforeEach
    void openPicker() {
        start();
        run("perm repairshop.admin", "/repairshop edit default", "click 16");
    }

    @Test
    void toggleShiftKeepsOneAndTheLastStays() {
        run("click 10");
        assertTrue(slot(10).contains("Not allowed"));
        assertTrue(slot(11).contains("Allowed"));
        // Dropping one of all 11 tiers leaves 10.
        assertTrue(slot(48).contains("Only 10 tiers"));
        run("click 10");
        assertTrue(slot(48).contains("Every tier is allowed"), "all ticked again is no restriction");

        // Shift-click keeps LEATHER and unticks every other tier.
        run("click 11 SHIFT_LEFT");
        assertTrue(slot(11).contains("| Allowed"));
        assertTrue(slot(10).contains("Not allowed"));
        assertTrue(slot(12).contains("Not allowed"));
        // Only LEATHER is left, so unticking it is refused.
        expect("At least one tier", "click 11");
        assertTrue(slot(11).contains("| Allowed"));

        run("click 48");
        assertTrue(slot(48).contains("Every tier is allowed"));
        assertTrue(slot(12).contains("| Allowed"));
    }

    @Test
    void backKeepsTheDraftUnsaved() {
        run("click 12 SHIFT_LEFT", "click 50");
        assertTrue(title().contains("Edit shop: default"));
        assertTrue(slot(16).contains("1 tiers allowed: | STONE"));
        assertTrue(slot(4).contains("Unsaved changes"));
        // An empty set means no restriction; the manager and the file keep it until a save.
        assertTrue(plugin().shops().get("default").allowedTiers().isEmpty());
        assertTrue(read("shops/default.yml").contains("allowed-tiers: []"));
    }
}
