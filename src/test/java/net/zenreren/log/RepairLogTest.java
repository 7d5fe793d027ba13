/*
 * Tests the per-shop day log through the plugin's own RepairLog. log() reloads its logging section
 * from a YAML fragment. record() logs a fixed quote for an iron sword, renamed when a name is
 * given, then waits one tick before lines() reads today's file of shop forge. Covers the header
 * and aligned columns, ordinals, switching logging off, and pruning by age.
 */
package net.zenreren.log;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.zenreren.ServerTest;
import net.zenreren.config.ShopConfig;
import net.zenreren.repair.Quote;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.Test;

class RepairLogTest extends ServerTest {

    /**
     * Id forge, a title with tags, multiplier 1, no permission and no tier or material limits.
     */
    private final ShopConfig shop = new ShopConfig("forge", "<gold>The Forge", 1.0, "", Set.of(), Set.of());

    private RepairLog log(String logging) {
        RepairLog log = plugin().log();
        // The fragment goes under logging:, so callers indent each key by two spaces.
        log.load(YamlConfiguration.loadConfiguration(new StringReader("logging:\n" + logging)));
        return log;
    }

    private void record(RepairLog log, String name, int previousRepairs) {
        ItemStack stack = new ItemStack(Material.IRON_SWORD);
        if (name != null) {
            ItemMeta meta = stack.getItemMeta();
            meta.displayName(Component.text(name));
            stack.setItemMeta(meta);
        }
        Quote.Breakdown breakdown = new Quote.Breakdown("IRON", 30, 1, 0, 0.4, 0.4, 1, 1, 1);
        // The logged price is the 1234.5 passed here, shown as 1,234.50, not the quote's 12; the
        // 40% column matches 100 of 250 damage.
        log.recordRepair(server.player(), shop, stack, new Quote(12, 100, 250, previousRepairs, null, null, breakdown),
                1234.5);
        run("wait 1");
    }

    private List<String> lines() throws IOException {
        return Files.readAllLines(plugin().log().logFile("forge", LocalDate.now()));
    }

    @Test
    void aDayFileHasAHeaderThenOneAlignedLinePerRepair() throws IOException {
        start();
        RepairLog log = log("  include-uuid: true\n");
        record(log, null, 0);
        record(log, "A very long name | that goes on and on", 1);
        log.recordBatch(server.player(), shop, 2, 24);
        run("wait 1");

        List<String> lines = lines();
        assertEquals("# Shop : forge  The Forge", lines.get(1));
        assertTrue(lines.get(8).startsWith("#time     | player           | item ") && lines.get(8).endsWith("| uuid"));
        // The row under the header has the same width, keeping the columns aligned.
        assertEquals(lines.get(8).length(), lines.get(9).length());
        String first = lines.get(10);
        assertTrue(first.contains("| Steve            | Iron Sword                       | IRON      |  40% | 1st  |     1,234.50 | "
                + server.player().getUniqueId()), first);
        // The name is cut to 29 characters plus ... to fill the 32-wide column, and its | becomes
        // / so it cannot split a column.
        assertTrue(lines.get(11).contains("| A very long name / that goes ... | IRON      |  40% | 2nd  |"), lines.get(11));
        assertTrue(lines.get(12).contains("| * Repair All (2 items)           | -         |    - | -    |        24.00"));
        // Ten header lines and three entries; the header is not written again for later entries.
        assertEquals(13, lines.size(), "the header is written once");
    }

    @Test
    void ordinalsCountTheRepairBeingLogged() throws IOException {
        start();
        RepairLog log = log("  enabled: true\n");
        // Each earlier count n is logged as repair n + 1: 1 gives 2nd, 10 gives 11th, 20 gives
        // 21st and 110 gives 111th.
        for (int previous : new int[] {1, 2, 3, 10, 11, 12, 20, 21, 110}) {
            record(log, null, previous);
        }
        String all = String.join("\n", lines());
        for (String nth : new String[] {"2nd ", "3rd ", "4th ", "11th", "12th", "13th", "21st", "22nd", "111th"}) {
            // The '| ' prefix stops 2nd from matching inside 22nd.
            assertTrue(all.contains("| " + nth), nth);
        }
    }

    @Test
    void loggingCanBeTurnedOff() {
        start();
        record(log("  enabled: false\n"), null, 0);
        assertFalse(Files.exists(plugin().log().logFile("forge", LocalDate.now())));
    }

    @Test
    void startPrunesDayFilesOlderThanKeepDays() throws IOException {
        Path dir = data.resolve("shops/forge/logs");
        Files.createDirectories(dir);
        LocalDate today = LocalDate.now();
        // With the bundled 30 keep-days, the file from 30 days back is kept and the one from 31 is
        // removed, while a name that is not a date is left alone.
        String kept = today.minusDays(30) + ".log";
        String old = today.minusDays(31) + ".log";
        for (String name : new String[] {kept, old, "notes.log"}) {
            Files.writeString(dir.resolve(name), "x");
        }
        start(); // the bundled config keeps 30 days
        run("wait 1");
        assertTrue(Files.exists(dir.resolve(kept)) && Files.exists(dir.resolve("notes.log")));
        assertFalse(Files.exists(dir.resolve(old)));

        Files.writeString(dir.resolve(old), "x");
        log("  keep-days: 0\n").prune();
        run("wait 1");
        assertTrue(Files.exists(dir.resolve(old)), "0 keeps every file");
    }
}
