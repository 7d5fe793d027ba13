package net.zenreren.config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import net.zenreren.compat.Yamls;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Discovers {@link ShopConfig} definitions from the {@code shops} folder
 * in the plugin's data folder.
 *
 * <p>The file name (without {@code .yml}) is the shop id.
 */
public final class ShopManager {

    /** The id other systems fall back to. */
    public static final String DEFAULT_SHOP = "default";

    /** Ids become file names, so they must be safe on Windows and Linux alike. */
    private static final Pattern VALID_ID = Pattern.compile("[a-z0-9][a-z0-9_-]{0,31}");

    /** Device names Windows refuses as file names. */
    private static final Set<String> RESERVED_IDS = new HashSet<>(Arrays.asList(
            "con", "prn", "aux", "nul",
            "com1", "com2", "com3", "com4", "com5", "com6", "com7", "com8", "com9",
            "lpt1", "lpt2", "lpt3", "lpt4", "lpt5", "lpt6", "lpt7", "lpt8", "lpt9"
    ));

    private final JavaPlugin plugin;
    private final Map<String, ShopConfig> shops = new LinkedHashMap<>();

    public ShopManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    /** (Re)reads every shop file. */
    public void load() {
        // Cleared first so shops whose files were deleted drop out of memory on reload.
        shops.clear();
        File directory = directory();
        if (!directory.isDirectory()) {
            // The bundled default.yml is copied in only when the folder is missing. Deleting that
            // file later does not bring it back.
            directory.mkdirs();
            plugin.saveResource("shops/" + DEFAULT_SHOP + ".yml", false);
        }
        File[] files = directory.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".yml"));
        // listFiles returns null if the folder still is not a directory or cannot be read.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // The filter guarantees a .yml suffix in any case, so cutting four characters is safe:
            // "Forge.YML" gives "forge". Files whose names differ only in case share an id, and
            // the one listed later wins.
            String id = file.getName().substring(0, file.getName().length() - 4).toLowerCase(Locale.ROOT);
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);

            Set<String> tiers = new LinkedHashSet<>();
            for (String value : yaml.getStringList("allowed-tiers")) {
                // Upper-cased so "iron" in the file matches the IRON tier.
                tiers.add(value.toUpperCase(Locale.ROOT));
            }
            Set<Material> denied = PricingConfig.parseMaterials(yaml.getStringList("denied-materials"));

            // Ids from file names are not checked against VALID_ID, and the multiplier is not
            // clamped as ShopDraft does.
            shops.put(id, new ShopConfig(
                    id,
                    yaml.getString("title", ""),
                    yaml.getDouble("price-multiplier", 1.0),
                    yaml.getString("permission", ""),
                    tiers,
                    denied
            ));
        }

        // Always keep one shop to fall back to.
        if (shops.isEmpty()) {
            // This fallback lives only in memory; no file is written for it.
            shops.put(DEFAULT_SHOP, fallbackShop());
        }
    }

    /**
     * Writes a shop definition to disk, with a comment on every key, and keeps it in memory.
     *
     * @throws IOException if the file could not be written
     */
    public void save(ShopConfig shop) throws IOException {
        YamlConfiguration yaml = new YamlConfiguration();
        Yamls.header(yaml, Arrays.asList(
                "A repair shop definition, written by /repairshop edit " + shop.id() + ".",
                "The file name (without .yml) is the shop id used by /repairshop assign <id>.",
                "Editing this by hand is fine - run /repairshop reload afterwards."
        ));

        yaml.set("title", shop.title());
        Yamls.comment(yaml, "title", Arrays.asList(
                "Title of the GUI, in MiniMessage format.",
                "Leave empty to use the global gui.title from config.yml."
        ));
        yaml.set("price-multiplier", shop.priceMultiplier());
        Yamls.comment(yaml, "price-multiplier", Arrays.asList(
                null,
                "Every price in this shop is multiplied by this. 1.0 = standard rates,",
                "1.5 = a convenient but pricey city smith, 0.8 = a discount smith far away."
        ));
        yaml.set("permission", shop.permission());
        Yamls.comment(yaml, "permission", Arrays.asList(
                null,
                "Permission required to use this shop. Empty means anyone may use it."
        ));
        // Written as a list, the form load() reads back with getStringList.
        yaml.set("allowed-tiers", new ArrayList<>(shop.allowedTiers()));
        Yamls.comment(yaml, "allowed-tiers", Arrays.asList(
                null,
                "Tiers this blacksmith is willing to work on. An empty list means all of them.",
                "Valid values: WOOD, LEATHER, STONE, GOLD, CHAINMAIL, IRON, TURTLE, DIAMOND,",
                "              NETHERITE, ELYTRA, SPECIAL"
        ));
        List<String> denied = new ArrayList<>();
        for (Material material : shop.deniedMaterials()) {
            denied.add(material.name());
        }
        yaml.set("denied-materials", denied);
        Yamls.comment(yaml, "denied-materials", Arrays.asList(
                null,
                "Materials this specific shop refuses, on top of the global blacklist."
        ));

        File directory = directory();
        // mkdirs() also returns false for an existing folder, so it only runs when the folder is
        // missing.
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Could not create " + directory);
        }
        yaml.save(fileFor(shop.id()));

        // This map is otherwise only filled by load(); without this the new
        // shop is not known until the next reload.
        shops.put(shop.id(), shop);
    }

    /**
     * Removes a shop definition from disk and memory.
     *
     * @return {@code false} only if the shop existed and its file could not be deleted
     */
    public boolean delete(String id) {
        String key = id.toLowerCase(Locale.ROOT);
        File file = fileFor(key);
        // A missing file is not an error, so a shop held only in memory can still be removed.
        if (file.isFile() && !file.delete()) {
            return false;
        }
        shops.remove(key);

        // Never leave the plugin with nothing to fall back to.
        if (shops.isEmpty()) {
            // Deleting the last shop, even default, puts an in-memory default back.
            shops.put(DEFAULT_SHOP, fallbackShop());
        }
        return true;
    }

    /**
     * Checks whether {@code id} may be given to a new shop.
     *
     * @return a message key, or {@code null} if the id is fine
     */
    public String rejectId(String id) {
        // Null becomes "", which fails VALID_ID and is reported as id-invalid. The check runs on
        // the lower-cased id, so "Forge" passes as "forge": 1 to 32 characters, starting with a
        // letter or digit.
        String key = id == null ? "" : id.toLowerCase(Locale.ROOT);
        if (!VALID_ID.matcher(key).matches()) {
            return "id-invalid";
        }
        if (RESERVED_IDS.contains(key)) {
            return "id-reserved";
        }
        // A file is checked as well as memory, so an existing file is never overwritten.
        if (shops.containsKey(key) || fileFor(key).exists()) {
            return "id-taken";
        }
        return null;
    }

    /** Where a shop with this id is (or would be) stored. */
    public File fileFor(String id) {
        return new File(directory(), id.toLowerCase(Locale.ROOT) + ".yml");
    }

    private File directory() {
        return new File(plugin.getDataFolder(), "shops");
    }

    private static ShopConfig fallbackShop() {
        return new ShopConfig(DEFAULT_SHOP, "", 1.0, "", new LinkedHashSet<>(), new LinkedHashSet<>());
    }

    /** @return the shop with this id, or {@code null} */
    public ShopConfig get(String id) {
        return id == null ? null : shops.get(id.toLowerCase(Locale.ROOT));
    }

    /**
     * @return the shop with this id, falling back to {@code default} and,
     *         as a last resort, to any shop that is loaded
     */
    public ShopConfig getOrDefault(String id) {
        ShopConfig shop = get(id);
        if (shop != null) {
            return shop;
        }
        ShopConfig fallback = shops.get(DEFAULT_SHOP);
        if (fallback != null) {
            return fallback;
        }
        // Needs at least one loaded shop; on an empty map next() throws NoSuchElementException.
        return shops.values().iterator().next();
    }

    /** Every loaded shop, in load order. */
    public Collection<ShopConfig> all() {
        // A live view of the map, not a copy; load() clears it.
        return shops.values();
    }

    public Set<String> ids() {
        return shops.keySet();
    }

    public int size() {
        return shops.size();
    }
}
