// Stand-in server (not the real server): loads one plug-in jar and acts out typed lines for one player, a tick per line.
package standin;

import io.papermc.paper.event.player.AsyncChatEvent;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import net.citizensnpcs.api.CitizensAPI;
import net.citizensnpcs.api.event.NPCRightClickEvent;
import net.citizensnpcs.api.npc.NPC;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;
import org.bukkit.*;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.*;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.*;
import org.bukkit.inventory.meta.*;
import org.bukkit.persistence.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Unlike a Paper server, nothing runs on a clock. One scheduler tick follows each acted line, wait
 * runs as many ticks as it is given in place of that one, and stop runs none.
 */
public final class ConsoleServer {
    private static final PlainTextComponentSerializer PLAIN = PlainTextComponentSerializer.plainText();
    private static final String USAGE = "Lines: /<command> | chat <text> | click <slot> [LEFT|RIGHT|SHIFT_LEFT|SHIFT_RIGHT|MIDDLE]"
            + " | close | give <MATERIAL> [damage] [key=level ...] | hand <slot> | perm <node> | unperm <node>"
            + " | money <amount> | wait <ticks> | show | inv | npc create <name> | npc select <id> | npc click <id> | quit | stop";

    private JavaPlugin plugin;
    private Map<?, ?> yml;
    private MemoryEconomy economy;
    private boolean citizens, stopped;
    private ConsolePlayer player;
    private URLClassLoader loader;
    private List<String> startup;

    private ConsoleServer() {}

    /**
     * A fresh server (all static state reset) with the plug-in in {@code pluginJarOrClassesDir} enabled,
     * {@code dataFolder} as its data folder, and the player Steve online with {@code startingBalance}.
     */
    public static ConsoleServer start(File pluginJarOrClassesDir, File dataFolder, double startingBalance,
                                      boolean withEconomy, boolean withCitizens) throws IOException {
        Bukkit.reset();
        CitizensAPI.reset();
        Out.drain();
        ConsoleServer s = new ConsoleServer();
        PluginManager plugins = Bukkit.getPluginManager();
        if (!pluginJarOrClassesDir.exists()) throw new FileNotFoundException(pluginJarOrClassesDir.toString());
        s.loader = new URLClassLoader(new URL[] {pluginJarOrClassesDir.toURI().toURL()}, ConsoleServer.class.getClassLoader());
        URL descriptor = s.loader.findResource("plugin.yml");
        if (descriptor == null) throw new IOException("No plugin.yml in " + pluginJarOrClassesDir);
        try (Reader in = new InputStreamReader(descriptor.openStream(), StandardCharsets.UTF_8)) {
            s.yml = new Yaml().load(in);
        }
        File pluginsDir = dataFolder.getAbsoluteFile().getParentFile();
        JavaPlugin vault = create(new PluginSpec("Vault", new File(pluginsDir, "Vault"), null, Map.of()), null);
        plugins.enablePlugin(vault);
        if (withEconomy) {
            s.economy = new MemoryEconomy();
            Bukkit.getServicesManager().register(Economy.class, s.economy, vault, ServicePriority.Normal);
        }
        s.citizens = withCitizens;
        if (withCitizens) plugins.enablePlugin(create(new PluginSpec("Citizens", new File(pluginsDir, "Citizens"), null, Map.of()), null));
        s.player = new ConsolePlayer("Steve", s.yml.get("permissions") instanceof Map<?, ?> m ? m : Map.of());
        if (s.economy != null) s.economy.set(s.player, startingBalance);

        @SuppressWarnings("unchecked") Map<String, Object> yml = (Map<String, Object>) s.yml;
        s.plugin = create(new PluginSpec(String.valueOf(yml.get("name")), dataFolder, s.loader, yml), String.valueOf(yml.get("main")));
        plugins.enablePlugin(s.plugin);
        if (!s.plugin.isEnabled()) Out.log("WARN", s.plugin.getName() + " is not enabled (it disabled itself while enabling)", null);
        // Only the join line is printed; no PlayerJoinEvent is fired, unlike on a Paper server.
        Out.log("INFO", "Steve joined the game", null);
        Bukkit.getScheduler().tick();
        s.startup = Out.drain();
        return s;
    }

