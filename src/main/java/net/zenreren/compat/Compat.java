/*
 * Picks, once at startup, which implementation of each version-sensitive seam (text, items, item
 * tags, enchantments, chat) this server gets, by probing for classes, methods and materials, and
 * keeps the choices in static fields served by plain getters. Modern implementations are named
 * only as strings and loaded reflectively, so this class still links on servers that lack their
 * APIs, and any failure to load or build one falls back to a legacy class. init must run before
 * the getters or logSummary, which read these fields without null checks; chatListener is called
 * separately and records which event it chose for the summary.
 */
package net.zenreren.compat;

import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

/**
 * The one place that asks which server this is, and keeps the answers.
 *
 * Everything in here is chosen ONCE, here, by asking the class loader
 * and the running server; the rest of the plugin never asks again.
 */
public final class Compat {

    private static final String MODERN = "net.zenreren.compat.modern.";

    private static TextBridge text;
    private static ItemBridge items;
    private static TagBridge tags;
    private static EnchantBridge enchants;
    /**
     * Stays at the legacy event name unless chatListener succeeds with the Paper listener, so the
     * summary shows this default if chatListener is never called.
     */
    private static String chatEvent = "AsyncPlayerChatEvent";
    private static String serverVersion = "unknown";

    private Compat() {}

    /** Chooses every seam.  Call once from onEnable, before anything else. */
    public static void init(Plugin plugin) {
        Logger log = plugin.getLogger();

        // Any throw leaves the version as unknown; the value only feeds the log summary.
        try {
            serverVersion = Bukkit.getBukkitVersion();
        } catch (Throwable t) {
            serverVersion = "unknown";
        }

        // Presence of the Damageable meta interface gates the modern item bridge and is also
        // passed as the long-titles flag of the legacy text bridge; hex support is inferred from
        // whether the netherite ingot material exists.
        boolean hasDamageable = hasClass("org.bukkit.inventory.meta.Damageable");
        boolean hex = materialExists("NETHERITE_INGOT");

        text = chooseText(log, hex, hasDamageable);
        items = (ItemBridge) build(MODERN + "ModernItemBridge", hasDamageable);
        // build yields null both when the gate was false and when loading or construction threw,
        // so either case lands on the legacy bridge.
        if (items == null) items = new LegacyItemBridge();
        tags = buildTags(plugin);
        enchants = chooseEnchants();
    }

    private static TextBridge chooseText(Logger log, boolean hex, boolean longTitles) {
        try {
            Class<?> c = Class.forName(MODERN + "AdventureTextBridge");
            // selfCheck runs before construction; a throw inside it arrives wrapped by the
            // reflective call, which is why the cause is unwrapped below.
            c.getMethod("selfCheck").invoke(null);
            return (TextBridge) c.newInstance();
        } catch (Throwable e) {
            Throwable cause = e.getCause() == null ? e : e.getCause();
            // Missing classes are the normal case on servers without Adventure and stay silent;
            // any other failure is warned about before falling back.
            boolean expected = cause instanceof NoClassDefFoundError
                || cause instanceof ClassNotFoundException;
            if (!expected) {
                log.warning("Adventure is present but unusable (" + cause + ").");
                log.warning("Falling back to legacy colour codes; gradients and hover text will be lost.");
            }
            return new LegacyTextBridge(hex, longTitles);
        }
    }

    private static TagBridge buildTags(Plugin plugin) {
        if (hasClass("org.bukkit.persistence.PersistentDataContainer")) {
            try {
                // The modern tag bridge takes the plugin in its constructor; any failure to build
                // it leaves the no-op tag bridge.
                return (TagBridge) Class.forName(MODERN + "PdcTagBridge")
                    .getConstructor(Plugin.class).newInstance(plugin);
            } catch (Throwable ignored) { /* fall through */ }
        }
        return new NoTagBridge();
    }

    private static EnchantBridge chooseEnchants() {
        if (hasMethod(Enchantment.class, "getKey")) {
            EnchantBridge modern = (EnchantBridge) build(MODERN + "ModernEnchants", true);
            if (modern != null) return modern;
        }
        return new LegacyEnchants();
    }

    private static Object build(String fqcn, boolean enabled) {
        if (!enabled) return null;
        // Requires an accessible no-argument constructor; every throwable, linkage errors
        // included, becomes null.
        try { return Class.forName(fqcn).newInstance(); }
        catch (Throwable t) { return null; }
    }

    /** The right listener for this server; reports which event it listens to. */
    public static Listener chatListener(ChatHandler handler) {
        if (hasClass("io.papermc.paper.event.player.AsyncChatEvent")) {
            try {
                // chatEvent is set only after the Paper listener was built, so a failed attempt
                // falls through to the legacy listener and its event name.
                Listener l = (Listener) Class.forName(MODERN + "PaperChatListener")
                    .getConstructor(ChatHandler.class).newInstance(handler);
                chatEvent = "AsyncChatEvent";
                return l;
            } catch (Throwable ignored) { /* fall back */ }
        }
        chatEvent = "AsyncPlayerChatEvent";
        return new LegacyChatListener(handler);
    }

    /** One line describing what this server turned out to be. */
    public static void logSummary(Logger log) {
        log.info("Server " + serverVersion
            + " - text: " + text.name()
            + ", items: " + items.name()
            + ", repair counter: " + tags.name()
            + ", enchantments: " + enchants.name()
            + ", chat: " + chatEvent
            + ", yaml comments: " + (Yamls.supportsComments() ? "yes" : "no"));
        if (!tags.supported()) {
            log.warning("This server has no persistent data container (it arrived in 1.14), so the");
            log.warning("per-item repair counter cannot be stored. The work penalty is therefore");
            log.warning("inactive: every repair is priced as if it were the item's first.");
        }
    }

    public static TextBridge text() { return text; }
    public static ItemBridge items() { return items; }
    public static TagBridge tags() { return tags; }
    public static EnchantBridge enchants() { return enchants; }
    public static String serverVersion() { return serverVersion; }

    public static boolean hasClass(String fqcn) {
        try { Class.forName(fqcn); return true; }
        catch (Throwable t) { return false; }
    }

    public static boolean hasMethod(Class<?> type, String name, Class<?>... params) {
        try { type.getMethod(name, params); return true; }
        catch (Throwable t) { return false; }
    }

    /** Whether a material name exists on THIS server. */
    private static boolean materialExists(String name) {
        try { return Material.matchMaterial(name) != null; }
        catch (Throwable t) { return false; }
    }
}
