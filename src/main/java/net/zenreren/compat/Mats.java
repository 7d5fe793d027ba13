package net.zenreren.compat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * The named visual constants.
 *
 * Each constant lists candidate materials separated by '|', optionally
 * with a ":dataValue".  {@link #stack(String)} resolves a key against
 * this server, once per distinct key.
 */
public final class Mats {

    private Mats() {}

    // ----- Interface -----

    public static final String FILLER      = "GRAY_STAINED_GLASS_PANE|STAINED_GLASS_PANE:7";
    public static final String INFO        = "PAPER";
    public static final String ANVIL       = "ANVIL";
    public static final String COIN        = "GOLD_INGOT";
    public static final String CLOSE       = "BARRIER";
    public static final String PAGE        = "ARROW";
    public static final String BOOK_WRITABLE = "WRITABLE_BOOK|BOOK_AND_QUILL";
    public static final String BOOK        = "BOOK";
    /**
     * Candidates are tried left to right and the first that exists wins. The data-valued spellings
     * are only reached when the newer name is missing.
     */
    public static final String YES         = "LIME_CONCRETE|CONCRETE:5|WOOL:5";
    public static final String NO          = "RED_CONCRETE|CONCRETE:14|WOOL:14";

    // ----- Editor tabs and controls -----

    public static final String NAME_TAG    = "NAME_TAG";
    public static final String PERMISSION  = "SHIELD";
    public static final String NPC_EGG     = "VILLAGER_SPAWN_EGG|MONSTER_EGG:120";
    public static final String PREVIEW     = "ENDER_EYE|EYE_OF_ENDER";
    public static final String DELETE      = "TNT";
    public static final String ADD_HELD    = "HOPPER";
    public static final String CLEAR       = "CAULDRON_ITEM|CAULDRON";
    public static final String SAMPLE_TOOL = "DIAMOND_PICKAXE";

    // ----- Tier and branch levels -----

    public static final String TIER_WOOD      = "OAK_PLANKS|WOOD";
    public static final String TIER_LEATHER   = "LEATHER";
    public static final String TIER_STONE     = "COBBLESTONE";
    public static final String TIER_GOLD      = "GOLD_INGOT";
    public static final String TIER_CHAINMAIL = "CHAINMAIL_HELMET";
    public static final String TIER_IRON      = "IRON_INGOT";
    public static final String TIER_TURTLE    = "TURTLE_HELMET|IRON_HELMET";
    public static final String TIER_DIAMOND   = "DIAMOND";
    /**
     * On servers without NETHERITE_INGOT this tier resolves to NETHER_BRICK.
     */
    public static final String TIER_NETHERITE = "NETHERITE_INGOT|NETHER_BRICK";
    public static final String TIER_ELYTRA    = "ELYTRA";
    public static final String TIER_SPECIAL   = "NETHER_STAR";
    /** Falls back to a chest where BUNDLE does not exist. */
    public static final String TIERS_ALL      = "BUNDLE|CHEST";

    // ----- Fallback -----
    //
    // The material used when no candidate of a key exists on this server.

    private static final String FALLBACK = "STONE";

    // ----- Resolution (one place, cached) -----

    private static final Map<String, ItemStack> CACHE = new HashMap<String, ItemStack>();

    /** A fresh stack for this key - callers are allowed to mutate theirs. */
    public static ItemStack stack(String key) {
        ItemStack hit;
        // Lookup and resolution share one lock, so a key is resolved once even under concurrent
        // calls. Keys that fell back are cached as well.
        synchronized (CACHE) {
            hit = CACHE.get(key);
            if (hit == null) {
                hit = resolve(key);
                CACHE.put(key, hit);
            }
        }
        // The cached stack is only a template; callers get clones, so their changes never reach
        // the cache.
        return hit.clone();
    }

    /** The material a key resolves to, with the same fallback {@link #stack} applies. */
    public static Material material(String key) {
        // Clones a stack just to read its type.
        return stack(key).getType();
    }

    /** Forget everything resolved so far. */
    public static void clearCache() {
        // After this, the next stack call resolves each key against the server again.
        synchronized (CACHE) { CACHE.clear(); }
    }

    private static ItemStack resolve(String key) {
        // The pipe must be escaped for the regex split. A key without a pipe is a single
        // candidate.
        String[] candidates = key.split("\\|");
        for (int i = 0; i < candidates.length; i++) {
            ItemStack ok = tryCandidate(candidates[i]);
            if (ok != null) return ok;
        }
        // Nothing here exists on this server; a valid stack still has to come back.
        Material fallback = Material.matchMaterial(FALLBACK);
        // If STONE is also unknown, the first declared material is used, so the result is never
        // null.
        return new ItemStack(fallback != null ? fallback : Material.values()[0]);
    }

    /** "name" or "name:dataValue", against THIS server.  Null when absent. */
    private static ItemStack tryCandidate(String candidate) {
        String name = candidate;
        short data = 0;
        int colon = candidate.indexOf(':');
        if (colon >= 0) {
            name = candidate.substring(0, colon);
            // A malformed data value such as "WOOL:x" skips only that candidate, not the whole
            // key.
            try { data = Short.parseShort(candidate.substring(colon + 1)); }
            catch (NumberFormatException e) { return null; }
        }
        Material material;
        // Upper-casing here lets lower-case candidates match too.
        try { material = Material.matchMaterial(name.toUpperCase(Locale.ROOT)); }
        catch (Throwable t) { return null; }
        if (material == null) return null;
        // A data value of 0 uses the plain constructor.
        return data == 0 ? new ItemStack(material) : new ItemStack(material, 1, data);
    }
}
