// Stand-in server (not the real server): the one player the console acts for.
package standin;

import java.util.*;
import java.nio.charset.StandardCharsets;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public final class ConsolePlayer implements Player {
    private final String name;
    private final UUID id;
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Map<?, ?> declared;
    private final Map<String, Boolean> set = new HashMap<>();
    private final List<String> sounds = new ArrayList<>();
    private Inventory open;
    private boolean online = true;

    /** {@code declared}: the permissions: section of the plug-in's plugin.yml, for the defaults. */
    public ConsolePlayer(String name, Map<?, ?> declared) {
        this.name = name;
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.declared = declared;
    }

    @Override public String getName() { return name; }
    @Override public UUID getUniqueId() { return id; }
    @Override public boolean isOnline() { return online; }
    @Override public PlayerInventory getInventory() { return inventory; }
    /**
     * A fixed location, whatever the player does.
     */
    @Override public Location getLocation() { return new Location(0, 64, 0); }
    @Override public void updateInventory() {}

    @Override public void sendMessage(String message) { Out.line(message.replaceAll("(?i)§[0-9a-fk-orx]", "")); }
    @Override public void sendMessage(Component message) { Out.line(PlainTextComponentSerializer.plainText().serialize(message)); }

    /**
     * Only the sound name is kept; the location, volume and pitch are ignored.
     */
    @Override public void playSound(Location location, String sound, float volume, float pitch) { sounds.add(sound); }

    @Override public void openInventory(Inventory inventory) {
        // No InventoryOpenEvent is fired, so listeners cannot cancel an opening as they can on a
        // Paper server.
        closeInventory();
        open = inventory;
    }

    @Override public void closeInventory() {
        Inventory was = open;
        if (was == null) return;
        open = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(this, was));
    }

    public Inventory openInventory() { return open; }

    public List<String> sounds() { return sounds; }

    public void leave() { online = false; }

    /** Grants ({@code true}) or takes away ({@code false}) one permission. */
    public void setPermission(String node, boolean value) { set.put(node.toLowerCase(Locale.ROOT), value); }

    /** What perm/unperm set, else the declared default ({@code true} or "not op": this player is no operator). */
    @Override public boolean hasPermission(String node) {
        node = node.toLowerCase(Locale.ROOT);
        if (set.containsKey(node)) return set.get(node);
        Object entry = declared.get(node);
        String def = String.valueOf(entry instanceof Map<?, ?> m ? m.get("default") : null).toLowerCase(Locale.ROOT);
        // Only these four spellings grant; Bukkit accepts more and also applies child permissions.
        return def.equals("true") || def.equals("not op") || def.equals("notop") || def.equals("!op");
    }
}
