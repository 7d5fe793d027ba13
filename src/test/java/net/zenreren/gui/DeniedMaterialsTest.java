package net.zenreren.gui;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.zenreren.ServerTest;

/** Job 11: the denied materials menu (47 held, 49 typed, 50 back, 51 clear). */
class DeniedMaterialsTest extends ServerTest {

    @BeforeEach
    void openMenu() {
        start();
        run("perm repairshop.admin", "give DIAMOND_PICKAXE 5", "/repairshop edit default", "click 28");
    }

    @Test
    void addHeldAndTypedRemoveAndClear() {
        expect("Diamond Pickaxe is now denied", "click 47", "click 49");
        List<String> out = run("chat dirt, NOPE stone");
        assertTrue(has(out, "Unknown material: NOPE"), out.toString());
        assertTrue(has(out, "Dirt is now denied") && has(out, "Stone is now denied"), out.toString());
        assertTrue(title().contains("Denied: default"));
        assertTrue(slot(10).contains("DIAMOND_PICKAXE"));
        assertTrue(slot(11).contains("DIRT"));
        assertTrue(slot(12).contains("STONE"));

        expect("Diamond Pickaxe is no longer denied", "click 10");
        assertTrue(slot(10).contains("DIRT"));
        assertNull(slot(12));

        expect("Denied list cleared", "click 51");
        assertTrue(slot(22).contains("Nothing denied"));
        assertNull(slot(10));
    }

    @Test
    void pagesPast21AndBackKeepsTheDraft() {
        String names = Arrays.stream(Material.values()).filter(m -> m.getMaxDurability() > 0).limit(22)
                .map(Material::name).collect(Collectors.joining(" "));
        run("click 49", "chat " + names);
        assertTrue(slot(34) != null && slot(53).contains("Page 1/2"));
        assertNull(slot(45));
        run("click 53");
        assertTrue(slot(10) != null && slot(45).contains("Page 2/2"));
        assertNull(slot(11));

        run("click 50");
        assertTrue(slot(28).contains("22 materials denied"));
        assertTrue(slot(4).contains("Unsaved changes"));
        assertTrue(read("shops/default.yml").contains("denied-materials: []"));
    }
}
