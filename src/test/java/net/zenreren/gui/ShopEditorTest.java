/*
 * Exercises the editor of the default shop, opened by an admin before each test. Edits go to a
 * draft that only the save button in slot 48 writes to shops/default.yml and the shop manager.
 * Slot 4 reports whether the draft is saved, and closing over an unsaved draft prints the
 * lost-changes warning.
 */
package net.zenreren.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.zenreren.ServerTest;

/** Job 9: the editor of one shop. */
class ShopEditorTest extends ServerTest {

    private static final String LOST = "unsaved changes to";

    @BeforeEach
    void editDefault() {
        start();
        run("perm repairshop.admin", "/repairshop edit default");
    }

    @Test
    void titleFromChatIsSavedToFileAndManager() {
        // Slot 10 asks for the title in chat and keeps the reply as typed, tags included.
        run("click 10");
        expect("Title set to", "chat <red>Hot Forge");
        assertTrue(slot(10).contains("Source: <red>Hot Forge"));
        assertTrue(slot(4).contains("Unsaved changes"));
        assertFalse(read("shops/default.yml").contains("Hot Forge"));

        expect("Saved shop default", "click 48");
        assertTrue(read("shops/default.yml").contains("Hot Forge"));
        assertEquals("<red>Hot Forge", plugin().shops().get("default").title());
        assertTrue(slot(4).contains("Saved"));
        assertFalse(has(run("close"), LOST), "no warning after a save");
    }

    @Test
    void multiplierClicksAndCloseWarnsUnsaved() {
        // Left adds 0.05, shift-left 0.25, right takes 0.05, middle resets, and shift-right takes
        // 0.25: 1.00, 1.05, 1.30, 1.25, 1.00, 0.75.
        run("click 12");
        assertTrue(slot(12).contains("x1.05"));
        run("click 12 SHIFT_LEFT");
        assertTrue(slot(12).contains("x1.30"));
        run("click 12 RIGHT");
        assertTrue(slot(12).contains("x1.25"));
        run("click 12 MIDDLE");
        assertTrue(slot(12).contains("x1.00"));
        run("click 12 SHIFT_RIGHT");
        assertTrue(slot(12).contains("x0.75"));
        expect(LOST + " default were lost", "close");
    }

    @Test
    void permissionFromChatAndDiscardReverts() {
        // The multiplier is bumped after the prompt, so discard in slot 50 must undo both changes.
        run("click 14", "chat shop.vip", "click 12");
        assertTrue(slot(14).contains("Needs shop.vip"));
        expect("Changes to default discarded", "click 50");
        assertTrue(slot(14).contains("None: anyone"));
        assertTrue(slot(12).contains("x1.00"));
        assertTrue(slot(4).contains("Saved"));
    }

    @Test
    void deleteNeedsTwoClicksInARow() {
        // The first click arms; any other click, here slot 4, disarms, so the next click on 53
        // only arms again and the file survives.
        run("click 53");
        assertTrue(slot(53).contains("Click again"));
        run("click 4");
        assertTrue(slot(53).contains("Click twice"), "another click disarms");
        run("click 53");
        assertTrue(Files.exists(data.resolve("shops/default.yml")));

        expect("Deleted shop default", "click 53");
        assertFalse(Files.exists(data.resolve("shops/default.yml")));
        assertTrue(title().contains("Repair shops"));
    }

    @Test
    void duplicateMakesAnUnsavedCopy() {
        // The 1.05 set before slot 34 shows that the copy takes the draft, not the saved file.
        run("click 12", "click 34");
        expect("Copied default to copy1", "chat Copy1");
        assertTrue(title().contains("Edit shop: copy1"));
        assertTrue(slot(12).contains("x1.05"));
        assertTrue(slot(4).contains("New shop, not saved yet"));
        assertNull(plugin().shops().get("copy1"));
        assertFalse(Files.exists(data.resolve("shops/copy1.yml")));
    }

    @Test
    void previewAndBackKeepTheDraftQuietly() {
        // Slot 32 previews, and closing returns to the editor with the draft intact; slot 45 then
        // goes back to the browser, and none of this may print the warning.
        List<String> out = run("click 12", "click 32");
        assertTrue(title().contains("Repair Shop"));
        out.addAll(run("close"));
        assertTrue(title().contains("Edit shop: default"));
        assertTrue(slot(12).contains("x1.05"));

        out.addAll(run("click 45"));
        assertTrue(title().contains("Repair shops"));
        assertFalse(has(out, LOST), out.toString());
    }
}