    private static JavaPlugin create(PluginSpec spec, String mainClass) throws IOException {
        PluginSpec.next = spec;
        try {
            JavaPlugin p = mainClass == null ? new JavaPlugin() { }
                    : (JavaPlugin) Class.forName(mainClass, true, spec.loader()).getDeclaredConstructor().newInstance();
            Bukkit.getPluginManager().addPlugin(p);
            return p;
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot create the main class " + mainClass, e);
        } finally {
            PluginSpec.next = null;
        }
    }

    /** What start printed: the enabling of the plug-ins and the player's joining. */
    public List<String> startup() { return startup; }
    public Player player() { return player; }
    public Plugin plugin() { return plugin; }
    /** Every sound played to the player so far. */
    public List<String> sounds() { return player.sounds(); }
    /** The inventory open above the player's own, or null. */
    public Inventory openInventory() { return player.openInventory(); }

    public double balance() {
        if (economy == null) throw new IllegalStateException("started without an economy");
        return economy.getBalance(player);
    }

    /** Acts out one line, then runs one tick; returns what was printed since the last run. Blank and # lines do nothing. */
    public List<String> run(String line) {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) return List.of();
        if (stopped) return List.of("The server has stopped.");
        boolean tick = true;
        try {
            tick = act(line, line.split("\\s+"));
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            Out.line("Not understood: " + line + " (" + e.getMessage() + ")");
        } catch (IllegalArgumentException e) {
            Out.line("Cannot do that: " + e.getMessage());
        }
        if (tick && !stopped) Bukkit.getScheduler().tick();
        return Out.drain();
    }

    /** Disables the plug-ins (onDisable) and stops the scheduler. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        Out.log("INFO", "Stopping server", null);
        PluginManager plugins = Bukkit.getPluginManager();
        for (String name : new String[] {plugin.getName(), "Citizens", "Vault"}) {
            Plugin p = plugins.getPlugin(name);
            if (p != null) plugins.disablePlugin(p);
        }
        Bukkit.getScheduler().shutdown();
        try { loader.close(); } catch (IOException ignored) { /* nothing to release */ }
    }

    /** Returns whether the line's tick is still to run. */
    private boolean act(String line, String[] w) {
        String word = w[0].toLowerCase(Locale.ROOT);
        switch (word) {
            case "stop" -> { stop(); return false; }
            case "wait" -> {
                for (int i = Integer.parseInt(w[1]); i > 0; i--) Bukkit.getScheduler().tick();
                return false;
            }
            case "show" -> show();
            case "inv" -> inv();
            case "perm", "unperm" -> {
                player.setPermission(w[1], word.equals("perm"));
                Out.line(player.getName() + (word.equals("perm") ? " now has " : " no longer has ") + w[1]);
            }
            case "money" -> {
                if (economy == null) { Out.line("There is no economy provider."); break; }
                economy.set(player, Double.parseDouble(w[1]));
                Out.line("Balance of Steve: " + economy.format(balance()));
            }
            case "npc" -> npc(w);
            default -> {
                if (!player.isOnline()) Out.line("Steve is not online.");
                else if (line.startsWith("/")) command(line.substring(1));
                else playerAct(word, w, line.substring(w[0].length()).trim());
            }
        }
        return true;
    }

    private void playerAct(String word, String[] w, String rest) {
        switch (word) {
            case "chat" -> {
                // Fired off the main thread, as a server does; broadcast unless cancelled.
                AsyncChatEvent event = new AsyncChatEvent(player, Component.text(rest));
                Thread chat = new Thread(() -> Bukkit.getPluginManager().callEvent(event), "Async Chat Thread");
                chat.start();
                try { chat.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
                // The typed text is printed, not the event's message or renderer, so a listener's
                // change to them does not show as it would on Paper.
                if (!event.isCancelled()) Out.line("<Steve> " + rest);
            }
            case "click" -> click(Integer.parseInt(w[1]), w.length > 2 ? ClickType.valueOf(w[2].toUpperCase(Locale.ROOT)) : ClickType.LEFT);
            case "close" -> {
                if (player.openInventory() == null) Out.line("No inventory is open.");
                else player.closeInventory();
            }
            case "give" -> give(w);
            case "hand" -> {
                player.getInventory().setHeldItemSlot(Integer.parseInt(w[1]));
                Out.line("Main hand: slot " + w[1]);
            }
            case "quit" -> {
                Bukkit.getPluginManager().callEvent(new PlayerQuitEvent(player));
                player.closeInventory();
                player.leave();
                Out.log("INFO", "Steve left the game", null);
            }
            default -> Out.line(USAGE);
        }
    }

    /** Runs the plugin.yml command named (or aliased) by the first word; its executor returning false sends the usage. */
    private void command(String text) {
        String[] words = text.trim().split("\\s+");
        String label = words[0].toLowerCase(Locale.ROOT);
        Map<?, ?> commands = yml.get("commands") instanceof Map<?, ?> m ? m : Map.of();
        for (Map.Entry<?, ?> e : commands.entrySet()) {
            Map<?, ?> entry = e.getValue() instanceof Map<?, ?> m ? m : Map.of();
            Object aliases = entry.get("aliases");
            List<?> all = aliases instanceof List<?> l ? l : aliases == null ? List.of() : List.of(aliases);
            String name = String.valueOf(e.getKey());
            if (!name.equalsIgnoreCase(label) && all.stream().noneMatch(a -> String.valueOf(a).equalsIgnoreCase(label))) continue;
            if (!plugin.isEnabled()) {
                player.sendMessage("Cannot execute command '" + label + "' in plugin " + plugin.getName() + " - plugin is disabled.");
                return;
            }
            try {
                plugin.getCommand(name).execute(player, label, Arrays.copyOfRange(words, 1, words.length));
            } catch (RuntimeException x) {
                Out.log("ERROR", "Unhandled exception executing command '" + text + "' in plugin " + plugin.getName(), x);
                player.sendMessage("An internal error occurred while attempting to perform this command");
            }
            return;
        }
        player.sendMessage("Unknown command. Type \"/help\" for help.");
    }

    /** A raw slot of the open view: the top inventory first, then the player's main rows (9-35) and hotbar (0-8). */
    private void click(int raw, ClickType type) {
        Inventory top = player.openInventory();
        if (top == null) { Out.line("No inventory is open."); return; }
        int n = top.getSize();
        if (raw < 0 || raw >= n + 36) { Out.line("No slot " + raw + " in this view (0-" + (n + 35) + ")."); return; }
        Inventory clicked = raw < n ? top : player.getInventory();
        InventoryClickEvent event = new InventoryClickEvent(player, top, clicked, raw < n ? raw : raw < n + 27 ? raw - n + 9 : raw - n - 27, type);
        Bukkit.getPluginManager().callEvent(event);
        // An uncancelled click moves no item here, unlike on a server, where the click takes
        // effect.
        if (!event.isCancelled()) Out.line("(the click was not cancelled)");
    }

    /** One item into the first free slot of the main inventory (0-35). */
    private void give(String[] w) {
        Material material = Material.matchMaterial(w[1]);
        if (material == null || !material.isItem()) { Out.line("Unknown item: " + w[1]); return; }
        ItemStack stack = new ItemStack(material);
        ItemMeta meta = stack.getItemMeta();
        for (int i = 2; i < w.length; i++) {
            int eq = w[i].indexOf('=');
            Enchantment e = eq < 0 ? null : Enchantment.getByName(w[i].substring(0, eq).toUpperCase(Locale.ROOT));
            if (eq < 0 && meta instanceof Damageable d) d.setDamage(Integer.parseInt(w[i]));
            else if (e != null) meta.addEnchant(e, Integer.parseInt(w[i].substring(eq + 1)), true);
            else { Out.line("Not understood: " + w[i]); return; }
        }
        stack.setItemMeta(meta);
        for (int slot = 0; slot < 36; slot++) {
            if (player.getInventory().getItem(slot) == null) {
                player.getInventory().setItem(slot, stack);
                Out.line("Gave " + material + " into slot " + slot + ".");
                return;
            }
        }
        Out.line("The inventory is full.");
    }

    /** The title, then each slot holding more than filler (a glass pane with an empty name). */
    private void show() {
        Inventory top = player.openInventory();
        if (top == null) { Out.line("No inventory is open."); return; }
        Out.line("== " + PLAIN.serialize(top.title()) + " ==");
        for (int slot = 0; slot < top.getSize(); slot++) {
            ItemStack item = top.getItem(slot);
            ItemMeta meta = item == null ? null : item.getItemMeta();
            if (meta == null) continue;
            String name = meta.displayName() == null ? "" : PLAIN.serialize(meta.displayName());
            if (item.getType().name().endsWith("GLASS_PANE") && name.isBlank()) continue;
            StringBuilder out = new StringBuilder(slot + ", " + item.getType() + ", " + name);
            for (Component l : meta.lore() == null ? List.<Component>of() : meta.lore()) out.append(" | ").append(PLAIN.serialize(l));
            Out.line(out.toString());
        }
    }

    /** Each item of the player's inventory: slot, material, damage/max, integer persistent data. */
    private void inv() {
        PlayerInventory inv = player.getInventory();
        int items = 0;
        for (int slot = 0; slot < inv.getSize(); slot++) {
            ItemStack item = inv.getItem(slot);
            if (item == null) continue;
            items++;
            StringBuilder out = new StringBuilder(slot + ", " + item.getType() + (item.getAmount() == 1 ? "" : " x" + item.getAmount()));
            ItemMeta meta = item.getItemMeta();
            if (meta instanceof Damageable d) out.append(", ").append(d.getDamage()).append('/').append(item.getType().getMaxDurability());
            PersistentDataContainer data = meta.getPersistentDataContainer();
            for (NamespacedKey key : data.getKeys()) {
                try { out.append(", ").append(key).append('=').append(data.get(key, PersistentDataType.INTEGER)); }
                catch (IllegalArgumentException notInt) { out.append("(not an integer)"); }
            }
            Out.line(out.toString());
        }
        if (items == 0) Out.line("(the inventory is empty)");
    }

    private void npc(String[] w) {
        if (!citizens) { Out.line("Citizens is not running."); return; }
        if (w[1].equalsIgnoreCase("create")) {
            NPC npc = CitizensAPI.getNPCRegistry().createNPC(String.join(" ", Arrays.copyOfRange(w, 2, w.length)));
            Out.line("Created NPC " + npc.getId() + " (" + npc.getName() + ").");
            return;
        }
        NPC npc = CitizensAPI.getNPCRegistry().getById(Integer.parseInt(w[2]));
        if (npc == null) {
            Out.line("No NPC with id " + w[2] + ".");
        } else if (w[1].equalsIgnoreCase("select")) {
            CitizensAPI.getDefaultNPCSelector().select(player, npc);
            Out.line("Selected NPC " + npc.getId() + " (" + npc.getName() + ").");
        } else if (!w[1].equalsIgnoreCase("click")) {
            Out.line(USAGE);
        } else if (!player.isOnline()) {
            Out.line("Steve is not online.");
        } else {
            Bukkit.getPluginManager().callEvent(new NPCRightClickEvent(npc, player));
        }
    }

    /** {@code [--data DIR] [--balance N] [--no-economy] [--no-citizens] PLUGIN.jar}, then lines from standard input. */
    public static void main(String[] args) throws IOException {
        File data = new File("run/plugins/RepairShop"), jar = null;
        double balance = 1000;
        boolean economy = true, citizens = true;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--data" -> data = new File(args[++i]);
                case "--balance" -> balance = Double.parseDouble(args[++i]);
                case "--no-economy" -> economy = false;
                case "--no-citizens" -> citizens = false;
                default -> jar = new File(args[i]);
            }
        }
        if (jar == null) {
            System.err.println("usage: java -jar server-standin-1.0-server.jar [--data DIR] [--balance N] [--no-economy] [--no-citizens] PLUGIN.jar");
            System.exit(2);
        }
        ConsoleServer server = start(jar, data, balance, economy, citizens);
        server.startup.forEach(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !server.stopped && (line = in.readLine()) != null; ) {
            if (!line.isBlank() && !line.trim().startsWith("#")) System.out.println("> " + line.trim());
            server.run(line).forEach(System.out::println);
        }
        server.stop();
        Out.drain().forEach(System.out::println);
    }
}
