/*
 * Formats each paid repair as one fixed-width row and appends it to a per-shop text file for the
 * current day under the plugin's data folder. A repair-all is logged as a single summary row
 * instead. The load method sets the enabled, UUID and retention fields that every writer and the
 * pruner read. Both record methods build a row, and append hands it to writeNow, on Bukkit's async
 * scheduler or inline when the plugin is disabled. writeNow adds a header only when the day's file
 * does not exist yet. Pruning deletes dated files older than the retention window on an async
 * task.
 */
package net.zenreren.log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.zenreren.RepairShopPlugin;
import net.zenreren.config.ShopConfig;
import net.zenreren.repair.Quote;
import net.zenreren.util.Items;

import org.bukkit.Bukkit;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Append-only record of every paid repair, one plain-text file per shop per
 * day:
 *
 * <pre>
 *   shops/&lt;shop-id&gt;/logs/&lt;yyyy-MM-dd&gt;.log
 * </pre>
 *
 * <p>While the plugin is enabled, writes are queued onto Bukkit's async
 * scheduler and serialized through a lock, so two repairs in the same tick do
 * not interleave their bytes.
 *
 * <p>The format is columnar fixed-width so it stays legible by eye.
 */
public final class RepairLog {

    /**
     * Used both to name day files and to parse their names in pruneFolder, so changing it also
     * changes which existing files pruning recognises.
     */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ROOT);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss", Locale.ROOT);

    /**
     * The header reuses this pattern with column names, which keeps header and rows aligned.
     * Widths are minimums, so a player name over 16 characters pushes later columns right; only
     * the item column is cut, by trim.
     */
    private static final String ROW = " %-8s | %-16s | %-32s | %-9s | %4s | %-4s | %12s";
    /**
     * Must match the 32 in the item column of ROW, or trimmed names will not fill the column
     * exactly.
     */
    private static final int ITEM_WIDTH = 32;

    private final RepairShopPlugin plugin;
    /** Two writes to the same day's file must not interleave. */
    private final Object writeLock = new Object();

    /**
     * Starts true, so rows are written even before load has run.
     */
    private boolean enabled = true;
    private boolean includeUuid;
    /**
     * Zero means pruning is off.
     */
    private int keepDays;

    /** Only the first failure is reported; later ones are silent. */
    private boolean reportedFailure;

    public RepairLog(RepairShopPlugin plugin) {
        this.plugin = plugin;
    }

    public void load(FileConfiguration config) {
        ConfigurationSection section = config.getConfigurationSection("logging");
        if (section == null) {
            // No `logging:` section: defaults, logging on.
            enabled = true;
            includeUuid = false;
            keepDays = 0;
            return;
        }
        // A missing key falls back to logging on.
        enabled = section.getBoolean("enabled", true);
        includeUuid = section.getBoolean("include-uuid", false);
        // A negative value is stored as 0, which prune treats as "never prune".
        keepDays = Math.max(0, section.getInt("keep-days", 0));
    }

    public boolean enabled() {
        return enabled;
    }

    /** Records one item hand-in. */
    public void recordRepair(Player player, ShopConfig shop, ItemStack stack, Quote quote, double charged) {
        if (!enabled) {
            return;
        }
        // One timestamp feeds both the time column and the file's date, so a row written just
        // before midnight lands in the file whose date matches its time.
        LocalDateTime now = LocalDateTime.now();
        // The worn column is 100 minus the remaining percent; for example, max 250 and damage 100
        // leave 60%, so it shows 40%. The nth column is previousRepairs + 1, so a first repair
        // shows "1st". Tier is "-" when the quote has no breakdown. With Locale.ROOT, a charge of
        // 1234.5 prints as "1,234.50".
        String line = String.format(Locale.ROOT, ROW,
                TIME.format(now),
                player.getName(),
                trim(Items.displayName(stack)),
                quote.breakdown() == null ? "-" : quote.breakdown().tier(),
                (100 - quote.remainingPercent()) + "%",
                ordinal(quote.previousRepairs() + 1),
                String.format(Locale.ROOT, "%,.2f", charged))
                + uuidSuffix(player);
        append(shop, now.toLocalDate(), line);
    }

    /** Records a repair-all, as one summary line rather than one per item. */
    public void recordBatch(Player player, ShopConfig shop, int items, double charged) {
        if (!enabled) {
            return;
        }
        LocalDateTime now = LocalDateTime.now();
        String line = String.format(Locale.ROOT, ROW,
                TIME.format(now),
                player.getName(),
                "* Repair All (" + items + " item" + (items == 1 ? "" : "s") + ")",
                "-",
                "-",
                "-",
                String.format(Locale.ROOT, "%,.2f", charged))
                + uuidSuffix(player);
        append(shop, now.toLocalDate(), line);
    }

    private String uuidSuffix(Player player) {
        // The header gets a matching uuid column only when the file is created, so changing
        // include-uuid partway through a day leaves that file's header out of step with later
        // rows.
        return includeUuid ? " | " + player.getUniqueId() : "";
    }

    private void append(ShopConfig shop, LocalDate day, String line) {
        // The path is resolved on the calling thread before the task is queued.
        Path file = logFile(shop.id(), day);
        Runnable task = () -> writeNow(file, shop, day, line);
        if (plugin.isEnabled()) {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
        } else {
            // A disabled plugin cannot schedule tasks; write on this thread.
            task.run();
        }
    }

    private void writeNow(Path file, ShopConfig shop, LocalDate day, String line) {
        // Holding the lock across the exists check and the write means only one writer can find
        // the file missing and write the header. The same lock also guards reportedFailure. It is
        // one lock for all shops.
        synchronized (writeLock) {
            try {
                Files.createDirectories(file.getParent());
                StringBuilder out = new StringBuilder();
                // If a day file is deleted mid-day, the next write recreates it with a fresh
                // header.
                if (!Files.exists(file)) {
                    out.append(header(shop, day));
                }
                out.append(line).append(System.lineSeparator());
                // The header and the first row go out in a single append.
                Files.write(file, out.toString().getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException | RuntimeException e) {
                // Catching RuntimeException too keeps an unexpected error from escaping the
                // scheduler task, or the caller when the write runs inline.
                if (!reportedFailure) {
                    reportedFailure = true;
                    plugin.getLogger().warning("Could not write the repair log " + file + ": " + e.getMessage()
                            + " (further failures will be silent)");
                }
            }
        }
    }

    private String header(ShopConfig shop, LocalDate day) {
        // This is built from the same ROW pattern, so each column name lines up with its data.
        String columns = String.format(Locale.ROOT, ROW, "time", "player", "item",
                "tier", "worn", "nth", "cost") + (includeUuid ? " | uuid" : "");
        // Pipes become '+' and every other character becomes '-', giving a divider of the same
        // length; for example, " ab | c" becomes "----+--".
        String rule = columns.replace('|', '+').replaceAll("[^+]", "-");

        StringBuilder out = new StringBuilder();
        out.append("# RepairShop repair log").append(System.lineSeparator());
        // The title is added after two spaces only when it is non-blank, with its angle-bracket
        // tags removed.
        out.append("# Shop : ").append(shop.id())
                .append(shop.title() == null || shop.title().trim().isEmpty()
                        ? "" : "  " + plain(shop.title()))
                .append(System.lineSeparator());
        out.append("# Date : ").append(DATE.format(day)).append(System.lineSeparator());
        out.append("#").append(System.lineSeparator());
        out.append("# One line per paid repair. \"worn\" is how damaged the item was when it was handed")
                .append(System.lineSeparator());
        out.append("# in; \"nth\" counts how many times this plugin had already repaired that same item,")
                .append(System.lineSeparator());
        out.append("# which is what the work penalty charges for. Amounts are plain numbers.")
                .append(System.lineSeparator());
        out.append("#").append(System.lineSeparator());
        // Dropping ROW's leading space lets the '#' take its place, so the commented header still
        // lines up with the data rows.
        out.append("#").append(columns.substring(1)).append(System.lineSeparator());
        out.append("#").append(rule.substring(1)).append(System.lineSeparator());
        return out.toString();
    }

    /**
     * Removes day files older than {@code keep-days}. The directory sweep runs
     * asynchronously.
     */
    public void prune() {
        // Returns before anything is scheduled when logging is off or retention is 0.
        if (!enabled || keepDays <= 0) {
            return;
        }
        Path root = plugin.getDataFolder().toPath().resolve("shops");
        if (!Files.isDirectory(root)) {
            return;
        }
        // The cutoff is computed before the task is queued, and only files dated strictly before
        // it are deleted. With keep-days 7, a file dated seven days ago is kept and one dated
        // eight days ago is removed.
        LocalDate cutoff = LocalDate.now().minusDays(keepDays);
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            int removed = 0;
            try (Stream<Path> shops = Files.list(root)) {
                // Each shop folder's logs subfolder is swept only if it is a directory.
                for (Path logs : shops.map(p -> p.resolve("logs"))
                        .filter(Files::isDirectory)
                        .collect(Collectors.toList())) {
                    removed += pruneFolder(logs, cutoff);
                }
            } catch (IOException e) {
                // If the shops folder cannot be listed, the sweep stops with no summary. A failure
                // inside one shop's folder only skips that folder.
                plugin.getLogger().warning("Could not sweep old repair logs: " + e.getMessage());
                return;
            }
            if (removed > 0) {
                plugin.getLogger().info("Removed " + removed + " repair log(s) older than "
                        + keepDays + " day(s).");
            }
        });
    }

    private int pruneFolder(Path logs, LocalDate cutoff) {
        int removed = 0;
        try (Stream<Path> files = Files.list(logs)) {
            for (Path file : files.collect(Collectors.toList())) {
                String name = file.getFileName().toString();
                if (!name.endsWith(".log")) {
                    continue;
                }
                LocalDate day;
                try {
                    // The four-character ".log" suffix is removed before parsing, so a file such
                    // as "notes.log" fails to parse and is skipped.
                    day = LocalDate.parse(name.substring(0, name.length() - 4), DATE);
                } catch (DateTimeParseException ignored) {
                    // Not a dated log file; leave it alone.
                    continue;
                }
                // deleteIfExists returns false when the file is already gone, so only real
                // deletions are counted.
                if (day.isBefore(cutoff) && Files.deleteIfExists(file)) {
                    removed++;
                }
            }
        } catch (IOException e) {
            plugin.getLogger().warning("Could not sweep " + logs + ": " + e.getMessage());
        }
        return removed;
    }

    /** Where {@code shop}'s log for {@code day} lives, whether or not it exists. */
    public Path logFile(String shop, LocalDate day) {
        return plugin.getDataFolder().toPath()
                .resolve("shops")
                .resolve(folderName(shop))
                .resolve("logs")
                .resolve(DATE.format(day) + ".log");
    }

    /**
     * The shop id as a folder name, or a hash of it when the id is blank or
     * could leave the shops folder.
     */
    private static String folderName(String shop) {
        // Blank ids, "." and "..", and any id containing '/' or '\' are replaced by "_" plus the
        // hex of the id's hashCode. Other ids are used as they are, including any spaces around
        // them.
        return shop.trim().isEmpty() || shop.equals(".") || shop.equals("..")
                || shop.indexOf('/') >= 0 || shop.indexOf('\\') >= 0
                ? "_" + Integer.toHexString(shop.hashCode()) : shop;
    }

    /** Fits a name into the item column so the row layout is kept. */
    private static String trim(String text) {
        // Newlines and pipes are replaced so a name cannot break the row or add a false column. A
        // name over 32 characters is cut to 29 and followed by "...", which is exactly 32.
        String flat = text.replace('\n', ' ').replace('|', '/');
        return flat.length() <= ITEM_WIDTH ? flat : flat.substring(0, ITEM_WIDTH - 3) + "...";
    }

    private static String plain(String text) {
        // Removes any tag that has no angle brackets inside it; for example, "<gold>Smith</gold>"
        // becomes "Smith".
        return text.replaceAll("<[^<>]*>", "").trim();
    }

    private static String ordinal(int n) {
        // Numbers ending in 11 to 13 take "th" (11th, 112th). All others go by their last digit:
        // 21st, 22nd, 103rd.
        int mod = n % 100;
        if (mod >= 11 && mod <= 13) {
            return n + "th";
        }
        switch (n % 10) {
            case 1: return n + "st";
            case 2: return n + "nd";
            case 3: return n + "rd";
            default: return n + "th";
        }
    }
}
